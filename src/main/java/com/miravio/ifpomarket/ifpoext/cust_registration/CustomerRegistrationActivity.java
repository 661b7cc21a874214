/*
 * Runs customer sign-up: a form with name, email, mobile, password, OTP, address, state and
 * district, plus an optional attached photo or file and a map pin. State and district choices come
 * from the local store, and a server fetch runs first when no states are cached. Requests to the
 * server name a broadcast action, and the matching receiver handles the reply. The receivers are
 * registered in onCreate and unregistered in onDestroy. The fields byteArray, f_name, f_type and
 * marker are filled by the attachment and map screens and read later when the sign-up payload is
 * built. A stored customer object with login "true" skips the form and opens the sales screen
 * instead.
 */
package com.miravio.ifpomarket.ifpoext.cust_registration;

import android.Manifest;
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
import android.os.Bundle;
import android.util.Base64;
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
import com.miravio.ifpomarket.ifpoext.IFPOPostProduceSales;
import com.miravio.ifpomarket.ifpoext.MainApplication;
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
 * Implements OnMarkerClickListener, but the map in addGoogleMap gets its own anonymous click
 * listener, so the activity's onMarkerClick below is not the one attached to the map.
 */
public class CustomerRegistrationActivity extends FragmentActivity implements GoogleMap.OnMarkerClickListener {
    ImageView user_image, imageView, syn_state;
    TextView tv_attch, tv_file_nm;
    private Bitmap bmp;
    EditText email, password, conform_password, mobile, fpo_nm, address, otp;
    private EditText text_post;
    Button button_upload, btn_exit, fab_otp, fab_mobile;
    ImageButton btn_img;
    Spinner state, dist;
    private LinearLayoutCompat ly_prog = null;
    LinearLayout ly_signup;
    private RelativeLayout reltv = null;
    /**
     * Code 1 marks the location permission request. The storage and camera request in
     * verifyPermissions uses 1 + 1 = 2.
     */
    private static final int REQUEST_CODE = 1;
    private HashMap mapImg1;
    private GoogleMap googleMap;
    /**
     * The pinned location. It is set by the geocode button and replaced when a drag ends. When it
     * is non-null, its latitude and longitude go into the sign-up payload.
     */
    Marker marker = null;
    private long ts = -1;
    private int imgNo = -1;
    /**
     * Bytes of the current attachment, from the camera screen or the file picker. They are cleared
     * whenever a new choice is made in the add-documents dialog, and sent Base64-encoded as
     * cust_img.
     */
    byte[] byteArray = null;

    Activity act;
    Context ctx;
    DBUtilities db;
    MainApplication mainApp;

    /**
     * The three action strings double as reply addresses: each is handed to a Util request call,
     * and the receiver registered for that action handles the reply.
     */
    String responseRcvStr = "reg.response";
    String respStateCity = "res.state_city";
    String rcvrOTP = "res.otp";

    private static final String TAG = "IFPOAddBroadcaActivity";


    String cmplx_list_service = "ifpo.send.postdata";
    String cmplx_binary_service = "ifpo.binary.postdata";

    /**
     * Request code for the file chooser. The camera screen uses 999, and onActivityResult tells
     * the two apart by these codes.
     */
    int FilePick = 123;

