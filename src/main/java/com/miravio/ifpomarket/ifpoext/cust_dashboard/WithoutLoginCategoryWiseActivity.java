/*
 * Shows a grid of one category's sale items to a user who is not signed in, reading rows from the
 * local database and reloading them when broadcasts arrive. onCreate reads the category and item
 * name from the launching intent, registers two receivers, sends the catwise min/max price request
 * twice, then fills the grid at once from stored rows. The same action name is passed to the
 * service call and registered for ReceivefromAllSalesService, which reloads the grid when that
 * action fires. A local "item_sync" broadcast carrying a "synced" extra sends the request again.
 * Search submissions filter by partial item name, and tapping a cell only shows a sign-in prompt.
 */
package com.miravio.ifpomarket.ifpoext.cust_dashboard;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.adapter.WithoutLoginDashboardGridAdpter;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithoutLoginCategoryWiseActivity extends AppCompatActivity {

    Activity act;
    GridView gridView;
    TextView empty_view;
    WithoutLoginDashboardGridAdpter mAdapter;
    private MainApplication mainApp;
    LinearLayoutCompat ly_prg = null;
    DBUtilities db;
    TextView textCartItemCount;
    private SearchView searchView;
    private Toolbar app_bar;
    /**
     * One action name serves three places: the service call's reply action, the receiver's intent
     * filter and the grid adapter.
     */
    String item_all_sale_list_service = "ifpo.load.sale.data.all";

    /**
     * Both fields are overwritten from intent extras in onCreate; item_nm may end up null, which
     * loadAllSalesDataCatItem treats like an empty name.
     */
    String cat_nm ="", item_nm ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_without_login_category_wise);
        act = this;
        mainApp = (MainApplication) getApplication();
        db = mainApp.getDB();

        // Registered before the service calls below so a reply broadcast cannot arrive with no
        // receiver listening; onDestroy removes it.
        registerReceiver(ReceivefromAllSalesService, new IntentFilter(item_all_sale_list_service));

        // Goes through LocalBroadcastManager, so only broadcasts sent inside this app reach
        // ReceivefromSynced.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                ReceivefromSynced,
                new IntentFilter("item_sync"));

        // getStringExtra returns null when the extra is absent, so the title and the query's key1
        // can be null.
        cat_nm = getIntent().getStringExtra("cat_nm");
        item_nm = getIntent().getStringExtra("item_nm");

        gridView = (GridView) findViewById(R.id.gridView);
        empty_view = (TextView)findViewById(R.id.empty_view);


        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        app_bar.setTitle(cat_nm);


        // Both requests are sent before the local load, so the grid first shows whatever rows are
        // already stored and is refilled when the reply action fires.
        syncAllSalesDatawithoutsync();
        syncAllSalesData();
        loadAllSalesDataCatItem();
        listListener();
    }



    /**
     * The checks are separate ifs, not else-ifs, and each handled item still falls through to
     * super; each of the three filter items runs the same load with no ordering.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.mnu_sync) {
            syncAllSalesData();
        }

        if (item.getItemId() == R.id.cart_item) {
            Intent intent = new Intent(this, AddItemCartToOrderActivity.class);
            startActivity(intent);
        }

        if (item.getItemId() == R.id.filter_alpha) {
            loadAllSalesDataCatItem();

        }
        if (item.getItemId() == R.id.filter_distance) {
            loadAllSalesDataCatItem();
        }
        if (item.getItemId() == R.id.filter_price) {
            loadAllSalesDataCatItem();
        }

        return super.onOptionsItemSelected(item);
    }




    /**
     * Sends an empty parameter object to "get_catwise_min_max_price_data_for_dvc"; it differs from
     * syncAllSalesData only in passing null instead of ly_prg.
     */
    public void syncAllSalesDatawithoutsync() {
        JSONObject prm_obj = new JSONObject();
        Util util = new Util();
        util.callComplexServiceReturn(act, null, null, "get_catwise_min_max_price_data_for_dvc",
                item_all_sale_list_service, null, prm_obj, null, mainApp, false);
    }

    public void syncAllSalesData() {
        JSONObject prm_obj = new JSONObject();
        Util util = new Util();
        util.callComplexServiceReturn(act, ly_prg, null, "get_catwise_min_max_price_data_for_dvc",
                item_all_sale_list_service, null, prm_obj, null, mainApp, false);
    }

    /**
     * Search path: the typed text is wrapped as a pattern, so "rice" becomes key2 "%rice%" and
     * matches any item name containing it within cat_nm.
     */
    private void loadSalesItemList(String item_nm) {
        try {
            JSONArray cust_arr = new JSONArray();

            try {
                JSONObject provider_dtl = new JSONObject();
                JSONObject filter_obj = new JSONObject();
                filter_obj.put("type", "cat_wise_max_min_item_data");
                filter_obj.put("key1", cat_nm);
                filter_obj.put("key2", "%"+item_nm+"%");
                filter_obj.put("status", "ACT");

                String tablename = "key4";
                String order_by = null;
                String sort = null;

                // Null order_by and sort leave row order to the database helper.
                cust_arr = db.getNOSQLDataDynQry(tablename, filter_obj, order_by, sort);

                List<HashMap<String, String>> aList2 = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> hm2 = new HashMap<String, String>();

                {
                    // Hides the empty view when rows are found and shows it for an empty result.
                    if (cust_arr.length() > 0) {
                        empty_view.setVisibility(View.GONE);
                    } else {
                        empty_view.setVisibility(View.VISIBLE);
                    }

                    ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < cust_arr.length(); i++) {
                        arr.add(Util.toMap(cust_arr.getJSONObject(i)));
                    }
                    // A new adapter replaces the previous one on every search, so earlier results
                    // are not kept.
                    mAdapter = new WithoutLoginDashboardGridAdpter(act, R.id.gridView, arr, item_all_sale_list_service);
                    gridView.setAdapter(mAdapter);
                    Util.setGridViewHeight(gridView,3);
                    mAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception e){ e.printStackTrace();}

    }

    /**
     * Reload path used at start, by filters and by the service receiver; with item_nm set, key2 is
     * the exact name, without wildcards.
     */
    private void loadAllSalesDataCatItem() {
        try {
            JSONArray cust_arr = new JSONArray();
            try {
                JSONObject provider_dtl = new JSONObject();
                JSONObject filter_obj = new JSONObject();
                filter_obj.put("type", "cat_wise_max_min_item_data");
                filter_obj.put("key1", cat_nm);
                // A null or empty item_nm leaves key2 out of the filter, so every active row of
                // the category is listed.
                if(item_nm != null && !item_nm.equalsIgnoreCase("")) {
                    filter_obj.put("key2", item_nm);
                }
                filter_obj.put("status", "ACT");
                String tablename = "key4";
                String order_by = null;
                String sort = null;

                cust_arr = db.getNOSQLDataDynQry(tablename, filter_obj, order_by, sort);

                List<HashMap<String, String>> aList2 = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> hm2 = new HashMap<String, String>();

                {
                    // The empty view is only hidden here; an empty result leaves its visibility as
                    // it was.
                    if(cust_arr.length() > 0){
                        empty_view.setVisibility(View.GONE);
                    }
                    ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
                    for(int i =0; i < cust_arr.length(); i++){
                        arr.add(Util.toMap(cust_arr.getJSONObject(i)));
                    }
                    // Each reload builds a fresh adapter from the full query result rather than
                    // updating the old list.
                    mAdapter = new WithoutLoginDashboardGridAdpter(act, R.id.gridView, arr, item_all_sale_list_service);
                    gridView.setAdapter(mAdapter);
                    Util.setGridViewHeight(gridView,3);
                    mAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception e){ e.printStackTrace();}
    }



    /**
     * Ignores the intent's contents and reads the refreshed rows from the local database instead.
     */
    private BroadcastReceiver ReceivefromAllSalesService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                loadAllSalesDataCatItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver ReceivefromSynced = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {
            try {
                // Only intents with a "synced" extra trigger a new request; its reply then reaches
                // ReceivefromAllSalesService, which reloads the grid.
                if(intent.getStringExtra("synced") != null){
                    syncAllSalesData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the failure is caught and logged.
        try {
            unregisterReceiver(ReceivefromAllSalesService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Matches the LocalBroadcastManager registration in onCreate; the two receivers must be
        // removed through the same manager that added them.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ReceivefromSynced);
    }

    public void listListener() {
        // Cells open nothing for a user who is not signed in; every tap only shows a sign-in
        // prompt.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Snackbar.make(findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.item_menu_ot_sync, menu);



        MenuItem mnu_srch = menu.findItem(R.id.mnu_srch);
        // setShowAsActionFlags exists from Honeycomb on, hence the version check before forcing
        // both items into the toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mnu_srch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem mnu_sync = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mnu_sync.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        // Uses this activity's own searchable configuration from the manifest for the search
        // widget.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Only a submitted query runs a search; typing alone changes nothing, since
        // onQueryTextChange does no work.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                loadSalesItemList(query);
                // Returning false lets the SearchView also run its default submit action after the
                // local query.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        // Any failure while building the cart badge is logged and the menu is still returned, so
        // the rest of the toolbar stays usable.
        try {
            final MenuItem itemmenu = menu.findItem(R.id.cart_item);
            MenuItemCompat.setActionView(itemmenu, R.layout.badge_item_layout);
            View actionView = itemmenu.getActionView();
            textCartItemCount = (TextView) actionView.findViewById(R.id.cart_badge);
            Util.setupBadge(textCartItemCount, db, mainApp);
            // A custom action view does not deliver menu clicks itself, so taps are forwarded to
            // onOptionsItemSelected, which opens the cart screen.
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(itemmenu);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onCreateOptionsMenu(menu);
    }



}
