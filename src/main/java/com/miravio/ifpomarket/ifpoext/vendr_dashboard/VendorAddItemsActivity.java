/*
 * Lets a vendor fill in an item listing (category, item, unit, price, three percentage fields,
 * quantity, two Yes/No flags and an optional photo or file) and submit it to a remote service as
 * one JSON object. Category and item are chosen in other screens started for result. Picking a
 * category leads straight into item selection, and the returned JSON objects are kept in jObCat
 * and jObItem. The unit and farming-type dropdowns come from locally stored master rows; sync
 * calls are tagged with the item list action, and any broadcast on that action rebuilds the
 * dropdowns. The reply to a submission arrives on a second action and closes the screen on
 * success, while attachment bytes, name and type sit in fields written by the camera and
 * file-picker result paths and read by sendData.
 */
package com.miravio.ifpomarket.ifpoext.vendr_dashboard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.GetMasterCategoryListAdapter;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.itemcatgory.ItemCategorySelectionActivity;
import com.miravio.ifpomarket.util.CapturedImageViewActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.FilePath;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate binds the views, registers both broadcast receivers and wires the click handlers, and
 * onDestroy unregisters the receivers. Both receivers are field initializers, so they already
 * exist when onCreate registers them.
 */
public class VendorAddItemsActivity extends AppCompatActivity {

