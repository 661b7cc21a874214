/*
 * Runs a request and reply loop with the cart service while four item tabs are shown. An item
 * broadcast locally by a grid is copied with the customer's ids, remembered in jsonItemData and
 * posted through Util. The reply is read from the "response" extra of a broadcast on
 * cmplx_plc_ordr_service. It either saves the returned cart and tells the grids to redraw, or lets
 * the user resend the remembered item with clear_cart set. Both receivers live from onCreate to
 * onDestroy.
 */
package com.miravio.ifpomarket.ifpoext.cust_dashboard;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.fragments.InputDasboardFragment;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.fragments.InputOutputServiceFragmentOnClick;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.fragments.OuputDashboardFragment;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.fragments.ServicesDashboardFragment;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in dashboard as a customer (a vendor's dashboard switch turned off opens it): the
 * item grids by kind in tabs. The grids' adapter broadcasts an added item locally on the grids'
 * action "ifpo.load.sale.data.all" under "addedItm"; this screen sends it to the cart
 * (add_multi_cart) and asks before discarding a cart that holds another seller's items.
 */
public class CustomerDashboardWithItemsActivity extends AppCompatActivity {

    MainApplication mainApp;
    /**
     * Used both ways: added items arrive on it through LocalBroadcastManager, and the cart refresh
     * goes out on it as a global broadcast.
     */
    String item_all_sale_list_service = "ifpo.load.sale.data.all";
    /**
     * The action the add_multi_cart reply is listened for on; it is handed to Util along with each
     * request.
     */
    String cmplx_plc_ordr_service = "ifpo.send.placeOrder.CustomerDashboardWithItemsActivity";
    /**
     * The last item sent to the cart, resent with clear_cart when the user discards the cart.
     */
    JSONObject jsonItemData = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_dashboard_with_items);
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar));
        mainApp = (MainApplication) getApplicationContext();

        ViewPager viewpagerbottom = findViewById(R.id.viewpagerbottom);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Tab order is all, input, output, services, with titles from string resources.
        viewPagerAdapter.addFragment(new InputOutputServiceFragmentOnClick(), getString(R.string.cust_tab_all));
        viewPagerAdapter.addFragment(new InputDasboardFragment(), getString(R.string.cust_tab_input));
        viewPagerAdapter.addFragment(new OuputDashboardFragment(), getString(R.string.cust_tab_output));
        viewPagerAdapter.addFragment(new ServicesDashboardFragment(), getString(R.string.cust_tab_services));
        viewpagerbottom.setAdapter(viewPagerAdapter);
        ((TabLayout) findViewById(R.id.tabsbottttm)).setupWithViewPager(viewpagerbottom);

        // Registered for the whole life of the screen, so a reply that arrives while the cart
        // screen is on top is still handled.
        LocalBroadcastManager.getInstance(this).registerReceiver(ReceivefromItemAdded, new IntentFilter(item_all_sale_list_service));
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from inside the app.
        ContextCompat.registerReceiver(this, ReceivefromPlacedOrder, new IntentFilter(cmplx_plc_ordr_service), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.item_menu_cart_dteail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cart_item) {
            startActivity(new Intent(this, AddItemCartToOrderActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Both receivers are dropped here, each from the manager it was registered with.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ReceivefromItemAdded);
        unregisterReceiver(ReceivefromPlacedOrder);
    }

    /**
     * An item added from a grid: the item's _seq_no goes as sales_seq_no with the customer's ids.
     */
    private final BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String added = intent.getStringExtra("addedItm");
                // An intent without addedItm is ignored.
                if (added != null) {
                    JSONObject customer = mainApp.getJoBJCustomer();
                    JSONObject item = new JSONObject(added);
                    item.put("customer_seq_no", Util.parseString(customer, "_seq_no"));
                    // The item's _seq_no stays in the object and is also copied, read through
                    // Util.parseInt, under sales_seq_no.
                    item.put("sales_seq_no", Util.parseInt(item, "_seq_no"));
                    item.put("customer_seq_fmt_id", Util.parseString(customer, "_seq_fmt_id"));
                    // Kept before sending so an error reply can name this item's seller and resend
                    // it, unchanged except for clear_cart.
                    jsonItemData = item;
                    sendToCart(item);
                }
            } catch (Exception e) {
                // Any parse or put failure is only logged, and nothing is sent.
                e.printStackTrace();
            }
        }
    };

    private void sendToCart(JSONObject item) {
        // The item object itself is the request body; cmplx_plc_ordr_service is passed as the
        // action that ReceivefromPlacedOrder listens on.
        new Util().callDirectComplexService(this, null, null, "add_multi_cart", cmplx_plc_ordr_service, null, null, null, mainApp, item);
    }

    /**
     * Reply to add_multi_cart: "data" is the cart now held (the grids redraw to mark the item as
     * added); "error" names in fpo_nm the seller whose items the cart holds.
     */
    private final BroadcastReceiver ReceivefromPlacedOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if (response == null) {
                    return;
                }
                // allentity holds JSON as a string, so it is parsed a second time: for
                // {"allentity":"{\"error\":\"x\",\"fpo_nm\":\"A\"}"} the inner object gives error
                // and fpo_nm.
                JSONObject jallentity = new JSONObject(new JSONObject(response).getString("allentity"));
                // Only the first of data, error and success that is present is handled; a data
                // array of length 0 stores nothing and shows nothing.
                if (jallentity.has("data")) {
                    JSONArray jarr = Util.parseJSONArray(jallentity, "data");
                    if (jarr.length() > 0) {
                        mainApp.setjArryCartItem(jarr);
                        // Sent with sendBroadcast, not the local manager, so ReceivefromItemAdded
                        // on this same action does not receive it.
                        sendBroadcast(new Intent(item_all_sale_list_service));
                        Snackbar.make(findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_SHORT).show();
                    }
                } else if (jallentity.has("error")) {
                    // The message names the cart's current seller from fpo_nm and the new seller
                    // from the pending item's cust_name.
                    new AlertDialog.Builder(CustomerDashboardWithItemsActivity.this)
                            .setMessage("Your cart contain products from " + Util.parseString(jallentity, "fpo_nm") + "\n\n"
                                    + "Do you want to discard them and add \n products from " + Util.parseString(jsonItemData, "cust_name") + "?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // The flag is set on the remembered object; the next added
                                        // item replaces jsonItemData with a new object, so the
                                        // flag does not carry over.
                                        jsonItemData.put("clear_cart", "yes");
                                        sendToCart(jsonItemData);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                } else if (jallentity.has("success")) {
                    // The server's success text is shown as sent.
                    Toast.makeText(context, jallentity.getString("success"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
