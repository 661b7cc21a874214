/*
 * Shows one catalogue item passed in as a JSON string extra, fills its detail views, and lists
 * same-category items from other sellers held in the local store. Both action buttons add price
 * keys to the item JSON and send it by local broadcast to ReceivefromItemAddedCart. That receiver
 * adds customer keys, keeps the result in jsonItemData and calls a cart service whose reply comes
 * back on a class-specific action to ReceivefromPlacedOrder. A conflicting-cart error opens a
 * dialog that resends jsonItemData on the reset action, which ReceivefromServiceReset handles. All
 * five receivers are registered in onCreate and removed in onDestroy.
 */
package com.miravio.ifpomarket.ifpoext.add_item_cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.message.ItemObject;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is set up in onCreate and then changed only by button clicks and broadcast replies;
 * jsonItemData is the one payload shared between the send path and the cart-conflict dialogs.
 */
public class ItemInfoActivity extends AppCompatActivity {
    /**
     * Local store handle taken from the application; used for the cart badge and the related-items
     * query.
     */
    DBUtilities mDb;
    Activity act;
    Context ctx;
    /**
     * Points at the locally cached image file for the current item; reassigned each time
     * setItemValue finds a med_fname.
     */
    File mediaStorageDir;

    ImageView item_image,out_of_stock;
    TextView item_nm,cat_nm,seller_name,item_price,badge,mob_no,offer_price,address,buy_item,order_item,few_stock;
    TextView qty;
    RelativeLayout disc_bdg;
    RecyclerView items_from_same_seller_;
    MainApplication mainApp;
    /**
     * The class simple name makes each action unique to this screen, e.g.
     * "ifpo.send.placeOrder.ItemInfoActivity"; the same string is given to
     * callDirectComplexService and to the matching IntentFilter, so the two must stay equal.
     */
    String cmplx_plc_ordr_service = "ifpo.send.placeOrder."+this.getClass().getSimpleName();
    String cmplx_plc_add_ordr_only = "ifpo.send.add_ordr_only."+this.getClass().getSimpleName();
    String cmplx_plc_ordr_reset = "ifpo.send.placedOrderReset."+this.getClass().getSimpleName();
   private Toolbar app_bar;
   private TextView textCartItemCount;
   /**
    * Local broadcast actions: the "add" one is handled by ReceivefromItemAdded, and the "caart"
    * one is what both buttons send.
    */
   String cmplx_add_order = "ifpo.send.addingrdr."+this.getClass().getSimpleName()+".add";
   String cmplx_add_order_caart = "ifpo.send.addingrdr."+this.getClass().getSimpleName()+".caart";
    LinearLayoutCompat ly_prog;
    private ItemInfoMoreSellerAdapter mRAdapter;
    /**
     * Set by loadWidgets from the item JSON; _seller_seq_no is later compared against each related
     * item to leave out this seller's own items.
     */
    String _item_seq_no = "",_seller_seq_no = "";
    LinearLayout seller_btn;
    TextView seller_empty_view;
    LinearLayout seller_ly;
    /**
     * Starts false and becomes true only when onCreate sees the "is_member" extra; the receivers
     * read it to choose between the member and non-member cart services.
     */
    Boolean is_member = false;

