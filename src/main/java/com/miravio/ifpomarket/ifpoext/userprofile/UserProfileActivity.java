package com.miravio.ifpomarket.ifpoext.userprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's own profile: shows the stored customer and sends the edits as
 * edit_user_profile_data; the reply's "cus" becomes the stored customer.
 */
public class UserProfileActivity extends AppCompatActivity {
    EditText cust_name, cust_mobile, cust_email, cust_district, cust_address;
    LinearLayoutCompat ly_prog;
    String cmplx_list_service = "ifpo.send.profile";
    MainApplication mainApp;
    DBUtilities db;
    JSONObject joBJCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        joBJCustomer = mainApp.getJoBJCustomer();
        cust_name = findViewById(R.id.cust_name);
        cust_email = findViewById(R.id.cust_email);
        cust_mobile = findViewById(R.id.cust_mobile);
        cust_district = findViewById(R.id.cust_district);
        cust_address = findViewById(R.id.cust_address);
        ly_prog = findViewById(R.id.ly_prog);
        cust_name.setText(Util.parseString(joBJCustomer, "cust_name"));
        cust_email.setText(Util.parseString(joBJCustomer, "email_id"));
        cust_mobile.setText(Util.parseString(joBJCustomer, "mob_no"));
        cust_district.setText(Util.parseString(joBJCustomer, "dist"));
        cust_address.setText(Util.parseString(joBJCustomer, "address"));
        ContextCompat.registerReceiver(this, ReceivefromComplexService, new IntentFilter(cmplx_list_service), ContextCompat.RECEIVER_NOT_EXPORTED);
        Button update_profile = findViewById(R.id.update_profile);
        update_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendData();
            }
        });
    }

    private void sendData() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("email_id", cust_email.getText().toString());
            jo.put("cust_name", cust_name.getText().toString());
            jo.put("mob_no", cust_mobile.getText().toString());
            jo.put("dist", cust_district.getText().toString());
            jo.put("address", cust_address.getText().toString());
            jo.put("tenant", getString(R.string.tenant));
            jo.put("ts", new Date().getTime());
            jo.put("_seq_no", Util.parseString(joBJCustomer, "_seq_no"));
            jo.put("typ", "edit_profile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Util().callDirectComplexService(this, ly_prog, null, "edit_user_profile_data", cmplx_list_service, null, null, null, mainApp, jo);
    }

    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject jo = new JSONObject(intent.getStringExtra("response")).getJSONObject("allentity");
                if (jo.has("success")) {
                    db.insertSettingNameValue("cust_obj", "" + jo.getString("cus"));
                    mainApp.resetJoBJCustomer();
                    Toast.makeText(context, jo.getString("success"), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(context, "Please Try Again", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(ReceivefromComplexService);
        super.onDestroy();
    }
}
