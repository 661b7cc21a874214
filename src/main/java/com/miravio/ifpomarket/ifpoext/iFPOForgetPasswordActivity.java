/*
 * Resets a password with a two-step SMS code flow. The OTP button checks for a 10-character mobile
 * number, locks the field and sends a code request through Util.getOtpTaskAct, passing rcvrOTP as
 * its reply action. The submit button checks number, password, confirmation and code, then sends
 * them through Util.getOTPTask with respRcvr as the reply action. ReceivefromService stores the
 * returned customer and opens the dashboard. Both requests take the server url from the settings
 * store, seeding it from resources when absent or blank, and the receivers live from onCreate to
 * onDestroy.
 */
package com.miravio.ifpomarket.ifpoext;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class iFPOForgetPasswordActivity extends Activity {
    MainApplication mainApp;
    DBUtilities db;
    Context ctx;
    Activity act;
    EditText mobile,psswd,otp,conform_password;
    Button fab_otp;
    Button fab_mobile;
    Button btn_exit;
    TextView signup;

    /**
     * Broadcast action for the reset result; it is registered for ReceivefromService and sent in
     * the request as rcver_str.
     */
    String respRcvr = "reset.submit";
    /**
     * Broadcast action for the OTP reply, registered for ReceivefromServiceOtp and sent in the
     * request as rcvr.
     */
    String rcvrOTP = "reset.otp";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_forget_password);
        ctx=this;
        act=this;
        mobile = (EditText)findViewById(R.id.mobile);
        psswd = (EditText)findViewById(R.id.psswd);
        btn_exit = (Button)findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        otp = (EditText)findViewById(R.id.otp);
        conform_password = (EditText)findViewById(R.id.conform_password);
        signup = (TextView) findViewById(R.id.signup);

        mainApp = (MainApplication)getApplicationContext();

        db = mainApp.getDB();
        IntentFilter filter = new IntentFilter();
        filter.addAction(respRcvr);
        // RECEIVER_NOT_EXPORTED limits both receivers to broadcasts from this app. They are
        // registered before the logged-in check below, so onDestroy has both to unregister even
        // when the screen closes at once.
        ContextCompat.registerReceiver(this, ReceivefromService, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, ReceivefromServiceOtp, new IntentFilter(rcvrOTP), ContextCompat.RECEIVER_NOT_EXPORTED);
        // A stored customer with login "true" means the user is already signed in, so the reset
        // screen is skipped in favour of the dashboard.
        if( DBUtilities.getValue4Key("cust_obj") != null && DBUtilities.getValue4Key("login").equalsIgnoreCase("true")){
            Intent intent = new Intent(this, iFPODashBoardActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        this.signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(iFPOForgetPasswordActivity.this, iFPOSignupActivity.class));
            }
        });

        this.fab_mobile=(Button)findViewById(R.id.fab_mobile);
        this.fab_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!Util.isEmpty(mobile, "Please Enter Mobile Number.")){
                    return;
                }
                final String mobile_number = mobile.getText().toString();
                // Exactly 10 characters after trimming are required; for example, a 9-digit entry
                // gets an error on the field and nothing is sent.
                if (mobile_number.trim().length() != 10){
                    mobile.clearFocus();
                    mobile.requestFocus();
                    mobile.setError("Enter Valid Mobile number");
                    return;
                }
                if(!Util.isEmpty(psswd, "Please Enter Password Number.")){
                    return;
                }
                String pass=psswd.getText().toString();
                // At least 4 characters after trimming, so "abc " (trimmed length 3) is rejected,
                // while the untrimmed text is what gets compared and sent.
                if (pass.trim().length() < 4){
                    psswd.clearFocus();
                    psswd.requestFocus();
                    psswd.setError("Password should be Minimum 4 Character");
                    return;
                }
                String pwd2=conform_password.getText().toString();
                // Exact, case-sensitive comparison of the untrimmed texts; an empty confirmation
                // always fails here because the password already has at least 4 characters.
                if(!pwd2.equals(pass)){
                    conform_password.clearFocus();
                    conform_password.requestFocus();
                    conform_password.setError("Password Did not Match!!");
                    return;

                }
                if(!Util.isEmpty(otp, "Please Enter OTP.")){
                    return;
                }

                final String otp_no = otp.getText().toString();
                // Only a lower bound: "12345" is rejected, while "123456" and longer codes are
                // accepted and sent untrimmed.
                if (otp_no.length() < 6){
                    otp.clearFocus();
                    otp.requestFocus();
                    otp.setError("Please Enter Valid OTP.");
                    return;
                }

                JSONObject jObj = new JSONObject();
                try {
                    jObj.put("mob_no", mobile_number);
                    jObj.put("psswd", pass);
                    jObj.put("otp", otp_no);
                    // tenant here comes straight from the resource string, not from the stored
                    // tenant setting read further down.
                    jObj.put("tenant", getBaseContext().getResources().getString(R.string.tenant));
                    jObj.put("imei", Util.getIMEISIM1(ctx , db));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Fall back to the bundled url and tenant when none are stored
                String url = db.getValue4Key("url");
                if (url == null) {
                    url =  getBaseContext().getResources().getString(R.string.url);
                    // Storing the fallback means later reads find a url, including the one that
                    // builds the request below.
                    db.insertSettingNameValue("url", url);
                } else if (url.trim().isEmpty()) {
                    url =  getBaseContext().getResources().getString(R.string.url);
                    db.insertSettingNameValue("url", url);
                }
                String tenant = db.getValue4Key("tenant");
                if (tenant == null) {
                    tenant =  getBaseContext().getResources().getString(R.string.tenant);
                    db.insertSettingNameValue("tenant", tenant);
                } else if (tenant.trim().isEmpty()) {
                    tenant =  getBaseContext().getResources().getString(R.string.tenant);
                    db.insertSettingNameValue("tenant", tenant);
                }

                // The payload wraps the single request object in an array under jArr, next to the
                // url and the broadcast action for the reply.
                JSONArray jArr = new JSONArray();
                jArr.put(jObj);
                JSONObject jsObj = new JSONObject();
                try {
                    // url is read back from the settings store, which the fallback above seeds
                    // when it is empty.
                    jsObj.put("url", db.getValue4Key("url"));
                    jsObj.put("jArr", jArr);
                    jsObj.put("rcver_str", respRcvr);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    Util.getOTPTask getOTPTask = new Util.getOTPTask(mainApp, iFPOForgetPasswordActivity.this);
                    getOTPTask.execute(new JSONObject[]{jsObj});
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        this.fab_otp = (Button) findViewById(R.id.fab_otp);
        fab_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Util.isEmpty(mobile, "Please Enter Mobile No")){
                    return;
                }
                final String mobile_num = mobile.getText().toString();
                if (mobile_num.trim().length() != 10){
                    mobile.clearFocus();
                    mobile.requestFocus();
                    mobile.setError("Enter Valid Mobile number");
                    return;
                }
                // A null key listener makes the field uneditable, so the number the code was sent
                // to cannot change before submit; it stays locked while this screen lives.
                mobile.setKeyListener(null);

                JSONObject jObj = new JSONObject();
                try {
                    jObj.put("mobile", mobile_num);
                    // sms_tmpl is sent as a number; tenant and tenant_id both carry the same
                    // resource string.
                    jObj.put("sms_tmpl", 16);
                    jObj.put("tenant", getBaseContext().getResources().getString(R.string.tenant));
                    jObj.put("tenant_id", getBaseContext().getResources().getString(R.string.tenant));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = db.getValue4Key("url");
                if (url == null) {
                    url =  getBaseContext().getResources().getString(R.string.url);
                    db.insertSettingNameValue("url", url);
                } else if (url.trim().isEmpty()) {
                    url =  getBaseContext().getResources().getString(R.string.url);
                    db.insertSettingNameValue("url", url);
                }
                String tenant = db.getValue4Key("tenant");
                if (tenant == null) {
                    tenant =  getBaseContext().getResources().getString(R.string.tenant);
                    db.insertSettingNameValue("tenant", tenant);
                } else if (tenant.trim().isEmpty()) {
                    tenant =  getBaseContext().getResources().getString(R.string.tenant);
                    db.insertSettingNameValue("tenant", tenant);
                }

                JSONArray jArr = new JSONArray();
                jArr.put(jObj);
                JSONObject jsonObject = new JSONObject();
                try {
                    // The OTP request names its reply action under "rcvr", whereas the submit
                    // request uses "rcver_str"; each goes to a different Util task.
                    jsonObject.put("rcvr", rcvrOTP);
                    jsonObject.put("url", db.getValue4Key("url"));
                    jsonObject.put("jArr", jArr);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    Util.getOtpTaskAct getOtpTaskAct = new Util.getOtpTaskAct(act);
                    getOtpTaskAct.execute(new JSONObject[]{jsonObject});
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles the reset reply: a "cus" object marks the user as logged in and opens the dashboard,
     * a "res" of "NR" shows a not-registered toast, and any other reply is ignored.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String data = intent.getStringExtra("data");
                // A broadcast without a data extra is dropped rather than parsed.
                if (data == null) {
                    return;
                }
                JSONObject obj = new JSONObject(data);
                if (obj.has("cus")) {
                    // cus is stored as its JSON text; onCreate's logged-in check reads cust_obj
                    // and login on later launches.
                    db.insertSettingNameValue("cust_obj", obj.getString("cus"));
                    db.insertSettingNameValue("login", "true");
                    db.insertSettingNameValue("reg_type", obj.getJSONObject("cus").getString("reg_type"));

                    Intent it = new Intent(getBaseContext(), iFPODashBoardActivity.class);
                    startActivity(it);
                    // Closing this screen leads to onDestroy, which unregisters both receivers.
                    finish();
                } else if (obj.has("res")) {
                    String res = obj.getString("res");
                    if (res.equalsIgnoreCase("NR")) {
                        Toast.makeText(getApplicationContext(), "Number Not Registered or Wrong user ID or password.", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows the server's success message when the reply has a success key; a reply without it, or
     * one that fails to parse, ends in a generic Try Again toast.
     */
    private BroadcastReceiver ReceivefromServiceOtp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");

            try {
                JSONObject obj = new JSONObject(data);
                if (obj.has("success")) {
                    Toast.makeText(ctx, obj.getString("success"),Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(ctx, "Try Again" ,Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Unregistering inside try keeps a failure from crashing teardown; if the first call throws,
     * the second is not attempted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromServiceOtp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }




}
