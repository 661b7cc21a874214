/*
 * Shows active sale items that belong to other customers, read from the local store, and lets the
 * user send a message about one item. onCreate reads the customer's sequence number, registers the
 * receivers, asks the server to sync, then draws the list from the local store. A broadcast on the
 * item list action rebuilds the list from local data. The adapter is given the popup action name;
 * a broadcast on that action carries one item's JSON and opens the message panel (ly_pwd). The
 * send button posts the message, and the reply broadcast on the message action closes the panel on
 * success. onDestroy unregisters the receivers.
 */
package com.miravio.ifpomarket.message;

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
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOAllSaleItemListActivity extends AppCompatActivity{

    private RecyclerView upcm_apnt;
    CustomItemMsgListAdapter mAdapter;
    DBUtilities db;
    MainApplication mainApp;
    Context context;
    private LinearLayoutCompat ly_prog = null;
    private Toolbar app_bar;
    private RelativeLayout reltv = null;
    TextView btn_cncl, textCartItemCount;
    AppCompatButton btn_ok;
    LinearLayout ly_pwd;
    RadioGroup rg_msgfor;
    TextInputEditText msg_body;
    Activity act;
    SearchView searchView;
    /**
     * Customer sequence number taken from the application's customer JSON in onCreate and used
     * only by loadSalesData to leave out the user's own items; it stays null when "_seq_no" is
     * missing, because the JSONException is only logged.
     */
    String _cust_seq_no;
    /**
     * Broadcast action names, each matched by one receiver registered in onCreate;
     * item_list_service and item_msg_service are also passed to Util as the action for the server
     * reply.
     */
    String item_list_service="ifpo.item.list", item_msg_service="ifpo.item.messge", item_popup_service="ifpo.popup.messge";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_all_sellers);
        act=this;
        mainApp = (MainApplication) getApplicationContext();
        context=this;
        db=mainApp.getDB();
        // The customer object is read once, so a customer change made while this activity is alive
        // is not seen by the exclusion filter.
        JSONObject juso = mainApp.getJoBJCustomer();
        try {
            _cust_seq_no=juso.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        app_bar = (Toolbar)findViewById(R.id.app_bar);
        app_bar.setTitle("FPO'S Items List");
        setSupportActionBar(app_bar);
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);

        IntentFilter filter = new IntentFilter();
        filter.addAction(item_list_service);
        // RECEIVER_NOT_EXPORTED lets only broadcasts sent from inside this app reach the receiver.
        ContextCompat.registerReceiver(this, ReceivefromService, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // "item_added" goes through LocalBroadcastManager, not the context, so onDestroy
        // unregisters it there.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                ReceivefromItemAdded, new IntentFilter("item_added"));

        IntentFilter filtermsg = new IntentFilter();
        filtermsg.addAction(item_msg_service);
        ContextCompat.registerReceiver(this, ReceivefromServiceMsg, filtermsg,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filterpop = new IntentFilter();
        filterpop.addAction(item_popup_service);
        ContextCompat.registerReceiver(this, ReceivefromOpenMsgPopup, filterpop,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        ly_pwd = (LinearLayout) findViewById(R.id.ly_pwd);
        rg_msgfor = (RadioGroup) findViewById (R.id.rg_msgfor);
        msg_body = (TextInputEditText) findViewById(R.id.msg_body);
        btn_cncl = (TextView) findViewById(R.id.btn_cncl);
        btn_ok = (AppCompatButton) findViewById(R.id.btn_ok);

        // Sync runs before the local load, so the list first shows what is already stored; when
        // the sync reply broadcast arrives, ReceivefromService draws it again with fresh rows.
        syncSalesData();

        listLisner();
        loadSalesData();
    }

    /*sync data from server*/
    public void syncSalesData(){
        // An empty request body asks for all sale data with no filter.
        JSONObject joSrch = new JSONObject();
        try {
            // ly_prog is passed so the call can show the small progress view; the reply is
            // delivered under the item_list_service action.
            new Util().callComplexServiceReturn(act, ly_prog,null,
                    "get_all_sale_data_for_dvc", item_list_service,null,joSrch,
                    null,mainApp,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.item_menu, menu);

        MenuItem itemSrch = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            itemSrch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem item_sync = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            item_sync.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Both listeners filter the adapter built by the latest loadSalesData. A reload from a
        // sync broadcast creates a new adapter, so the list shows unfiltered until the query text
        // changes again. Returning false leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                return false;
            }
        });

        // The cart item's action view is swapped for the badge layout. textCartItemCount is
        // assigned only here, so setupBadge calls made before the menu exists receive null.
        // Tapping the badge view is sent on to onOptionsItemSelected as if the cart item itself
        // was chosen.
        try {
            final MenuItem cart_item = menu.findItem(R.id.cart_item);
            MenuItemCompat.setActionView(cart_item, R.layout.badge_item_layout);
            View actionView = cart_item.getActionView();

            textCartItemCount = (TextView) actionView.findViewById(R.id.cart_badge);
            Util.setupBadge(textCartItemCount, db, mainApp);

            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(cart_item);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        // ReceivefromItemAdded is removed through LocalBroadcastManager, and the other three
        // through the context, matching how each was registered in onCreate.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ReceivefromItemAdded);
            this.unregisterReceiver(this.ReceivefromService);
            this.unregisterReceiver(this.ReceivefromServiceMsg);
            this.unregisterReceiver(this.ReceivefromOpenMsgPopup);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both checks run for every item: home closes the activity, and the sync item asks the
        // server again. The item is then always handed to super.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        if(item.getItemId() == R.id.sync){
            syncSalesData();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a query for rows of type "all_sales_data" with status "ACT", plus a condition that
     * key3 is not the current customer. For example, _cust_seq_no "17" gives
     * {"key":"key3","operator":"!=","val":"17"}. Each call creates a new adapter and layout
     * manager; on any exception the old adapter stays on screen.
     */
    private void loadSalesData(){
        try{
            JSONObject joQry=new JSONObject();
            joQry.put("type", "all_sales_data");
            joQry.put("status", "ACT");

            // exclude the current customer's own items
            JSONArray jaQrys= new JSONArray();
            JSONObject joCond= new JSONObject();
            joCond.put("key", "key3");
            joCond.put("operator", "!=");
            joCond.put("val", _cust_seq_no);
            jaQrys.put(joCond);

            JSONArray jarry=DBUtilities.getNOSQLDataDynQryWthTSjArry("key5", joQry, jaQrys);

            // item_popup_service is passed so the adapter's popup broadcast matches
            // ReceivefromOpenMsgPopup.
            mAdapter =new CustomItemMsgListAdapter(jarry, db, mainApp, item_popup_service, act);
            RecyclerView.LayoutManager mLayoutManager =
                    new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(mAdapter);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Ignores the payload and only rereads the local store, so it relies on the sync having
     * written its data before it broadcasts.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {

        public void onReceive(Context arg0, Intent intent) {
            loadSalesData();

        }
    };

    /**
     * Refreshes the cart badge only when the intent has an "added" extra; the extra's value is not
     * read.
     */
    private BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String itmSts = intent.getStringExtra("added");
                if (itmSts != null){
                    Util.setupBadge(textCartItemCount, db, mainApp);
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Success needs every level to be present: extras, then a "response" string, then JSON with
     * "allentity", then an object holding "success". allentity is read as a string and parsed
     * again, so it works whether it arrives as a nested object or as an encoded string. For
     * example, {"allentity":{"success":"Sent"}} toasts "Sent". A missing level or a parse error
     * shows the same failure toast.
     */
    private BroadcastReceiver ReceivefromServiceMsg = new BroadcastReceiver() {

        public void onReceive(Context arg0, Intent intent) {
            try{
                Bundle data = intent.getExtras();
                if (data != null) {
                    String ms = data.getString("response");
                    if (ms !=  null){
                        JSONObject jmain = new JSONObject(ms);
                        if (jmain.has("allentity")) {
                            JSONObject allentity= new JSONObject(jmain.getString("allentity"));
                            if (allentity.has("success")) {
                                Toast.makeText(act, allentity.getString("success"),
                                        Toast.LENGTH_LONG).show();
                                // On success the panel is closed, the text is cleared and the
                                // keyboard is hidden, so the next popup starts empty.
                                ly_pwd.setVisibility(View.GONE);
                                msg_body.setText("");

                                InputMethodManager imm =
                                        (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(msg_body.getWindowToken(), 0);
                            }
                            else {
                                Toast.makeText(act, "Unable to Send Please Try Again",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(act, "Unable to Send Please Try Again",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(act, "Unable to Send Please Try Again",
                                Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(act, "Unable to Send Please Try Again",
                            Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(act, "Unable to Send Please Try Again",
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * The response JSON is treated as the chosen item and given to loadMsgPopup; missing extras or
     * a null response are ignored without any message.
     */
    private BroadcastReceiver ReceivefromOpenMsgPopup = new BroadcastReceiver() {

        public void onReceive(Context arg0, Intent intent) {
            try{
                Bundle data = intent.getExtras();
                if (data != null) {
                    String ms = data.getString("response");
                    if (ms !=  null){
                        JSONObject jmain = new JSONObject(ms);
                        loadMsgPopup(jmain);
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * Each call replaces both button listeners, so the send button always uses the item from the
     * latest popup broadcast. Cancel hides the panel and clears the text but keeps the radio
     * choice.
     */
    private void loadMsgPopup(final JSONObject seller){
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
                String msg_body_txt = msg_body.getText().toString();
                // A message that is blank after trimming is refused; the text sent is the
                // untrimmed original.
                if (msg_body_txt.trim().isEmpty()){
                    msg_body.setError("Enter Message");
                }
                else {
                    // The radio value goes into the request as "tag"; an empty value means no
                    // choice was made, so nothing is sent.
                    String radioValue = Util.getRadioString(rg_msgfor, act);
                    if (!radioValue.isEmpty()){
                        JSONObject jobj= new JSONObject();
                        // to_id comes from the item's "_seller_seq_no". from_id comes from the
                        // stored "cust_obj" record rather than from _cust_seq_no, and it is left
                        // out when no record is stored.
                        long to_id=Util.parseLong(seller, "_seller_seq_no");

                        try {
                            jobj.put("to_id", to_id);
                            String cust_json_str=db.getValue4Key("cust_obj");
                            if (cust_json_str!= null){
                                JSONObject joCust=new JSONObject(cust_json_str);
                                if (joCust != null){
                                    long cust_id= Util.parseLong(joCust, "_seq_no");
                                    jobj.put("from_id", cust_id);
                                }
                            }
                            // The whole item object is sent as a one-element "item_arry".
                            JSONArray sellarray=new JSONArray();
                            sellarray.put(seller);
                            jobj.put("item_arry",sellarray);

                            jobj.put("msg_body", msg_body_txt);
                            jobj.put("tag", radioValue);

                            // The server reply comes back on item_msg_service and is handled by
                            // ReceivefromServiceMsg.
                            new Util().callDirectComplexService(act, ly_prog, reltv, "insert_message_data",
                                    item_msg_service, null, null, null, mainApp, jobj);
                        }
                        catch (JSONException je){
                            je.printStackTrace();
                        }
                    }
                    else {
                        Toast.makeText(act, "Select Message for", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }

    /**
     * The row touch listener is attached with empty handlers, so taps and long presses on rows do
     * nothing here; item actions reach this activity only through the popup broadcast.
     */
    private void listLisner(){
        upcm_apnt.addOnItemTouchListener(new MyTouchListener(this,
                upcm_apnt, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }
    /**
     * On first start this runs straight after onCreate, so two sync requests go out, and each
     * reply reloads the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Util.setupBadge(textCartItemCount, db, mainApp);
        syncSalesData();
    }
}
