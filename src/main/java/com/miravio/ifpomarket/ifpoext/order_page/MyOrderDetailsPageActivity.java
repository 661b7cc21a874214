/*
 * Shows one order placed by the customer and lets them change item quantities or cancel a pending
 * order. The order record comes from MainApplication.getjOBJSaleItem(). onCreate binds the views
 * and sets status-dependent visibility in loadWidgets, then fills text, the item list and the
 * image in loadOrderDetails. Requests go through Util service calls that are each given an action
 * string, and the replies are handled by broadcast receivers registered for those same actions.
 * Local qty_increase and qty_decrease broadcasts replace the shared jsonPrice and pybl_amt fields,
 * and sendOrderData later submits them.
 */
package com.miravio.ifpomarket.ifpoext.order_page;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.CustomMyOrderedItemListAdapter;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between lifecycle callbacks, click listeners and broadcast receivers, all of
 * which run on the main thread, so they need no locking.
 */
public class MyOrderDetailsPageActivity extends AppCompatActivity {

    Activity act;
    TextView see_another_items, cust_fpo_location, order_total;
    RecyclerView order_description, order_status_recycler;
    TextView fpo_nm, fpo_location, provider_strength;
    CustomMyOrderedItemListAdapter mAdapter;
    CustomOrderedItemStatusAdapter mAdapterStatus;
    ImageView item_image;

    private Toolbar app_bar;
    TextView result_status;
    TextView payment_method;
    TextView pay_mode_bank;
    TextView razorpay_order_id;
    TextView razorpay_payment_id;
    TextView request_for_cancel;
    TextView order_date;

