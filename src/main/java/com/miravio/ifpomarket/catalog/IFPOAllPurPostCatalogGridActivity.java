/*
 * Builds a category-grouped list of active catalog items that have at least one active buy request
 * stored locally, and shows each item with its request count. onCreate registers a non-exported
 * receiver for the item-list action and draws the list from local data right away. onResume clears
 * two selections held in MainApplication and calls syncSalesData; its reply broadcast rebuilds the
 * list through loadPurchaseData. The refresh menu entry repeats the sync.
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
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.purchase.PurchasePostAllCatagoryItemDataAdapter;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOAllPurPostCatalogGridActivity extends AppCompatActivity {
    private Toolbar app_bar;
    Activity act;
    DBUtilities db;
    MainApplication mainApp;
    private RecyclerView upcm_apnt;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;

    /**
     * Same action string as IFPOAllBuyItemWiseListActivity uses, so one sync reply redraws each of
     * these screens that has its receiver registered at that moment.
     */
    String item_list_service = "ifpo.item.list";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_grid_my_sales_list);
        act = this;
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        app_bar.setTitle(R.string.all_pur_post);
        setSupportActionBar(app_bar);
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        IntentFilter iff = new IntentFilter();
        iff.addAction(item_list_service);
        ContextCompat.registerReceiver(this, ReceivefromService, iff, ContextCompat.RECEIVER_NOT_EXPORTED);
        listLisner();
        loadPurchaseData();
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
        try {
            unregisterReceiver(ReceivefromService);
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

    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPurchaseData();
        }
    };

    /**
     * Runs a nested query over the local store. The elements of the first distinct query are used
     * as category names (key1). For each category, a second distinct query gives item names
     * (key2). Each item's active purchase_all_data rows are then counted, and only items with a
     * count above zero are kept, using the first matching item_master row plus a "count" field.
     * For example, if Grain has Rice with 3 requests and Wheat with 0, and Fruit has none, the
     * result is only Grain -> [Rice, count 3].
     */
    private void loadPurchaseData() {
        try {
            JSONArray item_array = new JSONArray();
            try {
                JSONObject queryobj = new JSONObject();
                queryobj.put("type", "item_master");
                queryobj.put("status", "ACT");
                item_array = db.getNOSQLDataDynDistinctQry("key2", "key1",  queryobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ArrayList<HashMap<String, String>> list
                    = new ArrayList<HashMap<String, String>>();
            HashMap<String, ArrayList<HashMap<String, String>>> catList
                    = new HashMap<String, ArrayList<HashMap<String, String>>>();

            for (int catpos = 0; catpos < item_array.length(); catpos++) {
                ArrayList<HashMap<String, String>> list1
                        = new ArrayList<HashMap<String, String>>();
                JSONObject queryobj1 = new JSONObject();
                queryobj1.put("type", "item_master");
                String cat1 = item_array.getString(catpos);
                queryobj1.put("key1", cat1);
                queryobj1.put("status", "ACT");
                JSONArray item_array1 = db.getNOSQLDataDynDistinctQry("key2", "key2", queryobj1);

                for (int pos = 0; pos < item_array1.length(); pos++) {
                    JSONObject queryobjcount1 = new JSONObject();
                    queryobjcount1.put("type", "purchase_all_data");
                    queryobjcount1.put("key1", cat1);
                    String item_nm = item_array1.getString(pos);
                    queryobjcount1.put("key2", item_nm);
                    queryobjcount1.put("status", "ACT");
                    long count = db.getNOSQLDataDynQryCount("key5", queryobjcount1);
                    if (count > 0) {
                        JSONObject queryobj1m = new JSONObject();
                        queryobj1m.put("type", "item_master");
                        queryobj1m.put("key1", cat1);
                        queryobj1m.put("key2", item_nm);
                        queryobj1m.put("status", "ACT");
                        JSONArray item_array1m = db.getNOSQLDataDynQry("key2", queryobj1m, null, null);
                        // An item that has requests but no active item_master row is skipped.
                        if(item_array1m.length()>0){
                            JSONObject jobj = new JSONObject(item_array1m.getString(0));
                            jobj.put("count", count);
                            HashMap<String, String> map = Util.toMap(jobj);
                            list1.add(map);
                        }
                    }
                }

                // Categories with no counted items are left out completely.
                if(list1.size()>0) {
                    catList.put(cat1, list1);
                }
            }
            // Each category becomes its own one-entry map; because the keys come from a HashMap,
            // the order of categories on screen is not defined.
            ArrayList<HashMap<String,ArrayList<HashMap<String, String>>>> mList = new ArrayList<>();
            Set set = catList.keySet();
            for (Object key : set) {
                HashMap<String,ArrayList<HashMap<String, String>>> map = new  HashMap<String,ArrayList<HashMap<String, String>>>();
                map.put(key.toString(),catList.get(key));
                mList.add(map);
            }

            PurchasePostAllCatagoryItemDataAdapter mAdapter = new PurchasePostAllCatagoryItemDataAdapter(act,
                    db, upcm_apnt, mList);
            upcm_apnt.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false));
            upcm_apnt.setAdapter(mAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Sends the user's sequence number; ReceivefromService rebuilds the list from the local store
     * when the reply broadcast arrives.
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
    private void listLisner() {
    }
    @Override
    protected void onResume() {
        super.onResume();
        mainApp.setjOBJSaleItem(null);
        // Clears the item selection, so IFPOAllBuyItemWiseListActivity finishes unless a new
        // selection is set before it opens.
        mainApp.setjOBJAllSelectItem(null);
        syncSalesData();
    }
}
