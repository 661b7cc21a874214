/*
 * Lists the items of one category, named by the "cat_nm" intent extra, using purchase records from
 * the local NoSQL store reached through DBUtilities. onCreate shows whatever is already stored,
 * then runs LoadDataTask, which calls Util.loadAllPurchaseDataCatItem(db) on a worker thread and
 * rebuilds the list on the main thread. onResume and the sync menu item call the
 * "get_all_purchase_data_for_dvc" service through Util, passing item_list_service, the same action
 * the BroadcastReceiver is registered for. Each broadcast on that action starts another
 * LoadDataTask. The search view filters the current adapter by item name, and tapping a row stores
 * that row on MainApplication and opens IFPOAllPurchaseItemWiseListActivity.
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
import android.util.Log;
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

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.IFPOAllPurchaseItemWiseListActivity;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryWisePurchaseItemListActivity extends AppCompatActivity{

    /**
     * Application-wide state: it supplies the database, the logged-in customer JSON and the
     * selected-item slots read by other screens.
     */
    MainApplication mainApp;
    private RecyclerView upcm_apnt;
    private CustomItemPurchaseSearchAdapter mAdapter;
    TextView empty_view;
    Activity act;
    private Toolbar app_bar;
    String cat_nm;
    private SearchView searchView;
    DBUtilities db;
    /**
     * Progress view passed to the service call by syncSalesData; syncSalesDatawithoutLoading
     * passes null instead.
     */
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    /**
     * Used both as the receiver's filter action and as an argument to the service call, so the two
     * must stay equal.
     */
    String item_list_service = "ifpo.item.list";
    String _cust_seq_no;
    /**
     * Rows of the latest store query; replaced on each loadingDataMethod call.
     */
    JSONArray jArryItem = new JSONArray();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_wise_purchase_item_list);
        act=this;

        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        // Without the extra, cat_nm stays null. JSONObject.put with a null value removes the key,
        // so the later queries then carry no "key1" and the subtitle is empty.
        if(getIntent().getExtras()!=null){
            if(getIntent().getExtras().containsKey("cat_nm")) {

                cat_nm = getIntent().getExtras().getString("cat_nm");
            }
        }

        mainApp= (MainApplication) getApplicationContext();
        db=mainApp.getDB();
        JSONObject joBJCustomer=mainApp.getJoBJCustomer();
        try {
            // getString throws JSONException when "_seq_no" is absent; the catch leaves
            // _cust_seq_no null.
            _cust_seq_no = joBJCustomer.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // toolbar
        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        empty_view=(TextView)findViewById(R.id.empty_view);
        // Must be found before listLisner runs, because that method attaches its touch listener to
        // this view.
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(item_list_service);
        // Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
        // life of the activity.
        registerReceiver(ReceivefromService, mIntentFilter);

        listLisner();

        // Shows already stored rows at once, before the background refresh finishes.
        loadingDataMethod();


        LoadDataTask loadDataTask=new LoadDataTask();
        // From API 11, plain execute() runs tasks one at a time on a serial executor; the thread
        // pool lets this task run alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,act);
        else
            loadDataTask.execute(act);
        Log.e("purchaseonCreate", " " + new Date().toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.item_menu, menu);

        MenuItem menuItem_srch = menu.findItem(R.id.mnu_srch);
        // Both the search and the sync items are forced into the action bar rather than the
        // overflow menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            menuItem_srch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);


        MenuItem menuItem_sync = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            menuItem_sync.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView = (SearchView)menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Submit and every text change filter mAdapter by item_nm. Returning false lets SearchView
        // carry out its default handling as well.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextSubmit(String text) {

                mAdapter.getFilter().filter(text);

                return false;
            }
            @Override
            public boolean onQueryTextChange(String text) {
                mAdapter.getFilter().filter(text);
                return false;
            }
        });

        return true;
    }


    /**
     * Reads records of type "all_purchase_buyer_count" with status "ACT" for this category,
     * passing "key3" as the first query argument. It then sets the subtitle, toggles the empty
     * view and installs a new adapter, so each call shows the full query result again.
     */
    private void loadingDataMethod() {

        JSONObject req=new JSONObject();
        try {
            req=new JSONObject();
            req.put("type","all_purchase_buyer_count");
            req.put("key1", cat_nm);
            req.put("status","ACT");

        } catch (Exception e) {
            e.printStackTrace();
        }
        jArryItem=db.getNOSQLDataDynQry("key3",req,null,null);

        app_bar.setSubtitle(cat_nm);
        app_bar.setSubtitleTextColor(Color.WHITE);

        // An empty result, length 0, shows empty_view instead of the list.
        if(jArryItem.length()>0){
            empty_view.setVisibility(View.GONE);
        } else {
            empty_view.setVisibility(View.VISIBLE);
        }
        mAdapter = new CustomItemPurchaseSearchAdapter(jArryItem,db,mainApp,act);
        // Vertical and not reversed, so row 0 is at the top.
        RecyclerView.LayoutManager mLayoutManager_main = new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false);
        upcm_apnt.setLayoutManager(mLayoutManager_main);
        upcm_apnt.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        try {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch lets super.onDestroy still run.
        unregisterReceiver(ReceivefromService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Home closes the screen and sync refreshes with the progress view shown. Both fall through to
     * super, and the method returns its result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.mnu_sync) {
            syncSalesData();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground refreshes the stored purchase data off the main thread. onPostExecute runs on
     * the main thread, where loadingDataMethod may touch views. The String result is not read.
     */
    public class LoadDataTask extends AsyncTask<Activity, Void, String> {

        @Override
        protected String doInBackground(Activity... params) {

            Util.loadAllPurchaseDataCatItem(db);

            return "";
        }

        @Override
        protected void onPreExecute() {

        }



        @Override
        protected void onPostExecute(String result) {
            loadingDataMethod();
        }
    }

    private void loadAllPurchaseDataCatItem() {

        try {
            JSONArray jArr=new JSONArray();
            new HashMap<>();

            JSONObject reqData=new JSONObject();
            reqData.put("type","item_master");
            reqData.put("key1", cat_nm);
            reqData.put("status","ACT");
            JSONArray act_item_arry = db.getNOSQLDataDynDistinctQry("key2","key2",reqData);

            for (int i = 0; i < act_item_arry.length(); i++) {

                JSONObject purchaseAllOBJ=new JSONObject();
                purchaseAllOBJ.put("type","all_purchase_data");
                purchaseAllOBJ.put("key1",cat_nm);
                String item_nm=act_item_arry.getString(i);
                purchaseAllOBJ.put("key2", item_nm);
                purchaseAllOBJ.put("status","ACT");

                JSONArray req=new JSONArray();
                JSONObject json=new JSONObject();

                long baseCountNew=db.getNOSQLDataDynQryCountTSArray("key5",purchaseAllOBJ,req);
                if(baseCountNew>0) {
                    JSONObject all_itm_obj=new JSONObject();
                    all_itm_obj.put("type","item_master");
                    all_itm_obj.put("key1",cat_nm);
                    all_itm_obj.put("key2",item_nm);
                    all_itm_obj.put("status","ACT");

                    JSONArray itemMaster=db.getNOSQLDataDynQry("key2",all_itm_obj,null,null);

                    if(itemMaster.length()>0) {
                        JSONObject itemlist = new JSONObject(itemMaster.getString(0));
                        itemlist.put("count", baseCountNew);
                        jArr.put(itemlist);

                        app_bar.setSubtitle(cat_nm);
                        app_bar.setSubtitleTextColor(Color.WHITE);
                    }
                }
            }

            Log.e("purchaseonENDLOOP", " " + new Date().toString());
            if(jArr.length()>0){
                empty_view.setVisibility(View.GONE);
            } else {
                empty_view.setVisibility(View.VISIBLE);
            }
            mAdapter = new CustomItemPurchaseSearchAdapter(jArr,db,mainApp,act);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("purchaseonEND", " " + new Date().toString());
    }


    /**
     * Requests "get_all_purchase_data_for_dvc" with an empty JSON payload and ly_prog as the
     * progress view.
     */
    public void syncSalesData() {
        JSONObject jsondata=new JSONObject();
        Util util=new Util();
        util.callComplexServiceReturn(act,ly_prog,reltv,"get_all_purchase_data_for_dvc",item_list_service,null,jsondata,null,mainApp,false);
    }

    /**
     * Same request as syncSalesData, but with no progress view, for the automatic refresh in
     * onResume.
     */
    public void syncSalesDatawithoutLoading() {
        JSONObject jsondata=new JSONObject();
        Util util=new Util();
        util.callComplexServiceReturn(act,null,reltv,"get_all_purchase_data_for_dvc",item_list_service,null,jsondata,null,mainApp,false);
    }

    /**
     * Each broadcast on item_list_service starts a fresh LoadDataTask, so the list is rebuilt from
     * the store once the service call has finished.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                LoadDataTask loadDataTask = new LoadDataTask();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,act);
                else
                    loadDataTask.execute(act);
            } catch ( Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void listLisner() {
        // The listener is tied to upcm_apnt, not to an adapter, so it keeps working after
        // loadingDataMethod swaps in a new adapter.
        upcm_apnt.addOnItemTouchListener(new RecyclerTouchListener(CategoryWisePurchaseItemListActivity.this, upcm_apnt,
                new ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                        // The adapter is read at click time because it is replaced on every
                        // reload. position indexes its current, possibly filtered, list, so the
                        // row opened is the row tapped.
                        mAdapter = (CustomItemPurchaseSearchAdapter) upcm_apnt.getAdapter();
                        try {
                            JSONObject itemListOBJ=mAdapter.getList().getJSONObject(position);
                            // The chosen row is handed over through MainApplication, not as an
                            // intent extra.
                            mainApp.setjOBJAllSelectItem(itemListOBJ);
                            Intent intent = new Intent(act, IFPOAllPurchaseItemWiseListActivity.class);
                            startActivity(intent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLongClick(View view, final int position) {

                    }
                }));
    }

    @Override
    protected void onResume() {
        // Runs on first start too, right after onCreate, so opening the screen triggers both the
        // local load and a silent service sync. It first clears the sale-item selection held on
        // MainApplication.
        super.onResume();
        mainApp.setjOBJSaleItem(null);
        syncSalesDatawithoutLoading();
    }
}
