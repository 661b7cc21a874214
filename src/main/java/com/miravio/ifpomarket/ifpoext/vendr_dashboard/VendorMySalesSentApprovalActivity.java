/*
 * Lists the current customer's active records that are awaiting approval, read from the local
 * database, and lets the user search them and open one for details. onCreate takes the customer's
 * sequence number from MainApplication, listens for broadcasts on the "ifpo.item.list" action and
 * fills the list from stored rows. On resume, or from the sync menu item, Util is asked to call
 * the "get_vendor_sale_data_sent_for_approval_dvc" service with that same action string, and each
 * broadcast rebuilds the list. A tapped row is stored in MainApplication before
 * VendorMySalesAddedDetailsActivity opens.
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
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.CustomerVendorItemSetApprovalAdapter.CustomeVendorItemSentApprovalAdapter;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorMySalesSentApprovalActivity extends AppCompatActivity {
    Activity act;
    MainApplication mainApp;
    TextView emptyView;
    CustomeVendorItemSentApprovalAdapter mAdapter;
    DBUtilities db;
    HashMap<String,String> mapCust = null;
    SearchView searchView;
    private Toolbar app_bar;
    private RecyclerView upcm_apnt;
    private LinearLayoutCompat ly_prog = null;
    /**
     * Shared by the IntentFilter and the sync calls; changing it in one place only would stop
     * reloads.
     */
    String item_sale_list_service = "ifpo.item.list";
    /**
     * Null until onCreate reads "_seq_no"; it stays null if that read fails, and key1 is then
     * queried as null.
     */
    String _cust_seq_no = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_my_sales_sent_approval);
        act = this;
        // The application context is cast to MainApplication, which supplies the database, the
        // customer JSON and the selected-item slot.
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
        // The receiver is live before the first sync in onResume, so a broadcast on this action
        // after that call is not lost.
        registerReceiver(ReceivefromService, filter);

        // First fill from local data; the server refresh comes later from onResume.
        loadMySalesData();
        listLisner();
    }

    @Override
    protected void onDestroy() {
        try{
            // Catching here keeps a failed unregister (IllegalArgumentException when not
            // registered) from skipping super.onDestroy().
            unregisterReceiver(ReceivefromService);
        }
        catch (Exception ex){ex.printStackTrace();}
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation goes through the normal back handling; both branches then still reach
            // the superclass call.
            onBackPressed();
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
        // The flag setter exists only from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Lets the expanded search field use the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Filtering is done by the adapter's Filter on the rows it already holds.
                mAdapter.getFilter().filter(query);

                // False leaves the submit to SearchView's default handling too.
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

    /**
     * Menu-driven refresh; passing ly_prog lets the call show the small progress layout. No
     * request fields are added.
     */
    public void syncSalesData(){
        JSONObject joB = new JSONObject();
        try {
            Util util = new Util();util.callComplexServiceReturn(
                    act,ly_prog,null,"get_vendor_sale_data_sent_for_approval_dvc",item_sale_list_service,null,joB,null,mainApp,false);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Identical call with null in place of ly_prog, used for the quiet refresh on resume.
     */
    public void syncSalesDataProgress(){
        JSONObject joB = new JSONObject();
        try {
            Util util = new Util();util.callComplexServiceReturn(
                    act,null,null,"get_vendor_sale_data_sent_for_approval_dvc",item_sale_list_service,null,joB,null,mainApp,false);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen requests fresh data; the list changes only when the broadcast
        // triggers a reload.
        syncSalesDataProgress();
    }

    /**
     * Replaces the list contents from the database; called from onCreate and from the receiver.
     */
    private void loadMySalesData() {
        try {
            JSONObject joBsearch = new JSONObject();
            // This screen selects "vendor_pre_approval_sales_data" rows whose key1 is the
            // customer's sequence number and whose status is "ACT"; "key1" is also the first
            // argument of the query.
            joBsearch.put("type", "vendor_pre_approval_sales_data");
            joBsearch.put("key1", _cust_seq_no);
            joBsearch.put("status","ACT");
            JSONArray jaArray = db.getNOSQLDataDynQryWithSort("key1",joBsearch);
            JSONObject innerObj = new JSONObject();
            HashMap<String, String> map = new HashMap<>();
            ArrayList itemList = new ArrayList<HashMap<String, String>>();
            for(int i=0;i<jaArray.length();i++)
            {
                // Every element is turned back into a JSONObject from its string; one malformed
                // row ends the whole load in the catch below, with the view unchanged.
                JSONObject joB = new JSONObject(jaArray.getString(i));
                map = Util.toMap(joB);
                itemList.add(map);
            }

            // With 2 rows the empty message is hidden; with none it is shown.
            if(jaArray.length()>0){
                emptyView.setVisibility(View.GONE);}
            else{
                emptyView.setVisibility(View.VISIBLE);}
            // Each reload builds a new adapter and layout manager from the array, discarding any
            // active search filter.
            mAdapter = new CustomeVendorItemSentApprovalAdapter(jaArray, db, mainApp,act);
            upcm_apnt.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false));
            upcm_apnt.setAdapter(mAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Each broadcast on the shared action reruns the local load.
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
                // Fetched again from the RecyclerView since reloads swap the adapter.
                mAdapter = (CustomeVendorItemSentApprovalAdapter) upcm_apnt.getAdapter();
                try {
                    JSONObject joBJ = mAdapter.getList().getJSONObject(position);
                    // The target screen reads the chosen row from MainApplication, not from the
                    // Intent, so this setter must come first.
                    mainApp.setjOBJSaleItem(joBJ);
                    startActivity(new Intent(VendorMySalesSentApprovalActivity.this, VendorMySalesAddedDetailsActivity.class));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

}
