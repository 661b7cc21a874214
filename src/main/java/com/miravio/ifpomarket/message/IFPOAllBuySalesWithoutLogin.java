/*
 * Shows one customer's sales items or buy requests from the local store, chosen with a spinner, on
 * a screen that doesn't require sign-in. The customer comes from mainApp.getCust(); without one,
 * the activity shows a toast and finishes. syncSalesData sends two server requests, for sale data
 * and for purchase data, and both reply on item_list_service. The receiver on that action re-reads
 * the local store through loadSalesData, so one sync can reload the list twice. The message button
 * only asks the user to sign in, and the receiver for message replies does nothing.
 */
package com.miravio.ifpomarket.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOAllBuySalesWithoutLogin extends AppCompatActivity {

    Activity act;
    DBUtilities db;
    MainApplication mainApp;
    private Toolbar app_bar;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    private RecyclerView upcm_apnt;
    String item_list_service = "ifpo.cust.item.list";
    String item_msg_service = "ifpo.item.messge";
    TextView empty_view;
    HashMap<String, String> mapCust = null;
    MultiSelectCustomAdapterWithImage mAdapter = null;
    /**
     * Replaced with a fresh list on each loadSalesData call, not cleared in place.
     */
    private ArrayList<ItemObject> itemArryList = new ArrayList<>();
    JSONArray jArryData = new JSONArray();
    String _cust_seq_no = null;

    Spinner type;
    AppCompatButton btnget;
    LinearLayout ly_pwd;

    RadioGroup rg_msgfor;
    FloatingActionButton fab_msg;

    TextInputEditText msg_body;
    TextView btn_cncl;
    AppCompatButton btn_ok;


    /**
     * Both sync requests reply on this action, so each reply triggers its own reload from the
     * local store.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                loadSalesData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver ReceivefromServiceMsg = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_client_sale_pur_list_details);
        act = this;
        empty_view=(TextView)findViewById(R.id.empty_view);
        mainApp = (MainApplication) getApplicationContext();
        mapCust = mainApp.getCust();
        // With no customer there is nothing to query. The return after finish stops the rest of
        // onCreate, which reads mapCust, from running.
        if(mapCust == null){
            Toast.makeText(act,"Select Customer Again",Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // This sequence number is matched against key3 in loadSalesData and is used as to_id in
        // loadMsgPopup.
        _cust_seq_no=mapCust.get("_seq_no");
        db = mainApp.getDB();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        app_bar.setTitle(mapCust.get("cust_name"));
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);
        type= (Spinner) findViewById(R.id.type);
        JSONArray jArryType=new JSONArray();
        jArryType.put("Sales Item");
        jArryType.put("Buy Request");
        // loadSalesData compares the selected item against these exact labels, so changing a label
        // here needs the same change there.
        Util.setDropDownNoSelect(jArryType, type,act);
        btnget= (AppCompatButton) findViewById(R.id.btnget);
        // Get fetches from the server rather than only re-reading. The current spinner choice
        // shows up when the reply broadcast calls loadSalesData.
        btnget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncSalesData();
            }
        });

        ly_pwd = (LinearLayout) findViewById(R.id.ly_pwd);
        rg_msgfor = (RadioGroup)findViewById(R.id.rg_msgfor);
        fab_msg = (FloatingActionButton) findViewById(R.id.fab_msg);

        // Shows stored data right away, before any receiver is registered. It needs the spinner to
        // be filled already, because loadSalesData reads its selection.
        loadSalesData();

        // Messaging requires sign-in, so this button only shows a toast.
        fab_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(act,"Please SignIn to Send Message",Toast.LENGTH_LONG).show();
            }
        });

        btn_cncl= (TextView) findViewById(R.id.btn_cncl);
        btn_ok= (AppCompatButton) findViewById(R.id.btn_ok);
        msg_body= (TextInputEditText) findViewById(R.id.msg_body);
        IntentFilter intfil = new IntentFilter();
        intfil.addAction(item_list_service);
        ContextCompat.registerReceiver(this, ReceivefromService, new IntentFilter(intfil), ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter intfilMsg = new IntentFilter();
        intfilMsg.addAction(item_msg_service);
        ContextCompat.registerReceiver(this, ReceivefromServiceMsg, new IntentFilter(intfilMsg), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Sent after the receivers are registered so that the replies are caught.
        syncSalesData();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh menu is expected to carry R.id.sync, which onOptionsItemSelected turns into
        // a sync.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromServiceMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        if (menuItem.getItemId() == R.id.sync) {
            syncSalesData();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The two requests share one reply action, and each reply reloads the list, so the screen may
     * redraw twice per sync.
     */
    public void syncSalesData(){
        Util util = new Util();
        util.callComplexServiceReturn(act, ly_prog, reltv, "get_all_sale_data_for_dvc", item_list_service, null, new JSONObject(), null, mainApp, false);
        util = new Util();
        util.callComplexServiceReturn(act, ly_prog, reltv, "get_all_purchase_data_for_dvc", item_list_service, null, new JSONObject(), null, mainApp, false);
    }

    /**
     * Builds an equality query from the spinner label. For example, "Buy Request" gives type
     * all_purchase_data, key3 set to the customer number and status ACT. A label matching neither
     * branch leaves mJArr empty, so the empty view shows.
     */
    private void loadSalesData() {
        try {
            JSONArray mJArr=new JSONArray();
            String tag= type.getSelectedItem().toString();
            if(tag.equalsIgnoreCase("Sales Item")){
                JSONObject json2 = new JSONObject();
                json2.put("type","all_sales_data");
                json2.put("key3",_cust_seq_no);
                json2.put("status","ACT");
                mJArr=   db.getNOSQLDataDynQry("key5", json2, null, null);
            }else if(tag.equalsIgnoreCase("Buy Request")){
                JSONObject json3 = new JSONObject();
                json3.put("type","all_purchase_data");
                json3.put("key3",_cust_seq_no);
                json3.put("status","ACT");
                mJArr=   db.getNOSQLDataDynQry("key5", json3, null, null);
            }
            itemArryList=new ArrayList<>();
            for(int i=0;i<mJArr.length();i++){
                // Concatenating with "" turns each entry, whether a string or an object, into text
                // before parsing, so both forms give a JSONObject.
                JSONObject subJobj=new JSONObject("" + mJArr.get(i));
                itemArryList.add(new ItemObject(subJobj));
            }

            // The empty view shows only when no rows were read; with three rows it hides, and the
            // label reads "Total : 3".
            if(itemArryList.size() >0){
                empty_view.setVisibility(View.GONE);
            }else{
                empty_view.setVisibility(View.VISIBLE);
            }
            int sz=itemArryList.size();
            TextView tot_count=(TextView)findViewById(R.id.tot_count);
            tot_count.setText("Total : "+sz);
            // The adapter and layout manager are created again on every load.
            mAdapter = new MultiSelectCustomAdapterWithImage(itemArryList, act,db,mainApp);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(mAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each selected item's object becomes one entry of item_arry. to_id is the viewed customer's
     * _seq_no, and from_id comes from mainApp.getSeqNo().
     */
    private void loadMsgPopup(final ArrayList<ItemObject> selectItems) {
        ly_pwd.setVisibility(View.VISIBLE);
        btn_cncl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ly_pwd.setVisibility(View.GONE);
                msg_body.setText("");
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = msg_body.getText().toString();
                if (msg.trim().isEmpty()) {
                    msg_body.setError("Enter Message");
                    return;
                }
                String item_tag_fg = Util.getRadioString(rg_msgfor, act);
                if (item_tag_fg.isEmpty()) {
                    Toast.makeText(act, "Select Message for", Toast.LENGTH_LONG).show();
                    return;
                }
                // Wraps the customer map as a JSONObject so parseLong can read "_seq_no" from it.
                JSONObject joBj = new JSONObject(mapCust);
                JSONObject post = new JSONObject();
                long to_id = Util.parseLong(joBj,"_seq_no");
                try {
                    post.put("to_id", to_id);
                    Long from_id = mainApp.getSeqNo();
                    // from_id is a boxed Long, so put(String, Object) is chosen. A null value
                    // removes the key, leaving from_id out of the post.
                    post.put("from_id", from_id);
                    JSONArray JArry = new JSONArray();
                    for (int i = 0; i < selectItems.size(); i++) {
                        ItemObject itemObject = selectItems.get(i);
                        JArry.put(itemObject.getItemObj());
                    }
                    post.put("item_arry", JArry);
                    post.put("msg_body", msg);
                    post.put("tag", item_tag_fg);
                    // The reply on item_msg_service reaches ReceivefromServiceMsg, whose body is
                    // empty.
                    new Util().callDirectComplexService(act, ly_prog, reltv, "insert_message_data", item_msg_service, null, null, null, mainApp, post);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start, onCreate and this call together send four requests, two per
        // syncSalesData.
        syncSalesData();
    }
}
