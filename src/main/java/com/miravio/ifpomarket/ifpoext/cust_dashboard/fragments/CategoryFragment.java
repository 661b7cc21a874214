/*
 * Shows a grid of category rows read from the local store, and opens a category-wise sales list
 * when a row is tapped. Each time the view is built, it sends two service requests tagged with the
 * action ifpo.load.sale.data.all. It then fills the grid at once from the rows already stored. A
 * receiver registered for that action reloads the grid from the store on each broadcast. The
 * requests are sent again on every resume, and the receiver is removed in onDestroy.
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
import androidx.recyclerview.widget.RecyclerView;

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

public class CategoryFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    GridViewSalesAdapter mAdapter;
    GridView gridView;
    private String mParam1;
    private String mParam2;
    DBUtilities db;
    RecyclerView recyclerView;
    private MainApplication mainApp;
    /**
     * This one string is both the tag passed with each request and the receiver's filter.
     * InputDasboardFragment and InputOutputServiceFragmentOnClick use the same string, so any
     * broadcast with it reloads every one of these fragments that is registered.
     */
    private String item_all_sale_list_service = "ifpo.load.sale.data.all";
    LinearLayoutCompat ly_small_prog;

    /**
     * The arguments are stored in a Bundle so they survive the fragment being recreated; onCreate
     * reads them back.
     */
    public static CategoryFragment newInstance(String param1, String param2) {
        CategoryFragment fragment = new CategoryFragment();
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
        // This needs an attached activity. The application's database handle is kept here and used
        // by every later reload.
        mainApp = (MainApplication) getActivity().getApplication();
        db = mainApp.getDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_category, container, false);
        ly_small_prog = rootview.findViewById(R.id.ly_small_prog);
        // The views must be found before the load below, because it sets the adapter on gridView.
        gridView = (GridView) rootview.findViewById(R.id.gridView);
        // The requests go out first, and the grid is filled straight away from the store. Stored
        // rows therefore show while the replies are pending, and the receiver redraws the grid
        // once they arrive.
        syncAllSalesDatawithoutsync();
        // This registration pairs with the unregisterReceiver call in onDestroy.
        getActivity().registerReceiver(ReceivefromAllSalesService, new IntentFilter(item_all_sale_list_service));
        loadAllSalesDataCatItem();
        listListener();
        return rootview;
    }

    /**
     * Runs on every view creation and every resume. Both requests carry the reply action: the
     * grid shows the category rows, so their reply must reload it.
     */
    public void syncAllSalesDatawithoutsync() {
        JSONObject jParam = new JSONObject();
        Util util = new Util();
        util.callComplexServiceReturn(getActivity(), null, null, "get_item_for_dvc", item_all_sale_list_service, null, jParam, null, mainApp, false);
        JSONObject _obj_all_cat_nm_img_data = new JSONObject();
        try {
            _obj_all_cat_nm_img_data.put("_cust_seq_no", mainApp.getSeqNo());
            Util util2 = new Util();
            util2.callComplexServiceReturn(getActivity(), null, null, "get_all_cat_nm_image_data", item_all_sale_list_service, null, _obj_all_cat_nm_img_data, null, mainApp, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the grid from scratch. It looks up rows with type cat_master_image_data and status
     * ACT through key1, flattens each JSON row to a string map, and attaches a new adapter in
     * place of the old one. For example, 3 matching rows give a list of 3 maps in the order the
     * store returns them; no matching rows give an empty list and an empty grid.
     */
    private void loadAllSalesDataCatItem() {
        try {
            JSONArray _json_item = new JSONArray();
            try {
                JSONObject specobj = new JSONObject();
                specobj.put("type", "cat_master_image_data");
                specobj.put("status", "ACT");
                JSONArray _srchlist_serv_cat = db.getNOSQLDataDynQry("key1", specobj, null, null);
                ArrayList<HashMap<String, String>> fetch_sale_details_list = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < _srchlist_serv_cat.length(); i++) {
                    map = Util.toMap(_srchlist_serv_cat.getJSONObject(i));
                    fetch_sale_details_list.add(map);
                }
                mAdapter = new GridViewSalesAdapter(getContext(), R.id.gridView, fetch_sale_details_list, null);
                gridView.setAdapter(mAdapter);
                Util.setGridViewHeight(gridView, 3);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            // Any other exception is printed as well, so a failed reload never propagates to the
            // caller, including when the receiver calls it.
            e.printStackTrace();
        }
    }

    public void listListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from the adapter attached at tap time, which is the one built by
                // the latest reload.
                GridViewSalesAdapter _adapter_item = (GridViewSalesAdapter) parent.getAdapter();
                HashMap<String, String> item = _adapter_item.getItem(position);
                JSONObject _json_obj = new JSONObject(item);
                Intent intent = new Intent(getContext(), WithoutLoginSalesCategoryWiseListActivity.class);
                // Only the category name is passed on; Util.parseString reads it from the row
                // rebuilt as JSON.
                intent.putExtra("cat_nm", Util.parseString(_json_obj, "cat_nm"));
                startActivity(intent);
            }
        });
    }

    // Reloads the category grid once the sales service has answered
    private BroadcastReceiver ReceivefromAllSalesService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The sync tasks broadcast an empty "response" once the reply is stored, so every
                // broadcast reloads the grid from the local store.
                loadAllSalesDataCatItem();
                // The response is parsed only when it is present. Its allentity value is read only
                // when that key exists, and is itself parsed as JSON before data is taken from it.
                String responseStr = intent.getStringExtra("response");
                if (responseStr != null) {
                    JSONObject allwithEntity = new JSONObject(responseStr);
                    if (allwithEntity.has("allentity")) {
                        JSONObject allentity = new JSONObject(allwithEntity.getString("allentity"));
                        JSONArray resultArr = Util.parseJSONArray(allentity, "data");

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Replies to these requests reach the grid only through the receiver, not here.
        syncAllSalesDatawithoutsync();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If unregistering throws, for example because the receiver is not registered, the
            // exception is printed instead of being thrown out of onDestroy.
            getActivity().unregisterReceiver(ReceivefromAllSalesService);
        } catch (Exception rx) {
            rx.printStackTrace();
        }
    }
}
