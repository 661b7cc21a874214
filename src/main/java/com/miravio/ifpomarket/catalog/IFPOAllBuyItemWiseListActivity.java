/*
 * Shows the active buy requests stored locally for one selected item, and lets the user send a
 * message to the person behind one of them. onCreate reads the selected item from MainApplication,
 * registers three receivers and calls syncSalesData, which asks Util to run the
 * "get_all_purchase_for_dvc" service. When the list-action broadcast arrives, loadPurchaseData
 * reads matching local rows into the RecyclerView. The popup action is passed to the adapter, and
 * a broadcast on that action opens the message panel through loadMsgPopup. Sending a message posts
 * "insert_message_data", and the message-action broadcast reports the result; all receivers are
 * unregistered in onDestroy.
 */
package com.miravio.ifpomarket.catalog;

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
import com.miravio.ifpomarket.message.CustomItemMsgListAdapter;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOAllBuyItemWiseListActivity extends AppCompatActivity {
    private Toolbar app_bar;
    Activity act;
    DBUtilities db;
    MainApplication mainApp;
    private RecyclerView upcm_apnt;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    /**
     * Broadcast action names: each is registered in onCreate and also passed to the call or
     * adapter that produces it, so renaming one must keep both ends equal.
     */
    String item_list_service = "ifpo.item.list";
    String item_msg_service = "ifpo.item.messge";
    String item_popup_service = "ifpo.popup.messge";
    /**
     * Item chosen on another screen; its cat_nm and item_nm fields filter the local query and
     * build the title.
     */
    JSONObject jObjSelectItem;
    LinearLayout ly_pwd;
    TextInputEditText msg_body;
    TextView btn_cncl;
    AppCompatButton btn_ok;
    RadioGroup rg_msgfor;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_client_list_details);
        act = this;
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        jObjSelectItem = mainApp.getjOBJAllSelectItem();
        // Without a selection nothing can be queried, so the screen closes; the return keeps the
        // receivers from being registered.
        if (jObjSelectItem == null) {
            Toast.makeText(act, "Select Item Again", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        app_bar.setTitle("All Buy Request Items");
        // For example, an item_nm of "Rice" gives the title "Rice to Buy".
        String title = Util.parseString(jObjSelectItem, "item_nm") + " to Buy";
        app_bar.setTitle(title);
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        IntentFilter iff = new IntentFilter();
        iff.addAction(item_list_service);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, ReceivefromService, iff, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter iffme = new IntentFilter();
        iffme.addAction(item_msg_service);
        ContextCompat.registerReceiver(this, ReceivefromServiceMsg, iffme, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter ifff = new IntentFilter();
        ifff.addAction(item_popup_service);
        ContextCompat.registerReceiver(this, ReceivefromOpenMsgPopup, ifff, ContextCompat.RECEIVER_NOT_EXPORTED);

        ly_pwd = (LinearLayout) findViewById(R.id.ly_pwd);
        msg_body = findViewById(R.id.msg_body);
        btn_cncl = findViewById(R.id.btn_cncl);
        btn_ok = findViewById(R.id.btn_ok);
        rg_msgfor = findViewById(R.id.rg_msgfor);
        // The list stays empty until the reply broadcast on item_list_service arrives and triggers
        // loadPurchaseData.
        syncSalesData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Use this to add items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // If onCreate returned early, no receiver was registered and unregisterReceiver throws;
        // the catch absorbs that so super.onDestroy still runs.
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
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.sync) {
            syncSalesData();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the current user's sequence number and names item_list_service as the reply action, so
     * ReceivefromService redraws the list when the call ends.
     */
    public void syncSalesData() {
        JSONObject jOBJ = new JSONObject();
        try {
            jOBJ.put("_cust_seq_no", mainApp.getSeqNo());
            Util util = new Util();
            util.callComplexServiceReturn(act, ly_prog, null,
                    "get_all_purchase_for_dvc", item_list_service,
                    null, jOBJ, null, mainApp, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores the intent's extras and rereads the local store instead.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPurchaseData();
        }
    };
    /**
     * Expects a "response" extra whose JSON has an "allentity" string holding a second JSON
     * object; for example {"allentity":"{\"success\":\"Sent\"}"} shows "Sent", closes the panel,
     * clears the text and hides the keyboard. Any other shape, a null extra or a parse error falls
     * through to the failure toast.
     */
    private BroadcastReceiver ReceivefromServiceMsg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String json = intent.getStringExtra("response");
                if (json != null) {
                    JSONObject acceptedObj = new JSONObject(json);
                    if (acceptedObj.has("allentity")) {
                        JSONObject jobj = new JSONObject(acceptedObj.getString("allentity"));
                        if (jobj.has("success")) {
                            Toast.makeText(act, jobj.getString("success"), Toast.LENGTH_LONG).show();
                            ly_pwd.setVisibility(View.GONE);
                            msg_body.setText("");
                            final InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(msg_body.getWindowToken(), 0);
                            // Returning here is the only way to skip the failure toast below.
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
    /**
     * Opens the message panel for the row carried in "response"; a missing extra is ignored, and a
     * parse error is only logged.
     */
    private BroadcastReceiver ReceivefromOpenMsgPopup = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String json = intent.getStringExtra("response");
                if (json != null) {
                    JSONObject acceptedObj = new JSONObject(json);
                    loadMsgPopup(acceptedObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Filters local rows of type purchase_all_data by the selected category and item name, with
     * status ACT. Each call builds a new adapter and layout manager, so the previous list is
     * replaced rather than updated; if an exception occurs, the old list stays on screen.
     */
    private void loadPurchaseData() {
        try {
            JSONArray item_array = new JSONArray();
            JSONObject queryobj = new JSONObject();
            queryobj.put("type", "purchase_all_data");
            queryobj.put("key1", Util.parseString(jObjSelectItem, "cat_nm"));
            queryobj.put("key2", Util.parseString(jObjSelectItem, "item_nm"));
            queryobj.put("status", "ACT");
            item_array = db.getNOSQLDataDynQry("key5", queryobj, null, null);
            CustomItemMsgListAdapter mAdapter = new CustomItemMsgListAdapter(item_array, db, mainApp, item_popup_service, act);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the panel and rebinds both buttons on every call, so OK always sends about the row
     * from the most recent popup broadcast.
     */
    private void loadMsgPopup(JSONObject jOBj) {
        ly_pwd.setVisibility(View.VISIBLE);
        btn_cncl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_pwd.setVisibility(View.GONE);
                msg_body.setText("");
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msgbody = msg_body.getText().toString();
                // A blank or whitespace-only body is rejected before any request is built.
                if (msgbody.trim().isEmpty()) {
                    msg_body.setError("Enter Message");
                    return;
                }
                // An empty string means no radio option is checked.
                String messagefor = Util.getRadioString(rg_msgfor, act);
                if (messagefor.isEmpty()) {
                    Toast.makeText(act, "Select Message for", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject resObj = new JSONObject();
                // The recipient is the requester of the chosen row (its _cust_seq_no).
                long to_id = Util.parseLong(jOBj, "_cust_seq_no");
                try {
                    resObj.put("to_id", to_id);

                    DBUtilities db = IFPOAllBuyItemWiseListActivity.this.db;

                    String custO = DBUtilities.getValue4Key("cust_obj");
                    // from_id is taken from the stored customer object; if nothing is stored under
                    // "cust_obj", the request is sent without from_id.
                    if (custO != null) {
                        JSONObject cust_obj = new JSONObject(custO);
                        long from_id = Util.parseLong(cust_obj, "_seq_no");
                        resObj.put("from_id", from_id);
                    }
                    // The chosen row is sent as a one-element array.
                    JSONArray item_arry = new JSONArray();
                    item_arry.put(jOBj);
                    resObj.put("item_arry", item_arry);
                    resObj.put("msg_body", msgbody);
                    resObj.put("tag", messagefor);
                    // The panel stays open until ReceivefromServiceMsg sees a success reply, so a
                    // failed send keeps the typed text.
                    new Util().callDirectComplexService(act, ly_prog, reltv,
                            "insert_message_data", item_msg_service,
                            null, null, null, mainApp, resObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
