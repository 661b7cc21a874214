/*
 * Shows one sales post held in MainApplication, lists purchase records tied to it from the local
 * store, and lets the vendor edit, delete, share or send a message about a listed record. onCreate
 * reads the selected item and the current customer from MainApplication, binds the views and
 * registers four local receivers, one for each action string in the fields. Each Util service call
 * is given one of those strings, and the receiver registered for it handles the result. A list
 * refresh (ReceivefromService or onResume) rebuilds the list from the local query. The adapter is
 * handed item_popup_service, and broadcasts on that action open the message panel, whose send goes
 * out on item_msg_service.
 */
package com.miravio.ifpomarket.ifpoext.vendr_dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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

import com.google.android.material.textfield.TextInputEditText;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.CustomProcpectsClientListAdapter;
import com.miravio.ifpomarket.ifpoext.IFPostEditProduceSalesDemo;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorMySalesAddedDetailsActivity extends AppCompatActivity {

    private Toolbar app_bar;
    private RecyclerView upcm_apnt;
    Activity act;
    DBUtilities db;
    MainApplication mainApp;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    /**
     * These action names serve as broadcast filters as well as service tags: each is passed to a
     * Util call and registered for a receiver below, so the two uses must stay identical.
     */
    String item_list_service = "ifpo.item.list";
    String item_delete_service = "ifpo.item.delete";
    String item_msg_service = "ifpo.item.messge";
    String item_popup_service = "ifpo.popup.messge";

    /**
     * Copied from MainApplication once in onCreate; the delete and share handlers read this copy,
     * while showDetails reads the application value again.
     */
    JSONObject jObjItem = null;
    /**
     * Both stay null if their getString fails. The item number filters purchase records by key4,
     * and the customer number excludes records whose key3 matches it.
     */
    String _item_seq_no;
    String _cust_seq_no;

    TextView emptyView;

    LinearLayout ly_pwd;
    TextView btn_cncl;
    AppCompatButton btn_ok;
    TextView item_nm;
    TextView item_price;
    TextView qty;
    TextView desc;
    TextView variety;
    TextView frmng_typ;
    RadioGroup rg_msgfor;
    ImageView edit;
    ImageView delete;
    ImageView share;
    TextInputEditText msg_body;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_my_sales_added_details);



        emptyView = (TextView) findViewById(R.id.empty_view);

        act = this;
        mainApp = ((MainApplication) (getApplicationContext()));
        jObjItem = mainApp.getjOBJSaleItem();
        // With no selected item there is nothing to query or show, so the activity closes before
        // any view is bound or receiver registered.
        if(jObjItem ==null){
            Toast.makeText(act,"Select Item Again",Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        try {
            _item_seq_no = jObjItem.getString("_item_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db = mainApp.getDB();
        JSONObject joBJCustomer = mainApp.getJoBJCustomer();
        try {
            _cust_seq_no = joBJCustomer.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);

        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);

        ly_pwd = (LinearLayout) findViewById(R.id.ly_pwd);
        msg_body = (TextInputEditText) findViewById(R.id.msg_body);
        btn_cncl = (TextView) findViewById(R.id.btn_cncl);
        btn_ok = (AppCompatButton) findViewById(R.id.btn_ok);
        item_nm = (TextView)findViewById(R.id.item_nm);
        item_price = (TextView)findViewById(R.id.item_price);
        qty = (TextView)findViewById(R.id.qty);
        desc = (TextView)findViewById(R.id.desc);
        variety = (TextView)findViewById(R.id.variety);
        frmng_typ = (TextView)findViewById(R.id.frmng_typ);
        rg_msgfor = (RadioGroup)findViewById(R.id.rg_msgfor);
        edit = (ImageView)findViewById(R.id.edit);
        delete = (ImageView)findViewById(R.id.delete);
        share = (ImageView)findViewById(R.id.share);

        // Fills the list from local data straight away, before the receivers exist; onResume runs
        // the same load again right after onCreate returns.
        loadSalesData();

        edit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v ){
                startActivity(new Intent(VendorMySalesAddedDetailsActivity.this, IFPostEditProduceSalesDemo.class));
                // finish() removes this screen from the back stack, so going back from the edit
                // screen does not return here.
                finish();
            }
        });
        delete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v ){
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setMessage("Do You Want to Delete Post?");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                                JSONObject jInput = new JSONObject();
                                // The post's own _seq_no, not _item_seq_no, identifies what to
                                // delete; it is sent with typ set to sales.
                                Long _seq_no = Util.parseLong(jObjItem,"_seq_no");
                                try{
                                    jInput.put("_seq_no",_seq_no);
                                    jInput.put("typ","sales");
                                    // The result is handled by ReceivefromServiceDelete, which
                                    // closes this screen on success.
                                    new Util().callDirectComplexService(act, ly_prog, reltv,
                                            "delete_fpo_produce_post_dtls",
                                            item_delete_service, null, null, null, mainApp, jInput);
                                }catch(JSONException e){e.printStackTrace();}

                            }
                        });

                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert1 = builder.create();
                alert1.show();

            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myIntent = new Intent();
                myIntent.setAction(Intent.ACTION_SEND);
                // The share text is built as one newline-separated string from the post's fields
                // and handed to any app that accepts ACTION_SEND with type text/plain.
                String shareSub = "";
                shareSub +="Sales:";
                shareSub +="\nFPO/Company Name : "+Util.parseString(jObjItem,"cust_name");
                shareSub +="\nMobile : "+Util.parseString(jObjItem,"mob_no");
                shareSub +=" , "+Util.parseString(jObjItem,"cat_nm");
                shareSub +="\nItem Name : "+Util.parseString(jObjItem,"item_nm");
                shareSub +=" , "+Util.parseString(jObjItem,"cat_nm");
                shareSub +="\nPrice : "+"  "+Util.parseString(jObjItem,"item_price")+" Rs. ";
                shareSub +="\nQuantity : "+Util.parseString(jObjItem,"qty")+" "+Util.parseString(jObjItem,"item_msr_unit");
                shareSub +="\nDetails : "+Util.parseString(jObjItem,"descp");
                shareSub +="\nAddress : "+Util.parseString(jObjItem,"address")
                        +" , "+Util.parseString(jObjItem,"dis") +" , "+Util.parseString(jObjItem,"state");
                shareSub +="\nContact : "+Util.parseString(jObjItem,"mob_no");
                shareSub +="\nPowered By : i-FPO Market [ produce-market.example ].";
                myIntent.putExtra(Intent.EXTRA_TEXT, shareSub);
                myIntent.setType("text/plain");
                startActivity(myIntent);
            }
        });
        // Each filter carries a single action, so every receiver sees only broadcasts for its own
        // service.
        IntentFilter filter = new IntentFilter();
        filter.addAction(item_list_service);
        registerLocalReceiver(ReceivefromService, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(item_delete_service);
        registerLocalReceiver(ReceivefromServiceDelete, filter2);

        IntentFilter filter3 = new IntentFilter();
        filter3.addAction(item_popup_service);
        registerLocalReceiver(ReceivefromOpenMsgPopup, filter3);

        IntentFilter filter4 = new IntentFilter();
        filter4.addAction(item_msg_service);
        registerLocalReceiver(ReceivefromServiceMsg, filter4);

        // syncSalesDataProgress passes null instead of ly_prog, so this first sync runs without
        // the progress view; its result reaches ReceivefromService, which reloads the list.
        showDetails();

        syncSalesDataProgress();

    }





    /**
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from these receivers.
     */
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // When onCreate finished early, nothing was registered and the first unregister throws;
        // the catch still lets super.onDestroy() run.
        try {
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromServiceDelete);
            unregisterReceiver(ReceivefromOpenMsgPopup);
            unregisterReceiver(ReceivefromServiceMsg);
        }catch(Exception e){e.printStackTrace();}
        super.onDestroy();
    }

    /**
     * The intent's contents are ignored: any broadcast on item_list_service just rebuilds the list
     * from the local store.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                loadSalesData();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Success needs a response whose allentity value parses to an object containing success. For
     * example {"allentity":"{\"success\":\"Deleted\"}"} toasts "Deleted" and closes the screen. A
     * missing response, any other shape or a parse error falls through to the failure toast.
     */
    private BroadcastReceiver ReceivefromServiceDelete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String responseServive = intent.getStringExtra("response");
                if(responseServive!=null) {
                    JSONObject jObj = new JSONObject(responseServive);
                    if (jObj.has("allentity")) {
                        // getString returns a nested object as its JSON text too, so allentity may
                        // arrive either as an object or as a string holding JSON.
                        jObj = new JSONObject(jObj.getString("allentity"));
                        if (jObj.has("success")) {
                            Toast.makeText(act, jObj.getString("success"), Toast.LENGTH_LONG).show();
                            ly_pwd.setVisibility(View.GONE);
                            finish();
                            return;
                        }
                    }
                }
            }catch(Exception e){e.printStackTrace();}
            Toast.makeText(act,"Unable to Delete Please Try Again",Toast.LENGTH_LONG).show();

        }
    };
    /**
     * The whole response object becomes the record the message is about; nothing in it is checked
     * beyond parsing.
     */
    private BroadcastReceiver ReceivefromOpenMsgPopup = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String responseServive = intent.getStringExtra("response");
                if(responseServive!=null) {
                    JSONObject jObj = new JSONObject(responseServive);
                    loadMsgPopup(jObj);
                }
            }catch(Exception e){e.printStackTrace();}
        }
    };
    /**
     * Same response shape as the delete receiver, but success only hides the panel and leaves this
     * screen open.
     */
    private BroadcastReceiver ReceivefromServiceMsg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String responseServive = intent.getStringExtra("response");
                if(responseServive!=null) {
                    JSONObject jObj = new JSONObject(responseServive);
                    if (jObj.has("allentity")) {
                        jObj = new JSONObject(jObj.getString("allentity"));
                        if (jObj.has("success")) {
                            Toast.makeText(act, jObj.getString("success"), Toast.LENGTH_LONG).show();
                            ly_pwd.setVisibility(View.GONE);
                            return;
                        }
                    }
                }
            }catch(Exception e){e.printStackTrace();}
            Toast.makeText(act,"Unable to Send Please Try Again",Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The two checks are independent, and super.onOptionsItemSelected runs in every case.
        if (id == android.R.id.home) finish();
        if (id == R.id.sync ) syncSalesData();
        return super.onOptionsItemSelected(item);
    }

    private void loadSalesData(){
        try{
            // Query conditions: type all_purchase_data, key4 equal to this post's item number and
            // status ACT, plus the extra condition that key3 differs from the current customer;
            // the first argument, key5, is passed through as given.
            JSONObject jInput = new JSONObject();
            jInput.put("type","all_purchase_data");
            jInput.put("key4",_item_seq_no);
            jInput.put("status","ACT");

            JSONArray jArry = new JSONArray();
            JSONArray jResultArry = new JSONArray();
            JSONObject jjtemp = new JSONObject();
            jjtemp.put("key","key3");
            jjtemp.put("operator","!=");
            jjtemp.put("val",_cust_seq_no);
            jArry.put(jjtemp);

            jResultArry = DBUtilities.getNOSQLDataDynQryWthTSjArry("key5", jInput,jArry);
            ArrayList sblst = new ArrayList<>();
            for(int i= 0 ;i< jResultArry.length();i++){
                // Each result is re-parsed from its string form into a fresh JSONObject, then
                // converted to a map for the adapter.
                JSONObject jj = new JSONObject(jResultArry.get(i) + "");
                sblst.add(Util.toMap(jj));
            }
            // The empty view shows only when the query returns zero rows.
            emptyView.setVisibility(sblst.size()>0 ? View.GONE : View.VISIBLE);
            // A new adapter and layout manager replace the old ones on every load, so repeated
            // refreshes do not add to earlier rows.
            CustomProcpectsClientListAdapter pa = new CustomProcpectsClientListAdapter(sblst,item_popup_service,act,mainApp);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(pa);
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Identical to syncSalesDataProgress except that ly_prog is passed, so a manual sync from the
     * menu shows the progress view.
     */
    public void syncSalesData(){
        new Util().callComplexServiceReturn(act, ly_prog, reltv,
                "get_all_purchase_data_for_dvc",
                item_list_service, null, (new JSONObject()), null,mainApp,false);
    }
    public void syncSalesDataProgress(){
        new Util().callComplexServiceReturn(act, null, reltv,
                "get_all_purchase_data_for_dvc",
                item_list_service, null, (new JSONObject()), null,mainApp,false);
    }
    /**
     * Reads the item again from MainApplication rather than from jObjItem, and finishes the
     * activity if it is gone.
     */
    public void showDetails(){
        JSONObject jItem = mainApp.getjOBJSaleItem();
        if( jItem == null){
            Toast.makeText(act,"Select Item Again",Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        try {
            // Fields are set in order: name, price, quantity, description. A missing key throws at
            // that point, so if qty is absent the name and price are filled while qty and desc
            // keep their layout text.
            item_nm.setText("   "+jItem.getString("item_nm")+ " , "+jItem.getString("cat_nm") );
            item_price.setText("   "+jItem.getString("item_price")+ " / "+jItem.getString("item_msr_unit"));
            qty.setText("   "+jItem.getString("qty")+"  "+jItem.getString("item_msr_unit"));
            desc.setText("   "+jItem.getString("descp"));


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The listeners are replaced each time the panel opens, so the send handler always uses the
     * record from the latest popup broadcast.
     */
    private void loadMsgPopup(final JSONObject jOBj){
        ly_pwd.setVisibility(View.VISIBLE);


        btn_cncl.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ly_pwd.setVisibility(View.GONE);
                msg_body.setText("");
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String msg = msg_body.getText().toString();
                // The message text is checked first, then the radio choice; either failure stops
                // the send with the panel still open.
                if(msg.trim().isEmpty()){
                    msg_body.setError("Enter Message");
                    return;
                }
                String radioString=Util.getRadioString(rg_msgfor,act);
                if(radioString.isEmpty()){
                    Toast.makeText(act, "Select Message for", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jInput = new JSONObject();
                // This local value is the chosen record's customer and shadows the field of the
                // same name; it becomes the recipient.
                Long _cust_seq_no = Util.parseLong(jOBj,"_cust_seq_no");
                try{
                    jInput.put("to_id",_cust_seq_no);
                    String custObj = DBUtilities.getValue4Key("cust_obj");
                    // from_id is added only when a cust_obj entry exists in the local store;
                    // otherwise the request goes out without it.
                    if(custObj != null ) {
                        Long from_id = Util.parseLong(new JSONObject(custObj),"_seq_no");
                        jInput.put("from_id",from_id);
                    }
                    JSONArray jArray= new JSONArray();
                    // The whole record is sent as a one-element item_arry, with the selected radio
                    // text as tag.
                    jArray.put(jOBj);
                    jInput.put("item_arry",jArray);
                    jInput.put("msg_body",msg);
                    jInput.put("tag",radioString);
                    new Util().callDirectComplexService(act, ly_prog, reltv,
                            "insert_message_data",
                            item_msg_service, null, null, null, mainApp, jInput);
                }catch(JSONException e){e.printStackTrace();}
            }
        });

    }
    /**
     * Reloads the list whenever the screen comes back into view, so records stored while away
     * appear without a manual sync.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadSalesData();
    }
}
