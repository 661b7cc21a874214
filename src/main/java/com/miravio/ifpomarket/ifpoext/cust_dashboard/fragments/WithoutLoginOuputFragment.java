/*
 * Shows a visitor who is not signed in a grid of output sales records read from the local
 * database. onCreateView asks Util for a server request tagged with item_all_sale_list_service and
 * then fills the grid from what is already stored. ReceivefromAllSalesService listens on that same
 * action and refills the grid whenever a broadcast arrives. A local "item_sync" broadcast that
 * carries a "synced" extra sends the request again. Both receivers are registered in onCreate and
 * removed in onDestroy.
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

public class WithoutLoginOuputFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    GridView gridView;
    private MainApplication mainApp;
    DBUtilities db;

    CustomerDashboardItemGridAdapter mAdapter;

    /**
     * One field serves both as the action handed to each request and as the filter of
     * ReceivefromAllSalesService, so the two always carry the same string.
     */
    String item_all_sale_list_service="ifpo.load.sale.data.all";

    public WithoutLoginOuputFragment() {
    }

    public static WithoutLoginOuputFragment newInstance(String param1, String param2) {
        WithoutLoginOuputFragment fragment = new WithoutLoginOuputFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mainApp and db are set before either receiver is registered, because the request methods
        // and loadAllSalesDataCatItem both read them.
        mainApp = (MainApplication) getActivity().getApplication();
        db = mainApp.getDB();

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // This is registered in onCreate, before onCreateView, so a broadcast can arrive while
        // gridView is still null. The resulting exception is caught and printed by the outer catch
        // in loadAllSalesDataCatItem.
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
        View view= inflater.inflate(R.layout.fragment_without_login_ouput, container, false);
        ly_prg=view.findViewById(R.id.ly_small_prog);
        gridView=view.findViewById(R.id.gridView);

        // The request is sent, then the grid is filled at once from stored rows without waiting
        // for a reply. Newer rows appear only when ReceivefromAllSalesService reloads.
        syncAllSalesDatawithoutsync();
        loadAllSalesDataCatItem();
        listListener();
        return view;
    }

    /**
     * Sends "get_sale_output_data_for_dvc" with an empty detail object. It passes null where
     * syncAllSalesData passes ly_prg, and that is the only difference between the two methods.
     */
    public void syncAllSalesDatawithoutsync() {
        JSONObject jDtlObj = new JSONObject();
        Util util=new Util();
         util.callComplexServiceReturn(getActivity(), null,
                 null, "get_sale_output_data_for_dvc",
                item_all_sale_list_service, null, jDtlObj, null,
                mainApp,false);
    }
    /**
     * Same request as syncAllSalesDatawithoutsync, but ly_prg is handed to Util. Here it is called
     * from ReceivefromSynced.
     */
    public void syncAllSalesData() {
        JSONObject jDtlObj = new JSONObject();
        Util util=new Util();
        util.callComplexServiceReturn(getActivity(), ly_prg,
                null, "get_sale_output_data_for_dvc",
                item_all_sale_list_service, null, jDtlObj, null,
                mainApp,false);
    }
    /**
     * Builds a new adapter on every call instead of updating the old one, so each call shows
     * exactly the rows the query returns at that moment.
     */
    private void loadAllSalesDataCatItem() {
        try{
            JSONArray jArrItem = new JSONArray();
            try {

                JSONObject ajobj = null;
                JSONObject jobjQry = new JSONObject();
                jobjQry.put("type", "output_sales_data");
                jobjQry.put("status", "ACT");
                // Selects stored records whose type is "output_sales_data" and whose status is
                // "ACT", through the "key5" query.
                jArrItem = db.getNOSQLDataDynQry("key5",jobjQry, null, null);

                ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> iItem = new HashMap<String, String>();
                // Each JSON object becomes one flat string map. For example, 3 stored records give
                // a list of 3 maps for the adapter, and an empty result gives an empty list.
                for (int i = 0; i < jArrItem.length(); i++) {
                    ajobj = jArrItem.getJSONObject(i);
                    iItem = Util.toMap(ajobj);
                    itemList.add(iItem);
                }

                mAdapter = new CustomerDashboardItemGridAdapter(getContext(), R.id.gridView, itemList,  item_all_sale_list_service);

                // updating listview
                gridView.setAdapter(mAdapter);
                // Runs after setAdapter, so Util works on the grid with its new adapter, with 3 as
                // the second argument.
                Util.setGridViewHeight(gridView,3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception i){
            i.printStackTrace();
        }
    }
    /**
     * The intent's contents are ignored: any broadcast on the shared action simply rereads the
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
        // Both unregister calls share one try, so a failure in either only prints a stack trace.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ReceivefromSynced);
            getActivity().unregisterReceiver(ReceivefromAllSalesService);
        } catch (Exception i){
            i.printStackTrace();
        }

    }
    /**
     * Local receiver for "item_sync". Only an intent whose "synced" extra is non-null triggers a
     * new request, and that request goes through the ly_prg variant.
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
                // Every cell, whatever its position, only shows a "Please SignIn" snackbar on the
                // activity's content view. No item is opened.
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please SignIn", Snackbar.LENGTH_LONG)
                        .show();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreateView, so the first display sends the request twice. Each later
        // resume sends it again but does not reread the database here.
        syncAllSalesDatawithoutsync();
    }
}
