/*
 * Shows one bank record read-only. onCreate sets up the toolbar and takes the database handle from
 * the application object. It then calls loadWidgets to bind the seven fields and two buttons, and
 * only after that parses the intent's "data" extra as JSON. Each field is filled from one key of
 * that object, and the whole object is then handed to Util.setallValue2Fields. The save button,
 * the cancel button and the toolbar home item all just leave the screen.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.details;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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

public class BankSelectedItemDisplayActivity extends AppCompatActivity {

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
    /**
     * Becomes true as soon as the intent carries any extras, whether or not "data" parses.
     */
    private boolean isView = false;
    TextInputEditText bank_acc, bnk_nm, bnk_brnch,bnk_ifsc,bnk_micr ,bunes_nm;
    TextView acc_typ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_selected_item_display);
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        // The cast needs the app's Application class to be MainApplication, or it throws
        // ClassCastException; the shared DBUtilities handle comes from there.
        cloziApp = (MainApplication) getApplication();
        db = cloziApp.getDB();
        act = this;

        // Must run before the extras are read, because the setText calls below use the views bound
        // in loadWidgets.
        loadWidgets();

        Bundle b = getIntent().getExtras();
        // With no extras the form stays empty. If "data" is absent, get returns null, toString
        // throws, and the catch leaves every field unset.
        if (b != null) {
            b.containsKey("data");
            isView = true;
            try {
                // The extra is turned into a string and reparsed, so it can arrive as a String or
                // as any object whose toString gives JSON text.
                JSONObject jObjData = new JSONObject(b.get("data").toString());
                Log.e("Bank", "record loaded");
                bank_acc.setText(Util.parseString(jObjData, "bnk_acc_no"));
                bnk_nm.setText(Util.parseString(jObjData, "bnk_nm"));
                bnk_brnch.setText(Util.parseString(jObjData, "bnk_brnch_nm"));
                bnk_ifsc.setText(Util.parseString(jObjData, "ifsc_code"));
                bnk_micr.setText(Util.parseString(jObjData, "micr_code"));
                bunes_nm.setText(Util.parseString(jObjData, "buisness_name"));
                // Keys are matched exactly as spelled, including "buisness_name" and
                // "acc_typ_type".
                acc_typ.setText(Util.parseString(jObjData, "acc_typ_type"));
                // The whole record also goes to Util with the activity, the flag false and the
                // database handle, after the named fields are set.
                Util.setallValue2Fields(jObjData, act, false, db);
            } catch (Exception e) {
                // A failure is only printed. Fields set before the failing line keep their values
                // and the activity stays open.
                e.printStackTrace();
            }
        }
    }

    /**
     * Both button listeners call finish, so neither save nor cancel writes anything; the seven
     * field views are looked up by id afterwards.
     */
    public void loadWidgets() {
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
        bank_acc = findViewById(R.id.bank_acc);
        bnk_nm = findViewById(R.id.bnk_nm);
        bnk_brnch = findViewById(R.id.bnk_brnch);
        bnk_ifsc = findViewById(R.id.bnk_ifsc);
        bnk_micr = findViewById(R.id.bnk_micr);
        bunes_nm = findViewById(R.id.bunes_nm);
        acc_typ = findViewById(R.id.acc_typ);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar up arrow acts like the back key; the super call still runs afterwards for
        // every item.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }



}
