/*
 * Shows the category's active cat_wise_max_min_item_data rows, keeps only those items that have at
 * least one active all_sales_data record, and attaches one sorted sale record to each as
 * seller_obj. onCreate builds the list from the local store right away, then LoadDataTask runs
 * Util.loadAllSalesDataNew in the background and rebuilds the list when it finishes. onResume and
 * the sync menu item call get_all_sale_data_for_dvc with the item_list_service action, and
 * ReceivefromService starts a new LoadDataTask whenever that action is broadcast. Taps only prompt
 * the user to sign in.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.WithoutLoginCustomMsgInfoCartAdapter;
import com.miravio.ifpomarket.message.ClickListener;
import com.miravio.ifpomarket.message.MyTouchListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithoutLoginSalesCategoryWiseListActivity extends AppCompatActivity {
    private Toolbar app_bar;
    private LinearLayoutCompat ly_prog = null;
    /**
     * Never assigned, so both sync methods pass null for this argument.
     */
    private RelativeLayout reltv = null;
    private RecyclerView upcm_apnt;

    Activity act;
    MainApplication mainApp;
    DBUtilities db;
    private SearchView searchView;
    /**
     * Replaced on every loadingDataMethod call; the search listener filters whichever instance is
     * current.
     */
    private WithoutLoginCustomMsgInfoCartAdapter mAdapter;
    /**
     * Serves both as the receiver's IntentFilter action and as the action handed to the sync call.
     */
    String item_list_service = "ifpo.item.list";
    /**
     * Null when the cat_nm extra is missing; it feeds the subtitle and the key1 filter.
     */
    String cat_nm;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_item_list_search);
        act = this;
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        if(getIntent().getExtras() != null){
            if (getIntent().getExtras().containsKey("cat_nm")) {
                cat_nm = getIntent().getExtras().getString("cat_nm");
            }
        }
        // The cast fails with ClassCastException unless the manifest's application class is
        // MainApplication.
        mainApp = (MainApplication)getApplicationContext();
        db = mainApp.getDB();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        emptyView = (TextView)findViewById(R.id.empty_view);
        upcm_apnt = (RecyclerView)findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        IntentFilter filter = new IntentFilter();
        filter.addAction(item_list_service);
        // The receiver stays active until onDestroy unregisters it, including while the activity
        // is stopped.
        registerReceiver(ReceivefromService, filter);
        app_bar.setSubtitle(cat_nm);
        app_bar.setSubtitleTextColor(Color.WHITE);

        // The synchronous first load means the list and mAdapter exist before the background
        // refresh finishes.
        loadingDataMethod();
        listLisner();
        LoadDataTask loading_task = new LoadDataTask();
        // Since Honeycomb, execute() runs tasks serially on one shared executor; the thread pool
        // lets this one run in parallel with the app's other AsyncTasks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            loading_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, act);
        }
        else {
            loading_task.execute(act);
        }
    }
    // Reloads the list whenever the sync service broadcasts fresh data
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            try{
                // An AsyncTask can be executed only once, so each broadcast needs a new instance;
                // overlapping tasks each rebuild the list when they finish.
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
        menuInflater.inflate(R.menu.item_menu_without_cart, menu);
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
        // Needs the menu XML to declare the androidx SearchView as the action view class of
        // mnu_srch, or the cast throws.
        searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false keeps the SearchView's default submit behaviour.
                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                return false;
            }
        });
        return true;
    }
    @Override
    protected void onDestroy() {
        try{
            // unregisterReceiver throws IllegalArgumentException if registration never happened;
            // the catch keeps super.onDestroy reachable.
            unregisterReceiver(ReceivefromService);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // The home branch finishes the activity without returning, so
            // super.onOptionsItemSelected is still called.
            WithoutLoginSalesCategoryWiseListActivity.this.finish();
        }
        if(item.getItemId() == R.id.mnu_sync){
            syncSalesData();
        }
        return super.onOptionsItemSelected(item);
    }

    public void syncSalesData(){
        JSONObject jobj_prnt = new JSONObject();
        // Shows ly_prog during the sync; the quiet variant below passes null instead.
        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_all_sale_data_for_dvc", item_list_service, null, jobj_prnt, null, mainApp, false);
    }
    public void syncSalesDatawithoutloading(){
        JSONObject jobj_prnt = new JSONObject();
        new Util().callComplexServiceReturn(act, null, reltv, "get_all_sale_data_for_dvc", item_list_service, null, jobj_prnt, null, mainApp, false);
    }
    private void listLisner(){
        // The position is ignored, so every row gives the same sign-in prompt, and a long press
        // does nothing.
        upcm_apnt.addOnItemTouchListener(new MyTouchListener(act,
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
        // Every resume starts a quiet sync, and its broadcast of item_list_service triggers a
        // reload through the receiver.
        syncSalesDatawithoutloading();
    }
    TextView emptyView ;
    /**
     * Holds every category row from the last query, including items without sales; only the
     * filtered array reaches the adapter.
     */
    JSONArray jArryItem = new JSONArray();
    public class LoadDataTask extends AsyncTask<Activity, Void, String> {
        @Override
        protected String doInBackground(Activity... activity) {
            // Runs in the background; view work waits for onPostExecute on the UI thread.
            Util.loadAllSalesDataNew(db);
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
     * Builds the list from active cat_wise_max_min_item_data rows of this category, attaching each
     * item's cheapest sales record as seller_obj.
     */
    private void loadingDataMethod(){
        JSONObject jobj_prnt = new JSONObject();
        try{
            jobj_prnt = new JSONObject();
            jobj_prnt.put("type", "cat_wise_max_min_item_data");
            // With a null cat_nm, org.json's put removes the key rather than storing null, so the
            // query then has no key1.
            jobj_prnt.put("key1", cat_nm);
            jobj_prnt.put("status", "ACT");
        }catch(Exception ex){
            ex.printStackTrace();
        }
        jArryItem = db.getNOSQLDataDynQry("key4", jobj_prnt, null, null);
        JSONArray arr = new JSONArray();
        for(int i=0; i<jArryItem.length(); i++){
            JSONObject itemObj = Util.parseJSONObject(jArryItem, i);
            // The item's _item_seq_no is the key4 value that links it to its all_sales_data rows.
            String item_seq_no = Util.parseString(itemObj, "_item_seq_no");
            jobj_prnt = new JSONObject();
            try{
                jobj_prnt = new JSONObject();
                jobj_prnt.put("type", "all_sales_data");
                jobj_prnt.put("key4", item_seq_no);
                jobj_prnt.put("status", "ACT");
            }catch(Exception ex){
                ex.printStackTrace();
            }
            // Fetched in ascending key5 order, then sorted again on item_price below.
            JSONArray pers_max_min_item_nm_sls = db.getNOSQLDataDynQry("key5", jobj_prnt, "key5", "ASC");
            // An item is listed only when it has an active sale of its own.
            if(pers_max_min_item_nm_sls.length() > 0){
                // Sorted on item_price with Util.TYPE_DUBLE as the comparison type, and the first
                // element after this sort becomes seller_obj.
                pers_max_min_item_nm_sls = Util.getSortJSONArray(pers_max_min_item_nm_sls, "item_price", Util.TYPE_DUBLE);
                try {
                    // itemObj gets a seller_obj field and is added to arr; a JSONException here
                    // skips the item.
                    itemObj.put("seller_obj", pers_max_min_item_nm_sls.getJSONObject(0));
                    arr.put(itemObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // For example, 4 category rows of which only 1 has an active sale give arr a length of 1,
        // so the empty view is hidden; 0 such items show it.
        if(arr.length() > 0){
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // The adapter receives arr, the filtered list, not jArryItem.
        mAdapter = new WithoutLoginCustomMsgInfoCartAdapter(arr, db, mainApp, null, act);
        upcm_apnt.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        upcm_apnt.setAdapter(mAdapter);
        // The subtitle is set again after each rebuild, so reloads from the receiver also show it.
        app_bar.setSubtitle(cat_nm);
        app_bar.setSubtitleTextColor(Color.WHITE);
    }
}
