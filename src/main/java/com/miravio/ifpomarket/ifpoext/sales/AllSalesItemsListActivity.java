/*
 * Lists item masters that have active sales records, one row per item with its sale count, read
 * from the local store through DBUtilities. A receiver for the "ifpo.item.list" action is
 * registered in onCreate and removed in onDestroy; each delivery reloads the list. onCreate loads
 * the local data once. onResume then clears both selections on MainApplication and requests a
 * sales sync, passing that same action name to the service call. A row tap stores the row's JSON
 * on MainApplication and opens the item-wise sale list.
 */
package com.miravio.ifpomarket.ifpoext.sales;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.IFPOAllSaleItemWiseListActivity;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.itemsadapter.CustomAllSalesListItemAdapter;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllSalesItemsListActivity extends AppCompatActivity {
    
    private LinearLayoutCompat ly_prog = null;
    private RecyclerView upcm_apnt;
    
    Activity act;
    MainApplication mainApp;
    private CustomAllSalesListItemAdapter mAdapter;
    DBUtilities db;
    private RelativeLayout reltv = null;
    private Toolbar app_bar;
    
    /**
     * Used both as the receiver's filter action and as the action passed to the sync call, so the
     * two must stay the same.
     */
    String item_list_service = "ifpo.item.list";
    
    String cat_nm;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_sales_items_list);
    
        this.act = this;
    
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
    
        app_bar = findViewById(R.id.app_bar);
        app_bar.setTitle(R.string.all_sale_post);
        setSupportActionBar(app_bar);
    
        upcm_apnt = findViewById(R.id.upcm_apnts);
    
        ly_prog = findViewById(R.id.ly_small_prog);
    
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(item_list_service);
        // Registered before the first load and sync so a reply to the sync is not missed;
        // onDestroy unregisters it.
        registerReceiver(ReceivefromService, intentFilter);
    
        listLisner();
      
   
        loadAllSalesDataCatItem();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
    
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }
    
    @Override
    protected void onDestroy() {
    
        try {
            // Unregistering a receiver that is not registered throws, so the exception is caught
            // and super.onDestroy still runs.
            unregisterReceiver(ReceivefromService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
    
        // No return after finish, so the call still falls through to super.onOptionsItemSelected.
        if (id == android.R.id.home) {
            finish();
        }
    
        if (id == R.id.sync) {
            syncSalesData();
        }
        return super.onOptionsItemSelected(item);
    }
    
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reload the list once the sales sync has delivered its data
            loadAllSalesDataCatItem();
        }
    };
    
    
    /**
     * Builds one row per item master with at least one active "sales_all_data" record. For each
     * active item master key2 it counts the active sales with that key2. If the count is above
     * zero, it fetches the active item master record matching cat_nm as key1 and that key2. It
     * then adds a copy of that record with a "count" field. Example: keys A and B with 3 and 0
     * sales give one row for A with count 3.
     */
    private void loadAllSalesDataCatItem() {
    
        try {
            JSONArray jsonArray = new JSONArray();
        
            new HashMap<>();


            JSONObject itemMasterQRY = new JSONObject();
            itemMasterQRY.put("type", "item_master");
            itemMasterQRY.put("status", "ACT");

            // Read below with getString, so each entry is one item master key2 value.
            JSONArray itemMasterArray = db.getNOSQLDataDynDistinctQry("key2", "key2", itemMasterQRY);

            for (int i = 0; i < itemMasterArray.length(); i++) {
                JSONObject salesQRY = new JSONObject();

                salesQRY.put("type","sales_all_data");
                itemMasterArray.getString(i);

                String itemMaster = itemMasterArray.getString(i);

                salesQRY.put("key2", itemMaster);
                salesQRY.put("status", "ACT");

                // Number of active sales records for this item master, matched on key2.
                long saleCount = db.getNOSQLDataDynQryCount("key5", salesQRY);

                // Items with no sales are left out of the list.
                if(saleCount > 0){

                    JSONObject jOBJitemMaster = new JSONObject();
                    jOBJitemMaster.put("type","item_master");
                    jOBJitemMaster.put("key1", cat_nm);
                    jOBJitemMaster.put("key2", itemMaster);
                    jOBJitemMaster.put("status", "ACT");

                    JSONArray itemMasterData = db.getNOSQLDataDynQry("key2", jOBJitemMaster, null, null);

                    if (itemMasterData.length() > 0) {

                        // Only the first matching record is used, copied through its string form
                        // before "count" is added.
                        JSONObject jOBJ = new JSONObject(itemMasterData.getString(0));
                        jOBJ.put("count", saleCount);
                        jsonArray.put(jOBJ);
                        // Set again for every added row; with no rows the subtitle is left
                        // unchanged.
                        app_bar.setSubtitle(cat_nm);
                        app_bar.setSubtitleTextColor(Color.WHITE);
                    }
                }
            }
             // A new layout manager and adapter are set on every reload, so the whole list is
             // replaced each time.
             LinearLayoutManager mLayoutManager = new LinearLayoutManager(act);
             upcm_apnt.setLayoutManager(mLayoutManager);
             upcm_apnt.setItemAnimator(new DefaultItemAnimator());
             mAdapter = new CustomAllSalesListItemAdapter(jsonArray, db, mainApp, act);
             upcm_apnt.setAdapter(mAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Requests "get_all_sale_for_dvc" with the customer sequence number as an extra value, showing
     * ly_prog as the progress view. The reply is tied to item_list_service, the action the
     * receiver listens for.
     */
    public void syncSalesData() {
        JSONObject additionalValue = new JSONObject();
        
        try {
            additionalValue.put("_cust_seq_no", mainApp.getSeqNo());
        
            new Util().callComplexServiceReturn(AllSalesItemsListActivity.this, ly_prog, null, "get_all_sale_for_dvc", item_list_service, null
                    , additionalValue, null, mainApp, false);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Row taps are handled by a touch listener on the RecyclerView rather than inside the adapter.
     */
    private void listLisner() {
        upcm_apnt.addOnItemTouchListener(new RecyclerTouchListener(this,
                upcm_apnt, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
            
                // Read back from the view because each reload replaces the adapter.
                mAdapter = (CustomAllSalesListItemAdapter) upcm_apnt.getAdapter();
            
                try {
                
                    // If getItemAt throws JSONException, the trace is printed and no screen is
                    // opened.
                    JSONObject itemAtPosition = mAdapter.getItemAt(position);
                    mainApp.setjOBJAllSelectItem(itemAtPosition);
                 
                    Intent intent = new Intent(AllSalesItemsListActivity.this, IFPOAllSaleItemWiseListActivity.class);
                    startActivity(intent);
                } catch (JSONException ex) {
                    ex.printStackTrace();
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
        
        // Both selections are cleared each time the screen returns to the front, before a new sync
        // is requested.
        mainApp.setjOBJSaleItem(null);
        mainApp.setjOBJAllSelectItem(null);
        syncSalesData();
    }
}
