/*
 * Shows every active user record from the local store except the signed-in customer, and refreshes
 * that list after a remote sync. onCreate reads the customer's sequence number, registers a local
 * broadcast receiver, sends a sync request through Util, and then builds the list. The receiver
 * rebuilds the list with loadUserData whenever its result action arrives. The search box filters
 * whichever adapter mAdapter holds at that moment, and tapping a row stores that row in
 * MainApplication and opens IFPOCustomerSaleBuyItemListActivity. onResume sends another sync
 * request each time the screen returns to the foreground.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOAllCustomerListActivitySample extends AppCompatActivity {
    Activity act;

    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;

    private Toolbar app_bar;
    private RecyclerView upcm_apnt;
    private CustomClientListAdapter mAdapter;

    DBUtilities db;
    MainApplication mainApp;
    SearchView searchView;

    String _cust_seq_no;
    String item_list_service = "ifpo.item.list";
    public static final String BROADCAST_TRADE_INFO = "com.at.wallet.other.broadcast_trade_socket";
    /**
     * Set only after the receiver is registered, so onDestroy unregisters only when registration
     * happened. It is reset afterwards, so a second unregister is skipped.
     */
    private boolean registTag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_all_users_list);
        act = this;
        mainApp = (MainApplication) this.getApplicationContext();
        db = mainApp.getDB();
        JSONObject joBJCustomer = mainApp.getJoBJCustomer();

        try{
            // This sequence number is the value that loadUserData excludes from the list; if the
            // lookup throws, the field stays null.
            _cust_seq_no = joBJCustomer.getString("_seq_no");
        }catch (JSONException e){e.printStackTrace();}

        // tool bar set
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        app_bar.setTitle("Users");

        // The RecyclerView and the progress view must be looked up before syncUserData, listLisner
        // and loadUserData run, because those methods use these fields.
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);

        // The receiver is registered before the sync request is sent, so a result broadcast for
        // that request already has a listener. Because it goes through LocalBroadcastManager, it
        // only gets broadcasts sent through that same manager inside this app.
        if(ReceivefromService != null && act != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.google.android.gms.extras.resultReceiver");
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(act);
            manager.registerReceiver(ReceivefromService, filter);
            registTag = true;
        }
        syncUserData();
        listLisner();
        loadUserData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.item_menu, menu);
        MenuItem search = menu.findItem(R.id.mnu_srch);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            search.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem sync = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sync.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem mSearch = menu.findItem(R.id.mnu_srch);
        searchView = (SearchView) mSearch.getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Both callbacks read the mAdapter field when they are called, so filtering applies to the
        // adapter from the latest loadUserData. Returning false leaves the SearchView's default
        // handling in place.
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
        return true;
    }

    @Override
    protected void onDestroy() {
        try{
            // registTag keeps this from unregistering a receiver that was never registered. The
            // catch keeps any unregister failure from stopping super.onDestroy.
            if(ReceivefromService != null && act != null && registTag){
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(act);
                manager.unregisterReceiver(ReceivefromService);
                registTag = false;
            }
        }catch (Exception w){w.printStackTrace();}
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.sync) {
            syncUserData();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the remote service for all customer and vendor data except this device's own sequence
     * number, and passes ly_prog to Util. This method reads no result; the list is rebuilt when
     * ReceivefromService gets its action.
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

    // reloads the list when the sync result is broadcast
    public BroadcastReceiver ReceivefromService = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            // The receiver reloads only when the intent carries the one action it was registered
            // for, and it ignores null context or intent.
            if(context != null && intent != null){
                String msg = intent.getAction();
                if(msg != null && msg.equals("com.google.android.gms.extras.resultReceiver")){
                    loadUserData();
                }
            }

        }
    };

    private void loadUserData() {
        try {
            JSONObject joSelect = new JSONObject();
            // Selects active all_user_data rows and adds one condition, key1 != the current
            // customer's sequence number, which leaves the customer's own record out. For example,
            // with _cust_seq_no "42", every row whose key1 is "42" is dropped.
            joSelect.put("type", "all_user_data");
            joSelect.put("status", "ACT");
            JSONArray jaConditions = new JSONArray();
            JSONObject jo = new JSONObject();
            jo.put("key","key1");
            jo.put("operator","!=");
            jo.put("val",_cust_seq_no);
            jaConditions.put(jo);

            // jaConditions carries a condition entry (key, operator, value) rather than a sort
            // direction.
            JSONArray jaUsers = DBUtilities.getNOSQLDataDynQryWthTSjArry("key1", joSelect, jaConditions);

            // bind the datas
            mAdapter = new CustomClientListAdapter(jaUsers, db, mainApp,act);
            RecyclerView.LayoutManager LayoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(LayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void listLisner() {
        upcm_apnt.addOnItemTouchListener(new MyTouchListener(act, upcm_apnt,
                new ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                        // The adapter is read from the RecyclerView at click time, so the position
                        // indexes the list currently shown. If getItemAt throws, item stays null
                        // and that null is still passed to setCust before the next screen opens.
                        CustomClientListAdapter adapter = (CustomClientListAdapter) upcm_apnt.getAdapter();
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
        // Runs after onCreate and again on every return to the foreground, so each visit sends a
        // fresh sync request.
        super.onResume();
        syncUserData();
    }
}
