/*
 * Shows the sale listings for one item picked on the previous screen, read from the local store
 * and sorted by customer name, distance or price, and lets the vendor send a message about a
 * listing. onCreate parses the "item" extra, registers three receivers and draws the list sorted
 * by name. Sync requests name item_list_service as their action, and a broadcast on it reloads the
 * list in currentSort and reapplies any search text. The adapter is handed item_popup_service; a
 * broadcast on that action opens the message panel for a listing. The reply to a sent message
 * arrives on item_msg_service and closes the panel on success.
 */
package com.miravio.ifpomarket.ifpoext.vendr_dashboard;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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

public class AllSalesWiseItemsListVendorActivity extends AppCompatActivity {
    Activity act;
    Context context;

    private Toolbar app_bar;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;

    MainApplication mainApp;
    String _cust_seq_no;

    private RecyclerView upcm_apnt;
    DBUtilities db;
    private SearchView searchView;
    CustomeAllSalesItemVendorAdapter mAdapter;
    JSONObject jObjSelectItem;
    /**
     * Last sort passed to loadSalesData, one of "alpha", "distance" or "price", so a broadcast
     * reload keeps the order the user chose.
     */
    String currentSort = "alpha";

    /**
     * The action names below serve both as the action handed to outgoing requests and as the
     * receiver filters, so the two must stay equal.
     */
    String item_list_service = "ifpo.item.list";
    String item_msg_service = "ifpo.item.messge";

