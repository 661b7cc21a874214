/*
 * Shows the active sale postings that a visitor without a login can browse for the item held in
 * MainApplication's selected-item slot, and lets them send a message about one posting. onCreate
 * binds the views, registers three receivers and calls syncSalesData. The server reply arrives on
 * the item_list_service action, and its receiver rebuilds the list from the local store through
 * loadSalesData. The list adapter is handed item_popup_service, and a broadcast on that action
 * carrying a posting opens the compose panel. Sending goes to insert_message_data, and the reply
 * on item_msg_service either closes the panel or shows a retry toast.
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

public class WithoutLoginAllSaleswiseItemListActivity extends AppCompatActivity {
    Activity act;
    private Toolbar app_bar;
    MainApplication mainApp;
    JSONObject jObjSelectItem;
    DBUtilities db;

    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    /**
     * These action strings serve as both the reply actions handed to the Util service calls or the
     * adapter and the filters of the matching receivers, so each pair must stay equal for replies
     * to be delivered.
     */
    String item_list_service = "ifpo.item.list";
    String item_msg_service = "ifpo.item.messge";
    String item_popup_service = "ifpo.popup.messge";
    private RecyclerView upcm_apnt;

    /**
     * Container of the message form (body, recipient-type radio group, cancel and OK buttons).
     * loadMsgPopup shows it, and it is hidden on cancel or after a successful send.
     */
    LinearLayout ly_pwd;
    TextInputEditText msg_body;
    RadioGroup rg_msgfor;
    TextView btn_cncl;
    AppCompatButton btn_ok;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_without_login_all_saleswise_item_list);
        act = WithoutLoginAllSaleswiseItemListActivity.this;
        mainApp = (MainApplication) getApplicationContext();

        // Without a selected item there is no category or item name to query, so the screen closes
        // at once. This early return skips receiver registration, which is why onDestroy wraps its
        // unregister calls in a try.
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

        // Registered before syncSalesData runs so that its reply can be received.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from within the app.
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

        // Only the network sync starts here. The list has no adapter until the reply triggers
        // loadSalesData.
        syncSalesData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The refresh menu supplies the R.id.sync item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.refresh, menu);

        return true;
    }

    @Override
    protected void onDestroy() {

        // If onCreate returned early, nothing was registered and the first unregisterReceiver
        // throws. The catch absorbs that, so super.onDestroy still runs.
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
        // Neither branch returns early, so both fall through to super and return its result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.sync) {
            syncSalesData();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the customer sequence number to get_all_sale_for_dvc_without_login. The reply is
     * announced on item_list_service, which triggers loadSalesData.
     */
    public void syncSalesData() {

        JSONObject jOBj = new JSONObject();
        try {
            jOBj.put("_cust_seq_no", mainApp.getSeqNo());
            new Util().callComplexServiceReturn(act, ly_prog, null, "get_all_sale_for_dvc_without_login", item_list_service, null, jOBj, null, mainApp, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent dt) {
            loadSalesData();
        }
    };

    /**
     * Reads the local store for records of type sales_all_data whose key1 and key2 equal the
     * selected item's category and item names and whose status is ACT. Each call builds a new
     * adapter and layout manager that replace the previous ones. Any failure is only logged,
     * leaving whatever list was shown before.
     */
    private void loadSalesData() {
        try {
            JSONObject sqlData = new JSONObject();
            sqlData.put("type", "sales_all_data");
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
     * Expects the response extra to be one posting as a JSON object. A missing extra is ignored,
     * and malformed JSON is only logged.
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
     * Shows the compose panel and rebinds both buttons to this posting. Each call replaces the
     * earlier listeners, so OK always sends about the posting opened most recently.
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

                // A blank or whitespace-only body is rejected with a field error before any
                // request is made.
                String _body = msg_body.getText().toString();

                if (_body.trim().isEmpty()) {
                    msg_body.setError("Enter Message");
                    return;
                }
                // An empty tag counts as no choice in rg_msgfor, and the send stops with a toast.
                String tag = Util.getRadioString(rg_msgfor, act);
                if (tag.isEmpty()) {
                    Toast.makeText(act, "Select Message for", Toast.LENGTH_LONG).show();
                    return;
                }

                JSONObject outWardMsg = new JSONObject();
                // The recipient is the posting's owner, taken from the posting's _cust_seq_no.
                long CustId = Util.parseLong(jOBj, "_cust_seq_no");

                try {
                    outWardMsg.put("to_id", CustId);

                    JSONObject jHdrOBj = null;
                    // The sender id comes from the cached customer object stored under cust_obj.
                    // If that is absent, the message is still sent, just without from_id.
                    String custdata = DBUtilities.getValue4Key("cust_obj");
                    if (custdata != null) {
                        jHdrOBj = new JSONObject(custdata);
                        outWardMsg.put("from_id", Util.parseLong(jHdrOBj, "_seq_no"));
                    }
                    // The posting itself travels with the message as a one-element item_arry.
                    JSONArray jItemArry = new JSONArray();
                    jItemArry.put(jOBj);

                    outWardMsg.put("item_arry", jItemArry);
                    outWardMsg.put("msg_body", _body);
                    outWardMsg.put("tag", tag);

                    // The panel stays open until the reply arrives on item_msg_service and is
                    // handled by ReceivefromServiceMsg.
                    new Util().callDirectComplexService(act, ly_prog, reltv, "insert_message_data", item_msg_service, null, null, null, mainApp, outWardMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Success needs the response to parse, to hold allentity, and for that value, parsed again, to
     * hold success. For example, {"allentity":"{\"success\":\"Sent\"}"} toasts Sent, clears and
     * hides the panel, dismisses the keyboard and returns. Any other path (missing extra, no
     * allentity, no success, or a parse error) falls through to the retry toast and leaves the
     * typed text in place.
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
