/*
 * Shows locally stored output sales records in a grid and keeps them current through two broadcast
 * receivers. onCreate registers ReceivefromAllSalesService for the action held in
 * item_all_sale_list_service and ReceivefromSynced on the local "item_sync" action, and onDestroy
 * unregisters both. onCreateView first requests fresh data from the remote call without a progress
 * view, then fills the grid from the local store at once and attaches the click handler. An action
 * broadcast rebuilds the grid from the store, while a sync broadcast carrying a "synced" extra
 * repeats the remote request with the progress layout shown.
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

public class OuputDashboardFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    GridView gridView;
    DBUtilities db;
    private MainApplication mainApp;

    /**
     * Action name used both as the filter of ReceivefromAllSalesService and as an argument to each
     * remote call, so the receiver and the calls stay paired only while they share this one value.
     */
    String item_all_sale_list_service="ifpo.load.sale.data.all";
    CustomerDashboardItemGridAdapter mAdapter;

    /**
     * Progress layout handed only to syncAllSalesData; the first request made from onCreateView
     * passes null in its place.
     */
    LinearLayoutCompat ly_prg;

    public static OuputDashboardFragment newInstance(String param1, String param2) {
        OuputDashboardFragment fragment = new OuputDashboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be non-null here and its application must be a MainApplication, or
        // the cast throws.
        mainApp= (MainApplication) getActivity().getApplication();
        db = mainApp.getDB();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Both receivers are registered before onCreateView assigns gridView, so a broadcast
        // delivered before the view exists reaches loadAllSalesDataCatItem with a null grid and
        // ends in its outer catch.
        getActivity().registerReceiver(ReceivefromAllSalesService, (new IntentFilter(item_all_sale_list_service)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((ReceivefromSynced), new IntentFilter("item_sync"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ouput_dashboard, container, false);
        ly_prg = (LinearLayoutCompat) view.findViewById(R.id.ly_small_prog);
        gridView = (GridView)view.findViewById(R.id.gridView);
        // The remote request goes first; the grid is then filled from whatever the local store
        // already holds and is rebuilt again when the action broadcast arrives.
        syncAllSalesDatawithoutsync();
        loadAllSalesDataCatItem();
        listListener();
        return view;
    }
    /**
     * Rebuilds the whole grid from the local store on every broadcast of the action; nothing in
     * the intent is read.
     */
    private BroadcastReceiver ReceivefromAllSalesService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                loadAllSalesDataCatItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private BroadcastReceiver ReceivefromSynced = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any non-null "synced" value triggers a new request, its text is not examined,
                // and broadcasts without the extra are ignored.
                String SyncServ=intent.getStringExtra("synced");
                if (SyncServ!=null){
                    syncAllSalesData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Differs from syncAllSalesData only in passing null where that method passes ly_prg; the
     * where clause is empty in both.
     */
    public void syncAllSalesDatawithoutsync() {
        JSONObject where_clause = new JSONObject();
        new Util().callComplexServiceReturn(getActivity(), null, null, "get_sale_output_data_for_dvc", item_all_sale_list_service, null, where_clause, null, mainApp, false);
    }
    public void syncAllSalesData() {
        JSONObject where_clause = new JSONObject();
        new Util().callComplexServiceReturn(getActivity(), ly_prg, null, "get_sale_output_data_for_dvc", item_all_sale_list_service, null, where_clause, null, mainApp, false);
    }
    /**
     * Builds a new adapter each time from rows whose type is "output_sales_data" and status "ACT",
     * turning each JSON row into a string map with Util.toMap in the order the store returns them.
     * An empty result gives an empty list and an empty grid. JSON errors reach the inner handler
     * and anything else, such as a null result or a null grid, reaches the outer one; both are
     * only printed, and a failure before setAdapter leaves the previous adapter in place.
     */
    private void loadAllSalesDataCatItem() {
        try {
            try {
                JSONObject where_clause = new JSONObject();
                where_clause.put("type", "output_sales_data");
                where_clause.put("status", "ACT");
                JSONArray data = db.getNOSQLDataDynQry("key5", where_clause, null, null);
                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                for (int x = 0; x < data.length(); x++) {
                    JSONObject jatt = data.getJSONObject(x);
                    HashMap<String, String> hashMap = Util.toMap(jatt);

                    list.add(hashMap);
                }
                mAdapter = new CustomerDashboardItemGridAdapter(getContext(), R.id.gridView, list,item_all_sale_list_service);
                gridView.setAdapter(mAdapter);
                Util.setGridViewHeight(gridView,3);
            } catch (JSONException je) {

                je.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exceptions from either unregister call are only printed; if the first throws, the second
        // receiver stays registered.
        try{
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ReceivefromSynced);
            getActivity().unregisterReceiver(ReceivefromAllSalesService);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public void listListener(){
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's map is read back through the adapter, turned into a
                // JSONObject, and sent as the "item" extra in its JSON text form, produced by the
                // string concatenation.
                HashMap<String, String> item = ((CustomerDashboardItemGridAdapter)parent.getAdapter()).getItem(position);
                JSONObject item_json=new JSONObject(item);


                Intent intent=new Intent(getActivity(), IFPOAllSaleItemWiseListActivity.class);
                intent.putExtra("item", item_json + "");
               getActivity().startActivity(intent);

            }
        });
    }

}
