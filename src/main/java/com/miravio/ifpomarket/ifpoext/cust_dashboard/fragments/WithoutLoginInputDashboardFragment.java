/*
 * Shows locally stored input sales records in a grid for a visitor who is not signed in,
 * refreshing them through two broadcast receivers. onCreate registers ReceivefromAllSalesService
 * on the action in item_all_sale_list_service and ReceivefromSynced on the local "item_sync"
 * action, and onDestroy unregisters them. onCreateView starts a remote request without a progress
 * view, fills the grid from the local store and sets the click handler. An action broadcast
 * reloads the grid, and a sync broadcast carrying a "synced" extra repeats the request with the
 * progress layout. Tapping a cell only shows a sign-in prompt and opens nothing.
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

import com.google.android.material.snackbar.Snackbar;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerDashboardItemGridAdapter;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithoutLoginInputDashboardFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    GridView gridView;
    DBUtilities db;
    private MainApplication mainApp;

    /**
     * Shared by the receiver's filter and both remote calls, keeping the broadcast and the calls
     * tied to one action name.
     */
    String item_all_sale_list_service="ifpo.load.sale.data.all";
    CustomerDashboardItemGridAdapter mAdapter;

    /**
     * Only syncAllSalesData passes this layout to the remote call; the first request passes null.
     */
    LinearLayoutCompat ly_prg;
    public static WithoutLoginInputDashboardFragment newInstance(String param1, String param2) {
        WithoutLoginInputDashboardFragment fragment = new WithoutLoginInputDashboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity whose application is a MainApplication, else this line
        // throws.
        mainApp= (MainApplication) getActivity().getApplication();
        db = mainApp.getDB();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Registration happens before gridView exists, so a broadcast arriving first makes
        // loadAllSalesDataCatItem fail into its outer catch.
        getActivity().registerReceiver(ReceivefromAllSalesService, (new IntentFilter(item_all_sale_list_service)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((ReceivefromSynced), new IntentFilter("item_sync"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_without_login_dashboard, container, false);
        gridView = (GridView)view.findViewById(R.id.gridView);
        ly_prg = (LinearLayoutCompat) view.findViewById(R.id.ly_small_prog);
        // Starts the remote request, then fills the grid immediately from the store without
        // waiting for the action broadcast.
        syncAllSalesDatawithoutsync();
        loadAllSalesDataCatItem();
        listListener();
        return view;
    }
    /**
     * Each broadcast of the action rebuilds the grid from the store; the intent's contents are
     * ignored.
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
                // Only a non-null "synced" extra triggers a request, and its value is not looked
                // at.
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
     * Same as syncAllSalesData apart from passing null where that method passes ly_prg.
     */
    public void syncAllSalesDatawithoutsync() {
        JSONObject where_clause = new JSONObject();
        new Util().callComplexServiceReturn(getActivity(), null, null, "get_sale_input_data_for_dvc", item_all_sale_list_service, null, where_clause, null, mainApp, false);
    }
    public void syncAllSalesData() {
        JSONObject where_clause = new JSONObject();
        new Util().callComplexServiceReturn(getActivity(), ly_prg, null, "get_sale_input_data_for_dvc", item_all_sale_list_service, null, where_clause, null, mainApp, false);
    }
    /**
     * Selects rows with type "input_sales_data" and status "ACT", maps each JSON row to a string
     * map with Util.toMap, and installs a new adapter over the list. With no rows the grid is
     * simply empty, since this screen has no empty-state text. Errors are printed and swallowed by
     * the nested catches, and a failure before setAdapter keeps the previous adapter.
     */
    private void loadAllSalesDataCatItem() {
        try {
            try {
                JSONObject where_clause = new JSONObject();
                where_clause.put("type", "input_sales_data");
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
        try{
            // An exception from either call is only printed; if the first throws, the second
            // unregister is skipped.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ReceivefromSynced);
            getActivity().unregisterReceiver(ReceivefromAllSalesService);
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    public void listListener(){
        // Every cell gets the same handler, and the position and adapter are never read, so no
        // item data leaves this screen.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are not opened without a signed-in user
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
