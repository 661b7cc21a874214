/*
 * Lets the user pick an active category master record from the local database for the purchase
 * flow: a tap returns the record as JSON text in the cat_obj extra with RESULT_OK and finishes.
 * onCreate loads the list, then attaches the tap handler that needs the RecyclerView loadList
 * assigns, then registers brStockUpdate for both brLoadItems and item_list_service. The sync menu
 * item requests get_item_for_dvc through Util with item_list_service, and a broadcast on either
 * registered action rebuilds the list. Search filters only when a query is submitted.
 */
package com.miravio.ifpomarket.ifpoext;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMasterCategoryListAdapterPurchase extends AppCompatActivity {

    private Context ctx;
    private RecyclerView recyclerView;
    private DBUtilities db;
    private CustomCategoryMasterListAdapter mAdapter;

    private LinearLayout main_form;
    private SearchView searchView;
    private MainApplication mainApp = null;
    private Activity act;
    private LinearLayoutCompat ly_prog;

    String category = "";
    /**
     * Handed to the sync call and registered as one of brStockUpdate's two actions.
     */
    String item_list_service = "ifpo.item.list";
    boolean isDesktop = false;
    /**
     * Broadcasting this action also reloads this list, since onCreate registers it next to
     * item_list_service.
     */
    public static final String brLoadItems = "ifpo.items";
    /**
     * Each matching broadcast rebuilds the adapter from the database, which drops any filter
     * applied by a submitted search.
     */
    BroadcastReceiver brStockUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadList(isDesktop);
        }
    };
 

    private String mActivityTitle;

    MaterialButton syn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recyclerview_lista);
        ctx = this;
        act = this;

        mainApp = (MainApplication) getApplication();
        Toolbar  toolbar = (Toolbar) findViewById(R.id.app_bar);
        // setSupportActionBar lets the menu inflated in onCreateOptionsMenu appear on this
        // toolbar.
        setSupportActionBar(toolbar);
        db = mainApp.getDB();

        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);
       

        // Pull-to-refresh is disabled, so reloads after creation come from brStockUpdate.
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ly_refresh);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);

    
        // loadList has to run first because listLisner reads the recyclerView field it sets.
        loadList(isDesktop);
        listLisner();
        // One filter holds both actions, so a single receiver registration covers either source of
        // reloads.
        IntentFilter itemsFilter = new IntentFilter(brLoadItems);
        itemsFilter.addAction(item_list_service);
        registerReceiver(brStockUpdate, itemsFilter);
        
        //sync button from the layout
        syn = (MaterialButton) findViewById(R.id.syn);
        // Reads two stored sync times, each added as last_ts only when present. The vendor time
        // goes into vendorParam and the item time into itemParam.
        syn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                JSONObject vendorParam = new JSONObject();
                JSONObject itemParam = new JSONObject();
                String ts_vendor_data = db.getValue4Key("get_master_vendor_data_for_device_last_sync_ts");
                String ts = db.getValue4Key("get_master_item_for_device_last_sync_ts");
                if (ts_vendor_data != null) {
                    try {
                        vendorParam.put("last_ts", Long.parseLong(ts_vendor_data));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (ts !=null) {
                    try {
                        itemParam.put("last_ts", Long.parseLong(ts));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                JSONObject inpCtx = new JSONObject();

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        
        MenuInflater mi = getMenuInflater();
        // menu_add_w carries an add item that this screen hides, leaving search and sync as the
        // action buttons.
        mi.inflate(R.menu.menu_add_w, menu);

        MenuItem mSearch = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mSearch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        
        MenuItem mSync = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mSync.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem mAdd = menu.findItem(R.id.mnu_add);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAdd.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mAdd.setVisible(false);  
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        // Searchable info comes from this activity's component, and the unlimited max width lets
        // the field span the toolbar.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Only submit filters mAdapter; onQueryTextChange returns false without filtering, so
        // typing alone leaves the list as it is.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // filtering and showing data in listview
            @Override
            public boolean onQueryTextSubmit(String query) {
                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sync sends the stored item sync time as last_ts when one exists, else an empty object,
        // and passes item_list_service, the action that reloads this list.
        if (item.getItemId() == R.id.mnu_sync) {
           
            JSONObject inpParam = new JSONObject();
            String ts = DBUtilities.getValue4Key("get_item_for_dvc_last_sync_ts");
            if (ts != null) {
                try {
                    inpParam.put("last_ts", Long.parseLong(ts));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            new Util().callComplexServiceReturn(act, ly_prog, null, "get_item_for_dvc", item_list_service, null, inpParam, null, mainApp, false);
        }
        // The home button acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    
    }
   
    private void listLisner() {
        recyclerView.addOnItemTouchListener(
                new RecyclerTouchListener(this, recyclerView, new ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {

                        // The adapter is fetched from the RecyclerView at tap time so the position
                        // indexes the adapter now shown, even after a broadcast replaced it.
                        mAdapter = (CustomCategoryMasterListAdapter) recyclerView.getAdapter();
                        HashMap<String, String> map = mAdapter.getList().get(position);

                        mAdapter.getItemAt(position);
                        // The row map becomes a JSONObject, and its toString text is the cat_obj
                        // extra the caller reads from the result Intent.
                        JSONObject catObj = new JSONObject(map);

                        Intent data = new Intent();
                        data.putExtra("cat_obj", catObj + "");
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                })
        );
    }


    /**
     * Builds the list from scratch on each call: query, new adapter, layout manager and animator.
     */
    private void loadList(boolean isDeskTop) {
        try {

            //load list of active categories
            JSONObject searchParam = new JSONObject();

            try {
                searchParam.put("type", "catagory_master");
                searchParam.put("status", "ACT");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The key1 query is given type catagory_master and status ACT as its criteria.
            ArrayList<HashMap<String, String>> dynList = db.getNOSQLDataDynQryArryList("key1", searchParam);
            mAdapter = new CustomCategoryMasterListAdapter(dynList);
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setAdapter(mAdapter);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ctx);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //unregister the broadcast receiver
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // empty catch keeps teardown going.
            unregisterReceiver(brStockUpdate);
        } catch (Exception e) {
        }
    }
}
