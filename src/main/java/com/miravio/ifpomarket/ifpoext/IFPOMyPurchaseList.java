/*
 * Shows the signed-in customer's purchases in a list. Each resume clears the sale item held by the
 * application object and requests the list through Util.callDirectComplexService, tagging the
 * request with the action "ifpo.my.purchase.list". The reply comes back as a broadcast with that
 * action, and the receiver registered in onCreate parses its allentity.arr array into row maps for
 * CustomSalesItemListAdapter. Tapping a row stores that row as JSON in the application object and
 * opens the purchase details screen. The refresh menu item runs the same request again.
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
import android.widget.Toast;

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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOMyPurchaseList extends AppCompatActivity {

    Activity act;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;

    DBUtilities db;
    MainApplication mainApp;
    private RecyclerView upcm_apnt;
    private Toolbar app_bar;
    /**
     * One string serves as both the request tag passed to the service call and the broadcast
     * action the receiver listens for, so the two must stay equal.
     */
    String item_list_service="ifpo.my.purchase.list";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_my_purchase_list);
        act=this;
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);

        IntentFilter intents = new IntentFilter();
        intents.addAction(item_list_service);
        // The receiver is registered as not exported, so only broadcasts from inside this app
        // reach it. It is unregistered in onDestroy.
        ContextCompat.registerReceiver(this, ReceivefromService, intents, ContextCompat.RECEIVER_NOT_EXPORTED);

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

            // An exception from unregistering is only printed, so super.onDestroy still runs.
            unregisterReceiver(ReceivefromService);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        // Both menu branches also fall through to the super call. For home this happens after
        // finish has been requested.
        if (menuItem.getItemId() == R.id.sync) {
           syncSalesData();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Rebuilds the whole list on each reply. Every array element is turned back into a JSONObject
     * from its string form and then into a map with Util.toMap.
     */
    private void loadSalesData(JSONArray arr){
        try {
            List salesItemList = new ArrayList<HashMap<String,String>>();

            for (int i = 0; i < arr.length(); i++) {

                JSONObject _jOBJ = new JSONObject("" + arr.get(i));
                Map map = Util.toMap(_jOBJ);
                salesItemList.add(map);
            }
            // A new adapter and layout manager replace the previous ones each time, so rows from
            // an earlier load never stay on screen.
            CustomSalesItemListAdapter adapter = new CustomSalesItemListAdapter(salesItemList);

            LinearLayoutManager layoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(layoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(adapter);
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * postData carries _cust_seq_no, read from the stored cust_obj's _seq_no, when cust_obj
     * exists. Otherwise postData is sent empty, and jOBJ is always sent empty.
     */
    public void syncSalesData(){
        JSONObject postData = new JSONObject();
        String cust_obj_str = db.getValue4Key("cust_obj");
        JSONObject jOBJ = new JSONObject();
        if(cust_obj_str!=null) {
            try {
                JSONObject _jOBJ = new JSONObject(cust_obj_str);
                postData.put("_cust_seq_no", Util.parseLong(_jOBJ, "_seq_no"));
            }
            catch (JSONException exe){
                exe.printStackTrace();
            }

        }
        // Passes ly_prog as the progress view and the shared item_list_service action, so the
        // reply reaches ReceivefromService.
        new Util().callDirectComplexService(act, ly_prog, reltv,
                "get_Purchase_for_dvc",
                item_list_service,null,jOBJ,
                null, mainApp,postData);


    }

    private void listLisner() {

        upcm_apnt.addOnItemTouchListener(new RecyclerTouchListener(IFPOMyPurchaseList.this, upcm_apnt, new ClickListener() {
            @Override
            public void onClick(View view, int i) {
                CustomSalesItemListAdapter adapter = (CustomSalesItemListAdapter) upcm_apnt.getAdapter();
                // Uses the tapped position as an index into the current adapter's list, and turns
                // that row's map into the JSON handed to the details screen.
                HashMap<String, String> ResultMap = adapter.getList().get(i);
                JSONObject POIJOBJ = new JSONObject(ResultMap);
                mainApp.setjOBJSaleItem(POIJOBJ);
                Intent _intent = new Intent(IFPOMyPurchaseList.this,IFPOPurchaseDetailsActivity.class);
                startActivity(_intent);
            }
            @Override
            public void onLongClick(View view, int position) {}

        }));


    }



    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                JSONObject jobj = new JSONObject(response);
                // Only a reply with allentity containing arr reaches loadSalesData and returns
                // early. A missing key or a parse exception falls through to the failure toast.
                if(jobj.has("allentity")){
                    JSONObject jAllobj =  new JSONObject(""+jobj.get("allentity"));
                    if(jAllobj.has("arr")){
                        loadSalesData(new JSONArray(""+jAllobj.get("arr")));
                        return;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(act,"Unable to Get Data Please Try Again",Toast.LENGTH_LONG).show();

        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the held item before reloading, so an item chosen on an earlier visit does not
        // stay in the application object while the list refreshes.
        mainApp.setjOBJSaleItem(null);
        syncSalesData();
    }
}
