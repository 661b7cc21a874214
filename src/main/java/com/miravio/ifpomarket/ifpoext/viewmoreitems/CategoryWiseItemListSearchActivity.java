/*
 * Shows the active items of one category, passed in as the cat_nm extra, in a searchable
 * RecyclerView, and drives cart changes through request and reply broadcasts. loadingDataMethod
 * reads the items from the local DBUtilities store and builds a CustomItemMsgInfoCartAdapter. Add
 * events from the adapter arrive on a local broadcast, get the customer's identifiers from
 * MainApplication, and are sent as service calls whose JSON replies come back on other broadcast
 * actions. Those replies replace the shared cart array held by MainApplication and then refresh
 * the adapter or rebuild the list. Each resume, and the sync menu item, request fresh sales data
 * whose reply reloads the local store on a background task and then rebuilds the list.
 */
package com.miravio.ifpomarket.ifpoext.viewmoreitems;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.CustomItemMsgInfoCartAdapter;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every receiver is registered in onCreate after loadingDataMethod has set mAdapter, so the reply
 * handlers can call mAdapter without a null check.
 */
public class CategoryWiseItemListSearchActivity extends AppCompatActivity {

    /**
     * Refreshes the local sales tables off the UI thread, then rebuilds the list; only
     * ReceivefromServiceLoad starts it.
     */
    public class LoadDataTask extends AsyncTask<Activity, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Activity... params) {
            // Util.loadAllSalesDataNew writes to the same db that loadingDataMethod reads, so the
            // reload in onPostExecute sees the new rows; the returned string is not used.
            Util.loadAllSalesDataNew(db);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, which loadingDataMethod needs because it
            // touches views.
            loadingDataMethod();
        }
    }

    TextView emptyView, textCartItemCount;
    RecyclerView upcm_apnt;
    LinearLayoutCompat ly_prog = null;
    RelativeLayout reltv = null;
    /**
     * Reply action for the get_all_sale_data_for_dvc request in both sync methods;
     * ReceivefromServiceLoad listens for it to start the reload.
     */
    String item_list_Load_service = "ifpo.item.list";

    String cat_nm;
    MainApplication mainApp;
    DBUtilities db;
    JSONArray jArryItemList = new JSONArray();
    Toolbar app_bar;
    SearchView searchView;
    Activity act;
    String _cust_seq_no;
    /**
     * Reply actions for the add, discard-and-add and delete requests; onCreate registers each one
     * to its own receiver.
     */
    String cmplx_plc_ordr_service="ifpo.send.placeOrder.CategoryWiseItemListSearchActivity";
    String cmplx_plc_ordr_reset="ifpo.send.placedOrderReset.CategoryWiseItemListSearchActivity";
    String cmplx_delete_plc_ordr_service="ifpo.send.deletePlaceOrder.CategoryWiseItemListSearchActivity";
    String item_list_service = "ifpo.item.list";
    String item_msg_service = "ifpo.item.messge";
    String item_popup_service = "ifpo.popup.messge";
    String item_msg_itm_add = "ifpo.item.messge";
    /**
     * Local broadcast action handed to the adapter in loadingDataMethod; ReceivefromItemAdded
     * listens for it.
     */
    String cmplx_adding_item = "ifpo.send.adding.item.CategoryWiseItemListSearchActivity";
    private BroadcastReceiver ReceivefromServiceLoad = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                LoadDataTask lt = new LoadDataTask();
                // On API 11 and above the task goes to the thread pool instead of the default
                // serial executor, so it does not wait behind other queued AsyncTasks.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    lt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            act);

                } else {
                    lt.execute(act);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    CustomItemMsgInfoCartAdapter mAdapter;
    JSONArray jArryItem = new JSONArray();
    /**
     * Handles the local custom-message broadcast: the deleted_itm_obj extra is parsed as the cart
     * row to remove and sent as a delete_cart_data request, whose reply goes to
     * ReceivefromServiceDeleteCartData. If the JSON does not parse, the outer catch takes over and
     * nothing is sent.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String D_itm=intent.getStringExtra("deleted_itm_obj");
            try{

                JSONObject obj_oth=new JSONObject(D_itm);
                JSONObject customer_dt = mainApp.getJoBJCustomer();
                String customer_seq_no= Util.parseString(customer_dt,"_seq_no");
                String customer_seq_fmt_id= Util.parseString(customer_dt,"_seq_fmt_id");
                // _seq_no is read and put back as the int Util.parseInt returns, so the request
                // carries a number under that key next to the customer fields.
                int item_or_seq_no=Util.parseInt(obj_oth,"_seq_no");
                obj_oth.put("customer_seq_no",customer_seq_no);
                obj_oth.put("_seq_no",item_or_seq_no);
                obj_oth.put("customer_seq_fmt_id",customer_seq_fmt_id);


                try {
                    new Util().callDirectComplexService(act, ly_prog, null, "delete_cart_data", cmplx_delete_plc_ordr_service, null, null, null, mainApp, obj_oth);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    /**
     * Reply to delete_cart_data. allentity holds a JSON string that is parsed a second time. A
     * non-empty data array becomes the new shared cart and the list is rebuilt, while an empty one
     * finishes the activity. A null response or a missing allentity does nothing.
     */
    private final BroadcastReceiver ReceivefromServiceDeleteCartData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject obj = new JSONObject();
                String response = intent.getStringExtra("response");
                if (response != null) {
                    obj = new JSONObject(response);
                    if (obj.has("allentity")) {
                        JSONObject obj1 = new JSONObject(obj.getString("allentity"));
                        JSONArray jArry = Util.parseJSONArray(obj1, "data");
                        if (jArry.length() > 0) {
                            mainApp.setjArryCartItem(jArry);
                            loadingDataMethod();
                        } else {
                            // When no rows are left in the cart, this screen closes.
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
     * Reply to add_multi_cart. success only shows a toast. A non-empty data array replaces the
     * shared cart and notifies the existing adapter instead of rebuilding it. error is checked
     * only when data is absent, and asks whether to discard the cart that holds products from the
     * seller named by fpo_nm.
     */
    private final BroadcastReceiver ReceivefromPlacedOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject obj = new JSONObject();
                JSONObject obj1 = new JSONObject();
                String response = intent.getStringExtra("response");
                if (response != null) {
                    obj = new JSONObject(response);
                    if (obj.has("allentity")) {
                        obj1 = new JSONObject(obj.getString("allentity"));
                        if (obj1.has("success")) {
                            Toast.makeText(act, obj1.getString("success"), Toast.LENGTH_LONG).show();
                        }
                        if (obj1.has("data")) {
                            JSONArray jArry = Util.parseJSONArray(obj1, "data");
                            if (jArry.length() > 0) {
                                mainApp.setjArryCartItem(jArry);
                                mAdapter.notifyDataSetChanged();

                                Snackbar.make(findViewById(android.R.id.content), "Item Added",
                                        Snackbar.LENGTH_SHORT).show();

                            }
                        } else if (obj1.has("error")) {
                            String error = Util.parseString(obj1, "error");
                            String fpo_nm = Util.parseString(obj1, "fpo_nm");
                            AlertDialog.Builder adb = new AlertDialog.Builder(CategoryWiseItemListSearchActivity.this);
                            adb.setMessage("Your cart contain products from " + fpo_nm +
                                    "\n\nDo you want to discard them and add \n products from " + Util.parseString(jsonItemData, "cust_name") + "?");
                            adb.setCancelable(true);
                            adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                    try {
                                        // Accepting resends the same stored payload with
                                        // clear_cart set to yes on the reset action, so its reply
                                        // goes to ReceivefromServiceReset and not back here.
                                        jsonItemData.put("clear_cart", "yes");
                                        new Util().callDirectComplexService(act, ly_prog, null, "add_to_cart", cmplx_plc_ordr_reset, null, null, null, mainApp, jsonItemData);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog ad2 = adb.create();
                            ad2.show();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Reply to the discard-and-add request. Any path that does not return early ends at the
     * failure toast below: no response, no allentity, neither success nor data, or a parse
     * exception. When both success and data are present, only the toast is shown and the cart is
     * not replaced.
     */
    private BroadcastReceiver ReceivefromServiceReset = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                JSONObject obj=new JSONObject();
                String response=intent.getStringExtra("response");
                if(response!=null){
                    obj=new JSONObject(response);
                    if(obj.has("allentity")){
                        JSONObject obj1=new JSONObject(obj.getString("allentity"));
                        if(obj1.has("success")){
                            Toast.makeText(act,obj1.getString("success"), Toast.LENGTH_LONG).show();
                            return;
                        } else if(obj1.has("data")){
                            JSONArray jArry=Util.parseJSONArray(obj1,"data");
                            // An empty data array still returns, so it shows neither the snackbar
                            // nor the failure toast.
                            if(jArry.length()>0){
                                mainApp.setjArryCartItem(jArry);
                                mAdapter.notifyDataSetChanged();

                                Snackbar.make(findViewById(android.R.id.content), "Item Added",
                                        Snackbar.LENGTH_SHORT).show();

                            }
                            return;
                        }

                    }
                }
            }catch(Exception e){
                e.printStackTrace();

            }
            Toast.makeText(act, "Unable to Send Please Try Again", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Written by ReceivefromItemAdded and read by the discard dialog in ReceivefromPlacedOrder, so
     * that dialog relies on an add having been sent first; until then it is an empty object.
     */
    JSONObject jsonItemData=new JSONObject();
    /**
     * Receives the adapter's add event on cmplx_adding_item, copies the customer's _seq_no and
     * _seq_fmt_id into the item, and sends add_multi_cart with the reply routed to
     * ReceivefromPlacedOrder.
     */
    private BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject customer_dt = mainApp.getJoBJCustomer();
                String customer_seq_no= Util.parseString(customer_dt,"_seq_no");
                String customer_seq_fmt_id=Util.parseString(customer_dt,"_seq_fmt_id");
                String added=intent.getStringExtra("added");

                if (added != null) {
                    JSONObject added_obj = new JSONObject(added);
                    // The item's own _seq_no is also sent as sales_seq_no, while the customer's
                    // number goes under customer_seq_no, so the two numbers travel under distinct
                    // keys.
                    int sale_seq_no=Util.parseInt(added_obj,"_seq_no");
                    added_obj.put("customer_seq_no", customer_seq_no);
                    added_obj.put("sales_seq_no", sale_seq_no);
                    added_obj.put("customer_seq_fmt_id", customer_seq_fmt_id);
                    try {
                        // Stored before the call so the reply handler can resend it if the service
                        // answers with an error.
                        jsonItemData=added_obj;
                        new Util().callDirectComplexService(act, ly_prog, null, "add_multi_cart", cmplx_plc_ordr_service, null, null, null, mainApp, added_obj);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_item_list_search);
        act = this;
        setSupportActionBar((app_bar = findViewById(R.id.app_bar)));
        // The extras bundle is dereferenced directly, so the activity expects to be started with
        // extras; without the cat_nm key, cat_nm stays null.
        if (getIntent().getExtras().toString() != null
                || getIntent().getExtras().toString() != "") {
            if (getIntent().getExtras().containsKey("cat_nm")) {
                cat_nm = getIntent().getExtras().getString("cat_nm");
            }
        }
        // The application object supplies the shared DBUtilities, the customer record and the cart
        // array used by the receivers.
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        JSONObject joBJCustomer = mainApp.getJoBJCustomer();
        try {
            // A customer record without _seq_no only logs the JSONException and leaves
            // _cust_seq_no null.
            _cust_seq_no = joBJCustomer.getString("_seq_no");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        setSupportActionBar((app_bar = (Toolbar) findViewById(R.id.app_bar)));
        emptyView = (TextView) findViewById(R.id.empty_view);
        upcm_apnt = (RecyclerView) findViewById(R.id.upcm_apnts);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        IntentFilter filter_cart = new IntentFilter();
        filter_cart.addAction(item_list_Load_service);
        // The load receiver is registered before the first loadingDataMethod call. It and the
        // other global reply receivers are non-exported, so other apps cannot deliver to them.
        ContextCompat.registerReceiver(this, ReceivefromServiceLoad, filter_cart, ContextCompat.RECEIVER_NOT_EXPORTED);

        loadingDataMethod();

        IntentFilter filter_cart_placed=new IntentFilter();
        filter_cart_placed.addAction(cmplx_plc_ordr_service);
        ContextCompat.registerReceiver(this, ReceivefromPlacedOrder, filter_cart_placed, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter_cart_reset=new IntentFilter();
        filter_cart_reset.addAction(cmplx_plc_ordr_reset);
        ContextCompat.registerReceiver(this, ReceivefromServiceReset, filter_cart_reset, ContextCompat.RECEIVER_NOT_EXPORTED);




        // The add and custom-message events use the process-local LocalBroadcastManager, and
        // onDestroy removes them through the same manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(ReceivefromItemAdded,
                new IntentFilter(cmplx_adding_item));

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-message"));

        IntentFilter filter_delete_cart=new IntentFilter();
        filter_delete_cart.addAction(cmplx_delete_plc_ordr_service);
        ContextCompat.registerReceiver(this, ReceivefromServiceDeleteCartData, filter_delete_cart, ContextCompat.RECEIVER_NOT_EXPORTED);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.item_menu, menu);
        // Search and sync are pinned to the toolbar; the flag call is guarded for API 11 and
        // above.
        MenuItem mnu_srch = menu.findItem(R.id.mnu_srch);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mnu_srch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        MenuItem mnu_sync = menu.findItem(R.id.mnu_sync);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mnu_sync.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }


        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        // Filtering goes through the Filter of the current mAdapter, which loadingDataMethod
        // replaces on every reload; the searchable info ties the view to this activity's
        // component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                mAdapter.getFilter().filter(query);
                // Returning false leaves the SearchView's default submit handling in place after
                // the filter has run.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                mAdapter.getFilter().filter(query);
                return false;
            }
        });
        try {
            final MenuItem cart = menu.findItem(R.id. cart_item);
            // The cart item shows a custom badge layout as its action view. Such a view takes the
            // clicks itself, so the listener below forwards them to onOptionsItemSelected to open
            // the cart.
            MenuItemCompat.setActionView(cart, R.layout.badge_item_layout);
            final View menu_hotlist = cart.getActionView();

            textCartItemCount = (TextView) menu_hotlist.findViewById(R.id.cart_badge);

            // Util.setupBadge fills the count from db and mainApp; onResume repeats the call to
            // refresh it.
            Util.setupBadge(
                    textCartItemCount,
                    db,
                    mainApp

            );

            menu_hotlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(cart);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(ReceivefromServiceLoad);
            unregisterReceiver(ReceivefromPlacedOrder);
            unregisterReceiver(ReceivefromServiceReset);
            unregisterReceiver(ReceivefromServiceDeleteCartData);
            LocalBroadcastManager.getInstance(CategoryWiseItemListSearchActivity.this).unregisterReceiver(ReceivefromItemAdded);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three checks are independent ifs, and super is always called afterwards, so a
        // handled item still reaches the superclass handler.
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
     * Rebuilds the list from the local store. One query fetches the active items of cat_nm, then
     * each item gets a second query for its seller rows. For cat_nm Seeds, the first query object
     * is type cat_wise_max_min_item_data, key1 Seeds, status ACT. A new adapter and layout manager
     * are attached each time, and the method is called from onCreate, after the background reload
     * and after a delete reply.
     */
    private void loadingDataMethod() {
        JSONObject json_query_create = new JSONObject();
        try {
            json_query_create = new JSONObject();
            json_query_create.put("type", "cat_wise_max_min_item_data");
            json_query_create.put("key1", cat_nm);
            json_query_create.put("status", "ACT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        jArryItem = db.getNOSQLDataDynQry("key4", json_query_create, null, null);
        JSONArray all_item_lst = new JSONArray();
        // For each item, its own seller rows (key4 = its _item_seq_no) are sorted by item_price
        // and the first one is attached as "seller_obj".
        for (int i = 0; i < jArryItem.length(); i++) {
            JSONObject itemobj = Util.parseJSONObject(jArryItem, i);
            String item_seq_no = Util.parseString(itemobj, "_item_seq_no");
            JSONObject json_query_create1 = new JSONObject();
            try {
                json_query_create1 = new JSONObject();
                json_query_create1.put("type", "all_sales_data");
                json_query_create1.put("key4", item_seq_no);
                json_query_create1.put("status", "ACT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The seller rows are matched by key4 equal to this item's _item_seq_no; an item with
            // no rows gets no seller_obj.
            JSONArray jArryitmlst = db.getNOSQLDataDynQry("key5", json_query_create1, "key5", "ASC");
            if (jArryitmlst.length() > 0) {
                JSONArray sortedSlrList = Util.getSortJSONArray(jArryitmlst, "item_price", Util.TYPE_DUBLE);
                try {
                    // Only the row at index 0 of the sorted list is kept, so three seller rows
                    // still give one seller_obj.
                    itemobj.put("seller_obj", sortedSlrList.getJSONObject(0));
                    all_item_lst.put(itemobj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The empty view follows the size of jArryItem, the result of the category query.
        if (jArryItem.length() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // The adapter receives jArryItem and cmplx_adding_item, the action on which
        // ReceivefromItemAdded listens for its add events.
        mAdapter = new CustomItemMsgInfoCartAdapter(jArryItem, db, mainApp,cmplx_adding_item,act);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false);
        upcm_apnt.setLayoutManager(mLayoutManager);
        upcm_apnt.setAdapter(mAdapter);
        // The category name is set as the toolbar subtitle each time the list is rebuilt.
        app_bar.setSubtitle(cat_nm);
        app_bar.setSubtitleTextColor(Color.WHITE);
    }

    /**
     * Sends two requests. The sales data request uses reply action item_list_Load_service, which
     * triggers ReceivefromServiceLoad and the reload. The category price request has no reply
     * action. ly_prog is passed so Util can show progress.
     */
    public void syncSalesData() {
        JSONObject sale_reg_packet = new JSONObject();
        new Util().callComplexServiceReturn(act, ly_prog, reltv, "get_all_sale_data_for_dvc", item_list_Load_service, null, sale_reg_packet, null, mainApp,false);
        JSONObject sale_reg_packet1 = new JSONObject();
        new Util().callComplexServiceReturn(act, ly_prog, null, "get_catwise_min_max_price_data_for_dvc", null, null, sale_reg_packet1, null, mainApp,false);
    }
    /**
     * Sends the same two requests with a null progress view; onResume uses this version so its
     * refresh runs without that indicator.
     */
    public void syncSalesDatawithoutProgress() {
        JSONObject sale_reg_packet = new JSONObject();
        new Util().callComplexServiceReturn(act, null, reltv, "get_all_sale_data_for_dvc", item_list_Load_service, null, sale_reg_packet, null, mainApp,false);
        JSONObject sale_reg_packet1 = new JSONObject();
        new Util().callComplexServiceReturn(act, null, null, "get_catwise_min_max_price_data_for_dvc", null, null, sale_reg_packet1, null, mainApp,false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume, including a return from the cart screen, recounts the badge and starts a
        // quiet sync whose reply reloads the list.
        Util.setupBadge(
                textCartItemCount,
                db,
                mainApp

        );

        syncSalesDatawithoutProgress();
    }

}
