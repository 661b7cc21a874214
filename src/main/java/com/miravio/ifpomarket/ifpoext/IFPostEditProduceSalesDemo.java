/*
 * Lets the user edit a produce sale item picked on an earlier screen and post the changes to a
 * server. onCreate reads the item that MainApplication holds, binds the views, registers two
 * broadcast receivers and then calls setDropdown to prefill the fields from the item. The sync
 * menu entry runs syncMasterData, whose five requests name item_list_service as their action, and
 * ReceivefromService answers that action by calling setDropdown again. The send button runs
 * sendData, which posts the edited values with cmplx_list_service as its action, and
 * ReceivefromComplexService reads the reply, showing a toast and closing on success. Both
 * receivers are unregistered in onDestroy.
 */
package com.miravio.ifpomarket.ifpoext;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class IFPostEditProduceSalesDemo extends AppCompatActivity {

    /**
     * Database helper obtained from mainApp.getDB() in onCreate, which returns the instance
     * MainApplication caches.
     */
    DBUtilities db;
    private Toolbar app_bar;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    LinearLayout ly_item, ly_cat;
    Spinner frmng_typ, item_msr_unit;
    EditText variety, qty, item_prices, desc, sgst_perc, cgst_perc, igst_perc;

    AppCompatButton btn_exit, btn_send;
    /**
     * Action string used both as the filter for ReceivefromService and as the action passed with
     * each master-data request in syncMasterData.
     */
    String item_list_service = "ifpo.item.list";
    /**
     * Action string used both as the filter for ReceivefromComplexService and as the action passed
     * with the post in sendData.
     */
    String cmplx_list_service = "ifpo.send.purchase";
    MainApplication mainApp;

    Activity act;

    /**
     * Sale item taken from MainApplication in onCreate; its values prefill the form and its
     * _seq_no is sent back with the edit. It is not null once onCreate gets past its check.
     */
    JSONObject jObjItem = null;
    /**
     * Set the first time setDropdown runs, so the form is prefilled once per activity instance.
     */
    private boolean itemFieldsFilled = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.ifpo_produce_sale_vendor);

        act = this;
        mainApp = ((MainApplication) getApplicationContext());
        db = mainApp.getDB();

        jObjItem = mainApp.getjOBJSaleItem();
        // The item must be set before this screen opens; without it the activity closes at once,
        // and returning here also skips the registerReceiver calls below, which is why onDestroy
        // wraps unregistering in a try.
        if (jObjItem == null) {
            Toast.makeText(act, "Select Item Again", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        ly_item = (LinearLayout) findViewById(R.id.ly_item);
        ly_cat = (LinearLayout) findViewById(R.id.ly_cat);
        // The category and item sections of this layout stay hidden on this screen.
        ly_cat.setVisibility(View.GONE);
        ly_item.setVisibility(View.GONE);

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        item_msr_unit = (Spinner) findViewById(R.id.item_msr_unit);
        frmng_typ = (Spinner) findViewById(R.id.frmng_typ);
        variety = (EditText) findViewById(R.id.variety);


        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);

        qty = (EditText) findViewById(R.id.qty);
        desc = (EditText) findViewById(R.id.descp);
        item_prices = (EditText) findViewById(R.id.item_prices);

        sgst_perc = (EditText) findViewById(R.id.sgst_perc);
        cgst_perc = (EditText) findViewById(R.id.cgst_perc);
        igst_perc = (EditText) findViewById(R.id.igst_perc);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(item_list_service);

        // Both receivers are registered before setDropdown runs and before any request can be sent
        // from the menu or the send button.
        registerReceiver(ReceivefromService, intentFilter);

        IntentFilter intentFilterComplexRetCall = new IntentFilter();
        intentFilterComplexRetCall.addAction(cmplx_list_service);
        registerReceiver(ReceivefromComplexService, intentFilterComplexRetCall);


        btn_exit = (AppCompatButton) findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_send = (AppCompatButton) findViewById(R.id.btn_send);
        // The send button is given the update label, since this screen posts an edit.
        btn_send.setText(R.string.update);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });

        // setDropdown runs last because it writes into qty, desc, item_prices and the tax fields,
        // which must already be bound by findViewById above.
        setDropdown();

    }


    /**
     * Requests five kinds of master data: category, unit, farming type, variety and item. Each
     * request carries last_ts from its stored setting; for example, a stored value of 12345 is
     * sent as last_ts 12345, and a missing setting leaves the default -1.
     */
    public void syncMasterData() {

        JSONObject getCategoryForDevicePara = new JSONObject();
        JSONObject getUnitForDevicePara = new JSONObject();
        JSONObject getFarmingTypeForDevicePara = new JSONObject();
        JSONObject getVarietyForDevicePara = new JSONObject();
        JSONObject getItemForDevicePara = new JSONObject();

        // Each key below holds the last sync time of one master kind; null means it was never
        // stored.
        String getCategoryForDeviceLastSyc = DBUtilities.getValue4Key("get_catagory_for_dvc_last_sync_ts");
        String getItemForDeviceLastSyc = DBUtilities.getValue4Key("get_item_for_dvc_last_sync_ts");

        String getUnitForDeviceLastSyc = DBUtilities.getValue4Key("get_unit_for_dvc_last_sync_ts");
        String getFarmingTypeForDeviceLastSyc = DBUtilities.getValue4Key("get_farm_typ_for_dvc_last_sync_ts");
        String getVarietyForDeviceLastSyc = DBUtilities.getValue4Key("get_variety_for_dvc_last_sync_ts");

        try {
            // -1 is put first so last_ts is present even when no stored time exists; the branch
            // below replaces it when one does.
            getUnitForDevicePara.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (getUnitForDeviceLastSyc != null) {
            try {
                long lastTs = Long.parseLong(getUnitForDeviceLastSyc);
                getUnitForDevicePara.put("last_ts", lastTs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            getFarmingTypeForDevicePara.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (getFarmingTypeForDeviceLastSyc != null) {
            try {
                long lastTs = Long.parseLong(getFarmingTypeForDeviceLastSyc);
                getFarmingTypeForDevicePara.put("last_ts", lastTs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            getVarietyForDevicePara.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (getVarietyForDeviceLastSyc != null) {
            try {
                long lastTs = Long.parseLong(getVarietyForDeviceLastSyc);
                getVarietyForDevicePara.put("last_ts", lastTs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            getCategoryForDevicePara.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (getCategoryForDeviceLastSyc != null) {
            try {
                long lastTs = Long.parseLong(getCategoryForDeviceLastSyc);
                getCategoryForDevicePara.put("last_ts", lastTs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            getItemForDevicePara.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (getItemForDeviceLastSyc != null) {
            try {
                long lastTs = Long.parseLong(getItemForDeviceLastSyc);
                getItemForDevicePara.put("last_ts", lastTs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        boolean showProg = false;

        // All five calls pass item_list_service, the action ReceivefromService is registered for,
        // and the same showProg value of false.
        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_catagory_for_dvc", item_list_service, null, getCategoryForDevicePara, null,
                mainApp, showProg);

        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_unit_for_dvc", item_list_service, null, getUnitForDevicePara, null,
                mainApp, showProg);

        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_farm_typ_for_dvc", item_list_service, null, getFarmingTypeForDevicePara, null,
                mainApp, showProg);

        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_variety_for_dvc", item_list_service, null, getVarietyForDevicePara, null,
                mainApp, showProg);

        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_item_for_dvc", item_list_service, null, getItemForDevicePara, null,
                mainApp, showProg);


    }

    /**
     * Runs three distinct queries over active ("ACT") unit, farming-type and variety master
     * records, then fills the fields from jObjItem on the first call only.
     */
    public void setDropdown() {

        JSONObject unit_qry = new JSONObject();
        try {
            unit_qry.put("type", "unit_master");
            unit_qry.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.getNOSQLDataDynDistinctQry("key1", "key1", unit_qry);

        JSONObject frm_typ_qry = new JSONObject();
        try {
            frm_typ_qry.put("type", "frmng_typ_master");
            frm_typ_qry.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.getNOSQLDataDynDistinctQry("key1", "key1", frm_typ_qry);


        JSONObject variety_qry = new JSONObject();
        try {
            variety_qry.put("type", "variety_master");
            variety_qry.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.getNOSQLDataDynDistinctQry("key1", "key1", variety_qry);

        // Only the first call writes the stored item's values, so later item_list_service
        // broadcasts keep what the user typed.
        if (!itemFieldsFilled) {
            itemFieldsFilled = true;
            // Util.parseString reads each value by key from the stored item; qty, descp,
            // item_price and the three tax percentages match the keys sendData posts.
            qty.setText(Util.parseString(jObjItem, "qty"));
            desc.setText(Util.parseString(jObjItem, "descp"));
            item_prices.setText(Util.parseString(jObjItem, "item_price"));
            sgst_perc.setText(Util.parseString(jObjItem, "sgst_perc"));
            cgst_perc.setText(Util.parseString(jObjItem, "cgst_perc"));
            igst_perc.setText(Util.parseString(jObjItem, "igst_perc"));
        }


    }

    /**
     * Reruns setDropdown on each item_list_service broadcast; after the first run the
     * itemFieldsFilled flag stops it from overwriting the form. Exceptions are printed and
     * swallowed so a failing broadcast does not end the activity.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                setDropdown();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    /**
     * Handles the reply to sendData. The response extra is parsed, and its allentity member is
     * itself a JSON string that is parsed a second time. Only when that inner object has success
     * does the toast show the success text and the activity finish; a null response or a missing
     * key falls through to the Please Try Again toast, while malformed JSON throws and shows no
     * toast.
     */
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject postResp = new JSONObject(response);
                    if (postResp.has("allentity")) {
                        JSONObject allEnt = new JSONObject(postResp.getString("allentity"));
                        if (allEnt.has("success")) {
                            Toast.makeText(context, allEnt.getString("success"), Toast.LENGTH_LONG).show();
                            finish();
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

    /**
     * Builds the post body from the form and sends it, returning without sending when
     * checkValidation returns false. Every form value is sent as its raw text, so an empty field
     * is posted as an empty string.
     */
    public void sendData() {

        if (!checkValidation()) {
            return;
        }

        JSONObject jObjPost = new JSONObject();
        try {
            jObjPost.put("qty", qty.getText().toString());
            jObjPost.put("descp", desc.getText().toString());
            jObjPost.put("item_price", item_prices.getText().toString());
            jObjPost.put("sgst_perc", sgst_perc.getText().toString());
            jObjPost.put("cgst_perc", cgst_perc.getText().toString());
            jObjPost.put("igst_perc", igst_perc.getText().toString());

            String tnt_cd = getBaseContext().getResources().getString(R.string.tenant);
            jObjPost.put("tenant", tnt_cd);

            // ts is the current time in milliseconds since the epoch.
            Date dt = new Date();
            jObjPost.put("ts", dt.getTime());

            String _id = Util.parseString(jObjItem, "_id");
            // _seq_no is copied unchanged from the stored item, and typ is fixed to sales.
            jObjPost.put("_seq_no", Util.parseString(jObjItem, "_seq_no"));
            jObjPost.put("typ", "sales");


            // Customer fields are added only when a cust_obj setting exists. If its text is not
            // valid JSON the constructor throws, the catch below prints it, and the post is still
            // sent with the fields put so far.
            String custObj = DBUtilities.getValue4Key("cust_obj");
            JSONObject joBJCustomer = new JSONObject();
            if (custObj != null) {
                joBJCustomer = new JSONObject(custObj);
                jObjPost.put("mob_no", Util.parseString(joBJCustomer, "mob_no"));
                JSONObject joBJ = Util.parseJSONObject(joBJCustomer, "dvc_dtls");

                jObjPost.put("state", Util.parseString(joBJ, "state"));
                jObjPost.put("dis", Util.parseString(joBJ, "dist"));
                // This second put on mob_no takes the place of the value taken from the customer
                // object two lines earlier, so the dvc_dtls value is the one kept.
                jObjPost.put("mob_no", Util.parseString(joBJ, "mob_no"));
                jObjPost.put("address", Util.parseString(joBJ, "address"));
                jObjPost.put("cust_name", Util.parseString(joBJ, "cust_name"));

                jObjPost.put("lat", Util.parseDouble(joBJ, "lat"));
                jObjPost.put("lon", Util.parseDouble(joBJ, "lon"));

                jObjPost.put("_cust_seq_fmt_id", Util.parseString(joBJCustomer, "_seq_fmt_id"));
                jObjPost.put("_cust_seq_no", Util.parseLong(joBJCustomer, "_seq_no"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            Util u = new Util();
            // Sends jObjPost under the edit_produce_post_data name with cmplx_list_service, the
            // action ReceivefromComplexService is registered for.
            u.callDirectComplexService(act, ly_prog, reltv, "edit_produce_post_data", cmplx_list_service, null, null, null,
                    mainApp, jObjPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, which happens when onCreate returned early for lack of a sale item; the
            // catch lets super.onDestroy still run.
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromComplexService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.refresh, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both checks run independently, and the call always falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The sync entry of the refresh menu starts syncMasterData.
        if (item.getItemId() == R.id.sync) {
            syncMasterData();
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean checkValidation() {
        return true;
    }
}
