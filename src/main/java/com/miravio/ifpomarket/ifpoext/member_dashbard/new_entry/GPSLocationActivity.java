/*
 * Lets the user fix a geographic position and returns it to the calling activity as a JSON string.
 * A position comes from the fused provider (a cached fix or one fresh fix), from LocationManager
 * GPS updates, or from dragging the map marker. Each of these paths writes latdl/lotdl and the
 * degree texts, and moves the single red marker; the fix paths also set the accuracy and
 * timestamp. The map arrives asynchronously, so addMarker skips a null map and onMapReady replays
 * a position that came first. The send button packs the current fields under the extra "loc_msg"
 * with the result code from the "type" extra, while exit and back return -99.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GPSLocationActivity extends AppCompatActivity implements
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMarkerDragListener,
        OnMapReadyCallback, GpsStatus.Listener, LocationListener {

    private Context ctx;
    String provider;
    String lat;
    protected boolean gps_enabled,network_enabled;
    private ScrollView lyscroll;
    private TextView loc_dtls,loc_dtls1,loc_dtls2,lon_loc_deg,lat_loc_deg,wdlt,wdln;
    FusedLocationProviderClient mFusedLocationClient;
    int PERMISSION_ID = 44;
    /**
     * Start and end of the last marker drag; being static, they are shared by every instance of
     * this activity.
     */
    private static LatLng fromPositionmap1, toPositionmap1;
    private GoogleMap gMap = null;
    /**
     * Degree conversion results from Util for the current latitude and longitude; the
     * fused-location paths read their "result" key and the send button reads their "dms_obj" key.
     */
    private JSONObject jsonLat = new JSONObject();
    private JSONObject  jsonObjectLon = new JSONObject();
    /**
     * Current position; -1 marks that none has arrived yet, which onMapReady checks before placing
     * a marker, and is what the send button reports in that case.
     */
    private double latdl=-1,lotdl=-1;
    /**
     * Fix time in milliseconds from Location.getTime, -1 until a fix arrives.
     */
    private long locTS=-1;
    private LocationManager locationManager;
    /**
     * Accuracy in metres as text, left empty when a fix carries no accuracy.
     */
    private String accurecy="";
    /**
     * Satellites listed and satellites used in the fix on the last satellite status event; sent as
     * sat_total and sat_fix.
     */
    private int total = 0;
    private int fixed = 0;
    private Activity act;
    /**
     * Result code used by the send button, read from the "type" extra; without that extra it stays
     * -1, the value of Activity.RESULT_OK.
     */
    private int type=-1;
    String city="";
    private MainApplication cloMA;
    private DBUtilities dbU;

    String latitudeTextView,longitTextView;
    protected String latitude,longitude;
    protected com.google.android.gms.location.LocationListener locationListener;
    private AppCompatButton gt_loc;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.gps_location_activity);

        // Set up a callback to be fired when the map is ready for use.

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
        .findFragmentById(R.id.map_new);
        // onMapReady is called later, so location callbacks may run while gMap is still null.
        mapFragment.getMapAsync(this);

        // Shared by the GPS updates in getLastLocation, the status listener in gpsLocStatus and
        // the unregistering in onDestroy.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        gt_loc = findViewById(R.id.gt_loc);

        wdlt = (TextView) findViewById(R.id.loc_lat);
        lon_loc_deg = (TextView) findViewById(R.id.lon_loc_deg);
        lat_loc_deg = (TextView)findViewById(R.id.lat_loc_deg);
        wdln = (TextView) findViewById(R.id.loc_long);
        loc_dtls    = (TextView) findViewById(R.id.loc_dtls);
        loc_dtls1   = (TextView) findViewById(R.id.loc_dtls1);
        loc_dtls2   = (TextView) findViewById(R.id.loc_dtls2);
        act         = this;
        ctx         = this;
        cloMA       = (MainApplication) getApplication();
        dbU         = cloMA.getDB();
        lyscroll    = (ScrollView)findViewById(R.id.lyscroll);
        ImageView imgtran = (ImageView)findViewById(R.id.imagetrans);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);


        imgtran.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();

                // Down and move stop the enclosing ScrollView from intercepting, so the gesture is
                // not turned into a scroll; up gives interception back. Returning false on down
                // and move leaves those events unconsumed.
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lyscroll.requestDisallowInterceptTouchEvent(true);
                        return false;

                    case MotionEvent.ACTION_UP:
                        lyscroll.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        lyscroll.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        return true;
                }
            }
        });


        gt_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getLastLocation checks permissions and the location setting before asking for a
                // fix.
                getLastLocation();
            }
        });

        View btnl_send = findViewById(R.id.btn_send);
        btnl_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Built from the current fields, so anything not yet set goes out as its default:
                // lat and lon -1, loc_accu empty, loc_ts -1, both satellite counts 0.
                JSONObject retUntObj = new JSONObject();

                try {
                    retUntObj.put("lat", latdl);
                    retUntObj.put("lon", lotdl);
                    String lat_dms = lat_loc_deg.getText().toString();
                    String lnd_dms = lon_loc_deg.getText().toString();
                    JSONObject dmsObj   = new JSONObject();
                    retUntObj.put("lat_dms", lat_dms);
                    retUntObj.put("lon_dms", lnd_dms);
                    retUntObj.put("loc_accu", accurecy);
                    retUntObj.put("loc_ts", locTS);
                    retUntObj.put("sat_total", total);
                    retUntObj.put("sat_fix", fixed);

                    // jsonLat and jsonObjectLon are replaced whenever the position changes.
                    // Until then they are the empty objects from the field initialisers.
                    // Backslashes are stripped from the nested string.
                    retUntObj.put("deg_obj_lat", Util.parseString(jsonLat,"dms_obj").replace("\\", ""));
                    retUntObj.put("deg_obj_lon", Util.parseString(jsonObjectLon,"dms_obj").replace("\\", ""));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                // The JSON travels as its string form, so the caller has to parse it again.
                intent.putExtra("loc_msg",""+retUntObj );
                // Without a "type" extra this is -1, so the caller receives RESULT_OK.
                setResult(type,intent);
                finish();
            }
        });


        View btn_exit = findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("exit","");
                // -99 with an "exit" extra lets the caller tell a cancel from a sent position; the
                // back button returns the same.
                setResult(-99,intent);
                finish();
            }
        });


        // The type is only read when send is tapped, so reading it after the listeners are set is
        // enough.
        if(getIntent().hasExtra("type")){
            Bundle extras = getIntent().getExtras();
            if(extras !=null) {
                type = extras.getInt("type");
            }
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("exit","");
        setResult(-99,intent);
        finish();

    }


    @Override
    protected void onDestroy() {
        // Unregisters this activity as a LocationManager listener, as registered by
        // getLastLocation and gpsLocStatus.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;

        // Starts from an empty map, then routes marker clicks and drags back to this activity.
        gMap.clear();
        gMap.setOnMarkerClickListener(this);
        gMap.setOnMarkerDragListener(this);

        // Without either location permission the method stops here, skipping the My Location
        // layer, the zoom settings and the replay of an earlier position.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        gMap.setMyLocationEnabled(true);

        gMap.getUiSettings().setZoomGesturesEnabled(true);
        gMap.getUiSettings().setZoomControlsEnabled(true);

        // Show a location that arrived before the map was ready
        if((latdl!=-1) && (lotdl!=-1)){
            addMarker(new LatLng(latdl,lotdl),gMap);
        }


    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker click behaviour.
        return false;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // Stops the ScrollView from taking the drag; onMarkerDragEnd gives interception back.
        lyscroll.requestDisallowInterceptTouchEvent(true);
        // The start point is paired with the end point in Util.showDistanceLoc when the drag ends.
        fromPositionmap1 = marker.getPosition();
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

        toPositionmap1 = marker.getPosition();

        // A dragged position replaces any fix, but accurecy, locTS and the satellite counts keep
        // the values from the last fix.
        latdl = toPositionmap1.latitude;
        lotdl = toPositionmap1.longitude;

        wdlt.setText(""+toPositionmap1.latitude);
        wdln.setText(""+toPositionmap1.longitude);
        lat_loc_deg.setText(""+Util.convertLatitud(toPositionmap1.latitude));
        jsonLat         = Util.convertLatitudJson(toPositionmap1.latitude);
        jsonObjectLon   = Util.convertLongitudeJson(toPositionmap1.longitude);
        lon_loc_deg.setText(""+Util.convertLongitude(toPositionmap1.longitude));
        lyscroll.requestDisallowInterceptTouchEvent(false);

        Util.showDistanceLoc(fromPositionmap1,toPositionmap1,ctx);

    }

    public void addMarker(LatLng location,GoogleMap map){
        // The map may not be ready yet; onMapReady places the marker later
        if (map == null) {
            return;
        }
        // Clearing first leaves exactly one marker on the map.
        map.clear();
        map.addMarker(new MarkerOptions().position(location).draggable(true).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

        // Zoom 18 is close street level; bearing 90 points the camera east, so east is at the top.
        CameraPosition cameraPosition1 = new CameraPosition.Builder()
                .target(location)
                .zoom(18)
                .bearing(90)
                .build();

        // Animate the change in camera view over 1 second
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition1),
                1000, null);
    }


    /*
     * LAT LON LOCATION LOGIN UTIL FUNCTION Starts
     *
     */

    protected void gpsLocStatus() {
        // On API 23 and later the fine permission is checked at runtime; earlier versions grant it
        // at install.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Satellite events go to onGpsStatusChanged, fixes to onLocationChanged.
        locationManager.addGpsStatusListener(this);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // With enabledOnly true, only enabled providers matching fine accuracy are considered.
        String bestProvider = locationManager.getBestProvider(criteria, true);
        // At most one update per 1000 ms, with no minimum distance.
        locationManager.requestLocationUpdates(bestProvider, 1000, 0, this);
        locationManager.getLastKnownLocation(bestProvider);

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                loc_dtls.setText("First Fix");
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                GpsStatus status = locationManager.getGpsStatus(null);
                String satDet = "";
                if (status != null) {
                    // Counts restart on each status event so they describe only the current
                    // satellite list.
                    total = 0;
                    fixed = 0;
                    Iterable<GpsSatellite> satellites = status.getSatellites();
                    Iterator<GpsSatellite> satI = satellites.iterator();

                    while (satI.hasNext()) {
                        GpsSatellite gs = satI.next();

                        // total++ numbers each satellite and counts it in one step.
                        satDet += (total++) + ": " + gs.getPrn() + "," + gs.usedInFix() + "," + gs.getSnr() + "," + gs.getAzimuth() + ","
                                + gs.getElevation() + "\n\n";

                        if (gs.usedInFix()) {
                            fixed++;
                        }
                    }

                        // For example, 8 satellites listed with 5 used in the fix shows "5 / 8".
                        loc_dtls.setText(fixed + " / " + total);


                    }
                break;
            case GpsStatus.GPS_EVENT_STARTED:
                loc_dtls.setText("Started");
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                loc_dtls.setText("Stopped");
                break;
        }


    }


    @Override
    public void onLocationChanged(Location location) {

        // Each GPS fix overwrites the position, including one set by dragging the marker.
        latdl = location.getLatitude();
        lotdl = location.getLongitude();
        accurecy = "";

        if(location.hasAccuracy()){
            accurecy = ""+location.getAccuracy();
        }
        loc_dtls1.setText(accurecy);

        locTS = location.getTime();
        loc_dtls2.setText(""+ Util.getDate(locTS));
        wdlt.setText(""+latdl);
        wdln.setText(""+lotdl);
        lat_loc_deg.setText(""+Util.convertLatitud(latdl));
        jsonLat         = Util.convertLatitudJson(latdl);
        jsonObjectLon   = Util.convertLongitudeJson(lotdl);
        lon_loc_deg.setText(""+Util.convertLongitude( lotdl));

        // Moves the marker and camera; addMarker skips this while the map is not ready.
        addMarker(new LatLng(location.getLatitude(),location.getLongitude()),gMap);


    }

    /**
    * LAT LON LOCATION LOGIN UTIL FUNCTION Ends
    */

    /*
     *
     * LOCATION API Starts
     */

    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        // Order: permissions, then the location setting, then a fix. Missing permissions are
        // requested, and onRequestPermissionsResult calls back here once both are granted; a
        // disabled setting opens the system location settings instead.
        if (checkPermissions()) {
            if (isLocationEnabled()) {
                // GPS updates with no time or distance limit also feed onLocationChanged, so the
                // position keeps updating after this first result.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, this);
                mFusedLocationClient.getLastLocation().addOnCompleteListener(
                        new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                // May be null when the fused provider has no cached fix or the
                                // task failed. A fresh single request is then made instead.
                                Location location = task.isSuccessful() ? task.getResult() : null;
                                if (location == null) {
                                    requestNewLocationData();
                                } else if (location != null) {
                                    wdlt.setText(""+location.getLatitude());
                                    wdln.setText(""+location.getLongitude());
                                    jsonLat         = Util.convertLatitudJson(location.getLatitude());
                                    jsonObjectLon   = Util.convertLongitudeJson(location.getLongitude());
                                    try {
                                        // These texts come from the "result" key of Util's JSON,
                                        // whereas onLocationChanged fills the same views through
                                        // Util.convertLatitud.
                                        lat_loc_deg.setText(""+ jsonLat.getString("result"));
                                        lon_loc_deg.setText(""+ jsonObjectLon.getString("result"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try{
                                        // Parsed back from the text just written, which is the
                                        // double's string form, so latdl and lotdl get the same
                                        // numbers as the fix.
                                        latdl = Double.parseDouble(wdlt.getText().toString());
                                        lotdl = Double.parseDouble(wdln.getText().toString());
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    addMarker(new LatLng(location.getLatitude(),location.getLongitude()),gMap);
                                    accurecy = "";

                                    if(location.hasAccuracy()){
                                        accurecy = ""+location.getAccuracy();
                                    }
                                    loc_dtls1.setText(accurecy);

                                    locTS = location.getTime();
                                    loc_dtls2.setText(""+ Util.getDate(locTS));

                                }
                            }
                        }
                );
            } else {
                Toast.makeText(this, "Please turn on your location...", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        } else {
            requestPermissions();
        }
    }

    private void requestNewLocationData() {

        // One high-accuracy fix: setNumUpdates(1) ends the request after the first result, which
        // is delivered to mLocationCallback on this thread's Looper.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(5);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mFusedLocationClient.requestLocationUpdates(
                mLocationRequest, mLocationCallback,
                Looper.myLooper()
        );

    }

    /**
     * Handles the single fresh fix from requestNewLocationData the same way getLastLocation
     * handles a cached fix.
     */
    private LocationCallback mLocationCallback = new LocationCallback()
    {

        @Override
        public void onLocationResult(LocationResult locationResult)
        {
            // The newest location in the result; it may be null.
            Location location = locationResult.getLastLocation();

            if(location != null){
                wdlt.setText(""+location.getLatitude());
                wdln.setText(""+location.getLongitude());
                jsonLat = Util.convertLatitudJson(location.getLatitude());
                jsonObjectLon   = Util.convertLongitudeJson(location.getLongitude());
                try {
                    lat_loc_deg.setText(""+jsonLat.getString("result"));
                    lon_loc_deg.setText(""+jsonObjectLon.getString("result"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try{
                    latdl = Double.parseDouble(wdlt.getText().toString());
                    lotdl = Double.parseDouble(wdln.getText().toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                addMarker(new LatLng(location.getLatitude(),location.getLongitude()),gMap);
                accurecy = "";

                if(location.hasAccuracy()){
                    accurecy = ""+ location.getAccuracy();
                }
                loc_dtls1.setText(accurecy);

                locTS = location.getTime();
                loc_dtls2.setText(""+Util.getDate(locTS));

            }
        }
    };




    private boolean checkPermissions() {
        // Both coarse and fine permissions are required; granting only coarse counts as not
        // permitted.
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermissions() {
        // PERMISSION_ID identifies this request's answer in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_ID
        );
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being on counts as enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_ID) {
            // Both coarse and fine results must be granted, matching checkPermissions.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // A denial does nothing further; the location button has to be tapped again.
                getLastLocation();
            }
        }
    }

    /*
    *
    * LOCATION API Ends
     */


}