    String item_popup_service = "ifpo.popup.messge";
    /**
     * Message panel, shown by loadMsgPopup and hidden on cancel or on a successful send.
     */
    LinearLayout ly_pwd;
    RadioGroup rg_msgfor;
    TextInputEditText msg_body;
    TextView btn_cncl;
    AppCompatButton btn_ok;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_sales_wise_items_list_vendor);

        act = this;
        context = this;

        mainApp = (MainApplication) getApplicationContext();

        try {
            // Any failure here, such as a missing or malformed extra, leaves jObjSelectItem null,
            // and the next check then closes the screen.
            jObjSelectItem = new JSONObject(getIntent().getStringExtra("item"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jObjSelectItem == null) {
            Toast.makeText(act, "Select Item Again", Toast.LENGTH_LONG).show();
            // finish() does not end onCreate, so the return is needed to skip the setup that reads
            // jObjSelectItem.
            finish();
            return;
        }
        db = mainApp.getDB();
        JSONObject cust = mainApp.getJoBJCustomer();
        try {
            // A missing key is caught and leaves _cust_seq_no null.
            _cust_seq_no = cust.getString("seller_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        app_bar.setTitle(Util.parseString(jObjSelectItem, "item_nm") + " for Sales");

        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);

        IntentFilter filter = new IntentFilter();
        filter.addAction(item_list_service);
        // RECEIVER_NOT_EXPORTED limits these receivers to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, ReceivefromService, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter_msg = new IntentFilter();
        filter_msg.addAction(item_msg_service);
        ContextCompat.registerReceiver(this, ReceivefromServiceMsg, filter_msg, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter_popup = new IntentFilter();
        filter_popup.addAction(item_popup_service);
        ContextCompat.registerReceiver(this, ReceivefromOpenMsgPopup, filter_popup, ContextCompat.RECEIVER_NOT_EXPORTED);

        ly_pwd = (LinearLayout) findViewById(R.id.ly_pwd);
        rg_msgfor = (RadioGroup) findViewById(R.id.rg_msgfor);
        msg_body = (TextInputEditText) findViewById(R.id.msg_body);
        btn_cncl = (TextView) findViewById(R.id.btn_cncl);
        btn_ok = (AppCompatButton) findViewById(R.id.btn_ok);

        // onResume runs right after this and starts a sync, whose broadcast reloads the list
        // again.
        loadSalesData("alpha");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.item_menu_cart_vendor, menu);

        MenuItem searchItem = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem syncItem = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            syncItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch)
                .getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        // Integer.MAX_VALUE lets the expanded search box take the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                mAdapter.getFilter().filter(query);
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            // When onCreate returned early because the item extra failed, nothing was registered;
            // unregisterReceiver then throws IllegalArgumentException, which is caught here.
            this.unregisterReceiver(this.ReceivefromService);
            this.unregisterReceiver(this.ReceivefromServiceMsg);
            this.unregisterReceiver(this.ReceivefromOpenMsgPopup);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        }
        if (item.getItemId() == R.id.mnu_sync) {
            syncSalesData();
        }

        // The sort items only re-read the local store; they send no network request.
        if (item.getItemId() == R.id.filter_alpha) {
            loadSalesData("alpha");
        }
        if (item.getItemId() == R.id.filter_distance) {
            loadSalesData("distance");
        }
        if (item.getItemId() == R.id.filter_price) {
            loadSalesData("price");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends an empty request for all sale data with ly_prog as its progress view; the action
     * item_list_service routes the reply to ReceivefromService.
     */
    public void syncSalesData() {

        JSONObject reqRootJson = new JSONObject();
        try {
            Util obj = new Util();
            obj.callComplexServiceReturn(act, ly_prog, null, "get_all_sale_data_for_dvc", item_list_service, null, reqRootJson, null, mainApp, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as syncSalesData but with no progress view, so the resume-time sync runs
     * without a visible spinner.
     */
    public void syncSalesDataProgress() {

        JSONObject reqRootJson = new JSONObject();
        try {
            Util obj = new Util();
            obj.callComplexServiceReturn(act, null, null, "get_all_sale_data_for_dvc", item_list_service, null, reqRootJson, null, mainApp, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads with the sort last picked and keeps any search text applied.
            loadSalesData(currentSort);
            if (mAdapter != null && searchView != null && searchView.getQuery().length() > 0) {
                mAdapter.getFilter().filter(searchView.getQuery());
            }
        }
    };

    /**
     * Counts a send as successful only when the response holds "allentity" as a JSON string that
     * in turn holds "success". For example {"allentity":"{\"success\":\"Sent\"}"} toasts "Sent",
     * hides and clears the panel, and returns. A null response, a missing key or a parse error all
     * fall through to the failure toast.
     */
    private BroadcastReceiver ReceivefromServiceMsg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject allResponse = new JSONObject(response);
                    if (allResponse.has("allentity")) {
                        JSONObject allentity = new JSONObject(
                                allResponse.getString("allentity"));

                        if (allentity.has("success")) {
                            Toast.makeText(act, allentity.getString("success"), Toast.LENGTH_LONG).show();
                            ly_pwd.setVisibility(View.GONE);
                            msg_body.setText("");
                            // The keyboard stays open after the panel is hidden unless it is
                            // dismissed here.
                            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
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

    private BroadcastReceiver ReceivefromOpenMsgPopup = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The response is taken as the listing's JSON object; a null response leaves the
                // panel closed.
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject itemObjJson = new JSONObject(response);
                    loadMsgPopup(itemObjJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void loadSalesData(String sort) {
        currentSort = sort;


        try {
            // Local query for this item's active listings: type all_sales_data, key1 the category
            // name and key2 the item name.
            JSONObject allSalesDatajSON = new JSONObject();
            allSalesDatajSON.put("type", "all_sales_data");
            allSalesDatajSON.put("key1", Util.parseString(jObjSelectItem, "cat_nm"));
            allSalesDatajSON.put("key2", Util.parseString(jObjSelectItem, "item_nm"));
            allSalesDatajSON.put("status", "ACT");

            JSONObject getLocJson = new JSONObject();
            getLocJson.put("type", "current_address");
            getLocJson.put("status", "ACT");

            // The first active current_address row supplies the coordinates for the distance sort.
            JSONArray allJsonArray = db.getNOSQLDataDynQryWithSort("key1", getLocJson);
            JSONArray finalJson = new JSONArray();
            String catnm = Util.parseString(jObjSelectItem, "cat_nm");
            String itemnm = Util.parseString(jObjSelectItem, "item_nm");
            // With "distance" but no saved address, none of the branches match, so finalJson stays
            // empty and the list shows no rows.
            if (allJsonArray.length() > 0 && sort.equalsIgnoreCase("distance")) {
                JSONObject ad = allJsonArray.getJSONObject(0);
                finalJson = db.getNearestItemList(ad.getDouble("lat"), ad.getDouble("lon"), "",catnm,itemnm);

            } else if (sort.equalsIgnoreCase("alpha")) {

                finalJson = db.getNOSQLDataDynQry("key5", allSalesDatajSON, "key5", "ASC");
                // Rows are fetched in key5 order and then re-sorted by cust_name as strings.
                finalJson = Util.getSortJSONArray(finalJson, "cust_name", Util.TYPE_STRING);

            } else if (sort.equalsIgnoreCase("price")) {
                JSONArray allSalesWithoutPrice = new JSONArray();
                allSalesWithoutPrice = db.getNOSQLDataDynQry("key5", allSalesDatajSON, "key5", "ASC");
                // item_price is sorted as a number, so for example 9.5 comes before 10.
                finalJson = Util.getSortJSONArray(allSalesWithoutPrice, "item_price", Util.TYPE_DUBLE);

            }
            // A new adapter is built on every load, which drops any search filter;
            // ReceivefromService applies it again after reloading.
            mAdapter = new CustomeAllSalesItemVendorAdapter(finalJson, db, mainApp, item_popup_service, act);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(mAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the message panel for one listing. Both click listeners are replaced on every call, so
     * OK always sends for the listing opened most recently.
     */
    private void loadMsgPopup(final JSONObject item) {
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
                // Whitespace-only text counts as empty and is refused.
                if (msg.trim().isEmpty()) {
                    msg_body.setError("Enter Message");
                    return;
                }

                String msgfor = Util.getRadioString(rg_msgfor, act);
                // An empty string here is treated as no radio choice made.
                if (msgfor.isEmpty()) {
                    Toast.makeText(act, "Select Message for", Toast.LENGTH_LONG).show();
                    return;
                }

                JSONObject reqRootJson = new JSONObject();
                // The recipient id is read from the listing's "_cust_seq_no"; this local shadows
                // the field of the same name.
                long _cust_seq_no = Util.parseLong(item, "_cust_seq_no");
                try {
                    reqRootJson.put("to_id", _cust_seq_no);

                    // The sender id comes from the stored "cust_obj" record; when there is none,
                    // from_id is left out of the request.
                    String cust = DBUtilities.getValue4Key("cust_obj");
                    if(cust!=null){
                        JSONObject jObj = new JSONObject(cust);
                        reqRootJson.put("from_id", Util.parseLong(jObj, "_seq_no"));
                    }

                    JSONArray allSubItemjArray = new JSONArray();
                    // The listing is sent as a one-element array under item_arry.
                    allSubItemjArray.put(item);

                    reqRootJson.put("item_arry", allSubItemjArray);
                    reqRootJson.put("msg_body", msg);
                    reqRootJson.put("tag", msgfor);
                    Util obj = new Util();
                    // The reply arrives on item_msg_service, where ReceivefromServiceMsg hides the
                    // panel only on success.
                    obj.callDirectComplexService(act, ly_prog, reltv, "insert_message_data", item_msg_service, null, null, null, mainApp, reqRootJson);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate too, so each resume triggers a background sync and then a
        // reload in the current sort.
        syncSalesDataProgress();
    }

}
