/*
 * Lists the customer's market purchase orders from local store rows whose type is
 * "all_ordered_data" and status "ACT". The flow matches the FPO order tab: onCreate and onResume
 * request the customer's ordered items and cart data through Util, then rebuild the list from the
 * local store. A receiver for the "ifpo.item.list" action reloads the list and saves any "data"
 * array it carries in MainApplication. Tapping a row puts its JSON in MainApplication and opens
 * MyOrderDetailsPageActivity. This fragment defines no options menu of its own.
 */
package com.miravio.ifpomarket.ifpoext.order_page.orderfragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.CustomerOrderedItemAdapter;
import com.miravio.ifpomarket.ifpoext.order_page.MyOrderDetailsPageActivity;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMarketPurchaseorderdetailsFragment extends Fragment{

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
     * This is the broadcast action the receiver filters on, and the same string is passed to
     * callComplexServiceReturn with the list request.
     */
    String item_sale_list_service = "ifpo.item.list";
    String _cust_seq_no = null;
    String cmplx_get_cart = "send.getPlaceOrder";

    public MyMarketPurchaseorderdetailsFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx is the application context, while act holds the host activity used for the receiver,
        // intents and the layout manager.
        ctx = getActivity().getApplicationContext();
        act = getActivity();
        mainApp = (MainApplication) getActivity().getApplicationContext();
        db = mainApp.getDB();
        mainApp = (MainApplication) ctx;

        JSONObject jof = mainApp.getJoBJCustomer();
        try {
            _cust_seq_no = jof.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        syncSalesDataProgress();
        loadMySalesData();

        IntentFilter iff = new IntentFilter();
        iff.addAction(item_sale_list_service);
        // The receiver is registered on the activity and unregistered from it in onDestroy.
        // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
        ContextCompat.registerReceiver(act, ReceivefromService, iff, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootview = inflater.inflate(
                R.layout.activity_memb_myfpo_and_market_order, container, false);
        loadWidgets(rootview);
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
     * Reads active "all_ordered_data" rows from the local store, sorted by "key1", and attaches a
     * new adapter on each call. The empty view is shown only when no rows come back. Any exception
     * is printed and the list is left as it was.
     */
    private void loadMySalesData() {

        try {

                JSONObject jo = new JSONObject();
                jo.put("type", "all_ordered_data");
                jo.put("status", "ACT");
                JSONArray ja = db.getNOSQLDataDynQryWithSort("key1", jo);
                JSONObject user = new JSONObject();
                HashMap<String, String> map = new HashMap<>();
                if (ja.length() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                mAdapter = new CustomerOrderedItemAdapter(ja, db, mainApp, null, act);
                upcm_apnt.setLayoutManager(new LinearLayoutManager(act,LinearLayoutManager.VERTICAL, false));
                upcm_apnt.setAdapter(mAdapter);

            } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void listLisner() {
        this.upcm_apnt
                .addOnItemTouchListener(new RecyclerTouchListener(ctx,
                        upcm_apnt, new ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                        // The adapter is re-read from the RecyclerView, so position indexes the
                        // list currently shown. An out-of-range index throws, and that exception
                        // is caught below.
                        mAdapter = (CustomerOrderedItemAdapter) upcm_apnt
                                .getAdapter();
                        try {
                                JSONObject Obj = mAdapter.getList()
                                        .getJSONObject(position);
                                // The row reaches MyOrderDetailsPageActivity through a shared
                                // MainApplication field, not an Intent extra, and it is set before
                                // the activity starts.
                                mainApp.setjOBJSaleItem(Obj);
                                Intent intent = new Intent(act,
                                        MyOrderDetailsPageActivity.class);
                                startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));
    }


    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The reload happens before the extra is checked, so even a broadcast without a
            // "response" extra refreshes the list.
            loadMySalesData();
            try {
                String result = intent.getStringExtra("response");
                if (result == null)
                    return;
                JSONObject alldata = new JSONObject(result);
                // "allentity" holds JSON text that is parsed again to reach "data". Only a
                // non-empty array replaces the list stored in MainApplication.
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
            // If the receiver is not registered, the exception is caught and printed.
            act.unregisterReceiver(ReceivefromService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Sends {"customer_seq_no": n}, where n comes from the customer's "_seq_no", to both the
     * customer ordered-items request and the cart request.
     */
    public void syncSalesDataProgress(){
        JSONObject jo = new JSONObject();
        try {
            int cust_no = Util.parseInt(mainApp.getJoBJCustomer(), "_seq_no");

            jo = new JSONObject();
            jo.put("customer_seq_no",cust_no);
            new Util().callComplexServiceReturn(act, null, null, "get_ordered_items_list_for_customer", item_sale_list_service, null, jo, null, mainApp, false);
            new Util().callDirectComplexService(act, ly_prog, null, "get_cart_data", cmplx_get_cart, null, null, null, mainApp, jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every return to the screen, both requests are sent again and the list is redrawn from
        // local rows, so a new fragment sends each request twice counting onCreate.
        syncSalesDataProgress();
        loadMySalesData();
    }
}
