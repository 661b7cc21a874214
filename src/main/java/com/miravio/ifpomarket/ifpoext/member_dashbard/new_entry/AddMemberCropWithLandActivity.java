/*
 * Collects a crop entry for one of the member's lands and posts it to the FPO server. onCreate
 * reads the member from the application and fills the crop-type spinner from the local item
 * master. It then looks up the server URLs, registers two receivers and asks the server for fresh
 * master items; when that reply arrives on brLoadItem the spinner is refilled. Picking a land or a
 * crop name opens a list screen whose result returns through onActivityResult into jObjLand and
 * crp_nm, while both date labels share one DatePickerDialog steered by act_dt. Save runs
 * checkValidation then sendData, and the reply on cmplx_list_service either closes the screen or
 * shows the error.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.GetMasterItemsListAdapter;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form screen for adding a crop on one of the member's lands: the crop form of
 * AddMemberLandActivity's crop dialog, with the land picked from SelectLandListActviity. The
 * record goes to the FPO server as data_tag "crops", status "Pending"; the reply comes back as a
 * broadcast on cmplx_list_service.
 */
public class AddMemberCropWithLandActivity extends AppCompatActivity {

    /**
     * Id used by showDialog, onCreateDialog and removeDialog for the one date picker this screen
     * has.
     */
    private static final int DATE_DIALOG_ID = 1;
    /**
     * Request codes that let onActivityResult tell a returned land from a returned crop item.
     */
    int LAND_REQUEST_CODE = 101, CROP_REQUEST_CODE = 202;
    Toolbar app_bar;
    private DBUtilities db;
    private MainApplication cloziApp;
    private Activity act;
    private Context ctx;
    LinearLayout form, ly_prog;
    Spinner crp_type, crp_sesn, crp_purps, crp_prdctn, unit_type;
    TextView land_nm, crp_nm, sow_dt, harv_dt;
    TextInputEditText crp_sowng_area, crp_expctd_yld, crp_varty;
    /**
     * Categories shown in crp_type, in spinner order minus the leading "Select" entry; replaced
     * each time loadCropType runs.
     */
    private JSONArray jArryData = new JSONArray();
    /**
     * Category last chosen in crp_type, sent as the "category" extra whenever the crop list is
     * opened.
     */
    private String itemCatg = "";
    /**
     * Land returned by SelectLandListActviity, sent whole as land_obj; it stays empty until a land
     * is picked, which is what checkValidation tests.
     */
    JSONObject jObjLand = new JSONObject();
    /**
     * act_dt marks which date label the picker fills; year, month and day hold the picker's start
     * date and then the last date picked, with month zero-based as in Calendar.
     */
    private int act_dt, year, month, day;
    /**
     * membr_id, nm and the two tenant values are read only when the customer object has both
     * tenant keys; otherwise they keep 0 and empty strings.
     */
    int membr_id;
    /**
     * kin_no is read unconditionally and goes out as tenant_no in both server calls.
     */
    String kin_no = "", ifpo_tenant_id = "", ifpo_teneant_no = "", nm = "";
    /**
     * Server addresses filled by loadingUrlData and passed to both service calls; they stay empty
     * when no URL record is stored.
     */
    String webAddr = "", wurl = "";
    JSONObject jobjCust = new JSONObject();
    /**
     * Broadcast action for the save reply, heard by ReceivefromComplexService.
     */
    String cmplx_list_service = "ifpo.send.crop_data";
    /**
     * Broadcast action for the master-data sync reply, heard by brUpdate.
     */
    String brLoadItem = "load.item.AddMemberCropWithLandActivity";

    DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int myear, int mmonth, int mday) {
            year = myear;
            month = mmonth;
            day = mday;
            // act_dt picks the target: 1 for sowing, 2 for harvest, in the form "yyyy-M-d".
            if (act_dt == 1) {
                // Calendar months start at 0, so a picked month of 2 is written as 3.
                sow_dt.setText(year + "-" + (month + 1) + "-" + day);
                sow_dt.setTextColor(Color.BLUE);
            }
            if (act_dt == 2) {
                harv_dt.setText(year + "-" + (month + 1) + "-" + day);
                harv_dt.setTextColor(Color.BLUE);
            }
            // Removing the cached dialog makes the next showDialog build a fresh one through
            // onCreateDialog, so each opening starts on today's date set by showDatePicker instead
            // of the last date picked.
            act.removeDialog(DATE_DIALOG_ID);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_crop_with_land);
        cloziApp = (MainApplication) getApplication();
        db = cloziApp.getDB();
        Util.setLanguageForm(cloziApp, db, getBaseContext());
        act = this;
        ctx = getApplicationContext();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        jobjCust = cloziApp.getJoBJCustomer();
        kin_no = Util.parseString(jobjCust, "kin_no");
        if (jobjCust.has("ifpo_tenant_id") && jobjCust.has("ifpo_teneant_no")) {
            ifpo_tenant_id = Util.parseString(jobjCust, "ifpo_tenant_id");
            ifpo_teneant_no = Util.parseString(jobjCust, "ifpo_teneant_no");
            membr_id = Util.parseInt(jobjCust, "membr_id");
            nm = Util.parseString(jobjCust, "cust_name");
        }
        // The widgets must exist before loadCropType fills the crop-type spinner.
        loadWidgets();
        // webAddr and wurl must be loaded before syncAllSalesDatawithoutsync, which passes them to
        // the server call.
        loadingUrlData();
        loadCropType();
        // Both receivers are registered before the sync request goes out, so its reply broadcast
        // has a listener; onDestroy removes them.
        registerReceiver(ReceivefromComplexService, new IntentFilter(cmplx_list_service));
        registerReceiver(brUpdate, new IntentFilter(brLoadItem));
        syncAllSalesDatawithoutsync();
    }

    private void loadWidgets() {
        form = (LinearLayout) findViewById(R.id.form);
        ly_prog = (LinearLayout) findViewById(R.id.ly_prog);
        land_nm = (TextView) findViewById(R.id.land_nm);
        crp_type = (Spinner) findViewById(R.id.crp_type);
        crp_nm = (TextView) findViewById(R.id.crp_nm);
        crp_sesn = (Spinner) findViewById(R.id.crp_sesn);
        crp_purps = (Spinner) findViewById(R.id.crp_purps);
        crp_prdctn = (Spinner) findViewById(R.id.crp_prdctn);
        unit_type = (Spinner) findViewById(R.id.unit_type);
        sow_dt = (TextView) findViewById(R.id.crp_srng_dt);
        harv_dt = (TextView) findViewById(R.id.crp_hrvst_dt);
        crp_sowng_area = (TextInputEditText) findViewById(R.id.crp_sowng_area);
        crp_expctd_yld = (TextInputEditText) findViewById(R.id.crp_expctd_yld);
        crp_varty = (TextInputEditText) findViewById(R.id.crp_varty);

        land_nm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen land comes back under LAND_REQUEST_CODE.
                startActivityForResult(new Intent(act, SelectLandListActviity.class), LAND_REQUEST_CODE);
            }
        });
        crp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 is the "Select" placeholder, so the category is jArryData[pos - 1].
                if (pos != 0) {
                    try {
                        itemCatg = jArryData.getString(pos - 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Resetting the label to "Select" forces a new crop pick for the new category,
                    // because checkValidation rejects that text.
                    crp_nm.setText("Select");
                    Intent intent = new Intent(act, GetMasterItemsListAdapter.class);
                    intent.putExtra("category", itemCatg);
                    startActivityForResult(intent, CROP_REQUEST_CODE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        crp_nm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a chosen category there is nothing to list, so the tap only shows a
                // hint.
                if (crp_type.getSelectedItemPosition() == 0) {
                    Toast.makeText(act, "Please Select Category", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(act, GetMasterItemsListAdapter.class);
                    intent.putExtra("category", itemCatg);
                    startActivityForResult(intent, CROP_REQUEST_CODE);
                }
            }
        });
        sow_dt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both date labels open the same dialog; the value set here decides which label
                // the listener fills.
                act_dt = 1;
                showDatePicker();
            }
        });
        harv_dt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act_dt = 2;
                showDatePicker();
            }
        });
        ((AppCompatButton) findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless checkValidation passes inside sendData.
                sendData();
            }
        });
        ((AppCompatButton) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel goes through the same close confirmation as the back key.
                onBackPressed();
            }
        });
    }

    /**
     * Sets the picker's start to today and opens the dialog; onCreateDialog reads year, month and
     * day when it builds it.
     */
    private void showDatePicker() {
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        showDialog(DATE_DIALOG_ID);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DATE_DIALOG_ID) {
            return new DatePickerDialog(this, myDateSetListener, year, month, day);
        }
        // Any other id gets no dialog.
        return null;
    }

    /**
     * Crop types are the distinct categories (key1) of the stored item master.
     */
    private void loadCropType() {
        JSONObject jObjCrp = new JSONObject();
        try {
            jObjCrp.put("type", "item_master_g2h");
            jObjCrp.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result's order becomes the spinner's order after its "Select" entry, which the
        // crp_type listener relies on when it reads pos - 1.
        jArryData = db.getNOSQLDataDynDistinctQry("key3", "key1", jObjCrp);
        Util.setDropDown(jArryData, crp_type, ctx);
    }

    /**
     * Asks the server for master item data for this member and tenant; the reply is announced on
     * brLoadItem, where brUpdate reloads the crop types. Unlike sendData it passes no progress
     * layout.
     */
    public void syncAllSalesDatawithoutsync() {
        JSONObject jObjAcc = new JSONObject();
        try {
            jObjAcc.put("membr_id", membr_id);
            jObjAcc.put("tenant_no", kin_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Util().callComplexServiceReturnIntigration(act, null, null,
                "dnode_get_master_item_data_desk_for_device", brLoadItem, null, jObjAcc, new JSONObject(),
                cloziApp, false, webAddr, wurl);
    }

    /**
     * Checks the fields in screen order and stops at the first gap, showing its message in red;
     * the variety is the one input not checked.
     */
    private boolean checkValidation() {
        if (jObjLand.length() == 0) {
            Util.customToastshow(act, "Select Land", Color.RED, 0);
            return false;
        } else if (crp_type.getSelectedItem().toString().equalsIgnoreCase("Select")) {
            Util.customToastshow(act, "Select Crop Type", Color.RED, 0);
            return false;
        } else if (crp_nm.getText().toString().equalsIgnoreCase("Select")) {
            Util.customToastshow(act, "Select Crop Name", Color.RED, 0);
            return false;
        } else if (crp_sesn.getSelectedItem().toString().equalsIgnoreCase("Select")) {
            Util.customToastshow(act, "Select Crop Season", Color.RED, 0);
            return false;
        } else if (crp_purps.getSelectedItem().toString().equalsIgnoreCase("Select")) {
            Util.customToastshow(act, "Select Crop Purpose", Color.RED, 0);
            return false;
        } else if (crp_prdctn.getSelectedItem().toString().equalsIgnoreCase("Select")) {
            Util.customToastshow(act, "Select Crop Production", Color.RED, 0);
            return false;
        } else if (unit_type.getSelectedItem().toString().equalsIgnoreCase("Select")) {
            Util.customToastshow(act, "Select Unit Type", Color.RED, 0);
            return false;
        } else if (sow_dt.getText().toString().equalsIgnoreCase("Select Date")) {
            Util.customToastshow(act, "Select Sowing date", Color.RED, 0);
            return false;
        } else if (harv_dt.getText().toString().equalsIgnoreCase("Select Date")) {
            Util.customToastshow(act, "Select Expected Harvesting date", Color.RED, 0);
            return false;
        } else if (crp_sowng_area.getText().toString().trim().length() < 1) {
            Util.customToastshow(act, "Select Sowing Area", Color.RED, 0);
            return false;
        } else if (crp_expctd_yld.getText().toString().trim().length() < 1) {
            Util.customToastshow(act, "Expected Yield", Color.RED, 0);
            return false;
        }
        return true;
    }

    /**
     * Builds one record from the form, the picked land and the crop details, stamps it with time
     * and employee, and posts it; the reply goes to ReceivefromComplexService.
     */
    private void sendData() {
        if (!checkValidation())
            return;
        JSONObject sendObj = new JSONObject();
        // The form's fields (ids as keys) go in first; the puts below overwrite same-named keys.
        Util.getallText2JSONUpdateDD(sendObj, form, act, false, db);
        try {
            sendObj.put("membr_id", membr_id);
            sendObj.put("nm", nm);
            sendObj.put("membrObj", jobjCust);
            sendObj.put("tenant_no", kin_no);
            sendObj.put("data_tag", "crops");
            sendObj.put("status", "Pending");
            sendObj.put("land_obj", jObjLand);
            // loc is copied to the top level as well as kept inside land_obj.
            sendObj.put("loc", Util.parseString(jObjLand, "loc"));
            sendObj.put("crp_type", crp_type.getSelectedItem().toString());
            sendObj.put("crp_nm", crp_nm.getText().toString());
            sendObj.put("crp_sesn", crp_sesn.getSelectedItem().toString());
            sendObj.put("crp_purps", crp_purps.getSelectedItem().toString());
            sendObj.put("crp_prdctn", crp_prdctn.getSelectedItem().toString());
            sendObj.put("unit_type", unit_type.getSelectedItem().toString());
            sendObj.put("crp_sowng_area", crp_sowng_area.getText().toString().trim());
            sendObj.put("crp_expctd_yld", crp_expctd_yld.getText().toString().trim());
            sendObj.put("crp_varty", crp_varty.getText().toString().trim());
            // Dates go out as timestamps converted from the picker's yyyy-M-d label text.
            sendObj.put("sow_dt_ts", Util.convertDt2TsYYYYmmDD(sow_dt.getText().toString()));
            sendObj.put("harv_dt_ts", Util.convertDt2TsYYYYmmDD(harv_dt.getText().toString()));
            // One clock reading feeds every time field, so the create, update and server-update
            // stamps are equal.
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
            // Unlike the sync call this passes ly_prog, and its reply is announced on
            // cmplx_list_service.
            new Util().callComplexServiceReturnIntigration(act, ly_prog, null, "crete_member_details_from_g2h",
                    cmplx_list_service, null, sendObj, null, cloziApp, true, webAddr, wurl);
        } catch (Exception e) {
            // Any failure while building or sending is only printed; the form stays open.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing intent leaves the earlier choice in place.
        if (resultCode != RESULT_OK || data == null)
            return;
        try {
            if (requestCode == LAND_REQUEST_CODE && data.hasExtra("land_obj")) {
                // If the extra is not valid JSON, the exception is thrown before jObjLand changes,
                // so the earlier land remains.
                jObjLand = new JSONObject(data.getStringExtra("land_obj"));
                // Shown as loc then acreage, e.g. loc "North" and acre "2" give "North (2 Acre)".
                land_nm.setText(Util.parseString(jObjLand, "loc") + " (" + Util.parseString(jObjLand, "acre") + " Acre)");
            }
            if (requestCode == CROP_REQUEST_CODE && data.hasExtra("itm_obj")) {
                // Only the item name is kept; the rest of the returned item is not stored.
                crp_nm.setText(new JSONObject(data.getStringExtra("itm_obj")).getString("item_nm"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens on brLoadItem, the action handed to the sync request in syncAllSalesDatawithoutsync.
     */
    BroadcastReceiver brUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The item master has been stored: refill the crop types unless one is chosen.
            if (crp_type.getSelectedItemPosition() == 0)
                loadCropType();
        }
    };

    /**
     * Handles the save reply: a success message closes the form, an error message leaves it open
     * for another try, and a reply with neither key, or no response extra, is ignored.
     */
    private final BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String responseString = intent.getStringExtra("response");
                if (responseString != null) {
                    JSONObject jObj = new JSONObject(responseString);
                    if (jObj.has("success")) {
                        Toast.makeText(context, jObj.getString("success"), Toast.LENGTH_LONG).show();
                        finish();
                    } else if (jObj.has("error")) {
                        Toast.makeText(context, jObj.getString("error"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs the two registerReceiver calls made in onCreate.
        unregisterReceiver(ReceivefromComplexService);
        unregisterReceiver(brUpdate);
    }

    @Override
    public void onBackPressed() {
        // Asks before closing so typed data is not dropped by one tap; "No" only dismisses the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do You Want to Close Form?").setCancelable(true).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button goes through the same confirmation as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the tenant's active URL record from the local store and keeps url and wurl from the
     * first match; with no match both stay empty.
     */
    public void loadingUrlData() {
        try {
            JSONObject qryObj = new JSONObject();
            qryObj.put("type", "all_fpo_urls_data");
            // When the customer lacks the tenant keys these are empty strings.
            qryObj.put("key1", ifpo_tenant_id);
            qryObj.put("key2", ifpo_teneant_no);
            qryObj.put("status", "ACT");
            JSONArray jArryUrls = db.getNOSQLDataDynQry("key2", qryObj, null, null);
            if (jArryUrls.length() > 0) {
                JSONObject jobjParam = jArryUrls.getJSONObject(0);
                webAddr = Util.parseString(jobjParam, "url");
                wurl = Util.parseString(jobjParam, "wurl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