    private static final String TAG = "IFPOAddBroadcaActivity";
    private Toolbar app_bar;
    MainApplication mainApp;
    DBUtilities db;
    Activity act;
    EditText item_prices, sgst_perc, cgst_perc, igst_perc, desc, qty, variety;
    TextView cat_nm,item_code, barcode_id, item_nm,harv_dt,exp_dt;
    Spinner item_msr_unit,frmng_typ, is_sale_items;
    AppCompatButton btn_send, btn_exit;
    /**
     * Category name from the last category pick, passed as the "category" extra when item_nm opens
     * the item list. It stays null until a category is chosen, so tapping item_nm first sends a
     * null category extra.
     */
    String itemCatg;
    /**
     * Both objects start with no keys. sendData copies the item sequence and file fields only when
     * jObItem has more than one key, which happens after an "itm_obj" result replaces it.
     */
    JSONObject jObCat = new JSONObject();
    JSONObject jObItem = new JSONObject();
    /**
     * Request codes that tell onActivityResult which screen answered: 303 for the item list and
     * 311 for the category list. The camera screen answers on 999 and the file chooser on FilePick
     * (123).
     */
    int ITEM_REQUEST_CODE = 303;
    int CAT_REQUEST_CODE = 311;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    /**
     * Broadcast action strings. Each one is the filter of one receiver and is also handed to the
     * Util service calls as their action, which ties a call to the receiver that reacts to it.
     */
    String item_list_service = "ifpo.item.list";
    String cmplx_list_service = "ifpo.send.salesdata";
    CheckBox is_rate_show, is_qty_show;
    EditText descp;
    /**
     * Attachment state shared by dialogAddImages (clears it), the 999 and FilePick result paths
     * (fill it) and sendData (reads it). byteArray holds the raw bytes, f_name the name without
     * extension and f_type the extension.
     */
    byte[] byteArray = null;
    String f_name = null,  f_type= null, type = null;
    /**
     * Request code for the runtime permission request made in verifyPermissions.
     */
    private static final int REQUEST_CODE = 1;
    TextView tv_attach;
    ImageView btn_img;
    TextView tv_file_nm;
    int FilePick = 123;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_add_items);
        act = this;
        cat_nm = (TextView) findViewById(R.id.cat_nm);
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        item_nm = (TextView) findViewById(R.id.item_nm);
        item_msr_unit = (Spinner) findViewById(R.id.item_msr_unit);
        frmng_typ = (Spinner) findViewById(R.id.frmng_typ);
        variety = (EditText) findViewById(R.id.variety);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);
        harv_dt = (TextView) findViewById(R.id.harv_dt);
        exp_dt = (TextView) findViewById(R.id.exp_dt);
        qty = (EditText) findViewById(R.id.qty);
        tv_attach = (TextView) findViewById(R.id.tv_attch);
        btn_img = (ImageView) findViewById(R.id.btn_img);
        barcode_id = (TextView) findViewById(R.id.barcode_id);
        item_code = (TextView) findViewById(R.id.item_code);
        item_prices = (EditText) findViewById(R.id.item_prices);
        sgst_perc = (EditText) findViewById(R.id.sgst_perc);
        cgst_perc = (EditText) findViewById(R.id.cgst_perc);
        igst_perc = (EditText) findViewById(R.id.igst_perc);
        is_sale_items = (Spinner) findViewById(R.id.is_sale_items);
        is_rate_show = (CheckBox) findViewById(R.id.is_rate_show);
        is_qty_show =(CheckBox) findViewById(R.id.is_qty_show);
        descp = (EditText) findViewById(R.id.descp);
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        // Both receivers are registered before the sync call further down in this method can
        // start, so they are in place by the time any request tagged with their actions is made.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(item_list_service);
        this.registerReceiver(ReceivefromService, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(cmplx_list_service);
        this.registerReceiver(ReceivefromComplexService, intentFilter2);
        btn_exit =(AppCompatButton) findViewById(R.id.btn_exit);
        tv_file_nm = (TextView)findViewById(R.id.tv_file_nm);
        // The exit button goes through onBackPressed, so leaving by this button also asks for
        // confirmation first.
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btn_send =(AppCompatButton) findViewById(R.id.btn_send);
        // sendData validates before it builds anything, so a tap with a bad form only shows an
        // error and sends nothing.
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendData();
            }
        });
        harv_dt = (TextView) findViewById(R.id.harv_dt);
        exp_dt = (TextView) findViewById(R.id.exp_dt);
        harv_dt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act_dt =  1;
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                // This path builds its own dialog and listener and writes straight into harv_dt,
                // opening on today's date each time.
                DatePickerDialog dp = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based, hence the +1. Day 5 with month index 2
                        // becomes "05-03-" followed by the four-digit year.
                        harv_dt.setText(String.format("%02d",day) + "-" + String.format("%02d",month + 1) + "-" + year);
                    }
                },year,month,day);
                dp.show();
            }
        });

        exp_dt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expiry path goes through the managed dialog: act_dt 2 tells
                // myDateSetListener to write exp_dt, and the year, month and day fields seed the
                // picker built in onCreateDialog.
                act_dt =  2;
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                showDialog(DATE_DIALOG_ID);
            }
        });
        // Counts the distinct active category keys already stored. An empty array means no master
        // data has been synced yet, so a sync starts before the dropdowns are filled.
        JSONObject filterJSON = new JSONObject();
        try {
            filterJSON.put("type", "catagory_master");
            filterJSON.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray catArr = db.getNOSQLDataDynDistinctQry("key1", "key1", filterJSON);
        if (catArr.length() == 0) {
            syncMasterDataProgress();
        }
        // Fills the spinners from whatever is stored right now. On a first run this can be empty
        // until an item_list_service broadcast makes ReceivefromService call setDropdown again.
        setDropdown();
        cat_nm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Category picker. Its result in onActivityResult sets the category and then opens
                // the item picker for that category by itself.
                Intent itm_list = new Intent(VendorAddItemsActivity.this, GetMasterCategoryListAdapter.class);
                startActivityForResult(itm_list, CAT_REQUEST_CODE);
            }
        });

        item_nm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item list receives the current itemCatg, so it follows the last category
                // picked.
                Intent itm_list = new Intent(act, ItemCategorySelectionActivity.class);
                itm_list.putExtra("category", itemCatg);
                startActivityForResult(itm_list, ITEM_REQUEST_CODE);
            }
        });
        btn_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image and the label both start the permission check, which leads to the
                // attachment chooser only when all three permissions are already granted.
                verifyPermissions();
            }
        });
        tv_attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyPermissions();
            }
        });
    }

    /**
     * Requests five master lists (category, unit, farm type, variety and item). Each request
     * carries a last_ts value read from the store under the method name plus "_last_sync_ts", or
     * -1 when nothing is stored. Used by the sync menu action; it passes ly_prog where
     * syncMasterDataProgress passes null.
     */
    public  void syncMasterData() {
        JSONObject catTyp, itemTyp, itemUnit, itemFrmngtyp, itemVariety;
        catTyp = new JSONObject();
        itemTyp = new JSONObject();
        itemUnit = new JSONObject();
        itemFrmngtyp = new JSONObject();
        itemVariety = new JSONObject();
        String catMstrCreTs = DBUtilities.getValue4Key("get_catagory_for_dvc_last_sync_ts");
        String itemmstCreTs = DBUtilities.getValue4Key("get_item_for_dvc_last_sync_ts");
        String unitCreTs = DBUtilities.getValue4Key("get_unit_for_dvc_last_sync_ts");
        String farmCreTs = DBUtilities.getValue4Key("get_farm_typ_for_dvc_last_sync_ts");
        String varietyCreTs = DBUtilities.getValue4Key("get_variety_for_dvc_last_sync_ts");
        try {
            // The default of -1 is set first, so the request still has a last_ts when no stored
            // value exists. A stored value replaces it and must be a decimal string that
            // Long.parseLong accepts.
            itemVariety.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (varietyCreTs != null) {
            try {
                itemVariety.put("last_ts", Long.parseLong(varietyCreTs));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            itemUnit.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (unitCreTs != null) {
            try {
                itemUnit.put("last_ts", Long.parseLong(unitCreTs));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            itemFrmngtyp.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (farmCreTs != null) {
            try {
                itemFrmngtyp.put("last_ts", Long.parseLong(farmCreTs));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            catTyp.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (catMstrCreTs != null) {
            try {
                catTyp.put("last_ts", Long.parseLong(catMstrCreTs));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            itemTyp.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (itemmstCreTs != null) {
            try {
                itemTyp.put("last_ts", Long.parseLong(itemmstCreTs));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /** GET SYNC DATA FROM ITEM SERVICE **/
        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_catagory_for_dvc", item_list_service, null,
                catTyp, null, mainApp, false);
        // All five requests carry item_list_service as their action, so any broadcast on that
        // action runs ReceivefromService, which rebuilds the dropdowns.
        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_unit_for_dvc", item_list_service, null,
                itemUnit, null, mainApp, false);
        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_farm_typ_for_dvc", item_list_service, null,
                itemFrmngtyp, null, mainApp, false);
        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_variety_for_dvc", item_list_service, null,
                itemVariety, null, mainApp, false);

        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_item_for_dvc", item_list_service, null,
                itemTyp, null, mainApp, false);
    }


    /**
     * Sends the same five requests with the same last_ts rules as syncMasterData but passes null
     * in place of ly_prog. It runs from onCreate when no categories are stored and from every
     * onResume, so a first start with an empty store runs it twice in a row.
     */
    public  void syncMasterDataProgress() {
        JSONObject catTyp, itemTyp, itemUnit, itemFrmngtyp, itemVariety;
        catTyp = new JSONObject();
        itemTyp = new JSONObject();
        itemUnit = new JSONObject();
        itemFrmngtyp = new JSONObject();
        itemVariety = new JSONObject();
        String catMstrCreTs = DBUtilities.getValue4Key("get_catagory_for_dvc_last_sync_ts");
        String itemmstCreTs = DBUtilities.getValue4Key("get_item_for_dvc_last_sync_ts");
        String unitCreTs = DBUtilities.getValue4Key("get_unit_for_dvc_last_sync_ts");
        String farmCreTs = DBUtilities.getValue4Key("get_farm_typ_for_dvc_last_sync_ts");
        String varietyCreTs = DBUtilities.getValue4Key("get_variety_for_dvc_last_sync_ts");
        try {
            itemVariety.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (varietyCreTs != null) {
            try {
                itemVariety.put("last_ts", Long.parseLong(varietyCreTs));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            itemUnit.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (unitCreTs != null) {
            try {
                itemUnit.put("last_ts", Long.parseLong(unitCreTs));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            itemFrmngtyp.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (farmCreTs != null) {
            try {
                itemFrmngtyp.put("last_ts", Long.parseLong(farmCreTs));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            catTyp.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (catMstrCreTs != null) {
            try {
                catTyp.put("last_ts", Long.parseLong(catMstrCreTs));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            itemTyp.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (itemmstCreTs != null) {
            try {
                itemTyp.put("last_ts", Long.parseLong(itemmstCreTs));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /** GET SYNC DATA FROM ITEM SERVICE **/
        new Util().callComplexServiceReturn(act, null, reltv, "get_catagory_for_dvc", item_list_service, null,
                catTyp, null, mainApp, false);
        new Util().callComplexServiceReturn(act, null, reltv, "get_unit_for_dvc", item_list_service, null,
                itemUnit, null, mainApp, false);
        new Util().callComplexServiceReturn(act, null, reltv, "get_farm_typ_for_dvc", item_list_service, null,
                itemFrmngtyp, null, mainApp, false);
        new Util().callComplexServiceReturn(act, null, reltv, "get_variety_for_dvc", item_list_service, null,
                itemVariety, null, mainApp, false);

        new Util().callComplexServiceReturn(act, null, reltv, "get_item_for_dvc", item_list_service, null,
                itemTyp, null, mainApp, false);
    }
    /**
     * Each query filters stored rows by type and status "ACT" and returns the distinct key1
     * values. The unit and farming-type arrays go into item_msr_unit and frmng_typ through
     * Util.setDropDown. It runs on create and on every item_list_service broadcast, so the
     * spinners follow the latest stored rows.
     */
    public void setDropdown() {
        JSONObject filterJSON2 = new JSONObject();
        try {
            filterJSON2.put("type", "catagory_master");
            filterJSON2.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray catArray = db.getNOSQLDataDynDistinctQry("key1", "key1", filterJSON2);
        JSONObject filterJSON4 = new JSONObject();
        try {
            filterJSON4.put("type", "unit_master");
            filterJSON4.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray mesrArray = db.getNOSQLDataDynDistinctQry("key1", "key1", filterJSON4);
        Util.setDropDown(mesrArray, item_msr_unit, act);

        JSONObject filterJSON5 = new JSONObject();
        try {
            filterJSON5.put("type", "frmng_typ_master");
            filterJSON5.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray farmArray = db.getNOSQLDataDynDistinctQry("key1", "key1", filterJSON5);
        Util.setDropDown(farmArray, frmng_typ, act);

        JSONObject filterJSON6 = new JSONObject();
        try {
            filterJSON6.put("type", "variety_master");
            filterJSON6.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray varietyArray = db.getNOSQLDataDynDistinctQry("key1", "key1", filterJSON6);
    }

    /**
     * Inflates the refresh menu. Its sync item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    /**
     * Validates the form, gathers the fields, the picked item, the attachment, a matching stored
     * item row and the stored seller details into jSendOB, then sends it. The reply is handled by
     * ReceivefromComplexService.
     */
    public void sendData() {


        // Stops here when any check in checkValidation fails; that method has already shown the
        // error.
        if (checkValidation()) {
        } else return;
        JSONObject jSendOB = new JSONObject();
        try {
            jSendOB.put("cat_nm",cat_nm.getText().toString());
            jSendOB.put("item_nm", item_nm.getText().toString());

            // An empty jObItem has length 0 and is skipped. After an "itm_obj" pick, its sequence
            // number, format id and four file names go along, though the stored row lookup below
            // can overwrite the file names.
            if(jObItem.length()>1) {
                jSendOB.put("_item_seq_no", Util.parseLong(jObItem, "_seq_no"));
                jSendOB.put("_item_seq_fmt_id", Util.parseString(jObItem, "_seq_fmt_id"));
                jSendOB.put("file_name", Util.parseString(jObItem, "file_name"));
                jSendOB.put("med_fname", Util.parseString(jObItem, "med_fname"));
                jSendOB.put("thumb_fname", Util.parseString(jObItem, "thumb_fname"));
                jSendOB.put("raw_fname", Util.parseString(jObItem, "raw_fname"));
            }
            // Spinners contribute the text of their selected entry, not an index.
            jSendOB.put("item_msr_unit", item_msr_unit.getSelectedItem().toString());
            jSendOB.put("item_code", item_code.getText().toString());
            jSendOB.put("barcode_id", barcode_id.getText().toString());
            jSendOB.put("is_sale_items", is_sale_items.getSelectedItem().toString());
            // The price goes as a number, so "12.50" is sent as 12.5. The three percentages go as
            // the raw text typed.
            jSendOB.put("item_price", Double.parseDouble(item_prices.getText().toString()));
            jSendOB.put("sgst_perc", sgst_perc.getText().toString());
            jSendOB.put("cgst_perc", cgst_perc.getText().toString());
            jSendOB.put("igst_perc", igst_perc.getText().toString());
            // Each checkbox is sent as the string "Yes" or "No" rather than a boolean.
            if(is_rate_show.isChecked()){
                jSendOB.put("is_rate_show", "Yes");
            }else if(!is_rate_show.isChecked()){
                jSendOB.put("is_rate_show", "No");
            }
            if(is_qty_show.isChecked()){
                jSendOB.put("is_qty_show", "Yes");
            }else if(!is_qty_show.isChecked()){
                jSendOB.put("is_qty_show", "No");
            }
            // Quantity also goes as a number; checkValidation has already rejected a blank field.
            jSendOB.put("qty", Double.parseDouble(qty.getText().toString()));
            jSendOB.put("descp", descp.getText().toString());
            // tenant comes from string resources, and ts is the current time in epoch
            // milliseconds.
            jSendOB.put("tenant", getBaseContext().getResources().getString(R.string.tenant));
            jSendOB.put("ts", new Date().getTime());
            // The attached photo or file, when there is one, Base64 as the profile screen sends
            // its picture.
            jSendOB.put("item_img", byteArray == null ? null : Base64.encodeToString(byteArray, Base64.NO_WRAP));
            // Like item_img, a null f_name or f_type makes org.json's put remove the key, so a
            // form with no attachment sends none of these three keys.
            jSendOB.put("f_name", f_name);
            jSendOB.put("f_type", f_type);
            // Looks up the active item_master row whose key1 is the category text and whose key2
            // is the item text. When one exists, its four file names replace any copied from
            // jObItem. Any failure here is logged, and the submission goes on without it.
            try {
                JSONObject itm_q = new JSONObject();
                itm_q.put("type", "item_master");
                itm_q.put("key1", cat_nm.getText().toString());
                itm_q.put("key2", item_nm.getText().toString());
                itm_q.put("status", "ACT");
                JSONArray itemQArr = db.getNOSQLDataDynQry("key2", itm_q, null, null);
                if (itemQArr.length() > 0) {
                    // Rows come back as JSON strings, so the first one is parsed again before its
                    // fields are read.
                    JSONObject jItm = new JSONObject(itemQArr.getString(0));
                    jSendOB.put("file_name", Util.parseString(jItm, "file_name"));
                    jSendOB.put("raw_fname", Util.parseString(jItm, "raw_fname"));
                    jSendOB.put("thumb_fname", Util.parseString(jItm, "thumb_fname"));
                    jSendOB.put("med_fname", Util.parseString(jItm, "med_fname"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Seller details come from the stored "cust_obj" JSON; when it is absent, none of
            // these keys are sent. Note the renamed keys: "dist" is sent as "dis", "cmpny_nm" as
            // "cust_name", and "_seq_fmt_id" and "_seq_no" gain a "_seller" prefix.
            String custObjStr = DBUtilities.getValue4Key("cust_obj");
            JSONObject dvcJSON = new JSONObject();
            if (custObjStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(custObjStr);
                    jSendOB.put("mob_no", Util.parseString(jsonObject, "mob_no"));
                    dvcJSON = Util.parseJSONObject(jsonObject, "dvc_dtls");
                    jSendOB.put("state", Util.parseString(jsonObject, "state"));
                    jSendOB.put("dis", Util.parseString(jsonObject, "dist"));
                    jSendOB.put("mob_no", Util.parseString(jsonObject, "mob_no"));
                    jSendOB.put("address", Util.parseString(jsonObject, "address"));
                    jSendOB.put("cust_name", Util.parseString(jsonObject, "cmpny_nm"));
                    jSendOB.put("lat", Util.parseDouble(jsonObject, "lat"));
                    jSendOB.put("lon", Util.parseDouble(jsonObject, "lon"));
                    jSendOB.put("_seller_seq_fmt_id", Util.parseString(jsonObject, "_seq_fmt_id"));
                    jSendOB.put("_seller_seq_no", Util.parseLong(jsonObject, "_seq_no"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The service call sits outside the building try, so a JSONException while building still
        // sends the keys added up to that point.
        try {

            Util util = new Util();
            // The reply comes back as a cmplx_list_service broadcast, handled by
            // ReceivefromComplexService, which reads it from the "response" extra.
            util.callComplexExtServiceReturn(act, ly_prog, reltv, "g2h_vendr_item_pre_approval_details", cmplx_list_service, null, null, null,jSendOB,
                    mainApp, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Checks run in a fixed order and stop at the first failure, which is reported through
     * setError on the field or a toast. Checks for unit, quantity, price and the sale flag come
     * before the category and item text checks.
     */
    public boolean checkValidation(){
        if (Util.isNotSelected(item_msr_unit, "Select Unit", act, null)) {
            return false;
        }
        double val = Util.getDouble(qty.getText().toString());
        if (val == 0) {
            qty.setError("Please Enter valid Quantity");
            return false;
        }
        // A blank price is caught here, before Util.getDouble ever sees the empty text.
        if(TextUtils.isEmpty(item_prices.getText().toString())){
            item_prices.setError("Please Enter Price");
            return false;
        }
        double val1 = Util.getDouble(item_prices.getText().toString());
        if (val1 == 0) {
            item_prices.setError("Please Enter Price");
            return false;
        }

        // "Select" is the placeholder entry, compared without regard to case, so a first entry
        // such as "select" is rejected too.
        if(is_sale_items.getSelectedItem().toString().equalsIgnoreCase("Select")){
            Toast.makeText(act, "Please Select Is Sales Item", Toast.LENGTH_SHORT).show();
            return false;
        }
        // These Util helpers count as passing when they return true, so the negation turns a
        // failed check into a false result.
        if(!Util.isEmpty(qty, "Enter Quantity"))
            return false;
        if (!Util.isNull(cat_nm, "Please select Category"))
            return false;

        if (!Util.isNull(item_nm, "Please select Item"))
            return false;
        return true;
    }
    @Override
    protected void onDestroy() {
        // Both receivers are unregistered together, and any exception is logged so that
        // super.onDestroy still runs.
        try {
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromComplexService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    // Receives the response to the submitted item
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try{
                // The reply is a JSON string in the "response" extra, and its "allentity" value is
                // itself a JSON string that is parsed a second time. The screen closes only when
                // that inner object has "success"; it then shows the message for a long toast and
                // finishes. Any other reply leaves the form open, and parse errors are only
                // logged.
                String respData = intent.getStringExtra("response");
                if (respData != null) {
                    JSONObject apiReturnResp = new JSONObject(respData);

                    if (apiReturnResp.has("allentity")) {
                        JSONObject jsonObject = new JSONObject(apiReturnResp.getString("allentity"));
                        if (jsonObject.has("success")) {
                            Toast.makeText(context, jsonObject.getString("success"), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Dialog id 1 is the only id onCreateDialog handles; the expiry click shows it and
     * myDateSetListener removes it again.
     */
    private DatePickerDialog mDatePicker;
    private static final int DATE_DIALOG_ID = 1;

    /**
     * Any broadcast on item_list_service rebuilds the unit and farming-type spinners from the
     * store, whatever the broadcast carries.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try{
                setDropdown();
                String respData = intent.getStringExtra("data");

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * year, month and day seed the managed date dialog and are set to today before each expiry
     * pick. act_dt chooses the target: 1 for harv_dt and 2 for exp_dt.
     */
    private int year;
    private int month;
    private int day;
    private int act_dt;
    /**
     * Home goes through the close confirmation, and sync runs syncMasterData with ly_prog. Both
     * checks fall through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        if (item.getItemId() == R.id.sync) {
            syncMasterData();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled picker or camera leaves the fields
        // and the attachment as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == ITEM_REQUEST_CODE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if(Objects.requireNonNull(data.getExtras()).toString()!=null
                            || (data.getExtras().toString()!="")) {
                        // "itm_obj" replaces jObItem as a whole, and its "item_nm" is required: a
                        // missing one throws inside the try and leaves the displayed name
                        // unchanged. item_code and barcode_id are optional and overwrite the
                        // fields only when present.
                        if (data.getExtras().containsKey("itm_obj")) {
                            try {
                                jObItem = new JSONObject(data.getStringExtra("itm_obj"));
                                String itmNm = jObItem.getString("item_nm");
                                item_nm.setText(itmNm);
                                if (jObItem.has("item_code")) {
                                    item_code.setText(Util.parseString(jObItem, "item_code"));
                                }
                                if (jObItem.has("barcode_id")) {
                                    barcode_id.setText(Util.parseString(jObItem, "barcode_id"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A plain "itm_nm" result sets only the displayed name; jObItem keeps its
                        // previous content.
                        if (data.getExtras().containsKey("itm_nm")) {
                            try {
                                String itmNm = data.getStringExtra("itm_nm");
                                item_nm.setText(itmNm);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (requestCode == CAT_REQUEST_CODE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if(Objects.requireNonNull(data.getExtras()).toString()!=null
                            || (data.getExtras().toString()!="")) {
                        // "cat_obj" sets the category name, optional codes and itemCatg, and then
                        // opens the item list for that category at once, so a category pick is
                        // always followed by an item pick.
                        if (data.getExtras().containsKey("cat_obj")) {
                            try {
                                jObCat = new JSONObject(data.getStringExtra("cat_obj"));
                                String catNm = jObCat.getString("cat_nm");
                                cat_nm.setText(catNm);
                                if (jObCat.has("item_code")) {
                                    item_code.setText(Util.parseString(jObCat, "item_code"));
                                }
                                if (jObCat.has("barcode_id")) {
                                    barcode_id.setText(Util.parseString(jObCat, "barcode_id"));
                                }
                                itemCatg = jObCat.getString("cat_nm");
                                Intent itm_list = new Intent(act, ItemCategorySelectionActivity.class);
                                try {
                                    itm_list.putExtra("category", jObCat.getString("cat_nm"));
                                    startActivityForResult(itm_list, ITEM_REQUEST_CODE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }  else if (requestCode == 999) {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (data.hasExtra("byteArray")) {
                        byteArray = bundle.getByteArray("byteArray");
                        long length = bundle.getLong("length");
                        f_name = "Camera Image";
                        f_type = "jpg";
                        type = "image";
                        tv_file_nm.setText("Attachment Added - " + f_name + "." + f_type + "  Size : " + length + " KB");
                    }
                }
            } else if (requestCode == FilePick && resultCode == Activity.RESULT_OK) {
                onSelectFromGalleryResult(data);
            } else if (resultCode != Activity.RESULT_CANCELED) {
                if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Bitmap bm = (Bitmap) data.getExtras().get("data");
                    }
                }
            }
        }

    }

    /**
     * onResume also runs after every return from the pickers and the camera, so each of those
     * returns starts another master data sync.
     */
    @Override
    protected void onResume() {
        super.onResume();
        syncMasterDataProgress();
    }
    /**
     * The back key, the exit button and the home action all reach this confirmation. "Yes"
     * finishes the activity and "No" only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do You Want to Close Form?");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        act.finish();
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Copies the picked date into the fields and writes it as two-digit day, two-digit one-based
     * month and year into the view chosen by act_dt. removeDialog drops the cached managed dialog,
     * so the next showDialog calls onCreateDialog again and opens on freshly set values.
     */
    private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            VendorAddItemsActivity.this.year = year;
            VendorAddItemsActivity.this.month = month;
            VendorAddItemsActivity.this.day = day;

                if (act_dt == 1) {
                    harv_dt.setText(String.format("%02d",day) + "-" + String.format("%02d", (month + 1)) + "-" + year);
                } else if (act_dt == 2) {
                    exp_dt.setText(String.format("%02d",day) + "-" + String.format("%02d", (month + 1)) + "-" + year);
                }

            act.removeDialog(DATE_DIALOG_ID);
        }
    };
    /**
     * Builds the date dialog from the current year, month and day fields. Any other id returns
     * null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                mDatePicker = new DatePickerDialog(this, myDateSetListener, year, month, day);
                return mDatePicker;
        }
        return null;
    }
    /**
     * The attachment chooser opens only when storage read, storage write and camera permissions
     * are all granted. Otherwise all three are requested under REQUEST_CODE, and the chooser is
     * not shown in this call.
     */
    private void verifyPermissions() {
        Log.d(TAG, "verifyPermissions: asking user for permissions");
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                permissions[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(),
                permissions[1]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(),
                permissions[2]) == PackageManager.PERMISSION_GRANTED) {

            dialogAddImages();

        } else {
            ActivityCompat.requestPermissions(this,
                    permissions,
                    REQUEST_CODE);
        }
    }

    /**
     * Both real choices clear the previous attachment first, so a new pick never mixes with old
     * bytes. type becomes "image" for the camera and "doc" for the file picker.
     */
    private void dialogAddImages() {
        final CharSequence[] items = { "Take Photo", "Choose from Library", "Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Documents");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    f_name = null;
                    f_type = null;
                    byteArray = null;
                    type = "image";
                    checkImage();

                } else if (items[item].equals("Choose from Library")) {
                    f_name = null;
                    f_type = null;
                    byteArray = null;
                    type = "doc";
                    galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Opens the camera screen with a picture name and a colour flag. Its result comes back on
     * request code 999.
     */
    private void checkImage() {
        Intent i = new Intent(this, CapturedImageViewActivity.class);
        i.putExtra("pic_name", "Timeline_Photo");
        i.putExtra("isColor", true);
        startActivityForResult(i, 999);
    }

    /**
     * Asks for any openable content type through a chooser. When no app can handle it, a toast
     * asks for a file manager instead of crashing.
     */
    private void galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FilePick);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves the picked URI to a path, rejects a missing path, and rejects files over 1024 KB
     * after integer division: 1,049,600 bytes gives 1025 and is refused, while 1,049,599 bytes
     * gives 1024 and passes. It then reads the bytes. For "report.v2.pdf" it sets f_name to
     * "report.v2" and f_type to "pdf"; with no dot in the path, index -1 plus 1 is 0 and the whole
     * path becomes the type.
     */
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            Bitmap bit = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_file_black);
            Uri uri = data.getData();
            String realPath = FilePath.getRealPath(this, uri);
            Log.i("TAG", "Selected File Path:" + realPath);
            if (realPath == null || realPath.equals("")) {
                Toast.makeText(VendorAddItemsActivity.this, "Cannot find the file.Please select the file again.", Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(realPath);
            long length = file.length() / 1024; // Size in KB
            if (length > 1024) {
                Toast.makeText(VendorAddItemsActivity.this, "File Size Cant be More then 1 MB.Please select the file again.", Toast.LENGTH_SHORT).show();
                return;
            }
            byteArray = Util.fileToByteArry(file);

                if (byteArray == null) {
                    Toast.makeText(VendorAddItemsActivity.this, "Cannot find the file.Please select the file again.", Toast.LENGTH_SHORT).show();
                    return;
                }
            tv_attach.setText("Attachment Added");
            f_name = file.getName();
            f_name = f_name.lastIndexOf(".") >= 0 ? f_name.substring(0, f_name.lastIndexOf(".")) : f_name;
            f_type = realPath.substring(realPath.lastIndexOf(".") + 1);
            tv_file_nm.setText(realPath.substring(realPath.lastIndexOf("/") + 1) + "  Size : " + length + " KB");



        }
    }

}
