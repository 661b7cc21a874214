/*
 * Shows one purchase item taken from the application object and lists other customers' active
 * sales entries for the same item from the local store. It also lets the user edit, delete or
 * share the item, or send a message about a listed entry. onCreate reads the item and customer
 * from MainApplication, binds the views, loads the list, registers four receivers and fills the
 * detail views. Each network call through Util is given an action string, and a receiver
 * registered for that string reloads the list, closes the screen after a delete or message
 * succeeds, or opens the message panel. onResume starts a quiet sync and reloads the list, and
 * onDestroy unregisters the receivers.
 */
package com.miravio.ifpomarket.ifpoext;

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
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOPurchaseDetailsActivity extends AppCompatActivity {
    private LinearLayoutCompat ly_prog = null; //This is the layout i.e. used to show the activity_progress var
    private RelativeLayout reltv = null;
    Activity act;
    private Toolbar app_bar;
    private RecyclerView upcm_apnt;
    /**
     * Each of these strings serves as a broadcast action that one receiver below is registered
     * for. Three of them are also passed to Util service calls; item_popup_service goes to the
     * list adapter instead.
     */
    String item_list_service = "ifpo.item.list";
    String item_delete_service = "ifpo.item.delete";
    String item_msg_service = "ifpo.item.messge";
    String item_popup_service = "ifpo.popup.messge";
    /**
     * Both stay null if their key is missing, because the JSONException is only printed. Putting a
     * null into the query options then removes that key instead of matching on null.
     */
    String _cust_seq_no,_item_seq_no;

    /**
     * Snapshot of the selected item, read by the delete and share handlers. showDetails reads the
     * application object again rather than this field.
     */
    JSONObject jObjItem = null;

    DBUtilities db;
    MainApplication mainApp;

    LinearLayout ly_pwd;
    TextView btn_cncl;
    AppCompatButton btn_ok;
    TextInputEditText msg_body;
    RadioGroup rg_msgfor;
    ImageView edit,delete,share;
    TextView item_nm,qty,desc,variety,frmng_typ;

    TextView emptyView ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_purchase_details);
        act = this;
        // emptyView has to be looked up here, before loadPurchaseData toggles its visibility.
        emptyView=(TextView)findViewById(R.id.empty_view);
        mainApp = (MainApplication) getApplicationContext();
        jObjItem = mainApp.getjOBJSaleItem();
        if(null == jObjItem){
            Toast.makeText(act,"Select Item Again", Toast.LENGTH_LONG).show();
            // The return is needed because finish() does not stop onCreate, and every later step
            // depends on the item.
            finish();return;
        }
        db =  mainApp.getDB();

        try {
            // The list query keys on "_item_seq_no", while the delete request below sends the
            // item's "_seq_no".
            _item_seq_no = jObjItem.getString("_item_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject cust_obj = mainApp.getJoBJCustomer();
        try {
            // The customer's "_seq_no" feeds the key3 != filter in loadPurchaseData, which drops
            // this customer's own rows.
            _cust_seq_no = cust_obj.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //set top bar for navigation and menu access
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        //Recycler View
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);
        ly_pwd = (LinearLayout) findViewById(R.id.ly_pwd);

        msg_body = (TextInputEditText) findViewById(R.id.msg_body);
        btn_cncl = (TextView) findViewById(R.id.btn_cncl);
        btn_ok = (AppCompatButton) findViewById(R.id.btn_ok);

        item_nm = (TextView) findViewById(R.id.item_nm);
        qty = (TextView) findViewById(R.id.qty);
        desc = (TextView) findViewById(R.id.desc);
        variety=(TextView) findViewById(R.id.variety);
        frmng_typ=(TextView) findViewById(R.id.frmng_typ);
        rg_msgfor = (RadioGroup) findViewById(R.id.rg_msgfor);
        edit = (ImageView) findViewById(R.id.edit);
        delete= (ImageView) findViewById(R.id.delete);
        share= (ImageView) findViewById(R.id.share);

        // The list is loaded before the receivers exist, so it is filled from local data without
        // waiting for any broadcast.
        loadPurchaseData();

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IFPOPurchaseDetailsActivity.this, IFPOPostEditProducePurchase.class));
                // This screen closes when the editor opens, so going back does not return to
                // details that may now be out of date.
                finish();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setMessage("Do You Want to Delete Post?");
                builder.setCancelable(true);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        JSONObject objParam = new JSONObject();
                        // The delete request carries the item's "_seq_no" and typ "purchase". The
                        // result is handled by ReceivefromServiceDelete through
                        // item_delete_service.
                        Long item_seq_no = Util.parseLong(jObjItem,"_seq_no");
                        try {
                            objParam.put("_seq_no", item_seq_no);
                            objParam.put("typ", "purchase");
                            Util util = new Util();
                            util.callDirectComplexService(act, ly_prog, reltv, "delete_fpo_produce_post_dtls", item_delete_service, null, null, null, mainApp, objParam);
                        }  catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button f Dialog Box
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                String share_text ="Sales:";
                share_text = share_text +"\nFPO/Company Name : "+Util.parseString(jObjItem,"cust_name")+
                        "\nItem Name : "+Util.parseString(jObjItem,"item_nm");
                // Variety and farming type are added only when non-empty, so no empty ", ," pair
                // appears. For example, variety "" and frmng_typ "Organic" give "Item Name : X ,
                // Organic , <cat_nm>".
                if(Util.parseString(jObjItem,"variety").length()>0){
                    share_text = share_text+" , "+Util.parseString(jObjItem,"variety");
                }
                if(Util.parseString(jObjItem,"frmng_typ").length()>0){
                    share_text = share_text+" , "+Util.parseString(jObjItem,"frmng_typ");
                }
                share_text = share_text+" , "+Util.parseString(jObjItem,"cat_nm")+
                        "\nQuantity : "+Util.parseString(jObjItem,"qty")+" "+ Util.parseString(jObjItem,"item_msr_unit")+
                        "\nDetails : "+Util.parseString(jObjItem,"desc")+
                        "\nAddress : "+Util.parseString(jObjItem,"address")+" , "+Util.parseString(jObjItem,"dis")+" , "+Util.parseString(jObjItem,"state")+
                        "\nContact : "+Util.parseString(jObjItem,"mob_no")+
                        "\nPowered By : i-FPO Market [ produce-market.example ].";

                i.putExtra(Intent.EXTRA_TEXT, share_text);
                i.setType("text/plain");
                // This is an implicit ACTION_SEND intent with no chooser, so the system picks or
                // asks for the receiving app.
                startActivity(i);
            }
        });

        //Register for all BroadCasts from service
        IntentFilter filter = new IntentFilter();
        filter.addAction(item_list_service);
        // RECEIVER_NOT_EXPORTED limits these receivers to broadcasts sent from within this app.
        // Each one registered here has a matching unregister call in onDestroy.
        ContextCompat.registerReceiver(this, ReceivefromService, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(item_delete_service);
        ContextCompat.registerReceiver(this, ReceivefromServiceDelete, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction(item_popup_service);
        ContextCompat.registerReceiver(this, ReceivefromOpenMsgPopup, filter3, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction(item_msg_service);
        ContextCompat.registerReceiver(this, ReceivefromServiceMsg, filter4, ContextCompat.RECEIVER_NOT_EXPORTED);

        // showDetails checks for a null item again and reads it from the application object a
        // second time.
        showDetails();

    }//onCreate
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate custom layout menu.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    protected void onDestroy(){
        try {
            // All four calls share one try block, so if one throws, the ones after it are skipped.
            // A receiver that was never registered makes unregisterReceiver throw, and that
            // exception is caught here.
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromServiceDelete);
            unregisterReceiver(ReceivefromOpenMsgPopup);
            unregisterReceiver(ReceivefromServiceMsg);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

//  menu item select
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // app icon in action bar clicked; go home
        if (item.getItemId() == android.R.id.home){
            finish();
        }

        if (item.getItemId() == R.id.sync){
            // The refresh menu's sync action runs the server sync with the progress layout shown.
            syncSalesData();
        }
        // The superclass result is returned even after home or sync has been handled here.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the query options type "all_sales_data", key4 equal to the item number and status
     * "ACT", plus one extra filter on key3. It turns every returned row into a map and binds a new
     * adapter. Each call replaces the whole list.
     */
    private void loadPurchaseData() {
        try {
            JSONObject objOptions = new JSONObject();
            objOptions.put("type", "all_sales_data");
            objOptions.put("key4", _item_seq_no);
            objOptions.put("status", "ACT");

            JSONArray additionalFilter = new JSONArray();

            // exclude the current customer's own entries
            JSONObject filterCondition1 = new JSONObject();
            filterCondition1.put("key", "key3");
            filterCondition1.put("operator", "!=");
            filterCondition1.put("val", _cust_seq_no);
            additionalFilter.put(filterCondition1);
            JSONArray lstSub = DBUtilities.getNOSQLDataDynQryWthTSjArry("key5",objOptions,additionalFilter);

            ArrayList autoSuggestToShow = new ArrayList<>();
            for (int i = 0; i < lstSub.length(); i++) {
                // Concatenating with "" turns each element into text before it is parsed. This
                // works whether the element is stored as a JSONObject or as a JSON string.
                JSONObject jObj = new JSONObject("" + lstSub.get(i));
                autoSuggestToShow.add(Util.toMap(jObj));
            }
            // The empty view is hidden when rows are found and shown for an empty result.
            if(autoSuggestToShow.size()>0)
            {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            //set adapter
            CustomProcpectsClientListAdapter adapter = new CustomProcpectsClientListAdapter(autoSuggestToShow, item_popup_service, act,mainApp);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(adapter);

        }catch (Exception e){
            // On any failure, including a query error, the previous adapter and the empty view's
            // visibility stay as they were.
            e.printStackTrace();
        }
    }

//  sync server and load data
    public void syncSalesData(){
        JSONObject objParam = new JSONObject();
        Util util = new Util();
        // The request sends an empty parameter object and passes ly_prog as the progress view. It
        // is tied to item_list_service, which ReceivefromService reloads on.
        util.callComplexServiceReturn(act, ly_prog, reltv, "get_all_sale_data_for_dvc", item_list_service, null, objParam, null, mainApp, false);
    }

//  sync server without progress
    public void syncSalesDataWithoutProgress(){
        JSONObject objParam = new JSONObject();
        Util util = new Util();
        // Same call with a null progress view, so nothing visible signals the sync. onResume uses
        // this version.
        util.callComplexServiceReturn(act, null, reltv, "get_all_sale_data_for_dvc", item_list_service, null, objParam, null, mainApp, false);
    }

//    Get broadcast from Retrieve service fetch data
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                loadPurchaseData();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

//    Get broadcast from delete item data from DB
    private BroadcastReceiver ReceivefromServiceDelete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (null == response) {
                } else {
                    // Convert the response to a JSONObject
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.has("allentity")) {
                        JSONObject dataObject = new JSONObject(jobj.getString("allentity"));
                        if (dataObject.has("success")) {
                            String successMsg = dataObject.getString("success");
                            Toast.makeText(act, successMsg, Toast.LENGTH_LONG).show();
                            ly_pwd.setVisibility(View.GONE);
                            finish();
                            // The return skips the failure toast below, which every other path
                            // reaches.
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(act, "Unable to Delete Please Try Again", Toast.LENGTH_LONG).show();
        }
    };

//    show and load details of item data
    public void showDetails(){
        // Filled from the application object at call time, so it shows whatever item that object
        // holds when this runs.
        JSONObject jobj = mainApp.getjOBJSaleItem();
        if(null == jobj){
            Toast.makeText(act,"Select Item Again", Toast.LENGTH_LONG).show();
            finish();return;
        }
        try {
            // getString throws on a missing key, so one absent required field stops every later
            // view from being filled. For example, an item without "qty" leaves qty, frmng_typ,
            // variety and desc empty.
            item_nm.setText("   "+jobj.getString("item_nm") +" , "+jobj.getString("cat_nm"));
            qty.setText("   "+jobj.getString("qty")+"  "+jobj.getString("item_msr_unit"));
            // optString yields "" for a missing farming type or variety, so these two lines never
            // throw.
            frmng_typ.setText("   "+jobj.optString("frmng_typ"));
            variety.setText("   "+jobj.optString("variety"));
            desc.setText("   "+jobj.getString("desc"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

//    Get Broadcast from OpenMsgPOPUP
    private BroadcastReceiver ReceivefromOpenMsgPopup = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (null == response) {
                } else {
                    JSONObject jobj = new JSONObject(response);
                    loadMsgPopup(jobj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

//    Get broadcast from webservice send messgae
    private BroadcastReceiver ReceivefromServiceMsg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (null == response) {
                } else {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.has("allentity")) {
                        JSONObject dataObject = new JSONObject(jobj.getString("allentity"));
                        if (dataObject.has("success")) {
                            String successMsg = dataObject.getString("success");
                            Toast.makeText(act, successMsg, Toast.LENGTH_LONG).show();
                            ly_pwd.setVisibility(View.GONE);
                            finish();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(act, "Unable to Send Please Try Again", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Shows the ly_pwd panel and rebinds both buttons on every call. The OK handler therefore
     * always sends about the entry from the latest popup broadcast.
     */
    private void loadMsgPopup(JSONObject jOBj) {
        ly_pwd.setVisibility(View.VISIBLE);
        btn_cncl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_pwd.setVisibility(View.GONE);
                // Cancel clears the draft as well, so a later popup starts with an empty body.
                msg_body.setText("");
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_msg_body = msg_body.getText().toString();

                // A whitespace-only body is rejected, but a valid body is sent untrimmed.
                if (str_msg_body.trim().isEmpty()) {
                    msg_body.setError("Enter Message");return;
                }else {
                    String str_msg_for = Util.getRadioString(rg_msgfor,act);

                    // An empty result from Util.getRadioString is treated as no option chosen.
                    if(str_msg_for.isEmpty()){
                        Toast.makeText(act,"Select Message for",Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONObject objParam = new JSONObject();
                    // to_id comes from the popup entry's "_cust_seq_no".
                    long to_id = Util.parseLong(jOBj,"_cust_seq_no");
                    try {
                        objParam.put("to_id", to_id);
                        // from_id comes from the "cust_obj" value in the local store, not from the
                        // customer object held by MainApplication. When that value is absent,
                        // from_id is left out of the request.
                        String cust_obj_str = DBUtilities.getValue4Key("cust_obj");
                        if(null != cust_obj_str){
                            JSONObject jObjCust = new JSONObject(cust_obj_str);
                            long from_id = Util.parseLong(jObjCust,"_seq_no");
                            objParam.put("from_id", from_id);
                        }

                        JSONArray item_arry = new JSONArray();
                        // The whole popup entry is sent as a one-element item_arry.
                        item_arry.put(jOBj); //attach item values
                        objParam.put("item_arry", item_arry);
                        objParam.put("msg_body", str_msg_body);
                        objParam.put("tag", str_msg_for);
                        Util util = new Util();
                        // The result is tied to item_msg_service, which ReceivefromServiceMsg
                        // handles.
                        util.callDirectComplexService(act, ly_prog, reltv, "insert_message_data", item_msg_service, null, null,null, mainApp, objParam);
                    }  catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so the list loads twice at launch. A quiet sync
        // starts first, the local data is shown at once, and if an item_list_service broadcast
        // arrives the list reloads again.
        super.onResume();
        syncSalesDataWithoutProgress();
        loadPurchaseData();
    }
}