    /**
     * Order record held by the application object; loadOrderDetails writes order_sta back into
     * this same object, and the click listeners in loadWidgets keep a reference to it.
     */
    JSONObject jObjItem = null;
    TextView show_reciept, call;
    TextView order_id;
    LinearLayoutCompat ly_small_prog;
    /**
     * Each of these three action strings is used twice: it is passed to a Util service call as its
     * action, and onCreate registers a receiver filter for it.
     */
    String cmplx_list_service = "ifpo.send.orderStatusData";
    String cmplx_list_service_updt_srvr = "ifpo.send.orderupdateStatusData";
    String cmplx_list_service_cncl_ordr = "ifpo.send.ordercancelStatusData";
    /**
     * Replaced by loadMySalesData with the order's ordered_item array, which then backs the item
     * list adapter.
     */
    JSONArray jsonArrayItem = new JSONArray();
    AppCompatButton btn_updt;
    EditText rmrks;
    File mediaStorageDir;
    /**
     * Status read in onCreate before the item adapter is built, because loadMySalesData passes it
     * to CustomMyOrderedItemListAdapter.
     */
    String ordr_sta;
    /**
     * Numeric order key used by the two sync methods. requestForCancel and sendOrderData do not
     * use it; they parse _seq_no from the record as a string.
     */
    int _seq_no;
    MainApplication mainApp;
    DBUtilities db;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_details_page);
        act = this;
        // The cast requires the manifest's application class to be MainApplication; any other
        // class throws ClassCastException here.
        mainApp = (MainApplication) act.getApplicationContext();
        db = mainApp.getDB();
        jObjItem = mainApp.getjOBJSaleItem();
        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        ly_small_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        // call must be bound here, before loadOrderDetails, because that method sets the seller
        // number on it.
        call = (TextView) findViewById(R.id.mob_no_call);
        // Read before loadOrderDetails, which puts this value back into the record and reads it
        // again, so the value is the same afterward.
        ordr_sta = Util.parseString(jObjItem, "order_sta");
        // Order matters: loadWidgets assigns order_id, order_date, order_total and the other views
        // that loadOrderDetails writes to. In the reverse order they would still be null and throw
        // NullPointerException.
        loadWidgets(jObjItem);
        loadOrderDetails(jObjItem);
        // Set in onCreate so it is ready before onResume calls syncSalesDataProgress.
        _seq_no = Util.parseInt(jObjItem, "_seq_no");

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callMethod(v);
            }
        });

        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(cmplx_list_service);
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of these three receivers;
        // onDestroy unregisters each one.
        ContextCompat.registerReceiver(MyOrderDetailsPageActivity.this, ReceivefromComplexService, localIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter localIntentFilterUpdtOrdr = new IntentFilter();
        localIntentFilterUpdtOrdr.addAction(cmplx_list_service_updt_srvr);
        ContextCompat.registerReceiver(MyOrderDetailsPageActivity.this, ReceivefromComplexServiceUpdateOrder, localIntentFilterUpdtOrdr, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter localIntentFilterCnclOrdr = new IntentFilter();
        localIntentFilterCnclOrdr.addAction(cmplx_list_service_cncl_ordr);
        ContextCompat.registerReceiver(MyOrderDetailsPageActivity.this, ReceivefromComplexServiceCancelOrder, localIntentFilterCnclOrdr, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Registering a new local listener to call local Broadcast Manager to inc quantity and update price....
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessagePriceReceiver, new IntentFilter("qty_increase"));

        // Registering a new local listener to call local Broadcast Manager to dec quantity and update price....
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessagePriceReceiverDec, new IntentFilter("qty_decrease"));

    }

    /**
     * Builds a tel: URI from the text that loadOrderDetails put on call, which is "+91" followed
     * by seller_mob_no. ACTION_DIAL only opens the dialer with the number filled in, so no
     * call-phone permission is used.
     */
    public void callMethod(View v) {

        Uri number = Uri.parse("tel:" + call.getText().toString());
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);

        // Only SecurityException is caught here; any other exception thrown by startActivity still
        // propagates.
        try {
            startActivity(callIntent);
        } catch (SecurityException s) {
            ;
        }
    }



    /**
     * Fills the header, total, payment, seller and delivery text. It rebuilds the item list
     * through loadMySalesData and picks the item image. It requires loadWidgets to have run first.
     */
    private void loadOrderDetails(JSONObject item) {
        try {
            item.put("order_sta", ordr_sta);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // loadMySalesData reads the ordr_sta field, not the record, so the field must already hold
        // the status at this point.
        loadMySalesData(item);
        ordr_sta = Util.parseString(item, "order_sta");
        order_id.setText(Util.parseString(item, "_seq_fmt_id"));
        order_date.setText(Util.parseString(item, "order_date"));

        // order_total is written only when ordered_amt is present; otherwise it keeps the layout's
        // text. The quantity receivers later overwrite it with an unrounded sum.
        if (item.has("ordered_amt")) {
            Double order_amt = Util.parseDouble(item, "ordered_amt");
            // Math.round on a double returns a long, and multiplying by 1.0 turns it back into a
            // double. For example, 249.6 becomes 250 and is shown as "250.0".
            order_amt = Math.round(order_amt) * 1.0;
            order_total.setText(String.valueOf(order_amt));
        }

        payment_method.setText(Util.parseString(item, "pay_mode"));
        razorpay_order_id.setText("RazorPay Order Id : " + Util.parseString(item, "razorpay_order_id"));
        razorpay_payment_id.setText("RazorPay Payment Id : " + Util.parseString(item, "razorpay_payment_id"));
        fpo_nm.setText("Seller : " + Util.parseString(item, "seller_name"));
        call.setText("+91" + Util.parseString(item, "seller_mob_no"));

        // The five address parts are joined with single spaces in a fixed order: house, landmark,
        // city, pincode, state. Without delivery_location the field keeps its layout text.
        if (item.has("delivery_location")) {

            JSONObject oj = Util.parseJSONObject(item, "delivery_location");
            String strdelloc = "Delivery Loc : " + Util.parseString(oj, "flat_house_no") + " " + Util.parseString(oj, "landmark")
                    + " " + Util.parseString(oj, "city") + " " + Util.parseString(oj, "pincode") + " " + Util.parseString(oj, "state");
            fpo_location.setText(strdelloc);

        }

        result_status.setText(Util.parseString(item, "rmks"));

        JSONObject obj = new JSONObject();

        try {
            // An image is chosen only when file_name is non-empty, but the path itself comes from
            // med_fname. If med_fname is missing or empty, nothing is set on item_image. If
            // file_name is missing or empty, the no-image background is set.
            if (item.has("file_name") && !item.getString("file_name").isEmpty()) {

                if (item.has("med_fname")) {

                    if (!item.getString("med_fname").isEmpty()) {
                        String fn = item.getString("med_fname");
                        // Keeps only the last path segment as the local file name. For example,
                        // "items/2/a.jpg" becomes "a.jpg", looked up directly under the app's
                        // files directory.
                        fn = fn.substring(fn.lastIndexOf("/") + 1);
                        mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), fn);

                        if (!mediaStorageDir.exists()) {
                            item_image.setBackgroundResource(R.drawable.ic_v_no_image);
                            // When no local copy exists, the URL is the stored "url" value
                            // followed by the full med_fname path, not the trimmed name. Glide
                            // caches both the original and transformed images on disk.
                            String imgurl = DBUtilities.getValue4Key("url") + item.getString("med_fname");
                            Glide.with(this).load(imgurl).diskCacheStrategy(DiskCacheStrategy.ALL).into(item_image);
                        } else {
                            item_image.setImageURI(Uri.fromFile(mediaStorageDir));
                        }
                    }
                }
            } else {
                item_image.setBackgroundResource(R.drawable.ic_v_no_image);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the view fields and wires the update and cancel buttons to the passed record. It then
     * shows exactly one of the five status indicators when the status is known; any other status
     * leaves the layout defaults.
     */
    public void loadWidgets(JSONObject jsonObject) {

        order_date = (TextView) findViewById(R.id.order_date);
        order_id = (TextView) findViewById(R.id.order_id);
        order_total = (TextView) findViewById(R.id.order_total);
        payment_method = (TextView) findViewById(R.id.payment_method);
        pay_mode_bank = (TextView) findViewById(R.id.pay_mode_bank);
        razorpay_order_id = (TextView) findViewById(R.id.razorpay_order_id);
        razorpay_payment_id = (TextView) findViewById(R.id.razorpay_payment_id);
        result_status = (TextView) findViewById(R.id.result_status);
        order_description = (RecyclerView) findViewById(R.id.order_description);
        order_status_recycler = (RecyclerView) findViewById(R.id.order_status_recycler);
        fpo_nm = (TextView) findViewById(R.id.fpo_nm);
        request_for_cancel = (TextView) findViewById(R.id.request_for_cancel);
        btn_updt = (AppCompatButton) findViewById(R.id.btn_updt);
        rmrks = (EditText) findViewById(R.id.rmrks);

        btn_updt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the record object itself, so sendOrderData reads whatever
                // _seq_no and _seq_fmt_id it holds at click time.
                sendOrderData(jsonObject);
            }
        });

        request_for_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestForCancel(jsonObject);
            }
        });

        fpo_location = (TextView) findViewById(R.id.fpo_location);
        cust_fpo_location = (TextView) findViewById(R.id.cust_fpo_location);
        provider_strength = (TextView) findViewById(R.id.provider_strength);
        show_reciept = (TextView) findViewById(R.id.show_reciept);
        see_another_items = (TextView) findViewById(R.id.see_another_items);
        item_image = (ImageView) findViewById(R.id.item_image);

        TextView order_status_pending = (TextView) findViewById(R.id.order_status_pending);
        TextView order_status_recieved = (TextView) findViewById(R.id.order_status_recieved);
        TextView order_status_dispatched = (TextView) findViewById(R.id.order_status_dispatched);
        TextView order_status_delivered = (TextView) findViewById(R.id.order_status_delivered);
        TextView order_status_notDelievred = (TextView) findViewById(R.id.order_status_notDelievred);

        // Matching ignores case, so "pending" and "PENDING" both take the Pending branch.
        String ordr_sts = Util.parseString(jsonObject, "order_sta");
        if (ordr_sts.equalsIgnoreCase("Pending")) {
            order_status_pending.setVisibility(View.VISIBLE);
            order_status_recieved.setVisibility(View.GONE);
            order_status_dispatched.setVisibility(View.GONE);
            order_status_delivered.setVisibility(View.GONE);
            order_status_notDelievred.setVisibility(View.GONE);
            rmrks.setVisibility(View.GONE);
        }
        if (ordr_sts.equalsIgnoreCase("Confirmed")) {
            order_status_pending.setVisibility(View.GONE);
            order_status_recieved.setVisibility(View.VISIBLE);
            order_status_dispatched.setVisibility(View.GONE);
            order_status_delivered.setVisibility(View.GONE);
            order_status_notDelievred.setVisibility(View.GONE);
            rmrks.setVisibility(View.GONE);
        }
        if (ordr_sts.equalsIgnoreCase("Dispatched")) {
            order_status_pending.setVisibility(View.GONE);
            order_status_recieved.setVisibility(View.GONE);
            order_status_dispatched.setVisibility(View.VISIBLE);
            order_status_delivered.setVisibility(View.GONE);
            order_status_notDelievred.setVisibility(View.GONE);
            rmrks.setVisibility(View.GONE);
        }
        if (ordr_sts.equalsIgnoreCase("Delivered")) {
            order_status_pending.setVisibility(View.GONE);
            order_status_recieved.setVisibility(View.GONE);
            order_status_dispatched.setVisibility(View.GONE);
            order_status_delivered.setVisibility(View.VISIBLE);
            order_status_notDelievred.setVisibility(View.GONE);
            // The remarks field is shown only for Delivered and Cancelled here; the block below
            // can still show it for Pending.
            rmrks.setVisibility(View.VISIBLE);
        }
        if (ordr_sts.equalsIgnoreCase("Cancelled")) {
            order_status_pending.setVisibility(View.GONE);
            order_status_recieved.setVisibility(View.GONE);
            order_status_dispatched.setVisibility(View.GONE);
            order_status_delivered.setVisibility(View.GONE);
            order_status_notDelievred.setVisibility(View.VISIBLE);
            rmrks.setVisibility(View.VISIBLE);
        }
        // Runs after the status blocks and can override their remarks setting. For example, with
        // Pending and the cancel link starting GONE, the link and the remarks both become visible,
        // even though the Pending block set the remarks to GONE. For other statuses, a visible
        // link is hidden and the remarks are shown.
        if (ordr_sts.equalsIgnoreCase("Pending")) {
            if (request_for_cancel.getVisibility() == View.GONE) {
                request_for_cancel.setVisibility(View.VISIBLE);
                rmrks.setVisibility(View.VISIBLE);
            }
        } else {
            if (request_for_cancel.getVisibility() == View.VISIBLE) {
                request_for_cancel.setVisibility(View.GONE);
                rmrks.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Sends a cancellation for this order with order_sta fixed to "Cancelled". The reply arrives
     * on cmplx_list_service_cncl_ordr and is handled by ReceivefromComplexServiceCancelOrder.
     */
    private void requestForCancel(JSONObject jsonObject) {

        JSONObject obj = new JSONObject();
        try {
            // Integer.parseInt throws NumberFormatException if _seq_no is not a plain integer
            // string. The catch below only logs it, so obj stays empty because this is its first
            // put, and the request is still sent.
            obj.put("_seq_no", Integer.parseInt(Util.parseString(jsonObject, "_seq_no")));
            obj.put("_seq_fmt_id", Util.parseString(jsonObject, "_seq_fmt_id"));
            obj.put("order_sta", "Cancelled");
            obj.put("order_cancelled", "Order Cancelled");

        } catch (Exception e) {
            e.printStackTrace();
        }

        
        try {
            // callDirectComplexService gets the payload as its last argument and shows
            // ly_small_prog as its progress layout.
            new Util().callDirectComplexService(act, ly_small_prog, null ,
                    "ordered_item_cancel_by_customer", cmplx_list_service_cncl_ordr, null, null, null,
                    mainApp, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //-                    Order Item list populate   Methods start               ----*/
    private void loadMySalesData(JSONObject jsonObject) {
        try {
            if (jsonObject.has("ordered_item")) {
                jsonArrayItem = Util.parseJSONArray(jsonObject, "ordered_item");
                mAdapter = new CustomMyOrderedItemListAdapter(jsonArrayItem, db, mainApp, null, act, ordr_sta);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false);
                order_description.setLayoutManager(linearLayoutManager);
                order_description.setAdapter(mAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the home menu and sets up its search view with a hint and full-width expansion.
     * Both query listeners return false, so the SearchView falls back to its default handling.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.item_menu_home, menu);

        MenuItem searchItem = menu.findItem(R.id.mnu_srch);
        // SHOW_AS_ACTION_ALWAYS keeps the search icon in the toolbar instead of the overflow
        // menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);

        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        // The searchable configuration is looked up for this activity's own component name.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {


                return false;
            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // After handling Up, the method still falls through to super, so the return value comes
        // from the framework.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends two status requests with the same _seq_no, one as customer and one as member. Both
     * reply on cmplx_list_service, so each reply rebuilds the status list, and whichever arrives
     * last decides what is shown.
     */
    public void syncSalesData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("_seq_no", _seq_no);
            new Util().callComplexServiceReturn(act, ly_small_prog, null ,
                    "get_ordered_items_status_for_customer", cmplx_list_service, null, jsonObject, null,
                    mainApp, true);

            new Util().callComplexServiceReturn(act, ly_small_prog, null ,
                    "get_ordered_items_status_for_member", cmplx_list_service, null, jsonObject, null,
                    mainApp, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same customer-status request as syncSalesData, but with no progress layout, so no spinner is
     * shown. onResume calls it, so the status list reloads on first start and on every return to
     * the foreground.
     */
    public void syncSalesDataProgress() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("_seq_no", _seq_no);
            new Util().callComplexServiceReturn(act, null, null ,
                    "get_ordered_items_status_for_customer", cmplx_list_service, null, jsonObject, null,
                    mainApp, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        syncSalesDataProgress();
    }

    /**
     * Handles status replies. If an "arr" key is present, that array is shown. Otherwise the list
     * is cleared to empty, and the "error" text is toasted if present, or "Please Try Again" if
     * not. A null response toasts the retry message and leaves the list untouched. Parse failures
     * are only logged.
     */
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                String resp = intent.getStringExtra("response");
                if (resp != null) {
                    JSONObject json = new JSONObject(resp);
                    if (json.has("arr")) {
                        JSONArray arr = Util.parseJSONArray(json, "arr");
                        loadOrderStatusData(arr);
                        return;
                    }
                    JSONArray arr = new JSONArray();
                    loadOrderStatusData(arr);
                    if (json.has("error")) {
                        Toast.makeText(context, json.getString("error"), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Toast.makeText(context, "Please Try Again", Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Replaces the status adapter on each call rather than updating it, so the list always shows
     * exactly the array passed in.
     */
    private void loadOrderStatusData(JSONArray arr) {
        try {
            mAdapterStatus = new CustomOrderedItemStatusAdapter(arr, db, mainApp, null, act);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false);
            order_status_recycler.setLayoutManager(linearLayoutManager);
            order_status_recycler.setAdapter(mAdapterStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the quantity-update reply. The "allentity" value is itself JSON text and is parsed a
     * second time. A "sucess" key shows a snackbar and closes the activity. An "error" key is
     * toasted and the activity stays open. Anything else falls through to the retry toast.
     */
    private BroadcastReceiver ReceivefromComplexServiceUpdateOrder = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                String resp = intent.getStringExtra("response");
                if (resp != null) {

                    JSONObject json = new JSONObject(resp);

                    if (json.has("allentity")) {

                        JSONObject jsonAllEntityData = new JSONObject(json.getString("allentity"));

                        if (jsonAllEntityData.has("sucess")) {

                            Snackbar.make(findViewById(android.R.id.content), jsonAllEntityData.getString("sucess"), Snackbar.LENGTH_LONG).show();
                            finish();
                            return;

                        } else if (jsonAllEntityData.has("error")) {

                            Toast.makeText(context, jsonAllEntityData.getString("error"), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                Toast.makeText(context, "Please Try Again", Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the cancel reply with the same shape as the update receiver: "sucess" inside
     * allentity closes the activity, "error" is toasted, and anything else falls through to the
     * retry toast.
     */
    private BroadcastReceiver ReceivefromComplexServiceCancelOrder = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                String resp = intent.getStringExtra("response");
                if (resp != null) {

                    JSONObject json = new JSONObject(resp);

                    if (json.has("allentity")) {

                        JSONObject jsonAllEntityData = new JSONObject(json.getString("allentity"));

                        if (jsonAllEntityData.has("sucess")) {
                            Snackbar.make(findViewById(android.R.id.content), jsonAllEntityData.getString("sucess"), Snackbar.LENGTH_LONG).show();
                            finish();
                            return;

                        } else if (jsonAllEntityData.has("error")) {

                            Toast.makeText(context, jsonAllEntityData.getString("error"), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                Toast.makeText(context, "Please Try Again", Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The two local receivers are unregistered outside the try. The three receivers below
        // share one try, so an exception from one skips the rest.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessagePriceReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessagePriceReceiverDec);
        try {
            act.unregisterReceiver(ReceivefromComplexService);
            act.unregisterReceiver(ReceivefromComplexServiceUpdateOrder);
            act.unregisterReceiver(ReceivefromComplexServiceCancelOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * jsonPrice holds the last array sent by the qty_increase or qty_decrease broadcast. Before
     * either arrives it is empty, and obj is still sent with the empty ordered_item.
     */
    private void sendOrderData(JSONObject jsonObject) {

        JSONObject obj = new JSONObject();
        try {
            // Same parse rule as requestForCancel: a non-integer _seq_no leaves obj empty, and the
            // update is still sent.
            obj.put("_seq_no", Integer.parseInt(Util.parseString(jsonObject, "_seq_no")));
            obj.put("_seq_fmt_id", Util.parseString(jsonObject, "_seq_fmt_id"));
            obj.put("ordered_item", jsonPrice);
            // ordered_amt is the summed pybl_amt shown in order_total.
            obj.put("ordered_amt", String.valueOf(pybl_amt));
            obj.put("order_updated", "Order Updated");

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The reply arrives on cmplx_list_service_updt_srvr. On success,
            // ReceivefromComplexServiceUpdateOrder closes this screen.
            new Util().callDirectComplexService(act, ly_small_prog, null,
                    "update_ordered_list_from_customer", cmplx_list_service_updt_srvr, null, null, null,
                    mainApp, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * State shared by both quantity receivers and sendOrderData: the last item array received and
     * the sum of its prices.
     */
    JSONArray jsonPrice = new JSONArray();
    Double pybl_amt = 0.0;
    /**
     * Replaces jsonPrice with the array from the "item_arry_inc" extra and recomputes the total
     * from scratch. If parsing fails, jsonPrice keeps the previous array, and the total is
     * recomputed from that.
     */
    public BroadcastReceiver mMessagePriceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String str_array = intent.getStringExtra("item_arry_inc");

            try {
                jsonPrice = new JSONArray(str_array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            pybl_amt = 0.0;
            // Sums item_prc over every element without rounding. For example, prices "120" and
            // "45.5" give 165.5, shown as "165.5". An element whose price does not parse as a
            // number is skipped via the inner catch.
            for (int i = 0; i < jsonPrice.length(); i++) {

                JSONObject json = null;
                try {
                    json = jsonPrice.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    String price = Util.parseString(json, "item_prc");
                    pybl_amt = pybl_amt + Double.parseDouble(price);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            order_total.setText(String.valueOf(pybl_amt));
        }
    };

    /**
     * Identical to mMessagePriceReceiver except that it reads the "item_arry_dec" extra; both
     * write the same jsonPrice and pybl_amt fields.
     */
    public BroadcastReceiver mMessagePriceReceiverDec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String str_array = intent.getStringExtra("item_arry_dec");

            try {
                jsonPrice = new JSONArray(str_array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The total restarts at zero on each broadcast, so it always reflects only the latest
            // array, never a running sum across broadcasts.
            pybl_amt = 0.0;
            for (int i = 0; i < jsonPrice.length(); i++) {

                JSONObject json = null;
                try {
                    json = jsonPrice.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    String price = Util.parseString(json, "item_prc");
                    pybl_amt = pybl_amt + Double.parseDouble(price);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            order_total.setText(String.valueOf(pybl_amt));
        }
    };

    private BroadcastReceiver ReceivefromComplexServiceMyFPO = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                String resp = intent.getStringExtra("response");
                if (resp != null) {
                    JSONObject json = new JSONObject(resp);
                    if (json.has("arr")) {
                        JSONArray arr = Util.parseJSONArray(json, "arr");
                        loadOrderStatusData(arr);
                        return;
                    }
                    JSONArray arr = new JSONArray();
                    loadOrderStatusData(arr);
                    if (json.has("error")) {
                        Toast.makeText(context, json.getString("error"), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Toast.makeText(context, "Please Try Again", Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
