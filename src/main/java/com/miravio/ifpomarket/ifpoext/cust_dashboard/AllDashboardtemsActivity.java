/*
 * Shows a grid of category-wise price rows from the local store, lets the user search and open
 * them, and drives a cart through remote calls whose replies come back as broadcasts. onCreate
 * fills the grid, sends the price-data requests and registers seven receivers: one for the data
 * reply, three on the local broadcast manager for sync, add-item and delete-item events, and three
 * for the cart call replies. An added item is kept in jsonItemData so a cart-conflict reply can
 * offer to resend it with clear_cart set. Replies carrying data reload the grid or store the
 * returned cart on the application object.
 */
package com.miravio.ifpomarket.ifpoext.cust_dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.IFPOAllSaleItemWiseListActivity;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllDashboardtemsActivity extends
        AppCompatActivity {

    private MainApplication mainApp;

    private String mParam1;
    private String mParam2;
    CustomerDashboardItemGridAdapter mAdapter;
    DBUtilities db;
    LinearLayoutCompat ly_prg;
    Activity act;
    GridView gridView;
    TextView empty_view;
    private Toolbar app_bar;
    private SearchView searchView;

    /**
     * Reply action for the price-data requests and the filter of ReceivefromAllSalesService; it is
     * also handed to CustomerDashboardItemGridAdapter.
     */
    String item_all_sale_list_service = "ifpo.load.sale.data.all";
    String cat_nm = "";
    String item_nm = "";

    /**
     * Ignores the payload and reloads from the store, so the stored rows must already be updated
     * when the reply is broadcast.
     */
    private BroadcastReceiver ReceivefromAllSalesService= new BroadcastReceiver() {
        @Override
        public void onReceive (Context contxt, Intent intent){
            try {

                loadAllSalesDataCatItem();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };
    TextView textCartItemCount;
    /**
     * Sends a delete_cart_data call for the item in the deleted_itm_obj extra, tagged with the
     * current customer's sequence number and format id. The reply comes back under
     * cmplx_delete_plc_ordr_service to ReceivefromServiceDeleteCartData. A missing or malformed
     * extra ends in the outer catch, and nothing is sent.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent

            String deleted_itm_obj = intent.getStringExtra("deleted_itm_obj");

            try {
                JSONObject joBJ = new JSONObject(deleted_itm_obj);

                JSONObject joBJCust = mainApp.getJoBJCustomer();
                String cust_seq_no = Util.parseString(joBJCust, "_seq_no");
                String cust_seq_fmt_id = Util.parseString(joBJCust, "_seq_fmt_id");

                int sales_seq_no = Util.parseInt(joBJ, "_seq_no");

                joBJ.put("customer_seq_no", cust_seq_no);
                // _seq_no is written back with the value read through Util.parseInt, replacing
                // whatever form it had in the extra.
                joBJ.put("_seq_no", sales_seq_no);
                joBJ.put("customer_seq_fmt_id", cust_seq_fmt_id);

                try {
                    new Util().callDirectComplexService(act,
                            null,
                            null,
                            "delete_cart_data",
                            cmplx_delete_plc_ordr_service,
                            null,
                            null,
                            null,
                            mainApp,
                            joBJ);
                }catch (Exception e){
                        e.printStackTrace();
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };


    /**
     * Last item sent with add_to_cart. The conflict dialog in ReceivefromPlacedOrder reads and
     * resends this object when Yes is pressed, so an item_added broadcast arriving before the user
     * answers replaces what Yes will resend.
     */
    JSONObject jsonItemData = new JSONObject();


    /**
     * Handles the local item_added event. The JSON in the added extra gets the customer's sequence
     * number and format id, plus sales_seq_no taken from its own _seq_no through Util.parseInt. It
     * is then remembered in jsonItemData and sent as add_to_cart with the reply action
     * cmplx_plc_ordr_service. A null extra sends nothing.
     */
    private BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try{
                JSONObject joBJCust = mainApp.getJoBJCustomer();
                String cust_seq_no = Util.parseString(joBJCust, "_seq_no");
                String cust_seq_fmt_id = Util.parseString(joBJCust, "_seq_fmt_id");

                String response = intent.getStringExtra("added");

                if(response != null){
                    JSONObject joBJResponse = new JSONObject(response);

                    int sales_seq_no = Util.parseInt (joBJResponse, "_seq_no");

                    joBJResponse.put("customer_seq_no", cust_seq_no);
                    joBJResponse.put("sales_seq_no", sales_seq_no);
                    joBJResponse.put("customer_seq_fmt_id", cust_seq_fmt_id);

                    jsonItemData = joBJResponse;
                    try {
                        new Util().callDirectComplexService(act,
                                null,
                                null,
                                "add_to_cart",
                                cmplx_plc_ordr_service,
                                null,
                                null,
                                null,
                                mainApp,
                                joBJResponse);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }

    };

    /**
     * Handles the add_to_cart reply. Keys inside allentity are checked in the order success, data,
     * error, so a reply carrying both success and data only shows the toast.
     */
    private final BroadcastReceiver ReceivefromPlacedOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String received_data = "allentity";

                JSONObject joBJAllEntity;

                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject joBJResponse = new JSONObject(response);
                    if (joBJResponse.has(received_data)) {
                        joBJAllEntity = new JSONObject(joBJResponse.getString (received_data));

                        if(joBJAllEntity.has("success")) {
                            Toast.makeText(AllDashboardtemsActivity.this.act,
                                    joBJAllEntity.getString("success"), Toast.LENGTH_LONG).show();
                        }else  if(joBJAllEntity.has("data")){
                            JSONArray jArryData = Util.parseJSONArray (joBJAllEntity,"data");

                            // An empty data array leaves the stored cart as it was and shows no
                            // message.
                            if(jArryData.length() > 0){
                                mainApp.setjArryCartItem(jArryData);
                                Snackbar.make(AllDashboardtemsActivity.this.act.findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_LONG).show();
                            }
                        }else if(joBJAllEntity.has("error")){
                            Util.parseString(joBJAllEntity, "error");
                            String fpo_nm = Util.parseString(joBJAllEntity, "fpo_nm");

                            AlertDialog.Builder builder = new AlertDialog.Builder(AllDashboardtemsActivity.this.act);
                            builder.setMessage("Your cart contain products from " + fpo_nm + "\n\nDo you want to discard them and add \n products from " + Util.parseString(jsonItemData, "cust_name")+ "?");
                            builder.setCancelable(true);
                            builder.setPositiveButton(
                                    "Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                            try {
                                                jsonItemData.put("clear_cart", "yes");
                                                // Sent under cmplx_plc_ordr_reset rather than the
                                                // normal add action, so the reply goes to
                                                // ReceivefromServiceReset, which has no error branch
                                                // and cannot reopen this dialog.
                                                new Util().callDirectComplexService(AllDashboardtemsActivity.this.act,
                                                        null,
                                                        null,
                                                        "add_to_cart",
                                                        cmplx_plc_ordr_reset,
                                                        null,
                                                        null,
                                                        null,
                                                        AllDashboardtemsActivity.this.mainApp,
                                                        jsonItemData);
                                            }catch (Exception e){
                                                    e.printStackTrace();
                                            }

                                        }
                                    });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which){
                                    dialog.cancel();
                                }
                            }
                            );
                            AlertDialog alert11 = builder.create();
                            alert11.show();
                        }


                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The three cart reply actions. The anonymous receivers above read these fields when a
     * broadcast arrives, not when the receivers are built, so declaring them after the receivers
     * works.
     */
    String cmplx_plc_ordr_service = "ifpo.send.add_order";
    String cmplx_plc_ordr_reset = "ifpo.send.placedOrderReset";
    String cmplx_delete_plc_ordr_service = "ifpo.send.deletePlaceOrder";

    /**
     * Handles the reply to the resend after clearing the cart. Success and data replies return
     * early. Anything else falls through to the failure toast, including a missing response, a
     * reply without allentity, an allentity holding only error, or a parse failure.
     */
    private BroadcastReceiver ReceivefromServiceReset= new BroadcastReceiver() {
        @Override
        public void onReceive (Context contxt, Intent intent){
            String received_data_one = "allentity";
            JSONObject joBJAllEntity;

            try {
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject joBJResponse = new JSONObject(response);
                    if (joBJResponse.has(received_data_one)) {
                        joBJAllEntity = new JSONObject(joBJResponse.getString(received_data_one));
                        if(joBJAllEntity.has("success")) {
                            Toast.makeText(act, joBJAllEntity.getString("success"), Toast.LENGTH_LONG).show();
                            return;
                        }else  if(joBJAllEntity.has("data")){
                            JSONArray jArryData = Util.parseJSONArray (joBJAllEntity,"data");

                            if(jArryData.length() > 0){
                                mainApp.setjArryCartItem(jArryData);
                                Snackbar.make(findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_LONG).show();
                            }
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Toast.makeText(AllDashboardtemsActivity.this.act, "Unable to Send Please Try Again", Toast.LENGTH_LONG).show();

        }

    };

    /**
     * The cart is stored and the grid reloaded whenever the reply carries "data", including an
     * empty array.
     */
    private BroadcastReceiver ReceivefromServiceDeleteCartData= new BroadcastReceiver() {
        @Override
        public void onReceive (Context contxt, Intent intent){
            String received_data_one = "allentity";
            JSONObject joBJAllEntity;

            try {
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject joBJResponse = new JSONObject(response);
                    if (joBJResponse.has(received_data_one)) {
                        joBJAllEntity = new JSONObject(joBJResponse.getString(received_data_one));

                        JSONArray jArryData = Util.parseJSONArray (joBJAllEntity,"data");

                        if(joBJAllEntity.has("data")){
                            mainApp.setjArryCartItem(jArryData);
                            loadAllSalesDataCatItem();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    /**
     * Resends the price-data request when a local item_sync broadcast carries a synced extra with
     * any non-null value.
     */
    private BroadcastReceiver ReceivefromSynced = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String synced = intent.getStringExtra("synced");
                if(synced != null) {
                    syncAllSalesData();
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_dashboardtems);

        // act must be set first, because the price-data calls below and the later receivers use it
        // as their context.
        act = this;
        mainApp = (MainApplication) getApplication();
        db = mainApp.getDB();

        // Registered before the requests below are sent, so a reply cannot arrive before the
        // receiver is in place.
        ContextCompat.registerReceiver(this, ReceivefromAllSalesService, new IntentFilter(item_all_sale_list_service), ContextCompat.RECEIVER_NOT_EXPORTED);

        cat_nm = getIntent().getStringExtra("cat_nm");
        item_nm = getIntent().getStringExtra("item_nm");

        gridView = (GridView) findViewById(R.id.gridView);
        empty_view = (TextView)findViewById(R.id.empty_view);

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        // Both calls send the same get_catwise_min_max_price_data_for_dvc request with the same
        // reply action. The grid is filled at once from what the store already holds and refreshed
        // when a reply arrives.
        syncAllSalesDatawithoutsync();

        syncAllSalesData();

        loadAllSalesDataCatItem();
        listListener();


        // These three use LocalBroadcastManager, so senders must post through it too. The three
        // registered below are context receivers marked not exported and only take broadcasts from
        // inside the app.
        LocalBroadcastManager.getInstance(this).registerReceiver(ReceivefromSynced, new IntentFilter("item_sync"));
        LocalBroadcastManager.getInstance(this).registerReceiver(ReceivefromItemAdded, new IntentFilter("item_added"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-message"));


        IntentFilter filter01 = new IntentFilter();
        filter01.addAction(cmplx_plc_ordr_service);
        ContextCompat.registerReceiver(this, ReceivefromPlacedOrder, filter01, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter02 = new IntentFilter();
        filter02.addAction(cmplx_plc_ordr_reset);
        ContextCompat.registerReceiver(this, ReceivefromServiceReset, filter02, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter = new IntentFilter();
        filter.addAction(cmplx_delete_plc_ordr_service);
        ContextCompat.registerReceiver(this, ReceivefromServiceDeleteCartData, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * The checks are separate ifs, and every path returns the superclass result. The three filter
     * items run the identical reload, so each one only redraws the grid from the store.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            this.finish();
        }
        if (menuItem.getItemId() == R.id.mnu_sync) {
            syncAllSalesData();
        }
        if (menuItem.getItemId() == R.id.cart_item) {
            startActivity(new Intent(this, AddItemCartToOrderActivity.class));
        }

        if (menuItem.getItemId() == R.id.filter_alpha) {
            loadAllSalesDataCatItem();
        }
        if (menuItem.getItemId() == R.id.filter_distance) {
            loadAllSalesDataCatItem();
        }
        if (menuItem.getItemId() == R.id.filter_price) {
            loadAllSalesDataCatItem();
        }


        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Sends the price-data request without passing a progress view; the reply arrives on
     * item_all_sale_list_service.
     */
    public void syncAllSalesDatawithoutsync(){
        String inName = "get_catwise_min_max_price_data_for_dvc";
        String callSerName = item_all_sale_list_service;
        String task = null;
        JSONObject joBJAllEntity = new JSONObject();
        JSONObject mothod = null;
        Boolean register_slf = false;
        new Util().callComplexServiceReturn(this.act, null, null, inName, callSerName, task, joBJAllEntity, mothod, mainApp, register_slf);

    }

    /**
     * Same request as syncAllSalesDatawithoutsync but passes ly_prg as the progress view; it also
     * runs from the sync menu item and from ReceivefromSynced.
     */
    public void syncAllSalesData(){
        String inName = "get_catwise_min_max_price_data_for_dvc";
        String callSerName = item_all_sale_list_service;
        String task = null;
        JSONObject joBJAllEntity = new JSONObject();
        JSONObject mothod = null;
        Boolean register_slf = false;
        new Util().callComplexServiceReturn(this.act, ly_prg, null, inName, callSerName, task, joBJAllEntity, mothod, mainApp, register_slf);

    }

    /**
     * Reads each stored row of type cat_wise_max_min_item_data with status ACT and builds a new
     * adapter from scratch. The search listener reads mAdapter at call time, so it always filters
     * the latest adapter. A JSONException leaves the array empty, which shows the empty view and
     * clears the grid.
     */
    private void loadAllSalesDataCatItem(){

        JSONArray jArryCat = new JSONArray();
        try
        {
            try {
                JSONObject joBJCat = new JSONObject();

                joBJCat.put("type", "cat_wise_max_min_item_data");
                joBJCat.put("status", "ACT");

                jArryCat = db.getNOSQLDataDynQry("key4", joBJCat, null, null);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            ArrayList<HashMap<String, String>> itemList = new ArrayList<>();

            // The empty view is hidden when rows exist and shown otherwise.
            if(jArryCat.length() > 0){
                empty_view.setVisibility(View.GONE);
            } else {
                empty_view.setVisibility(View.VISIBLE);
            }
            for (int yy = 0; yy < jArryCat.length(); yy++) {

                HashMap<String, String> map = Util.toMap(jArryCat.getJSONObject(yy));
                itemList.add(map);
            }


            mAdapter = new CustomerDashboardItemGridAdapter(this,
                    R.id.gridView, itemList, item_all_sale_list_service);
            gridView.setAdapter(mAdapter);
            Util.setGridViewHeight(gridView, 3);

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Unregistration is split into three try blocks so a failure in one group does not skip the
     * others. Within a block, a throw skips that block's remaining calls.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(ReceivefromAllSalesService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ReceivefromSynced);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ReceivefromItemAdded);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(ReceivefromPlacedOrder);
            unregisterReceiver(ReceivefromServiceReset);
            unregisterReceiver(ReceivefromServiceDeleteCartData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A tap serializes the whole row map as a JSON string in the item extra and opens
     * IFPOAllSaleItemWiseListActivity with it.
     */
    public void listListener(){
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long _id) {
                mainApp.getJoBJCustomer();
                CustomerDashboardItemGridAdapter mAdapter = (CustomerDashboardItemGridAdapter)parent.getAdapter();
                HashMap<String, String> map = mAdapter.getItem(pos);
                JSONObject joBJct = new JSONObject(map);

                Intent intent = new Intent(AllDashboardtemsActivity.this.act, IFPOAllSaleItemWiseListActivity.class);
                // Concatenation calls JSONObject.toString, so the receiving screen gets text and
                // must parse it back into JSON.
                intent.putExtra("item", ""+joBJct);

                startActivity(intent);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.item_menu, menu);


        MenuItem searchItem = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem syncItem = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            syncItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter grid when query submitted
                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter grid when text is changed
                mAdapter.getFilter().filter(query);
                return false;
            }
        });

        // The badge sits in a custom action view, which takes clicks itself, so its click listener
        // calls onOptionsItemSelected by hand to reach the cart branch. Failures here are caught
        // so the rest of the menu is still returned.
        try {
            final MenuItem itemEditA = menu.findItem(R.id.cart_item);
            MenuItemCompat.setActionView(itemEditA, R.layout.badge_item_layout);
            final View actionView = itemEditA.getActionView();
            textCartItemCount = actionView.findViewById(R.id.cart_badge);
            Util.setupBadge(textCartItemCount, db, mainApp);

            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(itemEditA);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }



}
