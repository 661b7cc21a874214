/*
 * Lists the vendor's received orders from the local database and opens a details screen for a
 * tapped row. onCreate registers a broadcast receiver on the activity, and the service request
 * sent from onCreateView and onResume uses that same action string as its dispatch status. Each
 * matching broadcast rereads the local rows and installs a new adapter. A tap hands the chosen
 * order object to the details activity through MainApplication. onDestroy unregisters the
 * receiver.
 */
package com.miravio.ifpomarket.ifpoext.vendr_dashboard.fragment;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorOrderRecievedDetailsPageActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorOrderRecievedItemListAdapter;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorOrderRecievedFragment extends Fragment {

    RecyclerView upcm_apnts;
    TextView emptyView;
    Activity act;
    VendorOrderRecievedItemListAdapter  mAdapter;
    private MainApplication mainApp;

    DBUtilities db;
    /**
     * Action string shared by the receiver's IntentFilter and the service call's dispatch status.
     */
    private String item_all_sale_list_service="ifpo.load.sale.data.all";

    /**
     * The arguments bundle stays empty; the fragment takes its data from MainApplication and the
     * local database.
     */
    public static VendorOrderRecievedFragment newInstance(String param1, String param2) {
        final VendorOrderRecievedFragment fragment = new VendorOrderRecievedFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        mainApp = (MainApplication)getActivity().getApplication();
        db = mainApp.getDB();
        act =  getActivity();
        // Registered on the activity, so the receiver stays active across view recreation until
        // onDestroy removes it.
        act.registerReceiver(ReceivefromAllSalesService, new IntentFilter(item_all_sale_list_service));
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_vendor_order_recieved, container, false);
        upcm_apnts = (RecyclerView)v. findViewById(R.id.upcm_apnts);
        emptyView = (TextView)v.findViewById(R.id.empty_view);
        // The request goes out before the local read; the list is read again when its reply comes.
        syncAllSalesDatawithoutsync();
        loadAllSalesDataCatItem();
        listLisner();
        return v;
    }

    private void loadAllSalesDataCatItem() {
        try {
            JSONObject param = new JSONObject();
            param.put("type",   "all_ordered_data");
            param.put("status", "ACT");
            JSONArray orders_arrJSON =  db.getNOSQLDataDynQryWithSort("key1", param);
            JSONObject row_jOBJ= new JSONObject();
            Map<String, Object> order_mapGroupItems = new HashMap<String, Object>();

            // Empty view is hidden when there are orders and shown when there are none.
            if (orders_arrJSON.length()>0){
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            // A new adapter and layout manager are set on every reload, so the scroll position and
            // any state of the previous adapter are dropped.
            mAdapter =     new VendorOrderRecievedItemListAdapter(orders_arrJSON,db,mainApp,null,act);
            upcm_apnts.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false));
            upcm_apnts.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @usage - Touch even lisner for getting clicked call row
     */
    private void listLisner() {
        upcm_apnts.addOnItemTouchListener(new RecyclerTouchListener(getContext(),
                upcm_apnts, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Reads the adapter attached right now, because each reload replaces it.
                mAdapter = (VendorOrderRecievedItemListAdapter)upcm_apnts.getAdapter();
                try {
                    JSONObject saleObj_jOBJ = mAdapter.getList().getJSONObject(position);
                    // The order reaches the details screen through MainApplication rather than
                    // Intent extras, so it must be set before startActivity.
                    mainApp.setjOBJSaleItem(saleObj_jOBJ);
                    Intent intent=new Intent(getActivity(),VendorOrderRecievedDetailsPageActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Long presses do nothing.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Requests the vendor's ordered items from the service.
     */
    public void syncAllSalesDatawithoutsync() {
        JSONObject param = new JSONObject();
        try {
            param.put("_cust_seq_no",   mainApp.getSeqNo());
            // If the customer object has no _seq_no, getString throws and no request is sent.
            param.put("seller_seq_no",  mainApp.getJoBJCustomer().getString("_seq_no"));

            Util u= new Util();

            // ReceivefromAllSalesService reloads the list when a broadcast carrying this dispatch
            // status arrives.
            u.callComplexServiceReturn(act, null,
                    null,
                    "get_ordered_items_list_for_vendor",// DISPATCH_TYPE,
                    item_all_sale_list_service,// DISPATCH_STATUS
                    null,// PAGE_ID,
                    param,
                    null,
                    mainApp,false);
        } catch (JSONException e) {e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this follows onCreateView, so the request is sent twice; each reply
        // reloads the list.
        syncAllSalesDatawithoutsync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters from the current activity; the catch covers a receiver that is no longer
            // registered, for which Android throws IllegalArgumentException.
            getActivity().unregisterReceiver(ReceivefromAllSalesService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver ReceivefromAllSalesService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadAllSalesDataCatItem();
        }
    };
}
