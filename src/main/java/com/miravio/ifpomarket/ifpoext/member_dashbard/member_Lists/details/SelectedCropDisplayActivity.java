/*
 * Shows one crop record. onCreate sets up the toolbar and database handle, then parses the
 * intent's "data" extra as JSON. It passes the record to Util.setallValue2Fields with the
 * activity, the flag false and the database, and only then calls loadWidgets. Unlike the bank and
 * livestock screens, no field is set by name here, so whatever appears on screen comes from that
 * Util call. The Util call receives the activity rather than the field references, which are still
 * unbound at that point. Save and cancel both simply close the screen.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.details;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectedCropDisplayActivity extends AppCompatActivity {

    private Activity act;
    private Context ctx;
    private MainApplication cloziApp;
    private DBUtilities db;

    private AppCompatButton btnSend;
    private AppCompatButton btn_exit;

    private ImageView drw, drwClz;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    String ky;
    private int act_dt;

    private DatePickerDialog mDatePicker;
    Toolbar app_bar;
    private static final int DATE_DIALOG_ID = 1;
    private static final int DATE_DIALOG_ID_2 = 2;
    private static final int DATE_DIALOG_ID_3 = 3;
    private static final int DATE_DIALOG_ID_4 = 4;
    private int day;
    private int year;
    private int month;
    private TextView sow_dt;
    private TextView harv_dt;
    private TextView shr_id;

    private MainApplication mainApp;
    private HashMap<String, String> mapShareh;
    private JSONObject jObjShareh = null;
    private String member_smartid = "";
    private long ts = -1;
    LinearLayout ly_mbr_dtls;
    RecyclerView rv_crop, rv_land, rv_bnk, rv_lives;
    LinearLayout form;
    private JSONArray jArryLand;
    private JSONArray jArryCrop;
    private JSONObject jObjMembr;
    private boolean isView = false;
    /**
     * These references are filled only in loadWidgets, so they are still null while the record is
     * being processed in onCreate.
     */
    TextView crp_type, crp_nm, crp_sesn, crp_srng_dt, crp_hrvst_dt, crp_expctd_yld_unit;
    TextInputEditText crp_sowng_area,crp_expctd_yld, crp_varty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_crop_display);
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        // The cast needs the application to be a MainApplication, which provides the shared
        // DBUtilities handle.
        cloziApp = (MainApplication) getApplication();
db = cloziApp.getDB();
        act = this;

        new HashMap<>();

        Bundle b = getIntent().getExtras();
        // With no extras nothing is filled, but loadWidgets below still runs.
        if (b != null) {
            b.containsKey("data");
            isView = true;
            try {
                JSONObject jObjData = new JSONObject(b.get("data").toString());
                // This is the only step that touches the record; nothing called here can use the
                // crop fields declared above, since they are not yet bound.
                Util.setallValue2Fields(jObjData, act, false, db);
            } catch (Exception e) {
                // A parse failure is only printed, and control falls through to loadWidgets, so
                // the buttons still work even when the record cannot be read.
                e.printStackTrace();
            }
        }
        // Runs after the record is processed, and it runs in every case, including no extras or a
        // failed parse.
        loadWidgets();
    }

    /**
     * Looks up the nine crop views by id and wires both buttons to finish.
     */
    public void loadWidgets() {
        crp_type = findViewById(R.id.crp_type);
        crp_nm = findViewById(R.id.crp_nm);
        crp_sesn = findViewById(R.id.crp_sesn);
        crp_srng_dt = findViewById(R.id.crp_srng_dt);
        crp_hrvst_dt = findViewById(R.id.crp_hrvst_dt);
        crp_expctd_yld_unit = findViewById(R.id.crp_expctd_yld_unit);
        crp_sowng_area = findViewById(R.id.crp_sowng_area);
        crp_expctd_yld = findViewById(R.id.crp_expctd_yld);
        crp_varty = findViewById(R.id.crp_varty);

        ((Button) findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    finish();
            }
        });
        act = this;
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }



}
