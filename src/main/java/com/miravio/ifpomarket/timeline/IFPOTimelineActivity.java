package com.miravio.ifpomarket.timeline;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The FPO timeline: the feed's posts (text, pictures, documents), newest first. The rows come
 * through the sync engine (ws_tag FEED_TAG, stored as FEED_TYPE in the key1 table) and the reply
 * is announced on BROADCAST_FEED_UPDATE, which reloads the list.
 */
public class IFPOTimelineActivity extends AppCompatActivity {

    public static final String BROADCAST_FEED_UPDATE = "ifpo.timeline.feed";
    static final String FEED_TAG = "get_timeline_feed_for_dvc";
    static final String FEED_TYPE = "timeline_feed";

    Activity act;
    MainApplication mainApp;
    DBUtilities db;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    LinearLayoutCompat ly_prog;
    CustomBroadcastFeedlistAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ifpo_timeline);
        act = this;
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        Toolbar app_bar = (Toolbar) findViewById(R.id.app_bar);
        app_bar.setTitle(R.string.msg_timeline_title);
        setSupportActionBar(app_bar);

        recyclerView = (RecyclerView) findViewById(R.id.rv_feed);
        recyclerView.setLayoutManager(new LinearLayoutManager(act));
        emptyView = (TextView) findViewById(R.id.empty_view);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_feed);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(false);
                syncFeed();
            }
        });

        ContextCompat.registerReceiver(this, brFeed, new IntentFilter(BROADCAST_FEED_UPDATE),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        loadFeed();
        syncFeed();
    }

    private void syncFeed() {
        JSONObject qry = new JSONObject();
        try {
            qry.put("_seq_no", mainApp.getSeqNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Util().callComplexServiceReturn(act, ly_prog, null, FEED_TAG, BROADCAST_FEED_UPDATE,
                null, qry, null, mainApp, false);
    }

    private void loadFeed() {
        JSONObject jParam = new JSONObject();
        try {
            jParam.put("type", FEED_TYPE);
            jParam.put("status", "ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<HashMap<String, String>> feed = db.getNOSQLDataDynQryArryList("key1", jParam);
        Collections.sort(feed, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> a, HashMap<String, String> b) {
                return Long.compare(Util.parseLong(new JSONObject(b), "updt_ts"),
                        Util.parseLong(new JSONObject(a), "updt_ts"));
            }
        });
        emptyView.setVisibility(feed.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter = new CustomBroadcastFeedlistAdapter(act, feed, BROADCAST_FEED_UPDATE, db, act);
        recyclerView.setAdapter(mAdapter);
    }

    private BroadcastReceiver brFeed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFeed();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.mnu_sync || item.getItemId() == R.id.sync) {
            syncFeed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(brFeed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
