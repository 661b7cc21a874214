/*
 * Lists, grouped by category, the items that have at least one active sale post stored locally,
 * each with its post count. loadSalesData reads category and item names from active item_master
 * rows and counts matching sales_all_data rows for each pair. It then hands the grouping to
 * SalePostAllCatagoryItemDataAdapter. onResume clears two shared selections and asks the server
 * for the customer's sales; the answer on item_list_service rebuilds the list, as does the sync
 * menu item.
 */
package com.miravio.ifpomarket.catalog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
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
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOAllSalesPostCatalogGridActivity extends AppCompatActivity {
    private Toolbar app_bar;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    Activity act;
    MainApplication mainApp;
    DBUtilities db;
    private RecyclerView upcm_apnt;


    String item_list_service="ifpo.item.list";

    /**
     * Rebuilds from the local database on any item_list_service broadcast, whatever the download's
     * result.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            loadSalesData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_grid_my_sales_list);

        act = IFPOAllSalesPostCatalogGridActivity.this;
        mainApp = (MainApplication) getApplicationContext();
        db= mainApp.getDB();

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        app_bar.setTitle(R.string.all_sale_post);

        listLisner();
        setSupportActionBar(app_bar);
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        IntentFilter newIntentFilter = new IntentFilter();
        newIntentFilter.addAction(item_list_service);
        ContextCompat.registerReceiver(this, ReceivefromService, newIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        loadSalesData();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);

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
        int id1 = item.getItemId();
        if (id1 == android.R.id.home){
            finish();
        }
        if (item.getItemId() == R.id.sync) {
            syncSalesData();
        }
        return super.onOptionsItemSelected(item);
    }
    private void loadSalesData(){
        try {

            JSONArray catNames=new JSONArray();
            // A failed category query leaves catNames empty, so an empty list is still set on
            // the view.
            try {
                JSONObject data=new JSONObject();
                data.put("type","item_master");
                data.put("status","ACT");
                // Each entry of catNames is used below as a category name.
                catNames = db.getNOSQLDataDynDistinctQry("key2", "key1", data);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> catList = new ArrayList<HashMap<String,ArrayList<HashMap<String,String>>>>();
            HashMap<String,ArrayList<HashMap<String,String>>> hsh=new HashMap<String, ArrayList<HashMap<String, String>>>();

            // One pass per category: item names under it are fetched, then each is kept only if it
            // has sale posts.
            for (int i=0;i<catNames.length();i++){
                ArrayList<HashMap<String, String>> catList1 = new ArrayList<HashMap<String,String>>();
                String cat_nm=catNames.getString(i);

                JSONObject data1=new JSONObject();
                data1.put("type","item_master");
                data1.put("key1",cat_nm);
                data1.put("status","ACT");
                // Item names of active item_master rows in this category.
                JSONArray itemNames = db.getNOSQLDataDynDistinctQry("key2", "key2",data1);

                for (int j = 0; j < itemNames.length(); j++) {
                    JSONObject new_entry1 = new JSONObject();
                    new_entry1.put("type", "sales_all_data");
                    new_entry1.put("key1",cat_nm);
                    String item_nm=itemNames.getString(j);
                    new_entry1.put("key2", item_nm);
                    new_entry1.put("status", "ACT");
                    // Counts active sales_all_data rows with this category and item. For example,
                    // items A with 3 posts and B with 0 give a list holding only A with count 3.
                    long count= db.getNOSQLDataDynQryCount("key5", new_entry1);
                    if(count>0) {
                        JSONObject new_entry2 = new JSONObject();
                        new_entry2.put("type", "item_master");
                        new_entry2.put("key1",cat_nm);
                        new_entry2.put("key2", item_nm);
                        new_entry2.put("status", "ACT");
                        // The first matching item_master row supplies the item's details. The
                        // count is added under "count" before the row is flattened with
                        // Util.toMap.
                        JSONArray sarry2 = db.getNOSQLDataDynQry("key2", new_entry2, null, null);
                        if(sarry2.length()>0){
                            JSONObject jbsec=new JSONObject(sarry2.getString(0));
                            jbsec.put("count",count);
                            catList1.add(Util.toMap(jbsec));
                        }

                    }
                }
                // Stored even when no item had posts, so a category can appear with an empty item
                // list.
                hsh.put(cat_nm,catList1);

            }
            // HashMap iteration order is unspecified, so categories are not shown in query order.
            // Each becomes its own single-entry map, the shape the adapter takes.
            for (String key : hsh.keySet()) {
                HashMap<String , ArrayList<HashMap<String ,String>>>  beanNodeTemp =   new HashMap<String , ArrayList<HashMap<String ,String>>>();
                beanNodeTemp.put(key, hsh.get(key));
                catList.add(beanNodeTemp);

            }

            SalePostAllCatagoryItemDataAdapter adapter = new SalePostAllCatagoryItemDataAdapter(act,db, upcm_apnt, catList);
            LinearLayoutManager llm = new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false);
            upcm_apnt.setLayoutManager(llm);
            upcm_apnt.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void syncSalesData() {
        JSONObject jArg=new JSONObject();
        try {

            // The request names the customer by mainApp.getSeqNo().
            jArg.put("_cust_seq_no",mainApp.getSeqNo());
            new Util().callComplexServiceReturn(act,ly_prog,null,"get_all_sale_for_dvc",item_list_service,null,jArg,null,mainApp,false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clears both shared selections, so a screen opened from here starts with only what it is
        // given then.
        mainApp.setjOBJSaleItem(null);
        mainApp.setjOBJAllSelectItem(null);
        // Runs on every return, including the first after onCreate, which has already shown local
        // data.
        syncSalesData();

    }
    private void listLisner() {
    }
}
