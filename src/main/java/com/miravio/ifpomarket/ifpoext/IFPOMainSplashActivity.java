/*
 * Runs the launch screen. In onCreate it fills in missing or changed "ver", "url" and "tenant"
 * settings from string resources, then starts a location lookup that stores the device latitude
 * and longitude under "current_address". Each resume checks connectivity and fires four background
 * data fetches through Util.callComplexServiceReturn. The first resume that passes the check also
 * starts a thread that, after three seconds, opens a dashboard chosen from the stored login state
 * and finishes this screen. The location path runs through permission checks, the last known
 * location and, when that yields nothing, a single fresh high-accuracy fix. The settings storage
 * and the application object are shared between the UI thread and the routing thread.
 */
package com.miravio.ifpomarket.ifpoext;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerTabDasboardActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.WithoutLoginTabDashboardActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorTabDashboardActivity;
import com.miravio.ifpomarket.model.ConnectionDetector;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class IFPOMainSplashActivity extends Activity {

    DBUtilities db;
    MainApplication mainApp;
    LinearLayout progsp;

    FusedLocationProviderClient  mFusedLocationClient;
    /**
     * This request code ties the permission prompt to its result in onRequestPermissionsResult.
     */
    int PERMISSION_ID = 44;
    String latitudeTextView,longitTextView;
    /**
     * Starts false and is only ever set to true, so the routing thread starts at most once per
     * activity instance, whatever the number of resumes.
     */
    boolean bgStarted;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ifpo_main_splash);
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();

        // Leaves the stored "ver" equal to the resource value. A missing or blank value is
        // inserted, and one that differs ignoring case is overwritten. Existing non-blank url and
        // tenant values are kept.
        if(db.getValue4Key("ver")!=null && !db.getValue4Key("ver").trim().isEmpty()) {
            String ver = getBaseContext().getResources().getString(R.string.ver);
            if(!ver.equalsIgnoreCase(db.getValue4Key("ver"))){
                db.insertSettingNameValue("ver", ver);
            }
        }
        else {
            db.insertSettingNameValue("ver", getBaseContext().getResources().getString(R.string.ver));
        }

        if(db.getValue4Key("url")!=null && !db.getValue4Key("url").trim().isEmpty()){
        }
        else {
            String url = getBaseContext().getResources().getString(R.string.url);
            db.insertSettingNameValue("url", url);
        }

        if(db.getValue4Key("tenant")!=null && !db.getValue4Key("tenant").trim().isEmpty()){
        }
        else db.insertSettingNameValue("tenant", getBaseContext().getResources().getString(R.string.tenant));

        // The client has to exist before getLastLocation runs. onDestroy also uses it to cancel
        // the one-shot update request.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        getLastLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        progsp = (LinearLayout) findViewById(R.id.ly_small_prog);
        progsp.setVisibility(View.GONE);
        // creating connection detector class instance
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

        // When offline, neither routing nor the data fetches start. The user stays on the splash
        // until a later resume finds a connection.
        if (!cd.isConnectingToInternet()) {
            // Internet Connection is not present
            showAlertDialog(IFPOMainSplashActivity.this, "No Internet Connection",
                    "Please enable your internet connection.", false);
            // stop executing code by return
            return;
        }

        // The flag is set before the thread starts, so a second resume during the three-second
        // wait cannot launch another router.
        if (!bgStarted) {
            bgStarted = true;
            startBGthread();
        }
        // Unlike the routing thread, these fetches run on every resume that has a connection.
        syncAllSalesDatawithoutsync();
    }

    /**
     * Sends four service requests one after another, each built through a new Util instance. The
     * first two share the same empty JSON object. The third sends the customer sequence number
     * from the application object. The fourth sends the dashboard image timestamp when one is
     * stored.
     */
    public void syncAllSalesDatawithoutsync(){
        JSONObject jOBJ = new JSONObject();
        new Util().callComplexServiceReturn(IFPOMainSplashActivity.this, null,null,
                "get_catwise_min_max_price_data_for_dvc",
                null,null, jOBJ,null,mainApp,false);
        new Util().callComplexServiceReturn(IFPOMainSplashActivity.this, null,null,
                "get_item_for_dvc",
                null,null, jOBJ,null,mainApp,false);

        JSONObject _jOBJ = new JSONObject();

        try {

            // A JSONException here skips only the category image request; the fourth request still
            // goes out.
            _jOBJ.put("_cust_seq_no", mainApp.getSeqNo());
            new Util().callComplexServiceReturn(IFPOMainSplashActivity.this, null,null,
                    "get_all_cat_nm_image_data",
                    null,null, _jOBJ,null,mainApp,false);
        }
        catch(JSONException e){
            e.printStackTrace();
        }

        JSONObject __jOBJ = new JSONObject();
        // When the key is stored, its value must be a decimal long, for example "1700000000000",
        // and it is sent as last_ts. When no value is stored, the request goes out with an empty
        // object.
        String last_sync_ts =  db.getValue4Key("get_dashboard_image_config_for_dvc_last_sync_ts");
        if(last_sync_ts!=null){
            try {

                __jOBJ.put("last_ts", Long.parseLong(last_sync_ts));
            }
            catch(JSONException e){
                e.printStackTrace();
            }
        }
        new Util().callComplexServiceReturn(IFPOMainSplashActivity.this, null,null,
                "get_dashboard_image_config_for_dvc",
                null,null, __jOBJ,null,mainApp,false);
    }


    @Override
    protected void onDestroy() {
        // Cancels the one-shot location request if it has not delivered yet, so the callback does
        // not run after the screen is gone.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        super.onDestroy();
    }

    public void startBGthread(){
        Thread t1=new Thread(){
            public void run(){
                try {
                    // Holds the splash for three seconds before routing. This wait runs on this
                    // thread, not on the UI thread.
                    sleep(3000);

                    // A stored cust_obj together with login "true" counts as signed in. reg_type C
                    // and M both open the customer dashboard and V opens the vendor one. A missing
                    // or other reg_type opens the guest dashboard, as for a signed-out user.
                    if(db.getValue4Key("cust_obj")!=null && db.getValue4Key("login").equalsIgnoreCase("true")){
                        if("C".equalsIgnoreCase(db.getValue4Key("reg_type"))){
                            Intent _intent = new Intent(IFPOMainSplashActivity.this,CustomerTabDasboardActivity.class);
                            startActivity(_intent);
                        }
                        else if("V".equalsIgnoreCase(db.getValue4Key("reg_type"))){
                            Intent _intent = new Intent(IFPOMainSplashActivity.this,VendorTabDashboardActivity.class);
                            startActivity(_intent);

                        }
                        else if("M".equalsIgnoreCase(db.getValue4Key("reg_type"))){
                            Intent _intent = new Intent(IFPOMainSplashActivity.this,CustomerTabDasboardActivity.class);
                            startActivity(_intent);
                        }
                        else {
                            Intent _intent = new Intent(IFPOMainSplashActivity.this, WithoutLoginTabDashboardActivity.class);
                            startActivity(_intent);
                        }
                        // Finishing after the chosen dashboard opens removes the splash from the
                        // back stack, so back does not return to it.
                        finish();
                    }
                    else {
                        Intent _intent = new Intent(IFPOMainSplashActivity.this, WithoutLoginTabDashboardActivity.class);
                        startActivity(_intent);
                        finish();
                    }

                }
                catch (Exception e) {
                    // Any exception, including an interrupt during the sleep, is only printed. In
                    // that case no dashboard opens and the splash stays in place.
                    e.printStackTrace();
                }
            }};

        t1.start();
    }

    /**
     * The dialog cannot be cancelled, and OK opens system settings. Coming back resumes the
     * activity and repeats the connectivity check.
     */
    private void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // open the device settings
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }








    // method to check for permissions
    private boolean checkPermissions() {
        // Either coarse or fine location being granted counts as permitted.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // method to request for permissions
    private void requestPermissions() {
        // Asks for both coarse and fine location under PERMISSION_ID. The result handler only
        // looks at the first entry, which is the coarse grant.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ID);
    }

    // method to check if location is enabled
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Location counts as enabled when either the GPS or the network provider is on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Takes one of three paths. Without permission it asks for it, and a first-entry grant calls
     * this method again. With permission but location off it shows a toast and opens location
     * settings, and nothing here retries afterwards. Otherwise it reads the last known fix.
     */
    private void getLastLocation() {
        if (checkPermissions()) {
            if (isLocationEnabled()) {
                mFusedLocationClient.getLastLocation().addOnCompleteListener(
                        new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(Task<Location> task) {
                                // A failed task is treated the same as an empty result, and both
                                // fall back to a fresh single-fix request.
                                Location location = task.isSuccessful() ? task.getResult() : null;
                                if (location == null) {
                                    requestNewLocationData();
                                } else {
                                    try {

                                        String lat = location.getLatitude() + "";
                                        String longi = location.getLongitude() + "";
                                        JSONObject jobj = new JSONObject();
                                        jobj.put("lat",lat);
                                        jobj.put("lon",longi);
                                        // Stores lat and lon as strings, with the current time in
                                        // milliseconds. The fresh-fix callback writes to the same
                                        // key.
                                        db.insertKey1NameValue("key1","current_address",jobj,new Date().getTime());

                                    }
                                    catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                );
            } else {
                // The lookup is not retried when the user comes back from location settings,
                // because getLastLocation runs only from onCreate and after a permission grant.
                Toast.makeText(this, "Please turn on your location...", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        } else {
            requestPermissions();
        }
    }

    // method to request for new location if last location is null
    private void requestNewLocationData() {

        // Initializing LocationRequest
        // object with appropriate methods
        LocationRequest mLocationRequest = new LocationRequest();
        // Asks for one high-accuracy fix. The interval of 5 ms and fastest interval of 0 let it
        // arrive as soon as possible, and setNumUpdates(1) stops updates after the first delivery.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(5);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);

        // setting LocationRequest
        // on FusedLocationClient
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // This method is reached from the completion listener on the main thread, so
        // Looper.myLooper() delivers the callback on the main looper.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
    }

    /**
     * Receives the single fresh fix and stores it under "current_address" in the same lat and lon
     * string form used for the last known location.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location mLastLocation = locationResult.getLastLocation();
            try {

                String lat = mLastLocation.getLatitude() + "";
                String longi = mLastLocation.getLongitude() + "";
                JSONObject jobj = new JSONObject();
                jobj.put("lat",lat);
                jobj.put("lon",longi);
                db.insertKey1NameValue("key1","current_address",jobj,new Date().getTime());
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_ID) {
            // Only a grant of the first requested permission, coarse location, retries the lookup.
            // A denial or an empty result leaves the location unset.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocation();
            }
        }
    }



    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.atmanirbhar_kisan)
            .setContentTitle("Gram 2 Home")
            .setContentText("Woopiii Test our Gram 2 Home ")
            .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText("Much awaiting Quality priority with Much better price"))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT);

}
