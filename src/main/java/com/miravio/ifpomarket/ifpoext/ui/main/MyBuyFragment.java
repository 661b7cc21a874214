/*
 * Shows the user's own purchase posts in a grid, refreshed when the view is created and each time
 * an "ifpo.load.pur.data" broadcast arrives. onCreateView must set db and simpleGrid before it
 * registers the receiver and calls myBuy, because myBuy reads both. myBuy queries local storage
 * for purchase_my_post records, turns each into a string map, and sets a new
 * MyFragmentCustomGridAdapter on the grid. onDestroy unregisters the receiver and clears the
 * application's selected-item object.
 */
package com.miravio.ifpomarket.ifpoext.ui.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.customadapter.MyFragmentCustomGridAdapter;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBuyFragment extends Fragment {
    private LinearLayoutCompat ly_prog = null;
    private MainApplication mainApp;
    /**
     * Broadcast action that triggers a refresh; every matching broadcast runs myBuy again.
     */
    private String item_list_pur_service ="ifpo.load.pur.data";
    private Context ctx;
    private Activity act;
    private DBUtilities db;
    private GridView simpleGrid;
    private ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> dataList;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ctx=getActivity();
        act=getActivity();
        mainApp = (MainApplication) requireActivity().getApplication();
          db = mainApp.getDB();
        View root = inflater.inflate(R.layout.fragment_my_buy, container, false);
        simpleGrid = (GridView) root.findViewById(R.id.simpleGridView);
        // The receiver is registered before the first myBuy, so a broadcast sent during that load
        // is also handled.
        getActivity().registerReceiver(ReceivefromPurService, new IntentFilter(item_list_pur_service));
        myBuy();
        return root;
    }
    /**
     * Refreshes on the main thread; any exception is printed so that a failed load does not crash
     * the receiver.
     */
    private BroadcastReceiver ReceivefromPurService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                myBuy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void myBuy() {
        try {
            JSONObject jobjPurJson = new JSONObject();
            jobjPurJson.put("type","purchase_my_post");
            // Asks for records whose key5 field matches the query object, ordered by upddts
            // descending and limited to 3, so only the three most recent posts come back.
            JSONArray jsonNoSQLPUR = db.getNOSQLDataDynQryOrderByNLimit("key5",jobjPurJson,"upddts","DESC",3);
            JSONObject jobjList = new JSONObject();
            HashMap<String, ArrayList<HashMap<String, String>>> parentHashMap = new HashMap<>();
            ArrayList<HashMap<String, String>> transactionsMap = new ArrayList<>();
            for (int i = 0; i < jsonNoSQLPUR.length(); i++) {
                // Each entry is read as text and parsed again, so entries stored either as JSON
                // strings or as objects become a JSONObject.
                JSONObject jsonObject = new JSONObject(jsonNoSQLPUR.getString(i));
                transactionsMap.add(Util.toMap(jsonObject));
            }
            // A new adapter is built on every refresh, replacing the grid's previous one.
            MyFragmentCustomGridAdapter adapter = new MyFragmentCustomGridAdapter(ctx,R.id.cardView);
            simpleGrid.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered; the empty catch absorbs
            // that, but it also skips clearing the selected item.
            getActivity().unregisterReceiver(ReceivefromPurService);
            mainApp.setjOBJAllSelectItem(null);
        } catch (Exception ex) {
        }
    }
}
