/*
 * Collects a delivery address for the customer whose sequence number and format id arrive as
 * intent extras, lets the user pin it on a Google map, and submits it through
 * Util.callDirectComplexService. onCreate binds the widgets, starts a background state/city sync,
 * fills the state spinner from the local NoSQL store, asks for fine-location permission, registers
 * ReceivefromComplexService for the cmplx_list_service action and loads the map. The geo button
 * geocodes the city field into jOBjLoc and drops a draggable marker, and dragging that marker
 * rewrites jOBjLoc. Saving needs checkValidation to pass and jOBjLoc to hold a location. The
 * receiver then either finishes the activity or shows the error from the reply.
 */
package com.miravio.ifpomarket.ifpoext.add_item_cart;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.google.maps.android.ui.IconGenerator;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageAddressForOrderActivity extends AppCompatActivity {

    Context ctx;
    DBUtilities db;
    AppCompatButton btn_geo,place_order,add_address;
    ImageView imagetrans, item_image,syn_state;
    MainApplication mainApp;
    Toolbar app_bar;
    AddedItemToCartAdapter mAdapter;
    TextInputEditText landmark,pincode,city,flat_house_no,itm_qty;
    EditText locality,cust_name_rcving,cust_mob_rcving;
    LinearLayout ly_prog;
    Spinner state;
    Activity act;
    String cust_seq,cust_fmt_id,cust_name;
    LinearLayoutCompat ly_small_prog;

    int LOCATION_REQUEST_CODE = 101;
    private  SearchView searchView;
    private GoogleMap googleMap;
    /**
     * Broadcast action the receiver is registered for in onCreate; sendLocData passes the same
     * string to callDirectComplexService so the save reply comes back on it.
     */
    String cmplx_list_service = "ifpo.send.addressData";
    Marker marker = null;
    /**
     * Starts empty, and sendLocData refuses to save while it has no keys, so the user must geotag
     * first. It gains "lat" and "lon" either from the geocoder result or from a marker drag.
     */
    JSONObject jOBjLoc = new JSONObject();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_address_for_order);
        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        ctx = this;
        act = this;
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        Intent intent = getIntent();
        // cust_seq must be a numeric string because sendLocData parses it with Integer.parseInt
        // for both sequence fields.
        cust_seq = intent.getStringExtra("_seq_no");
        cust_fmt_id = intent.getStringExtra("_seq_fmt_id");
        loadWidgets();
        // getStateBg only starts a sync, so setState fills the spinner from whatever state rows
        // are already stored locally.
        getStateBg();
        setState();

        //validate permission
        if (ContextCompat.checkSelfPermission(ManageAddressForOrderActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(ManageAddressForOrderActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(ManageAddressForOrderActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(ManageAddressForOrderActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
        }
        IntentFilter filters = new IntentFilter();
        filters.addAction(cmplx_list_service);
        // The receiver is a field initialised at construction, so it exists here; onDestroy
        // unregisters it.
        registerReceiver(ReceivefromComplexService, filters);

        addGoogleMap();
        findViewById(R.id.btn_geo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Util.isEmpty serves as a filled-in check throughout this class: a false result
                // stops the handler, and the message passed in is the prompt for that case.
                if (!Util.isEmpty(city, "Please Enter Address.")) {
                    return;
                }
                try {
                    String cordStr = city.getText().toString();
                    // Only the city field is geocoded, not the house, locality or pincode fields.
                    // A null result means no match, and a non-null one must carry "lat" and "lon".
                    JSONObject foundLoc = Util.getLocationFromAddress(city.getText().toString().trim(), ctx);
                    if (foundLoc == null) {
                        Toast.makeText(ctx, "Unable to find Geo Tag Try Different Address", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Replacing the object means later marker drags write into this geocoded
                    // object.
                    jOBjLoc = foundLoc;
                    // Needs googleMap, which is only set once the map callback in addGoogleMap has
                    // run.
                    marker = addMarker(new LatLng(jOBjLoc.getDouble("lat"), jOBjLoc.getDouble("lon")), "Location");
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same sync as getStateBg but passes ly_prog, so a progress view is supplied; it is triggered
     * by the sync icon and the sync menu item.
     */
    private void getState() {
        JSONObject jQry = new JSONObject();
        new Util().callComplexService(act, ly_prog, null, "get_state_city_for_dvc", null, null, jQry, null, mainApp);
        // The last sync time is stored as a string under a key built from the service name and is
        // parsed as a long before being put into the query as last_ts.
        String last_sync = DBUtilities.getValue4Key("get_state_city_for_dvc_last_sync_ts");
        if (last_sync != null) {
            try {
                jQry.put("last_ts", Long.parseLong(last_sync));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void getStateBg() {
        JSONObject jQry = new JSONObject();
        new Util().callComplexService(act, null, null, "get_state_city_for_dvc", null, null, jQry, null, mainApp);
        String last_sync = DBUtilities.getValue4Key("get_state_city_for_dvc_last_sync_ts");
        if (last_sync != null) {
            try {
                jQry.put("last_ts", Long.parseLong(last_sync));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Filters stored rows to type state_master with status ACT, queries distinct values using the
     * key2 and key1 columns, and hands the result to Util.setDropDown for the state spinner.
     * checkValidation treats a "Select" entry as no choice.
     */
    private void setState() {
        JSONObject jQry = new JSONObject();
        try {
            jQry.put("type", "state_master");
            jQry.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Util.setDropDown(db.getNOSQLDataDynDistinctQry("key2", "key1", jQry), state, ctx);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, so the failure is caught
        // and only logged.
        try{unregisterReceiver(ReceivefromComplexService);}
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Must run before any listener or validation code touches these fields, which is why onCreate
     * calls it before anything reads them.
     */
    private void loadWidgets() {
        ly_small_prog = findViewById(R.id.ly_small_prog);
        ly_prog = findViewById(R.id.ly_prog);
        cust_name_rcving = findViewById(R.id.cust_name_rcving);
        cust_mob_rcving = findViewById(R.id.cust_mob_rcving);
        locality = findViewById(R.id.locality);
        syn_state = findViewById(R.id.syn_state);
        flat_house_no = findViewById(R.id.flat_house_no);
        btn_geo = findViewById(R.id.btn_geo);
        imagetrans = findViewById(R.id.imagetrans);
        landmark = findViewById(R.id.landmark);
        pincode =(TextInputEditText) findViewById(R.id.pincode);
        city = findViewById(R.id.city);
        state = findViewById(R.id.state);
        add_address = findViewById(R.id.add_address);

        syn_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getState();
            }
        });

        add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLocData();
            }
        });
    }

    /**
     * Validation runs first, then the location check, so field prompts appear before "Locate Map".
     * The payload sends cust_seq under both _seq_no and customer_seq_no, the tenant from string
     * resources, the current epoch milliseconds as ts, and marks the address as the default.
     */
    private void sendLocData() {
        if (!checkValidation())
            return;
        JSONObject jobj = new JSONObject();

        try {
            if(jOBjLoc.length() < 1){
                Toast.makeText(ctx, "Locate Map", Toast.LENGTH_SHORT).show();
                return;
            }
            jobj.put("_seq_no", Integer.parseInt(cust_seq));
            jobj.put("customer_seq_no", Integer.parseInt(cust_seq));
            jobj.put("_cust_fmt_id", cust_fmt_id);
            jobj.put("receiver_name", cust_name_rcving.getText().toString());
            jobj.put("receiver_mob_no", cust_mob_rcving.getText().toString());
            jobj.put("locality", locality.getText().toString());
            jobj.put("flat_house_no", flat_house_no.getText().toString());
            jobj.put("landmark", landmark.getText().toString());
            jobj.put("city", city.getText().toString());
            jobj.put("pincode", pincode.getText().toString());
            jobj.put("state", state.getSelectedItem().toString());
            jobj.put("lat", jOBjLoc.getDouble("lat"));
            jobj.put("lon", jOBjLoc.getDouble("lon"));
            jobj.put("tenant", getBaseContext().getResources().getString(R.string.tenant));
            jobj.put("ts", new Date().getTime());
            jobj.put("default_address", "Yes");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // ly_small_prog is the progress view for this call, and cmplx_list_service is the
            // action the reply is broadcast on.
            new Util().callDirectComplexService(act, ly_small_prog, null, "g2h_crete_customer_address_list", cmplx_list_service, null, null, null, mainApp, jobj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks fields in order and stops at the first failure, so only one prompt shows at a time.
     * Locality is not checked, and the state spinner fails when its selection equals "Select" in
     * any letter case.
     */
    public boolean checkValidation() {
        if (!Util.isEmpty(cust_name_rcving, "Enter Name")) {
            return false;
        }
        if (!Util.isEmpty(cust_mob_rcving, "Enter Mobile No.")) {
            return false;
        }
        if (!Util.isEmpty(flat_house_no, "Enter House/Flat No")) {
            return false;
        }

        if (!Util.isEmpty(landmark, "Enter LandMark")) {
            return false;
        }
        if (!Util.isEmpty(pincode, "Enter Pincode")) {
            return false;
        }
        if (!Util.isEmpty(city, "Enter City/Town/District")) {
            return false;
        }
        if (state.getSelectedItem().toString().equalsIgnoreCase("Select")) {
            Toast.makeText(ctx, "Select State", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }



    private void addGoogleMap() {


        // googleMap stays null until onMapReady runs, so this only requests the map once per
        // instance; any code calling addMarker earlier would find no map.
        if (googleMap == null) {
            SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    googleMap = map;
                    // Clears anything already on the map so the first marker added is the only
                    // one.
                    googleMap.clear();

                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                    googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                        @Override
                        public void onMarkerDragStart(Marker marker) {
                        }

                        @Override
                        public void onMarkerDrag(Marker marker) {
                        }

                        @Override
                        public void onMarkerDragEnd(Marker marker) {
                            // Keeps the dragged marker and copies its final position into jOBjLoc,
                            // so a save after dragging sends the dragged coordinates rather than
                            // the geocoded ones.
                            ManageAddressForOrderActivity.this.marker = marker;
                            try {
                                jOBjLoc.put("lat", marker.getPosition().latitude);
                                jOBjLoc.put("lon", marker.getPosition().longitude);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            IconGenerator iconFactory = new IconGenerator(ManageAddressForOrderActivity.this);
                            iconFactory.setStyle(IconGenerator.STYLE_ORANGE);
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(marker.getTitle())));
                            Map<Marker, Float> map = new HashMap<>();
                            iconFactory.setStyle(IconGenerator.STYLE_ORANGE);
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(marker.getTitle())));
                            return true;
                        }
                    });
                }
            });

        }
    }

    /**
     * Builds a red text-label icon from name_text and makes the marker draggable so the drag
     * listener can refine it. The icon generator's anchor is used so the label's point sits on
     * location. The camera then animates over 1500 ms to zoom 19 with a bearing of 90 degrees.
     */
    public Marker addMarker(LatLng location, String name_text) {
        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setStyle(IconGenerator.STYLE_RED);

        MarkerOptions markerOptions = new MarkerOptions().
                icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(name_text))).
                position(location).draggable(true).
                anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
        Marker marker = googleMap.addMarker(markerOptions);
        // The title set here is what the click listener redraws as the label.
        marker.setTitle(name_text);
        CameraPosition cameraPosition = new CameraPosition.Builder().target(location).zoom(19).bearing(90).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1500, null);
        return marker;
    }


    /**
     * Yes attempts a save and closes without waiting for the reply; if validation or the location
     * check fails, only their message is shown before the activity finishes. No just dismisses the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do You Want to Close Form?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendLocData();
                        dialog.cancel();
                        finish();
                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so on first opening the background sync is started
        // twice.
        getStateBg();
    }

    //handles the server response to the address save request
    private final BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        @SuppressWarnings("ConstantConditions")
        public void onReceive(Context context, Intent intent) {
            // Reads the "response" extra as JSON, then parses its "allentity" string as a second
            // JSON object. A "success" key finishes the activity and an "error" key shows its text
            // and keeps the form open. A missing response, a missing allentity or neither key
            // falls through to the retry toast. A parse failure is only logged, with no toast.
            try {
                String message = intent.getStringExtra("response");
                JSONObject jobj;
                if (message != null) {
                    jobj = new JSONObject(message);
                    if (jobj.has("allentity")) {
                        JSONObject jSrvEntity = new JSONObject(jobj.getString("allentity"));
                        if (jSrvEntity.has("success")) {
                            Toast.makeText(context, "Address Added", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        } else if (jSrvEntity.has("error")) {
                            Toast.makeText(context, jSrvEntity.getString("error"), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                Toast.makeText(context, "Please Try Again", Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both checks run independently and the call still falls through to the superclass, so
        // home finishes the activity and the sync item runs the visible state sync.
        if (item.getItemId() == android.R.id.home)
            finish();
        if (item.getItemId()==R.id.mnu_sync){
            getState();
        }
         return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater=getMenuInflater();
        // Returning true makes the inflated sync menu visible in the toolbar set up in onCreate.
        inflater.inflate(R.menu.item_menu_home_address, menu);
        return true;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
