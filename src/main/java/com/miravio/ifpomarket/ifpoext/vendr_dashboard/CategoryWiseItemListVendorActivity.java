/*
 * Lists the items in one category from the local store and opens
 * AllSalesWiseItemsListVendorActivity for a tapped item. onCreate reads cat_nm, registers a
 * receiver, draws the locally stored rows at once and then starts LoadDataTask, which calls
 * Util.loadAllSalesDataNew off the main thread and redraws the list when it finishes. Syncs from
 * resume and from the menu send two requests, each naming item_list_service as its action. Every
 * broadcast on that action starts a new LoadDataTask, so the list is rebuilt after each reply.
 */
package com.miravio.ifpomarket.ifpoext.vendr_dashboard;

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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.viewmoreitems.CustomItemSeachAdapterListView;
import com.miravio.ifpomarket.message.ClickListener;
import com.miravio.ifpomarket.message.MyTouchListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryWiseItemListVendorActivity extends AppCompatActivity {

    Activity act;
    Toolbar app_bar;
    LinearLayoutCompat ly_prog = null;
    RelativeLayout reltv = null;

    MainApplication mainApp;
    JSONArray jArryItem = new JSONArray();
    JSONArray jArryItemList = new JSONArray();
    String _cust_seq_no;
    String cat_nm;
    RecyclerView upcm_apnt;
    DBUtilities db;
    SearchView searchView;
    CustomItemSeachAdapterListView mAdapter;
    TextView emptyView;


    String item_list_service = "ifpo.item.list";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_wise_item_list_vendor);
        act = this;
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        // cat_nm is set only when the extras carry a cat_nm key; otherwise it stays null and is
        // used as null in the query and the subtitle.
        if ((getIntent().getExtras().toString() != null || getIntent().getExtras().toString() != "") && getIntent().getExtras().containsKey("cat_nm")) {
            cat_nm = getIntent().getExtras().getString("cat_nm");
        }
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();

        JSONObject cust = mainApp.getJoBJCustomer();
        try {
            // A missing key is caught and leaves _cust_seq_no null.
            _cust_seq_no = cust.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        emptyView = (TextView) findViewById(R.id.empty_view);
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);

        IntentFilter filter = new IntentFilter();
        filter.addAction(item_list_service);
        ContextCompat.registerReceiver(this, ReceivefromService, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Locally stored rows are shown first, the tap handler is attached, and then the
        // background load refreshes the list.
        loadingDataMethod();
        listLisner();

        LoadDataTask loadData = new LoadDataTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On the thread pool, a task started here can run at the same time as tasks started
            // later by broadcasts.
            loadData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, act);
        } else {
            loadData.execute(act);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.item_menu_without_cart, menu);

        MenuItem searchItem = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem syncItem = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            syncItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch)
                .getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                mAdapter.getFilter().filter(query);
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
        try {
            this.unregisterReceiver(this.ReceivefromService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        }

        if (item.getItemId() == R.id.mnu_sync) {
            syncSalesData();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Each broadcast starts its own LoadDataTask, so two replies to one sync cause two loads and
     * two redraws.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                LoadDataTask loadData = new LoadDataTask();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    loadData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, act);
                } else {
                    loadData.execute(act);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rebuilds the list from the local store and must run on the main thread because it touches
     * views; it is called from onCreate and from onPostExecute.
     */
    private void loadingDataMethod() {

        JSONObject allSalesDatajSON = new JSONObject();
        try {

            allSalesDatajSON = new JSONObject();
            // Local query: active rows of type all_sales_seller_count whose key1 equals the
            // category name.
            allSalesDatajSON.put("type", "all_sales_seller_count");
            allSalesDatajSON.put("key1", cat_nm);
            allSalesDatajSON.put("status", "ACT");

        } catch (Exception e) {
            e.printStackTrace();
        }

        jArryItem = db.getNOSQLDataDynQry("key3", allSalesDatajSON, null, null);

        app_bar.setSubtitleTextColor(Color.WHITE);
        if (jArryItem.length() > 0) {
            // Hidden when there are rows, shown again when the list is empty.
            emptyView.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // A new adapter is made on every call, so any typed query is applied to it again.
        mAdapter = new CustomItemSeachAdapterListView(jArryItem, db, mainApp, act);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false);
        upcm_apnt.setLayoutManager(mLayoutManager);
        upcm_apnt.setAdapter(mAdapter);
        if (searchView != null && searchView.getQuery().length() > 0) {
            mAdapter.getFilter().filter(searchView.getQuery());
        }

        app_bar.setSubtitle(cat_nm);
        app_bar.setSubtitleTextColor(Color.WHITE);


    }

    /**
     * Requests both the general and the vendor sale data with ly_prog as the progress view. Each
     * reply comes back on item_list_service, so up to two reloads follow.
     */
    public void syncSalesData() {

        JSONObject reqRootJson = new JSONObject();

        Util obj = new Util();
        obj.callComplexServiceReturn(act, ly_prog, reltv, "get_all_sale_data_for_dvc", item_list_service, null, reqRootJson, null, mainApp,false);
        Util objs = new Util();
        objs.callComplexServiceReturn(act, ly_prog, reltv, "get_all_vendor_sale_data_for_dvc", item_list_service, null, reqRootJson, null, mainApp,false);
    }

    /**
     * Same two requests in the opposite order and with no progress view, used on resume.
     */
    public void syncSalesDatawithoutProgress() {

        JSONObject reqRootJson = new JSONObject();

        Util obj = new Util();
        obj.callComplexServiceReturn(act, null, reltv, "get_all_vendor_sale_data_for_dvc", item_list_service, null, reqRootJson, null, mainApp,false);
        Util objs = new Util();
        objs.callComplexServiceReturn(act, null, reltv, "get_all_sale_data_for_dvc", item_list_service, null, reqRootJson, null, mainApp,false);
    }

    private void listLisner() {
        upcm_apnt.addOnItemTouchListener(new MyTouchListener(act, upcm_apnt, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // The adapter is read back from the RecyclerView because loadingDataMethod may
                // have installed a new one since the listener was attached.
                mAdapter = (CustomItemSeachAdapterListView) upcm_apnt.getAdapter();
                JSONObject jOBj = null;
                try {
                    // position indexes the list returned by the adapter's getList().
                    jOBj = mAdapter.getList().getJSONObject(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(CategoryWiseItemListVendorActivity.this, AllSalesWiseItemsListVendorActivity.class);
                // When the lookup fails, the string "null" is sent; the next screen cannot parse
                // it as an object, so it shows its select-again message and closes.
                i.putExtra("item", "" + jOBj);
                startActivity(i);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Runs after onCreate too, so opening the screen also starts a sync without a spinner.
     */
    @Override
    protected void onResume() {
        super.onResume();
        syncSalesDatawithoutProgress();
    }

    // Loads sales data into the local store in the background, then refreshes the list
    public class LoadDataTask extends AsyncTask<Activity, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * The Activity arguments are not used; the task only calls Util.loadAllSalesDataNew on the
         * local store away from the main thread.
         */
        @Override
        protected String doInBackground(Activity... act) {

            Util.loadAllSalesDataNew(db);
            return "";
        }

        /**
         * onPostExecute runs on the main thread, which is where loadingDataMethod may update the
         * views.
         */
        @Override
        protected void onPostExecute(final String result) {
            loadingDataMethod();
        }
    }
}
