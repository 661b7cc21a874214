/*
 * Collects a member's bank account details from a form and submits them to a remote service.
 * onCreate reads the current customer JSON from the application object, looks up the service
 * addresses in the local NoSQL store through loadingUrlData, binds the form views and registers a
 * receiver for the service's reply broadcast. The save button runs checkValidation, then sendData
 * builds a JSON record from the member, form and timestamp fields and passes it to Util's
 * complex-service call with webAddr and wurl. The receiver shows the reply's success or error text
 * and closes the screen on success; onDestroy unregisters it.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMemberBankAccActivity extends AppCompatActivity {

    Toolbar app_bar;
    private int act_dt;
    private DBUtilities db;
    private MainApplication cloziApp;
    private ListView mDrawerList;
    public static final String BROADCAST_HOLDERS_UPDATE = "inventory.shareholder.update";
    private ImageView drwClz, drw;
    private DrawerLayout mDrawerLayout;
    private SearchView searchView;
    private long msgsnd_ID;
    private String trans_id;
    private final long ts = -1;
    private Activity act;
    private Context ctx;
    byte FONT_TYPE;
    private JSONObject jObjMembr;
    Spinner crp_nm, crp_sesn, crp_purps, crp_type, crp_prdctn;
    TextInputEditText crp_sowng_area,  bnk_acc_no, buisness_name, bnk_brnch_nm,
            ifsc_code, crp_expctd_yld, bnk_nm, micr_code;
    private TextView sow_dt,  harv_dt;
    TextView trans_dt;
    TextView crp_srng_dt, crp_hrvst_dt;
    private TextView shr_id;
    LinearLayout form, li_chk, li_bnk, li_tran;
    Spinner pay_mode, unit_type, acc_typ_type, bank_acc;
    private DatePickerDialog mDatePicker;
    private MainApplication mainApp;
    EditText bnk_tranID;
    RecyclerView rv_lives, rv_land, rv_crop, rv_bnk;
    AppCompatButton btn_exit, btn_send, chq_dt;
    LinearLayout ly_mbr_dtls,ly_prog;
    String ky;
    private HashMap mapInbox;
    private HashMap<String, String> mapShareh;
    private static BluetoothSocket btsocket;
    private static OutputStream outputStream;
    private JSONArray jArryCrop;
    /**
     * CUSTOMER_REQUEST_CODE is the request code onActivityResult matches before reading a
     * "cust_obj" result; membr_id keeps the int default 0 unless onCreate finds both tenant keys
     * in the customer JSON.
     */
    int CUSTOMER_REQUEST_CODE = 202,membr_id;
    private JSONArray jArryLand;
    JSONObject jObjFinal = new JSONObject();
    private final String brLoadCust = "loadcustomer";
    private final String brLoadItem = "loaditem";
    private JSONObject jObjShareh = null;
    private String member_smartid = "";
    JSONObject jobjCust = new JSONObject();
    // For Date Picker
    private int year;
    private int month;
    private int day;
    // For Date Picker
    private static final int DATE_DIALOG_ID = 1;
    private static final int DATE_DIALOG_ID_2 = 2;
    private static final int DATE_DIALOG_ID_4 = 2;
    private static final int DATE_DIALOG_ID_5 = 3;
    /**
     * ifpo_tenant_id, ifpo_teneant_no and nm stay empty strings when the customer JSON lacks
     * either tenant key, and those empty values then flow into the URL query and the sent record.
     */
    String kin_no="", ifpo_tenant_id="", ifpo_teneant_no="",nm="";
    /************************************ Start Integration Variables ********************************************/
    String cmplx_list_service = "ifpo.send.bank_data";



    /**
     * Stores the picked date and writes it as year-month-day into sow_dt when act_dt is 1 or
     * harv_dt when act_dt is 2; DatePicker months are zero-based, so a picked month value of 2 is
     * shown as 3, and day 5 is shown as "5" with no zero padding.
     */
    DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int myear,
                              int mmonth, int mday) {
            year = myear;
            month = mmonth;
            day = mday;
            if(act_dt == 1) {
                sow_dt.setText("" + year + "-"
                        + (month + 1) + "-" + day);
                sow_dt.setTextColor(Color.BLUE);
            }
            if(act_dt == 2) {
                harv_dt.setText("" + year + "-"
                        + (month + 1) + "-" + day);
                harv_dt.setTextColor(Color.BLUE);
            }

            // Removing the managed dialog drops the cached instance, so onCreateDialog builds a
            // fresh picker the next time one is requested.
            act.removeDialog(DATE_DIALOG_ID);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_bank_acc);
        cloziApp = (MainApplication) getApplication();
        db = cloziApp.getDB();
        Util.setLanguageForm(cloziApp, db, getBaseContext());
        act = this;
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        // The customer JSON comes from the application object; the four member fields below are
        // read only when both tenant keys are present, otherwise they keep their defaults.
        jobjCust =cloziApp.getJoBJCustomer();
        kin_no = Util.parseString(jobjCust, "kin_no");
        if (jobjCust.has("ifpo_tenant_id") && jobjCust.has("ifpo_teneant_no")) {
            ifpo_tenant_id = Util.parseString(jobjCust, "ifpo_tenant_id");
            ifpo_teneant_no = Util.parseString(jobjCust, "ifpo_teneant_no");
            membr_id = Util.parseInt(jobjCust, "membr_id");
            nm = Util.parseString(jobjCust, "cust_name");

        }

        if (mapShareh != null) {
            jObjShareh = new JSONObject(mapShareh);
            member_smartid = Util.parseString(jObjShareh, "membr_id");
        }

        // loadingUrlData must run after the tenant id and number are read above, because its query
        // is keyed on them.
        loadWidgets();
        loadingUrlData();
        IntentFilter intentF4 = new IntentFilter();
        intentF4.addAction(cmplx_list_service);
        // Registered before the user can tap save, so a reply to any submission has a listener;
        // the matching unregister is in onDestroy.
        registerReceiver(ReceivefromComplexService, intentF4);
    }

    /**
     * Binds the buttons and form inputs; ctx is set here and later used by loadBnkMaster when it
     * builds its adapter.
     */
    private void loadWidgets() {
        ctx = getApplicationContext();
        AppCompatButton btn_save = (AppCompatButton)findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendData();
            }
        });

        AppCompatButton btn_cancel = (AppCompatButton)findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        // form is the container whose inputs Util.getallText2JSONUpdateDD gathers in sendData.
        form = (LinearLayout) findViewById(R.id.form);
        // Spinners

        acc_typ_type = (Spinner) findViewById(R.id.acc_typ_type);

        bnk_acc_no = (TextInputEditText) findViewById(R.id.bnk_acc_no);
        bnk_brnch_nm = (TextInputEditText) findViewById(R.id.bnk_brnch_nm);
        bnk_nm = (TextInputEditText) findViewById(R.id.bnk_nm);
        ifsc_code = (TextInputEditText) findViewById(R.id.ifsc_code);
        micr_code = (TextInputEditText) findViewById(R.id.micr_code);
        buisness_name = (TextInputEditText) findViewById(R.id.buisness_name);
        ly_prog = (LinearLayout) findViewById(R.id.ly_prog);


    }

    /**
     * Checks fields in a fixed order and stops at the first failure with a red toast; the
     * spinner's "Select" placeholder is matched case-insensitively, text fields need at least one
     * character (spaces count), the business name is not checked, and hasFocus is not read.
     */
    private  boolean checkValidation(boolean hasFocus) {

        if (acc_typ_type.getSelectedItem().toString().equalsIgnoreCase("Select")) {
            Util.customToastshow(act,"Select Account Type", Color.RED, 0);
            return false;
        } else if (bnk_acc_no.getText().toString().length() < 1) {
            Util.customToastshow(act,"Enter Account Number", Color.RED, 0);
            return false;
        } else if (bnk_nm.getText().toString().length() < 1) {
            Util.customToastshow(act,"Enter Bank Name", Color.RED, 0);
            return false;
        } else if (bnk_brnch_nm.getText().toString().length() < 1) {
            Util.customToastshow(act,"Enter Bank Branch", Color.RED, 0);
            return false;
        } else if (ifsc_code.getText().toString().length() < 1) {
            Util.customToastshow(act,"Enter IFSC Code", Color.RED, 0);
            return false;
        } else if (micr_code.getText().toString().length() < 1) {
            Util.customToastshow(act,"Enter MICR Code", Color.RED, 0);
            return false;
        }
        return true;

    }

    /**
     * Returns false on every path, including after a successful hand-off, so the outcome reaches
     * the screen only through the reply broadcast, not the return value.
     */
    private boolean sendData() {
        if (!checkValidation(true))
            return false;
        JSONObject sendObj = new JSONObject();
        // The form's inputs are gathered first; the explicit puts that follow replace any keys of
        // the same name, so the values set below take precedence.
        Util.getallText2JSONUpdateDD(sendObj, form, act, false, db);
        Log.e("sendObj", "" + sendObj);
        try {
            sendObj.put("membr_id",membr_id);
            sendObj.put("nm",nm);
            sendObj.put("membrObj",jobjCust);
            sendObj.put("tenant_no", kin_no);
            sendObj.put("data_tag", "bank_account");
            sendObj.put("status", "Pending");
            sendObj.put("acc_typ_type", acc_typ_type.getSelectedItem().toString());
            sendObj.put("bnk_acc_no", bnk_acc_no.getText().toString());
            sendObj.put("bnk_nm", bnk_nm.getText().toString());
            sendObj.put("bnk_brnch_nm", bnk_brnch_nm.getText().toString());
            sendObj.put("ifsc_code", ifsc_code.getText().toString());
            sendObj.put("micr_code", micr_code.getText().toString());
            sendObj.put("buisness_name", buisness_name.getText().toString());

            // One millisecond reading feeds every timestamp pair, so a new record's creation,
            // update and server-update times are identical; each _dt field is that value formatted
            // by Util.ConvertToDateHr.
            long millis = new Date().getTime();
            sendObj.put("ts", millis);
            sendObj.put("empid", Util.getEmpDtls(db, "empid"));
            sendObj.put("user", Util.getEmpDtls(db, "name"));
            sendObj.put("ts_dt", Util.ConvertToDateHr(millis));
            sendObj.put("crt_ts", millis);
            sendObj.put("crt_dt", Util.ConvertToDateHr(millis));
            sendObj.put("updt_ts", millis);
            sendObj.put("updt_dt", Util.ConvertToDateHr(millis));
            sendObj.put("srv_updt_ts", millis);
            sendObj.put("srv_updt_dt", Util.ConvertToDateHr(millis));
            // webAddr and wurl are whatever loadingUrlData found in onCreate, or empty strings if
            // no URL record was read; ly_prog is the progress layout handed to the call.
            new Util().callComplexServiceReturnIntigration(act,ly_prog, null,"crete_member_details_from_g2h",
                    cmplx_list_service, null,sendObj,null, cloziApp,true,webAddr,wurl);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                mDatePicker = Util.setFYforDatePicker(myDateSetListener,act, db);
                return mDatePicker;
            case DATE_DIALOG_ID_2:
                mDatePicker = Util.setFYforDatePicker(myDateSetListener,act, db);
                return mDatePicker;
            default:
                break;
        }
        return null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(ReceivefromComplexService);
        try {
            // The Bluetooth socket and stream are static, so they belong to the class rather than
            // this instance; nulling the socket after closing keeps a later onDestroy from closing
            // it again.
            if (btsocket != null) {
                outputStream.close();
                btsocket.close();
                btsocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses the "response" extra as JSON; "success" is checked before "error", so a reply holding
     * both is treated as success and closes the screen, while an error leaves the form open for
     * correction and resubmission; unparsable replies are only printed.
     */
    private final BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String responseString = intent.getStringExtra("response");
                if(responseString != null ){
                    JSONObject jObj = new JSONObject(responseString);
                    if(jObj.has("success")){
                        Toast.makeText(context,jObj.getString("success"),Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }else if(jObj.has("error")){
                        Toast.makeText(context,jObj.getString("error"),Toast.LENGTH_LONG).show();
                        return;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    JSONObject jObCust = new JSONObject();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to CUSTOMER_REQUEST_CODE carrying "cust_obj" is read; if that
        // string fails to parse, jObCust keeps its previous value.
        if(requestCode == CUSTOMER_REQUEST_CODE && resultCode == RESULT_OK){
            if((data.getExtras().toString() != null || data.getExtras().toString() !="") && data.getExtras().containsKey("cust_obj")){
                try {
                    jObCust = new JSONObject(data.getStringExtra("cust_obj"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }



    }

    /**
     * Both receivers have empty handlers, so any broadcast delivered to them is ignored.
     */
    BroadcastReceiver brLoadCt = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
    BroadcastReceiver brLoadIt = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * Queries active bank_master_desksync records keyed by key2 and shows each record's "bank_acc"
     * value in the bank_acc spinner through item_spinner_itm.
     */
    private void loadBnkMaster() {

        try {
            JSONObject qryObj = new JSONObject();
            try {
                qryObj.put("type", "bank_master_desksync");
                qryObj.put("status", "ACT");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jArrayBnk =  db.getNOSQLDataDynQry("key2", qryObj, null,null);

            List<HashMap<String, String>> maplst = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> map = new HashMap<String, String>();
            for (int s = 0; s < jArrayBnk.length(); s++) {
                try {
                    // map is reused across iterations, so if a record fails to convert, the
                    // previous record's map is added again at that index and the list length still
                    // equals the array length.
                    map = Util.jObj2Map(jArrayBnk.getJSONObject(s));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                maplst.add(s, map);
            }
            String[] frm = { "bank_acc" };// key--table column name
            int[] to = { R.id.spinner_item };
            SimpleAdapter adapter = new SimpleAdapter(ctx, maplst,
                    R.layout.item_spinner_itm, frm, to);
            bank_acc.setAdapter(adapter);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
    JSONArray jArrayBnk = new JSONArray();

    /**
     * Asks for confirmation before closing; Yes finishes the activity, while No or tapping outside
     * the dialog (it is cancelable) keeps the form and its entered values.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do You Want to Close Form?");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * The toolbar home button goes through onBackPressed, so it asks for the same confirmation;
     * the sync item breaks out and falls through to the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.sync:
                break;
            case android.R.id.home:
                onBackPressed();
                return true;

            case 9:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        // Returning true below makes the inflated sync menu visible in the action bar.
        getMenuInflater().inflate(R.menu.sync_menu,menu);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

        }
        return true;
    }
    String webAddr = "", wurl = "";

    /**
     * Reads the active all_fpo_urls_data record for this tenant id and number and takes url and
     * wurl from the first match; if the query returns an empty array, getJSONObject(0) throws
     * JSONException, which is caught, leaving both addresses as empty strings.
     */
    public void loadingUrlData() {
        try {
            JSONArray jArryUrls = new JSONArray();
            try {
                JSONObject qryObj = new JSONObject();
                qryObj.put("type", "all_fpo_urls_data");
                qryObj.put("key1", ifpo_tenant_id);
                qryObj.put("key2", ifpo_teneant_no);
                qryObj.put("status", "ACT");
                jArryUrls = db.getNOSQLDataDynQry("key2", qryObj, null, null);
                JSONObject jobjParam = jArryUrls.getJSONObject(0);
                if (jobjParam.length() > 0) {
                    webAddr = Util.parseString(jobjParam, "url");
                    wurl = Util.parseString(jobjParam, "wurl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
