/*
 * Collects sign-up details for an FPO or company, verifies the mobile number by OTP and takes a
 * map location, then hands everything to a sign-up call whose reply comes back as a broadcast.
 * onCreate wires the views and registers three broadcast receivers, each keyed by an action
 * string. It then either jumps straight to the sales screen when a stored login exists, or fills
 * the state and district spinners from the local store, first fetching state/city data from the
 * server when none is cached. The map loads asynchronously. The geo-tag button geocodes the typed
 * address into one draggable marker, and the marker's position is sent with the form.
 */
package com.miravio.ifpomarket.ifpoext;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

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
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map's marker-click interface, but addGoogleMap registers its own anonymous click
 * listener on the map, so the click styling lives there rather than in onMarkerClick below.
 */
public class iFPOSignupActivity extends FragmentActivity implements GoogleMap.OnMarkerClickListener {
    EditText fpo_nm;
    EditText email;
    EditText password;
    EditText conform_password;
    EditText mobile;
    EditText address;
    EditText otp;
    ImageView syn_state;

    MainApplication mainApp;
    Button fab_otp;
    Button fab_mobile;
    Button btn_exit;
    Context ctx;
    /**
     * These three action strings link each request to its receiver. responseRcvStr goes to
     * signUpOtpCall, respStateCity to the state service call, and rcvrOTP into the OTP payload,
     * and each is also registered as an IntentFilter action, so a renamed value must match at both
     * ends.
     */
    String responseRcvStr = "reg.response";
    String respStateCity = "res.state_city";
    String rcvrOTP = "res.otp";
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    Spinner state;
    Spinner dist;
    LinearLayout ly_signup;
    Activity act;
    /**
     * The single location marker. It stays null until the geo-tag button succeeds, and sign-up
     * refuses to submit while it is null. addMarker replaces it, and a drag end reassigns it, so
     * its position is always what gets sent as lat and lon.
     */
    Marker marker = null;
    /**
     * Assigned only inside onMapReady, so it stays null until the map fragment has finished
     * loading.
     */
    private GoogleMap googleMap;
    DBUtilities db;
    /**
     * Handles the sign-up reply by parsing the "data" extra as JSON. A "res" of "AR" (any case)
     * means the number is already registered. Any other "res" text is shown as-is. Either way the
     * activity closes. A reply with no "res" key, or no data at all, leaves the form open, and
     * parse errors are only printed.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sdata = null;
            try {
                sdata = intent.getStringExtra("data");
                if (sdata != null) {
                    JSONObject jobj = new JSONObject(sdata);
                    if (jobj.has("res") && jobj.getString("res").equalsIgnoreCase("AR")) {
                        Toast.makeText(context.getApplicationContext(), "Number Already Registered. Please Sign In.", Toast.LENGTH_LONG).show();
                        iFPOSignupActivity.this.finish();
                    } else if (jobj.has("res")) {
                        Toast.makeText(ctx, jobj.getString("res"), Toast.LENGTH_LONG).show();
                        iFPOSignupActivity.this.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Ignores the payload and rebuilds the spinners through setState, which reads states back from
     * the local store rather than from this extra.
     */
    private BroadcastReceiver ReceivefromServiceState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sdata = intent.getStringExtra("data");
            setState();
        }
    };
    /**
     * A JSON reply carrying "success" shows that value and returns early. Any other reply,
     * including one that fails to parse as JSON, falls through to the generic "Try Again" toast.
     */
    private BroadcastReceiver ReceivefromServiceOtp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sdata = intent.getStringExtra("data");
            String message = "Try Again";
            JSONObject jobj1 = null;
            try {
                jobj1 = new JSONObject(sdata);
                if(jobj1.has("success")){
                    Toast.makeText(ctx, jobj1.getString("success"), Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_signup);

        // Asks for fine location with request code 1, which onRequestPermissionsResult matches. A
        // denial there closes the whole sign-up screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
        // ctx and act keep a reference to this activity so the anonymous listeners and the Util
        // helpers below can use it.
        ctx=this;
        act=this;
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        // Starts the asynchronous map load before the views are wired. The map is only usable once
        // onMapReady has run.
        addGoogleMap();
        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iFPOSignupActivity.this.finish();
            }
        });
        fpo_nm = (EditText) findViewById(R.id.fpo_nm);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.psswd);
        conform_password = (EditText) findViewById(R.id.conform_password);
        mobile = (EditText) findViewById(R.id.mobile);
        address = (EditText) findViewById(R.id.address);
        syn_state = (ImageView) findViewById(R.id.syn_state);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);
        otp = (EditText) findViewById(R.id.otp);
        ly_signup=(LinearLayout)findViewById(R.id.ly_signup);


        state = (Spinner) findViewById(R.id.state);//Spinner
        dist = (Spinner) findViewById(R.id.dist);//Spinner
        syn_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getState();
            }
        });
        // All three receivers are registered before the login check, so they exist on every path,
        // including the immediate redirect, and onDestroy can unregister the same three.
        IntentFilter intfil_raw = new IntentFilter();
        intfil_raw.addAction(responseRcvStr);
        this.registerReceiver(ReceivefromService, intfil_raw);

        IntentFilter intfil_state_city = new IntentFilter();
        intfil_state_city.addAction(respStateCity);
        this.registerReceiver(ReceivefromServiceState, intfil_state_city);

        findViewById(R.id.btn_geo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The Util.isEmpty checks here read inverted: the flow carries on only when the
                // call returns true for a filled field, and stops on false.
                if (!Util.isEmpty(address, "Please Enter Address.")) {
                    return;
                }

                try {
                    JSONObject jLatLng = null;
                    // Geocodes the typed address. A null result and an IOException both show the
                    // same "try a different address" toast, while a JSONException when reading
                    // lat/lon is only printed.
                    jLatLng = Util.getLocationFromAddress(address.getText().toString(),ctx);
                    if (jLatLng != null) {
                        // addMarker removes any earlier marker, so pressing the button again moves
                        // the single marker rather than adding a second one.
                        marker = addMarker(new LatLng(jLatLng.getDouble("lat"),
                                jLatLng.getDouble("lon")), "Location");

                    } else {
                        Toast.makeText(ctx, "Unable to find Geo Tag Try Different Address", Toast.LENGTH_LONG).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, "Unable to find Geo Tag Try Different Address", Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // On DOWN and MOVE the scroll view is told not to intercept touches, and the handler
        // returns false so the gesture passes on beneath the image, which lets the map pan instead
        // of the page scrolling. UP hands control back to the scroll view.
        final ImageView imageview = (ImageView) findViewById(R.id.imagetrans);
        final ScrollView lyscroll = (ScrollView) findViewById(R.id.lyscroll);
        imageview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        lyscroll.requestDisallowInterceptTouchEvent(false);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        lyscroll.requestDisallowInterceptTouchEvent(true);
                        return false;
                    default:
                        return true;
                }
            }
        });

        IntentFilter intfil_otp = new IntentFilter();
        intfil_otp.addAction(rcvrOTP);
        this.registerReceiver(ReceivefromServiceOtp, intfil_otp);

        // A stored customer object plus a "login" setting of "true" skips the form entirely: the
        // sales screen opens and this activity finishes.
        if (db.getValue4Key("cust_obj") != null &&db.getValue4Key("login").equalsIgnoreCase("true")) {
            Intent iMain = new Intent(this, IFPOPostProduceSales.class);
            startActivity(iMain);
            this.finish();
        } else {
            // Both spinners start out with an empty list, so they have an adapter even before any
            // state data exists.
            JSONArray jState = new JSONArray();
            Util.setDropDown(jState, dist, ctx);
            Util.setDropDown(jState, state, ctx);
                JSONObject jObject=new JSONObject();
                try {
                    jObject.put("type","state_master");
                    jObject.put("status","ACT");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs the same active state_master query that setState uses. An empty result
                // means nothing is cached yet, so getState asks the server, and its reply reaches
                // ReceivefromServiceState, which refills the spinner.
                JSONArray jrValue = db.getNOSQLDataDynDistinctQry("key2", "key1",jObject);
                if((jrValue.length()==0)){
                    getState();
                }

            // Requests an OTP for the typed mobile number. The request is asynchronous, and its
            // outcome arrives through ReceivefromServiceOtp.
            fab_otp = (Button) findViewById(R.id.fab_otp);
            fab_otp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (!Util.isEmpty(mobile, "Please Enter Mobile No")) {
                        return;
                    }
                    String mobile_no = mobile.getText().toString();
                    // Requires exactly 10 characters once leading and trailing spaces are trimmed,
                    // though the untrimmed text is what gets sent. For example, "9876543210"
                    // passes and "987654321" is rejected with an error on the field.
                    if (mobile_no.trim().length() != 10) {
                        mobile.clearFocus();
                        mobile.requestFocus();
                        mobile.setError("Enter Valid Mobile number");
                        return;
                    } else {
                        // Removing the key listener locks the number once an OTP is requested, so
                        // the number submitted at sign-up is the one the OTP was sent to.
                        mobile.setKeyListener(null);
                    }

                    JSONObject mobObj = new JSONObject();
                    try {
                        mobObj.put("mobile", mobile_no);
                        mobObj.put("sms_tmpl", 15);
                        // tenant and tenant_id both carry the same R.string.tenant value.
                        mobObj.put("tenant",getBaseContext().getResources().getString(R.string.tenant));
                        mobObj.put("tenant_id",getBaseContext().getResources().getString(R.string.tenant));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Seeds the stored url, and below it the tenant, from string resources when
                    // they are missing or blank, so the request payload built next always has a
                    // url to read.
                    if(db.getValue4Key("url")!=null&&!db.getValue4Key("url").trim().isEmpty()) {

                    }else{
                        String urlBk=getBaseContext().getResources().getString(R.string.url);
                        db.insertSettingNameValue("url",urlBk);
                    }

                    if(db.getValue4Key("tenant")!=null&&!db.getValue4Key("tenant").trim().isEmpty()) {

                    }else{
                        db.insertSettingNameValue("tenant",getBaseContext().getResources().getString(R.string.tenant));
                    }

                    JSONArray jArrData = new JSONArray();
                    jArrData.put(mobObj);

                    //Call Service to Send OTP to Mobile Number.
                    JSONObject jObjArrData = new JSONObject();
                    try {
                        // rcvr carries rcvrOTP, the same action ReceivefromServiceOtp is
                        // registered for.
                        jObjArrData.put("rcvr", rcvrOTP);
                        jObjArrData.put("url", db.getValue4Key("url"));
                        jObjArrData.put("jArr", jArrData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Hands the payload to the OTP task with this activity. Any failure while
                        // starting it is only printed, and no toast appears.
                        Util.getOtpTaskAct syn = new Util.getOtpTaskAct(act);
                        syn.execute(jObjArrData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            fab_mobile = (Button) findViewById(R.id.fab_mobile);
            // Validates the fields in screen order and stops at the first failure, showing a toast
            // or a field error. Only a fully valid form is submitted.
            fab_mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String mobile_no;
                    if (!Util.isEmpty(fpo_nm, "Please Enter FPO/Company Name.")) {
                        return;
                    }
                    if (!Util.isEmpty(email, "Please Enter emailID.")) {
                        return;
                    }

                    if (!Util.isEmpty(mobile, "Please Enter Mobile Number.")) {
                        return;
                    }
                    mobile_no = mobile.getText().toString();
                    if (mobile_no.trim().length() != 10) {
                        mobile.clearFocus();
                        mobile.requestFocus();
                        mobile.setError("Enter Valid Mobile number");
                        return;
                    }

                    // Util.isNotSelected returning true stops the flow, so the form continues only
                    // when a state, and below it a district, has been chosen.
                    if (!Util.isNotSelected(state, "Select State", act, null)) {

                    } else {
                        return;
                    }
                    if (!Util.isNotSelected(dist, "Select District", act, null)) {

                    } else {
                        return;
                    }

                    if (!Util.isEmpty(address, "Please Enter Address.")) {
                        return;
                    }
                    // A location is mandatory: the marker exists only after a successful geo-tag.
                    if (marker == null) {
                        Toast.makeText(ctx, "Please Click on Get Geo Tag", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!Util.isEmpty(password, "Please Enter Password Number.")) {
                        return;
                    }

                    String pass = password.getText().toString();
                    // Needs at least 4 characters, spaces included: "abcd" passes and "abc" fails.
                    if (pass.length() < 4) {
                        password.clearFocus();
                        password.requestFocus();
                        password.setError("Password should be Minimum 4 Character");
                        return;
                    }
                    String conform_pass = conform_password.getText().toString();

                    // The confirmation must match the password exactly, including case and spaces.
                    if (!conform_pass.equals(pass)) {
                        conform_password.clearFocus();
                        conform_password.requestFocus();
                        conform_password.setError("Password Did not Match!!");
                        return;
                    }
                    if (!Util.isEmpty(otp, "Please Enter OTP.")) {
                        return;
                    }
                    String otp_dat = otp.getText().toString();
                    // Requires at least 6 characters, and longer input is accepted as-is. The
                    // number itself is checked only by the server.
                    if (otp_dat.length() < 6) {
                        otp.clearFocus();
                        otp.requestFocus();
                        otp.setError("Please Enter Valid OTP.");
                        return;
                    }
                    // Submit the sign-up data to the server.

                    JSONObject jObj = new JSONObject();

                    // Builds the sign-up record. The same number goes into both mob_no and mobile,
                    // and lat/lon come from the marker's current position, so a dragged marker's
                    // final spot is what gets sent.
                    try {
                        jObj.put("cust_name", fpo_nm.getText().toString());
                        jObj.put("email_id", email.getText().toString());
                        jObj.put("address", address.getText().toString());
                        // getSelectedItem is reached only after the spinner checks above have
                        // passed.
                        jObj.put("state", state.getSelectedItem().toString());
                        jObj.put("dist", dist.getSelectedItem().toString());
                        jObj.put("mob_no", mobile_no);
                        jObj.put("mobile", mobile_no);
                        jObj.put("psswd", pass);
                        jObj.put("otp", otp_dat);
                        jObj.put("tenant",getBaseContext().getResources().getString(R.string.tenant));
                        LatLng latLng = marker.getPosition();
                        jObj.put("lat", latLng.latitude);
                        jObj.put("lon", latLng.longitude);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Seeds the url and tenant settings again here, because sign-up can be
                    // submitted without the OTP button ever seeding them.
                    if(db.getValue4Key("url")!=null&&!db.getValue4Key("url").trim().isEmpty()) {

                    }else{
                        String urlBk=getBaseContext().getResources().getString(R.string.url);
                        db.insertSettingNameValue("url",urlBk);
                    }

                    if(db.getValue4Key("tenant")!=null&&!db.getValue4Key("tenant").trim().isEmpty()) {

                    }else{
                        db.insertSettingNameValue("tenant",getBaseContext().getResources().getString(R.string.tenant));
                    }

                    JSONArray jArrData = new JSONArray();
                    jArrData.put(jObj);

                    JSONObject jObjArrData = new JSONObject();
                    try {
                        jObjArrData.put("url", db.getValue4Key("url"));
                        jObjArrData.put("jArr", jArrData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {

                        // Sends jObj together with responseRcvStr. The result comes back through
                        // ReceivefromService, which closes the screen on any "res" reply.
                        Util.signUpOtpCall(mainApp,iFPOSignupActivity.this, jObj,responseRcvStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Loads cached states into the spinner and attaches the listener that fills districts.
            // If getState was just called, its later reply runs setState once more.
            setState();
        }
    }

    /**
     * Request code 1 matches the location request in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // An empty result array means the request was cancelled, and it is handled
                    // like a denial.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                    }
                } else {
                    // Without location permission the activity closes instead of continuing
                    // without a map location.
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Asks the get_state_city_for_dvc service for state/city data and routes the reply to the
     * respStateCity action.
     */
    private void getState(){

        JSONObject json_params_header = new JSONObject();
        // When a previous sync timestamp is stored, it is sent as a number in last_ts. When none
        // is stored, last_ts is omitted from the request.
        String last_ts=db.getValue4Key("get_state_city_for_dvc_last_sync_ts");
        if(last_ts!=null) {
            try {
                json_params_header.put("last_ts", Long.parseLong(last_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Util uutil=new Util();
        uutil. callComplexServiceReturn(act, ly_prog, reltv, "get_state_city_for_dvc", respStateCity,
                null,
                json_params_header, null, mainApp, false);
    }

    /**
     * Fills the state spinner from the locally stored active state_master records, then chains the
     * district spinner to the selected state.
     */
    private void setState(){
        JSONObject jObject=new JSONObject();
        try {
            jObject.put("type","state_master");
            jObject.put("status","ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JSONArray jArryState =  db.getNOSQLDataDynDistinctQry("key2", "key1",jObject);
        Util.setDropDown(jArryState,state,ctx);
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 counts as no selection and empties the district spinner, so districts
                // from a previously chosen state cannot remain.
                if (position != 0) {

                    JSONObject jObject=new JSONObject();
                    try {
                        jObject.put("type","state_master");
                        // Spinner position p reads query result p-1, because position 0 is treated
                        // as no selection; picking position 3 loads the districts for the third
                        // state in jArryState.
                        jObject.put("key1",jArryState.getString(position-1));
                        jObject.put("status","ACT");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Fetches the distinct district values stored under the chosen state's key1
                    // and replaces the district list with them.
                    final JSONArray jArryDataCat1 =  db.getNOSQLDataDynDistinctQry("key2", "key2",jObject);
                    Util.setDropDown(jArryDataCat1,dist,ctx);

                } else {
                    JSONArray jState=new JSONArray();
                    Util.setDropDown(jState,dist,ctx);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Unregisters the three receivers that onCreate registers. Any exception raised while doing so
     * is caught and printed.
     */
    @Override
    protected void onDestroy() {

        try {
            this.unregisterReceiver(ReceivefromService);
            this.unregisterReceiver(ReceivefromServiceState);
            this.unregisterReceiver(ReceivefromServiceOtp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * function to load map if not already loaded
     */
    private void addGoogleMap() {
        // check if map is already created successfully or not
        if (googleMap == null) {
            // getMapAsync delivers the map later on the callback. The googleMap guard skips this
            // if a map is already held.
            SupportMapFragment supportMapFragment = (SupportMapFragment)
                    getSupportFragmentManager().findFragmentById(R.id.map);
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    googleMap = map;
                    // Clears the freshly delivered map before any marker is placed.
                    googleMap.clear();
                    googleMap.getUiSettings().setZoomControlsEnabled(true);

                    googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

                        @Override
                        public void onMarkerDrag(Marker marker) {

                        }

                        // After a drag ends, the field points at the dragged marker, keeping the
                        // submitted lat/lon in line with where the user dropped it.
                        @Override
                        public void onMarkerDragEnd(Marker marker) {
                            iFPOSignupActivity.this.marker = marker;
                        }

                        @Override
                        public void onMarkerDragStart(Marker marker) {

                        }

                    });
                    // A click redraws the marker in orange, keeping its title as the label.
                    // Returning true consumes the click, so the map's default click handling does
                    // not run.
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            IconGenerator icg = new IconGenerator(iFPOSignupActivity.this);
                            icg.setStyle(IconGenerator.STYLE_ORANGE);
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(icg.makeIcon(marker.getTitle())));
                            HashMap<String, String> mLocalMnMap = new HashMap<>();
                            icg.setStyle(IconGenerator.STYLE_ORANGE);
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(icg.makeIcon(marker.getTitle())));
                            return true;
                        }
                    });
                }
            });
        }

    }


    /**
     * Builds a red labelled icon anchored at the icon generator's anchor point and makes the
     * marker draggable. Any previous marker is removed first, so the map never holds more than
     * one, and the new marker is returned for the caller to store. The local marker variable
     * shadows the field.
     */
    public Marker addMarker(LatLng latLng, String text) {
        IconGenerator icg = new IconGenerator(iFPOSignupActivity.this);
        icg.setStyle(IconGenerator.STYLE_RED);
        MarkerOptions mo = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(icg.makeIcon(text)))
                .position(latLng).draggable(true)
                .anchor(icg.getAnchorU(), icg.getAnchorV());
        if (iFPOSignupActivity.this.marker != null) {
            iFPOSignupActivity.this.marker.remove();
        }
        Marker marker = googleMap.addMarker(mo);
        marker.setTitle(text);
        // Centres on the new point at zoom 19 with a bearing of 90 and animates the move over 1500
        // milliseconds.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)    // Sets the center of the map to location user
                .zoom(19)                   // Sets the zoom
                .bearing(90)                // Sets the orientation of the camera to east
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1500, null);
        return marker;
    }

    /**
     * The map does not call this method: addGoogleMap registers a separate listener. Returning
     * false here would leave the map's default click handling in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
