/*
 * An Android form for offering farm produce for sale. The user picks a category and then an item
 * from two list screens, and a unit and farming type from spinners filled from the local store.
 * Harvest and expiry dates come from date pickers, and quantity and description are typed in.
 * sendData validates the form and posts it as one JSON request. Master lists are refreshed by five
 * service calls, each keyed by its last sync timestamp. Replies to those calls arrive on one
 * broadcast action and rebuild the spinners, and the save reply arrives on a second action that
 * closes the screen on success. Both receivers are registered in onCreate and unregistered in
 * onDestroy.
 */
package com.miravio.ifpomarket.ifpoext;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOPostProduceSales extends AppCompatActivity {
    private Toolbar app_bar;
    Activity act;
    DBUtilities db;
    /**
     * The request codes tell the two list activities' results apart in onActivityResult, so the
     * two values must stay different.
     */
    int ITEM_REQUEST_CODE=303;
    int CAT_REQUEST_CODE=311;
    TextView cat_nm,item_nm;
    Spinner item_msr_unit,frmng_typ;
    EditText variety;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    TextView harv_dt;
    EditText qty,desc;
    TextView exp_dt;
    /**
     * Broadcast action on which master-list sync replies arrive. Both sync methods pass it as the
     * reply action, and onCreate registers ReceivefromService for it.
     */
    String item_list_service ="ifpo.item.list";
    /**
     * Action for the save reply. sendData passes it to callDirectComplexService, and
     * ReceivefromComplexService listens on it.
     */
    String cmplx_list_service ="ifpo.send.salesdata";
    JSONObject joBJItem = null;
    /**
     * Category name taken from the last category result. The next category result is compared with
     * it to decide whether the chosen item must be cleared, and the item list click passes it as
     * "category". It is null until a category is picked.
     */
    String itemCatg;
    private DatePickerDialog mDatePicker;
    /**
     * Date the managed expiry dialog opens on. The month is zero based, as Calendar and DatePicker
     * use it, so the displayed text adds one.
     */
    private int day;
    private int month;
    private int year;
    MainApplication mainApp;

    AppCompatButton btn_exit;
    AppCompatButton btn_send;
    private static final int DATE_DIALOG_ID = 1;

    /**
     * Selects which field myDateSetListener fills: 1 for harvest, 2 for expiry. Only the expiry
     * click opens the managed dialog that uses this listener. The harvest click sets 1 but shows
     * its own dialog with its own listener.
     */
    private int act_dt;
    /**
     * Stores the picked date in the fields and writes it as dd-MM-yyyy. For example, dayOfMonth 5
     * and monthOfYear 0 give "05-01-" followed by the year.
     */
    DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            IFPOPostProduceSales.this.year = year;
            month = monthOfYear;
            day = dayOfMonth;
            if (act_dt == 1) {
                harv_dt.setText(String.format("%02d", day) + "-" + String.format("%02d", (month + 1)) + "-" + (IFPOPostProduceSales.this.year));
            }else if (act_dt ==2) {
                exp_dt.setText(String.format("%02d", day) + "-" + String.format("%02d", (month + 1)) + "-" + (IFPOPostProduceSales.this.year));
            }
            // Removing the managed dialog makes the next showDialog(DATE_DIALOG_ID) call
            // onCreateDialog again with the newly set year, month and day. A kept dialog would
            // reopen on the date picked before.
            act.removeDialog(DATE_DIALOG_ID);
        }
    };

    /**
     * Receives master sync replies. It reads both spinners' current selections, refills the
     * spinners from the store through setDropdown, then restores the selections by text. A refresh
     * that lands while the user is editing therefore keeps their choices. Any exception is printed
     * and dropped.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                Object unitSel = item_msr_unit.getSelectedItem();
                Object frmngSel = frmng_typ.getSelectedItem();
                // setDropdown replaces the adapters, which would move each spinner back to its
                // first entry, so the selections must be read before this call.
                setDropdown();
                reselect(item_msr_unit, unitSel);
                reselect(frmng_typ, frmngSel);
            intent.getStringExtra("data");

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    };

    /**
     * Selects the first adapter entry whose string equals sel's string. Comparing by text lets a
     * freshly built adapter with new objects still match. If sel is null, there is no adapter, or
     * nothing matches, the spinner keeps the position setDropDown gave it.
     */
    private void reselect(Spinner sp, Object sel) {
        if (sel == null || sp.getAdapter() == null) return;
        for (int i = 0; i < sp.getAdapter().getCount(); i++) {
            if (sel.toString().equals(String.valueOf(sp.getAdapter().getItem(i)))) {
                sp.setSelection(i);
                return;
            }
        }
    }

    /**
     * Handles the save reply. The "response" extra is parsed as JSON, and its "allentity" value is
     * parsed again as JSON. A "success" key shows its message and finishes the activity. An
     * "error" key shows its message and keeps the form open so the user can resend. A missing
     * response or any other shape shows "Please Try Again". A parse failure only prints the stack
     * trace and shows no message.
     */
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            try {
                JSONObject complexObj = null;
                String resp = intent.getStringExtra("response");

                if (resp != null) {
                    complexObj = new JSONObject(resp);
                    if (complexObj.has("allentity")) {
                        // allentity is read with getString and parsed again, so the reply carries
                        // it as JSON text nested inside the outer object.
                        JSONObject allEntObj = new JSONObject(complexObj.getString("allentity"));
                        if (allEntObj.has("success")) {
                            Toast.makeText(ctx, allEntObj.getString("success"), Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        } else if (allEntObj.has("error")) {
                            Toast.makeText(ctx, allEntObj.getString("error"), Toast.LENGTH_LONG).show();
                            return;
                        }

                    }
                }
                Toast.makeText(ctx, "Please Try Again", Toast.LENGTH_LONG).show();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_produce_for_sales);
        // The activity reference is kept as the context passed to Util calls, the list intents and
        // the date dialogs.
        act =this;
        cat_nm = findViewById(R.id.cat_nm);

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        item_nm = findViewById(R.id.item_nm);
        item_msr_unit = findViewById(R.id.item_msr_unit);
        frmng_typ = findViewById(R.id.frmng_typ);
        variety = findViewById(R.id.variety);
        ly_prog = findViewById(R.id.ly_prog);
        harv_dt = findViewById(R.id.harv_dt);
        exp_dt = findViewById(R.id.exp_dt);
        qty = findViewById(R.id.qty);
        desc = findViewById(R.id.desc);
        // The application object is cast to MainApplication, which supplies the store handle that
        // setDropdown and sendData query.
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();

        // The receivers are registered before any sync starts, so no reply from the syncs below or
        // from onResume is missed. A separate IntentFilter per receiver keeps each one on its own
        // action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(item_list_service);
        registerReceiver(ReceivefromService, filter);
        filter = new IntentFilter();
        filter.addAction(cmplx_list_service);
        registerReceiver(ReceivefromComplexService, filter);

        btn_exit = findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_send = findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });
        harv_dt = findViewById(R.id.harv_dt);
        exp_dt = findViewById(R.id.exp_dt);
        // Each click builds a new harvest dialog opened on today's date. Its inline listener
        // writes only harv_dt, in the same dd-MM-yyyy form, and does not touch the shared year,
        // month and day.
        harv_dt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act_dt =1;
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(IFPOPostProduceSales.this.act, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        harv_dt.setText(String.format("%02d",dayOfMonth) + "-" + String.format("%02d",(monthOfYear + 1)) + "-" + year);
                        }
                }, IFPOPostProduceSales.this.year, IFPOPostProduceSales.this.month, IFPOPostProduceSales.this.day);
                dialog.show();

            }
        });
        // Loads today's date into year, month and day, then calls showDialog. The first call, or
        // the first after removeDialog, reaches onCreateDialog, which builds the dialog from those
        // fields. myDateSetListener then fills exp_dt because act_dt is 2.
        exp_dt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act_dt =2;
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                showDialog(DATE_DIALOG_ID);

            }
        });
        // When the store holds no active categories, a silent sync is started. setDropdown still
        // runs at once with whatever is stored, and ReceivefromService refills the spinners as the
        // replies come in.
        JSONObject catQry = new JSONObject();
        try {
            catQry.put("type", "catagory_master");
            catQry.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray catdata = db.getNOSQLDataDynDistinctQry("key1", "key1", catQry);
        if(catdata.length()==0){
            syncMasterDataProgress();
        }
        setDropdown();

        // The category list returns under CAT_REQUEST_CODE. onActivityResult then opens the item
        // list itself.
        cat_nm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent2 = new Intent(IFPOPostProduceSales.this, GetMasterCategoryListAdapter.class);
                startActivityForResult(myIntent2, CAT_REQUEST_CODE);
            }
        });
        // Opens the item list filtered by itemCatg, which is null when no category has been chosen
        // yet.
        item_nm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    Intent itmListIntent = new Intent(act,GetMasterItemListAdapterPurchase.class);
                    itmListIntent.putExtra("category",itemCatg);
                    startActivityForResult(itmListIntent,ITEM_REQUEST_CODE);

            }
        });
    }
    /**
     * Run from the sync menu item. For each of the five lists, it sets last_ts to the value stored
     * under "<key>_last_sync_ts" parsed as a long, or to -1 when nothing is stored. For example, a
     * stored "42" sends last_ts 42. The five requests go out in turn with ly_prog passed for
     * progress display, and every reply arrives on item_list_service.
     */
    public void syncMasterData(){
        JSONObject jsonData = new JSONObject();
        JSONObject itemData = new JSONObject();
        JSONObject itemUnitData = new JSONObject();
        JSONObject itemFarmTypData = new JSONObject();
        JSONObject itemVarietyData = new JSONObject();

        String SYNC_TS_KEY = "get_catagory_for_dvc";
        String ITEM_SYNC_TS_KEY = "get_item_for_dvc";
        String UNIT_TS_KEY = "get_unit_for_dvc";
        String FARM_TYPE_TS_KEY = "get_farm_typ_for_dvc";
        String VARIETY_TS_KEY = "get_variety_for_dvc";

        // A stored value that is not numeric makes Long.parseLong throw NumberFormatException,
        // which the JSONException catches below do not handle.
        String last_ts = DBUtilities.getValue4Key(SYNC_TS_KEY+"_last_sync_ts");
        String item_last_ts = DBUtilities.getValue4Key(ITEM_SYNC_TS_KEY+"_last_sync_ts");
        String unit_last_ts = DBUtilities.getValue4Key(UNIT_TS_KEY+"_last_sync_ts");
        String farm_typ_last_ts = DBUtilities.getValue4Key(FARM_TYPE_TS_KEY+"_last_sync_ts");
        String variety_last_ts = DBUtilities.getValue4Key(VARIETY_TS_KEY+"_last_sync_ts");
        try {
            itemUnitData.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (unit_last_ts != null) {
            try {
                itemUnitData.put("last_ts", Long.parseLong(unit_last_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            itemFarmTypData.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (farm_typ_last_ts != null) {
            try {
                itemFarmTypData.put("last_ts", Long.parseLong(farm_typ_last_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            itemVarietyData.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (variety_last_ts != null) {
            try {
                itemVarietyData.put("last_ts", Long.parseLong(variety_last_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            jsonData.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (last_ts != null) {
            try {
                jsonData.put("last_ts", Long.parseLong(last_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            itemData.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (item_last_ts != null) {
            try {
                itemData.put("last_ts", Long.parseLong(item_last_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        new Util().callComplexServiceReturn(act, ly_prog, reltv, SYNC_TS_KEY, item_list_service, null, jsonData, null, mainApp, false);
        new Util().callComplexServiceReturn(act, ly_prog, reltv, UNIT_TS_KEY, item_list_service, null, itemUnitData, null, mainApp, false);
        new Util().callComplexServiceReturn(act, ly_prog, reltv, FARM_TYPE_TS_KEY, item_list_service, null, itemFarmTypData, null, mainApp, false);
        new Util().callComplexServiceReturn(act, ly_prog, reltv, VARIETY_TS_KEY, item_list_service, null, itemVarietyData, null, mainApp, false);
        new Util().callComplexServiceReturn(act, ly_prog, reltv, ITEM_SYNC_TS_KEY, item_list_service, null, itemData, null, mainApp, false);

    }
    /**
     * Builds the same five requests as syncMasterData but passes null instead of ly_prog. onCreate
     * calls it when the store is empty, and onResume calls it on every resume.
     */
    public void syncMasterDataProgress(){
        JSONObject jsonData = new JSONObject();
        JSONObject itemData = new JSONObject();
        JSONObject itemUnitData = new JSONObject();
        JSONObject itemFarmTypData = new JSONObject();
        JSONObject itemVarietyData = new JSONObject();

        String SYNC_TS_KEY = "get_catagory_for_dvc";
        String ITEM_SYNC_TS_KEY = "get_item_for_dvc";
        String UNIT_TS_KEY = "get_unit_for_dvc";
        String FARM_TYPE_TS_KEY = "get_farm_typ_for_dvc";
        String VARIETY_TS_KEY = "get_variety_for_dvc";

        String last_ts = DBUtilities.getValue4Key(SYNC_TS_KEY+"_last_sync_ts");
        String item_last_ts = DBUtilities.getValue4Key(ITEM_SYNC_TS_KEY+"_last_sync_ts");
        String unit_last_ts = DBUtilities.getValue4Key(UNIT_TS_KEY+"_last_sync_ts");
        String farm_typ_last_ts = DBUtilities.getValue4Key(FARM_TYPE_TS_KEY+"_last_sync_ts");
        String variety_last_ts = DBUtilities.getValue4Key(VARIETY_TS_KEY+"_last_sync_ts");
        try {
            itemUnitData.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (unit_last_ts != null) {
            try {
                itemUnitData.put("last_ts", Long.parseLong(unit_last_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            itemFarmTypData.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (farm_typ_last_ts != null) {
            try {
                itemFarmTypData.put("last_ts", Long.parseLong(farm_typ_last_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            itemVarietyData.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (variety_last_ts != null) {
            try {
                itemVarietyData.put("last_ts", Long.parseLong(variety_last_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            jsonData.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (last_ts != null) {
            try {
                jsonData.put("last_ts", Long.parseLong(last_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            itemData.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (item_last_ts != null) {
            try {
                itemData.put("last_ts", Long.parseLong(item_last_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        new Util().callComplexServiceReturn(act, null, reltv, SYNC_TS_KEY, item_list_service, null, jsonData, null, mainApp, false);
        new Util().callComplexServiceReturn(act, null, reltv, UNIT_TS_KEY, item_list_service, null, itemUnitData, null, mainApp, false);
        new Util().callComplexServiceReturn(act, null, reltv, FARM_TYPE_TS_KEY, item_list_service, null, itemFarmTypData, null, mainApp, false);
        new Util().callComplexServiceReturn(act, null, reltv, VARIETY_TS_KEY, item_list_service, null, itemVarietyData, null, mainApp, false);
        new Util().callComplexServiceReturn(act, null, reltv, ITEM_SYNC_TS_KEY, item_list_service, null, itemData, null, mainApp, false);

    }
    /**
     * Rebuilds the spinners from active records in the store, using distinct key1 values per
     * master type.
     */
    public void setDropdown(){


                JSONObject catQry = new JSONObject();
                try {
                    catQry.put("type", "catagory_master");
                    catQry.put("status", "ACT");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                db.getNOSQLDataDynDistinctQry("key1", "key1", catQry);


                JSONObject qry = new JSONObject();
                try {
                    qry.put("type", "unit_master");
                    qry.put("status", "ACT");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unit values fill item_msr_unit. The receiver's reselect relies on this call to
                // replace the adapter.
                Util.setDropDown(db.getNOSQLDataDynDistinctQry("key1", "key1", qry), item_msr_unit,act);


                JSONObject frmgQry = new JSONObject();
                try {
                    frmgQry.put("type", "frmng_typ_master");
                    frmgQry.put("status", "ACT");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Farming type values fill frmng_typ. sendData maps the entry "Select" to an empty
                // string.
                Util.setDropDown(db.getNOSQLDataDynDistinctQry("key1", "key1", frmgQry), frmng_typ,act);

                JSONObject varQry = new JSONObject();
                try {
                    varQry.put("type", "variety_master");
                    varQry.put("status", "ACT");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                db.getNOSQLDataDynDistinctQry("key1", "key1", varQry);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.refresh, menu);

        return true;
    }

    /**
     * Called through showDialog for the managed expiry dialog and built from the current year,
     * month and day. The activity keeps the dialog until myDateSetListener removes it. Any other
     * id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                mDatePicker = new DatePickerDialog(this,myDateSetListener,year,month,day);
                return mDatePicker;
        }
        return null;
    }
    /**
     * jObItem holds the item JSON returned by the item list and is reset to empty when the
     * category changes. sendData reads its sequence and file name fields. jObCat keeps the last
     * category JSON.
     */
    JSONObject jObItem = new JSONObject();
    JSONObject jObCat = new JSONObject();
    /**
     * Stops if checkValidation fails. It then builds reqData from the form fields, the chosen
     * item's JSON, the matching item master record and the stored customer record, and posts it as
     * "ifpo_save_sale_produce_items_data". A JSONException part way through skips the remaining
     * fields, but the request is still sent with whatever was already put.
     */
    public void sendData(){


        boolean status = checkValidation();
        if(status == false) return;

        JSONObject reqData = new JSONObject();
        try{
            reqData.put("cat_nm",cat_nm.getText().toString());
            reqData.put("item_nm",item_nm.getText().toString());
            reqData.put("_item_seq_no",Util.parseLong(jObItem, "_seq_no"));
            reqData.put("_item_seq_fmt_id",Util.parseString(jObItem, "_seq_fmt_id"));
            reqData.put("file_name",Util.parseString(jObItem, "file_name"));
            reqData.put("med_fname",Util.parseString(jObItem, "med_fname"));
            reqData.put("thumb_fname",Util.parseString(jObItem, "thumb_fname"));
            reqData.put("raw_fname",Util.parseString(jObItem, "raw_fname"));
            reqData.put("item_msr_unit",item_msr_unit.getSelectedItem().toString());

            String frmngTyp = frmng_typ.getSelectedItem().toString();
            // A farming type left on the "Select" entry is sent as an empty string.
            reqData.put("frmng_typ",frmngTyp.equalsIgnoreCase("Select")?"":frmngTyp);
            reqData.put("variety", variety.getText().toString());
            reqData.put("qty",qty.getText().toString());
            reqData.put("desc",desc.getText().toString());
            // Dates
            long harv_ts = -1L;
            long exp_ts = -1L;
            // Each date is sent both as text and as epoch milliseconds parsed with dd-MM-yyyy in
            // the device's default time zone. The "Select Date" text becomes "", and text that
            // fails to parse leaves its timestamp at -1. An untouched field therefore sends "" and
            // -1.
            String harv = harv_dt.getText().toString();
            harv = harv.equalsIgnoreCase("Select Date")?"":harv;
            if(!harv.equalsIgnoreCase("Select Date")) {
                try {
                    harv_ts = (new SimpleDateFormat("dd-MM-yyyy")).parse(harv).getTime();
                }catch(Exception e){

                }
            }
            String exp = exp_dt.getText().toString();
            exp = exp.equalsIgnoreCase("Select Date")?"":exp;
            if(!exp.equalsIgnoreCase("Select Date")) {
                try {
                    exp_ts = (new SimpleDateFormat("dd-MM-yyyy")).parse(exp).getTime();
                }catch (Exception e){

                }
            }
            reqData.put("harv_dt",harv);
            reqData.put("exp_dt",exp);
            reqData.put("harv_ts",harv_ts);
            reqData.put("exp_ts",exp_ts);
            // Tenant
            reqData.put("tenant", getBaseContext().getResources().getString(R.string.tenant));
            // ts is the device time when the request is built, in milliseconds.
            reqData.put("ts", new Date().getTime());

            // Item Details
            try{
                // Looks up the active item_master record whose key1 is the category and key2 is
                // the item name. When one is found, its four file names replace the values copied
                // from jObItem. Otherwise those values stay, and a failure is printed and ignored.
                JSONObject itMstrQry = new JSONObject();
                itMstrQry.put("type","item_master");
                itMstrQry.put("key1",cat_nm.getText().toString());
                itMstrQry.put("key2",item_nm.getText().toString());
                itMstrQry.put("status","ACT");
                JSONArray itmData = db.getNOSQLDataDynQry("key2",itMstrQry, null, null);
                if(itmData.length() >0){
                    JSONObject itm = new JSONObject(itmData.getString(0));
                    reqData.put("file_name", Util.parseString(itm, "file_name"));
                    reqData.put("raw_fname", Util.parseString(itm, "raw_fname"));
                    reqData.put("thumb_fname", Util.parseString(itm, "thumb_fname"));
                    reqData.put("med_fname", Util.parseString(itm, "med_fname"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Customer Details
            String cust_obj_str = DBUtilities.getValue4Key("cust_obj");
            JSONObject buyDtls = new JSONObject();
            // Customer fields come from the JSON stored under "cust_obj", and none are sent when
            // that key is absent. mob_no is put twice. The value from dvc_dtls comes second and
            // replaces the one from the top-level object.
            if(cust_obj_str != null){
                try {
                    JSONObject cust_obj = new JSONObject(cust_obj_str);
                    reqData.put("mob_no",Util.parseString(cust_obj, "mob_no"));
                    JSONObject joDvcDtlsObj = Util.parseJSONObject(cust_obj, "dvc_dtls");
                    reqData.put("state",Util.parseString(joDvcDtlsObj, "state"));
                    reqData.put("dis",Util.parseString(joDvcDtlsObj, "dist"));
                    reqData.put("mob_no",Util.parseString(joDvcDtlsObj, "mob_no"));
                    reqData.put("address",Util.parseString(joDvcDtlsObj, "address"));
                    reqData.put("cust_name",Util.parseString(joDvcDtlsObj, "cust_name"));
                    reqData.put("lat",Util.parseDouble(joDvcDtlsObj, "lat"));
                    reqData.put("lon",Util.parseDouble(joDvcDtlsObj, "lon"));
                    reqData.put("_cust_seq_fmt_id",Util.parseString(cust_obj, "_seq_fmt_id"));
                    reqData.put("_cust_seq_no",Util.parseLong(cust_obj, "_seq_no"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {

            // The reply to this call arrives on cmplx_list_service and is handled by
            // ReceivefromComplexService.
            new Util().callDirectComplexService(IFPOPostProduceSales.this.act, IFPOPostProduceSales.this.ly_prog, IFPOPostProduceSales.this.reltv, "ifpo_save_sale_produce_items_data", IFPOPostProduceSales.this.cmplx_list_service, null, null, null, IFPOPostProduceSales.this.mainApp, reqData);
        }catch (Exception e){
            e.printStackTrace();
        }

        }

    /**
     * Checks the form in order and stops at the first failure: a unit must be chosen, the quantity
     * must not parse to zero, the quantity field passes Util.isEmpty, and both category and item
     * are set. For example, a quantity of "0" sets the error "Please Enter valid Quantity" and
     * returns false.
     */
    public boolean checkValidation() {
        // Check Unit Type
        if(Util.isNotSelected(item_msr_unit, "Select Unit", act, null)) return false;

        // Check Quantity
        double qty_ = Util.getDouble(qty.getText().toString());
        if(qty_ == 0){
            qty.setError("Please Enter valid Quantity");
            return false;
        }

        // Quantity Validation
        if(!Util.isEmpty(qty, "Enter Quantity")) return false;

        // Check Item Catagory
        if(!Util.isNull(cat_nm, "Please select Category")) return false;
       // Check Item
        if(!Util.isNull(item_nm, "Please select Item")) return false;
        return true;
    }
    /**
     * Both receivers are unregistered together. An exception is printed, and super.onDestroy still
     * runs.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromComplexService);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Home goes through the close confirmation, and the sync item runs the sync that shows
     * progress. super.onOptionsItemSelected is called in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        if (item.getItemId() == R.id.sync)
            syncMasterData();
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK leave the form unchanged. The API level check allows the
        // use of Objects.requireNonNull.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == ITEM_REQUEST_CODE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The item result stores the whole "itm_obj" JSON in jObItem for sendData and
                    // shows its item_nm.
                    if (Objects.requireNonNull(data.getExtras()).containsKey("itm_obj")) {
                        try {
                            String itm = data.getStringExtra("itm_obj");
                            JSONObject itmObj = new JSONObject(itm);
                            jObItem = itmObj;
                            item_nm.setText(itmObj.getString("item_nm"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (requestCode == CAT_REQUEST_CODE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Objects.requireNonNull(data.getExtras()).containsKey("cat_obj")) {
                        try {
                            String cat = data.getStringExtra("cat_obj");
                            JSONObject catObj = new JSONObject(cat);
                            jObCat = catObj;
                            cat_nm.setText(catObj.getString("cat_nm"));
                            // A category that differs from itemCatg clears the chosen item. On the
                            // first pick itemCatg is null, so the item is always cleared.
                            if (!catObj.getString("cat_nm").equals(itemCatg)) {
                                item_nm.setText("");
                                jObItem = new JSONObject();
                            }
                            itemCatg = jObCat.getString("cat_nm");
                            // Picking a category opens the item list for that category at once.
                            // A different category clears item_nm and jObItem until that list
                            // returns an item.
                            Intent itmListIntent = new Intent(act,GetMasterItemListAdapterPurchase.class);
                            try {
                                itmListIntent.putExtra("category",jObCat.getString("cat_nm"));
                                startActivityForResult(itmListIntent,ITEM_REQUEST_CODE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
    /**
     * Runs a silent sync on every resume, including each return from the list screens. It also
     * runs right after onCreate, so a first launch with an empty store starts two syncs. reselect
     * keeps the user's spinner choices across the refills.
     */
    @Override
    protected void onResume() {
        super.onResume();
        syncMasterDataProgress();

    }
    /**
     * Back asks for confirmation instead of calling super. Yes finishes the activity, while No or
     * cancelling the dialog keeps the form open. btn_exit and the home button also go through this
     * method.
     */
    @Override
    public void onBackPressed() {
        // Build the dialog
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage("Do You Want to Close Form?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        IFPOPostProduceSales.this.finish();
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Create the alert dialog using alert dialog builder
        android.app.AlertDialog alertDialog = builder.create();

        // Finally, display the dialog when user press back button
        alertDialog.show();
    }


}
