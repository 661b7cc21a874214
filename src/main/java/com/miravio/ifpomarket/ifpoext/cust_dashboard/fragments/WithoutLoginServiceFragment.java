/*
 * Shows a visitor who is not signed in a grid of service sales records from the local database,
 * with an empty-state view when there are none. onCreateView sends a server request tagged with
 * item_all_sale_list_service and fills the grid from stored rows. ReceivefromAllSalesService
 * reloads the grid on each broadcast with that action. A local "item_sync" broadcast carrying
 * "synced" repeats the request with the progress layout. Receivers live from onCreate to
 * onDestroy, and in this class requests are sent only from onCreateView and that local receiver.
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

public class WithoutLoginServiceFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    GridView gridView;
    private MainApplication mainApp;
    DBUtilities db;

    TextView empty_view;

    CustomerDashboardItemGridAdapter mAdapter;

    /**
     * Shared by the request calls and the filter of ReceivefromAllSalesService, so both use the
     * same action string.
     */
    String item_all_sale_list_service="ifpo.load.sale.data.all";
    public WithoutLoginServiceFragment() {
    }

    public static WithoutLoginServiceFragment newInstance(String param1, String param2) {
        WithoutLoginServiceFragment fragment = new WithoutLoginServiceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before registering receivers, since a broadcast handled by
        // ReceivefromAllSalesService reads db straight away.
        mainApp = (MainApplication) getActivity().getApplication();
        db = mainApp.getDB();

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Registered before the view exists. A broadcast arriving that early reaches
        // loadAllSalesDataCatItem with gridView and empty_view still null, and the outer catch
        // prints the exception.
        getActivity().registerReceiver(ReceivefromAllSalesService, new IntentFilter(
                item_all_sale_list_service));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                ReceivefromSynced, new IntentFilter("item_sync"));
    }
    LinearLayoutCompat ly_prg;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_services_dashboard, container, false);

        gridView=view.findViewById(R.id.gridView);
        ly_prg=view.findViewById(R.id.ly_small_prog);
        // empty_view must be looked up before loadAllSalesDataCatItem runs, because that method
        // toggles it on every load.
        empty_view=view.findViewById(R.id.empty_view);
        // The request is sent first, then stored rows are shown immediately. Rows from the reply
        // arrive later through the receiver.
        syncAllSalesDatawithoutsync();
        loadAllSalesDataCatItem();
        listListener();
        return view;
    }
    /**
     * Sends "get_sale_service_data_for_dvc" with an empty detail object and null in the slot where
     * syncAllSalesData passes ly_prg.
     */
    public void syncAllSalesDatawithoutsync() {
        JSONObject jDtlObj = new JSONObject();
        Util util=new Util();
        util.callComplexServiceReturn(getActivity(), null,
                null, "get_sale_service_data_for_dvc",
                item_all_sale_list_service, null, jDtlObj, null,
                mainApp,false);
    }
    /**
     * Same request, but Util receives ly_prg. It is reached here from ReceivefromSynced.
     */
    public void syncAllSalesData() {
        JSONObject jDtlObj = new JSONObject();
        Util util=new Util();
        util.callComplexServiceReturn(getActivity(), ly_prg,
                null, "get_sale_service_data_for_dvc",
                item_all_sale_list_service, null, jDtlObj, null,
                mainApp,false);
    }
    /**
     * Each call replaces the adapter with one built from a fresh query, so the grid never keeps
     * rows from an earlier load.
     */
    private void loadAllSalesDataCatItem() {
        try{
            JSONArray jArrItem = new JSONArray();
            try {

                JSONObject ajobj = null;
                JSONObject jobjQry = new JSONObject();
                jobjQry.put("type", "service_sales_data");
                jobjQry.put("status", "ACT");
                // Filters stored records to type "service_sales_data" with status "ACT" via the
                // "key5" query.
                jArrItem = db.getNOSQLDataDynQry("key5",jobjQry, null, null);

                ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> iItem = new HashMap<String, String>();
                // One map per JSON object. For example, 4 records give an itemList of size 4.
                for (int i = 0; i < jArrItem.length(); i++) {
                    ajobj = jArrItem.getJSONObject(i);
                    iItem = Util.toMap(ajobj);
                    itemList.add(iItem);
                }
                // With 0 rows, empty_view becomes VISIBLE. With 1 or more, it becomes GONE. The
                // adapter is still set in both cases, so an empty result clears any old cells.
                if(itemList.size()<1){
                    empty_view.setVisibility(View.VISIBLE);
                } else {
                    empty_view.setVisibility(View.GONE);
                }
                mAdapter = new CustomerDashboardItemGridAdapter(getContext(), R.id.gridView, itemList,  item_all_sale_list_service);

                // updating listview
                gridView.setAdapter(mAdapter);
                // Called after the new adapter is attached, with 3 as the second argument to Util.
                Util.setGridViewHeight(gridView,3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception i){
            i.printStackTrace();
        }
    }
    /**
     * Whatever the intent holds, a broadcast on the shared action only triggers a reread of the
     * database.
     */
    private BroadcastReceiver ReceivefromAllSalesService = new BroadcastReceiver() {
        public void onReceive(Context arg0, Intent intent) {

            try {
                loadAllSalesDataCatItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both unregister calls sit in one try, so a null activity or an unregistered receiver
        // just prints a trace.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ReceivefromSynced);
            getActivity().unregisterReceiver(ReceivefromAllSalesService);
        } catch (Exception i){
            i.printStackTrace();
        }

    }
    /**
     * Acts only when the "synced" extra is non-null. In that case it resends the request through
     * syncAllSalesData.
     */
    private BroadcastReceiver ReceivefromSynced = new BroadcastReceiver() {
        public void onReceive(Context arg0, Intent intent) {

            try {
                String data = null;
                data = intent.getStringExtra("synced");
                if (data != null) {
                    syncAllSalesData();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public void listListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Tapping any cell only shows a "Please SignIn" snackbar on the content view,
                // regardless of position.
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG)
                        .show();
            }
        });
    }
}
