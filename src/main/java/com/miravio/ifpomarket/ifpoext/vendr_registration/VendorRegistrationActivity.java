/*
 * Runs a vendor sign-up screen that collects company, identity, contact, bank and password fields,
 * plus an optional attached document and an optional map location, and posts them to the
 * g2h_vend_pre_approval_reg_details service. The OTP button first sends the mobile number to an
 * OTP task, and the reply comes back as a broadcast on the res.otp action. The state and district
 * spinners are filled from the local DBUtilities store, which the get_state_city_for_dvc service
 * refreshes; its res.state_city broadcast re-runs setState. The attachment is kept in byteArray,
 * f_name and f_type, set either from CapturedImageViewActivity or from a file picked through
 * ACTION_GET_CONTENT, and read when the form is sent. When a stored customer object exists and the
 * login flag is true, the screen forwards to IFPOPostProduceSales instead.
 */
package com.miravio.ifpomarket.ifpoext.vendr_registration;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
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

public class VendorRegistrationActivity extends FragmentActivity implements GoogleMap.OnMarkerClickListener {

    /**
     * Action registered for ReceivefromService, which reads a res field from the reply and then
     * closes the screen.
     */
    String responseRcvStr = "reg.response";

    /**
     * Reply action that getState and getStateBg pass to callComplexService;
     * ReceivefromServiceState listens on it and reloads the spinners from the store.
     */
    String respStateCity = "res.state_city";

    /**
     * Sent as the rcvr entry of the OTP request and registered for ReceivefromServiceOtp, so the
     * OTP reply is expected on this action.
     */
    String rcvrOTP = "res.otp";

    /**
     * Passed as the reply action of the registration call and registered for
     * ReceivefromServiceApproval.
     */
    String getResponseRcvStr = "res.approve";

    /**
     * Set only once the map fragment reports ready, so addMarker returns null until then.
     */
    private GoogleMap googleMap;
    private LinearLayoutCompat ly_prog = null;
    /**
     * Never assigned here, so getState and getStateBg pass null for this layout argument.
     */
    private RelativeLayout reltv = null;
    ImageView user_image;
    Button btn_exit;
    Activity act;
    Context ctx;
    private Bitmap bmp;
    Button button_upload;
    private HashMap mapImg1;
    private EditText text_post;

    /**
     * The current location pin. The geo button sets it, and a drag replaces it; its position is
     * sent as lat and lon only when it is non-null.
     */
    Marker marker = null;
    private long ts = -1;
    private int imgNo = -1;
    /**
     * Attached document bytes. They are reset to null whenever the add-documents dialog starts a
     * new pick, so a pick that is then cancelled leaves no attachment.
     */
    byte[] byteArray = null;
    DBUtilities db;


    String cmplx_list_service = "ifpo.send.postdata";
    String cmplx_binary_service = "ifpo.binary.postdata";

    LinearLayout ly_signup;
    ImageView syn_state;
    Button fab_mobile,fab_otp;

    MainApplication mainApp;

    private static final String TAG = "IFPOAddBroadcaActivity";

    /**
     * The location request uses this code; the storage/camera request uses its own code below, so
     * only the location result is handled by this branch in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Code for the storage and camera request. onRequestPermissionsResult has no branch for it, so
     * the dialog opens only on a later button press once all three permissions are granted.
     */
    private static final int REQUEST_CODE_STORAGE = 2;



    /**
     * Request code for the file chooser result handled in onActivityResult; the camera screen uses
     * 999 instead.
     */
    int FilePick = 123;
    /**
     * f_name and f_type describe the attachment sent with the form; type records which source,
     * image or doc, was chosen last.
     */
    String f_name = null,f_type = null,type=null;
    Spinner state, dist;
    EditText fpo_nm,company_nm,aadhar_num,pan_number,cin_no,tan_no,gstIn,address,otp,email,password,conform_password,mobile,vendor_pincode,vendor_address;
    SwitchCompat fpo_switch;

    LinearLayout bank_details;
    AppCompatButton add_bank_details;
    EditText bank_name,bank_branch_name,bank_acc_no,micr_code,ifsc_code;

    ImageButton btn_img;
    TextView tv_attch,tv_file_nm;
    ImageView imageView;

