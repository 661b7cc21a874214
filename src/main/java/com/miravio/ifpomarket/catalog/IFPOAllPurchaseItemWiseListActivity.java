/*
 * Shows the locally stored purchase posts for one item chosen on another screen, and lets the user
 * send a message about a post to its owner. The item arrives through the application object, or
 * from saved state when the activity is recreated. It supplies the category and item names that
 * filter the local query in loadPurchaseData. onResume clears the shared selection and asks the
 * server for all purchase data; the answer on item_list_service reloads the list. A broadcast on
 * item_popup_service, whose action name is handed to the list adapter, opens the message panel.
 * Sending goes to insert_message_data, and the reply on item_msg_service closes the panel when it
 * reports success.
 */
package com.miravio.ifpomarket.catalog;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.message.CustomItemMsgListAdapter;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOAllPurchaseItemWiseListActivity extends AppCompatActivity {
    private Toolbar app_bar;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    Activity act;
    MainApplication mainApp;
    DBUtilities db;
    /**
     * The selected item, read for "cat_nm" and "item_nm". onResume clears the application's copy,
     * so this field and the saved instance state are the only places it survives a recreation.
     */
    JSONObject jObjSelectItem;
    /**
     * Rebuilt on every loadPurchaseData call; the search listeners always filter the adapter from
     * the most recent load.
     */
    CustomItemMsgListAdapter mAdapter;
    /**
     * Action name used two ways: it is the reply action given to the Util download call, and the
     * action ReceivefromService listens on.
     */
    String item_list_service="ifpo.item.list";
    String item_msg_service="ifpo.item.messge";
    String item_popup_service="ifpo.popup.messge";
    private RecyclerView upcm_apnt;
    String _cust_seq_no;

    private SearchView searchView;
    LinearLayout ly_pwd;
    RadioGroup rg_msgfor;
    TextInputEditText msg_body;
    TextView btn_cncl;
    AppCompatButton btn_ok;

    /**
     * Any broadcast on item_list_service reloads from the local database. The intent's contents
     * are ignored, so the list is re-read even when the download failed.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            loadPurchaseData();
        }
    };
    private BroadcastReceiver ReceivefromServiceMsg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                // Success needs the reply to be JSON with an "allentity" string that itself parses
                // to an object holding "success"; any other shape falls through to the failure
                // toast.
                String result = intent.getStringExtra("response");
                if (result != null) {
                    JSONObject jb = new JSONObject(result);
                    if (jb.has("allentity")) {
                        JSONObject jb2 = new JSONObject(jb.getString("allentity"));
                        if (jb2.has("success")) {
                            String sc = jb2.getString("success");
                            Toast.makeText(act, sc, Toast.LENGTH_LONG).show();
                            ly_pwd.setVisibility(View.GONE);
                            msg_body.setText("");
                            // The panel is gone, so the keyboard opened for msg_body is hidden
                            // too.
                            InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(msg_body.getWindowToken(), 0);
                            // Skips the failure toast at the end, which is reached on a null
                            // reply, missing keys or any parse error.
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
    private BroadcastReceiver ReceivefromOpenMsgPopup = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                // The whole parsed response becomes the post passed to loadMsgPopup, which reads
                // its "_cust_seq_no" as the recipient and sends it back in "item_arry".
                String result = intent.getStringExtra("response");
                if (result != null) {
                    JSONObject jb = new JSONObject(result);
                    loadMsgPopup(jb);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i_f_p_o_all_purchase_item_wise_list);

        act = IFPOAllPurchaseItemWiseListActivity.this;
        mainApp = (MainApplication) getApplicationContext();
        // The application's selection takes priority. Saved state is read only when that is null,
        // as happens after onResume cleared it and the system recreated the activity.
        jObjSelectItem = mainApp.getjOBJAllSelectItem();
        if (null == jObjSelectItem && savedInstanceState != null) {
            String savedItem = savedInstanceState.getString("jObjSelectItem");
            if (savedItem != null) {
                try {
                    jObjSelectItem = new JSONObject(savedItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no item there is nothing to filter by, so the screen closes before any receiver is
        // registered or view is looked up.
        if (null == jObjSelectItem) {
            Toast.makeText(act,"Select Item Again",Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        db= mainApp.getDB();
        JSONObject jbCust=mainApp.getJoBJCustomer();
        try {
            _cust_seq_no=jbCust.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        app_bar.setTitle(Util.parseString(jObjSelectItem,"item_nm")+" for Purchase");

        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat)findViewById(R.id.ly_small_prog);
        // The three receivers are registered as not exported, so only broadcasts sent by this app
        // reach them. They stay registered until onDestroy, so replies are handled even while the
        // activity is paused.
        IntentFilter newIntentFilter = new IntentFilter();
        newIntentFilter.addAction(item_list_service);
        ContextCompat.registerReceiver(this, ReceivefromService, newIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter newIntentFilter1 = new IntentFilter();
        newIntentFilter1.addAction(item_msg_service);
        ContextCompat.registerReceiver(this, ReceivefromServiceMsg, newIntentFilter1, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter newIntentFilter3 = new IntentFilter();
        newIntentFilter3.addAction(item_popup_service);
        ContextCompat.registerReceiver(this, ReceivefromOpenMsgPopup, newIntentFilter3, ContextCompat.RECEIVER_NOT_EXPORTED);

        ly_pwd = findViewById(R.id.ly_pwd);
        rg_msgfor = findViewById(R.id.rg_msgfor);
        msg_body = findViewById(R.id.msg_body);
        btn_cncl = findViewById(R.id.btn_cncl);
        btn_ok = findViewById(R.id.btn_ok);

        // First fill comes from local data, before any server answer arrives.
        loadPurchaseData();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.item_menu, menu);

        final MenuItem srchitem = menu.findItem(R.id.mnu_srch);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            srchitem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        final MenuItem sync = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sync.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        final MenuItem searchItem = menu.findItem(R.id.mnu_srch);

        searchView = (SearchView) searchItem
                .getActionView();
        searchView.setQueryHint("Search Here");

        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(this.getComponentName()));
        // Lets the expanded search field take the full toolbar width instead of the default
        // maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);


        // listening to search query text change
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                mAdapter.getFilter().filter(query);
                // Returning false leaves SearchView to carry out its default submit handling as
                // well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                mAdapter.getFilter().filter(query);
                return false;
            }
        });
        return true;
    }
    @Override
    protected void onDestroy() {
        // The catch absorbs the error Android raises when unregistering a receiver that was never
        // registered, as when onCreate closed early. Because all three calls share one try, a
        // failure on one skips the rest.
        try {
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromServiceMsg);
            unregisterReceiver(ReceivefromOpenMsgPopup);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id1 = item.getItemId();
        // Neither branch consumes the event; both fall through to the superclass.
        if (id1 == android.R.id.home){
            finish();
        }
        if (item.getItemId() == R.id.mnu_sync) {
            syncSalesData();
        }
        return super.onOptionsItemSelected(item);
    }
    public void syncSalesData() {
        JSONObject jArg=new JSONObject();
        try {

            // Sends no arguments and passes ly_prog as the progress view. Filtering by item
            // happens locally in loadPurchaseData once the answer broadcast arrives.
            new Util().callComplexServiceReturn(act,ly_prog,null,"get_all_purchase_data_for_dvc",item_list_service,null,jArg,null,mainApp,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void syncSalesDataProgress() {
        JSONObject jArg=new JSONObject();
        try {

            // Same request as syncSalesData, but with null in place of ly_prog; onResume uses this
            // variant.
            new Util().callComplexServiceReturn(act,null,null,"get_all_purchase_data_for_dvc",item_list_service,null,jArg,null,mainApp,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void loadPurchaseData(){
        try {
            JSONObject data = null;
            JSONArray list = new JSONArray();
            data = new JSONObject();
            // Matches active rows of type all_purchase_data whose key1 and key2 equal the selected
            // item's category and item names. For example, category "Grains" and item "Rice"
            // select only rows stored with that pair.
            data.put("type", "all_purchase_data");
            data.put("key1", Util.parseString(jObjSelectItem,"cat_nm"));
            data.put("key2", Util.parseString(jObjSelectItem,"item_nm"));
            data.put("status", "ACT");
            JSONObject new_entry1 = new JSONObject();
            // The list argument is passed in empty.
            JSONArray purchaseRows = db.getNOSQLDataDynQryWthTSjArry("key5", data, list);

            // The adapter receives item_popup_service and this activity so that a row can raise
            // the broadcast that opens the message panel.
            mAdapter = new CustomItemMsgListAdapter(purchaseRows,db,mainApp,item_popup_service,act);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(mAdapter);
            // Reapplies the current search text, so a reload caused by a download answer keeps the
            // user's filter.
            if (searchView != null && searchView.getQuery().length() > 0) {
                mAdapter.getFilter().filter(searchView.getQuery());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void loadMsgPopup(JSONObject jOBj) {
        // Both click listeners are replaced on every call, so OK always sends about the post from
        // the latest popup broadcast.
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
                // A whitespace-only message counts as empty and is rejected with an error on the
                // field.
                if(msg.trim().isEmpty()){
                    msg_body.setError("Enter Message");
                    return;
                }
                String sl_tag = Util.getRadioString(rg_msgfor,act);
                // An empty tag from Util.getRadioString is treated as no choice made in rg_msgfor.
                if(sl_tag.isEmpty()){
                    Toast.makeText(act,"Select Message for",Toast.LENGTH_LONG).show();
                    return;
                }


                JSONObject add_rply=new JSONObject();
                // The recipient is the post's "_cust_seq_no", and the sender is "_seq_no" from the
                // stored cust_obj. When cust_obj is absent, from_id is left out of the request.
                long seller_seq= Util.parseLong(jOBj,"_cust_seq_no");
                try {
                    add_rply.put("to_id",seller_seq);
                    String cust_obj=db.getValue4Key("cust_obj");
                    if(cust_obj!=null) {
                        long consumer_seq= Util.parseLong(new JSONObject(cust_obj),"_seq_no");
                        add_rply.put("from_id",consumer_seq);
                    }
                    JSONArray jry=new JSONArray();
                    // The post travels as a one-element "item_arry".
                    jry.put(jOBj);
                    add_rply.put("item_arry",jry);
                    add_rply.put("msg_body",msg);
                    add_rply.put("tag",sl_tag);
                    // The answer arrives on item_msg_service at ReceivefromServiceMsg, which hides
                    // the panel only on success; on failure the text stays for another try.
                    new Util().callDirectComplexService(act,ly_prog,reltv,"insert_message_data",item_msg_service,null,null,null,mainApp, add_rply);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the shared selection is safe because this activity keeps its own copy in
        // jObjSelectItem and the saved state.
        mainApp.setjOBJAllSelectItem(null);
        // Every return to the foreground, including the first after onCreate, requests fresh data;
        // its answer reloads the list.
        syncSalesDataProgress();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as JSON text and parsed back in onCreate when the application's copy is gone.
        if (jObjSelectItem != null) {
            outState.putString("jObjSelectItem", jObjSelectItem.toString());
        }
    }

}
