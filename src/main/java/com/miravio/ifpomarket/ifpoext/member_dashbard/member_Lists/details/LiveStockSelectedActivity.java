/*
 * Shows one livestock record. onCreate sets up the toolbar, binds the animal count and name views,
 * then parses the intent's "data" extra as JSON. It fills those two views from the record and
 * passes the whole record to Util.setallValue2Fields with the activity, the flag false and the
 * database handle. The views are bound before the extras are read, so the setText calls have
 * targets. The screen is left through the toolbar home item, which acts as back.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.details;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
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

public class LiveStockSelectedActivity extends AppCompatActivity {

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
    TextInputEditText no_of_anml;
    TextView anml_nm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_stock_selected);
        // The cast needs the application to be a MainApplication; it also supplies the DBUtilities
        // handle fetched below.
        cloziApp = (MainApplication) getApplication();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        // Bound before the extras are parsed so the setText calls inside the try have views to
        // write into.
        no_of_anml = findViewById(R.id.no_of_anml);
        anml_nm = findViewById(R.id.anml_nm);

        db = cloziApp.getDB();
        act = this;

        new HashMap<>();

        Bundle b = getIntent().getExtras();
        // With no extras both views stay empty and isView stays false.
        if (b != null) {
            isView = true;
            try {
                JSONObject jObjData = new JSONObject(b.get("data").toString());
                // The count is read with parseString and shown as text, not converted to a number.
                no_of_anml.setText(Util.parseString(jObjData, "animal_quantity"));
                anml_nm.setText(Util.parseString(jObjData, "anml_nm"));
                // Called after the two named fields are set, with the activity, false and the
                // database handle.
                Util.setallValue2Fields(jObjData, act, false, db);
            } catch (Exception e) {
                // A missing "data" key or malformed JSON ends here; only the fields set before the
                // failure show values.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The home arrow behaves like the back key, and the super call still runs for every item.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }



}
