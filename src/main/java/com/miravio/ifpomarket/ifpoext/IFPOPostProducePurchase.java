/*
 * Drives a form for recording a produce purchase and sending it to a remote service. The user
 * picks a category and then an item through two picker activities, and chooses unit and farming
 * type from spinners filled from local NoSQL master data. sendData validates the form, builds a
 * JSON payload from the form, the picked item, a local item_master lookup and the stored customer
 * record, and posts it; the reply comes back as a broadcast on cmplx_list_service. Master-data
 * sync calls pass item_list_service, and every broadcast on that action refills the spinners. Both
 * receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.miravio.ifpomarket.ifpoext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields: jObItem and jObCat hold the objects returned by the pickers, and
 * itemCatg carries the chosen category name into the item picker.
 */
public class IFPOPostProducePurchase extends AppCompatActivity {

    Activity act;
    DBUtilities db;
    /**
     * Same string is registered as the filter for ReceivefromService and passed to every
     * master-data call, so both sides must change together or the spinners stop refreshing after a
     * sync.
     */
    String item_list_service = "ifpo.item.list";
    /**
     * Action that ReceivefromComplexService listens on; it is passed to the save call in sendData.
     */
    String cmplx_list_service = "ifpo.send.purchase";
    MainApplication mainApp;
    private Toolbar app_bar;
    EditText qty, desc;
    TextView cat_nm,item_nm;
    /**
     * Category name from the category picker, handed to the item picker; it stays null until a
     * category is chosen.
     */
    String itemCatg;
    /**
     * jObItem starts as an empty object, so sendData reads its keys from an empty object if no
     * item has been picked.
     */
    JSONObject jObItem, jObCat;
    Spinner item_msr_unit, frmng_typ;
    EditText variety;
    /**
     * Distinguish which picker returned in onActivityResult; the values only need to differ from
     * each other.
     */
    int CAT_REQUEST_CODE = 310, ITEM_REQUEST_CODE = 321;
    AppCompatButton btn_exit, btn_send;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_fab_produce_purchase);
        act = this;
        // Initialised before any picker can return so sendData and onActivityResult never see null
        // objects.
        jObItem = new JSONObject();
        jObCat = new JSONObject();

        cat_nm = (TextView) findViewById(R.id.cat_nm);
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        item_nm = (TextView) findViewById(R.id.item_nm);
        item_msr_unit = (Spinner) findViewById(R.id.item_msr_unit);
        frmng_typ = (Spinner) findViewById(R.id.frmng_typ);
        variety = (EditText) findViewById(R.id.variety);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);

        qty = (EditText) findViewById(R.id.qty);
        desc = (EditText) findViewById(R.id.desc);
        mainApp = (MainApplication) this.
                getApplicationContext();
        db = mainApp.getDB();
        // Receivers are registered before any sync call below, so a sync reply broadcast cannot
        // arrive before anything listens for it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(item_list_service);
        registerReceiver(ReceivefromService, intentFilter);

        IntentFilter complexIntentFilter = new IntentFilter();
        complexIntentFilter.addAction(cmplx_list_service);
        registerReceiver(ReceivefromComplexService, complexIntentFilter);

        btn_exit = (AppCompatButton) findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_send = (AppCompatButton) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });

        // A distinct query on key1 over active category_master rows; an empty result means this
        // device has no local categories.
        JSONObject joCatagory = new JSONObject();
        try {
            joCatagory.put("type","catagory_master");
            joCatagory.put("status","ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // no local categories yet: fetch master data first
        JSONArray jsonarray = db.getNOSQLDataDynDistinctQry("key1","key1",joCatagory);
        if(jsonarray.length()==0){
            // onResume also calls syncMasterDataProgres, so on a first launch with empty data the
            // requests are issued twice.
            syncMasterDataProgres();
        }
        // Fills spinners from whatever is stored now; on first launch they may be empty until sync
        // replies trigger ReceivefromService.
        setDropdown();
        cat_nm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent catsearch = new Intent(IFPOPostProducePurchase.this, GetMasterCategoryListAdapter.class);
                // Result is handled in onActivityResult under CAT_REQUEST_CODE, which then chains
                // straight into the item picker.
                startActivityForResult(catsearch, CAT_REQUEST_CODE);
            }
        });

        item_nm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itemsearch = new Intent(act, GetMasterItemListAdapterPurchase.class);
                // itemCatg is null here if the user opens the item picker before choosing a
                // category.
                itemsearch.putExtra("category",itemCatg);
                startActivityForResult(itemsearch, ITEM_REQUEST_CODE);
            }
        });
    }

    /**
     * Requests an incremental refresh of five master tables, with a progress layout shown. For
     * each table, last_ts is first set to -1 and then replaced by the value stored under the key
     * "<service name>_last_sync_ts" when one exists. For example, a stored "12345" sends last_ts
     * 12345, and a missing key sends -1. The stored value must be a decimal long, because
     * Long.parseLong throws NumberFormatException and the catch blocks here only catch
     * JSONException.
     */
    public void syncMasterData(){
        JSONObject catpayload = new JSONObject();
        JSONObject itempayload = new JSONObject();
        JSONObject unitpayload = new JSONObject();
        JSONObject farmtyppayload = new JSONObject();
        JSONObject varietypayload = new JSONObject();

        String cat_sync_ts = DBUtilities.getValue4Key("get_catagory_for_dvc_last_sync_ts");
        String item_sync_ts = DBUtilities.getValue4Key("get_item_for_dvc_last_sync_ts");
        String unit_sync_ts = DBUtilities.getValue4Key("get_unit_for_dvc_last_sync_ts");
        String farmtyp_sync_ts = DBUtilities.getValue4Key("get_farm_typ_for_dvc_last_sync_ts");
        String variety_sync_ts = DBUtilities.getValue4Key("get_variety_for_dvc_last_sync_ts");
        try {
            unitpayload.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (unit_sync_ts != null) {
            try {
                unitpayload.put("last_ts", Long.parseLong(unit_sync_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            farmtyppayload.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (farmtyp_sync_ts != null) {
            try {
                farmtyppayload.put("last_ts", Long.parseLong(farmtyp_sync_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            varietypayload.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (variety_sync_ts != null) {
            try {
                varietypayload.put("last_ts", Long.parseLong(variety_sync_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            catpayload.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (cat_sync_ts != null) {
            try {
                catpayload.put("last_ts", Long.parseLong(cat_sync_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            itempayload.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (item_sync_ts != null) {
            try {
                itempayload.put("last_ts", Long.parseLong(item_sync_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Five independent requests; each reply is broadcast on item_list_service, so
        // ReceivefromService runs setDropdown once per reply.
        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_catagory_for_dvc", item_list_service, null,
                catpayload, null, mainApp, false);
        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_unit_for_dvc", item_list_service, null,
                unitpayload, null, mainApp, false);
        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_farm_typ_for_dvc", item_list_service, null,
                farmtyppayload, null, mainApp, false);
        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_variety_for_dvc", item_list_service, null,
                varietypayload, null, mainApp, false);
        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_item_for_dvc", item_list_service, null,
                itempayload, null, mainApp, false);
    }

    /**
     * Same requests and timestamp rules as syncMasterData, but null is passed where that method
     * passes ly_prog. Called from onCreate when categories are empty and on every onResume.
     */
    public void syncMasterDataProgres(){
        JSONObject catpayload = new JSONObject();
        JSONObject itempayload = new JSONObject();
        JSONObject unitpayload = new JSONObject();
        JSONObject farmtyppayload = new JSONObject();
        JSONObject varietypayload = new JSONObject();

        String cat_sync_ts = DBUtilities.getValue4Key("get_catagory_for_dvc_last_sync_ts");
        String item_sync_ts = DBUtilities.getValue4Key("get_item_for_dvc_last_sync_ts");
        String unit_sync_ts = DBUtilities.getValue4Key("get_unit_for_dvc_last_sync_ts");
        String farmtyp_sync_ts = DBUtilities.getValue4Key("get_farm_typ_for_dvc_last_sync_ts");
        String variety_sync_ts = DBUtilities.getValue4Key("get_variety_for_dvc_last_sync_ts");
        try {
            unitpayload.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (unit_sync_ts != null) {
            try {
                unitpayload.put("last_ts", Long.parseLong(unit_sync_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            farmtyppayload.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (farmtyp_sync_ts != null) {
            try {
                farmtyppayload.put("last_ts", Long.parseLong(farmtyp_sync_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            varietypayload.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (variety_sync_ts != null) {
            try {
                varietypayload.put("last_ts", Long.parseLong(variety_sync_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            catpayload.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (cat_sync_ts != null) {
            try {
                catpayload.put("last_ts", Long.parseLong(cat_sync_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            itempayload.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (item_sync_ts != null) {
            try {
                itempayload.put("last_ts", Long.parseLong(item_sync_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The progress layout argument is null here, unlike in syncMasterData, which passes
        // ly_prog.
        new Util().callComplexServiceReturn(act, null, reltv, "get_catagory_for_dvc", item_list_service, null,
                catpayload, null, mainApp, false);
        new Util().callComplexServiceReturn(act, null, reltv, "get_unit_for_dvc", item_list_service, null,
                unitpayload, null, mainApp, false);
        new Util().callComplexServiceReturn(act, null, reltv, "get_farm_typ_for_dvc", item_list_service, null,
                farmtyppayload, null, mainApp, false);
        new Util().callComplexServiceReturn(act, null, reltv, "get_variety_for_dvc", item_list_service, null,
                varietypayload, null, mainApp, false);
        new Util().callComplexServiceReturn(act, null, reltv, "get_item_for_dvc", item_list_service, null,
                itempayload, null, mainApp, false);
    }

    /**
     * Rebuilds the spinners from local data. Each master type is queried for distinct key1 values
     * among rows with status ACT, and Util.setDropDown binds the resulting list to its spinner.
     */
    public void setDropdown(){
        JSONObject joCatagory = new JSONObject();
        JSONObject joUnitMaster = new JSONObject();
        JSONObject joFarmTypMaster = new JSONObject();
        JSONObject joVarietyMaster = new JSONObject();

        try {
            joCatagory.put("type","catagory_master");
            joCatagory.put("status","ACT");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray localList = db.getNOSQLDataDynDistinctQry("key1","key1",joCatagory);

        try {
            // Unit choices come from active unit_master rows and feed item_msr_unit, which
            // checkValidation requires to be selected.
            joUnitMaster.put("type","unit_master");
            joUnitMaster.put("status","ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        localList = db.getNOSQLDataDynDistinctQry("key1","key1",joUnitMaster);
        Util.setDropDown(localList, item_msr_unit, act);

        try {
            // Farming types come from active frmng_typ_master rows; sendData treats a "Select"
            // choice as no selection.
            joFarmTypMaster.put("type","frmng_typ_master");
            joFarmTypMaster.put("status","ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        localList = db.getNOSQLDataDynDistinctQry("key1","key1",joFarmTypMaster);
        Util.setDropDown(localList, frmng_typ, act);

        try {
            joVarietyMaster.put("type","variety_master");
            joVarietyMaster.put("status","ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.getNOSQLDataDynDistinctQry("key1","key1",joVarietyMaster);
    }

    /**
     * Builds and posts the purchase. It stops silently if checkValidation fails. A JSONException
     * while filling the payload stops adding later fields, but the partly filled payload is still
     * sent.
     */
    public void sendData(){
        if (!checkValidation()){
            return;
        }

        JSONObject payload = new JSONObject();
        try {
            payload.put("cat_nm", cat_nm.getText().toString());
            payload.put("item_nm", item_nm.getText().toString());
            payload.put("item_msr_unit", item_msr_unit.getSelectedItem().toString());
            // Item identity and file names come first from the picker's item object; the file
            // names may be replaced below.
            payload.put("_item_seq_no",  Util.parseLong(jObItem, "_seq_no"));
            payload.put("_item_seq_fmt_id", Util.parseString(jObItem, "_seq_fmt_id"));
            payload.put("file_name", Util.parseString(jObItem, "file_name"));
            payload.put("med_fname", Util.parseString(jObItem, "med_fname"));
            payload.put("thumb_fname", Util.parseString(jObItem, "thumb_fname"));
            payload.put("raw_fname", Util.parseString(jObItem, "raw_fname"));
            String frmng_typ_txt = frmng_typ.getSelectedItem().toString();
            // The "Select" placeholder, in any case, is sent as an empty string, e.g. "SELECT"
            // becomes "".
            if (frmng_typ_txt.equalsIgnoreCase("Select")){
                frmng_typ_txt = "";
            }
            payload.put("frmng_typ", frmng_typ_txt);
            payload.put("variety", variety.getText().toString());

            payload.put("qty", qty.getText().toString());
            payload.put("desc", desc.getText().toString());
            // The payload's tenant comes straight from the resource string, not from the "tenant"
            // setting seeded further down.
            payload.put("tenant", getBaseContext().getResources().getString(R.string.tenant));
            payload.put("ts", new Date().getTime());
            try{
                JSONObject json = new JSONObject();
                json.put("type", "item_master");
                json.put("key1", cat_nm.getText().toString());
                json.put("key2", item_nm.getText().toString());
                json.put("status","ACT");
                // Looks up the active item_master row whose key1 and key2 match the displayed
                // category and item names. When one matches, its four file names overwrite those
                // copied from jObItem.
                JSONArray jsonArray = db.getNOSQLDataDynQry("key2", json, null, null);
                if (jsonArray.length() > 0) {
                    // This local jObItem hides the field; the picker's item object is left
                    // unchanged.
                    JSONObject jObItem = new JSONObject(jsonArray.getString(0));
                    payload.put("file_name", Util.parseString(jObItem, "file_name"));
                    payload.put("raw_fname", Util.parseString(jObItem, "raw_fname"));
                    payload.put("thumb_fname", Util.parseString(jObItem, "thumb_fname"));
                    payload.put("med_fname", Util.parseString(jObItem, "med_fname"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // The customer record is stored as a JSON string; when it is absent, no customer or
            // location fields are added.
            String cust_obj_str = DBUtilities.getValue4Key("cust_obj");
            JSONObject cust_obj = new JSONObject();
            if (cust_obj_str != null){
                try {
                    cust_obj = new JSONObject(cust_obj_str);

                    payload.put("mob_no", Util.parseString(cust_obj, "mob_no"));
                    JSONObject cust_dvc_dtls_obj = Util.parseJSONObject(cust_obj, "dvc_dtls");
                    // The location fields state, dis (from "dist"), address, cust_name, lat and
                    // lon all come from the nested dvc_dtls object, not from the top-level
                    // customer record.
                    payload.put("state", Util.parseString(cust_dvc_dtls_obj, "state"));
                    payload.put("dis", Util.parseString(cust_dvc_dtls_obj, "dist"));
                    // The dvc_dtls mob_no is written after the customer-level one, so when it is
                    // present it is the value that is sent.
                    String dvc_mob_no = Util.parseString(cust_dvc_dtls_obj, "mob_no");
                    if (dvc_mob_no != null && !dvc_mob_no.trim().isEmpty()) {
                        payload.put("mob_no", dvc_mob_no);
                    }
                    payload.put("address", Util.parseString(cust_dvc_dtls_obj, "address"));
                    payload.put("cust_name", Util.parseString(cust_dvc_dtls_obj, "cust_name"));
                    payload.put("lat", Util.parseDouble(cust_dvc_dtls_obj, "lat"));
                    payload.put("lon", Util.parseDouble(cust_dvc_dtls_obj, "lon"));

                    // The customer sequence fields come from the top-level record, matching the
                    // _item_seq_* fields taken from the picked item.
                    payload.put("_cust_seq_fmt_id", Util.parseString(cust_obj, "_seq_fmt_id"));
                    payload.put("_cust_seq_no", Util.parseLong(cust_obj, "_seq_no"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The url and tenant settings are written from resource defaults when missing or blank, so
        // later reads of these settings find a value.
        String url = DBUtilities.getValue4Key("url");
        if (url == null || url.trim().isEmpty()) {
            url = getBaseContext().getResources().getString(R.string.url);
            db.insertSettingNameValue("url", url);
        }
        String tenant = DBUtilities.getValue4Key("tenant");
        if (tenant == null
                || tenant.trim().isEmpty()) {
            db.insertSettingNameValue("tenant", getBaseContext().getResources().getString(R.string.tenant));
        }

        try {
            Util u = new Util();
            // No result is returned here; the outcome arrives as a broadcast on cmplx_list_service
            // and is handled by ReceivefromComplexService.
            u.callDirectComplexService(act, ly_prog, reltv, "ifpo_save_purchase_produce_items_data",
                    cmplx_list_service, null, null, null, mainApp, payload);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order and the first failure returns false. A quantity for which Util.getDouble
     * gives 0, such as "0" or "0.0", is rejected with an error on the field before category, item
     * and unit are checked.
     */
    public boolean checkValidation() {
        if (Util.getDouble(qty.getText().toString())==0){
            qty.setError("Please Enter valid Quantity");
            return false;
        }
        if (!Util.isNull(cat_nm, "Please select Category")) {
            return false;
        }
        if (!Util.isNull(item_nm, "Please select Item")) {
            return false;
        }
        // Util.isNotSelected returning true means no unit has been chosen, which blocks sending.
        if (Util.isNotSelected(item_msr_unit, "Select Unit", act, null)) {
            return false;
        }
        if (!Util.isEmpty(qty, "Enter Quantity")) {
            return false;
        }
        return true;
    }

    /**
     * Any broadcast on item_list_service reloads every spinner from local data; the broadcast's
     * content is not used to fill them.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                setDropdown();
                intent.getStringExtra("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the reply to the save call. The response string must hold an "allentity" string that
     * is itself JSON. "success" shows that message and closes the form; "error" shows that message
     * and keeps the form open so the user can correct and resend. A null response, no allentity,
     * or neither key shows "Please Try Again". Parse failures are only printed, with no toast.
     */
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject allEntityObject = null;
            try {
                String response = intent
                        .getStringExtra("response");
                if (response != null) {
                    JSONObject jObj = new JSONObject(response);
                    if(jObj.has("allentity")) {
                        allEntityObject = new JSONObject(jObj.getString("allentity"));
                        if (allEntityObject.has("success")) {
                            Toast.makeText(context, allEntityObject.getString("success"), Toast.LENGTH_LONG).show();
                            // Closing here skips the back-press confirmation dialog, since finish
                            // is called directly.
                            finish();
                            return;
                        } else if (allEntityObject.has("error")) {
                            Toast.makeText(context, allEntityObject.getString("error"), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                }
                Toast.makeText(context, "Please Try Again", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Both receivers are unregistered in one try, so if the first call throws, the second is
        // not attempted.
        try {
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromComplexService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Both branches fall through to the superclass call, whose result is returned.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        if (menuItem.getItemId() == R.id.sync) {
            // The menu's sync item runs the variant that passes the progress layout.
            syncMasterData();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled picker leaves the previous category and item as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ITEM_REQUEST_CODE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // data and its extras must not be null; requireNonNull throws
                    // NullPointerException otherwise, and nothing here catches it.
                    if (Objects.requireNonNull(data.getExtras()).toString() != null || data.getExtras().toString() != "") {
                        if (data.getExtras().containsKey("itm_obj")) {
                            try {
                                // jObItem is replaced before item_nm is read, so a reply without
                                // "item_nm" updates the stored item while the label keeps its old
                                // text.
                                jObItem = new JSONObject(data.getStringExtra("itm_obj"));
                                item_nm.setText(jObItem.getString("item_nm"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }


            }else if (requestCode == CAT_REQUEST_CODE){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Objects.requireNonNull(data.getExtras()).toString() != null || data.getExtras().toString() != "") {
                        if (data.getExtras().containsKey("cat_obj")) {
                            try {
                                // Choosing a category does not clear jObItem or item_nm, so the
                                // earlier item stays until a new one is picked.
                                jObCat = new JSONObject(data.getStringExtra("cat_obj"));
                                cat_nm.setText(jObCat.getString("cat_nm"));
                                itemCatg = jObCat.getString("cat_nm");
                                // after picking a category, go straight on to picking an item
                                Intent itemsearch = new Intent(act, GetMasterItemListAdapterPurchase.class);
                                try {
                                    // Uses the same "category" extra as the direct item_nm click,
                                    // so both routes open the item picker the same way.
                                    itemsearch.putExtra("category", jObCat.getString("cat_nm"));
                                    startActivityForResult(itemsearch, ITEM_REQUEST_CODE);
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
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, including after each picker closes, so the five
        // sync requests are sent again each time.
        super.onResume();
        syncMasterDataProgres();
    }

    @Override
    public void onBackPressed() {
        // The exit button and the toolbar home item both route here. "Yes" finishes the activity;
        // "No" or tapping outside only closes the dialog, because it is cancelable.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do You Want to Close Form?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }
}