    /**
     * Name without its extension, and extension, of the attachment. Both are set together with
     * byteArray and sent beside cust_img.
     */
    String f_name = null;
    String f_type = null;
    String type = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_registration);

        // The location request is made on every create while the permission is missing; both
        // branches send the same request. A denial reaches onRequestPermissionsResult with
        // REQUEST_CODE and closes the screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
            }
        }

        ctx = this;
        act = this;
        // The cast relies on the application object being a MainApplication. Its db holds the
        // settings (url, tenant, login) and the cached state master records used below.
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();

        addGoogleMap();

        user_image = findViewById(R.id.user_image);
        btn_exit = findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fpo_nm = findViewById(R.id.fpo_nm);
        email = findViewById(R.id.email);
        password = findViewById(R.id.psswd);
        conform_password = findViewById(R.id.conform_password);
        mobile = findViewById(R.id.mobile);
        address = findViewById(R.id.address);
        syn_state = findViewById(R.id.syn_state);
        ly_prog = findViewById(R.id.ly_prog);
        otp = findViewById(R.id.otp);
        ly_signup = findViewById(R.id.ly_signup);
        state = findViewById(R.id.state);
        dist = findViewById(R.id.dist);

        syn_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getState();
            }
        });

        button_upload = findViewById(R.id.button_upload);

        IntentFilter Reg_intentFilter = new IntentFilter();
        Reg_intentFilter.addAction(responseRcvStr);
        // The receivers are registered before the login check below. If that check redirects,
        // finish still leads to onDestroy, which unregisters them.
        registerReceiver(ReceivefromService, Reg_intentFilter);

        IntentFilter Reg_intentFilterstate = new IntentFilter();
        Reg_intentFilterstate.addAction(respStateCity);
        registerReceiver(ReceivefromServiceState, Reg_intentFilterstate);

        button_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPermissions();
            }
        });

        findViewById(R.id.btn_geo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops unless Util.isEmpty returns true; every required field in this screen uses
                // the same guard form with its own message.
                if (!Util.isEmpty(address, "Please Enter Address.")) return;
                try {
                    // Geocodes the typed address into an object with lat and lon. Each successful
                    // press adds a new marker, so earlier pins stay drawn, and the marker field
                    // points only at the newest one.
                    JSONObject locObj = Util.getLocationFromAddress(address.getText().toString(), ctx);
                    if (locObj == null) {
                        Toast.makeText(ctx, "Unable to find Geo Tag Try Different Address", Toast.LENGTH_LONG).show();
                        return;
                    }
                    marker = addMarker(new LatLng(locObj.getDouble("lat"), locObj.getDouble("lon")), "Location");
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        ImageView imgtrans = (ImageView) findViewById(R.id.imagetrans);
        ScrollView lyscroll = (ScrollView) findViewById(R.id.lyscroll);
        // Touches on this image stop the ScrollView from taking over the gesture while the finger
        // is down or moving, so drags work on the map instead of scrolling the form. Lifting the
        // finger hands scrolling back. Returning false on down and move leaves those events
        // unconsumed.
        imgtrans.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        lyscroll.requestDisallowInterceptTouchEvent(true);
                        return false;
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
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

        IntentFilter Reg_OTP = new IntentFilter();
        Reg_OTP.addAction(rcvrOTP);
        registerReceiver(ReceivefromServiceOtp, Reg_OTP);

        // A saved customer object plus a login setting of "true" means sign-up already happened,
        // so the sales screen opens and this one closes before any form setup runs.
        String cust_Obj = db.getValue4Key("cust_obj");
        if (cust_Obj != null) {
            String login = db.getValue4Key("login");
            if (login.equalsIgnoreCase("true")) {
                Intent new_Intent = new Intent(this, IFPOPostProduceSales.class);
                startActivity(new_Intent);
                this.finish();
                return;
            }
        }

        // Both spinners start empty. setState at the end of onCreate fills the state list.
        Util.setDropDown(new JSONArray(), dist, ctx);
        Util.setDropDown(new JSONArray(), state, ctx);
        JSONObject state_valObj = new JSONObject();
        try {
            state_valObj.put("type", "state_master");
            state_valObj.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses the same active state_master filter as setState. An empty result triggers a fetch,
        // whose reply reaches ReceivefromServiceState and refills the spinner.
        JSONArray jsonArray = db.getNOSQLDataDynDistinctQry("key2", "key1", state_valObj);
        if (jsonArray.length() == 0) getState();

        fab_otp = findViewById(R.id.fab_otp);

        fab_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isEmpty(mobile, "Please Enter Mobile No")) return;
                String mob = mobile.getText().toString();
                // Only the trimmed length is checked: "98765 43210" is 11 characters and is
                // rejected, while a 10-character entry with inner spaces passes.
                if (mob.trim().length() != 10) {
                    mobile.clearFocus();
                    mobile.requestFocus();
                    mobile.setError("Enter Valid Mobile number");
                    return;
                }

                // Removing the key listener locks the mobile field, so the number the OTP was sent
                // to stays the number used at sign-up.
                mobile.setKeyListener(null);
                JSONObject msgObj = new JSONObject();
                try {
                    msgObj.put("mobile", mob);
                    msgObj.put("sms_tmpl", 15);
                    msgObj.put("tenant", getBaseContext().getResources().getString(R.string.tenant));
                    msgObj.put("tenant_id", getBaseContext().getResources().getString(R.string.tenant));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Seeds the url and tenant settings from string resources when they are missing or
                // blank, so the request below always has a url to read.
                if (db.getValue4Key("url") != null && !db.getValue4Key("url").trim().isEmpty()) {
                } else {
                    String url = getBaseContext().getResources().getString(R.string.url);
                    db.insertSettingNameValue("url", url);
                }
                if (db.getValue4Key("tenant") != null && !db.getValue4Key("tenant").trim().isEmpty()) {
                } else {
                    db.insertSettingNameValue("tenant", getBaseContext().getResources().getString(R.string.tenant));
                }
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(msgObj);
                // The envelope carries the reply action under rcvr, the url, and the single
                // message in jArr. The OTP reply therefore arrives at ReceivefromServiceOtp.
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("rcvr", rcvrOTP);
                    jsonObj.put("url", db.getValue4Key("url"));
                    jsonObj.put("jArr", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    new Util.getOtpTaskAct(act).execute(jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        fab_mobile = findViewById(R.id.fab_mobile);

        fab_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: name, email, a 10-character mobile, a password of
                // at least 4 characters, a matching confirmation, and an OTP of at least 6
                // characters. The first failure puts its error on that field and stops. For
                // example, the password "abc" stops at the length check.
                if (!Util.isEmpty(fpo_nm, "Please Enter Name.")) return;
                if (!Util.isEmpty(email, "Please Enter emailID.")) return;
                if (!Util.isEmpty(mobile, "Please Enter Mobile Number.")) return;
                String mob = mobile.getText().toString();
                if (mob.trim().length() != 10) {
                    mobile.clearFocus();
                    mobile.requestFocus();
                    mobile.setError("Enter Valid Mobile number");
                    return;
                }
                if (!Util.isEmpty(password, "Please Enter Password Number.")) return;
                String prsswd = password.getText().toString();
                if (prsswd.length() < 4) {
                    password.clearFocus();
                    password.requestFocus();
                    password.setError("Password should be Minimum 4 Character");
                    return;
                }
                String cnf_psswd = conform_password.getText().toString();
                if (!cnf_psswd.equals(prsswd)) {
                    conform_password.clearFocus();
                    conform_password.requestFocus();
                    conform_password.setError("Password Did not Match!!");
                    return;
                }
                if (!Util.isEmpty(otp, "Please Enter OTP.")) return;
                String otp_str = otp.getText().toString();
                if (otp_str.length() < 6) {
                    otp.clearFocus();
                    otp.requestFocus();
                    otp.setError("Please Enter Valid OTP.");
                    return;
                }
                JSONObject msgObj = new JSONObject();
                try {
                    msgObj.put("cust_name", fpo_nm.getText().toString());
                    msgObj.put("email_id", email.getText().toString());
                    msgObj.put("address", address.getText().toString());
                    // The state and district values are the spinners' selected item text, whatever
                    // position is selected.
                    msgObj.put("state", state.getSelectedItem().toString());
                    msgObj.put("dist", dist.getSelectedItem().toString());
                    msgObj.put("mob_no", mob);
                    msgObj.put("mobile", mob);
                    msgObj.put("psswd", prsswd);
                    msgObj.put("otp", otp_str);
                    msgObj.put("reg_type", "C");
                    // The attached document, when there is one, as the profile screen sends it.
                    msgObj.put("cust_img", byteArray == null ? null : Base64.encodeToString(byteArray, Base64.NO_WRAP));
                    msgObj.put("f_name", f_name);
                    msgObj.put("f_type", f_type);
                    msgObj.put("tenant", getBaseContext().getResources().getString(R.string.tenant));
                    if (marker != null) {
                        msgObj.put("lat", marker.getPosition().latitude);
                        msgObj.put("lon", marker.getPosition().longitude);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (db.getValue4Key("url") != null && !db.getValue4Key("url").trim().isEmpty()) {
                } else {
                    String url = getBaseContext().getResources().getString(R.string.url);
                    db.insertSettingNameValue("url", url);
                }
                if (db.getValue4Key("tenant") != null && !db.getValue4Key("tenant").trim().isEmpty()) {
                } else {
                    db.insertSettingNameValue("tenant", getBaseContext().getResources().getString(R.string.tenant));
                }
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(msgObj);
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("url", db.getValue4Key("url"));
                    jsonObj.put("jArr", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Sends msgObj with responseRcvStr as the reply action, so the outcome is
                    // handled by ReceivefromService.
                    Util.signUpOtpCall(mainApp, act, msgObj, responseRcvStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs last so the state spinner shows the cached states and its selection listener is
        // attached to load districts.
        setState();

    }


    /**
     * Opens the add-documents dialog only when read storage, write storage and camera are all
     * granted. Otherwise it requests them with code 2, which onRequestPermissionsResult does not
     * act on, so the dialog opens on the next tap once they are granted.
     */
    private void verifyPermissions() {
        Log.d(TAG, "verifyPermissions: asking user for permissions");
        String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                permissions[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this.getApplicationContext(),
                permissions[1]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this.getApplicationContext(),
                permissions[2]) == PackageManager.PERMISSION_GRANTED) {
            dialogAddImages();
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    permissions,
                    REQUEST_CODE + 1
            );
        }
    }

    /**
     * Both real choices clear f_name, f_type and byteArray before launching. A cancelled camera or
     * picker screen therefore leaves no attachment, rather than the previous one.
     */
    private void dialogAddImages() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
     * The camera screen returns the picture under the extra "byteArray", which onActivityResult
     * reads for request code 999.
     */
    private void checkImage() {
        Intent intent = new Intent(this, CapturedImageViewActivity.class);
        intent.putExtra("pic_name", "Timeline_Photo");
        intent.putExtra("isColor", true);
        startActivityForResult(intent, 999);
    }

    /**
     * Any MIME type is accepted, limited to openable content. When no app can handle the chooser,
     * a toast replaces the crash.
     */
    private void galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FilePick);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the location request uses this code. Only grantResults[0] is checked, and a
            // denial finishes the activity.
            case REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    }
                } else {
                    // permission denied
                    Toast.makeText(this,
                            "Permission Denied", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Includes last_ts, parsed from the stored sync timestamp, only when that setting exists.
     * Otherwise the request goes out with an empty data object. The reply is broadcast under
     * respStateCity.
     */
    private void getState() {
        JSONObject data_obj = new JSONObject();
        String last_ts = db.getValue4Key("get_state_city_for_dvc_last_sync_ts");
        if (last_ts != null) {
            try {
                long lst_ts = Long.parseLong(last_ts);
                data_obj.put("last_ts", lst_ts);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        new Util().callComplexServiceReturn(act, ly_prog, reltv,
                "get_state_city_for_dvc", respStateCity, null, data_obj, null, mainApp, false);
    }

    /**
     * Fills the state spinner from active state_master records and sets a listener that reloads
     * districts whenever the state changes. Calling it again rebuilds both the list and the
     * listener.
     */
    private void setState() {
        JSONObject state_valObj = new JSONObject();
        try {
            state_valObj.put("type", "state_master");
            state_valObj.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = db.getNOSQLDataDynDistinctQry("key2", "key1", state_valObj);
        Util.setDropDown(jsonArray, state, ctx);

        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int pos, long arg3) {
                // Position 0 counts as no state chosen and empties the district list. Any other
                // position maps to jsonArray index pos - 1, so position 3 reads index 2.
                if (pos != 0) {
                    JSONObject dist_valObj = new JSONObject();
                    try {
                        dist_valObj.put("type", "state_master");
                        // jsonArray here is still the state list captured from setState; the local
                        // declared just below only takes effect from its own line.
                        dist_valObj.put("key1", jsonArray.getString(pos - 1));
                        dist_valObj.put("status", "ACT");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Distinct districts for the chosen state: active state_master records whose
                    // key1 equals the selected state name.
                    JSONArray jsonArray = db.getNOSQLDataDynDistinctQry("key2", "key2", dist_valObj);
                    Util.setDropDown(jsonArray, dist, ctx);
                } else {
                    Util.setDropDown(new JSONArray(), dist, ctx);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Handles the sign-up reply. A res of "AR", in any case, means the number is already
     * registered: a toast says so and the screen closes. Any other res value is shown as is and
     * also closes the screen. Missing data or a reply without res changes nothing, so the form
     * stays open, and parse errors are only logged.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            try {
                String data = intent.getStringExtra("data");
                if (data != null) {
                    JSONObject json_Obj = new JSONObject(data);
                    if (json_Obj.has("res") && json_Obj.getString("res").equalsIgnoreCase("AR")) {
                        Toast.makeText(ctx.getApplicationContext(), "Number Already Registered. Please Sign In.", Toast.LENGTH_LONG).show();
                        finish();
                    } else if (json_Obj.has("res")) {
                        Toast.makeText(CustomerRegistrationActivity.this.ctx, "" + json_Obj.getString("res"), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Whenever the state/city reply arrives, the spinner is rebuilt from the local store by
     * setState; the broadcast data itself is read into data and left unused.
     */
    private BroadcastReceiver ReceivefromServiceState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String data = intent.getStringExtra("data");
            setState();
        }
    };

    /**
     * Handles the OTP reply. When the JSON has a success key, its value is shown and the method
     * returns. Any other reply, including one that fails to parse, falls through to "Try Again".
     */
    private BroadcastReceiver ReceivefromServiceOtp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String data = intent.getStringExtra("data");
            try {
                JSONObject json_Obj = new JSONObject(data);
                if (json_Obj.has("success")) {
                    Toast.makeText(CustomerRegistrationActivity.this.ctx, "" + json_Obj.getString("success"), Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(CustomerRegistrationActivity.this.ctx, "Try Again", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Releases the three receivers registered in onCreate before the activity is torn down.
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
     * Sets up the map once, when it first becomes ready: it clears the map, turns on zoom
     * controls, and adds drag and click handling. A finished drag stores the dragged marker in the
     * marker field, so its final position is what sign-up sends.
     */
    private void addGoogleMap() {
        if (googleMap == null) {
            SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap gMap) {
                    googleMap = gMap;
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
                        public void onMarkerDragEnd(Marker markers) {
                            marker = markers;
                        }
                    });

                    // A clicked marker is redrawn in orange with its title as text. Returning true
                    // consumes the click, so the map's default click behavior does not run.
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            IconGenerator iconFactory = new IconGenerator(CustomerRegistrationActivity.this);
                            iconFactory.setStyle(IconGenerator.STYLE_ORANGE);
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(marker.getTitle())));
                            HashMap<View, Long> timers = new HashMap<>();
                            iconFactory.setStyle(IconGenerator.STYLE_ORANGE);
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(marker.getTitle())));
                            return true;
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Adds a draggable marker drawn as a red text bubble. The marker is anchored at the icon
     * generator's anchor point and given markText as its title. The camera then animates to it
     * over 1500 ms, at zoom 19 with bearing 90. The caller stores the returned marker.
     */
    public Marker addMarker(LatLng latLng, String markText) {
        Marker mark;
        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setStyle(IconGenerator.STYLE_RED);

        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(markText))).position(latLng).draggable(true).anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
        mark = googleMap.addMarker(markerOptions);
        mark.setTitle(markText);

        CameraPosition cameraPosition = CameraPosition.builder().
                target(latLng).
                zoom(19).
                bearing(90).
                build();

        googleMap.animateCamera(
                CameraUpdateFactory.newCameraPosition(cameraPosition), 1500, null);
        return mark;
    }

    /**
     * Resolves the picked URI to a file path, then loads the file only when its whole-KB size,
     * found by integer division, is at most 1024. For example, 1,049,599 bytes gives 1024 and is
     * accepted, while 1,049,600 bytes gives 1025 and is rejected.
     */
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            Bitmap thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_black);
            String selectedImagePath = FilePath.getRealPath(this, data.getData());
            Log.i("TAG", "Selected File Path:" + selectedImagePath);

            if (selectedImagePath != null && !selectedImagePath.equals("")) {
                File file = new File(selectedImagePath);
                long file_size = file.length() / 1024;
                if (file_size > 1024) {
                    Toast.makeText(this, "File Size Cant be More then 1 MB." +
                            "Please select the file again.", Toast.LENGTH_SHORT).show();
                } else {
                    byteArray = Util.fileToByteArry(file);
                    if (byteArray != null) {
                        f_name = file.getName();
                        // Only the last dot splits name from extension: "scan.v2.pdf" gives f_name
                        // "scan.v2" and f_type "pdf". A path with no dot makes lastIndexOf return
                        // -1, so f_type becomes the whole path.
                        int dot = f_name.lastIndexOf(".");
                        if (dot >= 0) f_name = f_name.substring(0, dot);
                        f_type = selectedImagePath.substring(selectedImagePath.lastIndexOf(".") + 1);
                    } else {
                        Toast.makeText(this, "Cannot find the file.Please select the file again.", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, "Cannot find the file.Please select the file again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result without the byteArray extra leaves the attachment as the dialog cleared
        // it. With the extra, the fixed name "Camera Image" and type "jpg" are set beside the
        // bytes.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            if (!data.hasExtra("byteArray")) {
            } else {

                byteArray = extras.getByteArray("byteArray");
                long length = extras.getLong("length");

                f_name = "Camera Image";
                f_type = "jpg";
                type = "image";
            }
        } else if (requestCode == FilePick && resultCode == RESULT_OK) {
            // A picker result goes through the size and name checks in onSelectFromGalleryResult.
            // A cancelled result of either kind leaves the attachment cleared.
            onSelectFromGalleryResult(data);
        } else if (resultCode == RESULT_CANCELED) {

        } else if (requestCode == 0) {
            if (resultCode == RESULT_OK && data != null) {
                Bitmap ThumbImage = (Bitmap) data.getExtras().get("data");
                user_image.setImageBitmap(ThumbImage);
            }
        }
    }

}
