/*
 * Runs the sign-in screen. On start, a stored session with login "true" sends the user straight to
 * a dashboard picked by the stored reg_type. Otherwise the form checks the mobile number and
 * password, builds a JSON request and hands it to Util.getOTPTask. The request carries the action
 * name in respRcvr, and ReceivefromService, registered for that action, handles the reply. A "cus"
 * reply is saved as cust_obj, login and reg_type through the same DBUtilities settings, then the
 * matching dashboard opens. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.miravio.ifpomarket.ifpoext;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerTabDasboardActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.WithoutLoginTabDashboardActivity;
import com.miravio.ifpomarket.ifpoext.cust_registration.CustomerRegistrationActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorOrderRecievedDasboardActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorTabDashboardActivity;
import com.miravio.ifpomarket.ifpoext.vendr_registration.VendorRegistrationActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class iFPOSignInActivity extends Activity {

    Context ctx;
    EditText mobile, psswd;
    TextView btn_signup, frg_pwd, fab_mobile, btn_signup_as_vendor;
    AppCompatButton btn_cust, btn_vendr;
    MainApplication mainApp;
    DBUtilities db;

    /**
     * The same string is used as the receiver's IntentFilter action and sent as rcver_str in the
     * request, so the two always match.
     */
    String respRcvr = "login.resp";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.ifpo_signin);
        ctx = iFPOSignInActivity.this;

        mobile = (EditText) findViewById(R.id.mobile);
        psswd = (EditText) findViewById(R.id.psswd);
        frg_pwd = (TextView) findViewById(R.id.frg_pwd);
        btn_signup = (TextView) findViewById(R.id.btn_signup);
        btn_signup_as_vendor = (TextView) findViewById(R.id.btn_signup_as_vendor);

        String val = getBaseContext().getResources().getString(R.string.frg_pwd);
        // Wraps the resource text in a <u> tag so the link text shows underlined.
        frg_pwd.setText(Html.fromHtml("<u>" + val + "</u>"));


        frg_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent obj = new Intent(iFPOSignInActivity.this, iFPOForgetPasswordActivity.class);
                startActivity(obj);
            }
        });

        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();

        //register for login
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(respRcvr);
        // This runs before the early return for a saved session, so the receiver is registered in
        // every path that onDestroy later unregisters. RECEIVER_NOT_EXPORTED limits it to
        // broadcasts from this app.
        ContextCompat.registerReceiver(this, ReceivefromService, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // already logged in: go straight to the matching dashboard
        if (DBUtilities.getValue4Key("cust_obj") != null) {
            // The flag is compared ignoring case, so "TRUE" also counts as signed in.
            if (DBUtilities.getValue4Key("login").equalsIgnoreCase("true")) {
                if ("C".equalsIgnoreCase(DBUtilities.getValue4Key("reg_type"))) { //customer login
                    Intent obj = new Intent(iFPOSignInActivity.this, CustomerTabDasboardActivity.class);
                    startActivity(obj);
                    finish();
                } else if ("V".equalsIgnoreCase(DBUtilities.getValue4Key("reg_type"))) { // vendor login
                    Intent obj = new Intent(iFPOSignInActivity.this, VendorTabDashboardActivity.class);
                    startActivity(obj);
                    finish();
                } else if ("M".equalsIgnoreCase(DBUtilities.getValue4Key("reg_type"))) {
                    Intent obj = new Intent(iFPOSignInActivity.this, CustomerTabDasboardActivity.class);
                    startActivity(obj);
                    finish();
                }
                // Returns only when a dashboard was opened above; with a missing or other reg_type
                // the sign-in form below is set up as for a signed-out user.
                if (isFinishing()) {
                    return;
                }
            }
        }


        fab_mobile = (TextView) findViewById(R.id.fab_mobile);
        fab_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A false result from Util.isEmpty ends the click; the message text is passed to
                // it for display.
                if (!Util.isEmpty(mobile, "Please Enter Mobile Number.")) {
                    return;
                }

                String mob = mobile.getText().toString();
                // Only the trimmed length is checked, not the characters: "98765" (5 chars) fails,
                // while any 10 or more characters pass. The untrimmed text is what gets sent.
                if ((mob.trim().length()) < 10) {
                    mobile.clearFocus();
                    mobile.requestFocus();
                    mobile.setError("Enter Valid Mobile number");
                    return;
                }

                if (!Util.isEmpty(psswd, "Please Enter Password Number.")) {
                    return;
                }

                String pass = psswd.getText().toString();
                // Passwords shorter than 4 characters after trimming, such as "abc", are rejected
                // with an error on the field.
                if ((pass.trim().length()) < 4) {
                    psswd.clearFocus();
                    psswd.requestFocus();
                    psswd.setError("Password should be Minimum 4 Character");
                    return;
                }


                // A JSONException here is only logged, so the request may go out with fewer
                // fields.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("mob_no", mob);
                    obj.put("psswd", pass);
                    obj.put("tenant", getBaseContext().getResources().getString(R.string.tenant));
                    obj.put("imei", Util.getIMEISIM1(ctx, db));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The url and tenant settings are seeded from string resources only when missing
                // or blank, so a value already stored takes precedence over the resource.
                if ((DBUtilities.getValue4Key("url") == null) || (DBUtilities.getValue4Key("url").trim().isEmpty())) {
                    String url = getBaseContext().getResources().getString(R.string.url);
                    db.insertSettingNameValue("url", url);
                }
                if ((DBUtilities.getValue4Key("tenant") == null) || (DBUtilities.getValue4Key("tenant").trim().isEmpty())) {
                    db.insertSettingNameValue("tenant", getBaseContext().getResources().getString(R.string.tenant));
                }

                // The single login object goes into a one-element array under "jArr", next to the
                // server url and the receiver action name.
                JSONArray jArr = new JSONArray();
                jArr.put(obj);

                JSONObject json = new JSONObject();
                try {
                    json.put("url", DBUtilities.getValue4Key("url"));
                    json.put("jArr", jArr);
                    json.put("rcver_str", respRcvr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The task runs asynchronously; its result reaches this screen only through
                    // ReceivefromService, not through a return value here.
                    new Util.getOTPTask(mainApp, iFPOSignInActivity.this).execute(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

        // Both sign-up links start registration without finishing, so Back from registration
        // returns to this form.
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent obj = new Intent(getBaseContext(), CustomerRegistrationActivity.class);
                startActivity(obj);
            }
        });
        btn_signup_as_vendor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent obj = new Intent(getBaseContext(), VendorRegistrationActivity.class);
                startActivity(obj);
            }
        });

    }

    /**
     * Builds a title-less dialog at 90% of the screen width, e.g. 1080 px gives 972 px, with
     * wrapped height. Each button opens its dashboard directly and finishes this activity.
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.your_alert_layout);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);

        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);

        LinearLayout lnr = (LinearLayout) dialog.findViewById(R.id.form);
        AppCompatButton btn_signin_as_cust = (AppCompatButton) dialog.findViewById(R.id.signin_as_cust);
        AppCompatButton btn_signin_as_vendr = (AppCompatButton) dialog.findViewById(R.id.signin_as_vendr);

        dialog.show();
        btn_signin_as_cust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent obj = new Intent(iFPOSignInActivity.this.getBaseContext(), CustomerTabDasboardActivity.class);
                startActivity(obj);
                finish();
            }
        });

        btn_signin_as_vendr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent obj = new Intent(iFPOSignInActivity.this.getBaseContext(), VendorOrderRecievedDasboardActivity.class);
                startActivity(obj);
                finish();
            }
        });
    }

    /**
     * Handles the login reply in the "data" extra. A "cus" key means success. A "res" of "NR",
     * compared ignoring case, shows a toast, and any other reply is ignored.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Without a "data" extra the broadcast does nothing.
                String data = intent.getStringExtra("data");
                if (data != null) {
                    JSONObject obj = new JSONObject(data);
                    Util.parseJSONObject(obj, "cus");
                    if (obj.has("cus")) {
                        // The customer object is stored as its JSON string. A later onCreate only
                        // checks cust_obj for null and reads login and reg_type.
                        db.insertSettingNameValue("cust_obj", obj.getString("cus"));
                        db.insertSettingNameValue("login", "true");

                        // The user's own type, so a vendor lands on the vendor dashboard.
                        String regType = obj.getJSONObject("cus").getString("reg_type");
                        db.insertSettingNameValue("reg_type", regType);


                        // Only "V", ignoring case, opens the vendor dashboard. "C", "M" and any
                        // other value open the customer dashboard.
                        Intent obj1 = new Intent(getBaseContext(), regType.equalsIgnoreCase("V") ? VendorTabDashboardActivity.class : CustomerTabDasboardActivity.class);
                        startActivity(obj1);
                        finish();
                    } else if (obj.has("res")) {
                        String res = obj.getString("res");
                        if (res.equalsIgnoreCase("NR")) {
                            Toast.makeText(iFPOSignInActivity.this.getApplicationContext(), "Number Not Registered or Wrong user ID or password.", Toast.LENGTH_LONG).show();
                        }
                    }
                }

            } catch (Exception e) {
                // JSON errors in the reply are only logged; the user sees no message.
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        try {
            // Removes the receiver registered in onCreate. Any exception, such as the receiver not
            // being registered, is logged so that super.onDestroy still runs.
            unregisterReceiver(ReceivefromService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back depends on the launching intent. With no "key" extra the screen just closes. With
        // key "CustomerTabDasboardActivity" it opens the signed-out dashboard and closes. With any
        // other key value Back does nothing.
        Intent intent = getIntent();
        if (intent.hasExtra("key")) {
            if (intent.getStringExtra("key").equals("CustomerTabDasboardActivity")) {
                Intent obj = new Intent(this, WithoutLoginTabDashboardActivity.class);
                startActivity(obj);
                finish();
            }
        } else {
            finish();
        }
    }
}
