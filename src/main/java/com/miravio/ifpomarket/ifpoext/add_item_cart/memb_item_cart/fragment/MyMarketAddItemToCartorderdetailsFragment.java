/*
 * Shows a customer's cart for one seller, keeps its totals current, and takes the customer from
 * the cart to Razorpay Checkout and on to order creation. Remote calls go through Util with an
 * action string; each reply comes back as a broadcast carrying a "response" extra, and the
 * receivers registered in onCreateView turn it into screen updates. Most of those receivers store
 * the cart in MainApplication and call loadCartData, which rebuilds the header, the item list and
 * the footer. Local broadcasts for quantity changes, deletes, saves and added items either
 * recompute the payable amount or start another service call. Payment runs in order:
 * createOrderId, ReceivefromCreateOrderId, startPayment, then onPaymentSuccess or onPaymentError,
 * and finally ReceivefromComplexService.
 */
package com.miravio.ifpomarket.ifpoext.add_item_cart.memb_item_cart.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddMoreItemsAdapter;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddedItemToCartAdapter;
import com.miravio.ifpomarket.ifpoext.add_item_cart.CustomerMyOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.DelieveryCartItemActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.ShowSellersItemsActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerDashboardActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerTabDasboardActivity;
import com.miravio.ifpomarket.ifpoext.customer_address.CustomerAddressActivity;
import com.miravio.ifpomarket.message.ItemObject;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMarketAddItemToCartorderdetailsFragment extends Fragment implements PaymentResultWithDataListener {

    /**
     * Tag for the Log.e calls in the two payment callbacks.
     */
    private static final String TAG = "MyFPOAddItemToCartorderdetailsFragment";

    int LOCATION_REQUEST_CODE = 101;

    Toolbar app_bar;
    DBUtilities db;

    Marker marker = null;
    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    private SearchView searchView;
    private GoogleMap googleMap;
    TextView address_added, cust_fpo_location;
    private AddMoreItemsAdapter mRAdapter;

    Context ctx;
    Spinner pay_mode;

    MainApplication mainApp;
    /**
     * Action string for the reply to the order creation call in onPaymentSuccess;
     * ReceivefromComplexService is registered on it in onCreateView.
     */
    String cmplx_list_service = "ifpo.send.orderData";
    AddedItemToCartAdapter mAdapter;
    JSONObject jOBjLoc = new JSONObject();
    ImageView imagetrans;

    AppCompatButton btn_geo, manage_address;
    AppCompatButton place_order, add_more_items_same_seller, save_place_order, save_later;

    TextView add_cart_item, no_item_msg;
    EditText  itm_qty, flat_house_no, landmark, city, pincode;

    RecyclerView items_nm_list;



    RecyclerView items_from_same_seller_;
    int items_qty = 1;
    double items_price = 0.0;
    double total_price = 0.0;
    TextView item_price, total_items_amount, fpo_nm, fpo_location, sellers_tag;
    ImageView item_image;
    Activity act;
    /**
     * _seq_no and cust_name are filled from the first cart row in loadCartData. Until a cart loads
     * they stay "" and null, and the add-more-items button passes them on unchanged.
     */
    String selectedItem, _seq_no = "", added_addr, orderData = "orderData", cust_name;
    /**
     * Parsed from the "added_address" extra in onCreateView. Payment records add it as
     * delivery_location only when it holds more than one key.
     */
    JSONObject jsonAddress = new JSONObject();
    JSONObject jObjSelectItem;
    File mediaStorageDir;

    LinearLayout related_item_layout, orderplacing_confirm_ly;

    String _seqNo, _seq_fmt_id, cust_no;
    TextView ordered_amt, mrp_amt_discp, total_disc, total_disc_rmrk;

    /**
     * Each of these strings is used twice: it is passed to a Util service call, and it is the
     * IntentFilter action of the receiver that handles that call's reply. Renaming one side
     * without the other disconnects the reply from its receiver.
     */
    String cmplx_get_cart = "ifpo.send.getPlaceOrder.AddItemCartToOrderActivity";
    String cmplx_delete_plc_ordr_service = "ifpo.send.deletePlaceOrder.AddItemCartToOrderActivity";
    String cmplx_plc_ordr_reset = "ifpo.send.placedOrderReset.AddItemCartToOrderActivity";
    String cmplx_plc_ordr_service = "ifpo.send.placeOrder.AddItemCartToOrderActivity";
    String cmplx_edit_ordr_service = "ifpo.send.editOrder.AddItemCartToOrderActivity";

    /**
     * Both fields hold the same action string. Only cmplx_create_order_id_service is registered
     * and passed to a service call in this class.
     */
    String cmplx_create_order_id_service = "ifpo.send.createOrderIdData.AddItemCartToOrderActivity";
    String cmplx_create_cart_id_service = "ifpo.send.createOrderIdData.AddItemCartToOrderActivity";
    /**
     * Passed to every AddedItemToCartAdapter built here, and the action on which the per-item
     * calculation receiver listens.
     */
    String cmplx_Cart_Calculation = "G2H.get.ordercalculation.formyFPO";

    boolean addcart = false;
    JSONObject jOBjUserDtls = new JSONObject();
    /**
     * The working cart rows. loadCartData loads them from MainApplication, the calculation
     * receiver patches them, and saveLater may swap in jsonPrice. The payment and order builders
     * read them.
     */
    JSONArray jArryCateg = new JSONArray();


    // [--(BroadcastReceiver for the edit order service response)--]
    private BroadcastReceiver ReceivefromEditOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            try {
                JSONObject jCloseObj = new JSONObject();
                String msg = intent.getStringExtra("response");

                if (msg != null) {

                    JSONObject jObjMsg1 = new JSONObject(msg);

                    if (jObjMsg1.has("allentity")) {
                        // Runs before the data check, so navigation happens for any reply with
                        // allentity, even one without data.
                        BackPressHandling();



                        // getString returns the text of a nested object or string value, and that
                        // text is parsed again here, so both reply shapes work.
                        JSONObject jAlloneObj = new JSONObject(jObjMsg1.getString("allentity"));

                        if (jAlloneObj.has("data")) {
                            JSONArray jArryCartData = Util.parseJSONArray(jAlloneObj, "data");
                            // Storing the cart in MainApplication lets loadCartData and
                            // openOrderPage see the saved rows.
                            mainApp.setjArryCartItem(jArryCartData);
                            mAdapter.notifyDataSetChanged();
                            act.finish();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };



    // [--(BroadcastReceiver for the order creation service response)--]
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            try {
                JSONObject jCloseObj = new JSONObject();
                String msg = intent.getStringExtra("response");
                if (msg != null) {

                    JSONObject jObjMsg1 = new JSONObject(msg);

                    if (jObjMsg1.has("allentity")) {
                        JSONObject jAlloneObj = new JSONObject(jObjMsg1.getString("allentity"));
                        if (jAlloneObj.has("success")) {

                            Toast.makeText(context, "Order Placed Successfully", Toast.LENGTH_LONG).show();
                            JSONObject jObj = new JSONObject();


                            //------ display order page after place order ---------//
                            try {
                                Intent order_details = new Intent(ctx, CustomerMyOrderActivity.class);
                                startActivity(order_details);
                                act.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                          // Returning here keeps the "Please Try Again" toast below from showing
                          // after a success.
                          return;
                        }else if (jAlloneObj.has("error")) {
                            // An error reply ends the handler with no message to the user.
                            return;
                        }
                    }
                }
                // Reached when the response extra is null, when it lacks allentity, or when
                // allentity has neither success nor error.
                Toast.makeText(context, "Please Try Again", Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };




    // [--(BroadcastReceiver for the pre-order id service response, starts the payment)--]
    private BroadcastReceiver ReceivefromCreateOrderId = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            try {
                JSONObject jCloseObj = new JSONObject();
                String msg = intent.getStringExtra("response");

                if (msg != null) {

                    JSONObject jObjMsg1 = new JSONObject(msg);

                    if (jObjMsg1.has("allentity")) {
                        JSONObject jAlloneObj = Util.parseJSONObject(jObjMsg1, "allentity");
                        if (jAlloneObj.length() > 0) {

                            startPayment(jAlloneObj);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    // [--(BroadcastReceiver for the add to cart service response)--]
    private final BroadcastReceiver RecievefromAddedItems = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            try {
                JSONObject jCloseObj = new JSONObject();
                String msg = intent.getStringExtra("response");
                if (msg != null) {

                    JSONObject jObjMsg1 = new JSONObject(msg);

                    if (jObjMsg1.has("allentity")) {
                        JSONObject jAlloneObj = new JSONObject(jObjMsg1.getString("allentity"));
                        // success is checked first, so a reply carrying both success and data
                        // never refreshes the list.
                        if (jAlloneObj.has("success")) {
                            return;
                        } else if (jAlloneObj.has("data")) {
                            JSONArray jArrycartdetails = Util.parseJSONArray(jAlloneObj, "data");
                            // An empty data array leaves the screen as it was. The delete receiver
                            // closes the screen in that case instead.
                            if (jArrycartdetails.length() > 0) {
                                mainApp.setjArryCartItem(jArrycartdetails);
                                loadCartData();
                                int cart_items = jArrycartdetails.length();

                                // This footer uses the paymnt_dtls at the top level of the reply.
                                // It runs after loadCartData's own footer from the first row, so
                                // its total is the one left in ordered_amt.
                                JSONObject jPayment = Util.parseJSONObject(jAlloneObj, "paymnt_dtls");
                                FooterDisplay(cart_items, jPayment);
                                // loadCartData has just replaced mAdapter, so this notifies the
                                // new adapter.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    // [--(BroadcastReceiver for the get cart service response)--]
    private BroadcastReceiver ReceivefromServiceCartData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            try {
                String msg = intent.getStringExtra("response");
                if (msg != null) {

                    JSONObject jObjMsg1 = new JSONObject(msg);

                    if (jObjMsg1.has("allentity")) {
                        JSONObject jAlloneObj = new JSONObject(jObjMsg1.getString("allentity"));
                        JSONArray jArrycartdetails = Util.parseJSONArray(jAlloneObj, "data");
                        mainApp.setjArryCartItem(jArrycartdetails);
                        loadCartData();
                        int cart_items = jArrycartdetails.length();
                        JSONObject jPayment = Util.parseJSONObject(jAlloneObj, "paymnt_dtls");
                        // Runs after loadCartData and overwrites its plain rounded sum in
                        // ordered_amt with the rupee-prefixed tot_amnt from the reply, when
                        // paymnt_dtls is not empty.
                        FooterDisplay(cart_items, jPayment);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    // [--(BroadcastReceiver for the delete cart item service response)--]
    private BroadcastReceiver ReceivefromServiceDeleteCartData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            try {
                JSONObject jCloseObj = new JSONObject();
                String msg = intent.getStringExtra("response");
                if (msg != null) {

                    JSONObject jObjMsg1 = new JSONObject(msg);

                    if (jObjMsg1.has("allentity")) {
                        JSONObject jAlloneObj = new JSONObject(jObjMsg1.getString("allentity"));
                        JSONArray jArrycartdetails = Util.parseJSONArray(jAlloneObj, "data");
                        if (jArrycartdetails.length() > 0) {
                            mainApp.setjArryCartItem(jArrycartdetails);
                            loadCartData();
                            int cart_items = jArrycartdetails.length();
                            JSONObject jPayment = Util.parseJSONObject(jAlloneObj, "paymnt_dtls");
                            FooterDisplay(cart_items, jPayment);
                        } else {
                            // The activity is finished first. BackPressHandling may then still
                            // start the dashboard and call finish again when the key extra is
                            // LoggedInCartFragment.
                            act.finish();
                            BackPressHandling();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // [--(BroadcastReceiver for the cart calculation service response)--]
    private BroadcastReceiver ReceivefromServiCartCalculationDataMYFPOmarket = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            try {
                JSONObject jCloseObj = new JSONObject();
                String msg = intent.getStringExtra("response");
                if (msg != null) {
                    JSONObject jObjMsg1 = new JSONObject(msg);
                    if (jObjMsg1.has("allentity")) {
                        JSONObject jObjCalc = new JSONObject(jObjMsg1.getString("allentity"));
                        // position chooses the row. That row object is changed in place and put
                        // back at the same index, so the array length stays the same.
                        int position = Util.parseInt(jObjCalc,"position");
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(jObjCalc);

                        if(jsonArray.length() > 0){
                            JSONObject jsonObject = Util.parseJSONObject(jArryCateg,position);
                            // Each getString throws if its key is missing. The outer catch then
                            // ends the update with the earlier fields already written to the row
                            // and the list not redrawn.
                            jsonObject.put("sale_unit_rate_with_gst",jObjCalc.getString("sale_unit_rate_with_gst"));
                            jsonObject.put("disc_amt",jObjCalc.getString("disc_amt"));
                            jsonObject.put("final_price",jObjCalc.getString("final_price"));
                            jsonObject.put("per_final_price",jObjCalc.getString("per_final_price"));
                            jsonObject.put("per_sale_unit_rate_with_gst",jObjCalc.getString("per_sale_unit_rate_with_gst"));
                            jsonObject.put("per_disc_amt",jObjCalc.getString("per_disc_amt"));
                            jsonObject.put("item_qty",jObjCalc.getString("item_qty"));

                            jArryCateg.put(position, jsonObject);
                            // jsonPrice now points to the same array object, so saveLater's later
                            // choice of jsonPrice sends these patched rows.
                            jsonPrice = jArryCateg;

                            // Example: rows with final_price 120.5 and 80 give pybl_amt 200.5.
                            // Math.round turns that into 201, and the label shows "201".
                            pybl_amt = 0.0;
                            for(int k = 0; k < jsonPrice.length(); k++){
                                JSONObject jobj = null;
                                try {
                                    jobj = jsonPrice.getJSONObject(k);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                try {
                                    String item_price = Util.parseString(jobj, "final_price");
                                    pybl_amt = pybl_amt + Double.parseDouble(item_price);
                                    int cart_items = jArryCateg.length();
                                    JSONObject jPayment = Util.parseJSONObject(jobj, "paymnt_dtls");

                                    // The footer is redrawn once per row from that row's
                                    // paymnt_dtls, and rows without it are skipped. The setText
                                    // after the loop still replaces the amount label with the
                                    // rounded sum.
                                    FooterDisplay(cart_items, jPayment);


                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            ordered_amt.setText(String.valueOf(Math.round(pybl_amt)));
                            // A fresh adapter is built over the patched array so the recycler
                            // rebinds every row.
                            mAdapter = new AddedItemToCartAdapter(jArryCateg, db, mainApp, cmplx_Cart_Calculation, act);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(act);
                            items_nm_list.setLayoutManager(layoutManager);
                            items_nm_list.setItemAnimator(new DefaultItemAnimator());

                            items_nm_list.setAdapter(mAdapter);
                        }
                        else{
                            act.finish();
                            BackPressHandling();
                        }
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
        this.ctx = getActivity().getApplicationContext();
        this.act = getActivity();
        this.mainApp = (MainApplication) getActivity().getApplicationContext();
        this.db = mainApp.getDB();
        // ctx is the same application context, so this assigns the same MainApplication instance
        // again.
        mainApp = (MainApplication) ctx;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_member_item_data_added_to_cart, container, false);

        // Must come before the sync call, which passes ly_prog, and before any receiver that
        // writes to views.
        loadWidgets(view);
        syncSalesDataProgress();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(cmplx_get_cart);
        // Registered on the Activity with RECEIVER_NOT_EXPORTED, so broadcasts from other apps are
        // not delivered. onDestroy must unregister it through act.
        ContextCompat.registerReceiver(act, ReceivefromServiceCartData, iFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter iFilterDelete = new IntentFilter();
        iFilterDelete.addAction(cmplx_delete_plc_ordr_service);
        ContextCompat.registerReceiver(act, ReceivefromServiceDeleteCartData, iFilterDelete, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter iFilterAddedItemsData = new IntentFilter();
        iFilterAddedItemsData.addAction(cmplx_plc_ordr_service);
        ContextCompat.registerReceiver(act, RecievefromAddedItems, iFilterAddedItemsData, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter iFilterEditOrder = new IntentFilter();
        iFilterEditOrder.addAction(cmplx_edit_ordr_service);
        ContextCompat.registerReceiver(act, ReceivefromEditOrder, iFilterEditOrder, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter iFilterCreateOrderId = new IntentFilter();
        iFilterCreateOrderId.addAction(cmplx_create_order_id_service);
        ContextCompat.registerReceiver(act, ReceivefromCreateOrderId, iFilterCreateOrderId, ContextCompat.RECEIVER_NOT_EXPORTED);


        IntentFilter iFilterCartCalMFPO = new IntentFilter();
        iFilterCartCalMFPO.addAction(cmplx_Cart_Calculation);
        ContextCompat.registerReceiver(act, ReceivefromServiCartCalculationDataMYFPOmarket, iFilterCartCalMFPO, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Registered through LocalBroadcastManager, so it only gets broadcasts sent through the
        // same manager inside this app.
        LocalBroadcastManager.getInstance(act)
                .registerReceiver(ReceivefromItemAdded, new IntentFilter("item_added_add_more_adapter"));


        // Lets Checkout load its resources early, before startPayment opens it.
        Checkout.preload(act);

        // ------------------- getting address from custadd activity ----------------------
        if (act.getIntent().getExtras() != null && act.getIntent().getExtras().containsKey("added_address")) {

            added_addr = act.getIntent().getExtras().getString("added_address");
            try {
                jsonAddress = new JSONObject(added_addr);
                setItemData(jsonAddress);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        IntentFilter iFilter1 = new IntentFilter();
        iFilter1.addAction(cmplx_list_service);
        ContextCompat.registerReceiver(act, ReceivefromComplexService, iFilter1, ContextCompat.RECEIVER_NOT_EXPORTED);

        // custom-message and the two quantity actions are registered in onResume.
        LocalBroadcastManager.getInstance(act).registerReceiver(mMessagePriceReceiverSave,
                new IntentFilter("save_item"));


        return view;
    }


    /**
     * Builds the one-line delivery label from the address fields, joined by " , ". Receiver name
     * and mobile appear only when both are non-blank, and locality and landmark only when both are
     * non-blank. Example: no receiver, locality "Ward 4", landmark "Temple" gives "Ward 4 , Temple
     * , city , pincode , state", with no flat_house_no in that case.
     */
    private void setItemData(JSONObject jsonAddress) {


        String dlivery_address = "";
        // An object with one key or none leaves the label unchanged.
        if (jsonAddress.length() > 1) {

            if(Util.parseString(jsonAddress, "receiver_name").trim().isEmpty() == true
                    || Util.parseString(jsonAddress, "receiver_mob_no").trim().isEmpty() == true){

                if(Util.parseString(jsonAddress, "locality").trim().isEmpty() == true
                        || Util.parseString(jsonAddress, "landmark").trim().isEmpty() == true){
                    dlivery_address = Util.parseString(jsonAddress, "flat_house_no") + " , "
                            + Util.parseString(jsonAddress, "city") + " , "
                            + Util.parseString(jsonAddress, "pincode") + " , "
                            + Util.parseString(jsonAddress, "state");
                }else {
                    dlivery_address = Util.parseString(jsonAddress, "locality") + " , "
                            + Util.parseString(jsonAddress, "landmark") + " , "
                            + Util.parseString(jsonAddress, "city") + " , "
                            + Util.parseString(jsonAddress, "pincode") + " , "
                            + Util.parseString(jsonAddress, "state");
                }
            }else{
                if(Util.parseString(jsonAddress, "locality").trim().isEmpty() == true
                        || Util.parseString(jsonAddress, "landmark").trim().isEmpty() == true){
                    dlivery_address = Util.parseString(jsonAddress, "receiver_name") + " , "
                            + Util.parseString(jsonAddress, "receiver_mob_no") + " , "
                            + Util.parseString(jsonAddress, "flat_house_no") + " , "
                            + Util.parseString(jsonAddress, "city") + " , "
                            + Util.parseString(jsonAddress, "pincode") + " , "
                            + Util.parseString(jsonAddress, "state");

                }else {
                    dlivery_address = Util.parseString(jsonAddress, "receiver_name") + " , "
                            + Util.parseString(jsonAddress, "receiver_mob_no") + " , "
                            + Util.parseString(jsonAddress, "flat_house_no") + " , "
                            + Util.parseString(jsonAddress, "locality") + " , "
                            + Util.parseString(jsonAddress, "landmark") + " , "
                            + Util.parseString(jsonAddress, "city") + " , "
                            + Util.parseString(jsonAddress, "pincode") + " , "
                            + Util.parseString(jsonAddress, "state");
                }
            }

            // createOrderId reads this label back to decide whether an address has been chosen.
            address_added.setText(dlivery_address);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause unregisters these three.
        LocalBroadcastManager.getInstance(act).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-message"));
        LocalBroadcastManager.getInstance(act).registerReceiver(mMessagePriceReceiver,
                new IntentFilter("qty_increase"));
        LocalBroadcastManager.getInstance(act).registerReceiver(mMessagePriceReceiverDec,
                new IntentFilter("qty_decrease"));
        syncSalesDataProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            act.unregisterReceiver(ReceivefromEditOrder);
            act.unregisterReceiver(ReceivefromComplexService);
            // these were registered with LocalBroadcastManager
            LocalBroadcastManager.getInstance(act).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(act).unregisterReceiver(mMessagePriceReceiver);
            LocalBroadcastManager.getInstance(act).unregisterReceiver(mMessagePriceReceiverDec);
            act.unregisterReceiver(ReceivefromServiceCartData);
            act.unregisterReceiver(ReceivefromServiceDeleteCartData);
            act.unregisterReceiver(ReceivefromCreateOrderId);
            act.unregisterReceiver(RecievefromAddedItems);
            LocalBroadcastManager.getInstance(act).unregisterReceiver(mMessagePriceReceiverSave);
            act.unregisterReceiver(ReceivefromServiCartCalculationDataMYFPOmarket);
            LocalBroadcastManager.getInstance(act).unregisterReceiver(ReceivefromItemAdded);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same calls as syncSalesDataProgress, but the customer number comes from mainApp.getSeqNo()
     * instead of the customer object. Only the get_cart_data call names an action that this
     * fragment listens on.
     */
    public void syncSalesData() {
        JSONObject jObjFilter = new JSONObject();
        try {
            jObjFilter.put("customer_seq_no", mainApp.getSeqNo());
            new Util().callDirectComplexService(act, ly_prog, null, "get_cart_data",
                    (cmplx_get_cart), null, null, null, mainApp, jObjFilter);

            new Util().callComplexServiceReturn(act, ly_prog, null, "get_all_sale_data_for_dvc", null, null, jObjFilter, null, mainApp, false);
            new Util().callComplexServiceReturn(act, null, null, "get_all_vendor_sale_data_for_dvc", null, null, jObjFilter, null, mainApp, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the cart for the customer's _seq_no and routes the reply to
     * ReceivefromServiceCartData through cmplx_get_cart; only that call shows ly_prog. The two
     * sale data calls by service name carry no action string that this fragment's receivers are
     * registered on.
     */
    public void syncSalesDataProgress() {
        int cust_seq_no = 0;
        JSONObject jObjFilter = new JSONObject();
        try {
            JSONObject jObj = mainApp.getJoBJCustomer();
            cust_seq_no = Util.parseInt(jObj,"_seq_no");

            jObjFilter.put("customer_seq_no", cust_seq_no);

            new Util().callDirectComplexService(act, ly_prog, null, "get_cart_data",
                    (cmplx_get_cart), null, null, null, mainApp, jObjFilter);

            new Util().callComplexServiceReturn(act, null, null, "get_all_sale_data_for_dvc", null, null, jObjFilter, null, mainApp, false);
            new Util().callComplexServiceReturn(act, null, null, "get_all_vendor_sale_data_for_dvc", null, null, jObjFilter, null, mainApp, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the layout views to fields and wires the buttons. Placing the order leads to payment,
     * the save buttons persist the cart, and the other buttons open the address, seller and
     * dashboard screens.
     */
    private void loadWidgets(View view) {

        address_added = view.findViewById(R.id.address_added);
        pay_mode = (Spinner) view.findViewById(R.id.pay_mode);
        item_image = view.findViewById(R.id.item_image);
        fpo_nm = view.findViewById(R.id.fpo_nm);
        save_place_order = (AppCompatButton) view.findViewById(R.id.save_place_order);
        save_later = (AppCompatButton) view.findViewById(R.id.save_later);
        add_more_items_same_seller = (AppCompatButton) view.findViewById(R.id.add_more_items_same_seller);
        related_item_layout = view.findViewById(R.id.related_item_layout);
        ly_prog = (LinearLayoutCompat) view.findViewById(R.id.ly_prog);
        fpo_location = view.findViewById(R.id.fpo_location);
        cust_fpo_location = view.findViewById(R.id.cust_fpo_location);
        item_price = view.findViewById(R.id.item_price);
        items_nm_list = view.findViewById(R.id.items_nm_list);
        total_items_amount = view.findViewById(R.id.total_items_amount);
        sellers_tag = view.findViewById(R.id.sellers_tag);
        items_from_same_seller_ = view.findViewById(R.id.items_from_same_seller_);
        itm_qty = (EditText) view.findViewById(R.id.itm_qty);
        flat_house_no = (EditText) view.findViewById(R.id.flat_house_no);
        btn_geo = (AppCompatButton) view.findViewById(R.id.btn_geo);
        imagetrans = view.findViewById(R.id.imagetrans);
        landmark = (EditText) view.findViewById(R.id.landmark);
        place_order = (AppCompatButton) view.findViewById(R.id.place_order);
        add_cart_item = view.findViewById(R.id.add_cart_item);
        no_item_msg = view.findViewById(R.id.no_item_msg);
        orderplacing_confirm_ly = view.findViewById(R.id.orderplacing_confirm_ly);
        manage_address = (AppCompatButton) view.findViewById(R.id.manage_address);

        manage_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the button and the address label open the address screen. onCreateView
                // reads an "added_address" extra from the hosting activity's intent.
                Intent intent = new Intent(act, CustomerAddressActivity.class);
                startActivity(intent);
            }
        });

        address_added.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(act, CustomerAddressActivity.class);
                startActivity(intent);
            }
        });

        place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the payment chain: pre-order request, then Checkout, then the payment
                // callbacks.
                createOrderId();
            }
        });

        save_place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the cart and moves to the delivery screen with the order summary.
                openOrderPage();
            }
        });


        save_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the cart with clear_cart and then navigates back through
                // ReceivefromEditOrder.
                saveLater();
            }
        });

        add_more_items_same_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent mySalesdata = new Intent(ctx, ShowSellersItemsActivity.class);
                // The seller number and name come from the first cart row, set in loadCartData.
                mySalesdata.putExtra("_seq_no", _seq_no);
                mySalesdata.putExtra("cust_name", cust_name);
                startActivity(mySalesdata);
            }
        });

        add_cart_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx, CustomerDashboardActivity.class);
                startActivity(intent);

            }
        });


        pincode = (EditText) view.findViewById(R.id.pincode);
        city = (EditText) view.findViewById(R.id.city);

        ordered_amt = (TextView) view.findViewById(R.id.ordered_amt);
        mrp_amt_discp = view.findViewById(R.id.mrp_amt_discp);
        total_disc = view.findViewById(R.id.total_disc);
        total_disc_rmrk = view.findViewById(R.id.total_disc_rmrk);
    }


    /**
     * Fills the horizontal "more items" list from the local NoSQL store. It keeps rows of type
     * all_sales_data whose key3 matches the seller number and whose status is ACT. Any failure
     * leaves the list as it was.
     */
    private void loadRelatedSalesData() {
        try {
            ArrayList<ItemObject> items = new ArrayList<>();

            // ------------------ get data from NO SQL DB start --------------//
            JSONArray jArryData = new JSONArray();
            JSONObject jObjType = new JSONObject();
            jObjType.put("type", "all_sales_data");
            jObjType.put("key3", _seq_no);
            jObjType.put("status", "ACT");
            jArryData = db.getNOSQLDataDynQry("key5", jObjType, null, null);


            for (int k = 0; k < jArryData.length(); k++) {
                // "" + element turns each entry into JSON text so a new JSONObject is built from
                // it. An entry that is not an object throws and stops the whole list at the outer
                // catch.
                items.add(new ItemObject(new JSONObject("" + jArryData.get(k))));
            }
            // ------------------ get data from NO SQL DB end --------------//


            mRAdapter = new AddMoreItemsAdapter(items, act, db, mainApp);

            // Items are shown side by side in a horizontal row.
            items_from_same_seller_.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false));

            items_from_same_seller_.setItemAnimator(new DefaultItemAnimator());
            items_from_same_seller_.setAdapter(mRAdapter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(act).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(act).unregisterReceiver(mMessagePriceReceiver);
        LocalBroadcastManager.getInstance(act).unregisterReceiver(mMessagePriceReceiverDec);
    }

    /**
     * Decides where to go when the cart screen closes, based on the "key" extra.
     * LoggedInCartFragment leads to CustomerTabDasboardActivity; both reg_type branches do the
     * same thing. Any other key value does nothing, and a missing key just finishes the activity.
     */
    public void BackPressHandling() {
        Intent intent = act.getIntent();
        if (intent.hasExtra("key")) {
            String activityName = intent.getStringExtra("key");
            if (activityName.equals("LoggedInCartFragment")) {
                String ifpo_regtype = "";
                ifpo_regtype = DBUtilities.getValue4Key("reg_type");
                if (ifpo_regtype.equalsIgnoreCase("M")) {
                    Intent in = new Intent(act, CustomerTabDasboardActivity.class);
                    startActivity(in);
                    act.finish();
                } else {
                    Intent in = new Intent(act, CustomerTabDasboardActivity.class);
                    startActivity(in);
                    act.finish();

                }
            }
        } else {
            act.finish();
        }
    }

    // [--(Broadcast Receiver for items added from the more items list, adds them to the cart)--]
    private BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject jObjCust = mainApp.getJoBJCustomer();
                String cust_seq_no = Util.parseString(jObjCust, "_seq_no");
                String cust_seq_id = Util.parseString(jObjCust, "_seq_fmt_id");

                String msg = intent.getStringExtra("added");

                if (msg != null) {
                    JSONObject itemAdddedObj = new JSONObject(msg);
                    int item_seq_no = Util.parseInt(itemAdddedObj, "_seq_no");

                    // customer_seq_no is sent as a String here, while the save_item receiver sends
                    // it as an int.
                    itemAdddedObj.put("customer_seq_no", cust_seq_no);
                    itemAdddedObj.put("sales_seq_no", item_seq_no);
                    itemAdddedObj.put("customer_seq_fmt_id", cust_seq_id);
                    // jsonItemData points to the same object, so it holds every field sent.
                    jsonItemData = itemAdddedObj;

                    try {
                        new Util().callDirectComplexService(act, null, null, "add_multi_cart",
                                (cmplx_plc_ordr_service), null, null, null, mainApp, itemAdddedObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    // [--(BroadcastReceiver for items deleted from the cart)--]
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent

            String msg = intent.getStringExtra("deleted_itm_obj");

            try {

                JSONObject cartData = new JSONObject(msg);
                JSONObject jObjCust = mainApp.getJoBJCustomer();
                String cust_seq_no = Util.parseString(jObjCust, "_seq_no");
                String cust_seq_id = Util.parseString(jObjCust, "_seq_fmt_id");
                int item_seq_no = Util.parseInt(cartData, "_seq_no");
                cartData.put("customer_seq_no", cust_seq_no);
                // Writes back the value Util.parseInt read, so _seq_no is sent as a number.
                cartData.put("_seq_no", item_seq_no);
                cartData.put("customer_seq_fmt_id", cust_seq_id);


                try {
                    new Util().callDirectComplexService(act, ly_prog, null, "delete_cart_data",
                            (cmplx_delete_plc_ordr_service), null, null, null, mainApp, cartData);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };


    /**
     * Latest item array from the quantity or save messages, or the same object as jArryCateg after
     * a calculation reply. saveLater prefers it when it is not empty.
     */
    JSONArray jsonPrice = new JSONArray();
    /**
     * Last payable sum. The save_item receiver sends it as ordered_amt without recomputing it.
     */
    Double pybl_amt = 0.0;
    /**
     * On qty_increase, replaces jsonPrice with the item_arry_inc array and shows the rounded sum
     * of each row's item_prc. Example: "50" and "30.6" give 80.6, and the label shows "81".
     */
    public BroadcastReceiver mMessagePriceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String item_arry_inc = intent.getStringExtra("item_arry_inc");
            int qty = intent.getIntExtra("item_qty", 0);
            String item_prc = intent.getStringExtra("item_prc");


            int seq_no =  intent.getIntExtra("sales_seq_no", 0);

            try {
                // If the extra does not parse, jsonPrice keeps its previous array, and that array
                // is summed below.
                jsonPrice = new JSONArray(item_arry_inc);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            pybl_amt = 0.0;
            for(int k = 0; k < jsonPrice.length(); k++){
                JSONObject jobj = null;
                try {
                    jobj = jsonPrice.getJSONObject(k);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each row is summed in its own try, so a row whose price does not parse only
                // drops its own price from the total.
                try{
                    String item_price = Util.parseString(jobj, "item_prc");
                    pybl_amt = pybl_amt + Double.parseDouble(item_price);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            ordered_amt.setText(String.valueOf(Math.round(pybl_amt)));
        }
    };

    /**
     * Same as the increase receiver, but for qty_decrease and the item_arry_dec extra.
     */
    public BroadcastReceiver mMessagePriceReceiverDec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String item_arry_dec = intent.getStringExtra("item_arry_dec");
            int qty = intent.getIntExtra("item_qty", 0);
            String item_prc = intent.getStringExtra("item_prc");


            int seq_no =  intent.getIntExtra("sales_seq_no", 0);

            try {
                jsonPrice = new JSONArray(item_arry_dec);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            pybl_amt = 0.0;
            for(int k = 0; k < jsonPrice.length(); k++){
                JSONObject jobj = null;
                try {
                    jobj = jsonPrice.getJSONObject(k);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try{
                    String item_price = Util.parseString(jobj, "item_prc");
                    pybl_amt = pybl_amt + Double.parseDouble(item_price);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            ordered_amt.setText(String.valueOf(Math.round(pybl_amt)));
        }
    };


    JSONObject jsonItemData = new JSONObject();
    /**
     * On save_item, sends one item's quantity and price, the whole jsonPrice array as text, and
     * the last pybl_amt. The call is add_multi_cart with no action string, so none of this
     * fragment's receivers is tied to the reply.
     */
    public BroadcastReceiver mMessagePriceReceiverSave = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String item_arry_save = intent.getStringExtra("item_arry_save");
            int item_qty = intent.getIntExtra("item_qty", 0);
            String item_prc = intent.getStringExtra("item_prc");
            int sales_seq_no =  intent.getIntExtra("sales_seq_no", 0);


            try {
                jsonPrice = new JSONArray(item_arry_save);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {

            JSONObject jObjCust = mainApp.getJoBJCustomer();
            int cust_seq_no = Util.parseInt(jObjCust, "_seq_no");
            String cust_seq_id = Util.parseString(jObjCust, "_seq_fmt_id");
            JSONObject jobj = new JSONObject();
            jobj.put("customer_seq_no", cust_seq_no);
            jobj.put("item_qty", item_qty);
            jobj.put("item_prc", item_prc);
            jobj.put("sales_seq_no", sales_seq_no);

            // Assigned before the two puts below; as the same object it receives them too.
            jsonItemData = jobj;

            jobj.put("ordered_item", "" + jsonPrice);
            // pybl_amt holds the sum from the most recent quantity or calculation message, not a
            // total for this save.
            jobj.put("ordered_amt", pybl_amt);



                try {
                    new Util().callDirectComplexService(act, null, null, "add_multi_cart",  null, null, null, null, mainApp, jobj);
                } catch (Exception e) {
                    e.printStackTrace();
                }

        } catch (Exception ex) {
        ex.printStackTrace();
    }

        }
    };

    /**
     * Sends the whole cart with clear_cart "yes" on the edit-order action, whose reply
     * ReceivefromEditOrder uses to navigate back. jsonPrice is preferred when it is not empty, so
     * the latest quantities are the ones saved.
     */
    private void saveLater(){
        try {
            if (jsonPrice.length() > 0) {
                jArryCateg = jsonPrice;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject jObjCust = mainApp.getJoBJCustomer();
            int cust_seq_no = Util.parseInt(jObjCust, "_seq_no");

            JSONObject jObjCart = new JSONObject();
            jObjCart.put("item_arry", jArryCateg);
            jObjCart.put("customer_seq_no",cust_seq_no);
            jObjCart.put("clear_cart", "yes");

            try {
                new Util().callDirectComplexService(act, ly_prog, null, "add_multi_cart",
                        (cmplx_edit_ordr_service), null, null, null, mainApp, jObjCart);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData) {
        try {
            Toast.makeText(act, "Payment Successful", Toast.LENGTH_SHORT).show();

            JSONObject cartItem = new JSONObject();
            String kin_no = "";

            // After the loop, cartItem is the last row, and kin_no is taken from the last row that
            // has one. The seller fields below come from that last row.
            for (int i = 0; i < jArryCateg.length(); i++) {
                try {
                    cartItem = jArryCateg.getJSONObject(i);
                    if (cartItem.has("kin_no")) {
                        kin_no = Util.parseString(cartItem, "kin_no");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject jObjOrderDtl = new JSONObject();
            JSONObject jObjCust = mainApp.getJoBJCustomer();
            try {
                // getData returns the JSON that Checkout produced for the payment. A missing key
                // throws, and the catch below then stops filling the object.
                jObjOrderDtl.put("razorpay_payment_id", paymentData.getData().getString("razorpay_payment_id"));
                jObjOrderDtl.put("razorpay_order_id", paymentData.getData().getString("razorpay_order_id")); // order id
                jObjOrderDtl.put("razorpay_signature", paymentData.getData().getString("razorpay_signature"));
                jObjOrderDtl.put("customer_seq_no", jObjCust.getInt("_seq_no"));

                if(kin_no.isEmpty() == false){
                    jObjOrderDtl.put("kin_no", kin_no);
                    jObjOrderDtl.put("seller_seq_no", cartItem.getInt("_seller_seq_no"));
                    jObjOrderDtl.put("seller_name", cartItem.getString("cust_name"));
                }

                jObjOrderDtl.put("customer_name", jObjCust.getString("cust_name"));
                jObjOrderDtl.put("customer_mob_no", jObjCust.getString("mob_no"));
                // This is whatever ordered_amt last showed: a rounded plain number, or the
                // rupee-prefixed total written by FooterDisplay.
                String amount = ordered_amt.getText().toString();
                jObjOrderDtl.put("ordered_amt", amount);

                long mseconds = new Date().getTime();
                // The pattern is formatted with the device's default locale and time zone.
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String date = df.format(new Date());
                jObjOrderDtl.put("dateTime", date);
                // updt_ts and order_ts share one captured instant. ts reads the clock again, so it
                // can differ by a few milliseconds.
                jObjOrderDtl.put("updt_ts", mseconds);
                jObjOrderDtl.put("order_ts", mseconds);
                jObjOrderDtl.put("order_date", date);
                jObjOrderDtl.put("tenant", act.getBaseContext().getResources().getString(R.string.tenant));
                jObjOrderDtl.put("ts", new Date().getTime());
                if(jsonAddress.length() > 1) {
                    jObjOrderDtl.put("delivery_location", "" + jsonAddress);
                }
                jObjOrderDtl.put("ordered_item", jArryCateg);
                // When kin_no was found, these overwrite the same seller keys with the same
                // values.
                jObjOrderDtl.put("seller_seq_no", cartItem.getInt("_seller_seq_no"));
                jObjOrderDtl.put("seller_name", cartItem.getString("cust_name"));
                jObjOrderDtl.put("seller_mob_no", cartItem.getString("mob_no"));
                jObjOrderDtl.put("pay_mode", pay_mode.getSelectedItem().toString());

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when filling the record above stopped early, so a partly filled record can
            // be sent.
            try {
                new Util().callDirectComplexService(act, ly_prog, null, "g2h_crete_sales_order_details",
                        (cmplx_list_service), null, null, null, mainApp, jObjOrderDtl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
                Log.e(TAG, "Exception in onPaymentSuccess", e);
            }
    }

    @Override
    public void onPaymentError(int code, String response, PaymentData paymentData) {

        try {
            Toast.makeText(act, "Payment failed: " + code + " " + response, Toast.LENGTH_SHORT).show();
            JSONObject cartItem = new JSONObject();
            for (int i = 0; i < jArryCateg.length(); i++) {
                try {
                    cartItem = jArryCateg.getJSONObject(i);
                    if (cartItem.has("kin_no")) {
                        String kin_no = Util.parseString(cartItem, "kin_no");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject jObjCust = mainApp.getJoBJCustomer();

            long mseconds = new Date().getTime();
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date resultdate = new Date();
            JSONObject jObjOrderDtl = new JSONObject();

            try {
                jObjOrderDtl.put("error_code", code);
                jObjOrderDtl.put("error_message", response);
                // put stores the PaymentData object itself, not a parsed JSON copy.
                jObjOrderDtl.put("error_object", paymentData);
                String date = df.format(resultdate);
                jObjOrderDtl.put("dateTime", date);
                jObjOrderDtl.put("updt_ts", mseconds);
                jObjOrderDtl.put("order_ts", mseconds);
                jObjOrderDtl.put("order_date", date);
                jObjOrderDtl.put("tenant", act.getBaseContext().getResources().getString(R.string.tenant));
                jObjOrderDtl.put("ts", new Date().getTime());
                if(jsonAddress.length() > 1) {
                    jObjOrderDtl.put("delivery_location", "" + jsonAddress);
                }
                jObjOrderDtl.put("ordered_item", jArryCateg);
                jObjOrderDtl.put("pay_mode", "Razor_pay");
                jObjOrderDtl.put("seller_seq_no", cartItem.getInt("_seller_seq_no"));
                jObjOrderDtl.put("seller_name", cartItem.getString("cust_name"));
                jObjOrderDtl.put("seller_mob_no", cartItem.getString("mob_no"));
                jObjOrderDtl.put("cust_obj", jObjCust);

                new Util().callDirectComplexService(act, ly_prog, null, "g2h_payment_failed_order",
                        null, null, null, null, mainApp, jObjOrderDtl);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }

    // ------ preorderId creation ------------------//
    private void createOrderId() {

        String addressAdded = address_added.getText().toString();
        if (addressAdded.isEmpty() == false && addressAdded.equalsIgnoreCase("Click to Select Address") == false) {

            JSONObject cartItem = new JSONObject();
            String kin_no = "";
            for (int i = 0; i < jArryCateg.length(); i++) {
                try {
                    cartItem = jArryCateg.getJSONObject(i);
                    if (cartItem.has("kin_no")) {
                        kin_no = Util.parseString(cartItem, "kin_no");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject jObjOrderDtl = new JSONObject();

            JSONObject jObjCust = mainApp.getJoBJCustomer();
            try {
                jObjOrderDtl.put("customer_seq_no", jObjCust.getInt("_seq_no"));

                if(kin_no.isEmpty() == false){
                    jObjOrderDtl.put("kin_no", kin_no);
                    jObjOrderDtl.put("seller_seq_no", cartItem.getInt("_seller_seq_no"));
                    jObjOrderDtl.put("seller_name", cartItem.getString("cust_name"));
                }
                jObjOrderDtl.put("customer_name", jObjCust.getString("cust_name"));
                jObjOrderDtl.put("customer_mob_no", jObjCust.getString("mob_no"));
                String amount = ordered_amt.getText().toString();
                jObjOrderDtl.put("ordered_amt", amount);
                jObjOrderDtl.put("pay_mode", "Razorpay");
                // The paise amount comes from the label text, so it depends on which writer last
                // set ordered_amt.
                int amountInPaise = Util.amountInPaise(ordered_amt.getText().toString());
                jObjOrderDtl.put("currency", "INR");
                jObjOrderDtl.put("amount", amountInPaise);



            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                new Util().callDirectComplexService(act, ly_prog, null, "g2h_create_pre_order_details",
                        (cmplx_create_order_id_service), null, null, null, mainApp, jObjOrderDtl);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }



    // ----------- saves the cart and opens the delivery page ------------------//
    private void openOrderPage() {

        try {
            JSONObject jObjCust = mainApp.getJoBJCustomer();
            int cust_seq_no = Util.parseInt(jObjCust, "_seq_no");

            JSONObject jObjCart = new JSONObject();
            // The saved array is the one held by MainApplication, while the rows below are read
            // from jArryCateg.
            jObjCart.put("item_arry", mainApp.getjArryCartItem());
            jObjCart.put("customer_seq_no",cust_seq_no);
            jObjCart.put("clear_cart", "Yes");



            try {
                new Util().callDirectComplexService(act, ly_prog, null, "add_multi_cart_arry",
                        null, null, null, null, mainApp, jObjCart);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }




        JSONObject cartItem = new JSONObject();
        JSONArray Ordered_itm = new JSONArray();
        String kin_no = "";
        for (int i = 0; i < jArryCateg.length(); i++) {
            try {
                cartItem = jArryCateg.getJSONObject(i);
                if (cartItem.has("kin_no")) {
                    kin_no = Util.parseString(cartItem, "kin_no");
                }

                Double price = Util.parseDouble(cartItem,"final_price");
                Double item_qty = Util.parseDouble(cartItem,"item_qty");
                // Example: final_price 40 and item_qty 3 give 120.0.
                Double item_wise_total_price = (price * item_qty);

                // The row object is changed in place, so the new key also stays on jArryCateg's
                // rows.
                cartItem.put("item_wise_ordered_amount", item_wise_total_price);

                Ordered_itm.put(cartItem);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject jObjOrderDtl = new JSONObject();

        JSONObject jObjCust = mainApp.getJoBJCustomer();
        try {
            jObjOrderDtl.put("customer_seq_no", jObjCust.getInt("_seq_no"));

            if(kin_no.isEmpty() == false){
                jObjOrderDtl.put("kin_no", kin_no);
                jObjOrderDtl.put("seller_seq_no", cartItem.getInt("_seller_seq_no"));
                jObjOrderDtl.put("seller_name", cartItem.getString("cust_name"));
            }
            jObjOrderDtl.put("ifpo_tenant_id", jObjCust.getString("ifpo_tenant_id"));
            jObjOrderDtl.put("ifpo_teneant_no", jObjCust.getString("ifpo_teneant_no"));
            jObjOrderDtl.put("customer_name", jObjCust.getString("cust_name"));
            jObjOrderDtl.put("customer_mob_no", jObjCust.getString("mob_no"));
            String amount = ordered_amt.getText().toString();
            jObjOrderDtl.put("ordered_amt", amount);
            jObjOrderDtl.put("pay_mode", "Razorpay");
            int amountInPaise = Util.amountInPaise(ordered_amt.getText().toString());
            jObjOrderDtl.put("currency", "INR");
            jObjOrderDtl.put("amount", amountInPaise);



            Intent orderApp = new Intent(ctx,  DelieveryCartItemActivity.class);
            // Both extras are JSON text built by string concatenation; the delivery screen
            // receives them as strings.
            orderApp.putExtra("itemArray", Ordered_itm + "");
            orderApp.putExtra("orderIdObj", "" + jObjOrderDtl);
            startActivity(orderApp);
            act.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when the try above failed, and writes the saved amount back to the label.
        String ordered_amounts = Util.parseString(jObjOrderDtl, "ordered_amt");
        ordered_amt.setText(ordered_amounts);
    }




    /**
     * Opens Razorpay Checkout for the order id and amount returned by the pre-order reply. It
     * prefills the customer's name, email and mobile and allows retries. Any exception, such as a
     * customer field that is missing, shows an error toast and the checkout is not opened.
     */
    public void startPayment(JSONObject jObjOrderId) {


        JSONObject jObjCust = mainApp.getJoBJCustomer();

        final Checkout co = new Checkout();

        String key_id = Util.parseString(jObjOrderId,"key_id");
        // The key id is set only when the reply carries a non-empty key_id.
        if(key_id.isEmpty() == false) {
            co.setKeyID(key_id);
        }
        co.setImage(R.drawable.atmanirbharkisanbg);

        try {
            JSONObject options = new JSONObject();
            options.put("name", "Acme Trading Co");
            options.put("description", "Order Payment");
            // The logo URL is built from the stored "url" value plus a fixed asset path.
            options.put("image", DBUtilities.getValue4Key("url") + "/assets/img/logo.png");
            options.put("currency", "INR");
            options.put("order_id", Util.parseString(jObjOrderId,"id"));
            options.put("pre_seq_fmt_id", Util.parseString(jObjOrderId,"pre_seq_fmt_id"));
            options.put("pre_seq_no", Util.parseInt(jObjOrderId,"pre_seq_no"));
            options.put("theme.color", "#3399cc");

            // The amount comes from the reply, not from the label, so the charge is what the
            // pre-order service returned.
            options.put("amount", Util.parseInt(jObjOrderId,"amount"));




            options.put("prefill.name", jObjCust.getString("cust_name"));
            options.put("prefill.email", jObjCust.getString("email_id"));
            options.put("prefill.contact",jObjCust.getString("mob_no"));

            JSONObject retryObj = new JSONObject();
            retryObj.put("enabled", true);
            // Checkout is allowed up to four retry attempts.
            retryObj.put("max_count", 4);
            options.put("retry", retryObj);

            co.open(act, options);
        } catch (Exception e) {
            Toast.makeText(act, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the screen from the cart held by MainApplication. The first row supplies the seller
     * header, the related items and the image, and all rows supply the total and the list. An
     * empty cart hides the ordering controls.
     */
    public  void loadCartData(){
        try {
            jArryCateg = mainApp.getjArryCartItem();

            double po_total = 0.00;


            if(jArryCateg.length() > 0){
                JSONObject jObjCartItem = Util.parseJSONObject(jArryCateg, 0);
                // The first row's seller number drives the related list, and the list loads only
                // when that number is not blank.
                _seq_no = Util.parseString(jObjCartItem, "_seller_seq_no");
                if(_seq_no.isEmpty() == false) {
                    loadRelatedSalesData();
                }
                cust_name = Util.parseString(jObjCartItem, "cust_name");
                fpo_nm.setText(Util.parseString(jObjCartItem, "cust_name"));
                sellers_tag.setText("More Items From " + Util.parseString(jObjCartItem, "cust_name"));
                fpo_location.setText(Util.parseString(jObjCartItem, "address"));
                cust_fpo_location.setText(Util.parseString(jObjCartItem, "dis"));

                for (int k = 0; k < jArryCateg.length(); k++) {
                    JSONObject cartItem = jArryCateg.getJSONObject(k);
                    Double item_price = Util.parseDouble(cartItem,"final_price");
                    // Example: final_price 99.5 and 150 add up to 249.5.
                    po_total = po_total + item_price;
                }

                //------ calculations-------------//
                JSONObject jPayment = Util.parseJSONObject(jObjCartItem,"paymnt_dtls");
                int cart_items = jArryCateg.length();
                // FooterDisplay writes a rupee-prefixed total, and the next line replaces it with
                // the rounded sum, so 249.5 shows as "250".
                FooterDisplay(cart_items,jPayment);

                ordered_amt.setText(String.valueOf(Math.round(po_total)));

                // An image is chosen only when file_name is non-empty. Without med_fname the image
                // view keeps what it had.
                if(jObjCartItem.has("file_name") && jObjCartItem.getString("file_name").isEmpty() == false) {

                    if (jObjCartItem.has("med_fname") && jObjCartItem.getString("med_fname").isEmpty() == false) {
                        String imageUrl = jObjCartItem.getString("med_fname");
                        // Keeps the last path segment: "a/b/pic.jpg" gives "pic.jpg", the name
                        // looked up in the app's files directory.
                        String file_name = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                        mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), file_name);
                        if (mediaStorageDir.exists() == false) {
                            item_image.setBackgroundResource(R.drawable.ic_v_new_client_black);
                            // With no local copy, Glide loads the URL and caches it on disk, and a
                            // placeholder background is set first.
                            Glide.with(act).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(item_image);
                        } else {
                            item_image.setImageURI(Uri.fromFile(mediaStorageDir));
                        }
                    }

                }else {
                    item_image.setBackgroundResource(R.drawable.atmanirbhar_kisan);
                }
            }

            if(jArryCateg.length() > 0){
                if(no_item_msg.getVisibility() == View.VISIBLE){
                    no_item_msg.setVisibility(View.GONE);
                }

                mAdapter = new AddedItemToCartAdapter(jArryCateg, db, mainApp, cmplx_Cart_Calculation, act);
                LinearLayoutManager layoutManager
                        = new LinearLayoutManager(act);
                items_nm_list.setLayoutManager(layoutManager);
                items_nm_list.setItemAnimator(new DefaultItemAnimator());

                items_nm_list.setAdapter(mAdapter);
            }

            // Hides each ordering control that is visible, so an empty cart leaves only the list
            // area and the add-item control.
            if(jArryCateg.length() < 1){
                if(place_order.getVisibility() == View.VISIBLE){
                    place_order.setVisibility(View.GONE);
                }
                if(total_items_amount.getVisibility() == View.VISIBLE){
                    total_items_amount.setVisibility(View.GONE);
                }
                if(ordered_amt.getVisibility() == View.VISIBLE){
                    ordered_amt.setVisibility(View.GONE);
                }
                if(manage_address.getVisibility() == View.VISIBLE){
                    manage_address.setVisibility(View.GONE);
                }
                if(orderplacing_confirm_ly.getVisibility() == View.VISIBLE){
                    orderplacing_confirm_ly.setVisibility(View.GONE);
                }
                if(add_more_items_same_seller.getVisibility() == View.VISIBLE){
                    add_more_items_same_seller.setVisibility(View.GONE);
                }
                if(related_item_layout.getVisibility() == View.VISIBLE){
                    related_item_layout.setVisibility(View.GONE);
                }
                if(save_later.getVisibility() == View.VISIBLE){
                    save_later.setVisibility(View.GONE);
                }
                if(save_place_order.getVisibility() == View.VISIBLE){
                    save_place_order.setVisibility(View.GONE);
                }
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Character.toChars gives two chars for code points above 0xFFFF, and it throws
     * IllegalArgumentException for a value that is not a valid code point.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }


    /**
     * Writes the payable total, the subtotal label with the item count, the discount and a savings
     * line from a paymnt_dtls object. An empty object leaves all four views unchanged.
     */
    private void FooterDisplay(int cart_items, JSONObject jPayment) {
        if(jPayment.length() > 0){

            Double dis = Util.parseDouble(jPayment,"disc");
            Double tot_amount = Util.parseDouble(jPayment,"tot_amnt");
            // The Double is joined as text by Double.toString, so a tot_amnt of 250 shows as "₹
            // 250.0".
            ordered_amt.setText("\u20B9"+" "+tot_amount);

            // The item count sits in parentheses; for example, 3 items give "(3) items :" at the
            // end of the label.
            mrp_amt_discp.setText("G2h Market" +" "+"SubTotal"+" "+"("+cart_items+")"+" "+"items :");
            String symbols = "\u20B9"+" ";
            total_disc.setText(" \u20B9"+" "+dis);

            String emoji = getEmojiByUnicode(0x1F389);
            String full_text="";
            // The savings line has the same emoji at both ends and the discount in rupees, for
            // example "You have Saved ₹ 20.0 on this order".
            full_text = emoji+"You have Saved"+" "+symbols+dis+" "+"on this order"+emoji;
            total_disc_rmrk.setText(full_text);
        }

    }
}