    /**
     * Asks for fine location first, then gets the application store, starts the map and a
     * background state sync, binds the views and registers the four receivers. The login check
     * comes after the receivers are registered, so onDestroy can unregister all four even when the
     * screen forwards at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_registration);

        // Both branches request the same permission under REQUEST_CODE; a denial makes
        // onRequestPermissionsResult close the screen.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // if you dont have required permssions ask for it (only required for API 23+)
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE);
            }
        }

        ctx = this;
        act = this;
        // The cast needs the application object to be MainApplication; its store backs every
        // setting and lookup on this screen.
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();

        // Map setup is asynchronous, so googleMap stays null until onMapReady runs, and a geo
        // lookup made before then places no marker.
        addGoogleMap();

        user_image = (ImageView) findViewById(R.id.user_image);

        btn_exit = (Button) findViewById(R.id.btn_exit) ;

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        // Starts a state and city sync that sends the last stored sync time when there is one.
        getStateBg();

        fpo_nm = (EditText) findViewById(R.id.fpo_nm);

        email = (EditText) findViewById(R.id.email);

        password = (EditText) findViewById(R.id.psswd);

        conform_password = (EditText) findViewById(R.id.conform_password);

        mobile = (EditText) findViewById(R.id.mobile);

        company_nm = (EditText) findViewById(R.id.company_nm);

        aadhar_num = (EditText) findViewById(R.id.aadhar_num);

        pan_number = (EditText) findViewById(R.id.pan_number);

        cin_no = (EditText) findViewById(R.id.cin_no);

        tan_no = (EditText) findViewById(R.id.tan_no);

        vendor_address = (EditText) findViewById(R.id.vendor_address);

        vendor_pincode = (EditText) findViewById(R.id.vendor_pincode);

        gstIn  =(EditText) findViewById(R.id.gstIn);

        bank_details = (LinearLayout)findViewById(R.id.bank_details);

        add_bank_details = (AppCompatButton) findViewById(R.id.add_bank_details);

        bank_name = (EditText) findViewById(R.id.bank_name);

        bank_branch_name = (EditText) findViewById(R.id.bank_branch_name);

        bank_acc_no = (EditText) findViewById(R.id.bank_acc_no);

        micr_code = (EditText) findViewById(R.id.micr_code);

        ifsc_code = (EditText) findViewById(R.id.ifsc_code);

        address = (EditText) findViewById(R.id.address);

        syn_state = (ImageView) findViewById(R.id.syn_state);

        ly_prog = (LinearLayoutCompat)findViewById(R.id.ly_prog);

        otp = (EditText)findViewById(R.id.otp);

        ly_signup = (LinearLayout) findViewById(R.id.ly_signup);

        state = (Spinner) findViewById(R.id.state);

        dist = (Spinner) findViewById(R.id.dist);

        // loadWidgets uses add_bank_details and bank_details, so it must stay after those two
        // lookups.
        loadWidgets();

        syn_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getState();
            }
        });



        button_upload = (Button) findViewById(R.id.button_upload);

        // Each receiver registered here has a matching unregisterReceiver call in onDestroy; any
        // receiver added later needs the same pairing.
        IntentFilter filter = new IntentFilter();
        filter.addAction(responseRcvStr);
        registerReceiver(ReceivefromService,filter);


        IntentFilter filterState = new IntentFilter();
        filterState.addAction(respStateCity);
        registerReceiver(ReceivefromServiceState,filterState);

        button_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyPermissions();
            }

        });

        // Geocodes the typed address through Util.getLocationFromAddress, which is expected to
        // return an object with lat and lon, and drops a marker there. A null result shows a
        // toast, and IO or JSON errors are only logged. The address check must pass before any
        // lookup.
        findViewById(R.id.btn_geo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!Util.isEmpty(address,"Please Enter Address."))
                    return;
                try {
                    JSONObject jObj = Util.getLocationFromAddress(address.getText().toString(),ctx);
                    if(jObj == null){
                        Toast.makeText(ctx,"Unable to find Geo Tag Try Different Address", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Each lookup adds a new marker and points this field at it. Earlier markers
                    // stay on the map, because clear runs only in onMapReady.
                    VendorRegistrationActivity.this.marker =  addMarker(new LatLng(jObj.getDouble("lat"),jObj.getDouble("lon")),"Location");

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        IntentFilter filterOtp = new IntentFilter();
        filterOtp.addAction(rcvrOTP);
        IntentFilter filterApp = new IntentFilter();
        filterApp.addAction(getResponseRcvStr);
        registerReceiver(ReceivefromServiceOtp,filterOtp);
        registerReceiver(ReceivefromServiceApproval,filterApp);

        // A stored customer object together with a login value of true, compared without case,
        // counts as signed in. The screen then forwards and returns before any spinner or button
        // setup.
        if(db.getValue4Key("cust_obj") != null && db.getValue4Key("login").equalsIgnoreCase("true")){
            Intent intent=new Intent(VendorRegistrationActivity.this, IFPOPostProduceSales.class);
            startActivity(intent);
            finish();
            return;
        }

        // Both spinners start with empty adapters; setState refills the state list at the end of
        // onCreate.
        Util.setDropDown(new JSONArray(), dist, ctx);
        Util.setDropDown(new JSONArray(), state, ctx);

        JSONObject qry = new JSONObject();
        try {
            qry.put("type", "state_master");
            qry.put("status", "ACT");
        }catch(JSONException exJ){
            exJ.printStackTrace();
        }
        // Queries the store for active state_master rows. An empty result means no state data is
        // stored yet, so getState asks the server for it.
        JSONArray jArry = db.getNOSQLDataDynDistinctQry("key2","key1",qry);
        if(jArry.length() == 0)
            getState();

        fab_otp = (Button) findViewById(R.id.fab_otp);

        fab_otp.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The number must be exactly ten characters after trimming, so 98765 43210 with a
                // space fails, while a ten-digit number with surrounding spaces passes.
                if(!Util.isEmpty(mobile,"Please Enter Mobile No")) return;

                String mobile_ = mobile.getText().toString();

                if(mobile_.trim().length() != 10){
                    mobile.clearFocus(); mobile.requestFocus(); mobile.setError("Enter Valid Mobile number");
                    return;
                }
                // Removing the key listener stops edits to the number after an OTP has been
                // requested for it.
                mobile.setKeyListener(null);
                JSONObject singleObj = new JSONObject();
                try {
                    singleObj.put("mobile",mobile_);
                    singleObj.put("sms_tmpl",15);
                    singleObj.put("tenant",getBaseContext().getResources().getString(R.string.tenant));
                    singleObj.put("tenant_id",getBaseContext().getResources().getString(R.string.tenant));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // When the url or tenant setting is missing or blank, it falls back to the string
                // resource and that value is stored, so the url read just below returns a value.
                String url = null;

                if(db.getValue4Key("url") != null) {
                    if(db.getValue4Key("url").trim().isEmpty()) {
                        url = getBaseContext().getResources().getString(R.string.url);
                        db.insertSettingNameValue("url", url);
                    }
                }else{
                    url = getBaseContext().getResources().getString(R.string.url);
                    db.insertSettingNameValue("url", url);
                }

                if(db.getValue4Key("tenant") != null) {
                    if(db.getValue4Key("tenant").trim().isEmpty()) {
                        db.insertSettingNameValue("tenant",getBaseContext().getResources().getString(R.string.tenant));
                    }
                }else{
                    db.insertSettingNameValue("tenant",getBaseContext().getResources().getString(R.string.tenant));
                }


                // The request wraps the single object in jArr and names rcvrOTP as rcvr, the
                // action that ReceivefromServiceOtp listens on.
                JSONArray jArr = new JSONArray();
                jArr.put(singleObj);

                JSONObject obj = new JSONObject();

                try {
                    obj.put("rcvr", rcvrOTP);
                    obj.put("url", db.getValue4Key("url"));
                    obj.put("jArr", jArr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Any exception thrown while starting the task is only logged, so the user
                    // sees no error in that case.
                    new Util.getOtpTaskAct(act).execute(obj);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });


        fab_mobile = (Button) findViewById(R.id.fab_mobile);

        fab_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order and stop at the first failure: company, email, mobile and
                // pincode must be filled, then the mobile must have ten characters, the password
                // at least four, the confirmation must match, and the OTP must have six or more.
                // For example, a password of abc fails on the minimum-length rule before the
                // confirmation is compared.
                if(!Util.isEmpty(company_nm,"Please Enter FPO/Company Name.")) return;

                if(!Util.isEmpty(email,"Please Enter emailID.")) return;

                if(!Util.isEmpty(mobile,"Please Enter Mobile Number.")) return;

                if(!Util.isEmpty(vendor_pincode,"Please Enter Pincode")) return;

                String mobile_ = mobile.getText().toString();

                if(mobile_.trim().length() != 10){
                    mobile.clearFocus(); mobile.requestFocus(); mobile.setError("Enter Valid Mobile number");
                    return;
                }

                if(!Util.isEmpty(password,"Please Enter Password Number.")) return;

                String password_ = password.getText().toString();

                if(password_.length() < 4){
                    password.clearFocus(); password.requestFocus(); password.setError("Password should be Minimum 4 Character");
                    return;
                }

                if(!conform_password.getText().toString().equals(password_)){
                    conform_password.clearFocus(); conform_password.requestFocus(); conform_password.setError("Password Did not Match!!");
                    return;
                }

                // The OTP sent to the mobile number goes with the form, so the server can verify
                // the number.
                if(!Util.isEmpty(otp,"Please Enter OTP.")) return;

                String otp_ = otp.getText().toString();

                if(otp_.length() < 6){
                    otp.clearFocus(); otp.requestFocus(); otp.setError("Please Enter Valid OTP.");
                    return;
                }

                // Optional fields are sent as typed, empty strings included. Only lat and lon are
                // left out, and only when no marker exists.
                JSONObject singleObj = new JSONObject();
                try {
                    singleObj.put("email_id",email.getText().toString());
                    singleObj.put("address",vendor_address.getText().toString());
                    singleObj.put("pincode",vendor_pincode.getText().toString());
                    singleObj.put("cmpny_nm",company_nm.getText().toString());
                    singleObj.put("aadhr_no",aadhar_num.getText().toString());
                    singleObj.put("pan_no",pan_number.getText().toString());
                    singleObj.put("cin_no",cin_no.getText().toString());
                    singleObj.put("tan_no",tan_no.getText().toString());
                    singleObj.put("gst_In",gstIn.getText().toString());
                    singleObj.put("mob_no",mobile_);
                    singleObj.put("reg_type","V");
                    singleObj.put("psswd",password_);
                    singleObj.put("cnfrm_psswds",conform_password.getText().toString());
                    singleObj.put("otp",otp_);
                    // getSelectedItem is used without a null check, so each spinner must have a
                    // selected item here.
                    singleObj.put("state",state.getSelectedItem().toString());
                    singleObj.put("dist",dist.getSelectedItem().toString());
                    singleObj.put("bnk_nm",bank_name.getText().toString());
                    singleObj.put("bnk_brnch_nm",bank_branch_name.getText().toString());
                    singleObj.put("bnk_acc_no",bank_acc_no.getText().toString());
                    singleObj.put("micr_code",micr_code.getText().toString());
                    singleObj.put("ifsc_code",ifsc_code.getText().toString());
                    // The attached document, when there is one, as the profile screen sends it.
                    singleObj.put("cust_img",byteArray == null ? null : Base64.encodeToString(byteArray, Base64.NO_WRAP));
                    // With no attachment, cust_img, f_name and f_type are null. Putting a null
                    // value into a JSONObject removes that key, so all three are then absent from
                    // the request.
                    singleObj.put("f_name",f_name);
                    singleObj.put("f_type",f_type);
                    if(marker != null) {
                        singleObj.put("lat",marker.getPosition().latitude);
                        singleObj.put("lon",marker.getPosition().longitude);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String url = null;

                if(db.getValue4Key("url") != null) {
                    if(db.getValue4Key("url").trim().isEmpty()) {
                        url = getBaseContext().getResources().getString(R.string.url);
                        db.insertSettingNameValue("url", url);
                    }
                }else{
                    url = getBaseContext().getResources().getString(R.string.url);
                    db.insertSettingNameValue("url", url);
                }

                JSONArray jArr = new JSONArray();
                jArr.put(singleObj);

                JSONObject obj = new JSONObject();

                try {
                    obj.put("url", db.getValue4Key("url"));
                    obj.put("jArr", jArr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Util util = new Util();
                try {
                    // The form goes to g2h_vend_pre_approval_reg_details with ly_prog as the
                    // progress view and getResponseRcvStr as the reply action; any error while
                    // starting the call is only logged.
                    util.callComplexExtServiceReturn(act, ly_prog, null, "g2h_vend_pre_approval_reg_details", getResponseRcvStr, null, null, null, singleObj, mainApp,false);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // The screen closes right after the call starts, without waiting for its reply.
                finish();

            }
        });

        // Fills the state spinner from stored data and installs the listener that loads districts.
        setState();
    }


    /**
     * Wires the bank details button so each press flips the section between GONE and VISIBLE; a
     * section in any other visibility state is left as it is.
     */
    private void loadWidgets(){

        fpo_switch = (SwitchCompat) findViewById(R.id.fpo_switch);
        fpo_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });

        add_bank_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // toggles the bank details section
                if(bank_details.getVisibility() == View.GONE){
                    bank_details.setVisibility(View.VISIBLE);
                } else if(bank_details.getVisibility() == View.VISIBLE){
                    bank_details.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Opens the add-documents dialog only when read storage, write storage and camera are all
     * granted. Otherwise the three are requested together under REQUEST_CODE_STORAGE.
     */
    private void verifyPermissions(){
        Log.d(TAG, "verifyPermissions: asking user for permissions");
        String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA};

        if(ContextCompat.checkSelfPermission(getApplicationContext(),
                permissions[0])== PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(),
                permissions[1])== PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(),
                permissions[2])== PackageManager.PERMISSION_GRANTED){

            dialogAddImages();
        }else{
            ActivityCompat.requestPermissions(
                    this,
                    permissions,
                    REQUEST_CODE_STORAGE
            );

        }
    }

    /**
     * Both pick options clear the previous attachment first, so choosing a source and then backing
     * out sends the form with no attachment.
     */
    private void dialogAddImages(){
        final CharSequence[] items = { "Take Photo", "Choose from Library", "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Documents");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    f_name = f_type = null;
                    byteArray = null;
                    type = "image";
                    checkImage();
                }
                else if (items[item].equals("Choose from Library")) {

                    f_name = f_type = null;
                    byteArray = null;
                    type = "doc";
                    galleryIntent();
                }
                else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Opens the in-app camera screen with request code 999. onActivityResult reads its byteArray
     * extra and labels the result Camera Image of type jpg.
     */
    private void checkImage(){
        Intent new_intent = new Intent(this, CapturedImageViewActivity.class);
        new_intent.putExtra("pic_name","Timeline_Photo");
        new_intent.putExtra("isColor",true);
        startActivityForResult(new_intent, 999);
    }

    /**
     * Lets the user pick any openable file of any MIME type, and the result arrives under
     * FilePick. When no app can handle the chooser, a toast asks for a file manager.
     */
    private void galleryIntent()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    FilePick);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE: {
                // Only the first result is checked. Only the location request uses REQUEST_CODE;
                // verifyPermissions uses REQUEST_CODE_STORAGE and does not land here.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    // permission to location was denied
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Asks get_state_city_for_dvc for state and city data. last_ts goes in as a long when a sync
     * time is stored; otherwise an empty object is sent. A stored value that is not numeric makes
     * Long.parseLong throw NumberFormatException, which the JSONException catch does not handle.
     */
    private void getState(){

        JSONObject singleObj = new JSONObject();

        String lastSyncTs = db.getValue4Key("get_state_city_for_dvc_last_sync_ts");

        if(lastSyncTs != null){
            try {
                singleObj.put("last_ts", Long.parseLong(lastSyncTs));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Util util = new Util();

        util.callComplexService(act, null, reltv, "get_state_city_for_dvc", respStateCity, null, singleObj, null, mainApp);
    }

    /**
     * Sends the same request as getState. Both onCreate and onResume call it, so a sync starts on
     * creation and again on every resume.
     */
    private void getStateBg(){

        JSONObject singleObj = new JSONObject();

        String lastSyncTs = db.getValue4Key("get_state_city_for_dvc_last_sync_ts");

        if(lastSyncTs != null){
            try {
                singleObj.put("last_ts", Long.parseLong(lastSyncTs));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Util util = new Util();

        util.callComplexService(act, null, reltv, "get_state_city_for_dvc", respStateCity, null, singleObj, null, mainApp);
    }

    /**
     * Loads active state_master rows from the store into the state spinner. The array stays final
     * so the selection listener can map a spinner position back to its row. This runs at the end
     * of onCreate and on every state broadcast, and each run replaces the listener.
     */
    private void setState(){

        JSONObject qry = new JSONObject();
        try {
            qry.put("type", "state_master");
            qry.put("status", "ACT");
        }catch(JSONException exJ){
            exJ.printStackTrace();
        }
        final JSONArray jArryState = db.getNOSQLDataDynDistinctQry("key2","key1",qry);

        Util.setDropDown(jArryState, state, ctx);

        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 of the state spinner is treated as "no state" and clears the district
                // list. Position n reads element n-1 of jArryState, so position 3 uses element
                // 2. The adapter must keep exactly one leading entry ahead of the data for this to
                // line up.
                if(position != 0){
                    JSONObject qry = new JSONObject();
                    try {
                        qry.put("type", "state_master");
                        qry.put("key1", jArryState.getString(position-1));
                        qry.put("status", "ACT");
                    }catch(JSONException exJ){
                        exJ.printStackTrace();
                    }
                    // Districts are the distinct key2 values of active rows whose key1 equals the
                    // chosen state's value.
                    Util.setDropDown(db.getNOSQLDataDynDistinctQry("key2", "key2", qry), dist, ctx);
                }else{
                    Util.setDropDown(new JSONArray(), dist, ctx);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Reads a JSON string from the data extra. A res of AR, in any case, shows the
     * already-registered message; any other res is shown as it is. Both cases close the screen. A
     * missing data extra or res field does nothing, and parse errors are only logged.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            try {
                String str = intent.getStringExtra("data");

                if (str != null) {
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.has("res") && jsonObject.getString("res").equalsIgnoreCase("AR")) {
                        Toast.makeText(context.getApplicationContext(), "Number Already Registered. Please Sign In.", Toast.LENGTH_LONG).show();
                        VendorRegistrationActivity.this.finish();
                    }else if(jsonObject.has("res")){
                        Toast.makeText(ctx, "" + jsonObject.getString("res"), Toast.LENGTH_LONG).show();
                        VendorRegistrationActivity.this.finish();
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };


    /**
     * The reply body is not examined; the broadcast only prompts setState to reload the spinners
     * from the store.
     */
    private BroadcastReceiver ReceivefromServiceState = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            intent.getStringExtra("data");
            setState();
        }
    };

    /**
     * Shows the success text when that key is present, and Try Again otherwise. Data that is not
     * valid JSON throws JSONException, which also shows Try Again.
     */
    private BroadcastReceiver ReceivefromServiceOtp = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            try {
                String str = intent.getStringExtra("data");

                JSONObject object = new JSONObject(str);
                if(object.has("success")) {
                    Toast.makeText(ctx, "" + object.getString("success"), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(ctx, "Try Again", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ctx, "Try Again", Toast.LENGTH_LONG).show();
            }
        }
    };


    private BroadcastReceiver ReceivefromServiceApproval = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
        }
    };

    /**
     * All four unregister calls share one try block, so if one throws, the calls after it are
     * skipped and the error is only logged.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromServiceState);
            unregisterReceiver(ReceivefromServiceOtp);
            unregisterReceiver(ReceivefromServiceApproval);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Requests the map asynchronously only while none is held. onMapReady stores the map, clears
     * its markers, turns on zoom controls and installs the drag and click listeners. The lookup
     * needs the layout to contain a SupportMapFragment with id map.
     */
    private void addGoogleMap(){
        if(googleMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    VendorRegistrationActivity.this.googleMap = googleMap;
                    VendorRegistrationActivity.this.googleMap.clear();
                    VendorRegistrationActivity.this.googleMap.getUiSettings().setZoomControlsEnabled(true);

                    // keeps the dragged marker as the selected location
                    VendorRegistrationActivity.this.googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                        @Override
                        public void onMarkerDragStart(Marker marker) {


                        }

                        @Override
                        public void onMarkerDrag(Marker marker) {

                        }

                        // Storing the dragged pin keeps the marker field on the pin the user
                        // moved, so the form sends the spot where it was dropped.
                        @Override
                        public void onMarkerDragEnd(Marker marker) {
                            VendorRegistrationActivity.this.marker = marker;
                        }
                    });

                    // A click redraws the marker's icon in the orange style, labelled with its
                    // title. Returning true consumes the click, so the map skips its default
                    // behaviour of centring on the marker and opening its info window.
                    VendorRegistrationActivity.this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            IconGenerator generator = new IconGenerator(VendorRegistrationActivity.this);
                            generator.setStyle(IconGenerator.STYLE_ORANGE);
                            Bitmap icon = generator.makeIcon(marker.getTitle());
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                            new HashMap<>();
                            generator.setStyle(IconGenerator.STYLE_ORANGE);

                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(generator.makeIcon(marker.getTitle())));
                            return true;
                        }
                    });

                }
            });
        }
    }

    /**
     * When the map is not ready yet, null is returned. The marker is draggable, and its title is
     * reused when a click restyles it.
     */
    public Marker addMarker(LatLng location,String msg){
        IconGenerator generator = new IconGenerator(this);

        generator.setStyle(IconGenerator.STYLE_RED);

        // The anchor comes from the icon generator, so the bubble's pointer, rather than a corner
        // of the image, sits on the location.
        MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(generator.makeIcon(msg)))
                .position(location)
                .draggable(true)
                .anchor(generator.getAnchorU(), generator.getAnchorV());

        if (this.googleMap == null)
            return null;

        Marker m = this.googleMap.addMarker(options);

        m.setTitle(msg);

        // Zoom 19 with bearing 90 turns the map so that east points up, and the camera animates
        // there over 1500 ms.
        CameraPosition cameraPosition = CameraPosition.builder()
                .target(location)
                .zoom(19)
                .bearing(90)
                .build();

        this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1500, null);

        return m;
    }

    /**
     * Required by the interface this class implements. The activity is never set as the map's
     * listener, so the click handler installed in addGoogleMap is the one that runs.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Resolves the picked URI to a file path through FilePath.getRealPath, rejects files over 1
     * MB, and reads the bytes into byteArray. The size check uses integer division: a file of
     * 1,049,599 bytes gives 1024 KB and passes, while 1,049,600 bytes gives 1025 and is refused. A
     * null or empty path, or an unreadable file, ends with a toast and no attachment.
     */
    private void onSelectFromGalleryResult(final Intent data) {

        if (data != null) {

            BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_black);

            File file = null;
            String path = null;

            path = FilePath.getRealPath(this,data.getData());

            Log.i("TAG", "Selected File Path:" + path);
            if (path == null || path.equals("")) {
                Toast.makeText(this, "Cannot find the file.Please select the file again.", Toast.LENGTH_SHORT).show();
                return;
            }
            file = new File(path);
            if ((file.length() / 1024) > 1024) {
                Toast.makeText(this, "File Size Cant be More then 1 MB.Please select the file again.", Toast.LENGTH_SHORT).show();
                return;
            }

            if( (byteArray = Util.fileToByteArry(file)) == null){
                Toast.makeText(this, "Cannot find the file.Please select the file again.", Toast.LENGTH_SHORT).show();
                return;
            }

            // f_name drops only the last extension, and f_type is the part of the path after its
            // last dot, so report.v2.pdf gives report.v2 and pdf. When the path has no dot,
            // lastIndexOf gives -1 and f_type becomes the whole path.
            f_name = file.getName();
            if (f_name.lastIndexOf(".") >= 0)
                f_name = f_name.substring(0, f_name.lastIndexOf("."));
            f_type = path.substring(path.lastIndexOf(".")+1);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera branch reads the extras only when byteArray is present; without it, the reset
        // made by the dialog leaves no attachment.
        if(requestCode == 999 && resultCode == Activity.RESULT_OK){

            Bundle extras = data.getExtras();

            if(data.hasExtra("byteArray")){
                byteArray = extras.getByteArray("byteArray");
                long length = extras.getLong("length");
                f_name = "Camera Image";
                f_type = "jpg";
                type = "image";
            }
        }else if(requestCode == FilePick && resultCode == Activity.RESULT_OK){
            onSelectFromGalleryResult(data);
        }else if(resultCode == Activity.RESULT_CANCELED){
            // nothing to do when cancelled
        } else if(requestCode == Activity.RESULT_CANCELED && resultCode == Activity.RESULT_OK){
            if(data != null){
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                user_image.setImageBitmap(photo);
            }
        }
    }

    /**
     * onResume also runs right after onCreate, so each resume, the first one included, starts
     * another background state sync.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getStateBg();
    }
}
