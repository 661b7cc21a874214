/*
 * Shows the active purchase postings a visitor without a login can browse for the item held in
 * MainApplication's selected-item slot, and lets them message the owner of one posting. onCreate
 * registers three receivers, starts a server sync with get_all_purchase_for_dvc, and at once fills
 * the list from the local store. The sync reply on item_list_service reloads the list through
 * loadPurchaseData. A broadcast on item_popup_service carrying a posting opens the compose panel.
 * The insert_message_data reply on item_msg_service then closes the panel or asks the user to
 * retry.
 */
package com.miravio.ifpomarket.catalog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.message.WithoutLoginCustomItemMsgListAdapter;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithoutLoginPurchaseWiseItemListActivity extends AppCompatActivity {

    Activity act;
    private Toolbar app_bar;
    MainApplication mainApp;
    JSONObject jObjSelectItem;
    DBUtilities db;

    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    /**
     * Each action string is both the reply action given to the Util calls or the adapter and the
     * filter of the matching receiver, so each pair must stay equal.
     */
    String item_list_service = "ifpo.item.list";
    String item_msg_service = "ifpo.item.messge";
    String item_popup_service = "ifpo.popup.messge";
    private RecyclerView upcm_apnt;

    /**
     * The message form (body, radio group choosing whom the message is for, cancel and OK buttons)
     * lives in this container, which starts hidden until loadMsgPopup runs.
     */
    LinearLayout ly_pwd;
    TextInputEditText msg_body;
    RadioGroup rg_msgfor;
    TextView btn_cncl;
    AppCompatButton btn_ok;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_without_login_purchasewise_item_list);
        act = WithoutLoginPurchaseWiseItemListActivity.this;
        mainApp = (MainApplication) getApplicationContext();
        // No selected item means nothing to query, so the screen closes. Returning before
        // registration is why onDestroy catches failures from unregisterReceiver.
        jObjSelectItem = mainApp.getjOBJAllSelectItem();
        if (jObjSelectItem == null) {
            Toast.makeText(act, "Select Item Again", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        db = mainApp.getDB();

        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        app_bar.setTitle(Util.parseString(jObjSelectItem, "item_nm") + " for Sales");

        upcm_apnt = findViewById(R.id.upcm_apnts);
        ly_prog = findViewById(R.id.ly_small_prog);

        // Receivers are registered before syncSalesData so the reply can be caught. Being not
        // exported, they accept only broadcasts from within the app.
        IntentFilter f = new IntentFilter();
        f.addAction(item_list_service);
        ContextCompat.registerReceiver(this, ReceivefromService, f, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter f_msg = new IntentFilter();
        f_msg.addAction(item_msg_service);
        ContextCompat.registerReceiver(this, ReceivefromServiceMsg, f_msg, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter f_pop = new IntentFilter();
        f_pop.addAction(item_popup_service);
        ContextCompat.registerReceiver(this, ReceivefromOpenMsgPopup, f_pop, ContextCompat.RECEIVER_NOT_EXPORTED);

        ly_pwd = findViewById(R.id.ly_pwd);
        rg_msgfor = findViewById(R.id.rg_msgfor);
        msg_body = findViewById(R.id.msg_body);

        btn_cncl = findViewById(R.id.btn_cncl);
        btn_ok = findViewById(R.id.btn_ok);

        // Unlike a sync-only start, the local data is shown at once. If the sync reply arrives
        // later, it triggers a second loadPurchaseData with refreshed records.
        syncSalesData();
        loadPurchaseData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the refresh menu whose R.id.sync item restarts the sync.
        getMenuInflater().inflate(R.menu.refresh, menu);

        return true;
    }

    @Override
    protected void onDestroy() {

        // When onCreate returned early, nothing is registered, and the first unregister throws.
        // The catch lets super.onDestroy still run.
        try {
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromServiceMsg);
            unregisterReceiver(ReceivefromOpenMsgPopup);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both checks fall through to super, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.sync) {
            syncSalesData();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the customer sequence number to get_all_purchase_for_dvc. The reply is announced on
     * item_list_service, where ReceivefromService reloads the list.
     */
    public void syncSalesData() {

        JSONObject jOBj = new JSONObject();
        try {
            jOBj.put("_cust_seq_no", mainApp.getSeqNo());
            new Util().callComplexServiceReturn(act, ly_prog, null, "get_all_purchase_for_dvc", item_list_service, null, jOBj, null, mainApp, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent dt) {
            loadPurchaseData();
        }
    };

    /**
     * Selects local records of type purchase_all_data_without_login whose key1 and key2 match the
     * selected item's category and item names and whose status is ACT. A new adapter and layout
     * manager replace the old ones on every call. Errors are only logged, so a failed reload keeps
     * the previous list.
     */
    private void loadPurchaseData() {
        try {
            JSONObject sqlData = new JSONObject();
            sqlData.put("type", "purchase_all_data_without_login");
            sqlData.put("key1", Util.parseString(jObjSelectItem, "cat_nm"));
            sqlData.put("key2", Util.parseString(jObjSelectItem, "item_nm"));
            sqlData.put("status", "ACT");

            JSONArray rangeData = db.getNOSQLDataDynQry("key5", sqlData, null, null);
            WithoutLoginCustomItemMsgListAdapter mAdapter = new WithoutLoginCustomItemMsgListAdapter(rangeData, db, mainApp, item_popup_service, act);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A broadcast with no response extra is ignored, and one whose extra is not a JSON object is
     * only logged.
     */
    private BroadcastReceiver ReceivefromOpenMsgPopup = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent dt) {
            try {
                String data = dt.getStringExtra("response");
                if (data != null) {
                    JSONObject jObjDatas = new JSONObject(data);
                    loadMsgPopup(jObjDatas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Makes the panel visible and rebinds cancel and OK to this posting. Listeners from any
     * earlier call are replaced, so OK sends about the latest posting.
     */
    private void loadMsgPopup(JSONObject jOBj) {

        ly_pwd.setVisibility(View.VISIBLE);

        btn_cncl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ly_pwd.setVisibility(View.GONE);
                msg_body.setText("");
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String _body = msg_body.getText().toString();

                // Whitespace-only text fails here with a field error, and no request is made.
                if (_body.trim().isEmpty()) {
                    msg_body.setError("Enter Message");
                    return;
                }
                // An empty tag is treated as no recipient type chosen.
                String tag = Util.getRadioString(rg_msgfor, act);
                if (tag.isEmpty()) {
                    Toast.makeText(act, "Select Message for", Toast.LENGTH_LONG).show();
                    return;
                }

                JSONObject outWardMsg = new JSONObject();
                // The message goes to the posting's owner, read from _cust_seq_no.
                long CustId = Util.parseLong(jOBj, "_cust_seq_no");

                try {
                    outWardMsg.put("to_id", CustId);

                    JSONObject jHdrOBj = null;
                    // from_id is filled only when a customer object is cached under cust_obj.
                    // Otherwise the message is sent without it.
                    String custdata = DBUtilities.getValue4Key("cust_obj");
                    if (custdata != null) {
                        jHdrOBj = new JSONObject(custdata);
                        outWardMsg.put("from_id", Util.parseLong(jHdrOBj, "_seq_no"));
                    }
                    // The posting is attached as the only element of item_arry.
                    JSONArray jItemArry = new JSONArray();
                    jItemArry.put(jOBj);

                    outWardMsg.put("item_arry", jItemArry);
                    outWardMsg.put("msg_body", _body);
                    outWardMsg.put("tag", tag);

                    // The result comes back on item_msg_service. Until then the panel and text
                    // stay as they are.
                    new Util().callDirectComplexService(act, ly_prog, reltv, "insert_message_data", item_msg_service, null, null, null, mainApp, outWardMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only a response whose allentity value parses to an object with success counts as sent. For
     * example, {"allentity":"{\"success\":\"Sent\"}"} shows Sent, hides and clears the panel,
     * closes the keyboard and returns. Every other outcome, including parse errors, ends in the
     * retry toast with the typed text kept.
     */
    private BroadcastReceiver ReceivefromServiceMsg = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent dt) {

            try {
                String data = dt.getStringExtra("response");
                if (data != null) {
                    JSONObject jObjDatas = new JSONObject(data);
                    if (jObjDatas.has("allentity")) {
                        JSONObject jOBj_enty = new JSONObject(jObjDatas.getString("allentity"));
                        if (jOBj_enty.has("success")) {
                            Toast.makeText(act, jOBj_enty.getString("success"), Toast.LENGTH_LONG).show();
                            ly_pwd.setVisibility(View.GONE);
                            msg_body.setText("");
                            InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(msg_body.getWindowToken(), 0);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(act, "Unable to Send Please Try Again", Toast.LENGTH_LONG).show();
        }
    };

}
