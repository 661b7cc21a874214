/*
 * Shows sales categories from the local store in a grid and keeps them current by asking a remote
 * service for fresh data. onCreate registers a receiver for the reply action on the host activity.
 * onCreateView loads the grid from the store, and each onResume sends the requests. When a reply
 * broadcast arrives, the receiver reloads the grid from the store again, so
 * loadAllSalesDataCatItem depends on db and gridView having been set by onCreateView.
 */
package com.miravio.ifpomarket.ifpoext.bottom;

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

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard.adapter.GridViewSalesAdapter;
import com.miravio.ifpomarket.ifpoext.viewmoreitems.WithoutLoginSalesCategoryWiseListActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private MainApplication mainApp;
    private String mParam1;
    private String mParam2;
    DBUtilities db;
    LinearLayoutCompat ly_small_prog;
    GridView gridView;

    /**
     * Action string used both by the outgoing requests and by the receiver's filter; replies reach
     * ReceivefromAllSalesService only while both use the same value.
     */
    private String item_all_sale_list_service = "ifpo.load.sale.data.all";
    GridViewSalesAdapter mAdapter;



    /**
     * Runs for each broadcast carrying item_all_sale_list_service, and both requests sent on
     * resume name that action, so one resume can lead to two reloads.
     */
    private BroadcastReceiver ReceivefromAllSalesService= new BroadcastReceiver() {
        @Override
        public void onReceive (Context contxt, Intent intent){
            String received_data_one = "allentity";
            JSONObject joBJAllEntity;

            try {
                // The grid is rebuilt from the local store, not from the payload (the replies carry
                // none), so the store must already hold the new rows when this broadcast arrives.
                loadAllSalesDataCatItem();
                // A missing "response" extra skips parsing, but the grid has already been
                // reloaded; a malformed one throws into the catch below, also after the reload.
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject joBJResponse = new JSONObject(response);
                    if (joBJResponse.has(received_data_one)) {
                        joBJAllEntity = new JSONObject(joBJResponse.getString (received_data_one));

                        Util.parseJSONArray (joBJAllEntity,"data");

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    /**
     * Stores both values in the argument bundle so they survive the system recreating the
     * fragment; onCreate reads them back from there.
     */
    public static SecondFragment newInstance(String param1, String param2) {
        SecondFragment fragment = new SecondFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity rather than on the fragment, so onDestroy must unregister
        // from the same activity. A broadcast arriving before onCreateView has set db and gridView
        // makes loadAllSalesDataCatItem throw, and its outer catch absorbs that.
        getActivity().registerReceiver(ReceivefromAllSalesService, new IntentFilter(item_all_sale_list_service));
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_second, container, false);

        // db must be assigned before loadAllSalesDataCatItem runs below, because the store query
        // goes through it.
        mainApp = (MainApplication) getActivity().getApplication();
        db = mainApp.getDB();
        ly_small_prog = (LinearLayoutCompat) view.findViewById(R.id.ly_small_prog);

        gridView = (GridView) view.findViewById(R.id.gridView);

        loadAllSalesDataCatItem();

        return view;
    }


    /**
     * Sends two requests. The first asks for items, the second for category image data for the
     * current customer; both name item_all_sale_list_service as their reply action. Both run on
     * every resume.
     */
    public void syncAllSalesDatawithoutsync() {
        String inName = "get_item_for_dvc";
        String callSerName = item_all_sale_list_service;
        String task = null;
        JSONObject joBJAllEntity = new JSONObject();
        JSONObject mothod = null;
        Boolean register_slf = false;
        new Util().callComplexServiceReturn(getActivity(), ly_small_prog, null, inName, callSerName, task, joBJAllEntity, mothod, mainApp, register_slf);

        JSONObject joBJTaskWsInputData = new JSONObject();

        try {
            joBJTaskWsInputData.put("_cust_seq_no", mainApp.getSeqNo());

            inName = "get_all_cat_nm_image_data";
            task = null;
            mothod = null;
            new Util().callComplexServiceReturn(getActivity(), ly_small_prog, null, inName, callSerName, task, joBJTaskWsInputData, mothod, mainApp, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads each stored row of type cat_master_image_data with status ACT, turns each into a
     * string map and hands the list to a new GridViewSalesAdapter, replacing what the grid showed.
     * If the query throws a JSONException, the array stays empty and the grid is cleared. A
     * failure before setAdapter leaves the grid unchanged.
     */
    private void loadAllSalesDataCatItem() {

        JSONArray jArryCat = new JSONArray();
        try
        {
            try {
                JSONObject joBJQry = new JSONObject();
                String catType = "cat_master_image_data";

                joBJQry.put("type", catType);
                joBJQry.put("status", "ACT");

                jArryCat = db.getNOSQLDataDynQry("key1", joBJQry, null, null);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            ArrayList<HashMap<String, String>> itemList = new ArrayList<>();

            // Example: three stored rows give three maps, in the order the query returned them.
            for (int yy = 0; yy < jArryCat.length(); yy++) {

                HashMap<String, String> map = Util.toMap(jArryCat.getJSONObject(yy));
                itemList.add(map);
            }

            mAdapter = new GridViewSalesAdapter(this.getContext(),
                    R.id.gridView, itemList, null);
            gridView.setAdapter(mAdapter);
            Util.setGridViewHeight(gridView, 3);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Opens the category-wise list for the tapped cell, passing only its cat_nm value; the adapter
     * is read from the parent view, so the handler always sees the adapter currently set on the
     * grid.
     */
    public void listListener(){
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long _id) {
                GridViewSalesAdapter mAdapter = (GridViewSalesAdapter)parent.getAdapter();
                HashMap<String, String> map = mAdapter.getItem(pos);
                JSONObject joBJct = new JSONObject(map);

                // loading category wise item list
                Intent intent = new Intent(getContext(), WithoutLoginSalesCategoryWiseListActivity.class);
                intent.putExtra("cat_nm", Util.parseString (joBJct, "cat_nm"));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreateView has already run before the first onResume, so ly_small_prog is set when it
        // is passed to the requests.
        syncAllSalesDatawithoutsync();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in a try because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            getActivity().unregisterReceiver(ReceivefromAllSalesService);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
