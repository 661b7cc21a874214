/*
 * Lists, for the category passed in the "cat_nm" extra, the active item-master entries that have
 * at least one active purchase record, each tagged with its purchase count. onCreate registers a
 * receiver for the "ifpo.item.list" action and builds the list from the local store. onResume then
 * sends a remote request that carries that same action string, and each broadcast with that action
 * rebuilds the list from scratch. Tapping a row stores its JSON on the shared MainApplication and
 * opens the per-item purchase screen. The sync toolbar item repeats the remote request on demand.
 */
package com.miravio.ifpomarket.ifpoext.searchactivity;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.IFPOAllPurchaseItemWiseListActivity;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.searchactivity.customadapter.CustomPurchaseSearchAdapter;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalPurchaseItemListActivity extends AppCompatActivity {
    private Toolbar app_bar;
    Activity act;
    private RecyclerView upcm_apnt;
    private CustomPurchaseSearchAdapter mAdapter;
    private SearchView searchView;
    private LinearLayoutCompat ly_prog= null;;
    String cat_nm;
    private RelativeLayout reltv=null;
    MainApplication mainApp;
    DBUtilities db;
    /**
     * This action string is both the IntentFilter action for ReceivefromService and the return
     * action passed to the remote call, so the two uses must stay equal.
     */
    String item_list_service = "ifpo.item.list";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_wise_purchase_item_list);
        act=this;
        app_bar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        // cat_nm stays null when no such extra is passed, and that null then flows into every
        // query in loadAllPurchaseDataCatItem.
        if (getIntent().getExtras()!=null) {
            if(getIntent().getExtras().containsKey("cat_nm")){
                cat_nm = getIntent().getExtras().getString("cat_nm");
            }
        }
        // The application object supplies the shared DB helper and holds the selected-item state
        // that this screen hands to the detail screen.
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        app_bar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog= (LinearLayoutCompat)findViewById(R.id.ly_small_prog) ;
        // The receiver is registered before the first load and stays registered until onDestroy,
        // so a broadcast at any point in between triggers a reload.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(item_list_service);
        registerReceiver(ReceivefromService, intentFilter);
        // This must run after upcm_apnt is bound; the touch listener survives reloads because
        // reloads only swap the adapter.
        listLisner();
        // Shows data already stored locally before onResume asks the server for fresh data.
        loadAllPurchaseDataCatItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.item_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        MenuItem syncItem = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            syncItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView)menu.findItem(R.id.mnu_srch).getActionView();
        // Binds the SearchView to this activity's searchable configuration; the maximum width lets
        // it expand across the whole toolbar.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered, so the failure is logged
        // and super.onDestroy still runs.
        try {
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
        // Home and sync are checked independently, and both fall through to the superclass
        // handler.
        if (item.getItemId() == R.id.mnu_sync) {
            syncSalesData();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs three queries against the NoSQL store: the distinct "key2" item codes of active
     * item_master rows in the category, then for each code the count of matching active
     * purchase_all_data rows, then that code's item_master row. A code is kept only when its count
     * is above zero and a master row exists. For example, codes A, B, C with counts 3, 0, 2 yield
     * two rows: A with "count" 3 and C with "count" 2.
     */
    private void loadAllPurchaseDataCatItem() {
        try{
            JSONArray alldata = new JSONArray();
            Map<String, String> distinct = new HashMap<>();

            JSONObject item_query = new JSONObject();
            item_query.put("type","item_master");
            item_query.put("key1",cat_nm);
            item_query.put("status","ACT");
            JSONArray item_cds = db.getNOSQLDataDynDistinctQry("key2", "key2", item_query);
            for (int i =0;i<item_cds.length();i++){
                JSONObject  purchase_qry = new JSONObject();
                purchase_qry.put("type","purchase_all_data");
                purchase_qry.put("key1",cat_nm);
                String item_cd  = item_cds.getString(i);
                purchase_qry.put("key2",item_cd);
                purchase_qry.put("status","ACT");
                long purchase_count = db.getNOSQLDataDynQryCount("key5",purchase_qry);
                if(purchase_count>0){
                    JSONObject i_mast = new JSONObject();
                    i_mast.put("type","item_master");
                    i_mast.put("key1",cat_nm);
                    i_mast.put("key2",item_cd);
                    i_mast.put("status","ACT");
                    JSONArray item_data = db.getNOSQLDataDynQry("key2", i_mast, null, null);
                    if(item_data.length()>0){
                        // Only the first matching master row is used, rebuilt from its string form
                        // before "count" is added.
                        JSONObject nmaster =  new JSONObject(item_data.getString(0));
                        nmaster.put("count",purchase_count);
                        alldata.put(nmaster);
                        // The subtitle is set only when at least one row is added, so a category
                        // with no purchases leaves it unchanged.
                        app_bar.setSubtitle(cat_nm);
                        app_bar.setSubtitleTextColor(
                                Color.WHITE);
                    }
                }
            }

            // A new layout manager and adapter are installed on every call, so each reload
            // replaces the whole list.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            mAdapter = new CustomPurchaseSearchAdapter(alldata, db, mainApp, act );
            upcm_apnt.setAdapter(mAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends "get_purchase_my_post_for_dvc" for the customer stored under "cust_obj" and passes
     * item_list_service, the action ReceivefromService listens for. If no customer is stored, it
     * shows a toast and closes the screen. It runs on every onResume as well as from the sync
     * item.
     */
    public void syncSalesData(){
        Util  util =  new Util();
        JSONObject search_data = new JSONObject();
        String cust_obj = DBUtilities.getValue4Key("cust_obj");
        JSONObject jOBJValuesCust= new JSONObject();
        if (cust_obj!=null){
            try {
                jOBJValuesCust = new JSONObject(cust_obj);
                // If the stored customer JSON fails to parse, the error is logged and the request
                // is still sent, without "_cust_seq_no".
                search_data.put("_cust_seq_no",Util.parseLong(jOBJValuesCust,"_seq_no") );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            util.callComplexServiceReturn(act, ly_prog, reltv,"get_purchase_my_post_for_dvc",item_list_service, null, search_data, null,mainApp,false);
        }else {
            Toast.makeText(act, "Customer Details not Found", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void listLisner() {
        upcm_apnt.addOnItemTouchListener(new RecyclerTouchListener(this,upcm_apnt,new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The adapter is read from the RecyclerView on each tap, so the position indexes
                // into the list from the latest reload.
                mAdapter = (CustomPurchaseSearchAdapter)upcm_apnt.getAdapter();
                JSONObject actual_data = null;
                try {
                    actual_data = mAdapter.getItemAt(position);
                    // The row reaches IFPOAllPurchaseItemWiseListActivity through MainApplication
                    // rather than Intent extras, so it must be set before startActivity.
                    mainApp.setjOBJAllSelectItem(actual_data);
                    startActivity(new Intent(act,IFPOAllPurchaseItemWiseListActivity.class));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Reloads from the local store on each broadcast with item_list_service's action. A receiver
     * registered this way runs on the main thread, where the views can be updated.
     */
    private BroadcastReceiver ReceivefromService =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // refresh the list with the synced data
                        loadAllPurchaseDataCatItem();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
    @Override
    protected void onResume() {
        super.onResume();
        // Clears any sale item left on the shared application object before requesting fresh
        // purchase data.
        mainApp.setjOBJSaleItem(null);
        syncSalesData();
    }
}
