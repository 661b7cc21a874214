/*
 * Collects a livestock entry for the member and posts it to the FPO server. onCreate reads the
 * member from the application and fills the category spinner from the local livestock master. It
 * then looks up the server URLs, registers two receivers and requests fresh livestock master data,
 * whose reply on brLoadItem refills the spinner. Choosing a category clears the chosen animal and
 * opens GetMasterLiveStockListAdapter, whose result lands in jObjAnimal through onActivityResult.
 * Save runs checkValidation then sendData, and the reply on cmplx_list_service either closes the
 * screen or shows the error.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form screen for adding livestock to the member's records: a category from the stored livestock
 * master, the animal picked in GetMasterLiveStockListAdapter, a quantity and a breed. The record
 * goes to the FPO server as data_tag "live_stocks", status "Pending"; the reply comes back as a
 * broadcast on cmplx_list_service.
 */
public class AddMemberLiveStockActivity extends AppCompatActivity {

    /**
     * Request code onActivityResult uses to recognise the animal list's answer.
     */
    int ITEM_REQUEST_CODE = 101;
    Toolbar app_bar;
    private DBUtilities db;
    private MainApplication cloziApp;
    private Activity act;
    private Context ctx;
    LinearLayout form, ly_prog;
    Spinner livestock_category;
    TextView anml_nm;
    TextInputEditText animal_quantity, breed;
    /**
     * Categories shown in livestock_category, in spinner order minus the leading "Select" entry;
     * replaced on each loadCategory.
     */
    private JSONArray jArryData = new JSONArray();
    /**
     * Category last chosen, passed as the "category" extra to the animal list.
     */
    private String itemCatg = "";
    /**
     * Animal picked from the list; empty until a pick and again after any category change, which
     * is what checkValidation tests. Its anml_nm, cat_nm and item_msr_unit go into the record.
     */
    JSONObject jObjAnimal = new JSONObject();
    /**
     * membr_id, nm and the tenant values are filled only when the customer object has both tenant
     * keys; otherwise they stay 0 and empty.
     */
    int membr_id;
    String kin_no = "", ifpo_tenant_id = "", ifpo_teneant_no = "", nm = "";
    /**
     * Server addresses from loadingUrlData, used by both service calls; empty if no URL record
     * exists.
     */
    String webAddr = "", wurl = "";
    JSONObject jobjCust = new JSONObject();
    /**
     * Broadcast action for the save reply, heard by ReceivefromComplexService.
     */
    String cmplx_list_service = "ifpo.send.live_stock_data";
    /**
     * Broadcast action for the livestock master sync reply, heard by brUpdate.
     */
    String brLoadItem = "load.item.AddMemberLiveStockActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_live_stock);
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
        // The spinner must be bound before loadCategory fills it.
        loadWidgets();
        // The URLs must be read before the sync call below, which passes them on.
        loadingUrlData();
        loadCategory();
        // Receivers go in before the sync request so its reply is heard; onDestroy unregisters
        // both.
        registerReceiver(ReceivefromComplexService, new IntentFilter(cmplx_list_service));
        registerReceiver(brUpdate, new IntentFilter(brLoadItem));
        syncAllSalesDatawithoutsync();
    }

    private void loadWidgets() {
        form = (LinearLayout) findViewById(R.id.form);
        ly_prog = (LinearLayout) findViewById(R.id.ly_prog);
        livestock_category = (Spinner) findViewById(R.id.livestock_category);
        anml_nm = (TextView) findViewById(R.id.anml_nm);
        animal_quantity = (TextInputEditText) findViewById(R.id.animal_quantity);
        breed = (TextInputEditText) findViewById(R.id.breed);

        livestock_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 is the "Select" placeholder, so the category is jArryData[pos - 1].
                if (pos != 0) {
                    // Clearing the animal means a category change always needs a fresh pick before
                    // saving.
                    jObjAnimal = new JSONObject();
                    anml_nm.setText(R.string.mbr_select);
                    try {
                        itemCatg = jArryData.getString(pos - 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    openAnimalList();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        anml_nm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no category chosen the list has nothing to show, so only a hint appears.
                if (livestock_category.getSelectedItemPosition() == 0) {
                    Toast.makeText(act, "Please Select Category", Toast.LENGTH_SHORT).show();
                } else {
                    openAnimalList();
                }
            }
        });
        ((AppCompatButton) findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sendData itself stops when checkValidation fails.
                sendData();
            }
        });
        ((AppCompatButton) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel shares the back key's close confirmation.
                onBackPressed();
            }
        });
    }

    /**
     * Shared by the category listener and the animal label; the list gets the current category and
     * answers under ITEM_REQUEST_CODE.
     */
    private void openAnimalList() {
        Intent intent = new Intent(act, GetMasterLiveStockListAdapter.class);
        intent.putExtra("category", itemCatg);
        startActivityForResult(intent, ITEM_REQUEST_CODE);
    }

    /**
     * Categories are the distinct key1 values of the stored livestock master.
     */
    private void loadCategory() {
        JSONObject jObjQry = new JSONObject();
        try {
            jObjQry.put("type", "live_stock_master_g2h");
            jObjQry.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The order of this result is the spinner's order after its "Select" entry, which the
        // category listener relies on for pos - 1.
        jArryData = db.getNOSQLDataDynDistinctQry("key3", "key1", jObjQry);
        Util.setDropDown(jArryData, livestock_category, ctx);
    }

    /**
     * Requests livestock master data for this member and tenant; the reply on brLoadItem makes
     * brUpdate reload the categories. No progress layout is passed here, unlike sendData.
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
                "dnode_get_master_live_stock_data_desk_for_g2h", brLoadItem, null, jObjAcc, new JSONObject(),
                cloziApp, false, webAddr, wurl);
    }

    /**
     * Only category, animal and quantity are required and breed may stay empty; checks run in that
     * order and stop at the first gap with a red message.
     */
    private boolean checkValidation() {
        if (livestock_category.getSelectedItem().toString().equalsIgnoreCase("Select")) {
            Util.customToastshow(act, "Select Category", Color.RED, 0);
            return false;
        } else if (jObjAnimal.length() == 0) {
            Util.customToastshow(act, "Select Animal", Color.RED, 0);
            return false;
        } else if (animal_quantity.getText().toString().trim().length() < 1) {
            Util.customToastshow(act, "Enter Quantity", Color.RED, 0);
            return false;
        }
        return true;
    }

    /**
     * Builds the livestock record from the form and the picked animal, stamps it with time and
     * employee, and posts it; the reply goes to ReceivefromComplexService.
     */
    private void sendData() {
        if (!checkValidation())
            return;
        JSONObject sendObj = new JSONObject();
        // The form's fields (ids as keys) go in first; the puts below overwrite same-named keys.
        Util.getallText2JSONUpdateDD(sendObj, form, act, false, db);
        try {
            // The trimmed quantity is sent twice, under animal_quantity and no_of_anml.
            String qty = animal_quantity.getText().toString().trim();
            sendObj.put("membr_id", membr_id);
            sendObj.put("nm", nm);
            sendObj.put("membrObj", jobjCust);
            sendObj.put("tenant_no", kin_no);
            sendObj.put("data_tag", "live_stocks");
            sendObj.put("status", "Pending");
            // Animal name, category name and unit come from the picked item rather than from the
            // label.
            sendObj.put("anml_nm", Util.parseString(jObjAnimal, "anml_nm"));
            sendObj.put("livestock_category", livestock_category.getSelectedItem().toString());
            sendObj.put("cat_nm", Util.parseString(jObjAnimal, "cat_nm"));
            sendObj.put("item_msr_unit", Util.parseString(jObjAnimal, "item_msr_unit"));
            sendObj.put("animal_quantity", qty);
            sendObj.put("no_of_anml", qty);
            sendObj.put("breed", breed.getText().toString().trim());
            // One clock reading feeds every time field, so all creation and update stamps match.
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
            // This call passes ly_prog and has its reply announced on cmplx_list_service.
            new Util().callComplexServiceReturnIntigration(act, ly_prog, null, "crete_member_details_from_g2h",
                    cmplx_list_service, null, sendObj, null, cloziApp, true, webAddr, wurl);
        } catch (Exception e) {
            // Failures while building or sending are only printed; the form stays open.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result carrying itm_obj changes the animal; a cancelled list keeps the
        // previous pick.
        if (requestCode == ITEM_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.hasExtra("itm_obj")) {
            try {
                // Invalid JSON throws before jObjAnimal is reassigned, so the earlier animal
                // stays.
                jObjAnimal = new JSONObject(data.getStringExtra("itm_obj"));
                anml_nm.setText(Util.parseString(jObjAnimal, "anml_nm"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listens on brLoadItem, the action given to the sync request in syncAllSalesDatawithoutsync.
     */
    BroadcastReceiver brUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The livestock master has been stored: refill the categories unless one is chosen.
            if (livestock_category.getSelectedItemPosition() == 0)
                loadCategory();
        }
    };

    /**
     * Handles the save reply: success shows its message and closes the form, an error shows its
     * message and keeps the form, anything else is ignored.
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
        // Confirms before closing; "No" only dismisses the dialog and keeps the form.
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
        // The toolbar's home button uses the same confirmation as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps url and wurl from the first active URL record matching the tenant id and number; with
     * no match both stay empty, and missing tenant keys make the query use empty strings.
     */
    public void loadingUrlData() {
        try {
            JSONObject qryObj = new JSONObject();
            qryObj.put("type", "all_fpo_urls_data");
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
