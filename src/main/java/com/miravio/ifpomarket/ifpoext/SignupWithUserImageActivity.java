/*
 * Runs a sign-up screen that collects organisation name, email, mobile number, address, password,
 * OTP, state, district and a map position, then sends them to a registration service. Server
 * replies come back as broadcasts. onCreate registers three receivers, one each for the sign-up
 * result, the state/city sync and the OTP request, and onDestroy unregisters them. The state
 * spinner is filled from the local NoSQL store. When that store has no states, getState asks the
 * server for them, and the sync broadcast calls setState to fill the spinner again. The Geo Tag
 * button must place a marker before sign-up is accepted. A photo from the camera screen or a file
 * from a chooser is held in byteArray, f_name and f_type.
 */
package com.miravio.ifpomarket.ifpoext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.miravio.ifpomarket.util.CapturedImageViewActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.FilePath;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map does not use this class's own onMarkerClick; addGoogleMap installs an anonymous click
 * listener instead.
 */
public class SignupWithUserImageActivity extends FragmentActivity  implements GoogleMap.OnMarkerClickListener {
    /**
     * ctx and act are both set to this activity in onCreate so the anonymous listeners and
     * receivers can reach it.
     */
    Context ctx;
    Activity act;
    DBUtilities db;
    MainApplication mainApp;
    private  EditText text_post;
    ImageButton btn_img;
    ImageView user_image;
    Button btn_exit;

    EditText fpo_nm;
    EditText email;
    EditText password;
    EditText conform_password;
    EditText mobile;
    EditText address;
    ImageView syn_state;
    EditText otp;
    Spinner state;
    Spinner dist;
    LinearLayout ly_signup;
    Button fab_otp,fab_mobile;
    /**
     * Broadcast action for the sign-up reply; it is passed to Util.signUpOtpCall and matched by
     * the filter for ReceivefromService.
     */
    String responseRcvStr = "reg.response";
    /**
     * Broadcast action for the state/city sync; it is passed to callComplexServiceReturn and
     * matched by the filter for ReceivefromServiceState.
     */
    String respStateCity = "res.state_city";
    /**
     * Broadcast action for the OTP reply; it is sent as "rcvr" in the OTP payload and matched by
     * the filter for ReceivefromServiceOtp.
     */
    String  rcvrOTP="res.otp";

    /**
     * Progress layout handed to callComplexServiceReturn while the state sync runs; reltv beside
     * it stays null in this class.
     */
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    ImageView imageView;
    private GoogleMap googleMap;
    /**
     * Stays null until the Geo Tag button places a marker, and sign-up is refused while it is
     * null. Each new marker and each finished drag replaces it.
     */
    Marker marker = null;
    private HashMap mapImg1;
    private long ts = -1;
    private int imgNo = -1;
    Button button_upload;
    /**
     * Bytes of the chosen photo or file. A choice in the attachment dialog resets it to null, so a
     * failed pick leaves nothing attached.
     */
    byte[] byteArray = null;
    private Bitmap bmp;
    String cmplx_list_service = "ifpo.send.postdata";
    String cmplx_binary_service = "ifpo.binary.postdata";
    TextView tv_attch;
    TextView tv_file_nm;
    /**
     * Request code for the file chooser, kept apart from 999, which is used for the camera screen.
     */
    int FilePick = 123;
    /**
     * Set from the picked file: f_name holds the file name without its extension, and f_type holds
     * the text after the last dot of the path.
     */
    String f_name = null;
    String f_type = null;
    private static final int REQUEST_CODE = 1;
    private static final String TAG = "IFPOAddBroadcaActivity";
    /**
     * Set by the attachment dialog to "image" for the camera or "doc" for the chooser.
     */
    String type = null;


