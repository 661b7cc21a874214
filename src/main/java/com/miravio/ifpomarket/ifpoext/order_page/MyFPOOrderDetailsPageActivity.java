/*
 * Shows one order's details for a member. It reads the selected order from the application object,
 * fills the header views and the item list, and lets the user dial the seller, update quantities
 * or request cancellation. onCreate binds views through loadWidgets before loadOrderDetails writes
 * into them. It then registers three global receivers keyed by the action names in its fields,
 * plus two local receivers for quantity changes. Each onResume asks the server for the status
 * history, and the quantity receivers keep jsonPrice and pybl_amt, which sendOrderData later
 * posts.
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

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFPOOrderDetailsPageActivity extends AppCompatActivity {

    Activity act;
    TextView call;
    EditText rmrks;
    RecyclerView order_description,order_status_recycler;
    TextView order_id, show_reciept, order_date, order_total, payment_method,
            pay_mode_bank, see_another_items, request_for_cancel, result_status, provider_strength,
            fpo_nm, cust_fpo_location, fpo_location, razorpay_order_id, razorpay_payment_id;
    AppCompatButton btn_updt;
    private Toolbar app_bar;
    /**
     * Order JSON taken from the application object in onCreate. Its keys (order_sta, _seq_no,
     * _seq_fmt_id, ordered_item, file_name and others) drive every view on the screen, and
     * loadOrderDetails writes order_sta back into it.
     */
    JSONObject jObjItem = null;
    MainApplication mainApp;
    DBUtilities db;
    CustomMyOrderedItemListAdapter mAdapter;
    CustomOrderedItemStatusAdapter mAdapterStatus;
    ImageView item_image;
    /**
     * Status string read in onCreate, written into the order JSON and re-read in loadOrderDetails,
     * then handed to the item list adapter.
     */
    String ordr_sta;
    File mediaStorageDir;
    /**
     * Action names. Each is registered for one receiver in onCreate and passed as the reply name
     * in the matching Util call, which ties the status fetch, update and cancel requests to their
     * receivers.
     */
    String cmplx_list_service_myfpo = "ifpo.send.myfpoorderStatusData";
    String cmplx_list_service_myfpo_updt_srvr = "ifpo.send.myfpoorderupdateStatusData";
    String cmplx_list_service_myfpo_cncl_ordr = "ifpo.send.myfpoordercancelStatusData";
    LinearLayoutCompat ly_small_prog;
    /**
     * Replaced with the order's ordered_item array when that key is present; stays empty
     * otherwise.
     */
    JSONArray jsonArrayItem = new JSONArray();
    /**
     * Order sequence number, parsed as an int in onCreate and posted by the status fetch.
     */
    int _seq_no;

    /**
     * Handles the status history reply. An arr key rebuilds the status list from it; otherwise the
     * list is cleared and the server's error text is shown if there is one. A reply with neither
     * arr nor error falls through to the generic retry toast. A null response also ends in that
     * toast but leaves the current list untouched.
     */
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String responseData = intent.getStringExtra("response");
                if (responseData != null) {
                    JSONObject jObj = new JSONObject(responseData);
                    if (jObj.has("arr")) {
                        JSONArray jsonArr = com.miravio.ifpomarket.util.Util.parseJSONArray(jObj, "arr");
                        loadOrderStatusData(jsonArr);
                        return;
                    } else {
                        loadOrderStatusData(new JSONArray());
                        if (jObj.has("error")) {
                            Toast.makeText(context, jObj.getString("error"), Toast.LENGTH_LONG).show();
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
     * Handles the reply to sendOrderData. The allentity value is itself a JSON string, so it is
     * parsed a second time. A sucess key shows its message and closes the screen, an error key
     * shows that text and keeps the screen open, and anything else ends in the retry toast.
     */
    private BroadcastReceiver ReceivefromComplexServiceUpdateOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String responseData = intent.getStringExtra("response");
                if (responseData != null) {
                    JSONObject jObj = new JSONObject(responseData);

                    if (jObj.has("allentity")) {
                        JSONObject jObjTmp = new JSONObject(jObj.getString("allentity"));
                        if (jObjTmp.has("sucess")) {
                            Snackbar mSnackbar = Snackbar.make(findViewById(android.R.id.content), jObjTmp.getString("sucess"), Snackbar.LENGTH_LONG);
                            mSnackbar.show();
                            finish();
                            return;
                        }
                        else if (jObjTmp.has("error")) {
                            Toast.makeText(context, jObjTmp.getString("error"), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                Toast.makeText(context, "Please Try Again", Toast.LENGTH_LONG).show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same handling as the update receiver, but for the reply to requestForCancel; on success the
     * screen closes.
     */
    private BroadcastReceiver ReceivefromComplexServiceCancelOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String responseData = intent.getStringExtra("response");
                if (responseData != null) {
                    JSONObject jObj = new JSONObject(responseData);

                    if (jObj.has("allentity")) {
                        JSONObject jObjTmp = new JSONObject(jObj.getString("allentity"));
                        if (jObjTmp.has("sucess")) {
                            Snackbar mSnackbar = Snackbar.make(findViewById(android.R.id.content), jObjTmp.getString("sucess"), Snackbar.LENGTH_LONG);
                            mSnackbar.show();
                            finish();
                            return;
                        }
                        else if (jObjTmp.has("error")) {
                            Toast.makeText(context, jObjTmp.getString("error"), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                Toast.makeText(context, "Please Try Again", Toast.LENGTH_LONG).show();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Latest item array from a quantity broadcast. Both price receivers share it, and
     * sendOrderData posts it as ordered_item.
     */
    JSONArray jsonPrice = new JSONArray();
    /**
     * Sum of item_prc over jsonPrice. It starts at 0.0 and only changes in the price receivers, so
     * before any quantity broadcast it is 0.0 while order_total still shows the order's stored
     * amount.
     */
    Double pybl_amt = 0.d;
    /**
     * Recomputes the total from scratch on each quantity increase rather than adding a delta. For
     * example, an item_arry_inc of [{"item_prc":"20.5"},{"item_prc":"10"}] gives 30.5, shown as
     * 30.5. An element whose price does not parse as a double is skipped by the inner catch. If
     * the array string fails to parse, the previous jsonPrice is summed again.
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
            pybl_amt=0.d;
            for (int i=0;i<jsonPrice.length();i++){
                JSONObject jsonObject=null;
                try {
                    jsonObject = jsonPrice.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    String prc = com.miravio.ifpomarket.util.Util.parseString(jsonObject, "item_prc");
                    pybl_amt=pybl_amt+Double.parseDouble(prc);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            order_total.setText(String.valueOf(pybl_amt));
        }
    };

    /**
     * Same as the increase receiver, but reads the array from the item_arry_dec extra; both
     * receivers replace the shared jsonPrice.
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
            pybl_amt=0.d;

            for (int i=0;i<jsonPrice.length();i++){
                JSONObject jsonObject=null;
                try {
                    jsonObject = jsonPrice.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    String prc = com.miravio.ifpomarket.util.Util.parseString(jsonObject, "item_prc");
                    pybl_amt=pybl_amt+Double.parseDouble(prc);
                }
                catch (Exception e){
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
                String responseData = intent.getStringExtra("response");
                if (responseData != null) {

                    JSONObject jObj = new JSONObject(responseData);
                    if (jObj.has("arr")) {
                        JSONArray jsonArr = com.miravio.ifpomarket.util.Util.parseJSONArray(jObj, "arr");
                        loadOrderStatusData(jsonArr);
                        return;
                    } else {
                        loadOrderStatusData(new JSONArray());
                        if (jObj.has("error")) {
                            Toast.makeText(context, jObj.getString("error"), Toast.LENGTH_LONG).show();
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_order_details_page);
        act = this;
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        // The order to show comes from the application object, not from the launching intent.
        jObjItem = mainApp.getjOBJSaleItem();
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        ly_small_prog = (LinearLayoutCompat) findViewById(R.id.ly_small_prog);
        call=findViewById(R.id.mob_no_call);
        // Read before loadOrderDetails, which writes this value back into the order JSON.
        ordr_sta = com.miravio.ifpomarket.util.Util.parseString(jObjItem, "order_sta");
        // loadWidgets must run first, because it binds every view and click handler that
        // loadOrderDetails and the receivers later write to.
        loadWidgets(jObjItem);
        loadOrderDetails(jObjItem);
        _seq_no = com.miravio.ifpomarket.util.Util.parseInt(jObjItem, "_seq_no");
        call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callMethod(v);
            }
        });

        // Global receivers for the three server replies; onDestroy unregisters them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(cmplx_list_service_myfpo);
        registerReceiver(ReceivefromComplexService, filter);

        IntentFilter filterUpdate = new IntentFilter();
        filterUpdate.addAction(cmplx_list_service_myfpo_updt_srvr);
        registerReceiver(ReceivefromComplexServiceUpdateOrder, filterUpdate);

        IntentFilter filterCancel = new IntentFilter();
        filterCancel.addAction(cmplx_list_service_myfpo_cncl_ordr);
        registerReceiver(ReceivefromComplexServiceCancelOrder, filterCancel);

        // Quantity changes arrive as in-process broadcasts, handled apart from the server replies
        // above.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessagePriceReceiver,
                new IntentFilter("qty_increase"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessagePriceReceiverDec,
                new IntentFilter("qty_decrease"));
    }
    /**
     * Dials the number currently shown in call, which loadOrderDetails set to +91 followed by
     * seller_mob_no. ACTION_DIAL only opens the dialer with the number filled in. A
     * SecurityException is swallowed, so a failed launch leaves the screen as it is.
     */
    public void callMethod(View v){
        Uri number = Uri.parse("tel:"+this.call.getText().toString());
        Intent i = new Intent(Intent.ACTION_DIAL, number);

        try {
            startActivity(i);
        } catch (SecurityException js) {
        }
    }
    /**
     * Fills the header from the order JSON. It first stores ordr_sta under order_sta, so the item
     * adapter built in loadMySalesData and the re-read below both see the same status.
     */
    private void loadOrderDetails(JSONObject jsonPost) {
        try {
            jsonPost.put("order_sta",ordr_sta);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadMySalesData(jsonPost);
        ordr_sta = com.miravio.ifpomarket.util.Util.parseString(jsonPost, "order_sta");
        order_id.setText(com.miravio.ifpomarket.util.Util.parseString(jsonPost, "_seq_fmt_id"));
        order_date.setText(com.miravio.ifpomarket.util.Util.parseString(jsonPost, "order_date"));
        // order_total starts as the stored ordered_amt; the price receivers overwrite it with
        // their own sum once quantities change.
        order_total.setText(com.miravio.ifpomarket.util.Util.parseString(jsonPost, "ordered_amt"));
        payment_method.setText(com.miravio.ifpomarket.util.Util.parseString(jsonPost, "pay_mode"));
        razorpay_order_id.setText("RazorPay Order Id : " + com.miravio.ifpomarket.util.Util.parseString(jsonPost, "razorpay_order_id"));
        razorpay_payment_id.setText("RazorPay Payment Id : " + com.miravio.ifpomarket.util.Util.parseString(jsonPost, "razorpay_payment_id"));
        fpo_nm.setText("Seller : " + com.miravio.ifpomarket.util.Util.parseString(jsonPost, "seller_name"));
        call.setText("+91"+com.miravio.ifpomarket.util.Util.parseString(jsonPost, "seller_mob_no"));
        // With a delivery_location object, the address parts are joined with single spaces:
        // flat_house_no A, landmark B, city C, pincode D and state E give "Delivery Loc : A B C D
        // E". Without that object, the location view shows rmks, the same text as result_status.
        if (jsonPost.has("delivery_location")) {
            JSONObject jsonLoc = com.miravio.ifpomarket.util.Util.parseJSONObject(jsonPost, "delivery_location");
            fpo_location.setText("Delivery Loc : " + com.miravio.ifpomarket.util.Util.parseString(jsonLoc, "flat_house_no") + " " + com.miravio.ifpomarket.util.Util.parseString(jsonLoc, "landmark") + " " + com.miravio.ifpomarket.util.Util.parseString(jsonLoc, "city") + " " + com.miravio.ifpomarket.util.Util.parseString(jsonLoc, "pincode") + " " + com.miravio.ifpomarket.util.Util.parseString(jsonLoc, "state"));

        } else {
            fpo_location.setText(com.miravio.ifpomarket.util.Util.parseString(jsonPost, "rmks"));
        }
        result_status.setText(com.miravio.ifpomarket.util.Util.parseString(jsonPost, "rmks"));


        JSONObject jsonImg = new JSONObject();

        try {
            // The image is only loaded when both file_name and med_fname are non-empty. With
            // file_name set but med_fname empty, the view keeps its layout default; with no
            // file_name, a placeholder background is set.
            if (jsonPost.has("file_name") && !jsonPost.getString("file_name").isEmpty()) {
                if (jsonPost.has("med_fname") && !jsonPost.getString("med_fname").isEmpty()) {
                    String med_fname = jsonPost.getString("med_fname");
                    // Only the last path segment names the local copy, so images/x.jpg becomes
                    // x.jpg. A name with no slash is kept whole, because lastIndexOf gives -1 and
                    // the substring starts at 0.
                    String fname = med_fname.substring(med_fname.lastIndexOf("/") + 1);
                    mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), fname);
                    // not cached locally: load from the server
                    if (!mediaStorageDir.exists()) {
                        item_image.setBackgroundResource(R.drawable.ic_v_no_image);
                        // The remote path is the stored url value with med_fname appended
                        // directly, so any separator must already sit in one of the two. Glide's
                        // ALL strategy caches both original and transformed data on disk.
                        String url = DBUtilities.getValue4Key("url");
                        String path = url + med_fname;
                        Glide.with(this).load(path).diskCacheStrategy(DiskCacheStrategy.ALL).into(item_image);
                    } else {
                        item_image.setImageURI(Uri.fromFile(mediaStorageDir));
                    }
                }
            }

            else {
                item_image.setBackgroundResource(R.drawable.ic_v_no_image);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Binds the views, wires the update and cancel buttons to the same order JSON, then shows the
     * status label that matches order_sta. Each of the five known statuses, compared
     * case-insensitively, shows one label and hides the other four. Any other status runs none of
     * these branches and leaves the layout defaults. The remarks field is shown for Delivered and
     * Cancelled and hidden for the other three, then adjusted by the cancel-link step at the end.
     */
    public void loadWidgets(final JSONObject jsonPost) {
        order_date = (TextView) findViewById(R.id.order_date);
        order_id = (TextView) findViewById(R.id.order_id);
        order_total = (TextView) findViewById(R.id.order_total);
        rmrks = (EditText) findViewById(R.id.rmrks);
        payment_method = (TextView) findViewById(R.id.payment_method);
        pay_mode_bank = (TextView) findViewById(R.id.pay_mode_bank);
        razorpay_order_id = findViewById(R.id.razorpay_order_id);
        razorpay_payment_id = findViewById(R.id.razorpay_payment_id);
        result_status = (TextView) findViewById(R.id.result_status);
        order_description = (RecyclerView) findViewById(R.id.order_description);
        order_status_recycler = (RecyclerView) findViewById(R.id.order_status_recycler);
        fpo_nm = (TextView) findViewById(R.id.fpo_nm);
        request_for_cancel = (TextView) findViewById(R.id.request_for_cancel);
        btn_updt = (AppCompatButton) findViewById(R.id.btn_updt);
        rmrks=findViewById(R.id.rmrks);
        btn_updt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendOrderData(jsonPost);
            }
        });
        request_for_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestForCancel(jsonPost);
            }
        });
        fpo_location = (TextView) findViewById(R.id.fpo_location);
        cust_fpo_location = (TextView) findViewById(R.id.cust_fpo_location);
        provider_strength = (TextView) findViewById(R.id.provider_strength);
        show_reciept = (TextView) findViewById(R.id.show_reciept);
        see_another_items = (TextView) findViewById(R.id.see_another_items);

        item_image = (ImageView) findViewById(R.id.item_image);

        TextView order_status_pending = findViewById(R.id.order_status_pending);
        TextView order_status_recieved = findViewById(R.id.order_status_recieved);
        TextView order_status_dispatched = findViewById(R.id.order_status_dispatched);
        TextView order_status_delivered = findViewById(R.id.order_status_delivered);
        TextView order_status_notDelievred = findViewById(R.id.order_status_notDelievred);

        String order_status = com.miravio.ifpomarket.util.Util.parseString(jsonPost, "order_sta");
        if (order_status.equalsIgnoreCase("Pending")) {
            order_status_pending.setVisibility(View.VISIBLE);
            order_status_recieved.setVisibility(View.GONE);
            order_status_dispatched.setVisibility(View.GONE);
            order_status_delivered.setVisibility(View.GONE);
            order_status_notDelievred.setVisibility(View.GONE);
            rmrks.setVisibility(View.GONE);
        }
        if (order_status.equalsIgnoreCase("Confirmed")) {
            order_status_pending.setVisibility(View.GONE);
            order_status_recieved.setVisibility(View.VISIBLE);
            order_status_dispatched.setVisibility(View.GONE);
            order_status_delivered.setVisibility(View.GONE);
            order_status_notDelievred.setVisibility(View.GONE);
            rmrks.setVisibility(View.GONE);
        }
        if (order_status.equalsIgnoreCase("Dispatched")) {
            order_status_pending.setVisibility(View.GONE);
            order_status_recieved.setVisibility(View.GONE);
            order_status_dispatched.setVisibility(View.VISIBLE);
            order_status_delivered.setVisibility(View.GONE);
            order_status_notDelievred.setVisibility(View.GONE);
            rmrks.setVisibility(View.GONE);
        }
        if (order_status.equalsIgnoreCase("Delivered")) {
            order_status_pending.setVisibility(View.GONE);
            order_status_recieved.setVisibility(View.GONE);
            order_status_dispatched.setVisibility(View.GONE);
            order_status_delivered.setVisibility(View.VISIBLE);
            order_status_notDelievred.setVisibility(View.GONE);
            rmrks.setVisibility(View.VISIBLE);

        }
        if (order_status.equalsIgnoreCase("Cancelled")) {
            order_status_pending.setVisibility(View.GONE);
            order_status_recieved.setVisibility(View.GONE);
            order_status_dispatched.setVisibility(View.GONE);
            order_status_delivered.setVisibility(View.GONE);
            order_status_notDelievred.setVisibility(View.VISIBLE);
            rmrks.setVisibility(View.VISIBLE);
        }
        // Pending orders get the cancel link. Each branch only changes visibility when the current
        // state differs, so rmrks is made visible only when the link actually toggles. For a
        // Pending order whose link is already visible, rmrks stays hidden from the branch above.
        if (order_status.equalsIgnoreCase("Pending")) {
            if(request_for_cancel.getVisibility() == View.GONE ) {
                request_for_cancel.setVisibility(View.VISIBLE);
                rmrks.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (request_for_cancel.getVisibility() == View.VISIBLE) {
                request_for_cancel.setVisibility(View.GONE);
                rmrks.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts a cancel request for this order through the cancel action, which
     * ReceivefromComplexServiceCancelOrder listens for. _seq_no is put first, so if it does not
     * parse as an int, the catch skips every put and an empty object is still sent.
     */
    private void requestForCancel(JSONObject jPost) {
        JSONObject jsonPost = new JSONObject();
        try {
            jsonPost.put("_seq_no", Integer.parseInt(com.miravio.ifpomarket.util.Util.parseString(jPost, "_seq_no")));
            jsonPost.put("_seq_fmt_id", com.miravio.ifpomarket.util.Util.parseString(jPost, "_seq_fmt_id"));
            jsonPost.put("order_sta", "Cancelled");
            jsonPost.put("order_cancelled", "Order Cancelled");

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new com.miravio.ifpomarket.util.Util().callDirectComplexService(act,ly_small_prog,null,"ordered_item_cancel_by_member",cmplx_list_service_myfpo_cncl_ordr,null,null,null,mainApp,jsonPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the item list only when the order has an ordered_item array. It passes ordr_sta,
     * which loadOrderDetails has just stored, so the adapter and header use the same status.
     */
    private void loadMySalesData(JSONObject jsonSale) {
        try {
            if (jsonSale.has("ordered_item")) {
                jsonArrayItem = com.miravio.ifpomarket.util.Util.parseJSONArray(jsonSale, "ordered_item");
                mAdapter = new CustomMyOrderedItemListAdapter(jsonArrayItem, db, mainApp, null, act, ordr_sta);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false);
                order_description.setLayoutManager(layoutManager);
                order_description.setAdapter(mAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private SearchView searchView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.item_menu_home, menu);
        // Associate searchable configuration with the SearchView
        MenuItem mnu_srch = menu.findItem(R.id.mnu_srch);
        // Keeps the search action in the toolbar instead of the overflow menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mnu_srch.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Integer.MAX_VALUE removes the width cap, so the expanded search field can span the
        // toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home button acts as back; super is still called for every item.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void syncSalesData() {
        JSONObject jPost = new JSONObject();
        try {
            jPost.put("_seq_no", _seq_no);
            new com.miravio.ifpomarket.util.Util().callComplexServiceReturn(act, ly_small_prog, null, "get_ordered_items_status_for_member", cmplx_list_service_myfpo, null, jPost, null, mainApp, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Requests the status history for _seq_no. It passes cmplx_list_service_myfpo, the action
     * ReceivefromComplexService listens for.
     */
    public void syncSalesDataProgress() {
        JSONObject jPost = new JSONObject();
        try {
            jPost.put("_seq_no", _seq_no);
            new com.miravio.ifpomarket.util.Util().callComplexServiceReturn(act, ly_small_prog, null, "get_ordered_items_status_for_member",cmplx_list_service_myfpo, null, jPost, null, mainApp, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including right after onCreate, so the status list
        // is refreshed each time; the receivers are already registered by then.
        syncSalesDataProgress();
    }
    /**
     * Replaces the status adapter on each call instead of updating the existing one, so an empty
     * array clears the list.
     */
    private void loadOrderStatusData(JSONArray jsonArr) {
        try {
            mAdapterStatus = new CustomOrderedItemStatusAdapter(jsonArr, db, mainApp, null, act);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false);
            order_status_recycler.setLayoutManager(layoutManager);
            order_status_recycler.setAdapter(mAdapterStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All five unregister calls share one try, so an exception from an earlier one skips the
        // rest.
        try {
            unregisterReceiver(ReceivefromComplexService);
            unregisterReceiver(ReceivefromComplexServiceUpdateOrder);
            unregisterReceiver(ReceivefromComplexServiceCancelOrder);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessagePriceReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessagePriceReceiverDec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts the edited items and the recomputed total through the update action, which
     * ReceivefromComplexServiceUpdateOrder listens for. As in requestForCancel, a non-numeric
     * _seq_no leaves the object empty, yet it is still sent.
     */
    private void sendOrderData(JSONObject jPost) {
        JSONObject jsonPost = new JSONObject();
        try {
            jsonPost.put("_seq_no", Integer.parseInt(com.miravio.ifpomarket.util.Util.parseString(jPost, "_seq_no")));
            jsonPost.put("_seq_fmt_id", com.miravio.ifpomarket.util.Util.parseString(jPost, "_seq_fmt_id"));
            // jsonPrice is empty until a quantity broadcast has arrived. The request is still
            // sent.
            jsonPost.put("ordered_item", jsonPrice);
            // ordered_amt is the total shown on screen.
            jsonPost.put("ordered_amt", String.valueOf(pybl_amt));
            jsonPost.put("order_updated","Order Updated");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new com.miravio.ifpomarket.util.Util().callDirectComplexService(act,ly_small_prog,null,"update_ordered_list_from_member",cmplx_list_service_myfpo_updt_srvr,null,null,null,mainApp,jsonPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
