/*
 * Shows one customer's sale posts or buy requests from the local store as a selectable list, and
 * lets the user message that customer about chosen items and add or remove cart items. onCreate
 * reads the customer from MainApplication, wires the views, starts a background sync and renders
 * the local rows at once. Broadcast receivers close each request: sync replies rerun
 * loadSalesData, message replies close the compose panel, and add-to-cart or delete-cart replies
 * store the returned cart in MainApplication and reload the list. The add-to-cart request is kept
 * in jsonItemData so that a conflict reply can resend it with clear_cart set. Each receiver
 * registered in onCreate has a matching unregister call in onDestroy.
 */
package com.miravio.ifpomarket.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Spinner;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFPOCustomerSaleBuyItemListActivity extends AppCompatActivity {

    private SearchView searchView;

    /**
     * Progress view passed to the service calls that run while the user waits;
     * syncSalesDataProgress passes null here instead.
     */
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    MainApplication mainApp;
    /**
     * Broadcast action handed to the sync calls; ReceivefromService listens on it and rebuilds the
     * list from the store.
     */
    String item_list_service = "ifpo.cust.item.list";
    /**
     * Broadcast action for the reply to insert_message_data, handled by ReceivefromServiceMsg.
     */
    String item_msg_service = "ifpo.item.messge";
    /**
     * Customer picked before this screen opened; its _seq_no filters the rows and addresses
     * messages, and its cmpny_nm is the toolbar title.
     */
    HashMap<String, String> mapCust = null;
    /**
     * Rebuilt with fresh ItemObjects on every loadSalesData, so the selection read through
     * getSelected and the search filter belong to the latest reload.
     */
    MultiSelectCustomAdapterWithImage mAdapter = null;
    private ArrayList<ItemObject> itemArryList = new ArrayList<ItemObject>();
    Spinner type;
    JSONArray jArryData = new JSONArray();
    AppCompatButton btnget;
    FloatingActionButton fab_msg;
    /**
     * Value matched against key3 of stored rows in loadSalesData.
     */
    String _cust_seq_no = null;
    private RecyclerView upcm_apnt;
    DBUtilities db;
    TextView btn_cncl;
    AppCompatButton btn_ok;
    LinearLayout ly_pwd;
    TextInputEditText msg_body;
    RadioGroup rg_msgfor;

    /**
     * Reply action for delete_cart_data, handled by ReceivefromServiceDeleteCartData.
     */
    String cmplx_delete_plc_ordr_service = "ifpo.send.deletePlaceOrder.IFPOCustomerSaleBuyItemListActivity";
    /**
     * Reply action for the first add_to_cart attempt, handled by ReceivefromPlacedOrder.
     */
    String cmplx_plc_ordr_service = "ifpo.send.placeOrder.IFPOCustomerSaleBuyItemListActivity";
    /**
     * Reply action for the add_to_cart retry sent with clear_cart set, handled by
     * ReceivefromServiceReset.
     */
    String cmplx_plc_ordr_reset = "ifpo.send.placedOrderReset.IFPOCustomerSaleBuyItemListActivity";


    Activity act;
    private Toolbar app_bar;
    TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_client_sale_pur_list_details);
        act = this;
        // The cast holds only while MainApplication is the application class; otherwise it throws
        // ClassCastException.
        mainApp = (MainApplication) getApplicationContext();
        mapCust = mainApp.getCust();
        // Every later step needs the customer, so without one the screen closes and returns before
        // any view is wired or receiver registered.
        if (mapCust == null) {
            Toast.makeText(act, "Select Customer Again", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        emptyView = (TextView) findViewById(R.id.empty_view);
        _cust_seq_no = mapCust.get("_seq_no");
        db = mainApp.getDB();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        app_bar.setTitle(mapCust.get("cmpny_nm"));
        setSupportActionBar(app_bar);
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);

        // The two labels built here are the only values loadSalesData tests; the text "Buy
        // Request" must stay equal, ignoring case, to the one checked there.
        type = (Spinner) findViewById(R.id.type);
        JSONArray jArryType = new JSONArray();
        jArryType.put("Sales Item");
        jArryType.put("Buy Request");
        Util.setDropDownNoSelect(jArryType, type, act);
        btnget = (AppCompatButton) findViewById(R.id.btnget);
        btnget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Local rows are shown first so the list appears at once; the sync replies then
                // arrive on item_list_service and trigger another reload.
                loadSalesData();
                syncSalesData();
            }
        });
        IntentFilter filter_obj_del_cart_data = new IntentFilter();
        filter_obj_del_cart_data.addAction(cmplx_delete_plc_ordr_service);
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this receiver; the same
        // flag is used for each receiver below.
        ContextCompat.registerReceiver(this, ReceivefromServiceDeleteCartData, filter_obj_del_cart_data, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Delete requests arrive as in-process broadcasts carrying deleted_itm_obj and are handled
        // by mMessageReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-message"));

        // Starts the sync with no progress view, then loadSalesData fills the list from what is
        // already stored, so the screen does not wait for the network.
        syncSalesDataProgress();
        loadSalesData();

        ly_pwd = (LinearLayout) findViewById(R.id.ly_pwd);
        rg_msgfor = (RadioGroup) findViewById(R.id.rg_msgfor);
        fab_msg = (FloatingActionButton) findViewById(R.id.fab_msg);
        fab_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mAdapter stays null if the first loadSalesData failed before creating it, and
                // the tap then does nothing.
                if (mAdapter != null) {
                    ArrayList<ItemObject> selectedItems = mAdapter.getSelected();
                    // With nothing selected the compose panel is not opened; the user gets a
                    // prompt instead.
                    if (selectedItems.size() > 0) {
                        loadMsgPopup(selectedItems);
                    } else {
                        Toast.makeText(act, "Please select item to Send Message", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        btn_cncl = (TextView) findViewById(R.id.btn_cncl);
        btn_ok = (AppCompatButton) findViewById(R.id.btn_ok);
        msg_body = (TextInputEditText) findViewById(R.id.msg_body);

        IntentFilter filter_obj = new IntentFilter();
        filter_obj.addAction(item_list_service);
        ContextCompat.registerReceiver(this, ReceivefromService, filter_obj, ContextCompat.RECEIVER_NOT_EXPORTED);


        IntentFilter filter_obj_plc_order = new IntentFilter();
        filter_obj_plc_order.addAction(cmplx_plc_ordr_service);
        ContextCompat.registerReceiver(this, ReceivefromPlacedOrder, filter_obj_plc_order, ContextCompat.RECEIVER_NOT_EXPORTED);


        IntentFilter filter_obj_plc_order_reset = new IntentFilter();
        filter_obj_plc_order_reset.addAction(cmplx_plc_ordr_reset);
        ContextCompat.registerReceiver(this, ReceivefromServiceReset, filter_obj_plc_order_reset, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Each "item_added" broadcast starts one add_to_cart request through ReceivefromItemAdded.
        LocalBroadcastManager.getInstance(this).registerReceiver(ReceivefromItemAdded, new IntentFilter("item_added"));

        IntentFilter filter_obj_itm = new IntentFilter();
        filter_obj_itm.addAction(item_msg_service);
        ContextCompat.registerReceiver(this, ReceivefromServiceMsg, filter_obj_itm, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Builds the search action view and the cart badge action view; the badge text view is
        // kept in textCartItemCount for onResume to refresh.
        getMenuInflater().inflate(R.menu.item_search, menu);
        MenuItem item = menu.findItem(R.id.mnu_srch);
        // Call this method to display search items as Action Items:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Filters the current adapter only; returning false leaves the SearchView's own
                // default handling in place.
                mAdapter.getFilter().filter(query);
                return false;
            }


            @Override
            public boolean onQueryTextChange(String newText) {


                // Filtering runs on every keystroke, so submitting only repeats the last filter.
                mAdapter.getFilter().filter(newText);

                return false;
            }
        });

        // Errors while setting up the badge are printed and the menu is still returned, so search
        // and sync stay usable.
        try {
            final MenuItem menuItem = menu.findItem(R.id.cart_item);
            MenuItemCompat.setActionView(menuItem, R.layout.badge_item_layout);
            View actionView = menuItem.getActionView();
            textCartItemCount = (TextView) actionView.findViewById(R.id.cart_badge);
            Util.setupBadge(textCartItemCount, db, mainApp);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A custom action view does not route taps to onOptionsItemSelected by itself,
                    // so the tap is forwarded to open the cart screen.
                    onOptionsItemSelected(menuItem); // Call the same handler
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onCreateOptionsMenu(menu);


    }

    /**
     * Assigned only in onCreateOptionsMenu.
     */
    TextView textCartItemCount;


    @Override
    protected void onDestroy() {
        // Errors from unregistering are caught and printed, so super.onDestroy runs in every case.
        try {
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromServiceMsg);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ReceivefromItemAdded);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            unregisterReceiver(ReceivefromPlacedOrder);
            unregisterReceiver(ReceivefromServiceReset);
            unregisterReceiver(ReceivefromServiceDeleteCartData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The three checks are separate ifs, and each path still reaches the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.mnu_sync) {
            syncSalesData();
        }

        if (item.getItemId() == R.id.cart_item) {
            startActivity(new Intent(getApplicationContext(), AddItemCartToOrderActivity.class));
        }


        return super.onOptionsItemSelected(item);

    }

    /**
     * Refreshes vendor sale and sale data with ly_prog as progress view; replies come back on
     * item_list_service, and ReceivefromService reloads the list for them.
     */
    public void syncSalesData() {

        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_all_vendor_sale_data_for_dvc", item_list_service, null, new JSONObject(), null, mainApp, false);

        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_all_sale_data_for_dvc", item_list_service, null, new JSONObject(), null, mainApp, false);
    }

    /**
     * Same as syncSalesData, but passes no progress view and also requests purchase data, so buy
     * requests are refreshed too; onCreate and onResume both call it.
     */
    public void syncSalesDataProgress() {

        new Util().callComplexServiceReturn(act, null, reltv, "get_all_vendor_sale_data_for_dvc", item_list_service, null, new JSONObject(), null, mainApp, false);

        new Util().callComplexServiceReturn(act, null, reltv, "get_all_purchase_data_for_dvc", item_list_service, null, new JSONObject(), null, mainApp, false);

        new Util().callComplexServiceReturn(act, null, reltv, "get_all_sale_data_for_dvc", item_list_service, null, new JSONObject(), null, mainApp, false);
    }

    /**
     * Rebuilds the list from the local store only: active all_sales_data (or all_purchase_data)
     * rows whose key3 is this customer's _seq_no.
     */
    private void loadSalesData() {
        try {

            JSONArray nosqlObjs = new JSONArray();
            // The spinner decides the store type on every call, so changing it takes effect only
            // on the next load, for example after btnget.
            String type_obj = type.getSelectedItem().toString();
            JSONObject jobj = new JSONObject();
            // "Buy Request" lists the customer's buy posts, otherwise their sale posts.
            jobj.put("type", type_obj.equalsIgnoreCase("Buy Request") ? "all_purchase_data" : "all_sales_data");
            jobj.put("key3", _cust_seq_no);
            jobj.put("status", "ACT");
            // Exact match on key3: getNOSQLDataDynQry matches by LIKE, so customer 1 would also
            // get the items of customers 11, 21, ...
            nosqlObjs = DBUtilities.getNOSQLDataDynQryWthTSjArry("key5", jobj, null);
            // A new list replaces the old one rather than clearing it, so an adapter built before
            // still holds its own rows.
            itemArryList = new ArrayList<ItemObject>();
            ItemObject item_obj = null;
            for (int i = 0; i < nosqlObjs.length(); i++) {
                // Building from the entry's text gives each ItemObject its own JSONObject whether
                // the array holds objects or their string form.
                item_obj = new ItemObject(new JSONObject("" + nosqlObjs.get(i)));
                itemArryList.add(item_obj);
            }

            // Example: three matching rows hide the empty view and show "Total : 3"; no rows show
            // the empty view and "Total : 0".
            if (itemArryList.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            int count = 0;
            count = itemArryList.size();
            TextView txt_tot_cnt = (TextView) findViewById(R.id.tot_count);
            txt_tot_cnt.setText("Total : " + count);
            // The adapter, layout manager and animator are recreated on each call; any exception
            // in the method is printed and leaves the previous list on screen.
            mAdapter = new MultiSelectCustomAdapterWithImage(itemArryList, act, db, mainApp);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(mAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the compose panel for the selected items. The listeners are set again on each call, so
     * OK always sends the latest selection.
     */
    private void loadMsgPopup(ArrayList<ItemObject> selectedItems) {
        ly_pwd.setVisibility(View.VISIBLE);
        btn_cncl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the panel and clears the text but keeps the selection in the
                // adapter.
                ly_pwd.setVisibility(View.GONE);
                msg_body.setText("");
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg_bodyTxt = msg_body.getText().toString();
                // A message of only spaces counts as empty and sets an error on the field instead
                // of sending.
                if (msg_bodyTxt.trim().isEmpty()) {
                    msg_body.setError("Enter Message");
                } else {
                    // The checked option in rg_msgfor becomes the message tag; an empty result
                    // means nothing is checked and nothing is sent.
                    String usr_tag = Util.getRadioString(rg_msgfor, act);
                    if (usr_tag.isEmpty()) {
                        Toast.makeText(act, "Select Message for", Toast.LENGTH_LONG).show();
                    } else {
                        JSONObject obj = new JSONObject();
                        // The recipient is the customer's _seq_no and the sender is the logged-in
                        // account's sequence number from MainApplication.
                        JSONObject jObjFPO = new JSONObject(mapCust);
                        try {
                            obj.put("to_id", Util.parseLong(jObjFPO, "_seq_no"));
                            obj.put("from_id", mainApp.getSeqNo());

                            JSONArray item_arry = new JSONArray();
                            // Each selected item's JSON goes into item_arry in selection order.
                            for (int i = 0; i < selectedItems.size(); i++) {
                                ItemObject item_obj = selectedItems.get(i);
                                item_arry.put(item_obj.getItemObj());
                            }
                            obj.put("item_arry", item_arry);
                            obj.put("msg_body", msg_bodyTxt);
                            obj.put("tag", usr_tag);

                            // The reply arrives on item_msg_service; the panel stays open until
                            // ReceivefromServiceMsg sees success.
                            new Util().callDirectComplexService(act, ly_prog, reltv, "insert_message_data", item_msg_service, null, null, null, mainApp, obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
    }


    /**
     * Ignores the payload and reloads from the store, on the basis that a sync reply has already
     * updated it.
     */
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                loadSalesData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Expects a response string holding an allentity object; only a success key counts as sent,
     * and any other shape or parse error gives the retry toast.
     */
    private BroadcastReceiver ReceivefromServiceMsg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject jsonResObj = new JSONObject(response);
                    if (jsonResObj.has("allentity")) {
                        JSONObject allentity = new JSONObject(jsonResObj.getString("allentity"));
                        if (allentity.has("success")) {
                            Toast.makeText(act, allentity.getString("success"), Toast.LENGTH_LONG).show();
                            ly_pwd.setVisibility(View.GONE);
                            msg_body.setText("");
                            // Hides the keyboard left open by the message field once the panel is
                            // gone.
                            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(msg_body.getWindowToken(), 0);

                            // Reloading builds a new adapter, which also drops the selection used
                            // for the sent message.
                            loadSalesData();
                        } else {
                            Toast.makeText(act, "Unable to Send Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(act, "Unable to Send Please Try Again", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(act, "Unable to Send Please Try Again", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

                e.printStackTrace();
                Toast.makeText(act, "Unable to Send Please Try Again", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Handles the reply to the clear_cart retry: success shows the server text, data with at least
     * one entry replaces the cart and reloads, anything else shows the retry toast.
     */
    private BroadcastReceiver ReceivefromServiceReset = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject jsonResObj = new JSONObject(response);
                    if (jsonResObj.has("allentity")) {
                        JSONObject allentity = new JSONObject(jsonResObj.getString("allentity"));
                        if (allentity.has("success")) {
                            Toast.makeText(act, allentity.getString("success"), Toast.LENGTH_LONG).show();
                        } else if (allentity.has("data")) {
                            // An empty data array falls through without a toast or a cart update.
                            JSONArray jrdata = Util.parseJSONArray(allentity, "data");
                            if (jrdata.length() > 0) {
                                mainApp.setjArryCartItem(jrdata);
                                loadSalesData();
                                // Runs on the adapter that loadSalesData has just replaced.
                                mAdapter.notifyDataSetChanged();
                                Snackbar.make(findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(act, "Unable to Send Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(act, "Unable to Send Please Try Again", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(act, "Unable to Send Please Try Again", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(act, "Unable to Send Please Try Again", Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * Last add_to_cart request, kept so that the conflict dialog can read cust_name and the Yes
     * choice can resend it.
     */
    JSONObject jsonItemData = new JSONObject();
    /**
     * Turns the added item into an add_to_cart request: the item's _seq_no is copied to
     * sales_seq_no and the current customer's _seq_no and _seq_fmt_id are added.
     */
    private BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {

                JSONObject joBJCustomer = mainApp.getJoBJCustomer();
                String customer_seq_no = Util.parseString(joBJCustomer, "_seq_no");
                String customer_seq_fmt_id = Util.parseString(joBJCustomer, "_seq_fmt_id");
                String data = null;
                JSONObject res = new JSONObject();
                data = intent.getStringExtra("added");
                // Without an "added" extra no request is made and jsonItemData keeps the previous
                // request.
                if (data != null) {
                    res = new JSONObject(data);
                    int _seq_no = Util.parseInt(res, "_seq_no");
                    res.put("customer_seq_no", customer_seq_no);
                    res.put("sales_seq_no", _seq_no);
                    res.put("customer_seq_fmt_id", customer_seq_fmt_id);
                    jsonItemData = res;

                    try {
                        // Passes a null second view, unlike the message request; the reply goes to
                        // ReceivefromPlacedOrder.
                        new Util().callDirectComplexService(act, ly_prog, null, "add_to_cart", cmplx_plc_ordr_service, null, null, null, mainApp, res);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();


            }
        }
    };


    /**
     * Handles the first add_to_cart reply: success shows the server text, non-empty data replaces
     * the cart and reloads, and error means the cart holds another seller's products.
     */
    private BroadcastReceiver ReceivefromPlacedOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String data = null;
            JSONObject res = new JSONObject();
            try {


                data = intent.getStringExtra("response");
                if (data != null) {
                    JSONObject jsonResObj = new JSONObject(data);
                    if (jsonResObj.has("allentity")) {
                        JSONObject allentity = new JSONObject(jsonResObj.getString("allentity"));
                        if (allentity.has("success")) {
                            Toast.makeText(act, allentity.getString("success"), Toast.LENGTH_LONG).show();
                        } else if (allentity.has("data")) {
                            JSONArray jrdata = Util.parseJSONArray(allentity, "data");
                            if (jrdata.length() > 0) {
                                mainApp.setjArryCartItem(jrdata);
                                loadSalesData();
                                mAdapter.notifyDataSetChanged();
                                Snackbar.make(findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_SHORT).show();
                            }
                        } else if (allentity.has("error")) {
                            String
                                    error_msg = Util.parseString(allentity, "error"),
                                    fpo_nm = Util.parseString(allentity, "fpo_nm");

                            AlertDialog.Builder builder = new AlertDialog.Builder(IFPOCustomerSaleBuyItemListActivity.this);
                            builder.setMessage("Your cart contain products from " + fpo_nm + "\n\nDo you want to discard them and add \n products from " + Util.parseString(jsonItemData, "cust_name") + "?")
                                    .setCancelable(true)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                            try {
                                                // Yes adds clear_cart to the same request and
                                                // resends it to the reset action, so the reply goes
                                                // to ReceivefromServiceReset instead of looping back
                                                // here.
                                                jsonItemData.put("clear_cart", "yes");
                                                new Util().callDirectComplexService(act, ly_prog, null, "add_to_cart", cmplx_plc_ordr_reset, null, null, null, mainApp, jsonItemData);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        // No only closes the dialog; the cart and jsonItemData
                                        // stay as they are.
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    });

                            final AlertDialog alert11 = builder.create();
                            alert11.show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

    /**
     * Turns a deleted_itm_obj broadcast into a delete_cart_data request for the current customer;
     * a missing extra makes the JSONObject constructor throw, which is caught and printed.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = null;
            data = intent.getStringExtra("deleted_itm_obj");
            try {
                JSONObject res = new JSONObject(data);
                JSONObject joBJCustomer = mainApp.getJoBJCustomer();
                String customer_seq_no = Util.parseString(joBJCustomer, "_seq_no");
                String customer_seq_fmt_id = Util.parseString(joBJCustomer, "_seq_fmt_id");

                int cart_seq_no = Util.parseInt(res, "_seq_no");
                res.put("customer_seq_no", customer_seq_no);
                // Writes back the value read by Util.parseInt under the same key, so the request
                // carries _seq_no in that parsed form.
                res.put("_seq_no", cart_seq_no);
                res.put("customer_seq_fmt_id", customer_seq_fmt_id);

                try {
                    new Util().callDirectComplexService(act, ly_prog, null, "delete_cart_data", cmplx_delete_plc_ordr_service, null, null, null, mainApp, res);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Non-empty cart data replaces the stored cart and reloads the list; an empty array means the
     * cart is now empty and closes the screen.
     */
    private BroadcastReceiver ReceivefromServiceDeleteCartData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (response != null) {
                    JSONObject jsonResObj = new JSONObject(response);
                    if (jsonResObj.has("allentity")) {
                        JSONObject allentity = new JSONObject(jsonResObj.getString("allentity"));
                        JSONArray jrdata = Util.parseJSONArray(allentity, "data");
                        if (jrdata.length() > 0) {
                            mainApp.setjArryCartItem(jrdata);
                            loadSalesData();
                        } else {
                            // A reply without allentity or without a data key falls into the catch
                            // or does nothing, so only an empty array closes the screen.
                            finish();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Resyncs every time the screen returns, for example after the cart screen opened from the
     * menu, and refreshes the badge, which is null until the menu has been created.
     */
    @Override
    protected void onResume() {
        super.onResume();
        syncSalesDataProgress();
        Util.setupBadge(textCartItemCount, db, mainApp);
    }
}
