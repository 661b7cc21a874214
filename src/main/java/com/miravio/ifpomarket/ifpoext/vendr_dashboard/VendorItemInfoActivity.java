/*
 * Shows one catalogue item, passed in as a JSON string extra, and lets the user put it into a cart
 * kept in the local store. onCreate parses the extra, binds the views and click handlers in
 * loadWidgets, then fills them in setItemValue, which loads the image from app storage or the
 * server. Both buttons read the active cart rows and keep the cart to one seller. An empty cart or
 * a matching seller adds the item at once; a different seller prompts before the cart is cleared.
 * Each add sends a local broadcast that the two receivers use to refresh the toolbar badge, and
 * the buy path also moves on to the cart screen.
 */
package com.miravio.ifpomarket.ifpoext.vendr_dashboard;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorItemInfoActivity extends AppCompatActivity {
    private Toolbar app_bar;
    ImageView item_image;
    /**
     * All of these are null until loadWidgets runs, which happens only when the incoming JSON has
     * more than one key.
     */
    TextView item_nm, cat_nm, item_price, desc, mob_no, address, buy_item, order_item, seller_name, qty;
    Activity act;
    Context ctx;
    /**
     * Local copy of the item image inside the app's files directory. It is set only when the item
     * names a media file.
     */
    File mediaStorageDir;
    DBUtilities mDb;
    MainApplication mainApp;
    /**
     * Badge inside the cart menu item's action view. It stays null until onCreateOptionsMenu has
     * inflated the menu.
     */
    private TextView textCartItemCount;
    /**
     * The buy button sends "item_added". This receiver refreshes the badge, opens the cart screen
     * and closes this page. Any "item_added" broadcast reaches it.
     */
    private BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // Reacts only when the "added" extra is present, so an "item_added" intent without
                // it is ignored.
                if (intent.getStringExtra("added") != null) {
                    Util.setupBadge(textCartItemCount, mDb, mainApp);
                    final Intent in = new Intent(VendorItemInfoActivity.this, AddItemCartToOrderActivity.class);
                    startActivity(in);
                    // Closing this page after starting the cart screen keeps it out of the back
                    // stack.
                    finish();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };
    /**
     * Listens for "item_added_cart", sent by the order button and by each cart deletion. It only
     * refreshes the badge and stays on this page.
     */
    private BroadcastReceiver ReceivefromItemAddedCart = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (intent.getStringExtra("added_cart") != null) {
                    Util.setupBadge(textCartItemCount, mDb, mainApp);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    /**
     * Shared by both button handlers. jArryCateg holds the last queried active cart rows and
     * jsoncheck holds the first of them. If a query throws, both keep the values from the previous
     * click.
     */
    JSONObject jsoncheck = new JSONObject();
    JSONArray jArryCateg = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_item_info);
        ctx = this;
        act = this;
        // Requires the application class to be MainApplication, since the cast fails otherwise.
        // The database handle comes from it.
        mainApp = (MainApplication) getApplicationContext();
        mDb = mainApp.getDB();
        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        try {
            // The item arrives as a serialized JSON object under "json". A missing or malformed
            // extra ends up in the JSONException catch below, leaving the page unfilled.
            String json = getIntent().getStringExtra("json");
            JSONObject jObj = new JSONObject(json);
            // An object with one key or none is treated as having no item to show, so views,
            // listeners and subtitle are skipped.
            if (jObj.length() > 1) {
                loadWidgets(jObj);
                setItemValue(jObj);
                app_bar.setSubtitle(Util.parseString(jObj, "item_nm"));
                app_bar.setSubtitleTextColor(Color.WHITE);


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both receivers are registered here and unregistered in onDestroy, so they live for the
        // whole life of the page.
        LocalBroadcastManager.getInstance(this).registerReceiver(ReceivefromItemAdded, new IntentFilter("item_added"));
        LocalBroadcastManager.getInstance(this).registerReceiver(ReceivefromItemAddedCart, new IntentFilter("item_added_cart"));
        // The menu is usually built after onCreate, and onCreateOptionsMenu sets the badge up
        // again once its view exists.
        Util.setupBadge(textCartItemCount, mDb, mainApp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.item_menu_cart_dteail, menu);
        final MenuItem item1 = menu.findItem(R.id.cart_item);
        try {
            // The custom layout replaces the item's default view. Taps on it no longer reach
            // onOptionsItemSelected on their own, hence the click listener below.
            MenuItemCompat.setActionView(item1, R.layout.badge_item_layout);
            final View viewfor_menuitem = item1.getActionView();
            textCartItemCount = (TextView) viewfor_menuitem.findViewById(R.id.cart_badge);
            Util.setupBadge(textCartItemCount, mDb, mainApp);
            viewfor_menuitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards the tap so the cart item opens the cart screen just like a normal
                    // menu selection.
                    onOptionsItemSelected(item1);

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);

    }

    private void setItemValue(JSONObject jObj) {
        try {
            item_nm.setText(Util.parseString(jObj, "item_nm"));
            cat_nm.setText(Util.parseString(jObj, "cat_nm"));
            // For example, a qty of 5 shows the seller name followed by a line "In Stock". A qty
            // of 1 or less shows the name alone.
            Double item_qty = Util.parseDouble(jObj, "qty");
            String msr_unit = Util.parseString(jObj, "item_msr_unit");
            if (item_qty > 1) {
                seller_name.setText(Util.parseString(jObj, "cust_name") + " \nIn Stock");
            } else {
                seller_name.setText(Util.parseString(jObj, "cust_name"));
            }

            // Shown as price, then unit, for example "40 / kg".
            item_price.setText(Util.parseString(jObj, "item_price") + " / " + Util.parseString(jObj, "item_msr_unit"));
            mob_no.setText(Util.parseString(jObj, "mob_no"));
            address.setText(Util.parseString(jObj, "address"));
            desc.setText(Util.parseString(jObj, "descp"));
            // this portion may be empty or not present, just skip if its '' or not present
            if ((jObj.has("file_name") && !jObj.getString("file_name").isEmpty())) {
                if ((jObj.has("med_fname") && !jObj.getString("med_fname").isEmpty())) {
                    String med_fname = jObj.getString("med_fname");
                    // now get the filename from the path, which may hv longer string,
                    // for example: /media/xyz.jpeg
                    String image_name = med_fname.substring(med_fname.lastIndexOf("/") + 1);
                    // compute the local file path
                    mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), image_name);
                    if (!mediaStorageDir.exists()) {
                        // The placeholder stays as the background while Glide fetches the remote
                        // image into the foreground.
                        item_image.setBackgroundResource(R.drawable.ic_v_no_image);
                        // download from server, image_name is given with relative remote url, simply do prefix
                        String url_image = DBUtilities.getValue4Key("url") + med_fname;
                        // DiskCacheStrategy.ALL lets Glide cache both the downloaded original and
                        // the resized result, so reopening the page avoids another download.
                        Glide.with(ctx)
                                .load(url_image)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(item_image);
                    } else {
                         /*Convert to URI*/
                        Uri uri = Uri.fromFile(mediaStorageDir);
                        // A local file, when present, wins over any server copy.
                        item_image.setImageURI(uri);
                    }
                }
            } else {
                item_image.setBackgroundResource(R.drawable.ic_v_no_image);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Takes the item object as final so the click handlers can read it later. Each add writes
     * item_prc and item_qty into this same object before storing it.
     */
    private void loadWidgets(final JSONObject jObj) {
        item_image = findViewById(R.id.item_image);
        item_nm = findViewById(R.id.item_nm);
        cat_nm = findViewById(R.id.cat_nm);
        seller_name = findViewById(R.id.seller_name);
        item_price = findViewById(R.id.item_price);
        desc = findViewById(R.id.desc);
        mob_no = findViewById(R.id.mob_no);
        address = findViewById(R.id.address);
        buy_item = findViewById(R.id.buy_item);
        order_item = findViewById(R.id.order_item);
        qty = findViewById(R.id.qty);
        // The order button adds to the cart and stays on this page. It broadcasts
        // "item_added_cart", which only updates the badge.
        order_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Selects cart rows whose type is "added_item_to_cart" and whose status is
                    // "ACT".
                    JSONObject jObjectArg = new JSONObject();
                    jObjectArg.put("type", "added_item_to_cart");
                    jObjectArg.put("status", "ACT");
                    jArryCateg = mDb.getNOSQLDataDynQry("key2", jObjectArg, null, null);
                    if (jArryCateg.length() > 0) {
                        jsoncheck = jArryCateg.getJSONObject(0);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The item's seller number under "_seller_seq_no" and its own "_seq_no" form the
                // storage keys of the cart row.
                final String _cust_seq_no = Util.parseString(jObj, "_seller_seq_no");
                final String _seq_no = Util.parseString(jObj, "_seq_no");
                // Only the first cart row is compared, on the rule that every row in the cart
                // belongs to one seller.
                final String check_seller = Util.parseString(jsoncheck, "_seller_seq_no");
                String _seq_no_check = Util.parseString(jsoncheck, "_seq_no");

                // Case 1, empty cart: the item is added without any check.
                if (jArryCateg.length() == 0) {
                    try {


                        String item_prc = Util.parseString(jObj, "item_price");
                        jObj.put("item_prc", item_prc);
                        // Every add sets the quantity to 1 and copies item_price into item_prc, so
                        // the stored row carries the price under the key the cart uses.
                        jObj.put("item_qty", 1);
                        // Stored under seller number, item number and type, with the current time
                        // in milliseconds.
                        mDb.insertKey2NameValue(_cust_seq_no, _seq_no, "added_item_to_cart", jObj, new Date().getTime());
                        Toast.makeText(VendorItemInfoActivity.this, "Item Added ", Toast.LENGTH_SHORT).show();
                        // set broadcast notification
                        Intent intent = new Intent("item_added_cart");
                        intent.putExtra("added_cart", "Added");
                        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (_cust_seq_no.equalsIgnoreCase(check_seller)) {
                    try {

                        String item_prc = Util.parseString(jObj, "item_price");
                        jObj.put("item_prc", item_prc);
                        jObj.put("item_qty", 1);
                        mDb.insertKey2NameValue(_cust_seq_no, _seq_no, "added_item_to_cart", jObj, new Date().getTime());
                        Toast.makeText(VendorItemInfoActivity.this, "Item Added ", Toast.LENGTH_SHORT).show();
                        // set broadcast notification
                        Intent intent = new Intent("item_added_cart");
                        intent.putExtra("added_cart", "Added");
                        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {

                    // Case 3, different seller: asks before replacing the cart, naming both
                    // sellers from their "cust_name" fields.
                    AlertDialog.Builder builder = new AlertDialog.Builder(VendorItemInfoActivity.this);
                    String message = "Your cart contain products from " + Util.parseString(jsoncheck, "cust_name") + "\n\nDo you want to discard them and add " + "\n products from " + Util.parseString(jObj, "cust_name") + "?";
                    builder.setMessage(message);
                    // Back or a tap outside closes the dialog with the cart unchanged, the same as
                    // "No".
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Deletes every row from the last cart query, keyed by each
                                    // row's own seller and item numbers. One badge broadcast is
                                    // sent per deleted row.
                                    for (int i = 0; i < jArryCateg.length(); i++) {
                                        try {
                                            JSONObject jsonObject = jArryCateg.getJSONObject(i);
                                            String cust_no = Util.parseString(jsonObject, "_seller_seq_no");
                                            String seq_no = Util.parseString(jsonObject, "_seq_no");
                                            mDb.deleteNoSqlKey2(cust_no, seq_no, "added_item_to_cart");
                                            Intent intent = new Intent("item_added_cart");
                                            intent.putExtra("added_cart", "Added");
                                            LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    Toast.makeText(VendorItemInfoActivity.this, "Deleted ", Toast.LENGTH_SHORT).show();

                                    try {
                                        String item_prc = Util.parseString(jObj, "item_price");
                                        jObj.put("item_prc", item_prc);
                                        jObj.put("item_qty", 1);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // The new item is stored only after the old seller's rows are
                                    // gone, so the cart again holds a single seller.
                                    mDb.insertKey2NameValue(_cust_seq_no, _seq_no, "added_item_to_cart", jObj, new Date().getTime());
                                    Toast.makeText(VendorItemInfoActivity.this, "Item Added ", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent("item_added_cart");
                                    intent.putExtra("added_cart", "Added");
                                    LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                                    dialog.cancel();
                                }
                            }
                    );

                    builder.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();
                                }
                            }
                    );

                    AlertDialog alert11 = builder.create();
                    try {
                        alert11.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
        });

        // The buy button follows the same three cases as the order button. The only difference is
        // that a successful add broadcasts "item_added", so ReceivefromItemAdded opens the cart
        // screen and closes this page.
        buy_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jObjectArg = new JSONObject();
                    jObjectArg.put("type", "added_item_to_cart");
                    jObjectArg.put("status", "ACT");
                    jArryCateg = mDb.getNOSQLDataDynQry("key2", jObjectArg, null, null);
                    if (jArryCateg.length() > 0) {
                        jsoncheck = jArryCateg.getJSONObject(0);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Keys are read fresh from the item on each click, and jsoncheck reflects the
                // query just made unless that query threw.
                final String _cust_seq_no = Util.parseString(jObj, "_seller_seq_no");
                final String _seq_no = Util.parseString(jObj, "_seq_no");
                final String check_seller = Util.parseString(jsoncheck, "_seller_seq_no");
                String _seq_no_check = Util.parseString(jsoncheck, "_seq_no");

                // Empty cart: add and go straight to checkout.
                if (jArryCateg.length() == 0) {
                    try {


                        String item_prc = Util.parseString(jObj, "item_price");
                        jObj.put("item_prc", item_prc);
                        jObj.put("item_qty", 1);
                        mDb.insertKey2NameValue(_cust_seq_no, _seq_no, "added_item_to_cart", jObj, new Date().getTime());
                        Toast.makeText(VendorItemInfoActivity.this, "Item Added ", Toast.LENGTH_SHORT).show();
                        // set broadcast notification
                        Intent intent = new Intent("item_added");
                        intent.putExtra("added", "Added");
                        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (_cust_seq_no.equalsIgnoreCase(check_seller)) {
                    try {

                        String item_prc = Util.parseString(jObj, "item_price");
                        jObj.put("item_prc", item_prc);
                        jObj.put("item_qty", 1);
                        mDb.insertKey2NameValue(_cust_seq_no, _seq_no, "added_item_to_cart", jObj, new Date().getTime());
                        Toast.makeText(VendorItemInfoActivity.this, "Item Added ", Toast.LENGTH_SHORT).show();
                        // set broadcast notification
                        Intent intent = new Intent("item_added");
                        intent.putExtra("added", "Added");
                        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(VendorItemInfoActivity.this);
                    String message = "Your cart contain products from " + Util.parseString(jsoncheck, "cust_name") + "\n\nDo you want to discard them and add " + "\n products from " + Util.parseString(jObj, "cust_name") + "?";
                    builder.setMessage(message);
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Clearing the old cart sends "item_added_cart" for each
                                    // deleted row, so the page stays open until the final
                                    // "item_added" below.
                                    for (int i = 0; i < jArryCateg.length(); i++) {
                                        try {
                                            JSONObject jsonObject = jArryCateg.getJSONObject(i);
                                            String cust_no = Util.parseString(jsonObject, "_seller_seq_no");
                                            String seq_no = Util.parseString(jsonObject, "_seq_no");
                                            mDb.deleteNoSqlKey2(cust_no, seq_no, "added_item_to_cart");
                                            Intent intent = new Intent("item_added_cart");
                                            intent.putExtra("added_cart", "Added");
                                            LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    Toast.makeText(VendorItemInfoActivity.this, "Deleted ", Toast.LENGTH_SHORT).show();

                                    try {
                                        String item_prc = Util.parseString(jObj, "item_price");
                                        jObj.put("item_prc", item_prc);
                                        jObj.put("item_qty", 1);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // This insert runs even if writing item_prc or item_qty threw
                                    // above, in which case the row may lack those fields.
                                    mDb.insertKey2NameValue(_cust_seq_no, _seq_no, "added_item_to_cart", jObj, new Date().getTime());
                                    Toast.makeText(VendorItemInfoActivity.this, "Item Added ", Toast.LENGTH_SHORT).show();
                                    // Sent after the insert, so the cart screen opened by the
                                    // receiver sees the new row.
                                    Intent intent = new Intent("item_added");
                                    intent.putExtra("added", "Added");
                                    LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                                    dialog.cancel();
                                }
                            }
                    );

                    builder.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();
                                }
                            }
                    );

                    AlertDialog alert11 = builder.create();
                    alert11.show();

                }
            }
        });

    }

    /**
     * Also called by the badge view's click listener, because the custom action view bypasses
     * normal menu dispatch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes this page; the cart item opens the cart screen.
        if (item.getItemId() == android.R.id.home) {
            finish();


        } else if (item.getItemId() == R.id.cart_item) {
            // Opens the cart without closing this page, unlike the buy path.
            startActivity(new Intent(VendorItemInfoActivity.this, AddItemCartToOrderActivity.class));
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onDestroy() {
        // Matches the two registrations in onCreate. Without this, the receivers would keep a
        // reference to the finished activity and could start the cart screen from it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ReceivefromItemAdded);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ReceivefromItemAddedCart);
        super.onDestroy();
    }


}
