/*
 * Shows the customer's own purchase posts stored locally, grouped by category. loadPurchaseData
 * reads active purchase_my_post rows, buckets them by "cat_nm" and gives
 * MyPurchasePostAllCatagoryItemDataAdapter a list of single-entry category maps. onResume clears
 * the shared sale selection and calls syncSalesData, which requests the customer's posts using the
 * stored cust_obj; the answer on item_list_service reloads the list. Without a stored customer,
 * the screen shows a message and closes.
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
import androidx.core.content.ContextCompat;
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

public class IFPOMyPurPostCatalogGridActivity extends AppCompatActivity {
    private Toolbar app_bar;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    Activity act;
    MainApplication mainApp;
    DBUtilities db;
    private RecyclerView upcm_apnt;


    String item_list_service="ifpo.item.list";

    /**
     * Reloads from local storage on any item_list_service broadcast, regardless of the intent's
     * contents.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            loadPurchaseData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_grid_my_sales_list);

        act = IFPOMyPurPostCatalogGridActivity.this;
        mainApp = (MainApplication) getApplicationContext();
        db= mainApp.getDB();

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        app_bar.setTitle(R.string.my_pur_post);

        listLisner();
        setSupportActionBar(app_bar);
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        IntentFilter newIntentFilter = new IntentFilter();
        newIntentFilter.addAction(item_list_service);
        ContextCompat.registerReceiver(this, ReceivefromService, newIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        loadPurchaseData();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(ReceivefromService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id1 = item.getItemId();
        if (id1 == android.R.id.home){
            finish();
        }
        if (item.getItemId() == R.id.sync) {
            syncSalesData();
        }
        return super.onOptionsItemSelected(item);
    }
    private void loadPurchaseData(){
        try {

            JSONObject data=new JSONObject();
            data.put("type","purchase_my_post");
            data.put("status","ACT");
            // Each row is read back as JSON text and parsed again in the loop below.
            JSONArray list = db.getNOSQLDataDynQry("key5", data,null,null);

            JSONObject jbCst=new JSONObject();
            JSONObject jbInt=new JSONObject();
            HashMap<String,ArrayList<HashMap<String,String>>> hsh=new HashMap<String, ArrayList<HashMap<String, String>>>();
            HashMap<String,String> hsh1=new HashMap<String, String>();
            ArrayList<HashMap<String, String>> allAhsh = new ArrayList<HashMap<String,String>>();
            String cat_key;
            // group the posts by category name
            for (int i=0;i<list.length();i++){
                jbInt=new JSONObject(list.getString(i));
                cat_key= Util.parseString(jbInt,"cat_nm");
                hsh1= Util.toMap(jbInt);
                // A fresh list is made for each row, then replaced by the existing one when the
                // category was already seen. For example, posts in Seeds, Tools, Seeds give Seeds
                // two entries and Tools one, in read order.
                allAhsh=new ArrayList<HashMap<String, String>>();
                if(hsh.containsKey(cat_key)){
                    allAhsh=hsh.get(cat_key);
                }
                allAhsh.add(hsh1);
                hsh.put(cat_key,allAhsh);
            }
            ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> catList = new ArrayList<HashMap<String,ArrayList<HashMap<String,String>>>>();
            // HashMap iteration order is unspecified, so categories do not appear in the order the
            // rows were read.
            for (String key : hsh.keySet()) {
                HashMap<String , ArrayList<HashMap<String ,String>>>  beanNodeTemp =   new HashMap<String , ArrayList<HashMap<String ,String>>>();
                beanNodeTemp.put(key, hsh.get(key));
                catList.add(beanNodeTemp);

            }

            MyPurchasePostAllCatagoryItemDataAdapter adapter = new MyPurchasePostAllCatagoryItemDataAdapter(act,db, upcm_apnt, catList);
            LinearLayoutManager llm = new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false);
            upcm_apnt.setLayoutManager(llm);
            upcm_apnt.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void syncSalesData() {
        JSONObject jArg=new JSONObject();
        JSONObject jsonObject=new JSONObject();
        // The stored customer object is the only source of the customer number sent with the
        // request.
        String cust_obj=db.getValue4Key("cust_obj");

        if (null != cust_obj) {
            try {
                jsonObject=new JSONObject(cust_obj);
                // If cust_obj fails to parse, jArg stays empty but the request below is still
                // sent.
                jArg.put("_cust_seq_no", Util.parseLong(jsonObject,"_seq_no"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // reltv is never assigned here, so null is passed. The answer on item_list_service
            // triggers loadPurchaseData.
            new Util().callComplexServiceReturn(act,ly_prog,reltv,"get_purchase_my_post_for_dvc",item_list_service,null,jArg,null,mainApp,false);


        }else{
            // Called from onResume, so a missing customer closes the screen as soon as it comes to
            // the foreground.
            Toast.makeText(act,"Customer Details not Found",Toast.LENGTH_LONG).show();
            finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        mainApp.setjOBJSaleItem(null);
        // Every resume, including the first after onCreate, requests the customer's posts;
        // onCreate has already shown the local copy.
        syncSalesData();

    }
    private void listLisner() {
    }
}
