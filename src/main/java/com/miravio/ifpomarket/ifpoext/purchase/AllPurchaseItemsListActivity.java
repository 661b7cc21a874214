/*
 * Lists the active catalogue items that have purchase posts, each with its post count, and opens
 * the buyers of an item when its row is tapped. loadAllPurchaseData builds the rows from the local
 * NoSQL store through DBUtilities and puts a new CustomAllPurchaseListItemAdapter on the
 * RecyclerView. syncPurData asks Util.callComplexServiceReturn to fetch data from the server. The
 * receiver registered for item_list_service calls loadAllPurchaseData again whenever that action
 * is broadcast. onResume starts a sync each time the screen comes to the front, and the search box
 * filters whichever adapter the latest load installed. A tapped row's JSON is handed to
 * IFPOAllBuyItemWiseListActivity through MainApplication.
 */
package com.miravio.ifpomarket.ifpoext.purchase;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.IFPOAllBuyItemWiseListActivity;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.itemsadapter.CustomAllPurchaseListItemAdapter;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllPurchaseItemsListActivity extends AppCompatActivity {
    private RecyclerView upcm_apnt;
    private LinearLayoutCompat ly_prog = null;
    MainApplication mainApp;
    Activity act;
    DBUtilities db;
    private Toolbar app_bar;
    CustomAllPurchaseListItemAdapter mAdapter;
    SearchView searchView;
    /**
     * Used as key1 in both per-item lookups of loadAllPurchaseData.
     */
    String cat_nm;

    /**
     * The same action name is passed to the service call in syncPurData and used to register
     * ReceivefromService, which ties a sync to the reload that follows it.
     */
    String item_list_service = "ifpo.item.list";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_grid_my_sales_list);

        act = this;
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();

        app_bar = findViewById(R.id.app_bar);
        app_bar.setTitle(R.string.all_pur_post);
        setSupportActionBar(app_bar);

        upcm_apnt = findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        //reload the list when the item list service broadcasts
        IntentFilter filter = new IntentFilter();
        filter.addAction(item_list_service);
        // The receiver is registered here and removed in onDestroy, so broadcasts reload the list
        // for the whole life of the activity, even while it is in the background.
        registerReceiver(ReceivefromService, filter);

        listLisner();
        // This first load sets mAdapter, which the search listeners later call on every change of
        // the query.
        loadAllPurchaseData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.item_menu, menu);
        MenuItem mSrch = menu.findItem(R.id.mnu_srch);
        // setShowAsActionFlags needs API 11, so the search and sync items are only forced into the
        // bar from that level on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mSrch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem mSyn = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mSyn.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        // The cast requires the menu to declare the AppCompat SearchView as this item's action
        // view.
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        // Assumes current activity is the searchable activity
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                mAdapter.getFilter().filter(query);
                // Returning false also lets SearchView run its default action, which is to launch
                // a search using the searchable info set above.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // The list narrows as the user types, and each call filters the adapter from the
                // most recent load.
                mAdapter.getFilter().filter(query);
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws when the receiver is not registered, and the catch makes sure
        // super.onDestroy still runs.
        try{
            unregisterReceiver(ReceivefromService);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Sync only starts a server fetch, and the list changes once the matching broadcast
        // arrives and triggers a reload.
        if (item.getItemId() == R.id.mnu_sync) {
            syncPurData();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one row per active item name that has at least one active purchase record, taking the
     * item's first active item_master record and adding a "count" field to it.
     */
    private void loadAllPurchaseData() {
        try {

            JSONArray jARY = new JSONArray();
            JSONArray jARYList = new JSONArray();

            try {
                JSONObject jObj = new JSONObject();
                jObj.put("type", "item_master");
                jObj.put("status", "ACT");

                // Each entry of the result is read as a string and used as an item name in key2
                // for the two lookups below.
                jARY = db.getNOSQLDataDynDistinctQry("key2", "key2", jObj);
                for (int j = 0; j < jARY.length(); j++) {

                    JSONObject jObjRec = new JSONObject();
                    jObjRec.put("type", "purchase_all_data");
                    jObjRec.put("key1", cat_nm);
                    String itm_nm = jARY.getString(j);
                    jObjRec.put("key2", itm_nm);
                    jObjRec.put("status", "ACT");

                    long count_item = db.getNOSQLDataDynQryCount("key5", jObjRec);
                    // Names without matching purchase records are dropped, so item names Rice and
                    // Wheat with 3 and 0 records give a single Rice row whose count is 3.
                    if (count_item > 0) {
                        JSONObject jOBJItem = new JSONObject();
                        jOBJItem.put("type", "item_master");
                        jOBJItem.put("key1", cat_nm);
                        jOBJItem.put("key2", itm_nm);
                        jOBJItem.put("status", "ACT");
                        JSONArray jARYItem = db.getNOSQLDataDynQry("key2", jOBJItem, null, null);
                        if (jARYItem.length() > 0) {
                            // Only the first matching record is used, and it is copied by parsing
                            // its string form before the count is added.
                            JSONObject jOBJC= new JSONObject(jARYItem.getString(0));
                            jOBJC.put("count",count_item);
                            jARYList.put(jOBJC);
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSON error ends the loop early, but the rows collected up to that point are
                // still shown below.
                e.printStackTrace();
            }

            // Every load sets a new layout manager and adapter, which replaces the previous list
            // and drops any active search filter.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            mAdapter = new CustomAllPurchaseListItemAdapter(jARYList, db, mainApp, act);
            upcm_apnt.setAdapter(mAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadAllPurchaseData();
        }
    };

    public void syncPurData() {
        JSONObject cust_inps = new JSONObject();
        try {

            // The current customer's sequence number is the only input, and the layout found as
            // ly_small_prog is handed to the call.
            cust_inps.put("_cust_seq_no",mainApp.getSeqNo());
            new Util().callComplexServiceReturn(act,ly_prog,null,"get_all_purchase_for_dvc",item_list_service,null,cust_inps,null,mainApp,false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void listLisner() {
        upcm_apnt.addOnItemTouchListener(new RecyclerTouchListener(this,
                upcm_apnt, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The adapter is read back from the RecyclerView because each reload replaces
                // mAdapter.
                mAdapter = (CustomAllPurchaseListItemAdapter) upcm_apnt.getAdapter();
                try {
                    JSONObject itmsel = mAdapter.getItemAt(position);
                    // The selection goes to the buyers of that item through the application object,
                    // not the intent.
                    mainApp.setjOBJAllSelectItem(itmsel);

                    Intent intent = new Intent(act,IFPOAllBuyItemWiseListActivity.class);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }

        }));


    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs right after onCreate too, so a first visit shows local data at once and then
        // starts a fetch.
        syncPurData();
    }
}
