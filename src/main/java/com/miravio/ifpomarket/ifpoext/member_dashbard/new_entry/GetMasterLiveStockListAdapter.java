/*
 * Shows the active livestock master records of one category, read from the local NoSQL store, lets
 * the user search them, and returns the tapped record to the calling screen. onCreate reads the
 * customer's identifiers, looks up the service URLs, builds the list and registers a receiver. The
 * sync button and the sync menu item both post the member and tenant numbers to a remote service
 * along with the brLoadItems action. A broadcast of that action makes the receiver reload the list
 * from the store. The search view filters through the adapter, and a tap sends the row back as
 * JSON in the activity result.
 */
package com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMasterLiveStockListAdapter extends AppCompatActivity {
    private Context ctx;
    private MainApplication mainApp = null;
    private DBUtilities db;
    String category = "";
    private Activity act;
    /**
     * Action passed to each sync call and also registered for in onCreate, so a broadcast of it
     * triggers a reload.
     */
    public static final String brLoadItems = "ifpo.items";
    private LinearLayout ly_prog,main_form;

    /**
     * Replaced on every reload; the search listener and the tap handler both use it, so they act
     * on the list currently attached.
     */
    private GetCustomMasterLiveStock mAdapter;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private String mActivityTitle;
    boolean isDesktop = false;
    JSONObject jobjCust = new JSONObject();
     String kin_no= "";
     String ifpo_tenant_id= "";
     String ifpo_teneant_no= "";
     /**
      * Stays 0 when the customer object lacks either tenant key, and is then posted as 0 on sync.
      */
     int membr_id;
     MaterialButton syn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_master_live_stock_list_adapter_live);
        ctx = this;
        act = this;
        mainApp = (MainApplication) getApplication();
        db = mainApp.getDB();
        ly_prog = findViewById(R.id.ly_prog);

        jobjCust = mainApp.getJoBJCustomer();

        // The customer fields must be read before loadingUrlData, which looks up the URLs by the
        // tenant id and number set here.
        kin_no = Util.parseString(jobjCust,"kin_no");
        if(jobjCust.has("ifpo_tenant_id") && jobjCust.has("ifpo_teneant_no")) {
            ifpo_tenant_id = Util.parseString(jobjCust, "ifpo_tenant_id");
            ifpo_teneant_no = Util.parseString(jobjCust, "ifpo_teneant_no");
            membr_id = Util.parseInt(jobjCust,"membr_id");
        }
        // Fills webAddr and wurl before any sync call can use them.
        loadingUrlData();
        recyclerView = findViewById(R.id.recycler_view);
        SwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.ly_refresh);
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(false);
        // The category extra must be read before loadList, whose query selects by it; with no
        // extra the empty default is used.
        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("category")){
            category = extras.getString("category");
        }
        loadList(isDesktop);
        listLisner();
        // Registered here and unregistered only in onDestroy, so broadcasts reload the list for
        // the activity's whole lifetime, even while it is paused.
        registerReceiver(brStockUpdate,new IntentFilter(brLoadItems));
        syn = findViewById(R.id.syn);
        syn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jPostData = new JSONObject();
                JSONObject jGlobalData = new JSONObject();
                try {
                    jPostData.put("membr_id", membr_id);
                    // The tenant_no field carries kin_no, not ifpo_teneant_no.
                    jPostData.put("tenant_no", kin_no);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Util util = new Util();

                // brLoadItems is handed over with the post data; the receiver registered above
                // reloads the list whenever that action is broadcast.
                util.callComplexServiceReturnIntigration(GetMasterLiveStockListAdapter.this, null,null,"dnode_get_master_live_stock_data_desk_for_g2h",brLoadItems,null,
                        jPostData,jGlobalData, mainApp,true,webAddr,wurl);


            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_add_w, menu);

        MenuItem item = menu.findItem(R.id.mnu_srch);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        MenuItem itemsync = menu.findItem(R.id.mnu_sync);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            itemsync.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        MenuItem itemadd = menu.findItem(R.id.mnu_add);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            itemadd.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // The add item is inflated with the shared menu but hidden on this screen.
            itemadd.setVisible(false);
        }

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        // Lifts SearchView's own width cap so the expanded search field can span the action bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                if (mAdapter != null) mAdapter.getFilter().filter(query);
                // Returning false leaves the SearchView to carry out its default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                if (mAdapter != null) mAdapter.getFilter().filter(query);
                return false;
            }
        });
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the same request as the sync button set up in onCreate.
        if(item.getItemId() == R.id.mnu_sync) {
            JSONObject jPostData = new JSONObject();
            JSONObject jGlobalData = new JSONObject();
            try {
                jPostData.put("membr_id", membr_id);
                jPostData.put("tenant_no", kin_no);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Util util = new Util();

            util.callComplexServiceReturnIntigration(this, null,null,"dnode_get_master_live_stock_data_desk_for_g2h",brLoadItems,null,
                    jPostData,jGlobalData, mainApp,true,webAddr,wurl);
        }
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    private RecyclerView.OnItemTouchListener itemTouchListener;
    private void listLisner(){
        // onResume runs after onCreate and again on every return, so the previous listener is
        // removed first; otherwise one tap would fire several handlers and call finish more than
        // once.
        if (itemTouchListener != null) recyclerView.removeOnItemTouchListener(itemTouchListener);
        itemTouchListener = new RecyclerTouchListener(this, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Read from the view so the tap is matched against whichever adapter is attached
                // after any reload.
                mAdapter = (GetCustomMasterLiveStock)  recyclerView.getAdapter();
                // position indexes the filtered list, so after a search the second visible row
                // returns the second match, not the second stored record.
                HashMap<String, String> hmMap = mAdapter.getList().get(position);
                HashMap<String, String> w_data = mAdapter.getItemAt(position);

                JSONObject jobjItem = new JSONObject(hmMap);

                // Return the selected row to the caller as a JSON string
                Intent intent = new Intent();
                // The caller receives the row's map as a JSON string and must parse it back; every
                // value is a string.
                intent.putExtra("itm_obj", "" + jobjItem);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });
        recyclerView.addOnItemTouchListener(itemTouchListener);
    }
    private void loadList(boolean isSearch){
        try {
            JSONObject jobjQry = new JSONObject();
            try {
                jobjQry.put("type", "live_stock_master_g2h");
                jobjQry.put("status", "ACT");
                jobjQry.put("key1", category);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Selects rows of type live_stock_master_g2h with status ACT whose key1 equals the
            // category.
            ArrayList<HashMap<String, String>> stockdt = db.getNOSQLDataDynQryArryList("key3", jobjQry);
            int count = stockdt.size();
            TextView tc = findViewById(R.id.tot_count);
            // The count reflects the full query result and is not changed by searching.
            tc.setText("Total : " + count);

            // A fresh adapter replaces the old one, so after a reload the list is unfiltered even
            // if search text remains in the view.
            mAdapter = new GetCustomMasterLiveStock(stockdt);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ctx);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Reloads from the store on each brLoadItems broadcast, such as after a sync.
     */
    BroadcastReceiver brStockUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadList(isDesktop);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        listLisner();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered, e.g. if onCreate stopped
        // before registering; the exception is only logged.
        try {
            unregisterReceiver(brStockUpdate);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Filled by loadingUrlData and passed to every sync call.
     */
    String webAddr = "";
    String wurl ="";
    public void loadingUrlData(){
        try {
            JSONArray dt_arry = new JSONArray();
            try {
                JSONObject jobjQry = new JSONObject();
                jobjQry.put("type", "all_fpo_urls_data");
                jobjQry.put("key1", ifpo_tenant_id);
                jobjQry.put("key2", ifpo_teneant_no);
                jobjQry.put("status", "ACT");

                // Looks up the active URL record for this tenant; if none exists, getJSONObject(0)
                // throws JSONException, which is caught, so webAddr and wurl stay empty strings
                // and sync calls get empty addresses.
                dt_arry = db.getNOSQLDataDynQry("key2",jobjQry,null,null);
                JSONObject data = dt_arry.getJSONObject(0);
                // A first record with no fields also leaves both addresses empty.
                if(data.length() > 0) {
                    webAddr = Util.parseString(data, "url");
                    wurl = Util.parseString(data,"wurl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
