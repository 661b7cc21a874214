/*
 * Shows active item master records for one category as a tappable list and hands the tapped record
 * back to the calling screen. onCreate reads the optional category extra, fills the RecyclerView
 * from the local NoSQL store through loadList, attaches the tap handler and registers
 * brStockUpdate on item_list_service, so a broadcast on that action rebuilds the list. The toolbar
 * sync action asks Util to call the get_item_for_dvc service with item_list_service as its reply
 * action. The search box filters whichever adapter loadList last set. onDestroy unregisters the
 * receiver that onCreate registered.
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
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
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

public class GetMasterItemListAdapterPurchase extends AppCompatActivity {
    /**
     * The same action string as GetMasterItemsListAdapter.brLoadItems. This screen reloads on
     * item_list_service, the action the item master sync replies on.
     */
    public static final String brLoadItems = "ifpo.items";

    /**
     * Both ctx and act hold this activity; act is the Activity handed to Util for service calls.
     */
    private Context        ctx;
    private MainApplication mainApp  = null;
    private DBUtilities db;
    private RecyclerView           recyclerView;
    /**
     * Replaced on every loadList run and read again from the RecyclerView on each tap, so search
     * and taps work on the adapter most recently set.
     */
    private CustomItemMasterListAdapter mAdapter;
    private LinearLayoutCompat ly_prog;
    private SearchView      searchView;
    Toolbar toolbar;
    MaterialButton syn;
    private Activity        act;
    /**
     * Stays empty unless the launching intent carries a "category" extra; loadList uses it as key1
     * in its query.
     */
    String category = "";
    /**
     * Action that brStockUpdate listens on and that the sync menu passes to Util as the reply
     * action.
     */
    String item_list_service = "ifpo.item.list";
    boolean isDesktop = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview_list);
        ctx = this;
        act = this;
        mainApp = (MainApplication) getApplication();
        this.db = mainApp.getDB();
        ly_prog= (LinearLayoutCompat) findViewById(R.id.ly_prog);
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ly_refresh);
        // Pull-to-refresh is switched off, so the list is refreshed by brStockUpdate instead.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(false);
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("category")) {
                category = getIntent().getExtras().getString("category");
            }
        }

        // The list is filled from locally stored data before the receiver is registered, so the
        // first display needs no network reply.
        loadList(isDesktop);
        listLisner();
        // Registered here and unregistered in onDestroy; each broadcast on item_list_service calls
        // loadList again.
        registerReceiver(brStockUpdate, new IntentFilter(item_list_service));
        syn = (MaterialButton)findViewById(R.id.syn);
        syn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final JSONObject jobjCust = new JSONObject();
                JSONObject jPostData = new JSONObject();
                String last_ts_vendor = DBUtilities.getValue4Key("get_master_vendor_data_for_device_last_sync_ts");
                String last_ts_item = DBUtilities.getValue4Key("get_master_item_for_device_last_sync_ts");
                if (last_ts_vendor != null) {
                    try {
                        jobjCust.put("last_ts", Long.parseLong(last_ts_vendor));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (last_ts_item != null) {
                    try {
                        jPostData.put("last_ts", Long.parseLong(last_ts_item));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_add_w, menu);

        MenuItem mnuSearch = menu.findItem(R.id.mnu_srch);
        // HONEYCOMB is API 11, so on any current device these flags are set and the add item below
        // is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mnuSearch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem mnuSync = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mnuSync.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem mnuItem = menu.findItem(R.id.mnu_add);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mnuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mnuItem.setVisible(false);
        }

        SearchManager searchManager = (SearchManager)this.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        // Integer.MAX_VALUE lets the expanded search box use the full toolbar width instead of a
        // default cap.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                mAdapter.getFilter().filter(query);
                // Returning false leaves the SearchView's default submit handling in place after
                // the filter runs.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Nothing is filtered here, so the list changes only when a query is submitted,
                // not while typing.
                return false;
            }
        });
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mnu_sync) {
            final JSONObject jobjGetDataItem = new JSONObject();
            // The last stored sync time is a string; when present it is parsed to a long and sent
            // as last_ts, and when absent the request goes without last_ts.
            String last_ts = DBUtilities.getValue4Key("get_item_for_dvc_last_sync_ts");
            if (last_ts != null) {
                try {
                    jobjGetDataItem.put("last_ts", Long.parseLong(last_ts));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // item_list_service is the action brStockUpdate listens on, so a reply broadcast on it
            // reloads the list.
            new Util().callComplexServiceReturn(act, ly_prog, null,"get_item_for_dvc", item_list_service, null , jobjGetDataItem, null, mainApp, false);
        }

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        // Both branches fall through to the superclass so other menu ids keep their default
        // handling.
        return super.onOptionsItemSelected(item);
    }
    private void listLisner() {
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this,
                recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The adapter is read again at tap time because loadList may have replaced it
                // after a broadcast.
                mAdapter = (CustomItemMasterListAdapter) recyclerView.getAdapter();
                HashMap<String, String> contact = mAdapter.getList().get(position);
                mAdapter.getItemAt(position);

                // The row's string map becomes a JSON object; "" + jobjItem stores its JSON text,
                // so the caller must parse itm_obj back into a JSONObject.
                JSONObject jobjItem = new JSONObject(contact);
                Intent intent = new Intent();
                intent.putExtra("itm_obj", "" + jobjItem);
                // RESULT_OK followed by finish returns the chosen row to the activity that started
                // this one for a result.
                GetMasterItemListAdapterPurchase.this.setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Queries rows of type item_master with status ACT and key1 equal to category, then builds a
     * fresh adapter and layout manager. A new adapter replaces the old one, so a search filter
     * applied earlier does not carry over to the reloaded list. Any exception ends the method with
     * the previous adapter still attached.
     */
    private void loadList(boolean isDesktop) {
        try {
            ArrayList<HashMap<String, String>> contactList = null;
            JSONObject jobjgetDynData = new JSONObject();
            try {
                jobjgetDynData.put("type", "item_master");
                jobjgetDynData.put("status", "ACT");
                jobjgetDynData.put("key1",category);
            } catch (JSONException e) {
                // If a put fails, the query still runs with whichever fields were added before it.
                e.printStackTrace();
            }
            contactList = db.getNOSQLDataDynQryArryList("key2", jobjgetDynData);

            mAdapter = new CustomItemMasterListAdapter(contactList);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ctx);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            recyclerView.setAdapter(mAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    BroadcastReceiver brStockUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadList(isDesktop);
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the empty catch keeps onDestroy from failing in that case.
            unregisterReceiver(brStockUpdate);
        } catch (Exception ex) {
        }
    }

}
