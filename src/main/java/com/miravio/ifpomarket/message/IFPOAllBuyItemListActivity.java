/*
 * Lists locally stored buy-request items from other customers and lets the user message the owner
 * of one of them. onCreate registers three receivers keyed by action strings. syncSalesData asks
 * the server for purchase data with reply action item_list_service, and the receiver on that
 * action rebuilds the list from the local store through loadPurchaseData. item_popup_service is
 * passed to the list adapter, and a broadcast on that action carries an item object that opens the
 * message panel through loadMsgPopup. Sending posts insert_message_data with reply action
 * item_msg_service, whose receiver closes the panel on success or shows a failure toast.
 */
package com.miravio.ifpomarket.message;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOAllBuyItemListActivity extends AppCompatActivity {

    Activity act;
    Context context;
    DBUtilities db;
    MainApplication mainApp;
    private Toolbar app_bar;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    private RecyclerView upcm_apnt;
    CustomItemMsgListAdapter mAdapter;
    String _cust_seq_no;
    String item_list_service = "ifpo.item.list";
    String item_msg_service = "ifpo.item.messge";
    String item_popup_service = "ifpo.popup.messge";
    SearchView searchView;

    LinearLayout ly_pwd;
    TextInputEditText msg_body;
    TextView btn_cncl;
    AppCompatButton btn_ok;
    RadioGroup rg_msgfor;


    /**
     * Ignores the intent's contents: any broadcast on item_list_service just rebuilds the list
     * from what is stored locally.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            loadPurchaseData();
        }
    };

    /**
     * Success needs all of these: a non-null "response" string, an "allentity" entry, and that
     * entry's string form parsing to an object that holds "success". For example,
     * {"allentity":{"success":"Sent"}} shows "Sent" and closes the panel; a null response or a
     * parse error falls through to the failure toast.
     */
    private BroadcastReceiver ReceivefromServiceMsg = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject joRes = new JSONObject(response);
                    if (joRes.has("allentity")) {
                        JSONObject joPost = new JSONObject(joRes.getString("allentity"));
                        if (joPost.has("success")) {
                            Toast.makeText(act, joPost.getString("success"), Toast.LENGTH_LONG).show();
                            ly_pwd.setVisibility(View.GONE);
                            msg_body.setText("");
                            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(msg_body.getWindowToken(), 0);
                            // Returning here is what keeps the failure toast below from also
                            // showing after a success.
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
     * The panel opens only when the broadcast's "response" parses as a JSON object; that object is
     * the item the message will be about.
     */
    private BroadcastReceiver ReceivefromOpenMsgPopup = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (response == null) {
                    return;
                }
                JSONObject joBj = new JSONObject(response);
                loadMsgPopup(joBj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_buyer_message_list);
        act = this;
        context = this;
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        JSONObject joBJCustomer = mainApp.getJoBJCustomer();
        try {
            // If "_seq_no" is missing, _cust_seq_no stays null, and loadPurchaseData's exclusion
            // filter is built without a value.
            _cust_seq_no = (joBJCustomer.getString("_seq_no"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        this.app_bar.setTitle("All Buy Request Items");
        setSupportActionBar(this.app_bar);
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        IntentFilter intfil = new IntentFilter();
        intfil.addAction(item_list_service);
        // RECEIVER_NOT_EXPORTED limits all three receivers to broadcasts sent from within the app.
        ContextCompat.registerReceiver(this, ReceivefromService, new IntentFilter(intfil), ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter intfilMsg = new IntentFilter();
        intfilMsg.addAction(item_msg_service);
        ContextCompat.registerReceiver(this, ReceivefromServiceMsg, new IntentFilter(intfilMsg), ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter intfilPopup = new IntentFilter();
        intfilPopup.addAction(item_popup_service);
        ContextCompat.registerReceiver(this, ReceivefromOpenMsgPopup, new IntentFilter(intfilPopup), ContextCompat.RECEIVER_NOT_EXPORTED);

        ly_pwd = (LinearLayout) findViewById(R.id.ly_pwd);
        msg_body = (TextInputEditText) findViewById(R.id.msg_body);
        btn_cncl = (TextView) findViewById(R.id.btn_cncl);
        btn_ok = (AppCompatButton) findViewById(R.id.btn_ok);
        rg_msgfor = (RadioGroup) findViewById(R.id.rg_msgfor);

        // The sync request goes out first. loadPurchaseData then shows what is already stored, and
        // the reply broadcast reloads the list.
        syncSalesData();
        // Needs upcm_apnt, so it must stay after the findViewById for the list.
        listLisner();
        loadPurchaseData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.item_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The version check always passes on the API levels AndroidX supports.
            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        menuItem = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Both typing and submitting filter whatever adapter mAdapter holds at that moment.
        // Returning false leaves SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                mAdapter.getFilter().filter(query);
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        // Removes the three receivers registered in onCreate; the catch keeps a failure here from
        // skipping super.onDestroy.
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home finishes the activity, but the item still goes on to the superclass handler below.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        if (menuItem.getItemId() == R.id.sync) {
            syncSalesData();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * item_list_service is the action ReceivefromService listens for, so the reply ends in
     * loadPurchaseData.
     */
    public void syncSalesData(){
        // Runs from onCreate, onResume and the sync menu item, each time with an empty request
        // object. Every call therefore ends, once the reply broadcasts, in one more list reload.
        try{
            JSONObject joPost = new JSONObject();
            Util util = new Util();
            util.callComplexServiceReturn(act, ly_prog, null, "get_all_purchase_data_for_dvc", item_list_service, null, joPost, null, mainApp, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a query object with type all_purchase_data and status ACT. It also builds one extra
     * filter {key: key3, operator: !=, val: current customer number} and hands both, with "key5",
     * to DBUtilities. For example, with customer number "17", the filter asks for key3 != "17".
     */
    private void loadPurchaseData() {
        try {
            JSONObject joQry = new JSONObject();
            joQry.put("type", "all_purchase_data");
            joQry.put("status", "ACT");
            JSONArray jaQrys = new JSONArray();
            JSONObject jsonCustfilter1 = new JSONObject();
            jsonCustfilter1.put("key", "key3");
            jsonCustfilter1.put("operator", "!=");
            jsonCustfilter1.put("val", _cust_seq_no);
            jaQrys.put(jsonCustfilter1);
            JSONArray jsonArry = DBUtilities.getNOSQLDataDynQryWthTSjArry("key5", joQry, jaQrys);
            // Each reload makes a new adapter, layout manager and animator. The search listener
            // reads the mAdapter field, so later queries filter the new adapter, but a filter
            // applied to the old one is not carried over.
            mAdapter = new CustomItemMsgListAdapter(jsonArry, db, mainApp, item_popup_service, act);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(mAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each popup broadcast replaces the OK and Cancel listeners, so a send always uses the item
     * from the latest broadcast.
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
                String msg = msg_body.getText().toString();
                // A message that is empty or only whitespace shows a field error and sends
                // nothing.
                if (msg.trim().isEmpty()) {
                    msg_body.setError("Enter Message");
                    return;
                }
                String item_tag_fg = Util.getRadioString(rg_msgfor, act);
                // An empty string from getRadioString means no choice is made in rg_msgfor, and
                // sending stops there.
                if (item_tag_fg.isEmpty()) {
                    Toast.makeText(act, "Select Message for", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject post = new JSONObject();
                // to_id comes from the item's own "_cust_seq_no". from_id is added only when a
                // stored "cust_obj" string exists; otherwise the post goes without it.
                long to_id = Util.parseLong(jOBj,"_cust_seq_no");
                try {
                    post.put("to_id", to_id);
                    String sCustObj = DBUtilities.getValue4Key("cust_obj");
                    if (sCustObj != null) {
                        JSONObject joCustomer = new JSONObject(sCustObj);
                        long from_id = Util.parseLong(joCustomer,"_seq_no");
                        post.put("from_id", from_id);
                    }
                    JSONArray JArry = new JSONArray();
                    // The single item is wrapped as a one-element array under item_arry.
                    JArry.put(jOBj);
                    post.put("item_arry", JArry);
                    post.put("msg_body", msg);
                    post.put("tag", item_tag_fg);

                    // reltv is null throughout this class. The reply arrives on item_msg_service
                    // and reaches ReceivefromServiceMsg.
                    new Util().callDirectComplexService(act, ly_prog, reltv, "insert_message_data", item_msg_service, null, null, null, mainApp, post);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void listLisner() {
        // Both callbacks are empty, so taps and long presses on rows do nothing in this activity.
        upcm_apnt.addOnItemTouchListener(new MyTouchListener(act, upcm_apnt, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch, onCreate has already called syncSalesData, so this call sends a second
        // request.
        syncSalesData();
    }
}
