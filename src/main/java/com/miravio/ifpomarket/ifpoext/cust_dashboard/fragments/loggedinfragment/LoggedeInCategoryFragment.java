/*
 * Shows a signed-in user a grid of category records (type "cat_master_image_data") and opens a
 * category search screen when a cell is tapped. syncAllSalesDatawithoutsync sends three Util
 * requests, two of them tagged with item_list_all_pur_service. ReceivefromAllSalesService is
 * registered on that action in onCreateView and reloads the grid from the local database on each
 * broadcast. onResume repeats both the requests and the reload, and onDestroy removes the
 * receiver.
 */
package com.miravio.ifpomarket.ifpoext.cust_dashboard.fragments.loggedinfragment;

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
import com.miravio.ifpomarket.ifpoext.viewmoreitems.CategoryWiseItemListSearchActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggedeInCategoryFragment extends Fragment {
    private MainApplication mainApp;
    DBUtilities db;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    LinearLayoutCompat ly_small_prog;
    GridView gridView;
    GridViewSalesAdapter mAdapter;
    /**
     * Action passed to the first and third requests and used as the receiver's filter.
     */
    String item_list_all_pur_service="ifpo.load.sale.data.all";

    public LoggedeInCategoryFragment() {
    }
    public static LoggedeInCategoryFragment newInstance(String param1, String param2) {
        LoggedeInCategoryFragment fragment = new LoggedeInCategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Read from the application before the view is built, since the requests and the database
        // read in onCreateView need mainApp and db.
        mainApp = (MainApplication) getActivity().getApplication();
        db = mainApp.getDB();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_loggede_in_category, container, false);

        ly_small_prog=view.findViewById(R.id.ly_small_prog);
        gridView=view.findViewById(R.id.gridView);

        syncAllSalesDatawithoutsync();
        // The receiver is registered here rather than in onCreate, and stays registered until
        // onDestroy.
        getActivity().registerReceiver(ReceivefromAllSalesService, new IntentFilter(
                item_list_all_pur_service));
        loadAllSalesDataCatItem();
        listListener();
        return view;
    }
    public void syncAllSalesDatawithoutsync() {
        JSONObject jDtlObj = new JSONObject();
        Util util=new Util();
        // First request, "get_item_for_dvc", with an empty detail object and the shared action.
        util.callComplexServiceReturn(getActivity(), null,
                null, "get_item_for_dvc",
                item_list_all_pur_service, null, jDtlObj, null,
                mainApp,false);

        JSONObject locjDtlObj = new JSONObject();
        Util locutil=new Util();
        // Second request, "get_all_sale_data_for_dvc". Unlike the other two, it passes null
        // instead of item_list_all_pur_service.
        locutil.callComplexServiceReturn(getActivity(), null,
                null, "get_all_sale_data_for_dvc",
                null, null, locjDtlObj, null,
                mainApp,false);

        // the same request object is reused, now carrying cust_seq_no
        try {
            // If this put throws JSONException, only the third request is skipped, because the
            // first two have already been sent.
            locjDtlObj.put("_cust_seq_no", mainApp.getSeqNo());

            Util utilCustList=new Util();
            utilCustList.callComplexServiceReturn(getActivity(), null,
                    null, "get_all_cat_nm_image_data",
                    item_list_all_pur_service, null, locjDtlObj, null,
                    mainApp,false);
        }catch (JSONException j){
            j.printStackTrace();
        }
    }
    /**
     * Builds a new adapter from every stored category record on each call, so the grid always
     * matches the current query result.
     */
    private void loadAllSalesDataCatItem() {
        try{
            JSONArray jArrItem = new JSONArray();
            try {

                JSONObject ajobj = null;
                JSONObject jobjQry = new JSONObject();
                jobjQry.put("type", "cat_master_image_data");
                jobjQry.put("status", "ACT");

                // Queries "key1" for records with type "cat_master_image_data" and status "ACT".
                jArrItem = db.getNOSQLDataDynQry("key1",jobjQry, null, null);

                ArrayList<HashMap<String, String>> jCategoriesList = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> iItem = new HashMap<String, String>();
                // Each record becomes one string map. For example, 6 categories give a list of 6
                // maps, and an empty result gives an empty grid.
                for (int i = 0; i < jArrItem.length(); i++) {
                    ajobj = jArrItem.getJSONObject(i);
                    iItem = Util.toMap(ajobj);
                    jCategoriesList.add(iItem);
                }

                // GridViewSalesAdapter gets null as its last argument here.
                mAdapter = new GridViewSalesAdapter(getContext(), R.id.gridView, jCategoriesList,  null);

                // updating listview
                gridView.setAdapter(mAdapter);
                Util.setGridViewHeight(gridView,3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception i){
            i.printStackTrace();
        }
    }
    private BroadcastReceiver ReceivefromAllSalesService = new BroadcastReceiver() {
        public void onReceive(Context arg0, Intent intent) {

            try {
                String data = null;
                data = intent.getStringExtra("response");
                // The sync replies are stored before they are broadcast (with an empty response),
                // so every broadcast on this action reloads the grid.
                loadAllSalesDataCatItem();
                // The reload above already ran, so a malformed "response" still refreshes the
                // grid, and the parse error is printed by the catch below.
                if (data != null) {
                    //here on ui thread.
                    JSONObject jobj=new JSONObject(data);
                    if(jobj.has("allentity")) {
                        // The parsed object is not kept.
                        JSONObject allOrderData = new JSONObject(jobj.getString("allentity"));
                    }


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
                // The map is taken from the adapter currently attached to the grid, so it reflects
                // the most recent reload for that position.
                HashMap<String, String> item = ((GridViewSalesAdapter)a.getAdapter()).getItem(position);
                JSONObject jobj= new JSONObject(item);
                Intent i=new Intent(getContext(), CategoryWiseItemListSearchActivity.class);
                // Only "cat_nm" is forwarded to CategoryWiseItemListSearchActivity, read from the
                // tapped map through Util.parseString.
                i.putExtra("cat_nm",Util.parseString(jobj,"cat_nm"));
                startActivity(i);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreateView, so the first display sends the three requests twice and
        // reads the database twice.
        syncAllSalesDatawithoutsync();
        loadAllSalesDataCatItem();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Only the one receiver from onCreateView is removed. Any failure, including a null
            // activity, is printed.
            getActivity().unregisterReceiver(ReceivefromAllSalesService);
        } catch (Exception i){
            i.printStackTrace();
        }

    }
}
