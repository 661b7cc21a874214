/*
 * Shows the signed-in customer's active sale posts as a list and opens a detail screen for the
 * tapped post. Each resume clears the selected item held on the application object and asks a
 * remote service for this customer's posts, passing the action string item_list_service. A
 * receiver registered in onCreate for that same action rebuilds the list from local rows of type
 * sales_my_post with status ACT. A tap copies the chosen row onto the application object before
 * starting IFPOSalesDetailsActivity.
 */
package com.miravio.ifpomarket.ifpoext;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.util.ClickListener;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.RecyclerTouchListener;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IFPOMySalesList extends AppCompatActivity {
    Activity act;
    MainApplication mainApp;
    DBUtilities db;
    private Toolbar app_bar;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    private RecyclerView upcm_apnt;
/**
 * One action string is used both for the service call and for the receiver's filter, so the two
 * must stay equal or the list is never rebuilt.
 */
String item_list_service="ifpo.item.list";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_my_sales_list);
        act = this;
        mainApp = (MainApplication) getApplicationContext();

        db = mainApp.getDB();

       setSupportActionBar(app_bar = (Toolbar) findViewById(R.id.app_bar));
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(item_list_service);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app; the receiver
        // stays registered from here until onDestroy.
        ContextCompat.registerReceiver(this, ReceivefromService, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        listLisner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the catch keeps onDestroy from failing and still reaches
            // super.onDestroy.
            unregisterReceiver(ReceivefromService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button closes the screen, and the item still falls through to the superclass
        // handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }



    public void syncSalesData() {

        JSONObject jOBJ = new JSONObject();
        try {
            // The customer's sequence number goes out as _cust_seq_no so the request is scoped to
            // this customer's own posts.
            jOBJ.put("_cust_seq_no", (mainApp.getSeqNo()));
            new Util().callComplexServiceReturn(act, ly_prog, null, "get_sale_my_post_for_dvc", item_list_service, null, jOBJ, null, mainApp, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void listLisner() {

        upcm_apnt.addOnItemTouchListener(new RecyclerTouchListener(IFPOMySalesList.this, upcm_apnt, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                    // The position indexes the backing list of the adapter installed by
                    // loadMySalesData, so the row shown and the row read are the same map.
                    HashMap<String, String> entity_list_view_item = ((CustomSalesItemListAdapter) upcm_apnt.getAdapter()).getList().get(position);
                    // JSONObject(Map) turns each string entry of the row into one JSON property.
                    JSONObject jOBJSelectedItem = new JSONObject(entity_list_view_item);
                    mainApp.setjOBJSaleItem(jOBJSelectedItem);
                    Intent itt = new Intent(IFPOMySalesList.this, IFPOSalesDetailsActivity.class);
                    startActivity(itt);


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the selection on every resume means returning from the detail screen starts
        // with no item chosen; a fresh sync follows.
        mainApp.setjOBJSaleItem(null);
        syncSalesData();

    }




    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


                    // The intent's contents are ignored; any broadcast on the action reloads the
                    // list from the local store.
                    loadMySalesData();

        }
    };


    private void loadMySalesData() {
        try {
            JSONObject jOBJFilter = new JSONObject();
            jOBJFilter.put("type", "sales_my_post");
            jOBJFilter.put("status", "ACT");

            // Only rows that match both filter entries, type sales_my_post and status ACT, are
            // read.
            ArrayList<HashMap<String, String>> notificationList = db.getNOSQLDataDynQryArryList("key5", jOBJFilter);
            // Each reload installs a new adapter, layout manager and animator, replacing the whole
            // previous list rather than updating it.
            CustomSalesItemListAdapter mAdapter = new CustomSalesItemListAdapter(notificationList);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
