/*
 * Lists the selling entries for one category, named by the cat_nm extra, from the local NoSQL
 * store in a RecyclerView, with search filtering and manual or automatic sync. onCreate registers
 * a receiver for item_list_service, shows what is stored now, then starts LoadDataTask, which runs
 * Util.loadAllSalesDataNew in the background and redraws the list. onResume and the sync menu item
 * call the remote service get_all_sale_data_for_dvc and pass it the same action the receiver
 * listens for; each broadcast on that action runs the load task again. Every redraw replaces
 * mAdapter, and both search and row taps use whichever adapter is current.
 */
package com.miravio.ifpomarket.ifpoext.cust_dashboard;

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

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.IFPOAllSaleItemWiseListActivity;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.viewmoreitems.CustomItemSeachAdapterListView;
import com.miravio.ifpomarket.message.ClickListener;
import com.miravio.ifpomarket.message.MyTouchListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemWiseListActivity extends AppCompatActivity {

    Activity act;
    MainApplication mainApp;
    Toolbar app_bar;
    DBUtilities db;
    RecyclerView upcm_apnt;
    TextView emptyView;
    LinearLayoutCompat ly_prog = null;
    RelativeLayout reltv = null;
    /**
     * Action the receiver is registered for; the sync calls also pass it to the service.
     */
    String item_list_service = "ifpo.item.list";
    /**
     * Rows for the current category, replaced on every load.
     */
    JSONArray jArryItem;
    /**
     * cat_nm stays null if the extra is missing; it is used as the query's key1 and as the toolbar
     * subtitle.
     */
    String cat_nm,_cust_seq_no;
    /**
     * Rebuilt by each loadingDataMethod call, so the search listener always filters the newest
     * adapter.
     */
    CustomItemSeachAdapterListView mAdapter;
    SearchView searchView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_wise_list);
        this.act = this;
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        jArryItem = new JSONArray();
        if (getIntent().getExtras().toString() != null || getIntent().getExtras().toString() != "") {
            if (getIntent().getExtras().containsKey("cat_nm")) {
                cat_nm = getIntent().getExtras().getString("cat_nm");
            }
        }
        this.mainApp = (MainApplication) getApplicationContext();
        this.db = mainApp.getDB();
        // The customer's _seq_no is read from the application's customer JSON; if the key is
        // absent, the exception is printed and the field stays null.
        JSONObject object =  mainApp.getJoBJCustomer();
        try {
            _cust_seq_no = object.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        emptyView = (TextView) findViewById(R.id.empty_view);
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(item_list_service);
        // Registered before the first load task starts; onDestroy unregisters it.
        registerReceiver(ReceivefromService, intentFilter);
        // Shows stored rows at once; the task started below refreshes the store and then draws the
        // list again.
        loadingDataMethod();
        listLisner();
        ItemWiseListActivity.LoadDataTask loadDataTask = new ItemWiseListActivity.LoadDataTask();
        // From API 11, the task runs on the shared thread pool so it does not wait behind other
        // serial AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, act);
        else
            loadDataTask.execute(act);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.item_menu, menu);
        // Search and sync are both forced to always appear as toolbar actions.
        MenuItem searchViewItem1 = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchViewItem1.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        MenuItem menu_sync = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menu_sync.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        final SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                mAdapter.getFilter().filter(query);
                // Returning false leaves the default SearchView handling in place after filtering.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                mAdapter.getFilter().filter(query);
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {

        // unregisterReceiver throws if the receiver is not registered, so the failure is printed
        // instead of crashing teardown.
        try{
            unregisterReceiver(ReceivefromService);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; the event is still passed to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.mnu_sync) {
            syncSalesData();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadingDataMethod() {
        // Selects stored rows whose type is all_sales_seller_count, key1 equals the category and
        // status is ACT, queried through "key3".
        JSONObject params = new JSONObject();
        try {
            params = new JSONObject();
            params.put("type", "all_sales_seller_count");
            params.put("key1", cat_nm);
            params.put("status", "ACT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        jArryItem = db.getNOSQLDataDynQry("key3", params, null, null);
        app_bar.setSubtitleTextColor(Color.WHITE);
        // The empty message shows only when the query returns zero rows.
        if (jArryItem.length() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // A new adapter and a vertical layout manager are attached on every load, which drops any
        // active search filter.
        mAdapter = new CustomItemSeachAdapterListView(jArryItem, db, mainApp, act);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(act, LinearLayoutManager.VERTICAL,false);
        upcm_apnt.setLayoutManager(mLayoutManager);
        upcm_apnt.setAdapter(mAdapter);
        app_bar.setSubtitle(cat_nm);
        app_bar.setSubtitleTextColor(Color.WHITE);

    }

    /**
     * Each broadcast starts a new load task; any exception while starting it is printed.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           try {
               ItemWiseListActivity.LoadDataTask loadDataTask = new ItemWiseListActivity.LoadDataTask();
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                   loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, act);
               else
                   loadDataTask.execute(act);
           }catch (Exception e){
			   e.printStackTrace();
		   }
        }
    };

    /**
     * Sync that passes the progress layout, started from the menu.
     */
    public void syncSalesData() {
        JSONObject payload = new JSONObject();
        Util util = new Util();
        util.callComplexServiceReturn(act, ly_prog, reltv,
                "get_all_sale_data_for_dvc", item_list_service, null, payload, null, mainApp,false);
    }

    /**
     * Same sync with no progress layout, used from onResume.
     */
    public void syncSalesDatawithoutProgress() {
        JSONObject payload = new JSONObject();
        Util util = new Util();
        util.callComplexServiceReturn(act, null, reltv,
                "get_all_sale_data_for_dvc", item_list_service, null, payload, null, mainApp,false);
    }

    private void listLisner() {
        upcm_apnt.addOnItemTouchListener(new MyTouchListener(act,
                upcm_apnt, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Reads the adapter attached to the RecyclerView so the position indexes its
                // current, possibly filtered, list. If the lookup fails, jsonObject stays null and
                // the extra becomes the text "null".
                mAdapter = (CustomItemSeachAdapterListView) upcm_apnt.getAdapter();
                JSONObject jsonObject = null;
                try {
                    jsonObject = mAdapter.getList().getJSONObject(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                 Intent intent = new Intent(ItemWiseListActivity.this, IFPOAllSaleItemWiseListActivity.class);
                 intent.putExtra("item", "" + jsonObject);
                 startActivity(intent);
            }
            @Override
            public void onLongClick(View view, final int position) {
            }
        }));
    }

    /**
     * Refreshes the local store off the UI thread, then redraws the list on the UI thread in
     * onPostExecute; the Activity parameter is not used.
     */
    public class LoadDataTask extends AsyncTask<Activity, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Activity... params) {
            Util.loadAllSalesDataNew(db);
            return "";
        }

        @Override
        protected void onPostExecute(String loadData) {
            loadingDataMethod();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate, so opening the screen starts both
        // the local load and a remote sync.
        syncSalesDatawithoutProgress();
    }
}
