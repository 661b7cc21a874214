/*
 * Serves as the entry screen for signing in, registering as a customer, registering as a vendor or
 * resetting a forgotten password. Each resume first checks connectivity. It then makes sure the
 * stored settings "ver", "url" and "tenant" hold values, taking them from string resources when
 * needed. Next it starts Util.CheckAppVersionTask with a payload built from the stored url and
 * tenant, and that task can call back into UpdateAppPopUp. The three navigation buttons get their
 * click listeners only in a resume that passes the connectivity check.
 */
package com.miravio.ifpomarket.ifpoext;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.cust_registration.CustomerRegistrationActivity;
import com.miravio.ifpomarket.ifpoext.vendr_registration.VendorRegistrationActivity;
import com.miravio.ifpomarket.model.ConnectionDetector;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class IFPOMainSignupSigninActivity extends Activity {

    TextView btn_signin,btn_signup,btn_signup_as_vendor,frg_pwd;
    int RC_SIGN_IN=101;
    DBUtilities db;
    MainApplication mainApp;
    LinearLayout progsp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ifpo_signin_signup_main_splash);


        progsp = (LinearLayout) findViewById(R.id.progsp);
        progsp.setVisibility(View.INVISIBLE);

        btn_signin = (TextView)findViewById(R.id.btn_signin);
        btn_signup = (TextView)findViewById(R.id.btn_signup);
        btn_signup_as_vendor = (TextView)findViewById(R.id.btn_signup_as_vendor);

        frg_pwd = (TextView)findViewById(R.id.frg_pwd);
        // Wrapping the resource text in u tags and passing it through Html.fromHtml makes the link
        // text render underlined.
        frg_pwd.setText(Html.fromHtml("<u>"+getBaseContext().getResources().getString(R.string.frg_pwd)+"</u>"));

        frg_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent _intent = new Intent(IFPOMainSignupSigninActivity.this, iFPOForgetPasswordActivity.class);
                startActivity(_intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // creating connection detector class instance
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

        // Returning here skips the settings seeding, the version check and the button wiring. A
        // later resume that finds a connection does all three.
        if (!cd.isConnectingToInternet()) {
            // Internet Connection is not present
             showAlertDialog(IFPOMainSignupSigninActivity.this, "No Internet Connection",
                     "Please Enable your internet connection.", false);
            // stop executing code by return
            return;
        }
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        // After this block the stored "ver" always matches the resource value. A blank or missing
        // value is inserted, and a different one is overwritten. Example: stored "1.2" with
        // resource "1.3" becomes "1.3". Because the comparison ignores case, a stored "1.3A"
        // against a resource "1.3a" is left as it is.
        if(db.getValue4Key("ver")!=null && !db.getValue4Key("ver").trim().isEmpty()) {
            String ver = getBaseContext().getResources().getString(R.string.ver);
            if(!ver.equalsIgnoreCase(db.getValue4Key("ver"))){
                db.insertSettingNameValue("ver", ver);
            }
        }
        else {
            db.insertSettingNameValue("ver", getBaseContext().getResources().getString(R.string.ver));
        }

        // An existing non-blank url is kept even when the resource differs. Only a missing or
        // blank value is filled from the resource. The tenant check below follows the same rule.
        if(db.getValue4Key("url")!=null && !db.getValue4Key("url").trim().isEmpty()){
        }
        else {
            String url = getBaseContext().getResources().getString(R.string.url);
            db.insertSettingNameValue("url", url);
        }

        if(db.getValue4Key("tenant")!=null && !db.getValue4Key("tenant").trim().isEmpty()){
        }
        else db.insertSettingNameValue("tenant", getBaseContext().getResources().getString(R.string.tenant));
        try {

            // Gives the application object this screen's progress layout before the version task
            // starts.
            mainApp.setProg(progsp);
            JSONObject jOBJ = new JSONObject();
            jOBJ.put("tenant", db.getValue4Key("tenant"));
            JSONArray jArr = new JSONArray();
            jArr.put(jOBJ);
            // The payload sent to the version task has the shape {"url": storedUrl, "jArr":
            // [{"tenant": storedTenant}]}.
            JSONObject _jobj = new JSONObject();
            _jobj.put("url", db.getValue4Key("url"));
            _jobj.put("jArr", jArr);
            // Any exception while building the payload is only printed, so no version check runs
            // in that case.
            new Util.CheckAppVersionTask(this, mainApp).execute(_jobj);

        }
        catch(Exception e){
            e.printStackTrace();
        }


        // Each listener is set again on every qualifying resume, and each set replaces the
        // previous one.
        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent NextPage = new Intent(getBaseContext(), iFPOSignInActivity.class);
                startActivity(NextPage);
            }
        });

        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent NextPage = new Intent(getBaseContext(), CustomerRegistrationActivity.class);
                startActivity(NextPage);
            }
        });


        btn_signup_as_vendor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent NextPage = new Intent(getBaseContext(), VendorRegistrationActivity.class);
                startActivity(NextPage);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    public void UpdateAppPopUp(String vcd,String vnm){
        // Called by Util.CheckAppVersionTask when the server's version is newer and forced.
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle(vcd).setMessage(vnm)
                .setCancelable(false)
                .setPositiveButton(R.string.update, (dialog, id) -> startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName()))))
                .show();
    }

    /**
     * Function to display simple Alert Dialog
     * @param context - unused
     * @param title - alert dialog title
     * @param message - alert message
     * @param status - unused
     * */
    private void showAlertDialog(Context context, String title, String message, Boolean status) {
        // Because the dialog cannot be cancelled, the user leaves it only through OK, which opens
        // system settings. Returning from settings resumes this activity, and the connectivity
        // check runs again.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(IFPOMainSignupSigninActivity.this,R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // open the device settings
                IFPOMainSignupSigninActivity.this.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }
}
