/*
 * Shows a vendor one received order and lets the vendor send a new status and remarks for it.
 * onCreate takes the order object from the application, binds the views in loadWidgets and then
 * fills them in loadOrderDetails, which also fills the item list through loadMySalesData. The
 * update button calls sendOrderData, which hands a request to Util.callDirectComplexService under
 * the action held in cmplx_list_service. The reply comes back as a broadcast with that action, and
 * ReceivefromComplexService handles it. That receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.miravio.ifpomarket.ifpoext.vendr_dashboard;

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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorOrderRecievedDetailsPageActivity extends AppCompatActivity {
    private Toolbar app_bar;
    DBUtilities db;
    MainApplication mainApp;
    Activity act;
    /**
     * Views bound in loadWidgets, except call, which onCreate binds; they stay null until then, so
     * no method that sets their text may run earlier.
     */
    TextView order_id, order_date, order_total, cust_fpo_location, fpo_nm, fpo_location, provider_strength, show_reciept, pay_mode_bank, see_another_items, razorpay_order_id, razorpay_payment_id;
    EditText rmks;
    TextView payment_method;
    TextView result_status,call;
    AppCompatButton btn_updt;
    LinearLayoutCompat ly_prog;
    /**
     * The selected order, read once in onCreate from the application object; every loader and
     * sendOrderData work from it.
     */
    JSONObject jObjItem = null;
    /**
     * One action string serves two roles: it is the IntentFilter action in onCreate and it is
     * passed to callDirectComplexService. The reply broadcast therefore reaches
     * ReceivefromComplexService only while both stay the same.
     */
    String cmplx_list_service = "ifpo.send.updateorderData";
    RecyclerView order_description;
    private SearchView searchView;
    /**
     * Starts empty and is replaced only when the order has an "ordered_item" array.
     */
    JSONArray jsonArrayItem = new JSONArray();
    Spinner order_sta;
    VendorOrderedItemListAdapter mAdapter;
    ImageView item_image;
    /**
     * Reused by both thumbnail branches of loadOrderDetails to point at a local copy of the image
     * in the app's files directory.
     */
    File mediaStorageDir;


    /**
     * Handles the reply to sendOrderData. It reads the "response" extra as JSON and parses its
     * "allentity" value a second time, because that value arrives as a string.
     */
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject jObj;
                String response = intent.getStringExtra("response");
                if (response != null) {
                    jObj = new JSONObject(response);
                    if (jObj.has("allentity")) {
                        JSONObject js_all_entity = new JSONObject(jObj.getString("allentity"));
                        // A reply with the "sucess" key shows its message and closes the screen,
                        // so the vendor is taken back to the previous one.
                        if (js_all_entity.has("sucess")) {
                            Toast.makeText(context, js_all_entity.getString("sucess"), Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        } else if (js_all_entity.has("error")) {
                            // An "error" reply shows its message and ends here.
                            Toast.makeText(context, js_all_entity.getString("error"), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                // Reached when the extra is missing, has no "allentity", or has neither reply key.
                Toast.makeText(context, "Please Try Again", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_order_recieved_details_page);
        act = this;
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        jObjItem = mainApp.getjOBJSaleItem();
        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        // Registered before the update button exists, so a reply can't arrive before the receiver
        // is listening.
        IntentFilter filter = new IntentFilter();
        filter.addAction(cmplx_list_service);
        registerReceiver(ReceivefromComplexService, filter);
        // Bound here rather than in loadWidgets; loadOrderDetails sets its text, so this line must
        // come before that call.
        call=findViewById(R.id.mob_no_call);

        // loadWidgets must run first: it binds every view that loadOrderDetails writes to.
        loadWidgets(jObjItem);
        loadOrderDetails(jObjItem);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callMethod(view);
            }
        });
    }

    public void callMethod(View view) {
        // The view text already carries the prefix set in loadOrderDetails, so a shown "+91"
        // followed by ten digits becomes "tel:+91…". ACTION_DIAL only opens the dialer with the
        // number filled in.
        Uri number = Uri.parse("tel:" + call.getText().toString());
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        try {
            startActivity(callIntent);
        } catch (SecurityException s) {
        }
    }
    /**
     * Fills the item list first, then the order header, customer, delivery address, status spinner
     * and the single item's name, category and thumbnail.
     */
    private void loadOrderDetails(JSONObject jSelObj) {
        loadMySalesData(jSelObj);
        order_id.setText(Util.parseString(jSelObj, "_seq_fmt_id"));
        order_date.setText(Util.parseString(jSelObj, "order_date"));
        order_total.setText(Util.parseString(jSelObj, "ordered_amt"));
        payment_method.setText(Util.parseString(jSelObj, "pay_mode"));
        razorpay_order_id.setText("RazorPay Order Id : "+Util.parseString(jSelObj, "razorpay_order_id"));
        razorpay_payment_id.setText("RazorPay Payment Id : "+Util.parseString(jSelObj, "razorpay_payment_id"));

        fpo_nm.setText("Customer : "+Util.parseString(jSelObj, "customer_name"));
        call.setText("+91"+Util.parseString(jSelObj, "customer_mob_no"));

        JSONObject jSDelvLoc;
        // With no "delivery_location", fpo_location keeps the text it has in the layout.
        if (jSelObj.has("delivery_location")) {
            jSDelvLoc = Util.parseJSONObject(jSelObj, "delivery_location");
            fpo_location.setText("Delivery Loc : "+Util.parseString(jSDelvLoc, "flat_house_no") + " " + Util.parseString(jSDelvLoc, "landmark") + " " + Util.parseString(jSDelvLoc, "city") + " " + Util.parseString(jSDelvLoc, "pincode") + " " + Util.parseString(jSDelvLoc, "state"));
        }

        String sta = Util.parseString(jSelObj, "order_sta");
        // getPosition matches the status string exactly against the spinner's existing adapter and
        // returns -1 when it is not there. A blank status skips this block, so the spinner keeps
        // its default selection.
        ArrayAdapter myAdap = (ArrayAdapter) order_sta.getAdapter(); //cast to an ArrayAdapter
        if (sta.trim().length() > 0) {
            int spinnerPosition = myAdap.getPosition(sta);
            order_sta.setAdapter(myAdap);
            order_sta.setSelection(spinnerPosition);
        }
        result_status.setText(Util.parseString(jSelObj, "order_sta"));
        JSONObject jOjb = new JSONObject();

        try {
            // "items_nm_list" holds a JSON object as a string. If the key is missing, getString
            // throws, and the catch leaves the item name, category and image unset.
            jOjb = new JSONObject(jSelObj.getString("items_nm_list"));
            cust_fpo_location.setText(Util.parseString(jOjb,"item_nm"));
            provider_strength.setText(Util.parseString(jOjb,"cat_nm"));

            // A thumbnail is tried only when "file_name" is non-empty. "url_thumb_fname" wins over
            // "thumb_fname". The local file is named by the last path segment: "a/b/c.jpg" looks
            // for filesDir/c.jpg. If that file is absent, Glide loads the stored base "url" plus
            // the full path and caches it on disk.
            if(jOjb.has("file_name")&& !jOjb.getString("file_name").isEmpty()) {
                if (jOjb.has("url_thumb_fname") && !jOjb.getString("url_thumb_fname").isEmpty()) {
                    String url = jOjb.getString("url_thumb_fname");
                    url = url.substring(url.lastIndexOf("/") + 1);
                    mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), url);
                    if (!mediaStorageDir.exists()) {
                        // The placeholder goes on the background, so it shows behind the image
                        // while Glide loads.
                        item_image.setBackgroundResource(R.drawable.ic_v_new_client_black);
                        url = DBUtilities.getValue4Key("url") + jOjb.getString("url_thumb_fname");
                        Glide.with(act).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(item_image);
                    } else {
                        item_image.setImageURI(Uri.fromFile(mediaStorageDir));
                    }

                } else if (jOjb.has("thumb_fname") && !jOjb.getString("thumb_fname").isEmpty()) {
                    String url = jOjb.getString("thumb_fname");
                    url = url.substring(url.lastIndexOf("/") + 1);
                    mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), url);
                    if (!mediaStorageDir.exists()) {
                        url = DBUtilities.getValue4Key("url") + jOjb.getString("thumb_fname");
                        Glide.with(act).load(url)  .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(item_image);
                    } else {
                        item_image.setImageURI(Uri.fromFile(mediaStorageDir));
                    }
                }
            }else{
                item_image.setBackgroundResource(R.drawable.ic_v_new_client_black);
            }
        }catch (JSONException j) {
            j.printStackTrace();
        }
    }


    /**
     * Binds the screen's views, shows the status banner that matches the order's status and wires
     * the update button to this same order object.
     */
    public void loadWidgets(JSONObject jSelObj) {
        TextView ord_sta_pend_lay = (TextView) findViewById(R.id.order_status_pending);
        TextView ord_sta_rec_lay = (TextView) findViewById(R.id.order_status_recieved);
        TextView ord_sta_dispat_lay = (TextView) findViewById(R.id.order_status_dispatched);
        TextView ord_sta_deliv_lay = (TextView) findViewById(R.id.order_status_delivered);
        TextView ord_sta_not_deliv_lay = (TextView) findViewById(R.id.order_status_notDelievred);


        order_date = (TextView) findViewById(R.id.order_date);
        order_id = (TextView) findViewById(R.id.order_id);
        rmks = (EditText) findViewById(R.id.rmks);
        order_total = (TextView) findViewById(R.id.order_total);
        payment_method = (TextView) findViewById(R.id.payment_method);
        pay_mode_bank = (TextView) findViewById(R.id.pay_mode_bank);
        result_status = (TextView) findViewById(R.id.result_status);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);
        order_description = (RecyclerView) findViewById(R.id.order_description);
        fpo_nm = (TextView) findViewById(R.id.fpo_nm);
        btn_updt = (AppCompatButton) findViewById(R.id.btn_updt);
        order_sta = (Spinner) findViewById(R.id.order_sta);
        fpo_location = (TextView) findViewById(R.id.fpo_location);
        cust_fpo_location = (TextView) findViewById(R.id.cust_fpo_location);
        provider_strength = (TextView) findViewById(R.id.provider_strength);
        show_reciept = (TextView) findViewById(R.id.show_reciept);
        see_another_items = (TextView) findViewById(R.id.see_another_items);
        item_image=(ImageView)findViewById(R.id.item_image);
        razorpay_order_id=(TextView)findViewById(R.id.razorpay_order_id);
        razorpay_payment_id=(TextView)findViewById(R.id.razorpay_payment_id);

        // This local variable hides the spinner field of the same name inside this method.
        // Matching ignores case, so "dispatched" still shows the dispatched banner. A status
        // matching none of the five leaves all banners as the layout sets them.
        String order_sta = Util.parseString(jSelObj, "order_sta");
        if (order_sta.equalsIgnoreCase("Pending")) {
            ord_sta_pend_lay.setVisibility(View.VISIBLE);
            ord_sta_rec_lay.setVisibility(View.GONE);
            ord_sta_dispat_lay.setVisibility(View.GONE);
            ord_sta_deliv_lay.setVisibility(View.GONE);
            ord_sta_not_deliv_lay.setVisibility(View.GONE);
        }
        if (order_sta.equalsIgnoreCase("Confirmed")) {
            ord_sta_pend_lay.setVisibility(View.GONE);
            ord_sta_rec_lay.setVisibility(View.VISIBLE);
            ord_sta_dispat_lay.setVisibility(View.GONE);
            ord_sta_deliv_lay.setVisibility(View.GONE);
            ord_sta_not_deliv_lay.setVisibility(View.GONE);
        }
        if (order_sta.equalsIgnoreCase("Dispatched")) {
            ord_sta_pend_lay.setVisibility(View.GONE);
            ord_sta_rec_lay.setVisibility(View.GONE);
            ord_sta_dispat_lay.setVisibility(View.VISIBLE);
            ord_sta_deliv_lay.setVisibility(View.GONE);
            ord_sta_not_deliv_lay.setVisibility(View.GONE);
        }
        if (order_sta.equalsIgnoreCase("Delivered")) {
            ord_sta_pend_lay.setVisibility(View.GONE);
            ord_sta_rec_lay.setVisibility(View.GONE);
            ord_sta_dispat_lay.setVisibility(View.GONE);
            ord_sta_deliv_lay.setVisibility(View.VISIBLE);
            ord_sta_not_deliv_lay.setVisibility(View.GONE);
        }
        if (order_sta.equalsIgnoreCase("Cancelled")) {
            ord_sta_pend_lay.setVisibility(View.GONE);
            ord_sta_rec_lay.setVisibility(View.GONE);
            ord_sta_dispat_lay.setVisibility(View.GONE);
            ord_sta_deliv_lay.setVisibility(View.GONE);
            ord_sta_not_deliv_lay.setVisibility(View.VISIBLE);
        }

        // The click sends the order captured here, not a copy read again later.
        btn_updt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendOrderData(jSelObj);
            }
        });
    }

    /**
     * Builds the item list from "ordered_item". Without that key, the RecyclerView keeps no
     * adapter and jsonArrayItem stays empty.
     */
    private void loadMySalesData(JSONObject jsonObject) {
        try {
            if (jsonObject.has("ordered_item")) {
                jsonArrayItem = Util.parseJSONArray(jsonObject, "ordered_item");
                mAdapter = new VendorOrderedItemListAdapter(jsonArrayItem, db, mainApp, null, act);
                order_description.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false));
                order_description.setAdapter(mAdapter);
            }

        } catch (Exception e) {
            // A parse failure is logged and leaves the list unchanged.
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater m = getMenuInflater();
        m.inflate(R.menu.item_menu_home, menu);
        final MenuItem item = menu.findItem(R.id.mnu_srch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        String qry = "Search Here";
        // The hint and the searchable info come from the system SearchManager for this activity's
        // component.
        searchView.setQueryHint(qry);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE); //set width of SearchView to max
        // Both callbacks return false, so the SearchView applies its default handling; this screen
        // filters nothing itself.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                return false;
            }
        });



        // Returning true makes the inflated menu visible.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow acts like the back button; the call to super still follows.
        if(id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Builds the update request from the order's sequence number and formatted id, the status
     * chosen in the spinner and the remarks typed in. It then sends it under cmplx_list_service,
     * so the answer comes back through ReceivefromComplexService.
     */
    private void sendOrderData(JSONObject params) {
        JSONObject jReq = new JSONObject();
        try {
            // A non-numeric "_seq_no" makes parseInt throw before any key is put. The catch only
            // logs it, so jReq stays empty.
            jReq.put("_seq_no", Integer.parseInt(Util.parseString(params, "_seq_no")));
            jReq.put("_seq_fmt_id", Util.parseString(params, "_seq_fmt_id"));
            jReq.put("order_sta", order_sta.getSelectedItem().toString());
            jReq.put("rmks", rmks.getText().toString());
        }catch (Exception e) {
            e.printStackTrace();
        }

        // A separate try block, so the service call is still attempted with whatever jReq holds
        // after a failed build.
        try {
            // ly_prog is passed in so the service helper can use the progress layout; the service
            // name tells it which update to run.
            new Util().callDirectComplexService(act, ly_prog, null,
                    "sync_updated_ordered_list_from_vendor", cmplx_list_service, null, null, null, mainApp, jReq);
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // catch keeps destruction going.
            unregisterReceiver(ReceivefromComplexService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
