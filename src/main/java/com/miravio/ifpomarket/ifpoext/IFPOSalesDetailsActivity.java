/*
 * Shows one sales post taken from the application object, lets the user edit, delete or share it,
 * and lists related client records fetched from a service. Requests go through
 * Util.callDirectComplexService with an action string, and the four receivers registered in
 * onCreate on those same action strings handle the replies. A list reply refreshes the
 * RecyclerView, a delete reply closes the screen, and a message reply hides the message panel. The
 * list adapter is handed item_popup_service, the action on which ReceivefromOpenMsgPopup opens
 * that panel for one record. jObjItem is set once in onCreate and read by showDetails, delete and
 * share.
 */
package com.miravio.ifpomarket.ifpoext;

import android.app.Activity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOSalesDetailsActivity extends AppCompatActivity {

    DBUtilities db;
    MainApplication mainApp;
    private Toolbar app_bar;
    TextView item_nm, qty, desc, frmng_typ, variety, exp_dt, harv_dt;
    ImageView edit, delete;
    ImageView share;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    /**
     * Each action string is used both when calling the service and when registering the matching
     * receiver, so the two uses must stay identical or replies go unhandled.
     */
    String item_list_service = "ifpo.item.list";
    String item_delete_service = "ifpo.item.delete";
    String item_msg_service = "ifpo.item.messge";
    String item_popup_service = "ifpo.popup.messge";
    private RecyclerView upcm_apnt;
    /**
     * Set from mainApp in onCreate; when it is null the screen closes at once, so the rest of the
     * class can read it without null checks.
     */
    JSONObject jObjItem = null;
    Activity act;
    LinearLayout ly_pwd;
    RadioGroup rg_msgfor;
    TextInputEditText msg_body;
    TextView btn_cncl;
    AppCompatButton btn_ok;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_sales_details);
        act = this;
        mainApp = (MainApplication) getApplicationContext();
        jObjItem = mainApp.getjOBJSaleItem();
        // The return stops view lookup and receiver registration, so onDestroy later finds no
        // receivers registered and relies on its catch.
        if (jObjItem == null) {
            Toast.makeText(act, "Select Item Again", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        db = mainApp.getDB();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);
        ly_pwd = (LinearLayout) findViewById(R.id.ly_pwd);
        msg_body = (TextInputEditText) findViewById(R.id.msg_body);
        btn_cncl = (TextView) findViewById(R.id.btn_cncl);
        btn_ok = (AppCompatButton) findViewById(R.id.btn_ok);

        item_nm = (TextView) findViewById(R.id.item_nm);
        qty = (TextView) findViewById(R.id.qty);
        desc = (TextView) findViewById(R.id.desc);
        variety = (TextView) findViewById(R.id.variety);
        frmng_typ = (TextView) findViewById(R.id.frmng_typ);
        exp_dt = (TextView) findViewById(R.id.exp_dt);
        harv_dt = (TextView) findViewById(R.id.harv_dt);
        edit = (ImageView) findViewById(R.id.edit);
        delete = (ImageView) findViewById(R.id.delete);
        rg_msgfor = (RadioGroup) findViewById(R.id.rg_msgfor);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);
        share = (ImageView) findViewById(R.id.share);


                // Edit starts the edit screen and finishes this one, so this screen is not left on
                // the back stack showing details that may change.
                edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intt = new Intent(IFPOSalesDetailsActivity.this, IFPostEditProduceSalesDemo.class);
                IFPOSalesDetailsActivity.this.startActivity(intt);
                finish();
            }
        });
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(act);
                        builder.setMessage("Do You Want to Delete Post?");
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                "Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // The request body is {"_id": <post id>, "typ": "sales"},
                                        // and ReceivefromServiceDelete closes the screen once the
                                        // reply reports success.
                                        JSONObject jsonObject = new JSONObject();
                                        String _id = Util.parseString(jObjItem, "_id");
                                        try {
                                            jsonObject.put("_id", _id);
                                            jsonObject.put("typ", "sales");
                                            Util ju = new Util();
                                            ju.callDirectComplexService(act, ly_prog, reltv, "delete_fpo_produce_post_dtls", item_delete_service, null, null, null, mainApp, jsonObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                        // No only dismisses the dialog; nothing is sent.
                        builder.setNegativeButton(
                                "No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        android.app.AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                });
                share.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // Builds the plain-text share message from jObjItem. Variety and farming
                        // type are appended only when non-empty, but the category always is. For
                        // example, item "Wheat", variety "", farming type "Organic" and category
                        // "Grain" give "Item Name : Wheat , Organic , Grain".
                        String msg = "Sales:";
                        msg += "\nFPO/Company Name : " + Util.parseString(jObjItem, "cust_name");
                        msg += "\nItem Name : " + Util.parseString(jObjItem, "item_nm");
                        if (Util.parseString(jObjItem, "variety").length() > 0) {
                            msg += " , " + Util.parseString(jObjItem, "variety");
                        }
                        if (Util.parseString(jObjItem, "frmng_typ").length() > 0) {
                            msg += " , " + Util.parseString(jObjItem, "frmng_typ");
                        }
                        msg += " , " + Util.parseString(jObjItem, "cat_nm");
                        msg += "\nQuantity : " + Util.parseString(jObjItem, "qty") + " " + Util.parseString(jObjItem, "item_msr_unit");
                        msg += "\nDetails : " + Util.parseString(jObjItem, "desc");
                        msg += "\nAddress : " + Util.parseString(jObjItem, "address") + " , " + Util.parseString(jObjItem, "dis") + " , " + Util.parseString(jObjItem, "state");
                        msg += "\nContact : " + Util.parseString(jObjItem, "mob_no");
                        msg += "\nPowered By : i-FPO Market [ sales-portal.example ].";
                        // Sent as an ACTION_SEND text/plain intent, so the system lets the user
                        // pick any app that accepts shared text.
                        intent.putExtra(Intent.EXTRA_TEXT, msg);
                        intent.setType("text/plain");
                        startActivity(intent);

                    }
                });

        // Details are filled from local data first, and the receivers are registered before
        // syncSalesData so its reply cannot arrive with no receiver listening.
        showDetails();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(item_list_service);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, ReceivefromService, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(item_msg_service);
        ContextCompat.registerReceiver(this, ReceivefromServiceMsg, intentFilter2, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction(item_delete_service);
        ContextCompat.registerReceiver(this, ReceivefromServiceDelete, intentFilter3, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter intentFilter4 = new IntentFilter();
        intentFilter4.addAction(item_popup_service);
        ContextCompat.registerReceiver(this, ReceivefromOpenMsgPopup, intentFilter4, ContextCompat.RECEIVER_NOT_EXPORTED);
        syncSalesData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // If onCreate returned early, no receiver was registered, and the first unregister throws
        // IllegalArgumentException. Catching it lets super.onDestroy still run.
        try {
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromServiceDelete);
            unregisterReceiver(ReceivefromServiceMsg);
            unregisterReceiver(ReceivefromOpenMsgPopup);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen and the refresh item re-requests the list. Both still fall
        // through to the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.sync) {
            syncSalesData();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends an empty request body under the operation name "get_probable_fpo_produce_item_data".
     * The list is filled later by ReceivefromService, not by this call.
     */
    public void syncSalesData() {
        JSONObject jsonObject = new JSONObject();
        Util jsutil = new Util();
        jsutil.callDirectComplexService(act, ly_prog, reltv, "get_probable_fpo_produce_item_data", item_list_service, null, new JSONObject(), null, mainApp, jsonObject);
    }

    /**
     * getString throws when a key is missing, and the catch then skips every field set after it.
     * For example, a missing "variety" leaves variety, desc, harv_dt and exp_dt with their layout
     * text while item_nm, qty and frmng_typ are already set.
     */
    public void showDetails() {
        try {
            item_nm.setText("   " + jObjItem.getString("item_nm") + " , " +
                    jObjItem.getString("cat_nm"));
            qty.setText("   " + jObjItem.getString("qty") + "  " +
                    jObjItem.getString("item_msr_unit"));
            frmng_typ.setText("   " + jObjItem.getString("frmng_typ"));
            variety.setText("   " + jObjItem.getString("variety"));
            desc.setText("   " + jObjItem.getString("desc"));
            harv_dt.setText("   "+jObjItem.getString("harv_dt"));
            exp_dt.setText("   "+jObjItem.getString("exp_dt"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole list on each call by building a new adapter. An empty array shows an
     * empty list. If any element fails to parse, the catch skips setAdapter and the previous list
     * stays on screen.
     */
    private void loadSalesData(JSONArray jsonarray) {
        try {
            List<HashMap<String, String>> messageList = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < jsonarray.length(); i++) {
                // Each element is re-parsed from its string form, so an element that is not a JSON
                // object throws and ends the whole load.
                JSONObject jitem = new JSONObject("" + jsonarray.get(i));
                HashMap<String, String> map = Util.toMap(jitem);
                messageList.add(map);
            }
            // The adapter receives item_popup_service, the action that ReceivefromOpenMsgPopup
            // listens on to open the message panel.
            CustomProcpectsClientListAdapter ml = new CustomProcpectsClientListAdapter(messageList, item_popup_service, act, mainApp);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(ml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the inline message panel for one record. Both listeners are set again on each call, so
     * OK always sends for the record from the most recent popup broadcast.
     */
    private void loadMsgPopup(JSONObject jsonObject) {
            ly_pwd.setVisibility(View.VISIBLE);
            btn_cncl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel hides the panel and clears the typed text.
                    ly_pwd.setVisibility(View.GONE);
                    msg_body.setText("");
                }
            });
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String msgt = msg_body.getText().toString();
                    // Checks run in order: a blank or whitespace-only message is rejected first,
                    // then a missing radio choice. Neither check sends anything.
                    if (msgt.trim().isEmpty()) {
                        msg_body.setError("Enter Message");
                        return;
                    }
                    String msgfor = Util.getRadioString(rg_msgfor, act);
                    if (msgfor.isEmpty()) {
                        Toast.makeText(act, "Select Message for", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // from_id is added only when a stored "cust_obj" value exists. Otherwise the
                    // request goes out without it.
                    long fromid = 0;
                    JSONObject jobj = new JSONObject();
                    try {
                        // The recipient is the record's "_cust_seq_no", read as a long.
                        jobj.put("to_id", Util.parseLong(jsonObject, "_cust_seq_no"));
                        String customer = DBUtilities.getValue4Key("cust_obj");
                        if (customer != null){
                            JSONObject jfrom = new JSONObject(customer);
                            fromid = Util.parseLong(jfrom, "_seq_no");
                            jobj.put("from_id", fromid);

                        }

                        // The single record is wrapped in a one-element array under "item_arry"
                        // together with the message text and the chosen tag.
                        JSONArray jarry = new JSONArray();
                        jarry.put(jsonObject);
                        jobj.put("item_arry", jarry);
                        jobj.put("msg_body", msgt);
                        jobj.put("tag", msgfor);
                        Util jsutil = new Util();
                        // The reply arrives on item_msg_service, where ReceivefromServiceMsg hides
                        // the panel on success.
                        jsutil.callDirectComplexService(act, ly_prog, reltv, "insert_message_data", item_msg_service, null, null, null, mainApp, jobj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    /**
     * Expects a "response" extra holding JSON with an "allentity" object. A "data" array there
     * refreshes the list, while an "error" string clears the list and shows the error. A missing
     * extra, a missing key or a parse failure falls through to the generic toast.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String newData = intent.getStringExtra("response");
                if (newData != null) {
                    JSONObject jobj = new JSONObject(newData);
                    if (jobj.has("allentity")) {
                        JSONObject jdata = new JSONObject("" + jobj.get("allentity"));
                        if (jdata.has("data")) {
                            JSONArray jarray = new JSONArray("" + jdata.get("data"));
                            loadSalesData(jarray);
                            Toast.makeText(act, "Data Updated", Toast.LENGTH_LONG).show();
                            // Each return skips the generic failure toast below, which is reached
                            // only when neither branch ran.
                            return;
                        } else if (jdata.has("error")) {
                            loadSalesData(new JSONArray());
                            Toast.makeText(act, jdata.getString("error"), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(act, "Unable to Get Data Please Try Again", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Unlike the other replies, this one looks for "success" at the top level of the response, not
     * inside "allentity". On success it shows that text and closes the screen.
     */
    private BroadcastReceiver ReceivefromServiceDelete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String newData = intent.getStringExtra("response");
                if (newData != null) {
                    JSONObject jobj = new JSONObject(newData);
                    if (jobj.has("success")) {
                        Toast.makeText(act, jobj.getString("success"), Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(act, "Unable to Delete Please Try Again", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Success is read from "allentity.success". On success the panel is hidden, and any other
     * shape ends in the generic failure toast.
     */
    private BroadcastReceiver ReceivefromServiceMsg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String newData = intent.getStringExtra("response");
                if (newData != null) {
                    JSONObject jobj = new JSONObject(newData);
                    if (jobj.has("allentity")) {
                        JSONObject jdata = new JSONObject(jobj.getString("allentity"));
                        if (jdata.has("success")) {
                            Toast.makeText(act, jdata.getString("success"), Toast.LENGTH_LONG).show();
                            ly_pwd.setVisibility(View.GONE);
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
     * The entire "response" extra is taken as the record to message, with no key checks. A null
     * extra does nothing, and a parse failure is only logged, with no toast.
     */
    private BroadcastReceiver ReceivefromOpenMsgPopup = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String newData = intent.getStringExtra("response");
                if (newData != null) {
                    JSONObject jobj = new JSONObject(newData);
                    loadMsgPopup(jobj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
