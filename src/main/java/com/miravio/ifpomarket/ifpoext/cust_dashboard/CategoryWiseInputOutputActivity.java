/*
 * Shows a grid of the active items of one category (passed in as cat_nm, optionally narrowed by
 * item_nm), read from the local database through DBUtilities and refreshed when the sales data
 * service is called. The grid adapter raises a local broadcast when an item is added, which this
 * screen turns into an add_to_cart service call. Each service call is given its own action string,
 * and a matching receiver on that action reloads the grid, stores the returned cart array on
 * MainApplication or shows a message. jsonItemData carries the last added item from the add
 * receiver to the cart-conflict dialog in the placed-order receiver. All receivers are registered
 * in onCreate and released in onDestroy.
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

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.ItemInfoActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryWiseInputOutputActivity extends AppCompatActivity {
    private Toolbar app_bar;
    TextView empty_view;
    GridView gridView;

    CustomerDashboardItemGridAdapter mAdapter;
    /**
     * Action for the category price data sync; ReceivefromAllSalesService listens on it. Each
     * action name ends with this class's simple name, which keeps it apart from the same service
     * called from other screens.
     */
    String item_all_sale_list_service = "ifpo.load.sale.data.all."+CategoryWiseInputOutputActivity.class.getSimpleName();
    /**
     * Local broadcast action handed to the grid adapter; ReceivefromItemAdded listens on it for
     * items the user adds.
     */
    String item_categry = "ifpo.cat_wise_Item."+CategoryWiseInputOutputActivity.class.getSimpleName();

    private SearchView searchView;

    DBUtilities db;
    private MainApplication mainApp;
    Activity act;
    LinearLayoutCompat ly_prg;

    /**
     * Action names for the add_to_cart, add_to_cart-with-clear_cart and delete_cart_data calls,
     * each matched by its own receiver registered in onCreate.
     */
    String cmplx_plc_ordr_service = "ifpo.send.placeOrderNew."+CategoryWiseInputOutputActivity.class.getSimpleName();
    String cmplx_plc_ordr_reset = "ifpo.send.placedOrderReset."+CategoryWiseInputOutputActivity.class.getSimpleName();
    String cmplx_delete_plc_ordr_service = "ifpo.send.deletePlaceOrder."+CategoryWiseInputOutputActivity.class.getSimpleName();

    String cat_nm = "";
    String item_nm = "";
    TextView textCartItemCount;
    boolean addcart = false;

    private String mParam1;
    private String mParam2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_wise_input_output);
        act = this;

        mainApp = (MainApplication) getApplication();
        db = mainApp.getDB();
        // Registered before the two sync calls below, so any broadcast on this action that arrives
        // after those calls is caught and reloads the grid.
        ContextCompat.registerReceiver(this, ReceivefromAllSalesService, new IntentFilter(item_all_sale_list_service), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Either extra may be null; loadAllSalesDataCatItem only adds key2 when item_nm is
        // non-empty.
        cat_nm = getIntent().getStringExtra("cat_nm");
        item_nm = getIntent().getStringExtra("item_nm");
        gridView = (GridView) findViewById(R.id.gridView);
        empty_view = (TextView) findViewById(R.id.empty_view);
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        app_bar.setTitle(cat_nm);

        // Both sync calls use the same service and action. The local load that follows fills the
        // grid at once from stored rows, without waiting for a broadcast.
        syncAllSalesDatawithoutsync();

        syncAllSalesData();

        loadAllSalesDataCatItem();

        listListener();

        // The three local receivers and the three system receivers registered with
        // RECEIVER_NOT_EXPORTED must all be released in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(ReceivefromSynced, new IntentFilter("item_sync"));
        LocalBroadcastManager.getInstance(this).registerReceiver(ReceivefromItemAdded, new IntentFilter(item_categry));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-message"));

        IntentFilter ifPlceOrder=new IntentFilter();
        ifPlceOrder.addAction(cmplx_plc_ordr_service);
        ContextCompat.registerReceiver(this, ReceivefromPlacedOrder, ifPlceOrder, ContextCompat.RECEIVER_NOT_EXPORTED);


        IntentFilter ifPlceOrderReset=new IntentFilter();
        ifPlceOrderReset.addAction(cmplx_plc_ordr_reset);
        ContextCompat.registerReceiver(this, ReceivefromServiceReset, ifPlceOrderReset, ContextCompat.RECEIVER_NOT_EXPORTED);


        IntentFilter deleteCart=new IntentFilter();
        deleteCart.addAction(cmplx_delete_plc_ordr_service);
        ContextCompat.registerReceiver(this, ReceivefromServiceDeleteCartData, deleteCart, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The checks are separate ifs rather than an else chain, but each compares against a
        // different id, so at most one branch runs for a given item.
        if (item.getItemId()==android.R.id.home){
            finish();
        }
        if (item.getItemId()==R.id.mnu_sync){
            syncAllSalesData();
        }
        if (item.getItemId()==R.id.cart_item){
            // Also reached when the cart badge view is tapped, because onCreateOptionsMenu
            // forwards that click here with the cart menu item.
            startActivity(new Intent(CategoryWiseInputOutputActivity.this, AddItemCartToOrderActivity.class));

        }

        // All three filter items call the same reload, and none passes a sort order. Each one
        // simply reruns the category query.
        if (item.getItemId()==R.id.filter_alpha){
           loadAllSalesDataCatItem();
        }

        if (item.getItemId()==R.id.filter_distance){
          loadAllSalesDataCatItem();
        }

        if (item.getItemId()==R.id.filter_price){
            loadAllSalesDataCatItem();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same service call as syncAllSalesData, except that it passes null where that method passes
     * ly_prg.
     */
    public void syncAllSalesDatawithoutsync(){
        JSONObject inputJobj=new JSONObject();
        new Util().callComplexServiceReturn(act, null, null, "get_catwise_min_max_price_data_for_dvc",
                item_all_sale_list_service, null, inputJobj, null, mainApp, false);

    }

    public void syncAllSalesData(){
        JSONObject inputJobj=new JSONObject();
        new Util().callComplexServiceReturn(act, ly_prg, null,"get_catwise_min_max_price_data_for_dvc",
                item_all_sale_list_service, null, inputJobj, null, mainApp, false);
    }



    /**
     * Runs the category query with key2 set to the search text wrapped in percent signs. For
     * example, the query rice is sent as %rice%. Unlike loadAllSalesDataCatItem, it ignores
     * item_nm and also shows empty_view when nothing matches.
     */
    private void loadSalesItemList(String srchString) {
        try {
            try {
                String key = "key4";
                JSONObject jsonSrch = new JSONObject();

                jsonSrch.put("type", "cat_wise_max_min_item_data");
                jsonSrch.put("key1",cat_nm );
                jsonSrch.put("key2", "%"+srchString+"%");
                jsonSrch.put("status", "ACT");



                // Each returned JSON row is flattened into a string map for the adapter. A new
                // adapter is built on every call, so the grid always reflects only the latest
                // query.
                JSONArray  jsonData = db.getNOSQLDataDynQry(key,jsonSrch,null, null);
                ArrayList<HashMap<String,String>> itemList = new ArrayList<HashMap<String, String>>();

                if(jsonData.length() > 0){
                    empty_view.setVisibility(View.GONE);
                } else {
                    empty_view.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject json_data = jsonData.getJSONObject(i);
                    itemList.add(Util.toMap(json_data));
                }
                mAdapter = new CustomerDashboardItemGridAdapter(act, R.id.gridView, itemList, item_categry);
                gridView.setAdapter(mAdapter);
                // Recomputes the grid height for the new row count; 3 is passed to
                // Util.setGridViewHeight along with the grid.
                Util.setGridViewHeight(gridView, 3);
                mAdapter.notifyDataSetChanged();
            }catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the active items of cat_nm, filtered by item_nm when one was passed in. It only hides
     * empty_view when rows come back and never shows it, so the view keeps whatever visibility it
     * already had when the result is empty. Service receivers call it after a sync or a cart
     * change.
     */
    private void loadAllSalesDataCatItem()
    {
        try {
            try {
                String key = "key4";
                JSONObject jsonSrch = new JSONObject();

                jsonSrch.put("type", "cat_wise_max_min_item_data");
                jsonSrch.put("key1", cat_nm);
                if(item_nm!=null && !item_nm.equalsIgnoreCase("")) {
                    jsonSrch.put("key2", item_nm);
                }
                jsonSrch.put("status", "ACT");



                // key4 with type cat_wise_max_min_item_data is the same query used by
                // loadSalesItemList; only the key2 value differs.
                JSONArray jsonData = db.getNOSQLDataDynQry(key, jsonSrch, null, null);
                ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();

                if (jsonData.length() > 0) {
                    empty_view.setVisibility(View.GONE);
                }

                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject json_data = jsonData.getJSONObject(i);
                    itemList.add(Util.toMap(json_data));
                }
                // The adapter receives item_categry so its add actions broadcast to
                // ReceivefromItemAdded on this screen.
                mAdapter = new CustomerDashboardItemGridAdapter(act, R.id.gridView, itemList, item_categry);
                gridView.setAdapter(mAdapter);
                Util.setGridViewHeight(gridView, 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All seven unregister calls share one try, so if one of them throws, the ones after it
        // are skipped.
        try {
            this.unregisterReceiver(ReceivefromAllSalesService);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ReceivefromItemAdded);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            this.unregisterReceiver(ReceivefromPlacedOrder);
            this.unregisterReceiver(ReceivefromServiceReset);
            this.unregisterReceiver(ReceivefromServiceDeleteCartData);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ReceivefromSynced);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void listListener() {

        // Opens ItemInfoActivity for the tapped cell. The adapter's string map is turned back into
        // JSON and passed as the json extra.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Its return value is not used.
                mainApp.getJoBJCustomer();

                HashMap<String,String> map = ((CustomerDashboardItemGridAdapter)parent.getAdapter()).getItem(position);

                JSONObject jsonItem = new JSONObject(map);
                Intent itemInfo = new Intent(getApplicationContext(), ItemInfoActivity.class);
                itemInfo.putExtra("json", jsonItem.toString());
                startActivity(itemInfo);
            }
        });


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.item_menu_ot_sync, menu);

        /*=========Start Menu Search==========*/

        final MenuItem menuSrch = menu.findItem(R.id.mnu_srch);
        // HONEYCOMB is API 11, so this check passes on any device that can run the androidx
        // libraries imported here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menuSrch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        final MenuItem sync = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sync.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The menu's action view must be the androidx SearchView for this cast to succeed.
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // reload the item list when a search query is submitted
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                loadSalesItemList(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });

        /*=========End Menu Search==========*/

        /*=========Cart Code==========*/
        try{
            final MenuItem cartItem = menu.findItem(R.id.cart_item);
            // A custom action view consumes its own clicks, so the click listener below forwards
            // them to onOptionsItemSelected; otherwise tapping the badge would not open the cart.
            MenuItemCompat.setActionView(cartItem, R.layout.badge_item_layout);
            final View notificationView = cartItem.getActionView();
            textCartItemCount = (TextView) notificationView.findViewById(R.id.cart_badge);
            // Fills the cart badge count using the database and the application object.
            Util.setupBadge(textCartItemCount, db, mainApp);

            notificationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(cartItem);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        /*=========Cart Code==========*/
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reloads the grid from the local database whenever a broadcast arrives on
     * item_all_sale_list_service; the intent's contents are not read.
     */
    private BroadcastReceiver ReceivefromAllSalesService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                loadAllSalesDataCatItem();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };


    /**
     * Listens on the local custom-message action. It sends delete_cart_data for the item in the
     * deleted_itm_obj extra, tagged with the current customer's _seq_no and _seq_fmt_id. If the
     * extra is missing or is not valid JSON, parsing throws and the outer catch ends the handler
     * without a call.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("deleted_itm_obj");
            try{
                JSONObject deletedObj=new JSONObject(message);
                JSONObject customerObj = mainApp.getJoBJCustomer();
                String customer_seq_no = Util.parseString(customerObj, "_seq_no");
                String customer_seq_fmt_id = Util.parseString(customerObj, "_seq_fmt_id");

                // Reads the item's _seq_no through Util.parseInt and writes it back under the same
                // key; the customer's own _seq_no goes under customer_seq_no, so the two numbers
                // do not clash.
                int itemSeqNo = Util.parseInt(deletedObj, "_seq_no");

                deletedObj.put("customer_seq_no",customer_seq_no);
                deletedObj.put("_seq_no",itemSeqNo);
                deletedObj.put("customer_seq_fmt_id",customer_seq_fmt_id);
                try {
                    Util util = new Util();
                    // The reply comes on cmplx_delete_plc_ordr_service and is handled by
                    // ReceivefromServiceDeleteCartData.
                    util.callDirectComplexService(act, null, null, "delete_cart_data", cmplx_delete_plc_ordr_service, null, null, null, mainApp, deletedObj);
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    /**
     * Holds the last item sent to add_to_cart. The conflict dialog in ReceivefromPlacedOrder reads
     * its cust_name and resends it with clear_cart set, so it must be assigned before that reply
     * arrives.
     */
    JSONObject jsonItemData = new JSONObject();
    /**
     * Handles the adapter's item-added broadcast. It adds customer_seq_no, customer_seq_fmt_id and
     * sales_seq_no (copied from the item's _seq_no) to the item, keeps it in jsonItemData, and
     * calls add_to_cart on cmplx_plc_ordr_service. A broadcast without the addedItm extra is
     * ignored.
     */
    private BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                JSONObject customerObj = mainApp.getJoBJCustomer();
                String customer_seq_no = Util.parseString(customerObj, "_seq_no");
                String customer_seq_fmt_id = Util.parseString(customerObj, "_seq_fmt_id");

                String addedItm = intent.getStringExtra("addedItm");
                if (addedItm != null) {
                    JSONObject addedItemJsonData = new JSONObject(addedItm);
                    int item_seq_no = Util.parseInt(addedItemJsonData, "_seq_no");

                    addedItemJsonData.put("customer_seq_no",customer_seq_no);
                    addedItemJsonData.put("sales_seq_no",item_seq_no);
                    addedItemJsonData.put("customer_seq_fmt_id",customer_seq_fmt_id);
                    // Stored before the service call so the object is already in place when the
                    // reply on cmplx_plc_ordr_service is handled.
                    jsonItemData = addedItemJsonData;
                    try {
                        Util util = new Util();
                        util.callDirectComplexService(act, ly_prg, null, "add_to_cart", cmplx_plc_ordr_service, null, null, null, mainApp, addedItemJsonData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the add_to_cart reply. The allentity value is read as a string and parsed a second
     * time as its own JSON object. A success key shows its message; a non-empty data array becomes
     * the app-wide cart list and the grid is reloaded; an error key opens a dialog asking whether
     * to empty the cart. The first of these keys found wins, in that order.
     */
    private final BroadcastReceiver ReceivefromPlacedOrder = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String response;

            try {
                // Not read anywhere else in this class.
                addcart = false;
                JSONObject jsonOneResponse;
                response = intent.getStringExtra("response");
                if (response != null) {
                    jsonOneResponse = new JSONObject(response);
                    if(jsonOneResponse.has("allentity")){
                        JSONObject jsonDataResp = new JSONObject(jsonOneResponse.getString("allentity"));
                        if(jsonDataResp.has("success")){
                            Toast.makeText(getApplicationContext(), jsonDataResp.getString("success"), Toast.LENGTH_LONG).show();
                        }else if(jsonDataResp.has("data")){
                            JSONArray jArryData = Util.parseJSONArray(jsonDataResp, "data");
                            if(jArryData.length() > 0){
                                mainApp.setjArryCartItem(jArryData);
                                loadAllSalesDataCatItem();
                                // loadAllSalesDataCatItem has just set a new adapter, so this
                                // notifies the fresh adapter.
                                mAdapter.notifyDataSetChanged();
                                Toast.makeText(CategoryWiseInputOutputActivity.this, "Item Added", Toast.LENGTH_LONG).show();
                            }
                        }else if(jsonDataResp.has("error")){
                            // fpo_nm names the source of the items already in the cart, and the
                            // dialog compares it with the cust_name of the item held in
                            // jsonItemData.
                            String fpo_name = Util.parseString(jsonDataResp, "fpo_nm");

                            AlertDialog.Builder builder = new AlertDialog.Builder(CategoryWiseInputOutputActivity.this);
                            builder.setMessage("Your cart contain products from "+fpo_name+"\n\nDo you want to discard them and add \n products from "+Util.parseString(jsonItemData, "cust_name")+"?");
                            builder.setCancelable(true);
                            builder.setPositiveButton(
                                    "Yes",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            try {
                                                // Choosing Yes resends the same item with clear_cart
                                                // set to yes on the reset action, so
                                                // ReceivefromServiceReset handles that reply instead
                                                // of this receiver. Choosing No just closes the
                                                // dialog and leaves the cart unchanged.
                                                jsonItemData.put("clear_cart","yes");


                                                Util util = new Util();
                                                util.callDirectComplexService(CategoryWiseInputOutputActivity.this, null, null, "add_to_cart", cmplx_plc_ordr_reset, null, null, null, mainApp, jsonItemData);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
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
     * Handles the reply to the clear-cart resend. The success and data branches return early, so
     * the fallback toast at the end appears only when the response is missing, has no allentity,
     * has neither key, or fails to parse. For example, a reply with allentity holding only error
     * falls through to that toast. A data branch with an empty array returns without any message.
     */
    private BroadcastReceiver ReceivefromServiceReset = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject jsonOneResponse;
                String response = intent.getStringExtra("response");
                if (response != null) {
                    jsonOneResponse = new JSONObject(response);
                    if (jsonOneResponse.has("allentity")) {
                        JSONObject jsonDataResp = new JSONObject(jsonOneResponse.getString("allentity"));
                        if(jsonDataResp.has("success")){
                            Toast.makeText(getApplicationContext(), jsonDataResp.getString("success"), Toast.LENGTH_LONG).show();
                            return;
                        }else if(jsonDataResp.has("data")){
                            JSONArray jArryData = Util.parseJSONArray(jsonDataResp, "data");
                            if(jArryData.length() > 0){
                                mainApp.setjArryCartItem(jArryData);
                                loadAllSalesDataCatItem();
                                mAdapter.notifyDataSetChanged();
                                Toast.makeText(CategoryWiseInputOutputActivity.this, "Item Added", Toast.LENGTH_LONG).show();
                            }
                            return;
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(getApplicationContext(), "Unable to Send Please Try Again", Toast.LENGTH_LONG).show();
        }

    };


    /**
     * Handles the delete_cart_data reply. The data array is read without first checking for a
     * success or error key. The cart list and grid are updated only when the array is non-empty,
     * so an empty array leaves MainApplication's cart list as it was.
     */
    private BroadcastReceiver ReceivefromServiceDeleteCartData = new BroadcastReceiver() {

        @Override

        public void onReceive(Context context, Intent intent) {
            String response;

            try {

                JSONObject jsonOneResponse;

                response = intent.getStringExtra("response");

                if (response != null) {

                    jsonOneResponse = new JSONObject(response);
                    if(jsonOneResponse.has("allentity")){

                        JSONObject jsonDataResp = new JSONObject(jsonOneResponse.getString("allentity"));
                        JSONArray jArryData = Util.parseJSONArray(jsonDataResp, "data");
                        if(jArryData.length() > 0){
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
     * Listens on the local item_sync action and starts a fresh category sync only when the intent
     * carries a synced extra; the extra's value is not checked.
     */
    private BroadcastReceiver ReceivefromSynced = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String synced = intent.getStringExtra("synced");
                if (synced != null) {
                    syncAllSalesData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
}
