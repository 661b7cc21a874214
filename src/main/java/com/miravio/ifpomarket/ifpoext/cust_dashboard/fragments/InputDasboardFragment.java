/*
 * Shows a grid of input sales rows from the local store, and opens the item-wise sale list for the
 * tapped row. It registers two receivers in onCreate. One listens for the ifpo.load.sale.data.all
 * action and reloads the grid from the store. The other is a local receiver for item_sync, which
 * sends the request again with the progress layout passed in. When the view is built, the request
 * goes out without that layout and the grid is filled from stored rows; both receivers are removed
 * in onDestroy.
 */
package com.miravio.ifpomarket.ifpoext.cust_dashboard.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.IFPOAllSaleItemWiseListActivity;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerDashboardItemGridAdapter;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputDasboardFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    CustomerDashboardItemGridAdapter mAdapter;
    GridView gridView;
    private String mParam1;
    private String mParam2;
    /**
     * This string is both the request tag and the receiver filter. It is shared with the other
     * dashboard fragments, so their replies reload this grid too.
     */
    String item_all_sale_list_service = "ifpo.load.sale.data.all";
    DBUtilities db;
    private MainApplication mainApp;
    LinearLayoutCompat ly_prg;

    public static InputDasboardFragment newInstance(String param1, String param2) {
        InputDasboardFragment fragment = new InputDasboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainApp = (MainApplication) getActivity().getApplication();
        db = mainApp.getDB();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // This is registered in onCreate, before the grid exists. Because loadAllSalesDataCatItem
        // catches every exception, an early broadcast is printed rather than thrown.
        getActivity().registerReceiver(ReceivefromAllSalesService, new IntentFilter(item_all_sale_list_service));
        // item_sync goes through LocalBroadcastManager, so only broadcasts sent in-process through
        // it reach ReceivefromSynced.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ReceivefromSynced, new IntentFilter("item_sync"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_input_dasboard, container, false);
        gridView = rootview.findViewById(R.id.gridView);
        ly_prg = rootview.findViewById(R.id.ly_small_prog);
        // The request is sent first and the stored rows are shown at once; the receiver reloads
        // the grid when the reply arrives.
        syncAllSalesDatawithoutsync();
        loadAllSalesDataCatItem();
        listListener();
        return rootview;
    }

    /**
     * Sends the request with no progress layout; this is the variant used when the view is built.
     */
    public void syncAllSalesDatawithoutsync() {
        JSONObject _obj = new JSONObject();
        Util util = new Util();
        util.callComplexServiceReturn(getActivity(), null, null, "get_sale_input_data_for_dvc", item_all_sale_list_service, null, _obj, null, mainApp, false);
    }

    /**
     * Sends the same request, but passes ly_prg as the second argument; this is the variant used
     * when an item sync is reported.
     */
    public void syncAllSalesData() {
        JSONObject _obj = new JSONObject();
        Util util = new Util();
        util.callComplexServiceReturn(getActivity(), ly_prg, null, "get_sale_input_data_for_dvc", item_all_sale_list_service, null, _obj, null, mainApp, false);
    }

    /**
     * Rebuilds the grid from rows with type input_sales_data and status ACT, looked up through
     * key5. Each row becomes a string map, and a new adapter replaces the old one. For example, 2
     * stored rows give 2 maps in the order returned; no rows give an empty grid.
     */
    private void loadAllSalesDataCatItem() {
        try {
            JSONArray _json_item = new JSONArray();
            try {
                JSONObject _obj = new JSONObject();
                JSONObject specobj = new JSONObject();
                specobj.put("type", "input_sales_data");
                specobj.put("status", "ACT");
                JSONArray _srchlist_serv_cat = db.getNOSQLDataDynQry("key5", specobj, null, null);
                ArrayList<HashMap<String, String>> fetch_sale_details_list = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> map = new HashMap<String, String>();

                for (int i = 0; i < _srchlist_serv_cat.length(); i++) {
                    map = Util.toMap(_srchlist_serv_cat.getJSONObject(i));
                    fetch_sale_details_list.add(map);
                }
                // Unlike the adapter in CategoryFragment, which gets null, this adapter also
                // receives the action name.
                mAdapter = new CustomerDashboardItemGridAdapter(getContext(), R.id.gridView, fetch_sale_details_list, item_all_sale_list_service);
                gridView.setAdapter(mAdapter);
                Util.setGridViewHeight(gridView, 3);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } catch (Exception exrc) {
            exrc.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(ReceivefromAllSalesService);
            // Both receivers are removed inside one try block. If the first unregister throws, the
            // second is skipped and the error is printed.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ReceivefromSynced);
        } catch (Exception rx) {
            rx.printStackTrace();
        }
    }

    public void listListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomerDashboardItemGridAdapter _adapter_item = (CustomerDashboardItemGridAdapter) parent.getAdapter();
                HashMap<String, String> item = _adapter_item.getItem(position);
                // The whole tapped row becomes a JSON object, so every field of the map reaches
                // the next screen.
                JSONObject _json_obj = new JSONObject(item);

                Intent intent = new Intent(getActivity(), IFPOAllSaleItemWiseListActivity.class);
                // Concatenating with an empty string turns the JSON object into its text, which is
                // sent under the key item.
                intent.putExtra("item", _json_obj + "");
                getActivity().startActivity(intent);
            }
        });
    }

    private BroadcastReceiver ReceivefromAllSalesService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The reload reads the store, not the intent, so any broadcast with the action
                // redraws the grid.
                loadAllSalesDataCatItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    // Resyncs with the progress indicator when an item sync is reported
    private BroadcastReceiver ReceivefromSynced = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String synced = null;
            try {
                synced = intent.getStringExtra("synced");
                // Only a broadcast that carries a synced extra, whatever its value, triggers the
                // resync.
                if (synced != null) {
                    syncAllSalesData();
                }
            } catch (Exception exr) {
                exr.printStackTrace();
            }
        }
    };
}
