/*
 * Lists active FPO records from the local store, ordered alphabetically or by distance from the
 * stored current address, with search, a cart badge and a sync action. onCreate registers a
 * receiver for the item_list_service action and loads the alphabetical list. Every broadcast that
 * receiver gets reloads the list in currentSort, the sort last chosen. Menu items switch the sort,
 * start a sync or open the cart, and tapping a row stores that row in MainApplication and opens
 * IFPOCustomerSaleBuyItemListActivity. onResume refreshes the cart badge and sends a sync request
 * that passes no progress view.
 */
package com.miravio.ifpomarket.message;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.ifpoext.fpolist.CustomeFPOListAdapter;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOAllCutomerListActivity extends AppCompatActivity {
    Activity act;

    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;

    private Toolbar app_bar;
    private RecyclerView upcm_apnt;
    private CustomeFPOListAdapter mAdapter;

    DBUtilities db;
    MainApplication mainApp;
    SearchView searchView;
    TextView textCartItemCount, emptyView;
    String _cust_seq_no;
    /**
     * This string is both the service name sent with each sync request and the action the receiver
     * listens for.
     */
    String item_list_service = "ifpo.item.list";
    private boolean registTag = false;
    /**
     * loadUserData writes this before it queries, so the receiver's reload keeps the sort the user
     * last picked, even when that load fails.
     */
    private String currentSort = "alpha";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_all_users_list);
        act = this;
        mainApp = (MainApplication) this.getApplicationContext();
        db = mainApp.getDB();
        JSONObject joBJCustomer = mainApp.getJoBJCustomer();

        try{
            _cust_seq_no = joBJCustomer.getString("_seq_no");
        }catch (JSONException e){e.printStackTrace();}
        emptyView = findViewById(R.id.empty_view);
        // tool bar set
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        app_bar.setTitle("FPO'S List");

        setSupportActionBar(app_bar);
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);

        IntentFilter filter = new IntentFilter();
        filter.addAction(item_list_service);
        // Registered on the Context, not through LocalBroadcastManager. It is registered before
        // onResume sends the first sync request, so a broadcast on this action already has a
        // receiver.
        registerReceiver(ReceivefromService, filter);

        listLisner();

       // The first load is alphabetical; currentSort already holds "alpha", and this call sets it
       // again.
       loadUserData("alpha");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.item_menu_filter, menu);
        MenuItem search = menu.findItem(R.id.mnu_srch);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            search.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem mSearch = menu.findItem(R.id.mnu_srch);
        searchView = (SearchView) mSearch.getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
               mAdapter.getFilter().filter(newText);
                return false;
            }
        });

        // The cart item uses a custom action view for its badge, and such a view takes clicks
        // itself. Its click listener therefore forwards them to onOptionsItemSelected, which opens
        // the cart. Any failure here is printed, and the rest of the menu still shows.
        try {
            final MenuItem cartItem = menu.findItem(R.id.cart_item);
            MenuItemCompat.setActionView(cartItem, R.layout.badge_item_layout);
            View view = cartItem.getActionView();

            textCartItemCount = (TextView) view.findViewById(R.id.cart_badge);
            Util.setupBadge(textCartItemCount, db, mainApp);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(cartItem);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        try{
            // The unregister call is wrapped so that an exception from it cannot keep
            // super.onDestroy from running.
            unregisterReceiver(ReceivefromService);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The id checks are separate ifs, not else-if, and every item is still passed to super
        // after they run.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.mnu_sync) {
            syncUserData();
        }

        if (item.getItemId() == R.id.filter_alpha) {
            loadUserData("alpha");
        }
        if (item.getItemId() == R.id.filter_distance) {
           loadUserData("distance");
        }

        if (item.getItemId() == R.id.cart_item) {
            Intent intent = new Intent(getApplicationContext(), AddItemCartToOrderActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    // sort is "alpha" (by name) or "distance" (nearest to the current address)
    private void loadUserData(String sort) {
        currentSort = sort;
        try {
            JSONObject joSelect = new JSONObject();
            joSelect.put("type", "all_user_data_cmp_nm_prepared");
            joSelect.put("status", "ACT");
            JSONArray jaFPOList = new JSONArray();

            JSONObject joSelect1 = new JSONObject();
            joSelect1.put("type", "current_address");
            joSelect1.put("status", "ACT");
            // The current address is read on every call but used only for the distance sort, where
            // the first returned row supplies lat and lon to getNearestFPO.
            JSONArray jaCurrentAddress = db.getNOSQLDataDynQryWithSort("key1", joSelect1);


            // jaFPOList starts empty and is filled in only two cases. For example, sort "distance"
            // with no current_address row, or any value other than "alpha" or "distance", leaves
            // it at length 0. The empty view then shows and an empty adapter is bound.
            if(jaCurrentAddress.length() > 0 && sort.equalsIgnoreCase("distance")){

                JSONObject jo_internal = jaCurrentAddress.getJSONObject(0);
                jaFPOList = db.getNearestFPO(jo_internal.getDouble("lat"), jo_internal.getDouble("lon"), "");
            }else if(sort.equalsIgnoreCase("alpha")){
                // The alphabetical case passes key1 with "ASC" to the query, so the row order
                // comes from that query.
                jaFPOList = db.getNOSQLDataDynQry("key2", joSelect, "key1", "ASC");
            }


            // The empty view is hidden when rows are found and shown for an empty result.
            if(jaFPOList.length() > 0){
                emptyView.setVisibility(View.GONE);
            }else{
                emptyView.setVisibility(View.VISIBLE);
            }

            // bind the datas
            mAdapter = new CustomeFPOListAdapter(jaFPOList, db,mainApp,act);
            RecyclerView.LayoutManager LayoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(LayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the remote service for customer and vendor data excluding this device's sequence
     * number, and passes ly_prog to Util. This method does not touch the list; the receiver
     * reloads it.
     */
    public void syncUserData() {
        JSONObject joSyncData = new JSONObject();
        try {
            joSyncData.put("exempt_seq_no", mainApp.getSeqNo());
            joSyncData.put("type", "customer");

            Util _util_inn = new Util();
            _util_inn.callComplexServiceReturn(act, ly_prog, null,
                    "get_all_cust_vendor_data_for_dvc",
                    item_list_service, null, joSyncData, null,
                    mainApp, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same request as syncUserData, except that null is passed where syncUserData passes ly_prog.
     */
    public void syncUserDataProgress() {
        JSONObject joSyncData = new JSONObject();
        try {
            joSyncData.put("exempt_seq_no", mainApp.getSeqNo());
            joSyncData.put("type", "customer");

            Util _util_inn = new Util();
            _util_inn.callComplexServiceReturn(act, null, null,
                    "get_all_cust_vendor_data_for_dvc",
                    item_list_service, null, joSyncData, null,
                    mainApp, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads for any intent it gets without checking the action; the filter registered in
     * onCreate limits what is delivered to item_list_service.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // reload the list, in the sort last picked, when the sync response arrives
            loadUserData(currentSort);
        }};

    private void listLisner() {
        upcm_apnt.addOnItemTouchListener(new MyTouchListener(act, upcm_apnt,
                new ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                        // Reading the adapter at click time keeps the position matched to the rows
                        // of the current sort. If getItemAt throws, the null item is still stored
                        // before the next screen opens.
                        CustomeFPOListAdapter adapter = (CustomeFPOListAdapter) upcm_apnt.getAdapter();
                        HashMap<String, String> item = null;
                        try {
                            item = adapter.getItemAt(position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mainApp.setCust(item);
                        startActivity(new Intent(act, IFPOCustomerSaleBuyItemListActivity.class));
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge is recounted and a sync requested on every return to the foreground. When that
        // sync's broadcast arrives, the receiver reloads the list in currentSort.
        Util.setupBadge(textCartItemCount, db, mainApp);
        syncUserDataProgress();
    }
}
