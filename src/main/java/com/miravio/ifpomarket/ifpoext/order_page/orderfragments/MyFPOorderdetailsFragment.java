/*
 * Lists the signed-in member's own-FPO orders from local store rows whose type is
 * "all_ordered_data_my_fpo" and status "ACT", and keeps that list refreshed. onCreate and onResume
 * each ask the server, through Util, for the member's ordered items and cart data, then rebuild
 * the list from the local store. A receiver registered in onCreate for the "ifpo.item.list.myfpo"
 * action reloads the list on each broadcast and saves any "data" array it carries in
 * MainApplication. Tapping a row puts its JSON in MainApplication and opens
 * MyFPOOrderDetailsPageActivity, and the options menu adds search over the adapter and a cart
 * badge.
 */
package com.miravio.ifpomarket.ifpoext.order_page.orderfragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.CustomerOrderedItemAdapter;
import com.miravio.ifpomarket.ifpoext.order_page.MyFPOOrderDetailsPageActivity;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFPOorderdetailsFragment extends Fragment{

    Context ctx;
    Activity act;
    MainApplication mainApp;
    TextView emptyView;
    SearchView searchView;
    CustomerOrderedItemAdapter mAdapter;
    private RecyclerView upcm_apnt;
    private Toolbar app_bar;
    HashMap<String, String> mapCust = null;
    TextView textCartItemCount;
    private LinearLayoutCompat ly_prog = null;
    static int count;
    DBUtilities db;
    /**
     * One string serves two purposes: it is the action the receiver filters on, and it is passed
     * to callComplexServiceReturn with the list request.
     */
    String my_fpo_item_sale_list_service = "ifpo.item.list.myfpo";
    String _cust_seq_no = null;
    /**
     * Passed to callDirectComplexService as the action name for the cart-data request.
     */
    String cmplx_get_cart = "send.getPlaceOrder";

    public MyFPOorderdetailsFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // ctx is the application context, while act keeps the host activity for registering the
        // receiver, building intents and the layout manager.
        ctx = getActivity().getApplicationContext();
        act = getActivity();
        mainApp = (MainApplication) getActivity().getApplicationContext();
        db = mainApp.getDB();
        mainApp = (MainApplication) ctx;
        Util.setupBadge(textCartItemCount, db, mainApp);
        JSONObject jof = mainApp.getJoBJCustomer();
        try {
            // If the customer JSON has no "_seq_no", the JSONException is printed and _cust_seq_no
            // stays null.
            _cust_seq_no = jof.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        syncSalesDataProgress();
        loadMySalesData();

        IntentFilter iff = new IntentFilter();
        iff.addAction(my_fpo_item_sale_list_service);
        // The receiver is registered on the activity, and onDestroy unregisters it from the same
        // activity. RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(act, ReceivefromService, iff, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootview = inflater.inflate(
                R.layout.activity_memb_myfpo_and_market_order, container, false);

        loadWidgets(rootview);

        app_bar = rootview.findViewById(R.id.app_bar);

        listLisner();
        return rootview;
    }

    private void loadWidgets(View view)
    {
        emptyView = view.findViewById(R.id.empty_view);
        upcm_apnt = view.findViewById(R.id.upcm_apnts);

        ly_prog = view.findViewById(R.id.ly_small_prog);
    }

    /**
     * Reads active rows of type "all_ordered_data_my_fpo" from the local NoSQL store, sorted by
     * "key1". It then swaps in a fresh adapter, so every call redraws the whole list. Any
     * exception is printed and the list is left as it was.
     */
    private void loadMySalesData() {

        try {

            JSONObject jo = new JSONObject();
            jo.put("type", "all_ordered_data_my_fpo");
            jo.put("status", "ACT");
            JSONArray ja = db.getNOSQLDataDynQryWithSort("key1", jo);
            JSONObject user = new JSONObject();
            HashMap<String, String> map = new HashMap<>();
            // The empty view is hidden when rows exist and shown when there are none.
            if (ja.length() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            // The adapter gets null as its fourth argument, and act as its context for the rows.
            mAdapter = new CustomerOrderedItemAdapter(ja, db, mainApp, null, act);
            upcm_apnt.setLayoutManager(new LinearLayoutManager(act,LinearLayoutManager.VERTICAL, false));
            upcm_apnt.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void listLisner() {

        this.upcm_apnt.addOnItemTouchListener(new RecyclerTouchListener(ctx, upcm_apnt,new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The adapter is read back from the RecyclerView, so the tap resolves against the
                // adapter currently shown. position indexes getList(); an out-of-range index
                // throws, and that exception is caught below.
                mAdapter = (CustomerOrderedItemAdapter) upcm_apnt.getAdapter();
                try {
                    JSONObject Obj =mAdapter.getList().getJSONObject(position);
                    // The chosen row travels to the details page through a shared MainApplication
                    // field, not as an Intent extra. It is set before the activity starts.
                    mainApp.setjOBJSaleItem(Obj);
                    startActivity(new Intent(act,MyFPOOrderDetailsPageActivity.class));

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * The list reloads from the local store on every matching broadcast, even when the broadcast
     * carries no "response" extra. The "allentity" value is itself JSON text, so it is parsed a
     * second time; for example, {"allentity":"{\"data\":[{...}]}"} yields a one-element array.
     * Only a non-empty array replaces the stored list.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMySalesData();
            try {
                String result = intent.getStringExtra("response");
                if (result == null)
                    return;
                JSONObject alldata = new JSONObject(result);
                if (alldata.has("allentity")) {
                    String alldata_result = alldata.getString("allentity");
                    JSONObject json_response = new JSONObject(alldata_result);
                    JSONArray ja = Util.parseJSONArray(json_response, "data");
                    if(ja.length()>0){
                        mainApp.setjArryAddresslist(ja);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    public void onDestroy() {
        try {
            // This pairs with the registration in onCreate; if the receiver is not registered, the
            // exception is caught and printed.
            act.unregisterReceiver(ReceivefromService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Builds {"member_seq_no": n} from the customer's "_seq_no" and sends that same object to both
     * the ordered-items request and the cart request.
     */
    public void syncSalesDataProgress(){
        JSONObject jo = new JSONObject();
        try {
            int cust_no = Util.parseInt(mainApp.getJoBJCustomer(), "_seq_no");
            jo = new JSONObject();
            jo.put("member_seq_no",cust_no);
            new Util().callComplexServiceReturn(act, null, null, "get_ordered_items_list_for_member_myfpo", my_fpo_item_sale_list_service, null, jo, null, mainApp, false);
            new Util().callDirectComplexService(act, ly_prog, null, "get_cart_data_myfpo", cmplx_get_cart, null, null, null, mainApp, jo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to this screen, for instance from the details page or the cart, re-requests
        // both services and redraws from the local store. With onCreate, a newly created fragment
        // therefore sends each request twice.
        syncSalesDataProgress();
        loadMySalesData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three checks are independent ifs, and every selection still falls through to super.
        // Home finishes the host activity; sync only reloads local rows and sends no server
        // request.
        if (item.getItemId() == android.R.id.home) {
            act.finish();
        }
        if (item.getItemId() == R.id.mnu_sync) {
            loadMySalesData();
        }
        if(item.getItemId() == R.id.cart_item){
            Intent intent = new Intent(ctx, AddItemCartToOrderActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater)
    {
        // The host has put the same items in first; they are dropped, so each shows once and the
        // search filters this tab's list.
        menu.clear();
        inflater.inflate(R.menu.item_menu, menu);
        final MenuItem item = menu.findItem(R.id.mnu_srch);

        // On API 11 and above, the search item is pinned to the toolbar instead of the overflow
        // menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // The menu item's action view must be an androidx SearchView; this cast is outside the
        // try, so a mismatch is not caught here.
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView
                .setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    public boolean onQueryTextSubmit(String query) {

                        // mAdapter is read when each query event fires, so the filter always
                        // applies to whichever adapter loadMySalesData set last.
                        mAdapter.getFilter().filter(query);
                        // Returning false keeps the SearchView's default handling. Submit and text
                        // changes both filter with the same text.
                        return false;
                    }
                    public boolean onQueryTextChange(String newText) {

                        mAdapter.getFilter().filter(newText);
                        return false;
                    }
                });

        try {
            final MenuItem m_item = menu.findItem(R.id.cart_item);
            // A custom action view takes the item's clicks for itself, so the click listener below
            // forwards them to onOptionsItemSelected to open the cart.
            MenuItemCompat.setActionView(m_item, R.layout.badge_item_layout);
            View badgeView = m_item.getActionView();

            textCartItemCount = (TextView) badgeView.findViewById(R.id.cart_badge);
            // The badge count is refreshed from the local DB each time the menu is built.
            Util.setupBadge(textCartItemCount, db, mainApp);

            badgeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(m_item);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreateOptionsMenu(menu,inflater);
    }

}
