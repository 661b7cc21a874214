/*
 * Shows the list of active users stored locally to someone who is not signed in, with search and a
 * manual or automatic server sync. onCreate registers ReceivefromService and draws the list from
 * the local store. The sync methods request customer-type records, leaving out the app's own
 * sequence number. When the reply broadcast arrives, loadUserData rebuilds the adapter, and
 * tapping any row only asks the user to sign in.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOCustomerListWithoutLogin extends AppCompatActivity{

    private RecyclerView upcm_apnt;
    private CustomClientListAdapter mAdapter;
    DBUtilities db;
    MainApplication mainApp;
    private LinearLayoutCompat ly_prog = null;
    private Toolbar app_bar;
    private RelativeLayout reltv = null;
    Activity act;
    SearchView searchView;
    String item_list_service="ifpo.item.list";
    /**
     * Shown when loadUserData finds zero rows and hidden otherwise; its state is left as it was if
     * the load throws.
     */
    TextView empty_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_all_users_list);
        act=this;
        mainApp = (MainApplication) getApplicationContext();
        empty_view= (TextView) findViewById(R.id.empty_view);
        db=mainApp.getDB();
        app_bar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        app_bar.setTitle("FPO'S List");
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);

        // Only item_list_service broadcasts from this app trigger a reload; the receiver is
        // removed in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(item_list_service);
        ContextCompat.registerReceiver(this, ReceivefromService, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        listLisner();
        loadUserData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.item_menu_without_cart, menu);

        MenuItem itemSrch = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            itemSrch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem item_sync = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            item_sync.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Filters the adapter from the latest loadUserData; a reload after sync replaces it, so an
        // active query is not applied again until the text changes.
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


        // Returns true directly; this menu has no cart badge, unlike the sale item list.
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
        // Home closes the activity and the sync item starts a sync that shows progress; the item
        // still goes to super.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        if(item.getItemId() == R.id.sync){
            syncUserData();
        }
        return super.onOptionsItemSelected(item);
    }

    /*sync data from server*/
    public void syncUserData(){
        JSONObject joSrch = new JSONObject();
        try {
            joSrch.put("exempt_seq_no", mainApp.getSeqNo());
            joSrch.put("type", "customer");
            new Util().callComplexServiceReturn(act, ly_prog,null,
                    "get_all_cust_vendor_data_for_dvc", item_list_service,null,joSrch,
                    null,mainApp,false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*sync data from server without a progress view*/
    public void syncUserDataProg(){
        JSONObject joSrch = new JSONObject();
        try {
            joSrch.put("exempt_seq_no", mainApp.getSeqNo());
            joSrch.put("type", "customer");
            new Util().callComplexServiceReturn(act, null,null,
                    "get_all_cust_vendor_data_for_dvc", item_list_service,null,joSrch,
                    null,mainApp,false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new adapter and layout manager from the current store contents; any
     * exception is logged and the previous adapter stays in place.
     */
    private void loadUserData(){
        try{
            JSONObject jobj=new JSONObject();
            jobj.put("type", "all_user_data");
            jobj.put("status", "ACT");

            // Reads active rows of type all_user_data keyed by "key1"; empty_view shows for zero rows.
            JSONArray dataarry=db.getNOSQLDataDynQry("key1", jobj, null, null);
            if (dataarry.length() > 0) {
                empty_view.setVisibility(View.GONE);
            } else {
                empty_view.setVisibility(View.VISIBLE);
            }

            mAdapter =new CustomClientListAdapter(dataarry, db, mainApp, act);
            RecyclerView.LayoutManager mLayoutManager =
                    new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(mAdapter);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Ignores the intent's contents and rereads the local store.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {

        public void onReceive(Context arg0, Intent intent) {
            loadUserData();
        }
    };

    /**
     * Every row tap shows the same sign-in snackbar, whatever the position; long presses do
     * nothing.
     */
    private void listLisner(){
        upcm_apnt.addOnItemTouchListener(new MyTouchListener(this,
                upcm_apnt, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Snackbar.make(findViewById(android.R.id.content), "Please SignIn",
                        Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Runs on every resume, the first start included; the list refreshes only when the reply
     * broadcast arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        syncUserDataProg();
    }


}
