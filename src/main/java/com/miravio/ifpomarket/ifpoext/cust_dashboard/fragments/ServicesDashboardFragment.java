/*
 * Lists locally stored service sales records in a grid, shows an empty-state text when there are
 * none, and refreshes them through two broadcast receivers. onCreate registers
 * ReceivefromAllSalesService on the action in item_all_sale_list_service and ReceivefromSynced on
 * the local "item_sync" action, and onDestroy removes both. onCreateView starts a remote request
 * with no progress view, fills the grid from the store straight away and installs the click
 * handler. An action broadcast reloads the grid from the store, and a sync broadcast with a
 * "synced" extra repeats the remote request with the progress layout. Tapping a cell opens the
 * item-wise sale list for that record.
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
import android.widget.TextView;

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

public class ServicesDashboardFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    GridView gridView;
    DBUtilities db;
    private MainApplication mainApp;

    /**
     * Same string serves as the receiver's filter and as an argument to both remote calls, so
     * changing it in one place changes both.
     */
    String item_all_sale_list_service="ifpo.load.sale.data.all";
    CustomerDashboardItemGridAdapter mAdapter;

    LinearLayoutCompat ly_prg;
    /**
     * Shown only when the latest load produced no rows and hidden otherwise, so it tracks each
     * reload rather than the first one.
     */
    TextView empty_view;

    public static ServicesDashboardFragment newInstance(String param1, String param2) {
        ServicesDashboardFragment fragment = new ServicesDashboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an attached activity whose application is a MainApplication; otherwise the cast
        // or the call throws.
        mainApp= (MainApplication) getActivity().getApplication();
        db = mainApp.getDB();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Registered before the view is inflated, so an early broadcast finds gridView and
        // empty_view still null and the load fails into its outer catch.
        getActivity().registerReceiver(ReceivefromAllSalesService, (new IntentFilter(item_all_sale_list_service)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((ReceivefromSynced), new IntentFilter("item_sync"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_services_dashboard, container, false);
        gridView = (GridView) view.findViewById(R.id.gridView);
        ly_prg=(LinearLayoutCompat)view.findViewById(R.id.ly_small_prog);
        empty_view=(TextView)view.findViewById(R.id.empty_view);
        // The remote request is started before the first load, and that load reads only what is
        // already in the local store.
        syncAllSalesDatawithoutsync();
        loadAllSalesDataCatItem();
        listListener();
        return view;
    }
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
    /**
     * Reacts only when the intent carries a non-null "synced" extra; the value itself is not used.
     */
    private BroadcastReceiver ReceivefromSynced = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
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
     * Identical to syncAllSalesData except that it passes null instead of ly_prg.
     */
    public void syncAllSalesDatawithoutsync() {
        JSONObject where_clause = new JSONObject();
        new Util().callComplexServiceReturn(getActivity(), null, null, "get_sale_service_data_for_dvc", item_all_sale_list_service, null, where_clause, null, mainApp, false);
    }
    public void syncAllSalesData() {
        JSONObject where_clause = new JSONObject();
        new Util().callComplexServiceReturn(getActivity(), ly_prg, null, "get_sale_service_data_for_dvc", item_all_sale_list_service, null, where_clause, null, mainApp, false);
    }
    /**
     * Queries rows with type "service_sales_data" and status "ACT", converts each to a string map
     * with Util.toMap, and replaces the adapter with one built on that list. For example, zero
     * rows make the empty text visible and leave an empty grid, while three rows hide it and give
     * three cells. JSONException and any other exception are both printed and swallowed; if the
     * failure happens before setAdapter, the old grid and empty-view state remain.
     */
    private void loadAllSalesDataCatItem() {
        try {
            try {
                JSONObject where_clause = new JSONObject();
                where_clause.put("type", "service_sales_data");
                where_clause.put("status", "ACT");
                JSONArray data = db.getNOSQLDataDynQry("key5", where_clause, null, null);
                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                for (int x = 0; x < data.length(); x++) {
                    JSONObject jatt = data.getJSONObject(x);
                    HashMap<String, String> hashMap = Util.toMap(jatt);

                    list.add(hashMap);
                }
                if(list.size()<1){
                    empty_view.setVisibility(View.VISIBLE);
                }else{
                    empty_view.setVisibility(View.GONE);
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
        try{
            // Each unregister failure is only printed; should the first call throw, the second
            // receiver is never removed.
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
                // Reads the map at the clicked position from the current adapter and passes its
                // JSON text as the "item" extra to IFPOAllSaleItemWiseListActivity.
                HashMap<String, String> item = ((CustomerDashboardItemGridAdapter)parent.getAdapter()).getItem(position);
                JSONObject item_json=new JSONObject(item);

                Intent intent=new Intent(getActivity(), IFPOAllSaleItemWiseListActivity.class);
                intent.putExtra("item", item_json + "");
                getActivity().startActivity(intent);
            }
        });
    }
}
