/*
 * Shows the locally stored active order records in a searchable list and opens the details page
 * for a tapped order. onCreate reads the current customer's sequence number, registers a receiver
 * on "ifpo.item.list" and loads the stored rows. On resume or from the sync menu item, Util is
 * asked to call "get_ordered_items_list_for_vendor" with the sequence number as "seller_seq_no",
 * passing that same action string. Each broadcast on the action reloads from the database, and a
 * tapped row reaches VendorOrderRecievedDetailsPageActivity through MainApplication.
 */
package com.miravio.ifpomarket.ifpoext.vendr_dashboard;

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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorOrderRecievedActivity extends AppCompatActivity {
    Activity act;
    MainApplication mainApp;
    TextView emptyView;
    VendorOrderRecievedItemListAdapter mAdapter;
    DBUtilities db;
    HashMap<String,String> mapCust = null;
    SearchView searchView;
    private Toolbar app_bar;
    private RecyclerView upcm_apnt;
    private LinearLayoutCompat ly_prog = null;
    /**
     * Serves as the broadcast action for the receiver and as an argument to both sync calls.
     */
    String item_sale_list_service = "ifpo.item.list";
    /**
     * Sent to the server as "seller_seq_no"; stays null if the customer object lacks "_seq_no".
     */
    String _cust_seq_no = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_order_recieved);
        act = this;
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        JSONObject joBJCustomer = mainApp.getJoBJCustomer();
        try {
            _cust_seq_no = joBJCustomer.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        emptyView = (TextView) findViewById(R.id.empty_view);
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        IntentFilter filter = new IntentFilter();
        filter.addAction(item_sale_list_service);
        // Registered before onResume's first sync, so broadcasts on this action after that call
        // are received.
        registerReceiver(ReceivefromService, filter);

        // Immediate fill from the database; server data arrives through the receiver.
        loadMySalesData();
        listLisner();
    }

    @Override
    protected void onDestroy() {
        try{
            // A receiver that is not registered makes unregisterReceiver throw
            // IllegalArgumentException; catching it lets super.onDestroy() run.
            unregisterReceiver(ReceivefromService);
        }
        catch (Exception ex){ex.printStackTrace();}
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Neither branch returns early; the superclass call runs after finish() or a sync too.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if(item.getItemId()== R.id.mnu_sync){
            syncSalesData();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.item_menu_without_cart, menu);


        MenuItem searchItem = menu.findItem(R.id.mnu_srch);
        // setShowAsActionFlags needs API 11 or newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Removes the default width cap on the expanded search field.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // The adapter's Filter narrows the rows it already has, with no new database
                // query.
                mAdapter.getFilter().filter(query);

                // False leaves SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // filter recycler view when text is changed
                mAdapter.getFilter().filter(newText);

                return false;
            }
        });

        return true;
    }

    public void syncSalesData(){
        JSONObject joB = new JSONObject();
        try {
            // org.json's put with a null value adds no key, so a missing sequence number sends an
            // empty request body.
            joB.put("seller_seq_no",_cust_seq_no);
            // ly_prog is passed so this manual sync can show the small progress layout.
            Util util = new Util();util.callComplexServiceReturn(
                    act,ly_prog,null,"get_ordered_items_list_for_vendor",item_sale_list_service,null,joB,null,mainApp,false);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public void syncSalesDataProgress(){
        JSONObject joB = new JSONObject();
        try {
            joB.put("seller_seq_no",_cust_seq_no);
            // Same request as syncSalesData, but with null where the progress layout goes.
            Util util = new Util();util.callComplexServiceReturn(
                    act, null, null, "get_ordered_items_list_for_vendor", item_sale_list_service, null, joB, null, mainApp, false);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the server for fresh orders on each return to the screen.
        syncSalesDataProgress();
    }

    /**
     * Rebuilds the list from the database; called from onCreate and from each broadcast.
     */
    private void loadMySalesData() {
        try {
            JSONObject joBsearch = new JSONObject();
            // Unlike the sales screens, only type and status filter the rows; no customer key is
            // added to the query, and "key1" is the first argument.
            joBsearch.put("type", "all_ordered_data");
            joBsearch.put("status","ACT");
            JSONArray jaArray = db.getNOSQLDataDynQryWithSort("key1",joBsearch);
            JSONObject innerObj = new JSONObject();
            HashMap<String, String> map = new HashMap<>();

            // For example, 4 stored orders hide the empty message; 0 shows it.
            if(jaArray.length()>0){
                emptyView.setVisibility(View.GONE);}
            else{
                emptyView.setVisibility(View.VISIBLE);}
            // A new adapter built from the raw array replaces the old one each time, clearing any
            // search filter.
            mAdapter = new VendorOrderRecievedItemListAdapter(jaArray, db, mainApp,null,act);
            upcm_apnt.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false));
            upcm_apnt.setAdapter(mAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Reloads the local list on each broadcast with the item_sale_list_service action.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMySalesData();
        }
    };



    private void listLisner() {
        upcm_apnt.addOnItemTouchListener(new RecyclerTouchListener(this, upcm_apnt, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Taken from the RecyclerView because each reload installs a new adapter.
                mAdapter = (VendorOrderRecievedItemListAdapter) upcm_apnt.getAdapter();
                try {
                    JSONObject joBJ = mAdapter.getList().getJSONObject(position);
                    // The details page reads the order from MainApplication, so it is stored
                    // before the activity starts.
                    mainApp.setjOBJSaleItem(joBJ);
                        startActivity(new Intent(VendorOrderRecievedActivity.this, VendorOrderRecievedDetailsPageActivity.class));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

}
