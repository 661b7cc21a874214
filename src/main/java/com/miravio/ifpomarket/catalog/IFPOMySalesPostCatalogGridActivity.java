/*
 * Lists the user's own active sales posts from the local store as category sections, each drawn by
 * MySalePostAllCatagoryItemDataAdapter. onCreate registers a receiver for the item_list_service
 * action and does a first local load. onResume clears the app-wide sale item and calls
 * syncSalesData, and so does the refresh menu's sync item. syncSalesData passes the stored
 * customer sequence number and that same action name to Util's service call. Each broadcast of the
 * action makes the receiver rebuild the list from the local store.
 */
package com.miravio.ifpomarket.catalog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOMySalesPostCatalogGridActivity extends AppCompatActivity {
    MainApplication mainApp;
    DBUtilities db;
    Activity act;
    private Toolbar app_bar;
    private LinearLayoutCompat ly_prog=null;
    private RecyclerView upcm_apnt;
    private RelativeLayout reltv=null;
    /**
     * This one action string is registered with the receiver and also passed to the service call,
     * so changing it here changes both sides together.
     */
    String item_list_service="ifpo.item.list";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_grid_my_sales_list);
        act=this;
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        app_bar =(Toolbar) findViewById(R.id.app_bar); setSupportActionBar(app_bar);
        upcm_apnt =(RecyclerView)findViewById(R.id.upcm_apnts);
        ly_prog=findViewById(R.id.ly_small_prog);
        // Registering here pairs the receiver with the activity's lifetime, because onDestroy
        // unregisters it.
        IntentFilter itf = new IntentFilter();
        itf.addAction(item_list_service);
        registerReceiver(ReceivefromService, itf);
        listLisner();
        loadSalesData();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }
    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it keeps super.onDestroy reachable.
        try{
            unregisterReceiver(ReceivefromService);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both checks fall through, so the result is whatever the superclass returns for the item.
        if (item.getItemId() == android.R.id.home) finish();
        if (item.getItemId() == R.id.sync) { syncSalesData();}
        return super.onOptionsItemSelected(item);
    }
    private void listLisner() {
    }

    // Groups the locally stored active sales posts by category name
    private void loadSalesData() {
        try{
            // Matches stored records whose type is sales_my_post and status is ACT; each element
            // of the result is one post as a JSON string.
            JSONObject jmf=new JSONObject();
            jmf.put("type","sales_my_post");
            jmf.put("status","ACT");
            JSONArray results = db.getNOSQLDataDynQry("key5",jmf,null,null);
            JSONObject result_Obj = new JSONObject();
            JSONObject jPost = new JSONObject();
            HashMap<String,ArrayList<HashMap<String, String>>> catVals=new HashMap<>();
            ArrayList<HashMap<String, String>> pushItems=new ArrayList<>();
            // For example, posts with cat_nm Fruit, Fruit and Grain give catVals {Fruit: [post1,
            // post2], Grain: [post3]}.
            for (int i = 0; i < results.length(); i++) {
                jPost = new JSONObject(results.getString(i));
                String cat_nm=Util.parseString(jPost,"cat_nm");
                HashMap<String, String>it=Util.toMap(jPost);
                pushItems=new ArrayList<>();
                // An existing category's list is fetched and appended to in place, so the put
                // below only adds something for a first-seen category.
                if(catVals.containsKey(cat_nm)){
                    pushItems=catVals.get(cat_nm);
                }
                pushItems.add(it);
                catVals.put(cat_nm,pushItems);
            }
            // Each category gets its own one-entry map because the adapter reads the first key of
            // each map as the section title; section order follows HashMap iteration, not name
            // order.
            ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> finalizedCatVals=new ArrayList<>();
            for(String cat: catVals.keySet()){
                pushItems=catVals.get(cat);
                HashMap<String, ArrayList<HashMap<String, String>>> mitemst = new HashMap<>();
                mitemst.put(cat, pushItems);
                finalizedCatVals.add(mitemst);
            }
            // A new adapter replaces the old one on every call, so each reload rebuilds every
            // section.
            MySalePostAllCatagoryItemDataAdapter sadp = new MySalePostAllCatagoryItemDataAdapter(act,db, upcm_apnt, finalizedCatVals);
            upcm_apnt.setLayoutManager(new LinearLayoutManager(act,LinearLayoutManager.VERTICAL,false));
            upcm_apnt.setAdapter(sadp);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Without a stored cust_obj, no request is sent: a toast is shown and the activity closes. If
     * the stored value fails to parse, the request still goes out, but without _cust_seq_no.
     */
    public void syncSalesData(){
        JSONObject body=new JSONObject();
        String trxcustinf=DBUtilities.getValue4Key("cust_obj");
        JSONObject tcustDet=new JSONObject();
        if(trxcustinf!=null){
            try {
                tcustDet=new JSONObject(trxcustinf);
                body.put("_cust_seq_no", Util.parseLong(tcustDet,"_seq_no"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new Util().callComplexServiceReturn(act,ly_prog,reltv,"get_sale_my_post_for_dvc",item_list_service,null,body,null,mainApp,false);
        }
        else {
            Toast.makeText(act, "Customer Details not Found", Toast.LENGTH_LONG).show();
            finish();
        }
    }
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        // The intent's contents are ignored; every matching broadcast triggers a full reload from
        // the local store.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                loadSalesData();
            }  catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // This clears the slot the sale adapter fills before it opens a details screen. A sync
        // then runs on every resume, including the first one right after onCreate.
        mainApp.setjOBJSaleItem(null);
        syncSalesData();
    }
}