    /**
     * Handles the reply to a resend made from the cart-conflict dialog, showing a toast for either
     * a success message or a non-empty data array.
     */
    private BroadcastReceiver ReceivefromServiceReset = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String response = intent.getStringExtra("response");
                if(response != null) {
                    JSONObject jsonObjRes = new JSONObject(response);
                    if(jsonObjRes.has("allentity"))
                    {
                        // The allentity value holds JSON as a string, so it is parsed a second
                        // time before its keys can be read.
                        JSONObject job = new JSONObject(jsonObjRes.getString("allentity"));
                        if(job.has("success"))
                        {
                            Toast.makeText(act,job.getString("success"),Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // Unlike the other reply handlers, data is read from the outer response here,
                    // not from inside allentity.
                    if(jsonObjRes.has("data"))
                    {
                        JSONArray jArray = Util.parseJSONArray(jsonObjRes,"data");
                        if(jArray.length()>0) {


                            Toast.makeText(act,"Item Added",Toast.LENGTH_SHORT).show();
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the cart service reply for the button path. Checks run in order: success message,
     * then data, then error, and the first match returns or ends the handler.
     */
    private BroadcastReceiver ReceivefromPlacedOrder = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            try
            {
                JSONObject job = new JSONObject();

                String resourceJSON = intent.getStringExtra("response");
                if(resourceJSON != null)
                {
                    JSONObject j = new JSONObject(resourceJSON);
                    if(j.has("allentity")) {

                        JSONObject jObj = new JSONObject( j.getString("allentity"));
                        if(jObj.has("success")) {
                            Toast.makeText(act,jObj.getString("success"),Toast.LENGTH_LONG).show();
                            return;
                        }
                        if(jObj.has("data"))
                        {
                            JSONArray jArray = Util.parseJSONArray(jObj,"data");
                            // A data key ends handling even when the array is empty; only a
                            // non-empty array shows the toast and opens the cart.
                            if(jArray.length()>0) {


                                Toast.makeText(act,"Item Added",Toast.LENGTH_SHORT).show();
                                try
                                {
                                    // Opens the cart screen and closes this one, so Back from the
                                    // cart does not return to this item.
                                    startActivity(new Intent(act, AddItemCartToOrderActivity.class));
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return;
                        }
                        // An error reply is treated as the cart already holding another seller's
                        // products: fpo_nm names the current cart owner, and cust_name comes from
                        // the last payload sent.
                        if(jObj.has("error")) {
                            String error = Util.parseString(jObj,"error");
                            String fpo_Name = Util.parseString(jObj,"fpo_nm");

                            AlertDialog.Builder builder = new AlertDialog.Builder(ItemInfoActivity.this);
                            builder.setMessage("Your cart contain products from " + fpo_Name + "\n\n" +
                                    "Do you want to discard them and add \n products from " + Util.parseString(jsonItemData,"cust_name") + "?");
                            builder.setCancelable(true);
                            builder.setPositiveButton(
                                    "Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            try {
                                                // Resends the same payload, now carrying clear_cart,
                                                // to add_multi_cart for both member and non-member
                                                // sessions; the reply arrives on the reset action,
                                                // so ReceivefromServiceReset handles it instead of
                                                // this receiver.
                                                jsonItemData.put("clear_cart","N0");
                                                new Util().callDirectComplexService(act, null, null, "add_multi_cart", cmplx_plc_ordr_reset, null,null,null, mainApp, jsonItemData);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            dialog.cancel();
                                        }
                                    });

                            builder.setNegativeButton(
                                    "No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });


                            AlertDialog alert11 = builder.create();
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
     * Same reply handling as ReceivefromPlacedOrder but for the add-only path, so a data reply
     * shows a toast without leaving the screen.
     */
    private BroadcastReceiver ReceivefromPlacedOrderAddOnly = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            try
            {
                JSONObject job = new JSONObject();

                String resourceJSON = intent.getStringExtra("response");
                if(resourceJSON != null)
                {
                    JSONObject j = new JSONObject(resourceJSON);
                    if(j.has("allentity")) {

                        JSONObject jObj = new JSONObject( j.getString("allentity"));
                        if(jObj.has("success")) {
                            Toast.makeText(act,jObj.getString("success"),Toast.LENGTH_LONG).show();
                            return;
                        }
                        if(jObj.has("data"))
                        {
                            JSONArray jArray = Util.parseJSONArray(jObj,"data");
                            if(jArray.length()>0) {


                                Toast.makeText(act,"Item Added",Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        if(jObj.has("error")) {
                            String error = Util.parseString(jObj,"error");
                            String fpo_Name = Util.parseString(jObj,"fpo_nm");

                            AlertDialog.Builder builder = new AlertDialog.Builder(ItemInfoActivity.this);
                            builder.setMessage("Your cart contain products from " + fpo_Name + "\n\n" +
                                    "Do you want to discard them and add \n products from " + Util.parseString(jsonItemData,"cust_name") + "?");
                            builder.setCancelable(true);
                            builder.setPositiveButton(
                                    "Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            try {
                                                // Only non-member sessions resend with clear_cart
                                                // set; for a member, Yes just closes the dialog.
                                                if (!is_member) {
                                                    jsonItemData.put("clear_cart", "yes");
                                                    new Util().callDirectComplexService(act, null, null, "add_multi_cart", cmplx_plc_ordr_reset, null, null, null, mainApp, jsonItemData);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            dialog.cancel();
                                        }
                                    });

                            builder.setNegativeButton(
                                    "No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });


                            AlertDialog alert11 = builder.create();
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
     * The last payload sent to a cart service; the conflict dialogs resend this object, so it must
     * be assigned before each service call.
     */
    JSONObject jsonItemData = new JSONObject();

    /**
     * Receives an item on the add-only local action, adds the customer keys and sends it to
     * add_multi_cart, with the reply routed to ReceivefromPlacedOrderAddOnly.
     */
    private BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Customer identity comes from the application's stored customer object; missing
                // keys give whatever Util.parseString returns for them.
                JSONObject job = mainApp.getJoBJCustomer();
                String cust_seq_no = Util.parseString(job,"_seq_no");
                String cust_seq_fmt_id = Util.parseString(job,"_seq_fmt_id");
                JSONObject jsonObjAdded = new JSONObject();
                String added = intent.getStringExtra("added");
                if(added != null)
                {
                    jsonObjAdded = new JSONObject(added);

                    // The item's own _seq_no is copied as sales_seq_no as an int, next to the
                    // customer keys, so the service gets both ids in one object.
                    int sales_seq_no = Util.parseInt(jsonObjAdded,"_seq_no");
                    jsonObjAdded.put("customer_seq_no",cust_seq_no);
                    jsonObjAdded.put("sales_seq_no",sales_seq_no);
                    jsonObjAdded.put("customer_seq_fmt_id",cust_seq_fmt_id);
                    // Stored before the call so a later conflict dialog can resend exactly this
                    // payload.
                    jsonItemData =  jsonObjAdded;
                    try
                    {

                        // Member sessions send nothing on this path, although jsonItemData has
                        // already been replaced.
                        if (!is_member)
                        {
                            new Util().callDirectComplexService(act, null, null, "add_multi_cart", cmplx_plc_add_ordr_only, null, null, null, mainApp, jsonObjAdded);
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };

    /**
     * Receives the item sent by either button; members get member_seq_no and the add_to_cart_myfpo
     * service, others get customer_seq_no and add_multi_cart. Both replies go to
     * ReceivefromPlacedOrder.
     */
    private BroadcastReceiver ReceivefromItemAddedCart = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject job = mainApp.getJoBJCustomer();
                String cust_seq_no = Util.parseString(job,"_seq_no");
                String cust_seq_fmt_id = Util.parseString(job,"_seq_fmt_id");
                JSONObject jsonObjAdded = new JSONObject();
                String added = intent.getStringExtra("added");
                if(added != null)
                {
                    jsonObjAdded = new JSONObject(added);

                    int sales_seq_no = Util.parseInt(jsonObjAdded,"_seq_no");
                    try
                    {
                        // members use their own cart service
                        if (is_member)
                        {
                            jsonObjAdded.put("member_seq_no",cust_seq_no);
                            jsonObjAdded.put("sales_seq_no",sales_seq_no);
                            jsonObjAdded.put("customer_seq_fmt_id",cust_seq_fmt_id);
                            // Set before the call, as in the non-member branch, so the conflict
                            // dialog has the payload.
                            jsonItemData =  jsonObjAdded;
                            new Util().callDirectComplexService(act, null, null, "add_to_cart_myfpo", cmplx_plc_ordr_service, null, null, null, mainApp, jsonObjAdded);

                        }
                        else {

                            jsonObjAdded.put("customer_seq_no",cust_seq_no);
                            jsonObjAdded.put("sales_seq_no",sales_seq_no);
                            jsonObjAdded.put("customer_seq_fmt_id",cust_seq_fmt_id);
                            jsonItemData =  jsonObjAdded;
                            new Util().callDirectComplexService(act, null, null, "add_multi_cart", cmplx_plc_ordr_service, null, null, null, mainApp,jsonObjAdded);
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };


    /**
     * Order matters: views and listeners are bound before setItemValue fills them, and
     * loadRelatedSalesData runs last because it reads the category name back from the cat_nm view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_info);
        ctx = this;
        act = this;
        // Casting the application context requires the manifest application class to be
        // MainApplication.
        mainApp = (MainApplication) this.getApplicationContext();
        mDb = mainApp.getDB();
        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        ly_prog = findViewById(R.id.ly_prog);
        try {

            // If the extra does not parse, the JSONException skips widget loading and the
            // is_member check, but the receivers below are still registered.
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("json"));
            // Only a JSON object with at least two keys loads the screen; otherwise view fields
            // stay null and no click listeners are attached.
            if(jsonObject.length()>1) {

                loadWidgets(jsonObject);
                setItemValue(jsonObject);
                app_bar.setSubtitle(Util.parseString(jsonObject, "item_nm"));
                app_bar.setSubtitleTextColor(Color.WHITE);
                loadRelatedSalesData();
            }
            // An "is_member" extra of "true" makes this a member session. It is read
            // only when a broadcast arrives, so setting it after the click listeners are wired
            // still applies to every click.
            if("true".equals(getIntent().getStringExtra("is_member")))
            {
                is_member = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These three receivers wait for service replies on the actions passed to
        // callDirectComplexService; RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
        IntentFilter filter = new IntentFilter();
        filter.addAction(cmplx_plc_ordr_service);
        ContextCompat.registerReceiver(this, ReceivefromPlacedOrder, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(cmplx_plc_add_ordr_only);
        ContextCompat.registerReceiver(this, ReceivefromPlacedOrderAddOnly, filter1, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(cmplx_plc_ordr_reset);
        ContextCompat.registerReceiver(this, ReceivefromServiceReset, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The button broadcasts go through LocalBroadcastManager, so they stay inside this process
        // and need the matching local unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(ReceivefromItemAdded, new IntentFilter(cmplx_add_order));
        LocalBroadcastManager.getInstance(this).registerReceiver(ReceivefromItemAddedCart, new IntentFilter(cmplx_add_order_caart));
        Util.setupBadge(textCartItemCount,mDb,mainApp);
    }

    /**
     * Replaces the cart menu item with a custom badge layout and fills its count from the local
     * store.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.item_menu_cart_dteail, menu);

        try {
            //setup badge
            MenuItem item = menu.findItem(R.id.cart_item);
            MenuItemCompat.setActionView(item, R.layout.badge_item_layout);
            View view = item.getActionView();
            textCartItemCount = (TextView) view.findViewById(R.id.cart_badge);
            Util.setupBadge(textCartItemCount, mDb,mainApp);
            // A menu item with a custom action view does not route taps to onOptionsItemSelected,
            // so the view's click is forwarded to it by hand.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onOptionsItemSelected(item);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Fills the detail views from the item JSON; any exception is printed and leaves the remaining
     * views as they were.
     */
    private void setItemValue(JSONObject jsonObjectData)
    {
        try
        {

            item_nm.setText(Util.parseString(jsonObjectData,"item_nm"));
            cat_nm.setText(Util.parseString(jsonObjectData,"cat_nm"));

            // Stock display by qty: 1 or less hides the image and shows out-of-stock, e.g. 3 shows
            // the few-stock label, and 5 or more shows neither.
            double qty_ = Util.parseDouble(jsonObjectData,"qty");
            String msr_unit = Util.parseString(jsonObjectData,"item_msr_unit");
            if (qty_ > 1)
            {
                if(qty_ < 5)
                {
                    seller_name.setText(Util.parseString(jsonObjectData,"cust_name"));
                    few_stock.setVisibility(View.VISIBLE);
                }
                else {
                    seller_name.setText(Util.parseString(jsonObjectData,"cust_name"));
                }

            }else {
                seller_name.setText(Util.parseString(jsonObjectData,"cust_name"));
                item_image.setVisibility(View.GONE);
                out_of_stock.setVisibility(View.VISIBLE);
            }
            // The member rate with GST is shown when present; an empty value falls back to the
            // regular rate with GST.
            if(Util.parseString(jsonObjectData,"sale_unit_rate_mem_withgst").equalsIgnoreCase(""))
            {
                 item_price.setText("\u20B9"+Util.parseString(jsonObjectData,"sale_unit_rate_with_gst"));
            }else{
                 item_price.setText("\u20B9"+Util.parseString(jsonObjectData,"sale_unit_rate_mem_withgst"));
            }


            // A final_price that is neither empty nor "0" is shown per unit, e.g. "120" and "kg"
            // give "₹120 / kg"; otherwise the offer view repeats the list price and the list price
            // view is hidden so the price appears once.
            if (!(Util.parseString(jsonObjectData,"final_price").isEmpty()) && !(Util.parseString(jsonObjectData,"final_price").equalsIgnoreCase("0"))) {

                offer_price.setText("\u20B9"+Util.parseString(jsonObjectData,"final_price")+" / "+Util.parseString(jsonObjectData,"item_msr_unit"));
            }else {
                offer_price.setText(item_price.getText().toString());
                item_price.setVisibility(View.GONE);
            }

            mob_no.setText(Util.parseString(jsonObjectData,"mob_no"));
            address.setText(Util.parseString(jsonObjectData,"address"));
            String disc_per = Util.parseString(jsonObjectData,"disc_per");
            // A discount of "" or "0" hides the badge; e.g. "10" shows "10% off".
            if(disc_per.equals("") || disc_per.equals("0"))
            {
                disc_bdg.setVisibility(View.GONE);
            }else {
                badge.setText(disc_per+"% off");
            }
            // Without a file_name the bundled drawable is used; with file_name but no med_fname,
            // no image is set here.
            if (!jsonObjectData.has("file_name") || jsonObjectData.getString("file_name").isEmpty()) {
                item_image.setImageResource(R.drawable.atmanirbhar_kisan);
            } else {

                if (jsonObjectData.has("med_fname") && !jsonObjectData.getString("med_fname").isEmpty()) {
                    String med_fname = jsonObjectData.getString("med_fname");
                    // Only the part after the last slash names the local file, e.g.
                    // "items/abc.jpg" gives "abc.jpg" in the app's files directory.
                    String fname = med_fname.substring(med_fname.lastIndexOf("/") + 1);
                    mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), fname);
                    // use the locally stored image when present, otherwise load it from the server
                    if (!mediaStorageDir.exists()) {
                        String url_ = DBUtilities.getValue4Key("url");
                        // The remote URL uses the full med_fname path, not just the file name,
                        // appended to the stored "url" value.
                        String imgurl = url_+med_fname;
                        Glide.with(ctx)
                                .load(imgurl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(item_image);

                    } else {
                        item_image.setImageURI(Uri.fromFile(mediaStorageDir));

                    }
                }
            }




        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Binds every view field and attaches the two button listeners; it must run before
     * setItemValue, which writes into these fields.
     */
    private void loadWidgets(JSONObject jObj)
    {
        item_image = (ImageView) findViewById(R.id.item_image);
        out_of_stock = (ImageView) findViewById(R.id.out_of_stock);
        item_nm = (TextView) findViewById(R.id.item_nm);
        few_stock = (TextView) findViewById(R.id.few_stock);
        cat_nm = (TextView) findViewById(R.id.cat_nm);
        seller_name = (TextView) findViewById(R.id.seller_name);
        item_price = (TextView) findViewById(R.id.item_price);
        offer_price = (TextView) findViewById(R.id.offer_price);
        badge = (TextView) findViewById(R.id.badge);
        mob_no = (TextView) findViewById(R.id.mob_no);
        address = (TextView) findViewById(R.id.address);
        buy_item = (TextView) findViewById(R.id.buy_item);
        order_item = (TextView) findViewById(R.id.order_item);
        disc_bdg = (RelativeLayout) findViewById(R.id.disc_bdg);
        qty = (TextView) findViewById(R.id.qty);
        items_from_same_seller_ = (RecyclerView) findViewById(R.id.items_from_same_seller_);
        // Read from the same JSON the screen was opened with; an absent key gives whatever
        // Util.parseString returns.
        _item_seq_no = Util.parseString(jObj,"_item_seq_no");
        _seller_seq_no = Util.parseString(jObj,"_seller_seq_no");
        seller_btn = (LinearLayout) findViewById(R.id.seller_btn);
        seller_empty_view = (TextView) findViewById(R.id.seller_empty_view);
        seller_ly = (LinearLayout) findViewById(R.id.seller_ly);

        // The listener keeps a reference to jObj, so each click adds keys to the same object that
        // was used to fill the screen.
        order_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // These puts add keys to the item JSON itself. A second click overwrites the
                    // same keys, and item_qty is always 1.
                    String item_prc = "";
                        // The same member-rate-first choice as the displayed price, so the sent
                        // price matches what the user sees.
                        if(Util.parseString(jObj,"sale_unit_rate_mem_withgst").equalsIgnoreCase(""))
                        {
                            item_prc = Util.parseString(jObj,"sale_unit_rate_with_gst");
                        }else{
                            item_prc = Util.parseString(jObj,"sale_unit_rate_mem_withgst");
                        }


                    String off_prc = Util.parseString(jObj,"final_price");
                    String disc_amt = Util.parseString(jObj,"disc_amt");
                    jObj.put("item_prc",item_prc);
                    jObj.put("off_prc",off_prc);
                    jObj.put("disc_amt",disc_amt);
                    jObj.put("item_qty",1);

                    // The JSON goes out as a string extra named "added" on the caart action, which
                    // ReceivefromItemAddedCart parses back.
                    Intent intent = new Intent(cmplx_add_order_caart);
                    intent.putExtra("added",""+String.valueOf(jObj));
                    LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                }catch (Exception ex)
                {
                    try {
                        ex.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Builds the same payload and sends it on the same action as order_item, so both buttons
        // follow the same cart path.
        buy_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                try
                {
                    String item_prc = "";
                    if(Util.parseString(jObj,"sale_unit_rate_mem_withgst").equalsIgnoreCase(""))
                    {
                        item_prc = Util.parseString(jObj,"sale_unit_rate_with_gst");
                    }else{
                        item_prc = Util.parseString(jObj,"sale_unit_rate_mem_withgst");
                    }
                    String off_prc = Util.parseString(jObj,"final_price");
                    String disc_amt = Util.parseString(jObj,"disc_amt");
                    jObj.put("item_prc",item_prc);
                    jObj.put("off_prc",off_prc);
                    jObj.put("disc_amt",disc_amt);
                    jObj.put("item_qty",1);

                    Intent intent = new Intent(cmplx_add_order_caart);
                    intent.putExtra("added",""+String.valueOf(jObj));
                    LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * Home closes this screen; the cart item opens the cart screen and closes this one. The super
     * call runs after either case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {

            case android.R.id.home:
                this.finish();
                break;
            case R.id.cart_item:
                startActivity(new Intent(this,AddItemCartToOrderActivity.class));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each receiver is removed through the same API that registered it: context receivers with
     * unregisterReceiver, local ones through LocalBroadcastManager.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(ReceivefromPlacedOrder);
            unregisterReceiver(ReceivefromServiceReset);
            unregisterReceiver(ReceivefromPlacedOrderAddOnly);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ReceivefromItemAdded);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ReceivefromItemAddedCart);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    JSONObject jsoncheck = new JSONObject();
    JSONArray jArryCateg = new JSONArray();
    /**
     * Fills the horizontal "other sellers" list from the local store, matching on the category
     * name currently shown in cat_nm.
     */
    private void loadRelatedSalesData(){

        try {

            JSONObject jObjKey5Filter = new JSONObject();
            ArrayList<ItemObject> myDataset = new ArrayList<>();
            JSONArray jsonArray = new JSONArray();
            jObjKey5Filter.put("type", "all_sales_data");
            jObjKey5Filter.put("status", "ACT");
            jObjKey5Filter.put("key1", cat_nm.getText().toString());
            // Queries the local store's key5 index for active all_sales_data records whose key1
            // equals the category name.
            jsonArray = mDb.getNOSQLDataDynQry("key5", jObjKey5Filter, null, null);
            myDataset = new ArrayList<>();

            // same category, other sellers only
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jObjItem = Util.parseJSONObject(jsonArray,i);
                String _seller_seq_no_ = Util.parseString(jObjItem,"_seller_seq_no");
                // The comparison ignores case; an item whose seller matches this item's seller is
                // left out, so an empty _seller_seq_no only leaves out items with an empty seller.
                if( !_seller_seq_no.equalsIgnoreCase(_seller_seq_no_))
                {
                    // Each record is rebuilt from its string form, so every ItemObject gets its
                    // own JSONObject rather than sharing the query result's.
                    myDataset.add(new ItemObject (new JSONObject(""+jsonArray.get(i))));
                }
            }

            // With no other sellers both the section and its empty-view label are hidden; the
            // adapter is still attached with the empty list.
            if(myDataset.isEmpty())
            {
                seller_empty_view.setVisibility(View.GONE);
                seller_ly.setVisibility(View.GONE);
            }
            mRAdapter = new ItemInfoMoreSellerAdapter(myDataset,act,mDb, mainApp);

            // Horizontal, non-reversed layout so related items scroll sideways under the item
            // details.
            items_from_same_seller_.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
            items_from_same_seller_.setItemAnimator(new DefaultItemAnimator());
            items_from_same_seller_.setAdapter(mRAdapter);

        }catch (Exception e)
        {
            e.printStackTrace();

        }
    }

}
