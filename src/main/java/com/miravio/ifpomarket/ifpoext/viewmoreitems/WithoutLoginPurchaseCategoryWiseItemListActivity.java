/*
 * Shows a list of the locally stored all_purchase_buyer_count rows for the category passed in the
 * cat_nm extra, and any tap on a row only asks the user to sign in. onCreate builds the list at
 * once from the local store, then starts LoadDataTask, which runs Util.loadAllPurchaseDataCatItem
 * in the background and rebuilds the list when it finishes. onResume and the sync menu item call
 * the get_all_purchase_data_for_dvc service with the item_list_service action. A broadcast of that
 * action, caught by ReceivefromService, starts another LoadDataTask. Every rebuild installs a new
 * mAdapter, and the search box filters whichever adapter is current.
 */
package com.miravio.ifpomarket.ifpoext.viewmoreitems;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithoutLoginPurchaseCategoryWiseItemListActivity extends AppCompatActivity {
    private Toolbar app_bar;
    /**
     * Progress layout that is handed only to syncSalesData, so only the manual sync passes a
     * progress view; syncSalesDataWithoutLoading passes null in its place.
     */
    private LinearLayoutCompat ly_prog = null;
    /**
     * Never assigned anywhere in this class, so every service call receives null for this
     * argument.
     */
    private RelativeLayout reltv = null;
    private RecyclerView upcm_apnt;
    Activity act;
    MainApplication mainApp;
    DBUtilities db;
    private SearchView searchView;
    private CustomItemPurchaseSearchAdapter mAdapter;
    /**
     * One action string used in two places: as the receiver's filter and as the action given to
     * the service call, which ties a finished sync to a list reload.
     */
    String item_list_service = "ifpo.item.list";
    /**
     * Stays null when the cat_nm extra is absent; it is used as the toolbar subtitle and as the
     * key1 filter of the local query.
     */
    String cat_nm;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_wise_purchase_item_list);
        act = this;
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        if(getIntent().getExtras() != null){
            if (getIntent().getExtras().containsKey("cat_nm")) {
                cat_nm = getIntent().getExtras().getString("cat_nm");
            }
        }
        // The cast only succeeds when the manifest declares MainApplication as the application
        // class; otherwise it throws ClassCastException.
        mainApp = (MainApplication)getApplicationContext();
        db = mainApp.getDB();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        emptyView = (TextView)findViewById(R.id.empty_view);
        upcm_apnt = (RecyclerView)findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        IntentFilter filter = new IntentFilter();
        filter.addAction(item_list_service);
        // Registered here and unregistered only in onDestroy, so broadcasts still trigger reloads
        // while the activity is stopped in the background.
        registerReceiver(ReceivefromService, filter);
        app_bar.setSubtitle(cat_nm);
        app_bar.setSubtitleTextColor(Color.WHITE);
        // Fills the list synchronously from data already stored, so mAdapter exists before the
        // user can type into the search box that filters it.
        loadingDataMethod();
        listLisner();
        LoadDataTask loading_task = new LoadDataTask();
        // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor;
        // the thread pool lets this load run alongside the app's other AsyncTasks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            loading_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, act);
        }
        else{
            loading_task.execute(act);
        }
    }

    // Reloads the list whenever the sync service broadcasts fresh data
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            try{
                LoadDataTask loading_task = new LoadDataTask();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    loading_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, act);
                }
                else{
                    loading_task.execute(act);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.item_menu, menu);

        MenuItem srch_prod = menu.findItem(R.id.mnu_srch);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            srch_prod.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        MenuItem refresh = menu.findItem(R.id.mnu_sync);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            refresh.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItem = menu.findItem(R.id.mnu_srch);
        // The cast requires the menu XML to declare the androidx SearchView as the action view
        // class of mnu_srch.
        searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the SearchView's default submit handling in place after
                // the filter is applied.
                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke, against the adapter that loadingDataMethod installed
                // most recently.
                mAdapter.getFilter().filter(newText);
                return false;
            }
        });
        return true;
    }
    @Override
    protected void onDestroy() {
        try{
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when onCreate failed before registering it; the catch lets
            // super.onDestroy still run.
            unregisterReceiver(ReceivefromService);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // The home branch does not return, so control still reaches
            // super.onOptionsItemSelected.
            WithoutLoginPurchaseCategoryWiseItemListActivity.this.finish();
        }
        if(item.getItemId() == R.id.mnu_sync){
            // The manual sync is the variant that passes ly_prog, so the user sees progress.
            syncSalesData();
        }
        return super.onOptionsItemSelected(item);
    }
    private void loadAllSalesDataCatItem(){
        try{
            JSONArray sync_ids = new JSONArray();
            HashMap<String, String> user_obj = new HashMap<>();
            JSONObject add_select_db = new JSONObject();
            add_select_db.put("type", "item_master");
            add_select_db.put("key1", cat_nm);
            add_select_db.put("status", "ACT");
            JSONArray nw_item_list = db.getNOSQLDataDynDistinctQry("key2", "key2", add_select_db);
            for(int i=0; i<nw_item_list.length(); i++){
                add_select_db = new JSONObject();
                add_select_db.put("type", "all_purchase_data");
                add_select_db.put("key1", cat_nm);
                String prod_code = nw_item_list.getString(i);
                add_select_db.put("key2", prod_code);
                add_select_db.put("status", "ACT");
                long item_counted = db.getNOSQLDataDynQryCount("key5", add_select_db);
                if(item_counted > 0){
                    add_select_db = new JSONObject();
                    add_select_db.put("type", "item_master");
                    add_select_db.put("key1", cat_nm);
                    add_select_db.put("key2", prod_code);
                    add_select_db.put("status", "ACT");
                    JSONArray item_data = db.getNOSQLDataDynQry("key2", add_select_db, null, null);
                    if(item_data.length() > 0){
                        JSONObject jactemp = new JSONObject(item_data.getString(0));
                        jactemp.put("count", item_counted);
                        sync_ids.put(jactemp);
                        app_bar.setSubtitle(cat_nm);
                    app_bar.setSubtitleTextColor(Color.WHITE);
                    }
                }
            }
            if(sync_ids.length() > 0){
                emptyView.setVisibility(View.GONE);
            }
            RecyclerView.LayoutManager linearlayoutmngr = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(linearlayoutmngr);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            mAdapter = new CustomItemPurchaseSearchAdapter(sync_ids, db, mainApp, act);
            upcm_apnt.setAdapter(mAdapter);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The Activity parameter only fills the generic type; doInBackground ignores it and the empty
     * result string.
     */
    public class LoadDataTask extends AsyncTask<Activity, Void, String> {
        @Override
        protected String doInBackground(Activity... activity) {
            // Runs off the UI thread. loadingDataMethod touches views, so it must wait for
            // onPostExecute, which runs on the UI thread.
            Util.loadAllPurchaseDataCatItem(db);
            return "";
        }
        @Override
        protected void onPreExecute(){
        }
        @Override
        protected void onPostExecute(String result){
            loadingDataMethod();
        }
    }

    /**
     * Holds the rows from the latest loadingDataMethod call; the same array is handed to the
     * adapter.
     */
    JSONArray jArryItem = new JSONArray();
    public void syncSalesData(){
        JSONObject jobj_prnt = new JSONObject();
        // Sends an empty JSONObject as the request object, with item_list_service as the action.
        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_all_purchase_data_for_dvc", item_list_service, null, jobj_prnt, null, mainApp, false);
    }
    public void syncSalesDataWithoutLoading(){
        JSONObject jobj_prnt = new JSONObject();
        new Util().callComplexServiceReturn(act, null, reltv, "get_all_purchase_data_for_dvc", item_list_service, null, jobj_prnt, null, mainApp, false);
    }
    /**
     * The tapped position is ignored, so every row shows the same sign-in snackbar, and a long
     * press does nothing.
     */
    private void listLisner(){
        upcm_apnt.addOnItemTouchListener(new RecyclerTouchListener(this,
                upcm_apnt, new ClickListener() {
            @Override
            public void onClick(View v, int position) {
                Snackbar snackbar = Snackbar
                        .make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG);
                snackbar.show();
            }

            @Override
            public void onLongClick(View view, final int position) {

            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground starts a sync with no progress view; the broadcast for
        // item_list_service then reloads the list.
        syncSalesDataWithoutLoading();
    }
    /**
     * Shown when the query finds nothing and hidden otherwise; loadingDataMethod sets it on every
     * call.
     */
    TextView emptyView ;
    private void loadingDataMethod(){
        // Reads the category's active all_purchase_buyer_count rows from the local store on the
        // calling thread, toggles the empty view, and installs a new adapter and layout manager.
        JSONObject jobj_prnt = new JSONObject();
        try{
            jobj_prnt = new JSONObject();
            jobj_prnt.put("type", "all_purchase_buyer_count");
            // With a null cat_nm, org.json's put removes the key instead of storing null, so the
            // filter carries no key1 at all.
            jobj_prnt.put("key1", cat_nm);
            jobj_prnt.put("status", "ACT");
        }catch(Exception ex){
            ex.printStackTrace();
        }
        jArryItem = db.getNOSQLDataDynQry("key3", jobj_prnt, null, null);
        // For example, 3 matching rows hide the empty view and 0 rows show it.
        if(jArryItem.length() > 0){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
        // A fresh adapter replaces the old one on each call, so later search input goes to this
        // one.
        mAdapter = new CustomItemPurchaseSearchAdapter(jArryItem, db, mainApp, act);
        upcm_apnt.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        upcm_apnt.setAdapter(mAdapter);
    }
}
