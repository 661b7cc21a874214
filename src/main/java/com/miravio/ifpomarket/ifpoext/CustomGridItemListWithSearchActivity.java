/*
 * Shows a searchable grid of catalogue items for one category, limited to items that have active
 * sales rows in the local store, and rebuilds it after a server sync. onCreate reads the category
 * from the launching intent, registers a receiver for the item_list_service action and builds the
 * grid once from local data. onResume then calls syncSalesData, which posts the stored customer
 * sequence number in a service call tagged with that same action. Queries typed in the menu search
 * view go to the current adapter's filter. Tapping a cell stores the item in the application
 * object before opening the item-wise sales list.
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
import com.miravio.ifpomarket.catalog.IFPOAllSaleItemWiseListActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomGridItemListWithSearchActivity extends AppCompatActivity {
    Activity act;
    MainApplication mainApp;
    private Toolbar app_bar;
    String cat_nm;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    private CustomGridItemListSearchAdapter mAdapter;
    private SearchView searchView;
    DBUtilities db;
    private GridView upcm_apnt;
    /**
     * The receiver filter, the service call and the adapter all get this same action string, so it
     * has to stay identical for all three.
     */
    String item_list_service = "ifpo.item.list";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_grid_item_list_search);
        act =this;
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        // cat_nm stays null unless the launching intent carries "cat_nm", and every query and the
        // subtitle below use it as it is.
        if(getIntent().getExtras().toString()!=null || getIntent().getExtras().toString()!=""){
            if(getIntent().getExtras().containsKey("cat_nm")){
                cat_nm=getIntent().getExtras().getString("cat_nm");
            }
        }
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        upcm_apnt = (GridView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        IntentFilter Filter = new IntentFilter();
        Filter.addAction(item_list_service);
        // This registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(ReceivefromService, Filter);
        listLisner();
        // The first build uses only local data, before any sync has run.
        loadAllSalesDataCatItem();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.item_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        MenuItem menuItem1 = menu.findItem(R.id.mnu_sync);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menuItem1.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Integer.MAX_VALUE lets the expanded search view take the full toolbar width instead of
        // its default cap.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves the default submit handling to the SearchView. mAdapter
                // is whatever the last load created, so a reload brings back the unfiltered list
                // until the query changes.
                mAdapter.getFilter().filter(s);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String charSequence) {
                mAdapter.getFilter().filter(charSequence);
                return false;
            }
        });
        return true;
    }
    // Reloads the grid once the sync service reports back
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A receiver registered this way runs on the main thread, so the grid can be
                // rebuilt here directly.
                loadAllSalesDataCatItem();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, and the catch logs it so that super.onDestroy still runs.
            unregisterReceiver(ReceivefromService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity but still falls through to super.
        if (item.getItemId() == android.R.id.home) {finish();}
        if (item.getItemId() == R.id.mnu_sync) {
            syncSalesData();
        }
        return super.onOptionsItemSelected(item);
    }
    private void listLisner(){

    }
    /**
     * Builds the grid in three query steps: it gets the item ids of active item_master rows for
     * cat_nm, counts the active sales_all_data rows for each id, and takes the first master row of
     * each id that has a count above zero. For example, with ids A and B, where A has 3 sales rows
     * and B has none, only A is shown, with "count" set to 3.
     */
    private void loadAllSalesDataCatItem() {

        try {
            HashMap<String, String> emp = new HashMap<>();
            ArrayList<HashMap<String, String>> item = new ArrayList<>();
            JSONObject qry_obj = new JSONObject();
            qry_obj.put("type","item_master");
            qry_obj.put("key1",cat_nm);
            qry_obj.put("status","ACT");
            // The result is read below as a list of item id strings, one per key2 value.
            JSONArray item_ids = db.getNOSQLDataDynDistinctQry("key2","key2",qry_obj);
            for (int i =0;i<item_ids.length();i++) {
                JSONObject sales_qry = new JSONObject();
                sales_qry.put("type","sales_all_data");
                sales_qry.put("key1", cat_nm);
                String item_id = item_ids.getString(i);
                sales_qry.put("key2", item_id);
                sales_qry.put("status", "ACT");
                long no = db.getNOSQLDataDynQryCount("key5", sales_qry);
                // Only items that have active sales are shown
                if (no > 0) {
                    JSONObject item_qry = new JSONObject();
                    item_qry.put("type","item_master");
                    item_qry.put("key1", cat_nm);
                    item_qry.put("key2", item_id);
                    item_qry.put("status", "ACT");
                    JSONArray item_rows = db.getNOSQLDataDynQry("key2", item_qry, null, null);
                    if (item_rows.length() > 0) {
                        // Only the first matching master row is used, and it is parsed from its
                        // string form.
                        JSONObject item_obj = new JSONObject(item_rows.getString(0));
                        // The count is added before Util.toMap converts the row to a string map
                        // for the adapter.
                        item_obj.put("count",no);
                        item.add(Util.toMap(item_obj));
                        // The subtitle is set inside the loop, so it appears only when at least
                        // one item qualifies.
                        app_bar.setSubtitle(cat_nm);
                        app_bar.setSubtitleTextColor(Color.WHITE);
                    }
                }
            }
            GridView gridView = (GridView) findViewById(R.id.upcm_apnts);
            // Each load creates a new adapter, which replaces the previous one and its filter
            // state.
            mAdapter = new CustomGridItemListSearchAdapter(act, R.layout.row_itm_grid_catalog, item,item_list_service);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row is resolved through the grid's current adapter, not through the
                    // local list.
                    HashMap<String, String> select = ((CustomGridItemListSearchAdapter) parent.getAdapter()).getItem(position);
                    JSONObject object = new JSONObject(select);
                    // The selection is handed over through the application object rather than
                    // intent extras, so the opened activity has to read it from there.
                    mainApp.setjOBJAllSelectItem(object);
                    Intent pi = new Intent(act, IFPOAllSaleItemWiseListActivity.class);
                    startActivity(pi);
                }
            });
            gridView.setAdapter(mAdapter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public void syncSalesData() {
        JSONObject postData = new JSONObject();
        // Without a stored "cust_obj" the activity shows a toast and closes. If the stored value
        // is not valid JSON, the call still goes ahead with postData empty.
        String _cust_obj_str = DBUtilities.getValue4Key("cust_obj");
        JSONObject _cust_json = new JSONObject();
        if (_cust_obj_str != null) {
            try {
                _cust_json = new JSONObject(_cust_obj_str);
                postData.put("_cust_seq_no", Util.parseLong(_cust_json, "_seq_no"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(act, "Customer Details not Found", Toast.LENGTH_LONG).show();
            finish();
            return ;
        }
        Util u = new Util();
        // item_list_service here is the same action string that ReceivefromService is registered
        // for.
        u.callComplexServiceReturn(act, ly_prog, reltv,"get_all_sale_for_dvc",
                item_list_service,null, postData, null, mainApp,false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // On first start, onCreate and then onResume both run, so the local grid shows first and a
        // sync follows. Every later return to the foreground clears the selected sale item and
        // syncs again.
        mainApp.setjOBJSaleItem(null);
        syncSalesData();
    }
}
