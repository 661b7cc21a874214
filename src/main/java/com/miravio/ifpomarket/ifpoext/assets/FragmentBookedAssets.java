/*
 * Queries the local store for booked-asset rows and shows them in a list with a total and a last
 * sync time, and lets the user request the booking list again from the server. It takes the same
 * path as FragmentAssets: onCreateView registers brAssets, wires the sync button and calls
 * loadList, and each broadcast of the brAssetsAll action reloads the list. loadList here also
 * keeps the previous row count in the settings store under count_boookd_asst_syncdesk. It shows a
 * toast when that count changes and writes the new count back after each load that gets past the
 * query. Tapping a row hands its map to the application object.
 */
package com.miravio.ifpomarket.ifpoext.assets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.assets.adapter.CustomBookedAssetsListAdapter;
import com.miravio.ifpomarket.timeline.CustomBroadcastFeedlistAdapter;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inflates the same assets_fragment layout as FragmentAssets, so every view id looked up below
 * comes from that layout.
 */
public class FragmentBookedAssets extends Fragment {

    Context ctx;
    Activity act;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView, tot_count_size;
    MaterialButton syn;
    LinearLayout ly_prog;

    /**
     * Replaced on every loadList call; the click handler reads the live adapter from recyclerView.
     */
    CustomBookedAssetsListAdapter mAdapter;
    private DBUtilities db;
    JSONArray jArryData;
    private MainApplication cloziApp;

    CustomBroadcastFeedlistAdapter cAdapter;
    CustomBroadcastFeedlistAdapter adapterFeed;
    ArrayList<HashMap<String, String>> modelFeedArrayList = new ArrayList<HashMap<String, String>>();
    private SearchView srch;

    /* Broadcast action used to notify that synced booked assets data was received */
    private String brAssetsAll = "ifpo.bkdasst.all";


