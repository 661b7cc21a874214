/*
 * Lets the user edit the delivery address of an item held by MainApplication, with a map marker
 * for the spot. onCreate reads the item and customer JSON from the application object, fills the
 * form and the state spinner from local data, and registers a receiver for the action in
 * cmplx_list_service. The location reaches jOBjLoc only through the geo button, which geocodes the
 * city text, or through dragging a marker. sendLocData validates the form, builds the request and
 * hands it to Util.callDirectComplexService with that same action. The receiver reads the reply,
 * showing its success or error text and closing the screen on success.
 */
package com.miravio.ifpomarket.ifpoext.customer_address;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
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
import com.google.maps.android.ui.IconGenerator;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddedItemToCartAdapter;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAddressUpdateActivity extends AppCompatActivity {
    Toolbar app_bar;
    /**
     * Not used by the permission requests below, which pass request code 1.
     */
    int LOCATION_REQUEST_CODE = 101;
    private GoogleMap googleMap;
    private SearchView searchView;
    int seq_no;
    LinearLayout ly_prog;
    LinearLayoutCompat ly_small_prog;
    Context ctx;
    Activity act;
    /**
     * One value serves two roles: the action the receiver is registered for in onCreate, and the
     * action handed to callDirectComplexService in sendLocData, so the request and its reply line
     * up.
     */
    String cmplx_list_service = "ifpo.send.addressData";
    /**
     * Points at the newest marker, whether it came from the item's saved position, the geo lookup
     * or the end of a drag; earlier markers are not removed from the map.
     */
    Marker marker = null;
    AddedItemToCartAdapter mAdapter;
    String cust_name,cust_seq,cust_fmt_id;
    ImageView item_image, imagetrans,syn_state;
    EditText itm_qty,
            cust_name_rcving,
            cust_mob_rcving,
            locality,
            flat_house_no,
            pincode,city,
            landmark;

    AppCompatButton place_order, btn_geo, add_address;
    /**
     * Rows from the local store that Util.setDropDown turns into the spinner entries.
     */
    JSONArray jArryState;
    Spinner state;
    DBUtilities db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_address_update);
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        ctx = this;
        act = this;
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        // getStateBg passes no progress view, so it can run before loadWidgets; it does need act
        // and mainApp, which are set just above.
        getStateBg();
        jObjItem = mainApp.getjOBJSaleItem();
        // Without an item there is nothing to edit. The return skips the field reads and the
        // receiver registration below, which is why onDestroy guards its unregister call.
        if (jObjItem == null) {

            Toast.makeText(act, "Select Item Again", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        JSONObject joBJCustomer = mainApp.getJoBJCustomer();
        // cust_seq stays a string here and is parsed to an int only when the request is built in
        // sendLocData.
        cust_seq = Util.parseString(joBJCustomer, "_seq_no");
        cust_fmt_id = Util.parseString(joBJCustomer, "_seq_fmt_id");
        seq_no = Util.parseInt(jObjItem, "_seq_no");
        getStateBg();
        loadWidgets();
        getStateBg();
        JSONObject  jobjState = new JSONObject();
        try {
            jobjState.put("type", "state_master");
            jobjState.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reads the local rows whose type is state_master and status is ACT, and uses them to fill
        // the state spinner.
        jArryState = db.getNOSQLDataDynDistinctQry("key2", "key1", jobjState);
        Util.setDropDown(jArryState, state, ctx);
        cust_name_rcving.setText(Util.parseString(jObjItem,"receiver_name"));
        cust_mob_rcving.setText(Util.parseString(jObjItem,"receiver_mob_no"));
        locality.setText(Util.parseString(jObjItem,"locality"));
        flat_house_no.setText(Util.parseString(jObjItem,"flat_house_no"));
        landmark.setText(Util.parseString(jObjItem,"landmark"));
        city.setText(Util.parseString(jObjItem,"city"));
        pincode.setText(Util.parseString(jObjItem,"pincode"));
        String currentuserstateName = Util.parseString(jObjItem,"state");
        // The cast assumes Util.setDropDown installed an ArrayAdapter on the spinner.
        ArrayAdapter myAdap = (ArrayAdapter) state.getAdapter(); //cast to an ArrayAdapter
        // An empty saved state leaves the spinner on whatever item setDropDown selected. Otherwise
        // the saved name is looked up by equality, so a state stored at adapter index 3 selects
        // index 3.
        if (currentuserstateName.trim().length() > 0) {

            int spinnerPosition = myAdap.getPosition(currentuserstateName);
            //set the default according to value
            state.setAdapter(myAdap);
            state.setSelection(spinnerPosition, true);
        }

            // Both branches send the same fine-location request with code 1, and onCreate goes on
            // without waiting for the user's answer.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1);

                } else {
                    // No explanation needed; request the permission
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                }
            }


        //intents receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(cmplx_list_service);
        // Paired with unregisterReceiver in onDestroy; the reply to sendLocData arrives here.
        registerReceiver(ReceivefromComplexService, filter);

        // The map loads asynchronously; googleMap stays null until onMapReady runs.
        addGoogleMap();
        findViewById(R.id.btn_geo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Util.isEmpty works as a has-text check here and in checkValidation: a false
                // result stops the action and passes the prompt text along.
                if (!Util.isEmpty(city, "Please Enter Address.")) return;

                try {

                    // Only the city field is geocoded, not the full address. A null result means
                    // no match, and the old location is kept.
                    JSONObject foundLoc = Util.getLocationFromAddress(
                            city.getText().toString(), ctx);
                    if (foundLoc == null) {
                        Toast.makeText(ctx, "Unable to find Geo Tag Try Different Address", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The lookup result replaces jOBjLoc as a whole and a new marker is added. A
                    // missing lat or lon ends up in the JSONException catch with no message to the
                    // user.
                    jOBjLoc = foundLoc;
                    marker = addMarker(new LatLng(jOBjLoc.getDouble("lat"), jOBjLoc.getDouble("lon")), "Location");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }
    /**
     * Foreground state/city sync. It passes ly_prog as the progress view and is started from the
     * sync icon and the sync menu item.
     */
    private void getState() {

        JSONObject jIData = new JSONObject();
        new Util().callComplexService(act, ly_prog, null, "get_state_city_for_dvc", null, null, jIData,
                null, mainApp);

        // A stored last-sync timestamp, when present, is parsed as a long and put under last_ts in
        // jIData.
        String last_ts_str = DBUtilities.getValue4Key("get_state_city_for_dvc_last_sync_ts");
        if (last_ts_str != null) {
            try {
                jIData.put("last_ts", Long.parseLong(last_ts_str));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same sync as getState but with no progress view. It runs from onCreate and on every
     * onResume.
     */
    private void getStateBg() {

        JSONObject jIData = new JSONObject();
        new Util().callComplexService(act, null, null, "get_state_city_for_dvc", null, null, jIData,
                null, mainApp);

        String last_ts_str = DBUtilities.getValue4Key("get_state_city_for_dvc_last_sync_ts");
        if (last_ts_str != null) {
            try {
                jIData.put("last_ts", Long.parseLong(last_ts_str));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    MainApplication mainApp;
    /**
     * Starts empty, and sendLocData refuses to send while it is empty. A drag writes lat and lon
     * into it in place, so keys from an earlier lookup remain.
     */
    JSONObject jOBjLoc = new JSONObject();
    /**
     * Replaced in onCreate by the item from MainApplication, and read again in onMapReady for the
     * saved position.
     */
    JSONObject jObjItem= new JSONObject();

    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Parses the response extra as JSON whose allentity value is itself a JSON string. For
     * example, {"allentity":"{\"success\":\"Saved\"}"} shows Saved and finishes. An error key
     * shows its text and keeps the form open. A null response or a missing allentity shows Please
     * Try Again, and parse failures are only logged.
     */
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String dataResp = intent.getStringExtra("response");

                if (dataResp != null) {
                    JSONObject jOBJ = new JSONObject(dataResp);
                    if (jOBJ.has("allentity")) {
                        jOBJ = new JSONObject(jOBJ.getString("allentity"));
                        if (jOBJ.has("success")) {
                            Toast.makeText(context, jOBJ.getString("success"), Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        } else if (jOBJ.has("error")) {
                            Toast.makeText(context, jOBJ.getString("error"), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                Toast.makeText(context, "Please Try Again", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws when the receiver was never registered, which happens when
            // onCreate finished early for lack of an item.
            unregisterReceiver(ReceivefromComplexService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Must run before onCreate fills the fields and before anything reads them.
     */
    private void loadWidgets() {
        ly_small_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        ly_prog = (LinearLayout) findViewById(R.id.ly_prog);
        cust_name_rcving = (EditText) findViewById(R.id.cust_name_rcving);
        cust_mob_rcving = (EditText) findViewById(R.id.cust_mob_rcving);
        locality = (EditText) findViewById(R.id.locality);
        syn_state = (ImageView) findViewById(R.id.syn_state);
        flat_house_no = (EditText) findViewById(R.id.flat_house_no);
        btn_geo = (AppCompatButton) findViewById(R.id.btn_geo);
        imagetrans = (ImageView) findViewById(R.id.imagetrans);
        landmark = (EditText) findViewById(R.id.landmark);
        pincode = (EditText) findViewById(R.id.pincode);
        city = (EditText) findViewById(R.id.city);
        state = (Spinner) findViewById(R.id.state);
        add_address = (AppCompatButton) findViewById(R.id.add_address);

        // The sync icon runs the foreground sync, so progress is shown in ly_prog.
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

    private void sendLocData() {
        // Checks the form first, then the location. Either failure returns before any request is
        // built.
        if(!checkValidation())return;
        JSONObject jOBJSend = new JSONObject();
        try {

            // jOBjLoc starts as an empty object and only the geo button or a marker drag fills it,
            // so nothing is sent until one of them has run. The marker drawn from the item's saved
            // position does not change it, so lat and lon below come from the last lookup or drag.
            if (jOBjLoc.length() < 1) {
                Toast.makeText(ctx, "Locate Map", Toast.LENGTH_SHORT).show();
                return;
            }
            // The item's sequence number, read in onCreate, goes out with the customer identifiers
            // so the edit is tied to that item and customer.
            jOBJSend.put("_seq_no", seq_no);
            jOBJSend.put("customer_seq_no", Integer.parseInt(cust_seq));
            jOBJSend.put("_cust_fmt_id", cust_fmt_id);
            jOBJSend.put("receiver_name", cust_name_rcving.getText().toString());
            jOBJSend.put("receiver_mob_no", cust_mob_rcving.getText().toString());
            jOBJSend.put("locality", locality.getText().toString());
            jOBJSend.put("flat_house_no", flat_house_no.getText().toString());
            jOBJSend.put("landmark", landmark.getText().toString());
            jOBJSend.put("city", city.getText().toString());
            jOBJSend.put("pincode", pincode.getText().toString());
            // checkValidation has already rejected the Select entry, so this is a real state name.
            jOBJSend.put("state", state.getSelectedItem().toString());

            // These come from jOBjLoc, so the item's original coordinates are sent only if a
            // lookup or drag supplied them.
            jOBJSend.put("lat", jOBjLoc.getDouble("lat"));
            jOBJSend.put("lon", jOBjLoc.getDouble("lon"));
            jOBJSend.put("tenant", getBaseContext().getResources().getString(R.string.tenant));

            // Each send is stamped with the current time in milliseconds, and default_address is
            // always No from this screen.
            jOBJSend.put("ts", (new Date()).getTime());
            jOBJSend.put("default_address", "No");

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // ly_small_prog serves as the progress view, and cmplx_list_service names the action
            // the receiver listens on.
            new Util().callDirectComplexService(act, ly_small_prog, null, "edit_customer_address_data", cmplx_list_service, null, null,
                    null, mainApp, jOBJSend);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fields are checked in order and the first empty one stops the check. Locality is not
     * checked, so it may be sent empty.
     */
    public boolean checkValidation() {
        if (!Util.isEmpty(cust_name_rcving, "Enter Name")) return false;
        if (!Util.isEmpty(cust_mob_rcving, "Enter Mobile No.")) return false;
        if (!Util.isEmpty(flat_house_no, "Enter House/Flat No")) return false;

        if (!Util.isEmpty(landmark, "Enter LandMark")) return false;
        if (!Util.isEmpty(pincode, "Enter Pincode")) return false;
        if (!Util.isEmpty(city, "Enter City/Town/District")) return false;
        // The state placeholder is matched case-insensitively against Select.
        if (state.getSelectedItem().toString().equalsIgnoreCase("Select")) {
            Toast.makeText(ctx, "Select State", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;

    }


    private void addGoogleMap() {
        // The map is requested only once; after onMapReady stores it, later calls do nothing.
        if (googleMap == null) {
            SupportMapFragment supportMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));

            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    // This stores the map addMarker draws on. Any marker added before this point
                    // would fail on a null googleMap.
                    CustomerAddressUpdateActivity.this.googleMap = googleMap;
                    CustomerAddressUpdateActivity.this.googleMap.clear();
                    CustomerAddressUpdateActivity.this.googleMap.getUiSettings().setZoomControlsEnabled(true);



                    CustomerAddressUpdateActivity.this.googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                        @Override
                        public void onMarkerDragStart(Marker marker) {
                        }

                        @Override
                        public void onMarkerDragEnd(Marker mk) {
                            // The marker reference is kept and the dragged position is
                            // copied into jOBjLoc.
                            marker =mk;
                            try {
                                jOBjLoc.put("lat", mk.getPosition().latitude);
                                jOBjLoc.put("lon", mk.getPosition().longitude);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        @Override
                        public void onMarkerDrag(Marker marker) {
                        }

                    });

                    // Place the marker at the item's saved location
                    try {
                        // Items without lat or lon make getDouble throw. The exception is caught,
                        // so the map opens with no marker, and jOBjLoc stays empty until a lookup
                        // or drag.
                        marker = addMarker(new LatLng(jObjItem.getDouble("lat"), jObjItem.getDouble("lon")), "Location");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A clicked marker is redrawn with its title in the orange style. Returning
                    // true consumes the click, so the map's default click behaviour does not run.
                    CustomerAddressUpdateActivity.this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            IconGenerator iconFactory = new IconGenerator(CustomerAddressUpdateActivity.this);
                            iconFactory.setStyle(IconGenerator.STYLE_ORANGE);

                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(marker.getTitle())));

                            Map<String, String> markerIcons = new HashMap<String, String>();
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
     * Draws a draggable marker labelled with the title in the red style and moves the camera to
     * it. googleMap is dereferenced without a check, so the map must already be ready.
     */
    public Marker addMarker(LatLng loc, String title) {

        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setStyle(IconGenerator.STYLE_RED);

        // The generator's anchor values place the marker so the tip of the label bubble points at
        // loc.
        MarkerOptions markerOptions = new MarkerOptions().
                icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(title)))
                .position(loc)
                .draggable(true)
                .anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());

        Marker loc_marker = googleMap.addMarker(markerOptions);
        loc_marker.setTitle(title);

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(loc)      // Sets the center of the map
                .zoom(19)                   // Sets the zoom
                .bearing(90)                // Sets the orientation of the camera to east
                .build();                   // Creates a CameraPosition from the builder
        // The camera animates over 1500 ms with no completion callback.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1500, null);

        return loc_marker;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.item_menu_home_address, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            // The toolbar's home button closes the form without the confirmation that the back
            // button asks for.
            case android.R.id.home:
                finish();
                break;

        }


        // The sync menu item runs the same foreground sync as the sync icon.
        if(item.getItemId() == R.id.mnu_sync){
            getState();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The back button asks before closing, and Yes tries to send the edits first.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do You Want to Close Form?");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // sendLocData may stop at validation or at the location check, and finish
                        // still runs. Even when the request starts, onDestroy then unregisters the
                        // receiver, so its reply toast may not be seen.
                        sendLocData();
                        dialog.cancel();
                        finish();

                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already calls getStateBg itself, three times when an item is present, so the
        // first start triggers further syncs on top of this one.
        getStateBg();
    }
}
