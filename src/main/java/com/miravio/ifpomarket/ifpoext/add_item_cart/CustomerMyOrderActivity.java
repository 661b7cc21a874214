/*
 * Shows the current customer's placed orders and a cart badge, and refreshes both from the server
 * whenever the screen opens or resumes. onCreate reads the customer's "_seq_no" and, for members,
 * swaps the single list for two tabs. It then registers one broadcast receiver per service action,
 * requests data and draws the list from the local database. Results come back as broadcasts: the
 * order-list receiver redraws from the database, and the cart receiver stores cart items on
 * MainApplication and updates the badge. The search box filters the current
 * CustomerOrderedItemAdapter, and a tap hands that row's JSON to MyOrderDetailsPageActivity
 * through MainApplication.
 */
package com.miravio.ifpomarket.ifpoext.add_item_cart;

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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.ViewPagerAdapter;
import com.miravio.ifpomarket.ifpoext.order_page.MyOrderDetailsPageActivity;
import com.miravio.ifpomarket.ifpoext.order_page.orderfragments.MyFPOorderdetailsFragment;
import com.miravio.ifpomarket.ifpoext.order_page.orderfragments.MyMarketPurchaseorderdetailsFragment;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerMyOrderActivity extends AppCompatActivity {
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Replaced by loadMySalesData on every reload and read back from the RecyclerView on each tap,
     * so search and taps act on whichever adapter is current.
     */
    CustomerOrderedItemAdapter mAdapter;
    HashMap<String, String> mapCust = null;

    MainApplication mainApp;
    DBUtilities db;

    Activity act;

    private LinearLayoutCompat ly_prog = null;
    /**
     * Broadcast action for the ordered-items service. Both sync methods pass it to Util, and
     * ReceivefromService is registered for it, so the order list's results reach this screen under
     * this action.
     */
    String item_sale_list_service = "ifpo.item.list";

    private Toolbar app_bar;
    SearchView searchView;
    private RecyclerView upcm_apnt;
    static int count;
    /**
     * Assigned only in onCreateOptionsMenu, so it is null in any Util.setupBadge call made before
     * the menu has been built.
     */
    TextView textCartItemCount;



    TextView emptyView;

    /**
     * Read as a string in onCreate, but the sync methods parse "_seq_no" again as an int instead
     * of using this field.
     */
    String _cust_seq_no=null;

    /**
     * Broadcast action for the cart service, paired with ReceivefromServiceCartData.
     */
    String cmplx_get_cart = "send.getPlaceOrder";


    /**
     * Handles results of the ordered-items request. The list is redrawn from the database first,
     * whatever the response holds. Then a non-empty "data" array inside "allentity" is handed to
     * MainApplication.setjArryAddresslist. A response without "allentity" is skipped, and
     * malformed JSON is caught and printed.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            loadMySalesData();

            try {
                String resp_str = intent.getStringExtra("response");

                if (resp_str != null) {
                    JSONObject rspObj = new JSONObject(resp_str);
                    if (rspObj.has("allentity")) {
                        JSONObject entResponse = new JSONObject(rspObj.getString("allentity"));
                        JSONArray jArryCust = Util.parseJSONArray(entResponse, "data");
                        if (jArryCust.length() > 0) {
                            mainApp.setjArryAddresslist(jArryCust);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Stores the cart items from "data" inside "allentity" and refreshes the badge. An empty or
     * absent array leaves the previously stored cart as it was and does not refresh the badge
     * here.
     */
    private BroadcastReceiver ReceivefromServiceCartData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            try
            {
                String resp_str = intent.getStringExtra("response");

                if (resp_str != null)
                {
                    JSONObject rspObj = new JSONObject(resp_str);
                    if (rspObj.has("allentity")) {
                        JSONObject entResponse = new JSONObject(rspObj.getString("allentity"));
                        JSONArray jArryCust = Util.parseJSONArray(entResponse, "data");
                        if (jArryCust.length() > 0 )
                        {
                            mainApp.setjArryCartItem(jArryCust);
                            Util.setupBadge(textCartItemCount,db,mainApp);
                        }
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }


        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_my_order);

        act = this;

        mainApp = (MainApplication) getApplicationContext();

        db = mainApp.getDB();

        JSONObject joBJCustomer = mainApp.getJoBJCustomer();

        try {


            // A JSONException here is only printed, which leaves _cust_seq_no null.
            _cust_seq_no=joBJCustomer.getString("_seq_no");


        } catch (JSONException e) {
            e.printStackTrace();
        }


        emptyView = findViewById(R.id.empty_view);

        //set toolbar on top
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);



        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        // A member's orders are of two kinds, the FPO's and the market's, each in its own tab.
        if ("M".equalsIgnoreCase(DBUtilities.getValue4Key("reg_type"))) {
            ViewPagerAdapter pages = new ViewPagerAdapter(getSupportFragmentManager());
            pages.addFragment(new MyFPOorderdetailsFragment(), getString(R.string.mbr_my_fpo));
            pages.addFragment(new MyMarketPurchaseorderdetailsFragment(), getString(R.string.cust_market));
            viewPager = findViewById(R.id.view_pager);
            viewPager.setAdapter(pages);
            tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            // In member mode the single list and its empty view are hidden. That is why
            // loadMySalesData only shows the empty view while upcm_apnt is visible.
            findViewById(R.id.member_orders).setVisibility(View.VISIBLE);
            upcm_apnt.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }

        // Both receivers are registered before the sync calls below, so their broadcasts cannot
        // arrive unheard. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        IntentFilter i_filter_cart = new IntentFilter();
        i_filter_cart.addAction(cmplx_get_cart);
        ContextCompat.registerReceiver(this, ReceivefromServiceCartData, i_filter_cart,
                ContextCompat.RECEIVER_NOT_EXPORTED);


        IntentFilter i_filter = new IntentFilter();
        i_filter.addAction(item_sale_list_service);
        ContextCompat.registerReceiver(this, ReceivefromService, i_filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);


        //getting ordered items and cart data from server
        syncSalesDataProgress();


        //loading data from database
        loadMySalesData();

        Util.setupBadge(textCartItemCount,db,mainApp);



        // The tap handler is installed once and reads the adapter at tap time, so later adapter
        // swaps need no new listener.
        listLisner();


    }

    @Override
    protected void onDestroy() {
        try {
            // Removes the two receivers registered in onCreate, before super.onDestroy runs.
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromServiceCartData);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The three branches are separate ifs rather than else-ifs, and the method always
            // falls through to super and returns its result.
            onBackPressed();
        }

        //refreshing the activity content by loading data from server
        if (item.getItemId() == R.id.mnu_sync) {
           // A manual sync asks only for the order list and passes ly_prog to Util for this call.
           // The cart is not requested again.
           syncSalesData();
        }

        if (item.getItemId() == R.id.cart_item) {

            startActivity(new Intent(getApplicationContext(),AddItemCartToOrderActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.item_menu, menu);
        MenuItem item = menu.findItem(R.id.mnu_srch);
        SearchManager searchManager = null;
        // True on every API level from 11 up, so the search item is shown in the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // setup search manager
        searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                mAdapter.getFilter().filter(query);
                // Submitting and typing run the same adapter filter. Returning false lets
                // SearchView also do its default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                mAdapter.getFilter().filter(query);
                return false;
            }
        });


        try {
            final MenuItem item1 = menu.findItem(R.id.cart_item);
            // The cart item gets a custom badge layout. A custom action view takes its own clicks,
            // so the listener below forwards them to onOptionsItemSelected, which keeps the
            // cart_item branch working.
            MenuItemCompat.setActionView(item1, R.layout.badge_item_layout);
            View actionView = item1.getActionView();
            textCartItemCount = (TextView) actionView.findViewById(R.id.cart_badge);
            Util.setupBadge(textCartItemCount,db,mainApp);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(item1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Sends "_seq_no" from the customer JSON, parsed by Util.parseInt, as "customer_seq_no". The
     * result comes back as an item_sale_list_service broadcast.
     */
    public void syncSalesData() {

        JSONObject reqJObj = new JSONObject();
        try {

            int int_cust_seq_no= Util.parseInt(mainApp.getJoBJCustomer(),"_seq_no");
            reqJObj.put("customer_seq_no", int_cust_seq_no);

            Util util = new Util();
            String service_name = "get_ordered_items_list_for_customer";
            util.callComplexServiceReturn(act, ly_prog, null, service_name,
                    item_sale_list_service, null, reqJObj, null, mainApp, false);


        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Requests the ordered-items list and the cart with the same request body. Here the order-list
     * call gets null and ly_prog goes with the cart call. Each result returns under the action
     * passed in, one for each receiver.
     */
    public void syncSalesDataProgress() {

        JSONObject reqJObj = new JSONObject();
        try {
            int int_cust_seq_no= Util.parseInt(mainApp.getJoBJCustomer(),"_seq_no");
            reqJObj.put("customer_seq_no", int_cust_seq_no);

            Util util = new Util();
            String service_name = "get_ordered_items_list_for_customer";
            util.callComplexServiceReturn(act, null, null, service_name,
                    item_sale_list_service, null, reqJObj, null, mainApp, false);

            Util util_cart = new Util();
            String service_name_cart = "get_cart_data";
            // callDirectComplexService takes the request JSON as its last argument, whereas
            // callComplexServiceReturn takes it in seventh place.
            util_cart.callDirectComplexService(act, ly_prog, null, service_name_cart,
                    cmplx_get_cart, null, null, null, mainApp, reqJObj);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also runs right after onCreate. Each return to this screen, for example back from order
        // details or the cart, requests data again and redraws from the database.
        syncSalesDataProgress();
        Util.setupBadge(textCartItemCount,db,mainApp);
        loadMySalesData();

    }

    /**
     * A new adapter is built on every call, and any active search query is applied to it again. The
     * empty view is shown when no rows remain and the list view is in use.
     */
    private void loadMySalesData()
    {
        try {
            //query stored ordered data
            JSONObject JOBJQry = new JSONObject();

            // Selects stored rows with type "all_ordered_data" and status "ACT", sorted by "key1".
            // The list shows only what is stored at call time, and ReceivefromService calls this
            // again when a result arrives.
            JOBJQry.put("type","all_ordered_data");
            JOBJQry.put("status","ACT");


            JSONArray jArr = db.getNOSQLDataDynQryWithSort("key1", JOBJQry);
            JSONObject jObj = new JSONObject();
            HashMap<String,String> hmap = new HashMap<>();

            // Example: with no rows in member mode, upcm_apnt is GONE and the empty view stays
            // hidden. In single-list mode it is shown.
            if(jArr.length()>0)
            {
                emptyView.setVisibility(View.GONE);

            }
            else if (upcm_apnt.getVisibility() == View.VISIBLE)
            {
                emptyView.setVisibility(View.VISIBLE);
            }



            mAdapter = new CustomerOrderedItemAdapter(jArr, db, mainApp, null, act);
            // A new LinearLayoutManager replaces the previous one on every reload, together with
            // the new adapter.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setAdapter(mAdapter);
            if (searchView != null && searchView.getQuery().length() > 0) {
                mAdapter.getFilter().filter(searchView.getQuery());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void listLisner()
    {
        upcm_apnt.addOnItemTouchListener(new RecyclerTouchListener(this,
                upcm_apnt, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // The adapter is read back from the RecyclerView because getList returns the
                // filtered array, so position indexes the rows as currently drawn.
                mAdapter = (CustomerOrderedItemAdapter) upcm_apnt.getAdapter();
                try {

                    JSONObject dataObj = mAdapter.getList().getJSONObject(position);
                    // The tapped row travels through MainApplication rather than the Intent, and
                    // it is set just before the details screen starts.
                    mainApp.setjOBJSaleItem(dataObj);
                    startActivity(new Intent(CustomerMyOrderActivity.this,
                            MyOrderDetailsPageActivity.class));

                } catch (Exception e) {

                    e.printStackTrace();
                }


            }

            // Long presses are ignored.
            @Override
            public void onLongClick(View view, int position) {


            }
        }));
    }






}