    /**
     * Handles the sign-up reply in the "data" extra. A "res" of "AR" in any letter case means the
     * number is already registered. Any other "res" text is shown as it is. Both cases close the
     * screen, and a reply without "res" leaves the screen open.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String msg = intent.getStringExtra("data");

                if (msg != null) {
                    JSONObject jobj = new JSONObject(msg);
                    if (jobj.has("res")) {
                        if (jobj.getString("res").equalsIgnoreCase("AR")) {
                            Toast.makeText(context.getApplicationContext(), "Number Already Registered. Please Sign In.", Toast.LENGTH_LONG).show();
                            finish();

                        } else if (jobj.has("res")) {
                            Toast.makeText(ctx, jobj.getString("res"), Toast.LENGTH_LONG).show();
                            finish();
                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Ignores the payload and rereads the local store through setState, so the synced rows have to
     * be stored before this broadcast arrives.
     */
    private BroadcastReceiver ReceivefromServiceState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String msg = intent.getStringExtra("data");
            setState();
        }
    };

    /**
     * Shows the server's "success" text when present. A reply without that key, or one that fails
     * to parse as JSON, falls through to the "Try Again" toast.
     */
    private BroadcastReceiver ReceivefromServiceOtp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String msg = intent.getStringExtra("data");
            JSONObject jobj = null;
            try {
                jobj = new JSONObject(msg);
                if (jobj.has("success")) {
                    Toast.makeText(ctx, jobj.getString("success"), Toast.LENGTH_LONG).show();
                    // This return is what keeps the "Try Again" toast from showing after a
                    // successful reply.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
            Toast.makeText(ctx, "Try Again", Toast.LENGTH_LONG).show();

        }
    };


    /**
     * The setup steps run in this order: ask for location permission, get the app and DB, start
     * loading the map, bind views, register receivers, send an already logged-in user onward, then
     * prepare the spinners and button handlers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_with_user_image);
        // Both branches make the same request. The result reaches onRequestPermissionsResult,
        // where a denial closes the screen.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE);
            }
        }

        ctx = this;
        act = this;
        mainApp = (MainApplication) ctx.getApplicationContext();
        db = mainApp.getDB();

        // The map arrives asynchronously, so googleMap stays null until onMapReady runs.
        addGoogleMap();

        user_image = (ImageView) findViewById(R.id.user_image);
        btn_exit = findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        fpo_nm = (EditText) findViewById(R.id.fpo_nm);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.psswd);
        conform_password = (EditText) findViewById(R.id.conform_password);
        mobile = (EditText) findViewById(R.id.mobile);
        address = (EditText) findViewById(R.id.address);
        syn_state = findViewById(R.id.syn_state);
        ly_prog = findViewById(R.id.ly_prog);
        otp = findViewById(R.id.otp);
        ly_signup = (LinearLayout) findViewById(R.id.ly_signup);
        state = findViewById(R.id.state);
        dist = findViewById(R.id.dist);

        syn_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getState();
            }
        });

        button_upload = findViewById(R.id.button_upload);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(responseRcvStr);
        // The receivers are registered before the logged-in check below, so even when the screen
        // closes at once, onDestroy still has all three to unregister.
        this.registerReceiver(ReceivefromService, intentFilter);

        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(respStateCity);
        this.registerReceiver(ReceivefromServiceState, intentFilter1);


        button_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyPermissions();
            }
        });
        findViewById(R.id.btn_geo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result from Util.isEmpty ends the handler. The same pattern guards every
                // required field below.
                boolean check = Util.isEmpty(address, "Please Enter Address.");
                if (!check) return;
                try {
                    // Geocodes the typed address into a JSON object with "lat" and "lon". A null
                    // result means no match was found.
                    JSONObject jLoc = Util.getLocationFromAddress(address.getText().toString(), ctx);
                    if (jLoc == null) {
                        Toast.makeText(ctx, "Unable to find Geo Tag Try Different Address", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Every tap adds a new marker to the map, but the field keeps only the latest
                    // one, and that one is what sign-up submits.
                    marker = addMarker(new LatLng(jLoc.getDouble("lat"), jLoc.getDouble("lon")), "Location");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });



        // A transparent image over the map keeps the ScrollView from stealing map gestures. On
        // down or move it blocks the scroll view from intercepting and returns false so the touch
        // reaches the map below. On up it allows scrolling again.
        ImageView imgT = (ImageView) findViewById(R.id.imagetrans);
        final ScrollView lyscroll = (ScrollView) findViewById(R.id.lyscroll);
        imgT.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        lyscroll.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:

                        // Disallow ScrollView to intercept touch events.
                        lyscroll.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    default:
                        return true;
                }
            }
        });


        IntentFilter intentFilterOTP = new IntentFilter();
        intentFilterOTP.addAction(rcvrOTP);
        this.registerReceiver(ReceivefromServiceOtp, intentFilterOTP);

        // A saved "cust_obj" together with a "login" flag of "true" means the user is already
        // signed in. In that case the screen skips sign-up, opens IFPOPostProduceSales and closes
        // itself.
        if (DBUtilities.getValue4Key("cust_obj") != null && DBUtilities.getValue4Key("login").equalsIgnoreCase("true")) {
            Intent in = new Intent(SignupWithUserImageActivity.this, IFPOPostProduceSales.class);
            startActivity(in);
            finish();
            return;
        }

        // Both spinners get an empty list first, so they have an adapter before any state data
        // exists.
        Util.setDropDown(new JSONArray(), dist, ctx);
        Util.setDropDown(new JSONArray(), state, ctx);

        JSONObject jo = new JSONObject();
        try {
            jo.put("type", "state_master");
            jo.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty result means states were never synced. getState then asks the server, and its
        // broadcast triggers setState.
        JSONArray jArryState = db.getNOSQLDataDynDistinctQry("key2", "key1", jo);

        if (jArryState.length()==0){
            getState();

        }


        fab_otp = (Button) findViewById(R.id.fab_otp);
        fab_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Requests an OTP for the typed mobile number. The reply arrives on rcvrOTP and is
                // shown by ReceivefromServiceOtp.
                boolean check = Util.isEmpty(mobile, "Please Enter Mobile No");
                if (!check) return;
                final String strMobile = mobile.getText().toString();
                // The trimmed number must be exactly 10 characters; for example, "98765 4321"
                // trims to 10 characters with the space inside and passes.
                if (strMobile.trim().length() != 10) {
                    mobile.clearFocus();
                    mobile.requestFocus();

                    mobile.setError("Enter Valid Mobile number");
                    return;
                }
                // Removing the key listener locks the mobile field, so the number that got the OTP
                // is the one sent at sign-up.
                mobile.setKeyListener(null);
                JSONObject jo = new JSONObject();
                try {
                    jo.put("mobile", strMobile);
                    jo.put("sms_tmpl", 15);
                    jo.put("tenant",getBaseContext().getResources().getString( R.string.tenant));
                    jo.put("tenant_id",getBaseContext().getResources().getString( R.string.tenant));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String urlM = null;
                // On first use the base URL comes from resources and is saved, so every later read
                // uses the stored setting. The tenant is stored the same way below.
                if (DBUtilities.getValue4Key("url") == null || DBUtilities.getValue4Key("url").trim().isEmpty()) {
                    urlM = getBaseContext().getResources().getString(R.string.url);
                    db.insertSettingNameValue("url", urlM);
                }
                if (DBUtilities.getValue4Key("tenant") == null || DBUtilities.getValue4Key("tenant").trim().isEmpty()) {
                    db.insertSettingNameValue("tenant",getBaseContext().getResources().getString(R.string.tenant));
                }
                JSONArray jArr = new JSONArray();
                jArr.put(jo);
                JSONObject jObj = new JSONObject();
                try {
                    // "rcvr" carries rcvrOTP, the same action ReceivefromServiceOtp listens for.
                    jObj.put("rcvr", rcvrOTP);
                    jObj.put("url",DBUtilities.getValue4Key("url"));
                    jObj.put("jArr", jArr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    new Util.getOtpTaskAct(act).execute(jObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        fab_mobile = (Button) findViewById(R.id.fab_mobile);
        fab_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Validates the form in the order shown, and the first failing field stops the
                // handler with its error. The checks are: name, email, 10-character mobile,
                // address, map marker, password of at least 4 characters, a matching confirmation,
                // and an OTP of at least 6 characters.
                boolean check = Util.isEmpty(fpo_nm, "Please Enter FPO/Company Name.");
                if (!check) return;
                check = Util.isEmpty(email, "Please Enter emailID.");
                if (!check) return;
                check = Util.isEmpty(mobile, "Please Enter Mobile Number.");
                if (!check) return;
                final String strMobile = mobile.getText().toString();
                if (strMobile.trim().length() != 10) {
                    mobile.clearFocus();
                    mobile.requestFocus();

                    mobile.setError("Enter Valid Mobile number");
                    return;
                }
                check = Util.isEmpty(address, "Please Enter Address.");
                if (!check) return;
                // Sign-up needs the Geo Tag marker because lat and lon are read from it below.
                if (marker == null){
                    Toast.makeText(ctx, "Please Click on Geo Tag", Toast.LENGTH_LONG).show();
                    return;
                }
                check = Util.isEmpty(password, "Please Enter Password Number.");
                if (!check) return;
                String password2 = password.getText().toString();
                if (password2.length() < 4) {
                    password.clearFocus();
                    password.requestFocus();

                    password.setError("Password should be Minimum 4 Character");
                    return;
                }
                // The confirmation must match exactly, including case and spaces.
                if (!conform_password.getText().toString().equals(password2)) {
                    conform_password.clearFocus();
                    conform_password.requestFocus();

                    conform_password.setError("Password Did not Match!!");
                    return;
                }
                check = Util.isEmpty(otp, "Please Enter OTP.");

                if (!check) return;
                String otp2=otp.getText().toString();
                // Only the length is checked here; for example, "12345" is rejected, while any
                // text of 6 or more characters passes.
                if (otp2.length()<6){
                    otp.clearFocus();
                    otp.requestFocus();

                    otp.setError("Please Enter Valid OTP.");
                    return;
                }

                JSONObject jo = new JSONObject();
                try {

                    jo.put("cust_name", fpo_nm.getText().toString());
                    jo.put("email_id", email.getText().toString());
                    jo.put("address", address.getText().toString());
                    jo.put("state",state.getSelectedItem().toString());
                    jo.put("dist",dist.getSelectedItem().toString());
                    jo.put("mob_no", strMobile);
                    jo.put("mobile", strMobile);
                    jo.put("psswd", password2);
                    jo.put("otp", otp2);
                    jo.put("tenant",getBaseContext().getResources().getString( R.string.tenant));
                    // Reads the marker's current position, so a marker dragged after geocoding
                    // sends where it was dropped.
                    LatLng loc = marker.getPosition();

                    jo.put("lat", loc.latitude);
                    jo.put("lon", loc.longitude);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = null;
                if (DBUtilities.getValue4Key("url") == null || DBUtilities.getValue4Key("url").trim().isEmpty()) {
                    url = getBaseContext().getResources().getString(R.string.url);
                    db.insertSettingNameValue("url", url);
                }
                if (DBUtilities.getValue4Key("tenant") == null || DBUtilities.getValue4Key("tenant").trim().isEmpty()) {
                    db.insertSettingNameValue("tenant",getBaseContext().getResources().getString(R.string.tenant));
                }
                JSONArray jArr = new JSONArray();
                jArr.put(jo);
                JSONObject jObj = new JSONObject();
                try {
                    jObj.put("url",DBUtilities.getValue4Key("url"));
                    jObj.put("jArr", jArr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Sends jo straight to the sign-up call. The reply is broadcast on
                    // responseRcvStr and handled by ReceivefromService, which closes the screen.
                    Util.signUpOtpCall(mainApp,SignupWithUserImageActivity.this,jo,responseRcvStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Fills the state spinner from whatever is stored now. On a first run with an empty store,
        // it runs again when the sync broadcast arrives.
        setState();
    }

    /**
     * Opens the attachment dialog only when storage read, storage write and camera are all
     * granted; otherwise it requests all three. A grant does not reopen the dialog here.
     */
    private void verifyPermissions() {
        Log.d(TAG, "verifyPermissions: asking user for permissions");
        String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA};


        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                permissions[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(),
                permissions[1]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(),
                permissions[2]) == PackageManager.PERMISSION_GRANTED) {
            dialogAddImages();
        } else {
            ActivityCompat.requestPermissions(
                    SignupWithUserImageActivity.this,
                    permissions,
                    1
            );
        }
    }

    /**
     * Each choice clears the previous attachment fields before starting the camera or chooser, so
     * an earlier pick never carries over.
     */
    private void dialogAddImages() {

        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(SignupWithUserImageActivity.this);
        builder.setTitle("Add Documents");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals("Take Photo")) {
                    f_name = null;
                    f_type = null;
                    byteArray = null;
                    type = "image";
                    checkImage();
                } else if (items[item].equals("Choose from Library")) {
                    f_name = null;
                    f_type = null;
                    byteArray = null;
                    type = "doc";
                    galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();

    }

    /**
     * Opens the in-app capture screen with request code 999. onActivityResult reads the photo back
     * from its "byteArray" extra.
     */
    private void checkImage() {
        Intent cameraIntent = new Intent(SignupWithUserImageActivity.this, CapturedImageViewActivity.class);
        cameraIntent.putExtra("pic_name", "Timeline_Photo");
        cameraIntent.putExtra("isColor", true);
        startActivityForResult(cameraIntent, 999);
    }
    /**
     * Accepts any MIME type from apps that can open content. A device with no handler shows a
     * toast instead of crashing.
     */
    private void galleryIntent() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FilePick);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(SignupWithUserImageActivity.this,
                    "Please install a File Manager.", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // verifyPermissions requests with the literal 1, which equals REQUEST_CODE, so storage
            // and camera results also land here. Only a denied location request closes the
            // screen; a denied storage or camera request just skips the image. A grant does not
            // open the image dialog; the user has to tap upload again.
            case REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
                } else if (permissions.length > 0 && android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
                    Toast.makeText(SignupWithUserImageActivity.this,
                            "Permission Denied",
                            Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }
        }
    }

    /**
     * Requests a state/city sync from the server. When an earlier sync timestamp is stored, it is
     * sent as "last_ts", so the request covers only what changed since then; otherwise the payload
     * is empty. The reply is broadcast on respStateCity.
     */
    private void getState() {
        JSONObject jData = new JSONObject();
        String ts_state = DBUtilities.getValue4Key("get_state_city_for_dvc_last_sync_ts");
        if (ts_state != null) {
            try {
                jData.put("last_ts", Long.parseLong(ts_state));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Util ut = new Util();
        ut.callComplexServiceReturn(act, ly_prog, reltv, "get_state_city_for_dvc", respStateCity, null, jData, null, mainApp, false);

    }
    /**
     * Loads the active state list into the state spinner and wires the district spinner to follow
     * the selected state.
     */
    private void setState() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", "state_master");
            jo.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The list read here is also the one the selection listener below indexes into.
        JSONArray jArryState = db.getNOSQLDataDynDistinctQry("key2", "key1", jo);
        Util.setDropDown(jArryState, state,ctx);
        // The listener is replaced on each setState call, so it always captures the latest
        // jArryState.
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    JSONObject jo2 = new JSONObject();
                    try {
                        jo2.put("type", "state_master");
                        // Spinner position i maps to array index i - 1, because position 0 is
                        // handled as "no state" and clears the districts. For example, position 3
                        // reads jArryState index 2. The query above that fills jArryState and
                        // this lookup must use the same filter, or the offsets drift.
                        jo2.put("key1", jArryState.getString(i - 1));
                        jo2.put("status", "ACT");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reads the districts stored under the chosen state and shows them in the
                    // district spinner.
                    JSONArray jArryDataCat2 = db.getNOSQLDataDynDistinctQry("key2", "key2", jo2);
                    Util.setDropDown(jArryDataCat2, dist, ctx);

                } else {
                    // Position 0 clears the districts, so no district stays shown from an earlier
                    // state.
                    Util.setDropDown(new JSONArray(), dist, ctx);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }
    /**
     * All three unregister calls share one try block, so if one throws, the remaining calls are
     * skipped.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromServiceState);
            unregisterReceiver(ReceivefromServiceOtp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Loads the map only once. The async callback stores the map, clears it and turns on zoom
     * controls. A finished drag makes the dragged marker the submitted one.
     */
    private void addGoogleMap() {
        if (googleMap == null) {
            SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);

            mapFrag.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap gMap) {

                    googleMap = gMap;

                    googleMap.clear();

                    googleMap.getUiSettings().setZoomControlsEnabled(true);

                    googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                        @Override
                        public void onMarkerDragStart(Marker arg0) {

                        }

                        @Override
                        public void onMarkerDrag(Marker arg0) {

                        }

                        @Override
                        public void onMarkerDragEnd(Marker arg0) {
                            marker = arg0;
                        }
                    });

                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker arg0) {
                            // Restyles the tapped marker as an orange label showing its title.
                            // Returning true consumes the tap, so the map's default marker-tap
                            // behaviour does not run.
                            IconGenerator iconGenerator = new IconGenerator(SignupWithUserImageActivity.this);
                            iconGenerator.setStyle(IconGenerator.STYLE_ORANGE);
                            arg0.setIcon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(arg0.getTitle())));
                            HashMap<Integer, Bitmap> mapMarker = new HashMap<Integer, Bitmap>();

                            iconGenerator.setStyle(IconGenerator.STYLE_ORANGE);
                            arg0.setIcon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(arg0.getTitle())));
                            return true;
                        }
                    });
                }
            });
        }
    }

    /**
     * Adds a draggable red label marker showing the title and anchored where IconGenerator says.
     * It then animates the camera to it at zoom 19 and bearing 90 over 1500 ms. It needs googleMap
     * to be ready.
     */
    public Marker addMarker(LatLng ltln, String title) {
        IconGenerator iconGenerator = new IconGenerator(this);
        iconGenerator.setStyle(IconGenerator.STYLE_RED);


        Marker marker = googleMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(title)))
                .position(ltln).draggable(true)
                .anchor(iconGenerator.getAnchorU(), iconGenerator.getAnchorV()));
        marker.setTitle(title);

        CameraPosition camPosition = CameraPosition.builder()
                .target(ltln)
                .zoom(19)
                .bearing(90).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPosition), 1500, null);
        return marker;
    }

    /**
     * Turns the chooser result into a file path, enforces the size limit and loads the bytes. An
     * unresolved path or an unreadable file shows a toast and leaves byteArray null.
     */
    private void onSelectFromGalleryResult(Intent data) {

        if (data != null) {
            Bitmap bmpi = BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_black);
            Uri uri = data.getData();

            String selectedFilePath = FilePath.getRealPath(SignupWithUserImageActivity.this, uri);
            Log.i("TAG", "Selected File Path:" + selectedFilePath);
            if (selectedFilePath != null && !selectedFilePath.equals("")) {
                File file = new File(selectedFilePath);

                // The size is converted to whole KiB before the check. A file of 1,048,576 bytes
                // gives 1024 and passes, while a file of 1,049,600 bytes gives 1025 and is
                // rejected.
                long ln = file.length() / 1024;
                if (ln > 1024) {
                    Toast.makeText(SignupWithUserImageActivity.this, "File Size Cant be More then 1 MB.Please select the file again.", Toast.LENGTH_SHORT).show();

                    return;
                }

                byteArray = Util.fileToByteArry(file);

                if (byteArray == null) {
                    Toast.makeText(SignupWithUserImageActivity.this, "Cannot find the file.Please select the file again.", Toast.LENGTH_SHORT).show();

                    return;
                }
                f_name = file.getName();
                // For a path ending in "report.v2.pdf", f_name becomes "report.v2" and f_type
                // becomes "pdf", because both use the last dot.
                if (f_name.lastIndexOf(".") >= 0) {
                    f_name = f_name.substring(0, f_name.lastIndexOf("."));
                }
                f_type = selectedFilePath.substring(selectedFilePath.lastIndexOf(".") + 1);

            } else

            {
                Toast.makeText(SignupWithUserImageActivity.this, "Cannot find the file.Please select the file again.", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    /**
     * Three cases are handled: code 999 returns the captured photo, FilePick returns the chosen
     * file, and code 0 with RESULT_OK shows the "data" bitmap in user_image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 999 && resultCode == RESULT_OK) {

            Bundle bundle = data.getExtras();

            // When the capture screen returns no "byteArray" extra, the attachment stays null from
            // the dialog's reset.
            if (data.hasExtra("byteArray")) {
                byteArray = bundle.getByteArray("byteArray");
                long length = bundle.getLong("length");
                f_name = "Camera Image";
                f_type = "jpg";
                type = "image";

            }
        } else if (requestCode == FilePick &&
                resultCode == RESULT_OK) {
            onSelectFromGalleryResult(data);

        } else if (resultCode != RESULT_CANCELED && requestCode == 0 && resultCode == RESULT_OK) {
            if (null == data) return;
            Bitmap image = (Bitmap) data.getExtras().get("data");
            user_image.setImageBitmap(image);


        }
    }

    /**
     * Returning false leaves the map's default tap handling in place for any map that uses this
     * class-level listener.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
