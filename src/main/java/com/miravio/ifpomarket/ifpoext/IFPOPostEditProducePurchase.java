/*
 * Edits a produce purchase post: it fills quantity, description, farming type, measurement unit
 * and variety from the item held on the application object, then sends the edited quantity and
 * description to a remote service. Two receivers complete the asynchronous flow. The one on
 * item_list_service reruns setDropdown after master data syncs started from the refresh menu. The
 * one on cmplx_list_service reads the update response, shows a toast and closes the screen on
 * success. The item must be set on the application object before this activity starts; otherwise a
 * message is shown and the screen finishes at once.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class IFPOPostEditProducePurchase extends AppCompatActivity {
    Activity act;
    MainApplication mainApp;
    DBUtilities db;
    private Toolbar app_bar;
    private LinearLayoutCompat ly_prog = null;
    EditText qty;
    EditText desc;
    TextView item_msr_unit;
    AppCompatButton btn_send;
    AppCompatButton btn_exit;
    LinearLayout ly_cat;
    LinearLayout ly_item;
    TextView frmng_typ;
    TextView variety;

    private RelativeLayout reltv = null;
    /**
     * Action for master data sync results; ReceivefromService listens on it.
     */
    String item_list_service="ifpo.item.list";
    /**
     * Action for the edit response; ReceivefromComplexService listens on it.
     */
    String cmplx_list_service="ifpo.send.purchase";
    /**
     * Snapshot of the selected post taken in onCreate; setDropdown reads it to fill the fields and
     * sendData reads its _seq_no.
     */
    JSONObject jObjItem=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_produce_purchase);
        act = this;
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        jObjItem=mainApp.getjOBJSaleItem();
        // Without a selected item there is nothing to edit, and the return stops onCreate before
        // any view is looked up or any receiver is registered.
        if(jObjItem==null){
            Toast.makeText(act,"Select Item Again",Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        ly_item = (LinearLayout)findViewById(R.id.ly_item);
        ly_cat = (LinearLayout)findViewById(R.id.ly_cat);
        // Category and item rows are hidden; sendData reads only the quantity and description
        // fields from the form.
        ly_cat.setVisibility(View.GONE);
        ly_item.setVisibility(View.GONE);

        setSupportActionBar(app_bar = (Toolbar) findViewById(R.id.app_bar));
        item_msr_unit = (TextView)findViewById(R.id.item_msr_unit);

        frmng_typ = (TextView)findViewById(R.id.frmng_typ);
        variety = (TextView)findViewById(R.id.variety);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);


        qty = (EditText)findViewById(R.id.qty);

        desc = (EditText)findViewById(R.id.desc);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(item_list_service);
        ContextCompat.registerReceiver(this, ReceivefromService, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter intentFilterCmplx = new IntentFilter();
        intentFilterCmplx.addAction(cmplx_list_service);
        // Both receivers are released together in onDestroy.
        ContextCompat.registerReceiver(this, ReceivefromComplexService, intentFilterCmplx, ContextCompat.RECEIVER_NOT_EXPORTED);

        btn_exit = (AppCompatButton) findViewById(R.id.btn_exit);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_send = (AppCompatButton) findViewById(R.id.btn_send);
        // Relabels the send button with the update string.
        btn_send.setText(R.string.update);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });


        // Fills the fields once here; every later master data broadcast calls it again.
        setDropdown();
    }


    /**
     * Builds one request for each of the five master lists. Each carries last_ts, the stored last
     * sync timestamp for that list, or -1 when none is stored. Example: a stored "12345" gives
     * last_ts 12345L. A stored value that is not numeric makes Long.parseLong throw
     * NumberFormatException, which these catches do not handle.
     */
    public void syncMasterData() {
        JSONObject jOBJcat = new JSONObject();
        JSONObject jOBJitem = new JSONObject();
        JSONObject jOBJunit = new JSONObject();
        JSONObject jOBJfrmng = new JSONObject();
        JSONObject jOBJvari = new JSONObject();
        String last_cat_ts = DBUtilities.getValue4Key("get_catagory_for_dvc_last_sync_ts");

        String last_itm_ts = DBUtilities.getValue4Key("get_item_for_dvc_last_sync_ts");
        String last_unit_ts = DBUtilities.getValue4Key("get_unit_for_dvc_last_sync_ts");
        String last_farmg_ts = DBUtilities.getValue4Key("get_farm_typ_for_dvc_last_sync_ts");
        String last_vari_ts = DBUtilities.getValue4Key("get_variety_for_dvc_last_sync_ts");
        try {
            // -1 is put first so last_ts is always present; the block below overwrites it only
            // when a stored timestamp exists.
            jOBJunit.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(last_unit_ts != null){
            try {
                jOBJunit.put("last_ts",Long.parseLong(last_unit_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        try {
            jOBJfrmng.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(last_farmg_ts != null){
            try {
                jOBJfrmng.put("last_ts",Long.parseLong(last_farmg_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        try {
            jOBJvari.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(last_vari_ts != null){
            try {
                jOBJvari.put("last_ts",Long.parseLong(last_vari_ts));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            jOBJcat.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(last_cat_ts != null){
            try {
                jOBJcat.put("last_ts",Long.parseLong(last_cat_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        try {
            jOBJitem.put("last_ts", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(last_itm_ts != null){
            try {
                jOBJitem.put("last_ts",Long.parseLong(last_itm_ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // All five calls pass item_list_service, so each reply reaches ReceivefromService and
        // reruns setDropdown. They are issued one after another in the order categories, units,
        // farming types, varieties, items.
        new Util().callComplexServiceReturn(act,ly_prog,reltv,"get_catagory_for_dvc",item_list_service,null,jOBJcat,null,mainApp,false);
        new Util().callComplexServiceReturn(act,ly_prog,reltv,"get_unit_for_dvc",item_list_service,null,jOBJunit,null,mainApp,false);
        new Util().callComplexServiceReturn(act,ly_prog,reltv,"get_farm_typ_for_dvc",item_list_service,null,jOBJfrmng,null,mainApp,false);
        new Util().callComplexServiceReturn(act,ly_prog,reltv,"get_variety_for_dvc",item_list_service,null,jOBJvari,null,mainApp,false);
        new Util().callComplexServiceReturn(act,ly_prog,reltv,"get_item_for_dvc",item_list_service,null,jOBJitem,null,mainApp,false);
    }
    public void setDropdown() {


        // Each of the three queries asks the local store for distinct key1 values among active
        // rows of one master type: unit, farming type, then variety.
        JSONObject jOBJunit = new JSONObject();
        try {
            jOBJunit.put("type", "unit_master");
            jOBJunit.put("status","ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.getNOSQLDataDynDistinctQry("key1", "key1", jOBJunit);

        JSONObject jOBJfrmng = new JSONObject();
        try {
            jOBJfrmng.put("type", "frmng_typ_master");
            jOBJfrmng.put("status","ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.getNOSQLDataDynDistinctQry("key1", "key1", jOBJfrmng);

        JSONObject jOBJvari = new JSONObject();
        try {
            jOBJvari.put("type", "variety_master");
            jOBJvari.put("status","ACT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.getNOSQLDataDynDistinctQry("key1", "key1", jOBJvari);
        // These setText calls overwrite anything the user typed. A master sync broadcast mid-edit
        // therefore resets quantity and description to the stored item's values.
        qty.setText(Util.parseString(jObjItem,"qty"));
        desc.setText(Util.parseString(jObjItem,"desc"));
        frmng_typ.setText(Util.parseString(jObjItem,"frmng_typ"));
        item_msr_unit.setText(Util.parseString(jObjItem,"item_msr_unit"));
        variety.setText(Util.parseString(jObjItem,"variety"));
    }

    public void sendData() {
        // checkValidation currently returns true in every case, so every tap builds and sends a
        // request.
        boolean validateFormData=checkValidation();
        if(validateFormData==false){
            return;
        }
        JSONObject jOBJData = new JSONObject();

        try {
            jOBJData.put("qty",qty.getText().toString());
            jOBJData.put("desc",desc.getText().toString());
            // The post's _seq_no identifies which post the service edits; ts is the current time
            // in epoch milliseconds.
            jOBJData.put("_seq_no",Util.parseString(jObjItem,"_seq_no"));
            jOBJData.put("tenant",getBaseContext().getResources().getString(R.string.tenant));
            jOBJData.put("ts",new Date().getTime());
            jOBJData.put("typ","purchase");

            // cust_obj is cached customer JSON. When it is absent, the payload carries only the
            // quantity, description, post, tenant, time and type fields.
            String strCustObj=  DBUtilities.getValue4Key("cust_obj");
            JSONObject jObjCust=new JSONObject();
            if(strCustObj!=null){
                jObjCust=new JSONObject(strCustObj);
                jOBJData.put("mob_no",Util.parseString(jObjCust,"mob_no"));
                JSONObject jObjDvcDetail=Util.parseJSONObject(jObjCust,"dvc_dtls");

                jOBJData.put("state",Util.parseString(jObjDvcDetail,"state"));
                // The stored dist value is sent under the key dis.
                jOBJData.put("dis",Util.parseString(jObjDvcDetail,"dist"));
                // This second put replaces the mob_no set from the customer object, so the value
                // from dvc_dtls wins.
                jOBJData.put("mob_no",Util.parseString(jObjDvcDetail,"mob_no"));
                jOBJData.put("address",Util.parseString(jObjDvcDetail,"address"));
                jOBJData.put("cust_name",Util.parseString(jObjDvcDetail,"cust_name"));
                jOBJData.put("lat",Util.parseDouble(jObjDvcDetail,"lat"));
                jOBJData.put("lon",Util.parseDouble(jObjDvcDetail,"lon"));
                jOBJData.put("_cust_seq_fmt_id",Util.parseString(jObjCust,"_seq_fmt_id"));
                jOBJData.put("_cust_seq_no",Util.parseLong(jObjCust,"_seq_no"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The payload goes as the last argument, and cmplx_list_service is passed as the
            // action that ReceivefromComplexService listens on.
            new Util().callDirectComplexService(act, ly_prog, reltv, "edit_produce_post_data", cmplx_list_service, null, null, null, mainApp, jOBJData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    protected void onDestroy() {
        try {
            // Both unregister calls share one try, so if the first throws, the second receiver is
            // not unregistered.
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromComplexService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
// Runs again on every sync broadcast without reading the intent, refilling all five fields.
setDropdown();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // Only the nested shape response → allentity (a JSON string) → success counts as
                // success. A missing response, a missing allentity or an allentity without success
                // gives the retry toast, while a parse error is caught and shows no toast.
                String strBlankMsg = "Please Try Again";
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject jOBJ = new JSONObject(response);
                    if (jOBJ.has("allentity")) {

                        JSONObject jobjEntityData = new JSONObject(jOBJ.getString("allentity"));
                        if(jobjEntityData.has("success")){
                            Toast.makeText(context, jobjEntityData.getString("success"), Toast.LENGTH_LONG).show();
                            // On success the toast shows the server's success text and the screen
                            // closes, returning to the previous screen.
                            finish();
                            return;
                        }
                        Toast.makeText(context, strBlankMsg, Toast.LENGTH_LONG).show();

                        return;



                    }

                }
                Toast.makeText(context, strBlankMsg, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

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
        }
        // The refresh menu's sync item starts the master data sync. Its results arrive later
        // through ReceivefromService.
        if (item.getItemId() == R.id.sync) {
            syncMasterData();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * sendData's gate: returning false stops it before any payload is built or sent.
     */
    public boolean checkValidation() {

        return true;
    }

}
