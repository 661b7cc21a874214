/*
 * Shows the sale offers stored on the device for one selected category and item. The user can sort
 * and search them, add an offer to a cart, remove cart items and send a seller a message. Server
 * work goes through Util service calls, and their replies come back as broadcasts on action names
 * held in fields, where receivers registered in onCreate pick them up. A list reply calls
 * loadSalesData, which rebuilds the adapter from the local store in the last chosen sort. An add
 * from the adapter's local broadcast becomes an add_to_cart call, and jsonItemData keeps that
 * request so the cart-conflict dialog can resend it with clear_cart set.
 */
package com.miravio.ifpomarket.catalog;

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
import android.view.MenuInflater;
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

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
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
 * Holds the list, cart and message state for one selected item, shared across broadcast receivers
 * and click listeners that are all declared inside it.
 */
public class IFPOAllSaleItemWiseListActivity extends AppCompatActivity {

    Activity act;
    Context context;
    MainApplication mainApp;
    DBUtilities db;
    String _cust_seq_no;
    /**
     * Last sort passed to loadSalesData, one of alpha, distance or price; reloads driven by list
     * replies reuse it.
     */
    String currentSort = "alpha";
    private Toolbar app_bar;
    private SearchView searchView;
    TextView textCartItemCount;
    static int count;

    private RecyclerView upcm_apnt;
    /**
     * Replaced on every loadSalesData call, and search and notify calls act on whichever adapter
     * is current. A rebuild starts from the full result, and the search box's text is not applied
     * to it again.
     */
    CustomItemMsgInfoCartAdapter mAdapter;
    /**
     * Selected item: its cat_nm and item_nm are the query keys, and item_nm is also the toolbar
     * title.
     */
    JSONObject jObjSelectItem;


    /**
     * Progress view handed to the menu sync and the cart calls; the startup sync passes null
     * instead.
     */
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;

    //send msg popup
    LinearLayout ly_pwd;
    RadioGroup rg_msgfor;
    TextInputEditText msg_body;
    TextView btn_cncl;
    AppCompatButton btn_ok;

    /**
     * Reply actions for list syncs, sent messages and popup requests, each matched by a receiver
     * registered in onCreate.
     */
    String item_list_service = "ifpo.item.list";
    String item_msg_service = "ifpo.item.messge";
    String item_popup_service = "ifpo.popup.messge";

    String item_msg_itm_add = "ifpo.item.messge";


