/*
 * Lists every active item in one category, given by the cat_nm extra, that has at least one active
 * sale post, and opens the sale list of a tapped item. Items are read from the local store at the
 * end of onCreate. They are read again each time a broadcast with the ifpo.item.list action
 * arrives, and the sync call started in onResume passes that same action string. The options menu
 * filters the grid adapter by search text and offers a manual sync. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.miravio.ifpomarket.ifpoext;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.CustomGridItemListAdapter;
import com.miravio.ifpomarket.catalog.IFPOAllSaleItemWiseListActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryWiseCustomGridItemList extends AppCompatActivity {
    private Toolbar app_bar;
    Activity act;
    private CustomGridItemListAdapter mAdapter;
    private GridView upcm_apnt;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    String cat_nm;
    MainApplication mainApp;
    DBUtilities db;
    /**
     * One action string is shared by the receiver's filter, the sync call and the grid adapter.
     */
    String item_list_service = "ifpo.item.list";
    private SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_grid_item_list);
        act = this;
        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        // Only the containsKey check decides anything here; when the extra is absent, cat_nm stays
        // null.
        if ((getIntent().getExtras().toString() != null) || (getIntent().getExtras().toString() != "")) {
            if (getIntent().getExtras().containsKey("cat_nm")) {
                cat_nm = getIntent().getExtras().getString("cat_nm");
            }
        }

        mainApp = (MainApplication) getApplicationContext();
        // loadAllSalesDataCatItem queries through db, so db must be set before that call at the
        // end of onCreate.
        db = mainApp.getDB();

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        upcm_apnt = (GridView) findViewById(R.id.upcm_apnts);

        ly_prog = findViewById(R.id.ly_small_prog);

        IntentFilter filter = new IntentFilter();
        filter.addAction(item_list_service);
        // Registered before any load or sync starts, so broadcasts that follow a sync reach it.
        registerReceiver(ReceivefromService, filter);
        listLisner();
        loadAllSalesDataCatItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.item_menu, menu);
        MenuItem item = menu.findItem(R.id.mnu_srch);
        // On API 11 and later, both the search and sync items are forced into the app bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        //setting sync icon
        MenuItem item1 = menu.findItem(R.id.mnu_sync);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            item1.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter the grid when query submitted
                mAdapter.getFilter().filter(query);
                // Returning false keeps the SearchView's default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter the grid when text is changed
                mAdapter.getFilter().filter(query);
                // mAdapter is the adapter built by the most recent load, so each query filters
                // whatever that load produced.
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // only printed, so super.onDestroy still runs.
        try {
            unregisterReceiver(ReceivefromService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the activity but still falls through to the super call below.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.mnu_sync) {
            syncSalesData();
        }
        return super.onOptionsItemSelected(item);
    }

    private void listLisner() {
    }

    /**
     * Runs two passes. The first gets the distinct key2 values (item names) of active item_master
     * records in this category. The second, for each name, counts active sales_all_data records
     * with the same key1 and key2. Each name with a positive count becomes a grid row: its first
     * item_master record with count added. Example: items X with 3 posts and Y with none yield a
     * single row for X with count 3.
     */
    private void loadAllSalesDataCatItem() {
        try {
            ArrayList<HashMap<String, String>> itemlist = new ArrayList<>();
            JSONObject looks_for_sq_list = new JSONObject();
            looks_for_sq_list.put("type", "item_master");
            looks_for_sq_list.put("key1", cat_nm);
            looks_for_sq_list.put("status", "ACT");
            JSONArray sq_list = db.getNOSQLDataDynDistinctQry("key2", "key2", looks_for_sq_list);

            for (int x = 0; x < sq_list.length(); x++) {

                JSONObject look1 = new JSONObject();
                look1.put("type", "sales_all_data");
                look1.put("key1", cat_nm);
                String item_nm = sq_list.getString(x);
                look1.put("key2", item_nm);
                look1.put("status", "ACT");
                long counter = db.getNOSQLDataDynQryCount("key5", look1);
                if (counter > 0) {
                    JSONObject look_for_sq = new JSONObject();
                    look_for_sq.put("type", "item_master");
                    look_for_sq.put("key1", cat_nm);
                    look_for_sq.put("key2", item_nm);
                    look_for_sq.put("status", "ACT");
                    JSONArray data = db.getNOSQLDataDynQry("key2", look_for_sq, null, null);
                    if (data.length() > 0) {
                        // When several item_master records share a name, only the first one is
                        // used.
                        JSONObject sq = new JSONObject(data.getString(0));
                        sq.put("count", counter);
                        itemlist.add(Util.toMap(sq));
                        // The subtitle is set inside the loop, so it appears only once at least
                        // one row qualifies.
                        app_bar.setSubtitle(cat_nm);
                        app_bar.setSubtitleTextColor(Color.WHITE);
                    }
                }
            }
            GridView gridView = (GridView) findViewById(R.id.upcm_apnts);

            // Each load builds a new adapter, so a search filter applied before is dropped.
            mAdapter = new CustomGridItemListAdapter(act, R.layout.row_itm_grid_catalog, itemlist, item_list_service);
            gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> parent, View v, int position, long id) {
                    // The tapped map comes from the adapter the grid holds at click time. It is
                    // handed over through MainApplication before the next activity starts.
                    HashMap<String, String> hm = ((CustomGridItemListAdapter) parent.getAdapter()).getItem(position);
                    JSONObject jObject = new JSONObject(hm);
                    mainApp.setjOBJAllSelectItem(jObject);
                    startActivity(new Intent(act, IFPOAllSaleItemWiseListActivity.class));
                }
            });
            gridView.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored customer JSON under cust_obj and puts its _seq_no into the request config
     * as _cust_seq_no. It then calls the get_all_sale_for_dvc service with the progress layout and
     * this activity's broadcast key. Without a stored customer, it shows a toast and closes the
     * activity.
     */
    public void syncSalesData() {
        JSONObject config = new JSONObject();
        String customer = DBUtilities.getValue4Key("cust_obj");
        JSONObject customerJSON = new JSONObject();
        if (customer != null) {
            try {
                customerJSON = new JSONObject(customer);
                config.put("_cust_seq_no", Util.parseLong(customerJSON, "_seq_no"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_all_sale_for_dvc", item_list_service, null, config, null, mainApp, false);
        } else {
            Toast.makeText(act, "Customer Details not Found", Toast.LENGTH_LONG).show();
            finish();
        }

    }


    /**
     * Each broadcast reloads from the local store and rebuilds the adapter.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                loadAllSalesDataCatItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the sale item held on MainApplication, then syncs on every resume, including the
        // first one after onCreate.
        mainApp.setjOBJSaleItem(null);
        syncSalesData();
    }
}
