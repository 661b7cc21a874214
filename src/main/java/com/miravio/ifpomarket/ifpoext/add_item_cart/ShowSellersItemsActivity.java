/*
 * Lists one seller's active sale items from the local NoSQL store and lets the user send a message
 * about an item. onCreate reads the seller's sequence number and name from the launching intent,
 * registers three non-exported receivers and builds the list with loadSalesData. onResume starts a
 * server sync through Util with the list action name, and any broadcast on that action reloads the
 * list from the database. A broadcast on the popup action carrying an item's JSON opens an inline
 * message panel, whose OK button sends the message through Util; the reply arrives on the message
 * action. onDestroy unregisters the receivers that onCreate registered.
 */
package com.miravio.ifpomarket.ifpoext.add_item_cart;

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
import com.miravio.ifpomarket.message.ItemObject;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows sale items of a particular seller
 */
public class ShowSellersItemsActivity extends AppCompatActivity {

    /**
     * Both point at this activity; inside the receivers the onReceive parameter named context
     * shadows the field, so those bodies use act for toasts and system services.
     */
    Activity act;
    Context context;
    DBUtilities db;
    MainApplication mainApp;
    /**
     * Replaced by a new adapter on every successful loadSalesData call; the search listener reads
     * this field at call time, so it always filters the current adapter.
     */
    AddMoreItemsAdapter mAdapter = null;
    private Toolbar app_bar;
    private RecyclerView upcm_apnt;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    private SearchView searchView;
    String cust_seq, cust_name;
    /**
     * Broadcast action names: list reload, reply to a sent message, and request to open the
     * message panel; each gets its own receiver in onCreate.
     */
    String item_list_service = "ifpo.item.list";
    String item_msg_service = "ifpo.item.messge";
    String item_popup_service = "ifpo.popup.messge";
    HashMap<String, String> mapCust = null;
    JSONArray itemArray = new JSONArray();
    /**
     * Read from the application once in onCreate and later sent as the cart screen's "info" extra.
     */
    JSONObject jObjSelectItem;
    /**
     * Inline message panel, switched between VISIBLE and GONE by loadMsgPopup, its cancel button
     * and a successful send.
     */
    LinearLayout ly_pwd;
    RadioGroup rg_msgfor;
    TextInputEditText msg_body;
    TextView btn_cncl;
    AppCompatButton btn_ok;
    String _cust_seq_no;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_sellers_items);
        act = this;
        context = this;
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        this.jObjSelectItem = mainApp.getjOBJSaleItem();


        Intent intent = getIntent();

        // The sequence number becomes key3 in the database query and the name becomes the toolbar
        // title.
        cust_seq = intent.getStringExtra("_seq_no");
        cust_name = intent.getStringExtra("cust_name");

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        app_bar.setTitle(cust_name);
        setSupportActionBar(app_bar);
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);

        IntentFilter filter = new IntentFilter();
        filter.addAction(item_list_service);
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to these receivers; broadcasts
        // from this app still arrive.
        ContextCompat.registerReceiver(this, ReceivefromService, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, ReceivefromServiceMsg, new IntentFilter(item_msg_service), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, ReceivefromOpenMsgPopup, new IntentFilter(item_popup_service), ContextCompat.RECEIVER_NOT_EXPORTED);

        loadSalesData();
        // These receivers run on the main thread after onCreate returns, so the panel views found
        // here are set before any popup or message broadcast is handled.
        ly_pwd = (LinearLayout) findViewById(R.id.ly_pwd);
        rg_msgfor = (RadioGroup) findViewById(R.id.rg_msgfor);
        msg_body = (TextInputEditText) findViewById(R.id.msg_body);
        btn_cncl = (TextView) findViewById(R.id.btn_cncl);
        btn_ok = (AppCompatButton) findViewById(R.id.btn_ok);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.item_menu_cart, menu);
        MenuItem searchItem = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }


        MenuItem syncItem = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            syncItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }


        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Without a maximum width, the expanded search view would not stretch across the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Both submit and every text change run the adapter filter, so the list narrows as the
        // user types; returning false leaves the SearchView's default submit handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                mAdapter.getFilter().filter(query);
                return false;
            }


        });

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the three registrations in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(ReceivefromService);
        unregisterReceiver(ReceivefromServiceMsg);
        unregisterReceiver(ReceivefromOpenMsgPopup);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home finishes but does not return; the other id checks do not match it, and control
        // still reaches super.
        if (item.getItemId() == android.R.id.home)
            finish();
        if (item.getItemId() == R.id.mnu_sync) {
            syncSalesData();

        }
        if (item.getItemId() == R.id.mnu_cart) {
            Intent i = new Intent(ShowSellersItemsActivity.this, AddItemCartToOrderActivity.class);
            // String concatenation turns a null jObjSelectItem into the text "null" rather than
            // failing.
            i.putExtra("info", "" + jObjSelectItem);
            startActivity(i);

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This method invoke web service to get all sale data
     **/
    public void syncSalesData() {
        JSONObject jObj = new JSONObject();
        try {
            Util util = new Util();
            // Empty request object; differs from syncSalesDataProgress only in passing ly_prog
            // instead of null. A failure is printed and the list is left as it is.
            util.callComplexServiceReturn(act, ly_prog, null, "get_all_sale_data_for_dvc", item_list_service, null, jObj, null, mainApp, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method invoke web service to get all sale data without a progress view
     **/
    public void syncSalesDataProgress() {
        JSONObject jObj = new JSONObject();
        try {
            Util util = new Util();
            util.callComplexServiceReturn(act, null, null, "get_all_sale_data_for_dvc", item_list_service, null, jObj, null, mainApp, false);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method loads the seller's active sale items from the local db
     **/
    private void loadSalesData() {
        try {
            ArrayList<JSONObject> result = new ArrayList<>();
            JSONArray array = new JSONArray();


            // Matches on the key5 index: type all_sales_data, key3 equal to this seller's sequence
            // number and status ACT, so only the seller's active items are returned.
            JSONObject key5 = new JSONObject();
            key5.put("type", "all_sales_data");
            key5.put("key3", cust_seq);
            key5.put("status", "ACT");
            array = db.getNOSQLDataDynQry("key5", key5, null, null);

            TextView tot_count = (TextView) findViewById(R.id.tot_count);
            int total_row = array.length();
            // The total is the unfiltered row count from the database; running the search filter
            // does not change it.
            tot_count.setText("Total : " + total_row);


            ArrayList<ItemObject> itemList = new ArrayList<ItemObject>();


            for (int i = 0; i < array.length(); i++) {
                // Each element is re-parsed from its string form, so ItemObject receives a fresh
                // JSONObject; an element that is not JSON text throws and aborts the whole load.
                JSONObject obj = new JSONObject("" + array.get(i));

                itemList.add(new ItemObject(obj));
            }


            // Built after all rows parse, so a failed load leaves the previous adapter and list on
            // screen.
            mAdapter = new AddMoreItemsAdapter(itemList, act, db, mainApp);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(mAdapter);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * This broadcast receive after getting sale data from server
     **/
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's extras are ignored; every broadcast on the list action triggers a full
            // reload from the database.
            loadSalesData();

        }
    };

    /**
     * This broadcast receive after getting response from server
     **/
    private BroadcastReceiver ReceivefromServiceMsg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Success needs a response whose allentity value parses as JSON with a "success"
                // key; that text is shown, the panel is hidden, the body cleared and the keyboard
                // dismissed. A null response, missing keys or a parse error all fall through to
                // the failure toast.
                String resp = intent.getStringExtra("response");
                if (resp != null) {
                    JSONObject jOBjMain = new JSONObject(resp);
                    if (jOBjMain.has("allentity")) {
                        // getString also returns the JSON text when allentity holds a nested
                        // object, so either form parses here.
                        JSONObject jOBj = new JSONObject(jOBjMain.getString("allentity"));
                        if (jOBj.has("success")) {
                            Toast.makeText(act, jOBj.getString("success"), Toast.LENGTH_LONG).show();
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

    /**
     * This broadcast receive from adapter after clicking the message button
     **/
    private BroadcastReceiver ReceivefromOpenMsgPopup = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Carries one item's JSON; a null extra is ignored, and text that fails to parse
                // is printed without opening the panel.
                String resp = intent.getStringExtra("response");
                if (resp != null) {
                    JSONObject jObj = new JSONObject(resp);
                    loadMsgPopup(jObj);

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

    /**
     * This method interact with layout and inflate the popup
     **/
    private void loadMsgPopup(final JSONObject jOBj) {
        // Listeners are reassigned on each call, so OK always sends for the item from the latest
        // popup broadcast.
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
                String msg = msg_body.getText().toString();
                // Whitespace-only text is rejected, but the message is sent untrimmed.
                if (msg.trim().isEmpty()) {
                    msg_body.setError("Enter Message");
                    return;

                }
                String tags = Util.getRadioString(rg_msgfor, act);

                // An empty tag string from the radio group blocks the send with a toast.
                if (tags.isEmpty()) {


                    Toast.makeText(act, "Select Message for", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jObjSend = new JSONObject();

                // The recipient is the item's _cust_seq_no; the sender comes from the stored
                // cust_obj record.
                long to_id = Util.parseLong(jOBj, "_cust_seq_no");


                try {
                    jObjSend.put("to_id", to_id);
                    // from_id is added only when cust_obj is stored; otherwise the request goes
                    // out without it.
                    String cust = DBUtilities.getValue4Key("cust_obj");
                    if (cust != null) {
                        JSONObject jCust = new JSONObject(cust);
                        long from_id = Util.parseLong(jCust, "_seq_no");
                        jObjSend.put("from_id", from_id);


                    }
                    // The item is wrapped in a one-element array under item_arry.
                    JSONArray arr = new JSONArray();
                    arr.put(jOBj);
                    jObjSend.put("item_arry", arr);
                    jObjSend.put("msg_body", msg);
                    jObjSend.put("tag", tags);


                    Util util = new Util();
                    // Passing the message action name ties the reply to ReceivefromServiceMsg,
                    // which closes the panel on success.
                    util.callDirectComplexService(act, ly_prog, reltv, "insert_message_data", item_msg_service, null, null, null, mainApp, jObjSend);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the first view comes from the local database and the
        // sync then starts without a progress view; it repeats every time the screen returns to
        // the foreground.
        syncSalesDataProgress();
    }
}