    /**
     * Cart reply actions for add, conflict reset and delete. Each string is passed to a service
     * call and also used as a receiver filter, so both uses must stay equal.
     */
    String cmplx_plc_ordr_service = "ifpo.send.placeOrder.IFPOAllSaleItemWiseListActivity";
    String cmplx_plc_ordr_reset = "ifpo.send.placedOrderReset.IFPOAllSaleItemWiseListActivity";
    String cmplx_delete_plc_ordr_service = "ifpo.send.deletePlaceOrder.IFPOAllSaleItemWiseListActivity";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifpo_client_list_details);
        act = this;
        context = this;

        mainApp = (MainApplication) getApplicationContext();
        // The item held by the application is the default; a valid Intent extra replaces it.
        jObjSelectItem = mainApp.getjOBJAllSelectItem();
        // The dashboards' grids hand the item over as the Intent extra "item" instead.
        try {
            // A malformed extra is only logged, so the application's item stays in use.
            if (getIntent().hasExtra("item")) jObjSelectItem = new JSONObject(getIntent().getStringExtra("item"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without a selected item the screen closes before any receiver is registered or the list
        // is built.
        if (jObjSelectItem == null) {
            Toast.makeText(act, "Select Item Again", Toast.LENGTH_LONG).show();
            finish();
        } else {
            db = mainApp.getDB();
            JSONObject joBJCustomer = mainApp.getJoBJCustomer();
            try {
                // If the customer object lacks _seq_no, the JSONException is logged and the field
                // stays null.
                _cust_seq_no = joBJCustomer.getString("_seq_no");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            app_bar = findViewById(R.id.app_bar);
            setSupportActionBar(app_bar);
            app_bar.setTitle(Util.parseString(jObjSelectItem, "item_nm"));

            upcm_apnt = findViewById(R.id.upcm_apnts);

            ly_prog = findViewById(R.id.ly_prog);

            IntentFilter mItemListFilter = new IntentFilter();
            mItemListFilter.addAction(item_list_service);
            // Registering as not exported limits these receivers to broadcasts sent from inside
            // this app.
            ContextCompat.registerReceiver(this, ReceivefromService, mItemListFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

            IntentFilter mItemMSGFilter = new IntentFilter();
            mItemMSGFilter.addAction(item_msg_service);
            ContextCompat.registerReceiver(this, ReceivefromServiceMsg, mItemMSGFilter, ContextCompat.RECEIVER_NOT_EXPORTED);


            IntentFilter mPlcedOrdrFilter = new IntentFilter();
            mPlcedOrdrFilter.addAction(cmplx_plc_ordr_service);
            ContextCompat.registerReceiver(this, ReceivefromPlacedOrder, mPlcedOrdrFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

            IntentFilter mPlcedOrdrRstFilter = new IntentFilter();
            mPlcedOrdrRstFilter.addAction(cmplx_plc_ordr_reset);
            ContextCompat.registerReceiver(this, ReceivefromServiceReset, mPlcedOrdrRstFilter, ContextCompat.RECEIVER_NOT_EXPORTED);


            // Adapter rows announce an add-to-cart on this local action, and the name must match
            // the one passed to the adapter in loadSalesData.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    ReceivefromItemAdded, new IntentFilter("item_added_custom_item_msg"));


            // Register mMessageReceiver to receive messages.
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                    new IntentFilter("custom-message"));


            //Delete Cart Data
            IntentFilter mItemdltCartFilter = new IntentFilter();
            mItemdltCartFilter.addAction(cmplx_delete_plc_ordr_service);
            ContextCompat.registerReceiver(this, ReceivefromServiceDeleteCartData, mItemdltCartFilter, ContextCompat.RECEIVER_NOT_EXPORTED);


            // The list receiver is registered above, before these requests go out. onResume calls
            // this again on every return, including the first resume right after onCreate.
            syncSalesDataProgress();

            IntentFilter mMsgOpenFilter = new IntentFilter();
            mMsgOpenFilter.addAction(item_popup_service);
            ContextCompat.registerReceiver(this, ReceivefromOpenMsgPopup, mMsgOpenFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

            ly_pwd = findViewById(R.id.ly_pwd);
            rg_msgfor = findViewById(R.id.rg_msgfor);
            msg_body = findViewById(R.id.msg_body);
            btn_cncl = findViewById(R.id.btn_cncl);
            btn_ok = findViewById(R.id.btn_ok);

            // Builds the list from what the local store already holds, in alphabetical order; each
            // later list reply rebuilds it with currentSort.
            loadSalesData("alpha");

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // Declared final so the badge click listener below can hand this item back to
       // onOptionsItemSelected.
       final MenuItem item1;
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.item_menu_cart_srt, menu);

        MenuItem menuItem = menu.findItem(R.id.mnu_srch);
        // Keeps search and sync as toolbar icons instead of moving them into the overflow menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem menuItem1 = menu.findItem(R.id.mnu_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menuItem1.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Filters the current adapter on each keystroke and on submit. Returning false leaves
        // SearchView's own default handling in place.
        searchView = (SearchView) menu.findItem(R.id.mnu_srch).getActionView();
        searchView.setQueryHint("Search Here");
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        // Lets the expanded search box stretch across the toolbar instead of stopping at its
        // default maximum width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                mAdapter.getFilter().filter(query);
                return false;
            }
        });


        // Any failure while setting up the badge is logged, and the menu is still returned.
        try {
             item1 = menu.findItem(R.id.cart_item);
            // A custom action view stops menu clicks on this item from reaching
            // onOptionsItemSelected, so the listener below forwards them by hand.
            MenuItemCompat.setActionView(item1, R.layout.badge_item_layout);
            View actionView = item1.getActionView();
            textCartItemCount = actionView.findViewById(R.id.cart_badge);
            // Util.setupBadge draws the count; onResume calls it again so the badge updates after
            // returning from the cart screen.
            Util.setupBadge(textCartItemCount, db,mainApp);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(item1);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


        return super.onCreateOptionsMenu(menu);
    }

    /*--------------------------------------------------------------------------------------------------------------*/
    //Get Item List service receiver
    private BroadcastReceiver ReceivefromService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every reply on the item list action reloads the list in the sort the user last picked.
            // A sync fires two requests on this action, so the list can be rebuilt twice.
            loadSalesData(currentSort);
        }
    };

    //Item MSG Service Receiver
    private BroadcastReceiver ReceivefromServiceMsg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only a reply whose allentity holds success closes the panel. A missing response,
                // missing keys or a parse error all fall through to the failure toast at the end.
                String strServerResponse = intent.getStringExtra("response");
                if (strServerResponse != null) {
                    JSONObject jResp = new JSONObject(strServerResponse);

                    if (jResp.has("allentity")) {
                        JSONObject joBjAlnty = new JSONObject(jResp.getString("allentity"));
                        if (joBjAlnty.has("success")) {
                            Toast.makeText(act, joBjAlnty.getString("success"), Toast.LENGTH_LONG).show();
                            ly_pwd.setVisibility(View.GONE);
                            msg_body.setText("");
                            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the keyboard that was opened for the message field, using that
                            // field's window token.
                            imm.hideSoftInputFromWindow(msg_body.getWindowToken(), 0);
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

    /**
     * Last add_to_cart request, set by ReceivefromItemAdded. The conflict dialog reads its
     * cust_name and resends the same object with clear_cart yes.
     */
    JSONObject jsonItemData = new JSONObject();
    //Reset Cart Service Receiver
    private BroadcastReceiver ReceivefromServiceReset = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Reply to the clear_cart resend. Success text only shows a toast. A non-empty
                // data array becomes the app's cart and the list reloads in alpha order, whatever
                // sort was chosen. An empty array returns quietly, and any other shape shows the
                // failure toast.
                String strServerResponse = intent.getStringExtra("response");
                if (strServerResponse != null) {
                    JSONObject jResp = new JSONObject(strServerResponse);
                    if (jResp.has("allentity")) {
                        JSONObject joBjAlnty = new JSONObject(jResp.getString("allentity"));
                        if (joBjAlnty.has("success")) {
                            Toast.makeText(act, joBjAlnty.getString("success"), Toast.LENGTH_LONG).show();
                            return;
                        } else if (joBjAlnty.has("data")) {
                            JSONArray jsonArry = Util.parseJSONArray(joBjAlnty, "data");
                            if (jsonArry.length() > 0) {
                                mainApp.setjArryCartItem(jsonArry);
                                loadSalesData("alpha");
                                // Notifies the adapter that loadSalesData has just created.
                                mAdapter.notifyDataSetChanged();
                                Snackbar.make(findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_LONG).show();
                            }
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


    /*-------------------------------------------------------------------------------------------------------------------*/

    private final BroadcastReceiver ReceivefromPlacedOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject placed_ordr_obj = new JSONObject();
                // Reply to add_to_cart. Success shows a toast, and data replaces the app's cart
                // and only notifies the existing adapter. Error asks whether to clear the cart. A
                // missing response or any other shape does nothing visible.
                String strServerResponse = intent.getStringExtra("response");
                if (strServerResponse != null) {
                    JSONObject jResp = new JSONObject(strServerResponse);

                    if (jResp.has("allentity")) {
                        JSONObject joBjAlnty = new JSONObject(jResp.getString("allentity"));
                        if (joBjAlnty.has("success")) {
                            Toast.makeText(act, joBjAlnty.getString("success"), Toast.LENGTH_LONG).show();
                            return;
                        } else if (joBjAlnty.has("data")) {
                            JSONArray jsonArry = Util.parseJSONArray(joBjAlnty, "data");
                            if (jsonArry.length() > 0) {
                                mainApp.setjArryCartItem(jsonArry);
                                mAdapter.notifyDataSetChanged();
                                Snackbar.make(findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_LONG).show();
                            }
                            return;
                        } else if (joBjAlnty.has("error")) {

                            Util.parseString(joBjAlnty, "error");
                            // The vendor already in the cart comes from the reply's fpo_nm. The
                            // new seller is the cust_name of the pending request kept in
                            // jsonItemData.
                            String msg = Util.parseString(joBjAlnty, "fpo_nm");
                            AlertDialog.Builder builder = new AlertDialog.Builder(IFPOAllSaleItemWiseListActivity.this);
                            builder.setMessage("Your cart contain products from " + msg + "\n\nDo you want to discard them and add \n products " +
                                    "from " + Util.parseString(jsonItemData, "cust_name") + "?");
                            builder.setCancelable(true);

                            builder.setPositiveButton(
                                    "Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                            try {
                                                // Resends the same payload with clear_cart yes, and
                                                // its reply goes to the reset action, so
                                                // ReceivefromServiceReset handles it instead of this
                                                // receiver.
                                                jsonItemData.put("clear_cart", "yes");
                                                Util utl = new Util();
                                                utl.callDirectComplexService(act, ly_prog, null,
                                                        "add_to_cart", cmplx_plc_ordr_reset, null,
                                                        null, null, mainApp, jsonItemData);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                        }
                                    });
                            builder.setNegativeButton(
                                    "No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /*-------------------------------------------------------------------------------------------------------------------------*/
    //Item Detail Added Broadcast Receiver
    private BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // Customer ids are read again from the application here, and these locals hide the
                // _cust_seq_no field.
                JSONObject joBJCustomer = mainApp.getJoBJCustomer();
                String _cust_seq_no = Util.parseString(joBJCustomer, "_seq_no");
                String _cust_seq_fmt_id = Util.parseString(joBJCustomer, "_seq_fmt_id");


                String added_data = intent.getStringExtra("added");

                JSONObject added_data_obj = new JSONObject();

                // When the added extra is missing, nothing is sent.
                if (added_data != null) {

                    added_data_obj = new JSONObject(added_data);
                    // The offer's own _seq_no is copied into sales_seq_no and the customer ids are
                    // added. For example, an offer with _seq_no 12 goes out with sales_seq_no 12.
                    int sales_seq_no_no = Util.parseInt(added_data_obj, "_seq_no");
                    added_data_obj.put("customer_seq_no", _cust_seq_no);
                    added_data_obj.put("sales_seq_no", sales_seq_no_no);
                    added_data_obj.put("customer_seq_fmt_id", _cust_seq_fmt_id);
                    // Stored before the call, so a conflict reply can resend this exact request.
                    jsonItemData = added_data_obj;

                    try {
                        Util utl = new Util();
                        utl.callDirectComplexService(act, ly_prog, null,
                                "add_to_cart", cmplx_plc_ordr_service, null,
                                null, null, mainApp, added_data_obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };



    /*-------------------------------------------------------------------------------------------------------------------------*/

    /*-------------------------------------------------------------------------------------------------------------------------*/
    //Get Message Popup Broadcast Receiver
    private BroadcastReceiver ReceivefromOpenMsgPopup = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any reply on the popup action opens the panel for the seller object it carries;
                // a missing response is ignored.
                String strServerResponse = intent.getStringExtra("response");
                if (strServerResponse != null) {
                    JSONObject jOBj = new JSONObject(strServerResponse);
                    loadMsgPopup(jOBj);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /*-------------------------------------------------------------------------------------------------------------------------*/

    /*-------------------------------------------------------------------------------------------------------------------------*/
    //Delete Item from Cart Receiver
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If deleted_itm_obj is missing, parsing it throws and the outer catch drops the
            // delete.
            String delete_data = intent.getStringExtra("deleted_itm_obj");
            JSONObject delete_data_obj = null;
            try {
                delete_data_obj = new JSONObject(delete_data);

                JSONObject joBJCustomer = mainApp.getJoBJCustomer();
                String _cust_seq_no = Util.parseString(joBJCustomer, "_seq_no");
                String _cust_seq_fmt_id = Util.parseString(joBJCustomer, "_seq_fmt_id");

                // _seq_no is written back with the value Util.parseInt reads, and the customer ids
                // are added before the delete_cart_data call.
                int sales_seq_no_no = Util.parseInt(delete_data_obj, "_seq_no");
                delete_data_obj.put("customer_seq_no", _cust_seq_no);
                delete_data_obj.put("_seq_no", sales_seq_no_no);
                delete_data_obj.put("customer_seq_fmt_id", _cust_seq_fmt_id);

                try {
                    Util utl = new Util();
                    // The reply arrives on the delete action and is handled by
                    // ReceivefromServiceDeleteCartData.
                    utl.callDirectComplexService(act, ly_prog, null,
                            "delete_cart_data", cmplx_delete_plc_ordr_service, null,
                            null, null, mainApp, delete_data_obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    //Delete Item Cart Service Receiver
    private BroadcastReceiver ReceivefromServiceDeleteCartData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Delete reply: a non-empty data array becomes the app's cart and the list reloads
                // alphabetically, while an empty array closes the screen. A null response or a
                // missing allentity changes nothing.
                String strServerResponse = intent.getStringExtra("response");
                if (strServerResponse != null) {
                    JSONObject jResp = new JSONObject(strServerResponse);

                    if (jResp.has("allentity")) {
                        JSONObject joBjAlnty = new JSONObject(jResp.getString("allentity"));
                        JSONArray jsonArry = Util.parseJSONArray(joBjAlnty, "data");
                        if (jsonArry.length() > 0) {
                            mainApp.setjArryCartItem(jsonArry);
                            loadSalesData("alpha");

                        } else {
                            finish();
                        }


                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /*-----------------------------------------------------------------------------------------------------------------------*/

    @Override
    protected void onDestroy() {
        // When onCreate finished early, nothing was registered: the first unregister throws, the
        // catch logs it, and super.onDestroy still runs.
        try {
            unregisterReceiver(ReceivefromService);
            unregisterReceiver(ReceivefromServiceMsg);
            unregisterReceiver(ReceivefromOpenMsgPopup);
            unregisterReceiver(ReceivefromPlacedOrder);
            unregisterReceiver(ReceivefromServiceReset);
            // these two were registered through LocalBroadcastManager
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ReceivefromItemAdded);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            unregisterReceiver(ReceivefromServiceDeleteCartData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The checks are separate ifs, so each id runs only its own action, and every item is then
        // passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.mnu_sync) {
            syncSalesData();
        }

        if (item.getItemId() == R.id.cart_item) {

            // Opens the cart screen; coming back triggers onResume, which refreshes the badge and
            // syncs again.
            startActivity(new Intent(this, AddItemCartToOrderActivity.class));

        }

        // The sort items rebuild the list, and loadSalesData records the choice in currentSort.
        if (item.getItemId() == R.id.filter_alpha) {
            loadSalesData("alpha");
        }
        if (item.getItemId() == R.id.filter_distance) {
            loadSalesData("distance");
        }

        if (item.getItemId() == R.id.filter_price) {
            loadSalesData("price");
        }

        return super.onOptionsItemSelected(item);
    }

    public void syncSalesData() {

        // Both requests carry an empty argument object and reply on the list action, so the list
        // can be rebuilt once per reply. This sync from the menu shows ly_prog.
        JSONObject jArg = new JSONObject();

        try {
            Util utl = new Util();

            utl.callComplexServiceReturn(act, ly_prog, null
                    , "get_all_vendor_sale_data_for_dvc", item_list_service, null, jArg, null, mainApp, false);
            utl = new Util();
            utl.callComplexServiceReturn(act, ly_prog, null
                    , "get_all_sale_data_for_dvc", item_list_service, null, jArg, null, mainApp, false);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void syncSalesDataProgress() {

        JSONObject jArg = new JSONObject();

        try {
            Util utl = new Util();

            // The same two requests as syncSalesData, in reverse order and without a progress
            // view.
            utl.callComplexServiceReturn(act, null, null
                    , "get_all_sale_data_for_dvc", item_list_service, null, jArg, null, mainApp, false);
            utl = new Util();
            utl.callComplexServiceReturn(act, null, null
                    , "get_all_vendor_sale_data_for_dvc", item_list_service, null, jArg, null, mainApp, false);


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject jObj = new JSONObject();
            // The third request sends exempt_seq_no from the application with type customer and
            // names no reply action, so no receiver here is tied to it.
            jObj.put("exempt_seq_no", mainApp.getSeqNo());
            jObj.put("type", "customer");

            Util utl = new Util();
            utl.callComplexServiceReturn(act, null, null
                    , "get_all_cust_vendor_data_for_dvc", null, null, jObj, null, mainApp, false);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void loadSalesData(String sortBy) {
        // Stored before the query runs, so even a failed load keeps the requested sort for later
        // reloads.
        currentSort = sortBy;
        try {

            // Matches active all_sales_data records whose key1 and key2 are the selected category
            // and item.
            JSONObject joQry = new JSONObject();
            joQry.put("type", "all_sales_data");
            joQry.put("key1", Util.parseString(jObjSelectItem, "cat_nm"));
            joQry.put("key2", Util.parseString(jObjSelectItem, "item_nm"));
            joQry.put("status", "ACT");


            //Current Address

            JSONObject joCurrenctAddres = new JSONObject();
            joCurrenctAddres.put("type", "current_address");
            joCurrenctAddres.put("status", "ACT");

            // Active current_address records; the first one supplies lat and lon for the distance
            // sort.
            JSONArray jArryAddres = db.getNOSQLDataDynQryWithSort("key1", joCurrenctAddres);
            JSONArray uniqueJArrySale = new JSONArray();
            String catName = Util.parseString(jObjSelectItem, "cat_nm");
            String itemName = Util.parseString(jObjSelectItem, "item_nm");


            // A distance sort with no saved address matches no branch. For example, sortBy
            // distance with zero addresses leaves uniqueJArrySale as the new empty array, so the
            // list is rebuilt empty.
            if (jArryAddres.length() > 0 && sortBy.equalsIgnoreCase("distance")) {

                JSONObject jObjAddres = jArryAddres.getJSONObject(0);

                uniqueJArrySale = db.getNearestItemList(jObjAddres.getDouble("lat"), jObjAddres.getDouble("lon"), "", catName, itemName);


            } else if (sortBy.equalsIgnoreCase("alpha")) {


                // Rows come back ordered by key5 and are then sorted again by cust_name as
                // strings. The price branch sorts the same rows by item_price as doubles.
                JSONArray jArrySalesData = db.getNOSQLDataDynQry("key5", joQry, "key5", "ASC");
                uniqueJArrySale = Util.getSortJSONArray(jArrySalesData, "cust_name", Util.TYPE_STRING);

            } else if (sortBy.equalsIgnoreCase("price")) {
                JSONArray jArryList = new JSONArray();
                JSONArray jArrySalesData = db.getNOSQLDataDynQry("key5", joQry, "key5", "ASC");
                uniqueJArrySale = Util.getSortJSONArray(jArrySalesData, "item_price", Util.TYPE_DUBLE);

            }


            // The adapter gets the local action it broadcasts when a row is added to the cart. An
            // exception above skips this, leaving the previous adapter on screen.
            mAdapter = new CustomItemMsgInfoCartAdapter(uniqueJArrySale, db, mainApp, "item_added_custom_item_msg", act);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(act);
            upcm_apnt.setLayoutManager(mLayoutManager);
            upcm_apnt.setItemAnimator(new DefaultItemAnimator());
            upcm_apnt.setAdapter(mAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadMsgPopup(JSONObject seller_obj) {
        // The listeners are set again on each call, so the buttons always act on the seller from
        // the latest popup.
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
                String msg_body1 = msg_body.getText().toString();
                // Blank or whitespace-only text is refused with a field error, and nothing is
                // sent.
                if (msg_body1.trim().isEmpty()) {
                    msg_body.setError("Enter Message");
                    return;
                }

                String sly_from = Util.getRadioString(rg_msgfor, act);
                // An empty string from Util.getRadioString means no message target was picked.
                if (sly_from.isEmpty()) {
                    Toast.makeText(act, "Select Message for", Toast.LENGTH_LONG).show();
                    return;
                }

                JSONObject joIndvdl = new JSONObject();
                // to_id is the seller's _seller_seq_no. from_id is the _seq_no of the stored
                // cust_obj and is left out when that key has no value.
                long _seller_seq_no = Util.parseLong(seller_obj, "_seller_seq_no");

                try {
                    joIndvdl.put("to_id", _seller_seq_no);


                    String value4Key = DBUtilities.getValue4Key("cust_obj");
                    if (value4Key != null) {
                        JSONObject joParam = new JSONObject(value4Key);
                        long fm_id = Util.parseLong(joParam, "_seq_no");
                        joIndvdl.put("from_id", fm_id);
                    }
                    JSONArray jArry1 = new JSONArray();
                    // The seller object is sent whole as a one-element item_arry.
                    jArry1.put(seller_obj);

                    joIndvdl.put("item_arry", jArry1);
                    joIndvdl.put("msg_body", msg_body1);
                    joIndvdl.put("tag", sly_from);
                    Util utl = new Util();
                    // The reply arrives on item_msg_service, where ReceivefromServiceMsg hides the
                    // panel and clears the text on success.
                    utl.callDirectComplexService(act, ly_prog, reltv, "insert_message_data", item_msg_service, null, null, null, mainApp, joIndvdl);


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge and syncs again on each return. Because the first resume follows
        // onCreate, the sync requests go out twice at startup.
        Util.setupBadge(textCartItemCount, db, mainApp);
        syncSalesDataProgress();
    }




    /*-----------------------------------------------------------------------------------------------------------------------*/
}