    /**
     * Each brAssetsAll broadcast runs loadList, which may show its own count-change toast before
     * this green one.
     */
    BroadcastReceiver brAssets = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadList();
            Util.customToastshow(act, "Asstes Updated", Color.GREEN, Toast.LENGTH_LONG);
        }
    };

    public FragmentBookedAssets() {

    }

    /**
     * onCreateView reads both act and ctx, and falls back to the host activity when they were
     * not passed here.
     */
    public FragmentBookedAssets(Context ctx, Activity act) {
        this.ctx = ctx;
        this.act = act;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.assets_fragment, container, false);
        // The no-argument constructor leaves act and ctx null, so both are filled from the host
        // before act.getApplication() is called.
        if (act == null) act = getActivity();
        if (ctx == null) ctx = getContext();
        this.cloziApp = (MainApplication) act.getApplication();
        db = cloziApp.getDB();
        // Listens on ctx for the brAssetsAll action so that the reply to a booking sync request
        // reloads the list.
        ctx.registerReceiver(brAssets, new IntentFilter(brAssetsAll));

        tot_count_size = (TextView) view.findViewById(R.id.tot_count);
        ly_prog = (LinearLayout) view.findViewById(R.id.ly_prog);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.ly_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        syn = (MaterialButton) view.findViewById(R.id.syn);
        syn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject jObj = new JSONObject();
                // The same key feeds the Last Sync label in loadList.
                String lastSyncTS = DBUtilities.getValue4Key("get_master_asset_booking_list_data_for_device_last_sync_ts");

                // A missing value leaves the body empty, and one that does not parse as a long is
                // logged and left out, so last_ts is present only as a number.
                if (lastSyncTS != null) {
                    try {
                        jObj.put("last_ts", Long.parseLong(lastSyncTS));
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // brAssetsAll is passed as the action that brAssets listens for.
                new Util().callComplexService(act, ly_prog, null, "get_master_asset_booking_list_data_for_device", brAssetsAll, null, jObj, null, cloziApp);
            }
        });

        View fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The count comparison in loadList runs on this first load too, so opening the page can
        // itself show the updated toast.
        loadList();
        listLisner();
        return view;
    }

    @Override
    public void onResume() {
        // Registered on the activity while the page is in the foreground; onPause removes exactly
        // this registration.
        getActivity().registerReceiver(brAssets, new IntentFilter(brAssetsAll));
        super.onResume();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(brAssets);
        super.onPause();
    }

    /**
     * Ends the registration made in onCreateView, which a page that never resumed (the pager's
     * other tab) still holds. A page that paused has already dropped it there, so the throw
     * for a receiver that is not registered is caught.
     */
    @Override
    public void onDestroyView() {
        try {
            ctx.unregisterReceiver(brAssets);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    private void loadList() {
        ArrayList dataList;
        try {
            JSONObject jObjQry = new JSONObject();
            jObjQry.put("type", "boookd_asst_syncdesk");
            jObjQry.put("status", "ACT");
            // Uses the same query shape as the assets page, but with its own type value and key1.
            dataList = db.getNOSQLDataDynQryArryList("key1", jObjQry);

            String total_size = "Total : " + dataList.size();
            // Stays -1 unless a positive value parses, so the Last Sync line is skipped when no
            // sync time is stored.
            long last_ts = -1;
            String lastSyncTS = DBUtilities.getValue4Key("get_master_asset_booking_list_data_for_device_last_sync_ts");

            if (lastSyncTS != null && !lastSyncTS.isEmpty()) {
                try {
                    last_ts = Long.parseLong(lastSyncTS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (last_ts > 0) {

                total_size += "\n Last Sync : " + Util.getDate(last_ts);


            }
            tot_count_size.setText(total_size);

            // The empty view is hidden here when rows exist and shown when there are none.
            if (dataList.size() > 0)
                emptyView.setVisibility(View.GONE);
            else
                emptyView.setVisibility(View.VISIBLE);
            // A new adapter on every call, so listLisner must read it back from recyclerView.
            mAdapter = new CustomBookedAssetsListAdapter(dataList);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(ctx);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(ctx, R.drawable.custom_divider));
            // Drops the divider from an earlier call so that reloads keep only one divider.
            if (recyclerView.getItemDecorationCount() > 0)
                recyclerView.removeItemDecorationAt(0);
            recyclerView.addItemDecoration(dividerItemDecoration);

            // An empty result stops here after storing "0", so the next load with rows differs
            // from it and shows the updated toast: a stored "0" against 3 rows gives "0" versus
            // "3".
            if (dataList.size() == 0) {
                Util.customToastshow(act, "No Data", Color.YELLOW, Toast.LENGTH_SHORT);
                db.insertSettingNameValue("count_boookd_asst_syncdesk", dataList.size() + "");
                return;
            }

            // Notify when the stored item count differs from the current one
            try {
                // Counts are stored and compared as decimal strings: a stored "5" with 7 rows
                // gives a toast and stores "7", and a later load of 7 rows matches and shows
                // nothing.
                String totP = DBUtilities.getValue4Key("count_boookd_asst_syncdesk");

                if (!totP.equalsIgnoreCase(dataList.size() + ""))
                    Util.customToastshow(act, "Booked Assets list updated", Color.GREEN, Toast.LENGTH_SHORT);

                db.insertSettingNameValue("count_boookd_asst_syncdesk", dataList.size() + "");
            } catch (Exception e) {
                // This fallback runs when the read or the compare throws, for example when a null
                // totP makes equalsIgnoreCase fail. It seeds "0" and repeats the check, so any
                // non-empty list then shows the toast once and stores its count: with 4 rows, "0"
                // differs from "4".
                try{db.insertSettingNameValue("count_boookd_asst_syncdesk", 0 + "");
                    String totP = DBUtilities.getValue4Key("count_boookd_asst_syncdesk");

                    if (!totP.equalsIgnoreCase(dataList.size() + ""))
                        Util.customToastshow(act, "Booked Assets list updated", Color.GREEN, Toast.LENGTH_SHORT);

                    db.insertSettingNameValue("count_boookd_asst_syncdesk", dataList.size() + "");
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void listLisner() {
        // Added once from onCreateView; a repeat call would stack another listener.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(ctx, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Read back because loadList may have replaced the adapter since this listener was
                // created; position indexes that adapter's list.
                mAdapter = (CustomBookedAssetsListAdapter) recyclerView.getAdapter();
                HashMap<String, String> model = mAdapter.getList().get(position);
                cloziApp.setHolderMap(model);


            }

            @Override
            public void onLongClick(View view, int position) {
                Toast.makeText(ctx, "Long press on position :" + position, Toast.LENGTH_LONG).show();
            }
        }));
    }
}
