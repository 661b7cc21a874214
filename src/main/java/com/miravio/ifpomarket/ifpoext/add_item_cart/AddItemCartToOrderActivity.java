package com.miravio.ifpomarket.ifpoext.add_item_cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.ui.IconGenerator;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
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

/**
 * Implementing PaymentResultWithDataListener lets the checkout opened in startPayment report its
 * outcome back to onPaymentSuccess and onPaymentError on this activity.
 */
public class AddItemCartToOrderActivity extends AppCompatActivity  implements PaymentResultWithDataListener{
    /**
     * Tag for the error logs written by the two payment callbacks.
     */
    private static final String TAG = AddItemCartToOrderActivity.class.getSimpleName();

    /**
     * ordered_amt has two roles. The pricing paths write the running total into its text, and
     * createOrderId, openOrderPage and onPaymentSuccess read that text back as ordered_amt.
     * Whatever format was written last is therefore what the server receives.
     */
    TextView
            fpo_nm,
            mrp_amt_discp,
            fpo_location,
            cust_fpo_location,
            item_price,
            address_added,
            sellers_tag,
            ordered_amt,
            total_items_amount,
            total_disc,
            total_disc_rmrk,no_item_msg,
            add_cart_item;

    EditText
             city,
            landmark,
            pincode,
            itm_qty,
            flat_house_no
            ;
    Toolbar app_bar;

    /**
     * place_order leads to payment, save_place_order to the delivery screen, and save_later to
     * saving. loadCartData hides all three, along with add_more_items_same_seller, once the cart
     * is empty.
     */
    AppCompatButton
            save_later,
            place_order,
            add_more_items_same_seller,
            manage_address,
            btn_geo,save_place_order;



    /**
     * items_nm_list shows the cart rows through AddedItemToCartAdapter. items_from_same_seller_ is
     * a horizontal list of the seller's other items, filled by loadRelatedSalesData.
     */
    RecyclerView
            items_nm_list,
            items_from_same_seller_;
    /**
     * onPaymentSuccess sends the selected entry of this Spinner as pay_mode.
     */
    Spinner  pay_mode;
    private SearchView searchView;
    private AddMoreItemsAdapter mRAdapter;
    File mediaStorageDir;

    /**
     * Request code for CustomerAddressActivity; onActivityResult acts only on results that carry
     * it.
     */
    int LOCATION_REQUEST_CODE = 101;

    private LinearLayoutCompat ly_prog = null;
    private RelativeLayout reltv = null;
    private GoogleMap googleMap;
    String _seqNo;
    Activity act;
    /**
     * A new instance replaces this each time the cart is drawn or a recalculation reply arrives;
     * it is not updated in place.
     */
    AddedItemToCartAdapter mAdapter;
    DBUtilities db;
    Context ctx;
    Marker marker = null;
    /**
     * Reply action for the sales-order submission that onPaymentSuccess sends.
     * ReceivefromComplexService handles it.
     */
    String cmplx_list_service = "ifpo.send.orderData";
    JSONObject jOBjLoc = new JSONObject();
    int items_qty = 1;
    double items_price = 0;
     double total_price = 0;
    String _seq_fmt_id;
    /**
     * Seller sequence number, taken from the first cart row by loadCartData. It keys the
     * related-items query and is passed to ShowSellersItemsActivity.
     */
    String _seq_no = "";
    String orderData = "orderData";
    /**
     * Delivery address object, sent as delivery_location only when it has more than one key.
     * setdefaultAddress, the added_address extra in onCreate and onActivityResult each set it.
     */
    JSONObject jsonAddress = new JSONObject();
    JSONObject jObjSelectItem;
    /**
     * cust_name holds the first cart row's cust_name, the same value shown in the seller header.
     */
    String selectedItem, cust_name,cust_no,added_addr;
    String item_array;
    ImageView item_image,imagetrans;
    MainApplication mainApp;
    LinearLayout
            orderplacing_confirm_ly
            ,related_item_layout;
    /**
     * Broadcast actions that name where a server reply should be delivered. Most end with this
     * class's simple name, which keeps them apart from actions with the same prefix used
     * elsewhere. onCreate registers receivers for cmplx_get_cart, cmplx_delete_plc_ordr_service,
     * cmplx_plc_ordr_service, cmplx_edit_ordr_service, cmplx_create_order_id_service and
     * cmplx_Cart_Calculation.
     */
    String  cmplx_get_cart = "ifpo.send.getPlaceOrder.AddItemCartToOrderActivity",
            cmplx_get_cart_my_fpo = "ifpo.send.getMembPlaceOrder."+AddItemCartToOrderActivity.class.getSimpleName(),
            cmplx_delete_plc_ordr_service = "ifpo.send.deletePlaceOrder."+AddItemCartToOrderActivity.class.getSimpleName(),
            cmplx_delete_plc_ordr_service_myfpo = "ifpo.send.deletePlacemembOrder."+AddItemCartToOrderActivity.class.getSimpleName(),
            cmplx_plc_ordr_reset = "ifpo.send.placedOrderReset."+AddItemCartToOrderActivity.class.getSimpleName(),
            cmplx_plc_ordr_service = "ifpo.send.placeOrder."+AddItemCartToOrderActivity.class.getSimpleName(),
            cmplx_edit_ordr_service = "ifpo.send.editOrder."+AddItemCartToOrderActivity.class.getSimpleName(),
            cmplx_create_order_id_service="ifpo.send.createOrderIdData."+AddItemCartToOrderActivity.class.getSimpleName(),
            cmplx_Cart_Calculation="G2H.get.ordercalculation"
            ;
    boolean addcart=false;

    JSONObject  jOBjUserDtls = new JSONObject();
    /**
     * Working copy of the cart used across the screen. loadCartData assigns it from
     * MainApplication, calculation replies edit its rows, saveLater writes it back, and the order
     * and payment requests read seller data and ordered_item from it.
     */
    JSONArray jArryCateg = new JSONArray();
    int payble_amt = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters here. The views must exist before setdefaultAddress writes into
        // address_added. The intent address below is applied after the default one, so it wins
        // when both are present.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_data_added_to_cart);
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        ctx = this;
        act = this;
        // MainApplication is the shared store this screen reads and writes. The customer record,
        // the saved address list and the current cart array all come from it, and a server reply
        // that replaces the cart writes the new array back into it.
        mainApp = (MainApplication) getApplicationContext();
        db = mainApp.getDB();
        loadWidgets();
        setdefaultAddress();
        // First cart request. onResume repeats it, so the cart is fetched again each time the
        // screen returns to the foreground.
        syncSalesDataProgress();
        // Each server reply action below gets its own receiver, registered as not exported through
        // registerAppReceiver. onDestroy unregisters all six of them together with
        // ReceivefromComplexService.
        IntentFilter I_getAllCart_DATA = new IntentFilter();
        I_getAllCart_DATA.addAction(cmplx_get_cart);
        registerAppReceiver(ReceivefromServiceCartData, I_getAllCart_DATA);

        IntentFilter I_deleteCart_DATA = new IntentFilter();
        I_deleteCart_DATA.addAction(cmplx_delete_plc_ordr_service);
        registerAppReceiver(ReceivefromServiceDeleteCartData, I_deleteCart_DATA);

        IntentFilter I_ItemsAdded_DATA = new IntentFilter();
        I_ItemsAdded_DATA.addAction(cmplx_plc_ordr_service);
        registerAppReceiver(RecievefromAddedItems, I_ItemsAdded_DATA);

        IntentFilter I_editOrderData = new IntentFilter();
        I_editOrderData.addAction(cmplx_edit_ordr_service);
        registerAppReceiver(ReceivefromEditOrder, I_editOrderData);

        IntentFilter I_createOrderId = new IntentFilter();
        I_createOrderId.addAction(cmplx_create_order_id_service);
        registerAppReceiver(ReceivefromCreateOrderId, I_createOrderId);

        IntentFilter I_getCartCategData = new IntentFilter();
        I_getCartCategData.addAction(cmplx_Cart_Calculation);
        registerAppReceiver(ReceivefromServiCartCalculationData,I_getCartCategData);

        // In-app local broadcast with the action item_added_add_more_adapter, carrying an item to
        // add. Unlike the three receivers registered in onResume, this one stays registered until
        // onDestroy.
        LocalBroadcastManager
                .getInstance(this).registerReceiver(
                ReceivefromItemAdded,
                new IntentFilter("item_added_add_more_adapter")
        );

        // Preload the Razorpay checkout
        Checkout.preload(AddItemCartToOrderActivity.this);

        // An address handed in by the launching screen replaces the default chosen by
        // setdefaultAddress, both in jsonAddress and in the shown text. A malformed string is only
        // logged and leaves the default in place, because the assignment to jsonAddress is never
        // reached.
        if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("added_address")) {
           added_addr = getIntent().getExtras().getString("added_address");
            try {
                jsonAddress = new JSONObject(added_addr);
                setItemData(jsonAddress);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Receiver for the reply to the final order submission sent from onPaymentSuccess.
        IntentFilter  I_OrderData = new IntentFilter();
        I_OrderData.addAction(cmplx_list_service);
        registerAppReceiver(ReceivefromComplexService, I_OrderData);
        // save_item messages reach mMessagePriceReceiverSave for the whole life of the activity,
        // including while it is paused.
        LocalBroadcastManager
                .getInstance(this).registerReceiver(
                mMessagePriceReceiverSave,
                new IntentFilter("save_item")
        );

    }

    /**
     * Newer Android versions require an exported flag for receivers registered at runtime.
     * ContextCompat supplies it and also handles older versions that lack that parameter.
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of these receivers.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Picks the default delivery address from the list held by MainApplication. Each entry whose
     * default_address equals Yes in any letter case overwrites the previous pick, so the last such
     * entry wins: with entries A (No), B (Yes) and C (yes), C is shown. If the list exists but has
     * no default entry, jsonAddress stays an empty object and address_added keeps its layout text.
     * The prompt text is written only when the list is null.
     */
    private void setdefaultAddress() {
        JSONArray jArryaddress = mainApp.getjArryAddresslist();
        if(jArryaddress!=null){
            for (int i = 0; i < jArryaddress.length(); i++) {
                JSONObject jobj = Util.parseJSONObject(jArryaddress, i);
                if (Util.parseString(jobj, "default_address").equalsIgnoreCase("Yes")) {
                    jsonAddress = jobj;
                    // This summary starts with receiver_name but leaves out the mobile number that
                    // setItemData includes.
                    address_added.setText(Util.parseString(jobj, "receiver_name") + " , "
                            + Util.parseString(jobj, "flat_house_no") + " , "
                            + Util.parseString(jobj, "landmark") + " , "
                            + Util.parseString(jobj, "pincode") + " , "
                            + Util.parseString(jobj, "city") + " , "
                            + Util.parseString(jobj, "state"));
                }
            }
        }else{
            address_added.setText("Click to Select Address");
        }
    }

    /**
     * Builds the one-line address summary from an address object and shows it; objects with one
     * key or none are ignored and leave address_added unchanged. The receiver's name, mobile
     * number and flat number lead the line only when both name and mobile are non-blank. The rest
     * of the line is locality, landmark, city, pincode and state when both locality and landmark
     * are non-blank; otherwise it is flat, city, pincode and state. Example: name N, mobile M,
     * flat F, locality L, landmark K, city C, pincode P, state S gives N , M , F , L , K , C , P ,
     * S.
     */
    private void setItemData(JSONObject jobjcust) {
        String address="";
        if(jobjcust.length()>1) {
            if (!Util.parseString(jobjcust, "receiver_name").trim().isEmpty() && !Util.parseString(jobjcust, "receiver_mob_no").trim().isEmpty()) {
                address = address + Util.parseString(jobjcust, "receiver_name") + " , "
                        + Util.parseString(jobjcust, "receiver_mob_no") + " , "
                        + Util.parseString(jobjcust, "flat_house_no") + " , ";
                if (!Util.parseString(jobjcust, "locality").trim().isEmpty() && !Util.parseString(jobjcust, "landmark").trim().isEmpty()) {
                    address = address + Util.parseString(jobjcust, "locality") + " , " + Util.parseString(jobjcust, "landmark") + " , " + Util.parseString(jobjcust, "city") + " , "
                            + Util.parseString(jobjcust, "pincode") + " , "
                            + Util.parseString(jobjcust, "state");
                } else {
                    address = address + Util.parseString(jobjcust, "flat_house_no") + " , "
                            + Util.parseString(jobjcust, "city") + " , "
                            + Util.parseString(jobjcust, "pincode") + " , "
                            + Util.parseString(jobjcust, "state");
                }
            } else {
                if (!Util.parseString(jobjcust, "locality").trim().isEmpty() && !Util.parseString(jobjcust, "landmark").trim().isEmpty()) {
                    address = address + Util.parseString(jobjcust, "locality") + " , " + Util.parseString(jobjcust, "landmark") + " , " + Util.parseString(jobjcust, "city") + " , "
                            + Util.parseString(jobjcust, "pincode") + " , "
                            + Util.parseString(jobjcust, "state");
                } else {
                    address = address + Util.parseString(jobjcust, "flat_house_no") + " , "
                            + Util.parseString(jobjcust, "city") + " , "
                            + Util.parseString(jobjcust, "pincode") + " , "
                            + Util.parseString(jobjcust, "state");
                }
            }
            address_added.setText(address);
        }
    }


    private BroadcastReceiver mReceiverCartItems = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                item_array = intent.getStringExtra("item_arry");
                String qty_adding = intent.getStringExtra("qty_adding");
                String qty_decreasing = intent.getStringExtra("qty_decreasing");
                String item_deleted = intent.getStringExtra("item_deleted");
                String item_deleted_check = intent.getStringExtra("item_deleted");
                mAdapter.notifyDataSetChanged();
                jArryCateg = new JSONArray(item_array);
                if (jArryCateg.length() > 1) {
                    if (qty_adding.equalsIgnoreCase("qty_adding")) {
                        calculateItemPrc(jArryCateg);
                    } else if (qty_decreasing.equalsIgnoreCase("qty_decreasing")) {
                        calculateItemPrcDecrease(jArryCateg);
                    } else if (item_deleted.equalsIgnoreCase("item_deleted")) {
                        calculateItemPrcDecrease(jArryCateg);
                    } else if (item_deleted_check.equalsIgnoreCase("qty_check")) {
                        calculateItemPrc(jArryCateg);
                    }
                } else if (jArryCateg.length() < 1) {
                    jObjSelectItem = new JSONObject();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    JSONObject jsonFailedObj = new JSONObject();
    /**
     * Last address returned by CustomerAddressActivity. onActivityResult points both this and
     * jsonAddress at the same parsed object.
     */
    JSONObject jObCust = new JSONObject();
    /**
     * Handles the reply to the sales-order submission. If allentity has success, it shows a toast,
     * opens CustomerMyOrderActivity and finishes this screen. If it has error, it returns without
     * any message. A missing response, a reply without allentity, or an allentity with neither key
     * falls through to the Please Try Again toast. A response that is not valid JSON only reaches
     * the catch and shows nothing.
     */
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            try
            {
                String respnse_is = intent.getStringExtra("response");
                if(respnse_is!=null){
                    JSONObject jObjRes = new JSONObject(respnse_is);
                    if(jObjRes.has("allentity")) {

                        // allentity is read as a string and parsed again, so it must be either a
                        // JSON object or a string that holds one.
                        JSONObject jObjEntity = new JSONObject(jObjRes.getString("allentity"));
                        if(jObjEntity.has("success")) {
                            Toast.makeText(context, "Order Placed Successfully", Toast.LENGTH_LONG).show();
                            try {

                                Intent orders_list = new Intent(AddItemCartToOrderActivity.this, CustomerMyOrderActivity.class);
                                startActivity(orders_list);
                                finish();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }else if(jObjEntity.has("error")){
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
     * Handles a cart-row deletion announced on custom-message; it is active only between onResume
     * and onPause. The row's own JSON from deleted_itm_obj becomes the request body. The
     * customer's sequence number and format id are added as strings, and _seq_no is rewritten as
     * an int. The request names cmplx_delete_plc_ordr_service as its reply action, so the result
     * arrives at ReceivefromServiceDeleteCartData.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String deleted_itm_obj = intent.getStringExtra("deleted_itm_obj");
            try {
                JSONObject  selectedItemObj = new JSONObject(deleted_itm_obj);
                JSONObject jobjCust = mainApp.getJoBJCustomer();
                String cust_seq_no = Util.parseString(jobjCust, "_seq_no");
                String cust_seq_fmt_id = Util.parseString(jobjCust, "_seq_fmt_id");
                int sales_seq_no = Util.parseInt(selectedItemObj, "_seq_no");
                selectedItemObj.put("customer_seq_no", cust_seq_no);
                selectedItemObj.put("_seq_no", sales_seq_no);
                selectedItemObj.put("customer_seq_fmt_id", cust_seq_fmt_id);
                try {
                    Util util = new Util();
                    util.callDirectComplexService(act, ly_prog, null, "delete_cart_data", cmplx_delete_plc_ordr_service, null, null, null, mainApp, selectedItemObj);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * jsonPrice and pybl_amt are shared by the quantity receivers, the calculation reply and the
     * save receiver. mMessagePriceReceiverSave does not recompute pybl_amt. It sends whatever
     * total the last increase, decrease or calculation reply left here, or 0.0 if none of them has
     * run yet.
     */
    JSONArray jsonPrice=new JSONArray();
    Double  pybl_amt=0.0;
    /**
     * Rebuilds the whole total from item_arry_inc instead of adding the change. Each row's
     * item_prc is parsed and summed, and the rounded result replaces ordered_amt; a row whose
     * item_prc does not parse as a number adds nothing. Example: prices 120.5 and 80.4 sum to
     * 200.9 and show as 201. If the array string fails to parse, jsonPrice keeps its previous
     * array and the total is rebuilt from that.
     */
    public BroadcastReceiver mMessagePriceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String item_array_inc = intent.getStringExtra("item_arry_inc");
            int item_qty_inc = intent.getIntExtra("item_qty",0);
            String item_prc_inc = intent.getStringExtra("item_prc");
            int sales_seq_no_inc = intent.getIntExtra("sales_seq_no",0);


            try {
                jsonPrice = new JSONArray(item_array_inc);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            pybl_amt=0.0;

            for (int i = 0; i <jsonPrice.length() ; i++) {

                JSONObject jObItem = null;
                try {
                    jObItem = jsonPrice.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    String itm_prc = Util.parseString(jObItem,"item_prc");
                    pybl_amt=pybl_amt+Double.parseDouble(itm_prc);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Math.round on a double returns a long, and halves round up, so 200.5 shows as 201.
            ordered_amt.setText(""+Math.round(pybl_amt));

        }
    };

    /**
     * Same computation as mMessagePriceReceiver, applied to item_arry_dec. The total is rebuilt
     * from the full array, so a decrease needs no subtraction and carries no earlier total
     * forward.
     */
    public BroadcastReceiver mMessagePriceReceiverDec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String item_array_dec = intent.getStringExtra("item_arry_dec");
            int item_qty_dec = intent.getIntExtra("item_qty",0);
            String item_prc_dec = intent.getStringExtra("item_prc");
            int sales_seq_no_dec = intent.getIntExtra("sales_seq_no",0);


            try {
                jsonPrice = new JSONArray(item_array_dec);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            pybl_amt=0.0;

            for (int i = 0; i <jsonPrice.length() ; i++) {

                JSONObject jObItem = null;
                try {
                    jObItem = jsonPrice.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    String itm_prc = Util.parseString(jObItem,"item_prc");
                    pybl_amt=pybl_amt+Double.parseDouble(itm_prc);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ordered_amt.setText(""+Math.round(pybl_amt));

        }
    };

    /**
     * Saves one row's new quantity and price on the server when save_item arrives. The request
     * carries the customer's sequence number as an int, the row's quantity, price and sales
     * sequence number, the full array from item_arry_save and the current pybl_amt. It is sent as
     * add_to_cart with no reply action, so no receiver in this class reacts to its result.
     */
    public BroadcastReceiver mMessagePriceReceiverSave = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String item_array_save = intent.getStringExtra("item_arry_save");
            int item_qty_save = intent.getIntExtra("item_qty",0);
            String item_prc_save = intent.getStringExtra("item_prc");
            int sales_seq_no_save = intent.getIntExtra("sales_seq_no",0);


            try {
                jsonPrice = new JSONArray(item_array_save);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject jobjCust = mainApp.getJoBJCustomer();
                int cust_seq_no = Util.parseInt(jobjCust, "_seq_no");
                String cust_seq_fmt_id = Util.parseString(jobjCust, "_seq_fmt_id");

                JSONObject jObItemData_ = new JSONObject();
                jObItemData_.put("customer_seq_no", cust_seq_no);
                jObItemData_.put("item_qty", item_qty_save);
                jObItemData_.put("item_prc",item_prc_save);
                jObItemData_.put("sales_seq_no",sales_seq_no_save);

                // jsonItemData now refers to this same object, so the ordered_item and ordered_amt
                // entries added below also appear in it.
                jsonItemData = jObItemData_;

                // Concatenating with an empty string stores the array's JSON text, so ordered_item
                // travels as a string, not as a nested array.
                jObItemData_.put("ordered_item", ""+jsonPrice);
                jObItemData_.put("ordered_amt", pybl_amt);

                try {
                    Util util = new Util();
                    util.callDirectComplexService(act, null, null, "add_to_cart", null, null, null, null, mainApp, jObItemData_);                } catch (Exception e) {
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };



    /**
     * Handles the cart reply requested by syncSalesDataProgress. The data array replaces the cart
     * in MainApplication, and loadCartData redraws the screen from it. The labels are set from
     * paymnt_dtls only after that, so the server's tot_amnt overwrites the sum of final_price that
     * loadCartData just wrote into ordered_amt.
     */
    private BroadcastReceiver ReceivefromServiceCartData = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            try
            {
                String respnse_is = intent.getStringExtra("response");
                if(respnse_is!=null){
                    JSONObject jObjRes = new JSONObject(respnse_is);
                    if(jObjRes.has("allentity")) {

                        JSONObject jObjEntity = new JSONObject(jObjRes.getString("allentity"));
                        JSONArray jArryCartItems =  Util.parseJSONArray(jObjEntity,"data");
                        mainApp.setjArryCartItem(jArryCartItems);
                        loadCartData();
                        int total_item = jArryCartItems.length();
                        // The count is the number of rows in data; three rows give (3) items.
                        mrp_amt_discp.setText("G2h Market SubTotal" + " " + "(" + total_item + ")"+" "+"items :");
                        JSONObject jobjpmnt_dtls = Util.parseJSONObject(jObjEntity, "paymnt_dtls");
                        // disc and tot_amnt are Double objects, so string concatenation prints
                        // them in Java's double form. A total of 450 shows as ₹ 450.0, and a
                        // discount of 50 shows as - ₹ 50.0.
                        Double disc = Util.parseDouble(jobjpmnt_dtls, "disc");
                        Double tot_amnt = Util.parseDouble(jobjpmnt_dtls, "tot_amnt");

                        ordered_amt.setText("\u20B9" +" "+ tot_amnt);
                        total_disc.setText("-"+" "+"\u20B9" + " " + disc);

                        // 0x1F389 lies above U+FFFF, so the returned string holds a surrogate pair
                        // of two chars. The same character is placed at both ends of the savings
                        // line.
                        String emoji = getEmojiByUnicode(0x1F389);
                        String firstEmojiString = emoji + "You have Saved" + " " + "\u20B9" + " " + disc + " " + "on this order" + emoji;

                        total_disc_rmrk.setText(firstEmojiString);

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };



    /**
     * Handles the reply to a row deletion. A non-empty data array replaces the stored cart and is
     * redrawn. An empty one closes the screen and lets BackPressHandling choose where to go; it
     * opens CustomerTabDasboardActivity when the screen was launched with key
     * LoggedInCartFragment.
     */
    private BroadcastReceiver ReceivefromServiceDeleteCartData = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            try
            {
                String respnse_is = intent.getStringExtra("response");
                if(respnse_is!=null){
                    JSONObject jObjRes = new JSONObject(respnse_is);
                    if(jObjRes.has("allentity")) {

                        JSONObject jObjEntity = new JSONObject(jObjRes.getString("allentity"));
                        JSONArray jArryCartItems = Util.parseJSONArray(jObjEntity,"data");

                        if(jArryCartItems.length()>0) {

                            mainApp.setjArryCartItem(jArryCartItems);
                            loadCartData();
                        }else{
                            finish();
                            BackPressHandling();
                        }

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    JSONObject jsonItemData = new JSONObject();

    /**
     * Adds an item announced on item_added_add_more_adapter to the server cart. The item's JSON
     * from the added extra becomes the request body. The customer's sequence number and format id
     * are added as strings, and the item's own _seq_no is copied to sales_seq_no as an int. The
     * reply comes back on cmplx_plc_ordr_service and is handled by RecievefromAddedItems. A
     * missing added extra does nothing.
     */
    private BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            try
            {
                JSONObject jObjCust = mainApp.getJoBJCustomer();
                String cust_seq_no = Util.parseString(jObjCust, "_seq_no");
                String cust_seq_fmt_id = Util.parseString(jObjCust, "_seq_fmt_id");
                String added = intent.getStringExtra("added");
                if(added!=null){
                    JSONObject jobnew = new JSONObject(added);
                    int sales_seq_no = Util.parseInt(jobnew, "_seq_no");
                    jobnew.put("customer_seq_no", cust_seq_no);
                    jobnew.put("sales_seq_no", sales_seq_no);
                    jobnew.put("customer_seq_fmt_id", cust_seq_fmt_id);

                    jsonItemData = jobnew;

                    try {
                        Util util = new Util();
                        util.callDirectComplexService(act, ly_prog, null, "add_to_cart", cmplx_plc_ordr_service,null, null, null, mainApp, jobnew);                } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };



    private BroadcastReceiver ReceivefromPlacedOrder = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            try
            {
                JSONObject jObjEntity = new JSONObject();
                String respnse_is = intent.getStringExtra("response");
                if(respnse_is!=null){
                    JSONObject jObjRes = new JSONObject(respnse_is);
                    if(jObjRes.has("allentity")) {
                    jObjEntity = new JSONObject(jObjRes.getString("allentity"));
                        if(jObjEntity.has("success")){
                            String success = jObjEntity.getString("success");
                            Toast.makeText(act,success, Toast.LENGTH_LONG).show();
                            return;
                        }else if(jObjEntity.has("data")) {
                            JSONArray jArryCartItems = Util.parseJSONArray(jObjEntity, "data");
                            if (jArryCartItems.length() > 0) {
                                mainApp.setjArryCartItem(jArryCartItems);
                                loadCartData();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };



    /**
     * Handles the reply to saveLater. Any reply that carries allentity triggers BackPressHandling
     * at once, before the body is examined, so leaving the screen does not depend on the reply
     * having data. When data is present, it also replaces the stored cart and finishes the screen.
     */
    private BroadcastReceiver ReceivefromEditOrder = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            try
            {
                JSONObject jObjEntity = new JSONObject();
                String respnse_is = intent.getStringExtra("response");
                if(respnse_is!=null){
                    JSONObject jObjRes = new JSONObject(respnse_is);
                    if(jObjRes.has("allentity")) {
                        BackPressHandling();
                        jObjEntity = new JSONObject(jObjRes.getString("allentity"));
                        if(jObjEntity.has("data")) {
                            JSONArray jArryCartItems = Util.parseJSONArray(jObjEntity, "data");
                            mainApp.setjArryCartItem(jArryCartItems);
                            mAdapter.notifyDataSetChanged();
                            finish();
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Second step of paying: handles the reply to createOrderId. Its allentity object is passed
     * whole to startPayment, which reads key_id, id, pre_seq_fmt_id, pre_seq_no and amount from
     * it. An empty object starts no checkout and shows nothing.
     */
    private BroadcastReceiver ReceivefromCreateOrderId = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            try
            {
                JSONObject jObjEntity = new JSONObject();
                String respnse_is = intent.getStringExtra("response");
                if(respnse_is!=null){
                    JSONObject jObjRes = new JSONObject(respnse_is);
                    if(jObjRes.has("allentity")) {
                        jObjEntity = Util.parseJSONObject(jObjRes, "allentity");
                        if (jObjEntity.length() > 0) {
                            startPayment(jObjEntity);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the reply to ReceivefromItemAdded. A success key ends handling with no change.
     * Otherwise a non-empty data array replaces the stored cart and redraws the screen; an empty
     * data array leaves the current cart on screen. By the time notifyDataSetChanged runs,
     * loadCartData has already created a fresh adapter.
     */
    private final BroadcastReceiver RecievefromAddedItems = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            try
            {
                JSONObject jObjEntity = new JSONObject();
                String respnse_is = intent.getStringExtra("response");
                if(respnse_is!=null){
                    JSONObject jObjRes = new JSONObject(respnse_is);
                    if(jObjRes.has("allentity")) {

                        jObjEntity = new JSONObject(jObjRes.getString("allentity"));
                        if(jObjEntity.has("success")){
                         return;
                        }else if(jObjEntity.has("data")){
                            JSONArray jArryCartItems = Util.parseJSONArray(jObjEntity, "data");
                            if (jArryCartItems.length() > 0) {
                                mainApp.setjArryCartItem(jArryCartItems);
                                loadCartData();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "custom-message". onPause unregisters these three, so they are
        // registered again on every resume.
        LocalBroadcastManager
                .getInstance(this).registerReceiver(
                mMessageReceiver,
                new IntentFilter("custom-message")
        );
        LocalBroadcastManager
                .getInstance(this).registerReceiver(
                mMessagePriceReceiver,
                new IntentFilter("qty_increase")
        );
        LocalBroadcastManager
                .getInstance(this).registerReceiver(
                mMessagePriceReceiverDec,
                new IntentFilter("qty_decrease")
        );
        // Fetches the cart again each time the screen returns to the foreground, including the
        // first start right after onCreate.
        syncSalesDataProgress();
    }





    public void syncSalesData() {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("customer_seq_no", mainApp.getSeqNo());
            Util util = new Util();
            util.callComplexServiceReturn(act, ly_prog, null, "get_cart_data", cmplx_get_cart, null, jsObj, null, mainApp, false);
            util.callComplexServiceReturn(act, ly_prog, null, "get_all_sale_data_for_dvc", null, null, jsObj, null, mainApp, false);
            util.callComplexServiceReturn(act, null, null, "get_all_vendor_sale_data_for_dvc", null, null, jsObj, null, mainApp, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends three requests with the same body, which holds the customer's sequence number as an
     * int. Only the cart request names a reply action, cmplx_get_cart, for which
     * ReceivefromServiceCartData is registered. The two sale-data requests name none, and no
     * receiver in this class handles their results. Any exception while building or sending is
     * only logged.
     */
    public void syncSalesDataProgress() {

        try {
            JSONObject custObj = mainApp.getJoBJCustomer();
            int cust_seq_no = Util.parseInt(custObj, "_seq_no");
            JSONObject jObItemData_ = new JSONObject();
            jObItemData_.put("customer_seq_no", cust_seq_no);
            Util util = new Util();
            util.callDirectComplexService(act, ly_prog, null, "get_cart_data", cmplx_get_cart, null, null, null, mainApp, jObItemData_);
            util.callComplexServiceReturn(act, null, null, "get_all_sale_data_for_dvc", null, null, jObItemData_, null, mainApp, false);
            util.callComplexServiceReturn(act, null, null, "get_all_vendor_sale_data_for_dvc", null, null, jObItemData_, null, mainApp, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Redraws the screen from the cart stored in MainApplication, which becomes jArryCateg. The
     * first row supplies the seller: its _seller_seq_no goes into _seq_no and, when non-empty,
     * triggers loading of the seller's other items; its cust_name, address and dis fill the
     * header. ordered_amt gets the rounded sum of every row's final_price; for example, 99.6 and
     * 150.2 give 250. The rows are then bound to a new AddedItemToCartAdapter. An empty cart
     * instead shows a snackbar and hides the ordering controls.
     */
    public void loadCartData() {
        try {
            JSONArray  jArryCart = mainApp.getjArryCartItem();
            jArryCateg = jArryCart;
            double itm_prc_tot = 0;
            int item_cnt =  jArryCart.length();

            if (jArryCart.length() > 0 ) {

                JSONObject jObject =  Util.parseJSONObject(jArryCateg, 0);
                String _seq_no = Util.parseString(jObject, "_seller_seq_no");
                // The field is set apart from the local variable of the same name;
                // add_more_items_same_seller and loadRelatedSalesData read the field.
                this._seq_no = _seq_no;
                if (!_seq_no.isEmpty()) {

                    loadRelatedSalesData();

                }
                cust_name = Util.parseString(jObject, "cust_name");
                fpo_nm.setText(Util.parseString(jObject, "cust_name"));
                sellers_tag.setText("More Items From"+" "+Util.parseString(jObject, "cust_name"));
                fpo_location.setText(Util.parseString(jObject, "address"));
                cust_fpo_location.setText(Util.parseString(jObject, "dis"));

                for (int i = 0; i < jArryCateg.length(); i++) {
                    JSONObject jObjPrc = jArryCateg.getJSONObject(i);
                    Double price =  Util.parseDouble(jObjPrc, "final_price");
                    itm_prc_tot = itm_prc_tot+price;
                }
                ordered_amt.setText(String.valueOf(Math.round(itm_prc_tot)));


                // The picture comes from the first row only. If both file_name and med_fname are
                // present, a file in the app's files directory named after the last path segment
                // of med_fname is shown when it exists; otherwise Glide loads med_fname over a
                // placeholder background. If file_name is absent or empty, a fixed drawable is
                // used. If file_name is present but med_fname is not, the image is left unchanged.
                if (jObject.has("file_name")&& !jObject.getString("file_name").isEmpty()) {
                    if (jObject.has("med_fname")&& !jObject.getString("med_fname").isEmpty()) {
                        String med_fname = jObject.getString("med_fname");
                        // For a/b/c.jpg this yields c.jpg. With no slash, lastIndexOf returns -1,
                        // the start index becomes 0, and the whole string is kept.
                        String file_name = med_fname.substring(med_fname.lastIndexOf("/") + 1);

                        mediaStorageDir = new File(act.getApplicationContext().getFilesDir(),
                                file_name);

                        if (!mediaStorageDir.exists()) {

                            item_image.setBackgroundResource(R.drawable.ic_v_new_client_black);

                            // DiskCacheStrategy.ALL lets Glide cache both the downloaded original
                            // and the resized image, so later loads of the same med_fname can skip
                            // the network.
                            Glide.with(this)
                                    .load(med_fname)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(item_image);

                        } else {

                            item_image.setImageURI(Uri.fromFile(mediaStorageDir));
                        }
                    }
                }else {
                    item_image.setBackgroundResource(R.drawable.atmanirbhar_kisan);
                }
            }else {
                Snackbar.make(findViewById(android.R.id.content), "Cart is Empty", Snackbar.LENGTH_LONG).show();
            }












            // Hiding no_item_msg here is what onBackPressed later treats as a sign that the cart
            // has rows and may need saving. The adapter receives cmplx_Cart_Calculation, the
            // action for which ReceivefromServiCartCalculationData is registered.
            if (jArryCateg.length() > 0 ) {
                if(no_item_msg.getVisibility()==View.VISIBLE){
                    no_item_msg.setVisibility(View.GONE);
                }
                mAdapter = new AddedItemToCartAdapter(jArryCateg,db,mainApp,cmplx_Cart_Calculation,act);
                LinearLayoutManager mLayoutManager_1 = new LinearLayoutManager (act);
                items_nm_list.setLayoutManager(mLayoutManager_1);
                items_nm_list.setItemAnimator(new DefaultItemAnimator());
                items_nm_list.setAdapter(mAdapter);
            }

            // On an empty cart the ordering controls are hidden. Nothing in this class makes them
            // visible again, so they stay hidden for the rest of the activity's life.
            if (jArryCateg.length() < 1) {

                if(place_order.getVisibility()==View.VISIBLE){
                    place_order.setVisibility(View.GONE);
                }
                if(total_items_amount.getVisibility()==View.VISIBLE){
                    total_items_amount.setVisibility(View.GONE);
                }
                if(ordered_amt.getVisibility()==View.VISIBLE){
                    ordered_amt.setVisibility(View.GONE);
                }
                if(manage_address.getVisibility()==View.VISIBLE){
                    manage_address.setVisibility(View.GONE);
                }
                if(orderplacing_confirm_ly.getVisibility()==View.VISIBLE){
                    orderplacing_confirm_ly.setVisibility(View.GONE);
                }
                if(add_more_items_same_seller.getVisibility()==View.VISIBLE){
                    add_more_items_same_seller.setVisibility(View.GONE);
                }
                if(related_item_layout.getVisibility()==View.VISIBLE){
                    related_item_layout.setVisibility(View.GONE);
                }
                if(save_later.getVisibility()==View.VISIBLE){
                    save_later.setVisibility(View.GONE);
                }
                if(save_place_order.getVisibility()==View.VISIBLE){
                    save_place_order.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void calculateItemPrc(JSONArray jArryCartItem) {
        for (int i = 0; i < jArryCartItem.length() ; i++) {

            JSONObject jObItem = null;
            try {
                jObItem = jArryCartItem.getJSONObject(i);
                items_price=Util.parseDouble(jObItem,"item_price");
                items_qty=Integer.parseInt(Util.parseString(jObItem,"item_qty"));
                total_price=total_price+(items_qty*items_price);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ordered_amt.setText(Math.round(total_price)+" "+"RS.");
    }

    private void calculateItemPrcDecrease(JSONArray jArryCartItem) {
        for (int i = 0; i <jArryCartItem.length() ; i++) {

            JSONObject jObItem = null;
            try {
                jObItem = jArryCartItem.getJSONObject(i);
                items_price=Util.parseDouble(jObItem,"item_price");
                items_qty=Integer.parseInt(Util.parseString(jObItem,"item_qty"));
                total_price=total_price-(items_qty*items_price);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ordered_amt.setText(Math.round(total_price)+" "+"RS.");
    }

    /**
     * Looks up the views and sets the click handlers. onCreate runs it before setdefaultAddress
     * and before registering any receiver, because both of those write into views bound here.
     */
    private void loadWidgets()
    {
        address_added =(TextView)findViewById(R.id.address_added);
        pay_mode = (Spinner) findViewById(R.id.pay_mode);
        item_image = (ImageView) findViewById(R.id.item_image);
        fpo_nm = (TextView) findViewById(R.id.fpo_nm);
        save_place_order = (AppCompatButton)findViewById(R.id.save_place_order);
        save_later = (AppCompatButton) findViewById(R.id.save_later);
        add_more_items_same_seller = (AppCompatButton) findViewById(R.id.add_more_items_same_seller);
        related_item_layout = (LinearLayout) findViewById(R.id.related_item_layout);
        ly_prog = (LinearLayoutCompat) findViewById(R.id.ly_prog);
        fpo_location = (TextView) findViewById(R.id.fpo_location);
        cust_fpo_location = (TextView) findViewById(R.id.cust_fpo_location);
        item_price = (TextView) findViewById(R.id.item_price);
        items_nm_list = (RecyclerView) findViewById(R.id.items_nm_list);
        total_items_amount= (TextView) findViewById(R.id.total_items_amount);
        sellers_tag= (TextView) findViewById(R.id.sellers_tag);
        items_from_same_seller_= (RecyclerView) findViewById(R.id.items_from_same_seller_);
        itm_qty = (EditText)findViewById(R.id.itm_qty);
        flat_house_no = (EditText)findViewById(R.id.flat_house_no);
        btn_geo = (AppCompatButton)findViewById(R.id.btn_geo);
        imagetrans = (ImageView)findViewById(R.id.imagetrans);
        landmark = (EditText)findViewById(R.id.landmark);
        place_order = (AppCompatButton)findViewById(R.id.place_order);
        add_cart_item = (TextView) findViewById(R.id.add_cart_item);
        no_item_msg = (TextView) findViewById(R.id.no_item_msg);
        manage_address = (AppCompatButton) findViewById(R.id.manage_address);
        orderplacing_confirm_ly = (LinearLayout) findViewById(R.id.orderplacing_confirm_ly);


// The manage_address button and a tap on the address text both open CustomerAddressActivity for a
// result under LOCATION_REQUEST_CODE; onActivityResult applies the chosen address.
manage_address.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        Intent  myIntent = new Intent(AddItemCartToOrderActivity.this,CustomerAddressActivity.class);
        startActivityForResult(myIntent, LOCATION_REQUEST_CODE);
    }
});
        address_added.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent  myIntent = new Intent(AddItemCartToOrderActivity.this,CustomerAddressActivity.class);
                startActivityForResult(myIntent, LOCATION_REQUEST_CODE);

            }
        });

        // Starts the payment chain. The checkout opens only after the server's reply reaches
        // ReceivefromCreateOrderId.
        place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrderId();
            }
        });

        // Hands the cart to DelieveryCartItemActivity through openOrderPage, without taking
        // payment on this screen.
        save_place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderPage();
            }
        });

        save_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveLater();
            }
        });
        // _seq_no and cust_name are read at click time. Before the first cart reply they still
        // hold their initial values, an empty string and null.
        add_more_items_same_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myitem = new Intent(AddItemCartToOrderActivity.this,ShowSellersItemsActivity.class);
                myitem.putExtra("_seq_no",_seq_no);
                myitem.putExtra("cust_name",cust_name);
                startActivity(myitem);
            }
        });
        // The dashboard opens on top without finishing this screen; on return, onResume fetches
        // the cart again.
        add_cart_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myCartItem = new Intent(AddItemCartToOrderActivity.this, CustomerDashboardActivity.class);
                startActivity(myCartItem);
            }
        });

        pincode = (EditText) findViewById(R.id.pincode);
        city = (EditText) findViewById(R.id.city);
        ordered_amt = (TextView) findViewById(R.id.ordered_amt);
        mrp_amt_discp = (TextView) findViewById(R.id.mrp_amt_discp);
        total_disc = (TextView) findViewById(R.id.total_disc);
        total_disc_rmrk= (TextView) findViewById(R.id.total_disc_rmrk);
    }


    /**
     * Writes jArryCateg back into MainApplication, then sends the stored array to the server as
     * add_multi_cart_arry with clear_cart set to Yes. The reply arrives on
     * cmplx_edit_ordr_service, where ReceivefromEditOrder navigates away, so the screen stays open
     * until the server answers. The save_later button and the back dialog's Save button both call
     * this method.
     */
    private void saveLater() {

        try {
            mainApp.setjArryCartItem(jArryCateg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject jobjCust = mainApp.getJoBJCustomer();
            int cust_seq_no = Util.parseInt(jobjCust, "_seq_no");
            JSONObject jobjActCart = new JSONObject();
            jobjActCart.put("item_arry",mainApp.getjArryCartItem());
            jobjActCart.put("customer_seq_no", cust_seq_no);
            jobjActCart.put("clear_cart", "Yes");

            try {
                Util util = new Util();
                util.callDirectComplexService(act, ly_prog, null, "add_multi_cart_arry", cmplx_edit_ordr_service,null, null, null, mainApp, jobjActCart);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of paying. It stops while address_added is empty or still shows the prompt;
     * jsonAddress itself is not checked. It then builds the order request from the customer
     * record, the last row's seller data and the amount in ordered_amt. It sends
     * g2h_create_pre_order_details with cmplx_create_order_id_service as the reply action, so the
     * created order reaches ReceivefromCreateOrderId and then startPayment.
     */
    private void createOrderId() {

        if (address_added.getText().toString().isEmpty()||address_added.getText().toString().equalsIgnoreCase("Click to Select Address")) {
            Snackbar.make(findViewById(android.R.id.content), "Please Add Delivery Address", Snackbar.LENGTH_LONG).show();
            return;
        }
        JSONObject jOBJ_act_cart = new JSONObject();
        String kin_no="";
        // The loop keeps the kin_no of the last row that has one, while jOBJ_act_cart ends as the
        // last row whether or not it has a kin_no. With rows {kin_no K1, seller S1} and {seller
        // S2}, the request carries K1 with the seller fields of S2. With an empty cart both stay
        // empty and no seller fields are sent.
        for (int i = 0; i < jArryCateg.length(); i++) {
            try {
                jOBJ_act_cart = jArryCateg.getJSONObject(i);
                if (jOBJ_act_cart.has("kin_no")) {
                    kin_no = Util.parseString(jOBJ_act_cart, "kin_no");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        JSONObject jObItemData_ = new JSONObject();
        JSONObject jObjCust = mainApp.getJoBJCustomer();

        try {
            // getInt and getString throw when a key is missing or cannot be converted. The catch
            // below then skips the remaining puts, but the request is still sent with whatever was
            // added before the throw.
            jObItemData_.put("customer_seq_no", jObjCust.getInt("_seq_no"));
            if(!kin_no.isEmpty()){
                jObItemData_.put("kin_no", kin_no);
                jObItemData_.put("seller_seq_no",jOBJ_act_cart.getInt("_seller_seq_no"));
                jObItemData_.put("seller_name",jOBJ_act_cart.getString("cust_name"));
            }
            jObItemData_.put("customer_name", jObjCust.getString("cust_name"));
            jObItemData_.put("customer_mob_no", jObjCust.getString("mob_no"));

            jObItemData_.put("ordered_amt", ordered_amt.getText().toString());
            // pay_mode is fixed here; the Spinner's choice is read only by onPaymentSuccess.
            jObItemData_.put("pay_mode", "Razorpay");

            // Only digits and the decimal point are kept, so both the plain whole number that
            // loadCartData and the calculation receiver write and the rupee-prefixed decimal text
            // from paymnt_dtls parse here. Text with no number still throws, the catch below
            // swallows it, and the request then goes without currency and amount.
            // Razorpay takes amounts in the smallest currency unit, so rupees become paise: 450
            // becomes 45000.
            int amount_is =Util.amountInPaise(ordered_amt.getText().toString());

            jObItemData_.put("currency", "INR");  // Your currency code
            jObItemData_.put("amount", amount_is);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Util util = new Util();
            util.callDirectComplexService(act, ly_prog, null, "g2h_create_pre_order_details", cmplx_create_order_id_service,null, null, null, mainApp, jObItemData_);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Alternative to in-app payment. It first stores the whole cart on the server with clear_cart
     * Yes, sending add_multi_cart_arry with no reply action. It then builds an order summary like
     * createOrderId's, but without currency, amount or pay_mode. It opens
     * DelieveryCartItemActivity with the cart and that summary as JSON strings in itemArray and
     * orderIdObj, then finishes this screen. The new screen opens without waiting for the save
     * request to be answered.
     */
    private void openOrderPage() {

        try {
            JSONObject jobjCust = mainApp.getJoBJCustomer();
            int cust_seq_no = Util.parseInt(jobjCust, "_seq_no");
            JSONObject jobjActCart = new JSONObject();
            jobjActCart.put("item_arry",jArryCateg);
            jobjActCart.put("customer_seq_no", cust_seq_no);
            jobjActCart.put("clear_cart", "Yes");

            try {
                Util util = new Util();
                util.callDirectComplexService(act, ly_prog, null, "add_multi_cart_arry", null, null, null, null, mainApp, jobjActCart);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject jOBJ_act_cart = new JSONObject();
        String kin_no="";
        for (int i = 0; i < jArryCateg.length(); i++) {
            try {
                jOBJ_act_cart = jArryCateg.getJSONObject(i);
                if (jOBJ_act_cart.has("kin_no")) {
                    kin_no = Util.parseString(jOBJ_act_cart, "kin_no");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        JSONObject jObItemData_ = new JSONObject();
        JSONObject jObjCust = mainApp.getJoBJCustomer();

        try {
            jObItemData_.put("ordered_amt", ordered_amt.getText().toString());
            jObItemData_.put("customer_seq_no", jObjCust.getInt("_seq_no"));
            if(!kin_no.isEmpty()){
                jObItemData_.put("kin_no", kin_no);
                jObItemData_.put("seller_seq_no",jOBJ_act_cart.getInt("_seller_seq_no"));
                jObItemData_.put("seller_name",jOBJ_act_cart.getString("cust_name"));
            }
            jObItemData_.put("customer_name", jObjCust.getString("cust_name"));
            jObItemData_.put("customer_mob_no", jObjCust.getString("mob_no"));

            Intent orderApp = new Intent(AddItemCartToOrderActivity.this,DelieveryCartItemActivity.class);
            orderApp.putExtra("itemArray",""+jArryCateg);
            orderApp.putExtra("orderIdObj",""+jObItemData_);
            startActivity(orderApp);
            // act is this activity, so this finishes the current screen after the next one has
            // been started.
            act.finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
        ordered_amt.setText(Util.parseString(jObItemData_, "ordered_amt"));
    }
    /**
     * Opens the Razorpay checkout for the order created on the server. The key id from the reply
     * is applied only when non-empty. order_id, pre_seq_fmt_id, pre_seq_no and amount are copied
     * from the same reply, so the charged amount is the server's figure, not the text in
     * ordered_amt. The customer's cust_name, email_id and mob_no prefill the form. If one is
     * missing, getString throws, the checkout is not opened, and a toast shows the error message.
     */
    public void startPayment(JSONObject jObjOrder) {
        JSONObject jObjCust = mainApp.getJoBJCustomer(); // Get customer data
        Checkout checkout = new Checkout();

        // Set your Razorpay Key ID
        String rzp_key_id = Util.parseString(jObjOrder, "key_id");
        if (!rzp_key_id.isEmpty()) {
            checkout.setKeyID(rzp_key_id);
        }

        // Set an image for the payment gateway
        checkout.setImage(R.drawable.atmanirbharkisanbg);

        try {
            // Build Razorpay options
            JSONObject options = new JSONObject();
            options.put("name", "Example Merchant");
            options.put("description", "Order Payment");
            // The logo URL is the stored url value followed by a fixed path. The space in the file
            // name appears as %20 because it must be percent-encoded inside a URL.
            options.put("image", DBUtilities.getValue4Key("url") + "/CloZIFPOExtWebClient/assets_ifpo/img/atmanirbhar%20kisan.png");
            options.put("currency", "INR");
            options.put("order_id", Util.parseString(jObjOrder, "id"));
            options.put("pre_seq_fmt_id", Util.parseString(jObjOrder, "pre_seq_fmt_id"));
            options.put("pre_seq_no", Util.parseInt(jObjOrder, "pre_seq_no"));
            options.put("theme.color", "#3399cc");

            // Amount in paise, as returned with the created order
            String amount = ordered_amt.getText().toString();
            options.put("amount", Util.parseInt(jObjOrder, "amount"));


            // Prefill customer details
            options.put("prefill.name", jObjCust.getString("cust_name"));
            options.put("prefill.email", jObjCust.getString("email_id"));
            options.put("prefill.contact", jObjCust.getString("mob_no"));


            // Retry mechanism parameters
            JSONObject retryObj = new JSONObject();
            retryObj.put("enabled", true);
            retryObj.put("max_count", 4); // Number of retry attempts
            options.put("retry", retryObj);

            // Open Razorpay checkout
            checkout.open(this, options);
        } catch (Exception e) {
            Toast.makeText(AddItemCartToOrderActivity.this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void sendOrderData() {

        if( jsonAddress.length()<1){
            Toast.makeText(this,"Please Select Address",Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject jOBJ_act_cart = new JSONObject();
        String kin_no="";
        for (int i = 0; i < jArryCateg.length(); i++) {
            try {
                jOBJ_act_cart = jArryCateg.getJSONObject(i);
                if (jOBJ_act_cart.has("kin_no")) {
                    kin_no = Util.parseString(jOBJ_act_cart, "kin_no");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        JSONObject jObItemData_ = new JSONObject();
        JSONObject jObjCust = mainApp.getJoBJCustomer();

        try {
            jObItemData_.put("customer_seq_no", jObjCust.getInt("_seq_no"));
            if(!kin_no.isEmpty()){
                jObItemData_.put("kin_no", kin_no);
                jObItemData_.put("seller_seq_no",jOBJ_act_cart.getInt("_seller_seq_no"));
                jObItemData_.put("seller_name",jOBJ_act_cart.getString("cust_name"));
            }
            jObItemData_.put("customer_name", jObjCust.getString("cust_name"));
            jObItemData_.put("customer_mob_no", jObjCust.getString("mob_no"));

            jObItemData_.put("ordered_amt", ordered_amt.getText().toString());

            long ts = new Date().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String dt = sdf.format(new Date());

            jObItemData_.put("dateTime", dt);
            jObItemData_.put("updt_ts", ts);
            jObItemData_.put("order_ts", ts);
            jObItemData_.put("order_date", dt);
            jObItemData_.put("tenant",getBaseContext().getResources().getString(R.string.tenant));
            jObItemData_.put("ts", new Date().getTime());

            if(jsonAddress.length()>1) {
                jObItemData_.put("delivery_location", "" + jsonAddress);
            }
            jObItemData_.put("pay_mode",pay_mode.getSelectedItem().toString());
            jObItemData_.put("ordered_item", jArryCateg);


            jObItemData_.put("seller_seq_no",jOBJ_act_cart.getInt("_seller_seq_no"));
            jObItemData_.put("seller_name",jOBJ_act_cart.getString("cust_name"));
            jObItemData_.put("seller_mob_no",jOBJ_act_cart.getString("mob_no"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Util  util = new Util();
            util.callDirectComplexService(act, ly_prog, null, "g2h_crete_sales_order_details", cmplx_list_service,null, null, null, mainApp, jObItemData_);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only a successful result for LOCATION_REQUEST_CODE with an added_address extra updates
     * the address. Objects with fewer than two keys are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == (LOCATION_REQUEST_CODE)) {
            if (resultCode == RESULT_OK) {
                if(data.getExtras().toString()==null||data.getExtras().toString()==""){
                    return;
                }
                if(data.getExtras().containsKey("added_address")){
                    try {
                        // The chosen address is also the order's delivery_location.
                        jsonAddress = jObCust = new JSONObject(data.getStringExtra("added_address"));
                        if(jObCust.length()>1){
                            // The summary shown here has only flat, landmark, city, pincode and
                            // state, fewer parts than setItemData builds from the same kind of
                            // object. Example: flat F, landmark K, city C, pincode P, state S
                            // gives F , K , C , P , S.
                            address_added.setText(Util.parseString(jObCust,"flat_house_no")+" , "+
                                    Util.parseString(jObCust,"landmark")+" , "+
                                    Util.parseString(jObCust,"city")+" , "+
                                    Util.parseString(jObCust,"pincode")+" , "+
                                    Util.parseString(jObCust,"state"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    public Marker addMarker(LatLng latLng, String nmMark) {
        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setStyle(IconGenerator.STYLE_RED);
        Marker mMarker = googleMap.addMarker(new MarkerOptions().
                icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(nmMark))).
                position(latLng).
                draggable(true).
                anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV()));
        mMarker.setTitle(nmMark);

        CameraPosition cameraPosition = CameraPosition.builder()
                .target(latLng)
                .zoom(19)
                .bearing(90)
                .build();

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1500, null);

        return mMarker;
    }

    /**
     * The toolbar home button skips the save dialog of onBackPressed and leaves at once. finish is
     * called even if BackPressHandling has already finished, and the item is still passed on to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home) {
            BackPressHandling();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Releases all receivers in a single try block. LocalBroadcastManager ignores a receiver it
     * does not hold, so removing the three that onPause already took out does nothing.
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, and such a throw skips every line after it here, so the order of these calls
     * decides which receivers are released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try
        {
            unregisterReceiver(ReceivefromEditOrder);
            unregisterReceiver(ReceivefromComplexService);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessagePriceReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessagePriceReceiverDec);
            unregisterReceiver(ReceivefromServiceCartData);
            unregisterReceiver(ReceivefromServiceDeleteCartData);
            unregisterReceiver(ReceivefromCreateOrderId);
            unregisterReceiver(RecievefromAddedItems);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessagePriceReceiverSave);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ReceivefromItemAdded);
            unregisterReceiver(ReceivefromServiCartCalculationData);

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Final step of paying: submits the sales order after the checkout reports success. The body
     * repeats createOrderId's customer and seller fields and the ordered_amt text. It adds
     * timestamps, tenant, the delivery address, the full cart, the Spinner's pay_mode and the
     * three values from paymentData. It is sent as g2h_crete_sales_order_details with
     * cmplx_list_service as the reply action, so ReceivefromComplexService decides whether the
     * order list opens.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData) {
        try {
            Toast.makeText(this, "Payment Successful", Toast.LENGTH_SHORT).show();

            // Handle post-payment success logic
            JSONObject jOBJ_act_cart = new JSONObject();
            String kin_no = "";
            for (int i = 0; i < jArryCateg.length(); i++) {
                try {
                    jOBJ_act_cart = jArryCateg.getJSONObject(i);
                    if (jOBJ_act_cart.has("kin_no")) {
                        kin_no = Util.parseString(jOBJ_act_cart, "kin_no");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject jObItemData_ = new JSONObject();
            JSONObject jObjCust = mainApp.getJoBJCustomer();

            // Add payment data to the order JSON object
            try {
                jObItemData_.put("customer_seq_no", jObjCust.getInt("_seq_no"));
                if (!kin_no.isEmpty()) {
                    jObItemData_.put("kin_no", kin_no);
                    jObItemData_.put("seller_seq_no", jOBJ_act_cart.getInt("_seller_seq_no"));
                    jObItemData_.put("seller_name", jOBJ_act_cart.getString("cust_name"));
                }
                jObItemData_.put("customer_name", jObjCust.getString("cust_name"));
                jObItemData_.put("customer_mob_no", jObjCust.getString("mob_no"));
                jObItemData_.put("ordered_amt", ordered_amt.getText().toString());

                // updt_ts and order_ts share this one clock reading. The ts key below takes a
                // second reading, which can be a few milliseconds later. The text form uses
                // day/month/four-digit year and 24-hour time in the device's default time zone.
                long ts = new Date().getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String dt = sdf.format(new Date());

                jObItemData_.put("dateTime", dt);
                jObItemData_.put("updt_ts", ts);
                jObItemData_.put("order_ts", ts);
                jObItemData_.put("order_date", dt);
                jObItemData_.put("tenant", getBaseContext().getResources().getString(R.string.tenant));
                jObItemData_.put("ts", new Date().getTime());

                // delivery_location is included only when the address has more than one key, and
                // it travels as the address's JSON text, not as a nested object.
                if (jsonAddress.length() > 1) {
                    jObItemData_.put("delivery_location", "" + jsonAddress);
                }

                jObItemData_.put("ordered_item", jArryCateg);
                // Unlike the kin_no branch above, these three puts run for every cart, and they
                // come before pay_mode and the payment ids. If the last row lacks _seller_seq_no,
                // cust_name or mob_no, the throw ends this try and the request goes out without
                // the later fields.
                jObItemData_.put("seller_seq_no", jOBJ_act_cart.getInt("_seller_seq_no"));
                jObItemData_.put("seller_name", jOBJ_act_cart.getString("cust_name"));
                jObItemData_.put("seller_mob_no", jOBJ_act_cart.getString("mob_no"));
                jObItemData_.put("pay_mode",pay_mode.getSelectedItem().toString());

                // Payment-specific details
                jObItemData_.put("razorpay_payment_id", paymentData.getData().getString("razorpay_payment_id"));
                jObItemData_.put("razorpay_order_id", paymentData.getData().getString("razorpay_order_id"));
                jObItemData_.put("razorpay_signature", paymentData.getData().getString("razorpay_signature"));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Send the payment success data to the server
            try {
                Util util = new Util();
                util.callDirectComplexService(act, ly_prog, null, "g2h_crete_sales_order_details",
                        cmplx_list_service, null, null, null, mainApp, jObItemData_);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentSuccess", e);
        }
    }


    /**
     * Reports a failed checkout to the server as g2h_payment_failed_order, with no reply action,
     * and keeps this screen open so place_order can be tried again. The body holds the error code
     * and message, the PaymentData object, the cart, the delivery address, the seller fields from
     * the last row and the whole customer record under cust_obj. pay_mode is fixed to Razor_pay
     * rather than the Spinner value.
     */
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {

        try {
            Toast.makeText(this, "Payment failed: " + i + " " + s, Toast.LENGTH_SHORT).show();
            JSONObject jOBJ_act_cart = new JSONObject();
            String kin_no="";
            for (int k = 0; k < jArryCateg.length(); k++) {
                try {
                    jOBJ_act_cart = jArryCateg.getJSONObject(k);
                    if (jOBJ_act_cart.has("kin_no")) {
                        kin_no = Util.parseString(jOBJ_act_cart, "kin_no");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            JSONObject jObItemData_ = new JSONObject();
            JSONObject jObjCust = mainApp.getJoBJCustomer();


            long ts = new Date().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String dt = sdf.format(new Date());

            try {
                jObItemData_.put("error_code", i);
                jObItemData_.put("error_message", s);
                jObItemData_.put("error_object", paymentData);

            jObItemData_.put("dateTime", dt);
            jObItemData_.put("updt_ts", ts);
            jObItemData_.put("order_ts", ts);
            jObItemData_.put("order_date", dt);
            jObItemData_.put("tenant",getBaseContext().getResources().getString(R.string.tenant));
            jObItemData_.put("ts", new Date().getTime());

            if(jsonAddress.length()>1) {
                jObItemData_.put("delivery_location", "" + jsonAddress);
            }
            jObItemData_.put("ordered_item", jArryCateg);
                jObItemData_.put("pay_mode","Razor_pay");
            jObItemData_.put("seller_seq_no",jOBJ_act_cart.getInt("_seller_seq_no"));
            jObItemData_.put("seller_name",jOBJ_act_cart.getString("cust_name"));
            jObItemData_.put("seller_mob_no",jOBJ_act_cart.getString("mob_no"));
            jObItemData_.put("cust_obj",jObjCust);

                Util  util = new Util();
                util.callDirectComplexService(act, ly_prog, null,"g2h_payment_failed_order", null ,null, null, null, mainApp, jObItemData_);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }

    /**
     * Fills the horizontal list of the seller's other items from the local database, not from the
     * server. The query asks for all_sales_data entries whose key3 equals the seller's _seq_no and
     * whose status is ACT. Each result is re-parsed from its string form into a new JSONObject and
     * wrapped in an ItemObject. A failure anywhere is logged and leaves the previous list in
     * place.
     */
    private void loadRelatedSalesData() {

        try {
            ArrayList<ItemObject> listObj = new ArrayList<ItemObject>();
            JSONArray jArry = new JSONArray();
            JSONObject jobjQ = new JSONObject();

            jobjQ.put("type", "all_sales_data");
            jobjQ.put("key3", _seq_no);
            jobjQ.put("status", "ACT");

            jArry = db.getNOSQLDataDynQry("key5", jobjQ, null, null);
            for (int i = 0; i < jArry.length(); i++) {
                JSONObject jsonobject = new JSONObject("" + jArry.get(i));
                listObj.add(new ItemObject(jsonobject));
            }

            mRAdapter = new AddMoreItemsAdapter(listObj, act, db,mainApp);
            RecyclerView.LayoutManager mLayoutManager_2 = new LinearLayoutManager(AddItemCartToOrderActivity.this, LinearLayoutManager.HORIZONTAL, false);
            items_from_same_seller_.setLayoutManager(mLayoutManager_2);
            items_from_same_seller_.setItemAnimator(new DefaultItemAnimator());
            items_from_same_seller_.setAdapter(mRAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While paused, mMessagePriceReceiverSave and ReceivefromItemAdded stay registered, so save
     * and add messages are still acted on.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(mMessagePriceReceiver);
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(mMessagePriceReceiverDec);
    }

    /**
     * loadCartData hides no_item_msg when the cart has rows, so GONE is taken to mean there may be
     * changes to save. Tapping outside cannot dismiss the dialog. Save calls saveLater and leaves
     * navigation to ReceivefromEditOrder once the server replies; No navigates at once through
     * BackPressHandling. When no_item_msg is not GONE, BackPressHandling runs directly.
     */
    @Override
    public void onBackPressed() {

        if (no_item_msg.getVisibility() == View.GONE) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddItemCartToOrderActivity.this);
            alertDialogBuilder
                    .setMessage("Do you want to Save the changes before Exit ?")
                    .setCancelable(false)
                    .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            saveLater();
                            Toast.makeText(getApplicationContext(), "cart Saved", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BackPressHandling();
                            dialog.cancel();
                            Toast.makeText(getApplicationContext(), "Cart is not Saved", Toast.LENGTH_SHORT).show();

                        }

                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            BackPressHandling();

        }
    }
    /**
     * Decides where leaving this screen goes. Without a key extra, the screen simply finishes.
     * With key equal to LoggedInCartFragment, it opens CustomerTabDasboardActivity and finishes.
     * With any other key value, nothing happens and the screen stays open.
     */
    public void BackPressHandling() {
        Intent i = getIntent();
        if (i.hasExtra("key")) {
            if (i.getStringExtra("key").equals("LoggedInCartFragment")) {
                if (DBUtilities.getValue4Key("reg_type").equalsIgnoreCase("M")) {
                    startActivity(new Intent(act, CustomerTabDasboardActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(act, CustomerTabDasboardActivity.class));
                    finish();
                }
            }
        } else {
            finish();

        }
    }



    private BroadcastReceiver ReceivefromServiceMYFPOCartData = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            try
            {
                String respnse_is = intent.getStringExtra("response");
                if(respnse_is!=null){
                    JSONObject jObjRes = new JSONObject(respnse_is);
                    if(jObjRes.has("allentity")) {

                        JSONObject jObjEntity = new JSONObject(jObjRes.getString("allentity"));
                        JSONArray jArryCartItems =  Util.parseJSONArray(jObjEntity,"data");
                        mainApp.setjArryCartItem(jArryCartItems);
                        loadCartDataMyFPO();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver ReceivefromServiceDeleteCartDataMYFPO = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            try
            {
                String respnse_is = intent.getStringExtra("response");
                if(respnse_is!=null){
                    JSONObject jObjRes = new JSONObject(respnse_is);
                    if(jObjRes.has("allentity")) {

                        JSONObject jObjEntity = new JSONObject(jObjRes.getString("allentity"));
                        JSONArray jArryCartItems = Util.parseJSONArray(jObjEntity,"data");

                        if(jArryCartItems.length()>0) {

                            mainApp.setjArryCartItem(jArryCartItems);
                            loadCartDataMyFPO();
                        }else{
                            finish();
                            BackPressHandling();
                        }

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };


    public void loadCartDataMyFPO() {
        try {
            JSONArray  jArryCart = mainApp.getjArryCartItem();
            jArryCateg = jArryCart;
            double itm_prc_tot = 0;
            int item_cnt =  jArryCart.length();
            if (jArryCart.length() > 0 ) {

                JSONObject jObject =  Util.parseJSONObject(jArryCateg, 0);
                String _seq_no = Util.parseString(jObject, "_seller_seq_no");
                this._seq_no = _seq_no;
                if (!_seq_no.isEmpty()) {
                    loadRelatedSalesData();
                }
                cust_name = Util.parseString(jObject, "cust_name");
                fpo_nm.setText(Util.parseString(jObject, "cust_name"));
                sellers_tag.setText("More Items From"+" "+Util.parseString(jObject, "cust_name"));
                fpo_location.setText(Util.parseString(jObject, "address"));
                cust_fpo_location.setText(Util.parseString(jObject, "dis"));

                for (int i = 0; i < jArryCateg.length(); i++) {
                    JSONObject jObjPrc = jArryCateg.getJSONObject(i);
                    Double price =  Util.parseDouble(jObjPrc, "item_prc");
                    itm_prc_tot = itm_prc_tot+price;
                }
                ordered_amt.setText(String.valueOf(Math.round(itm_prc_tot)));


                if (jObject.has("file_name")&& !jObject.getString("file_name").isEmpty()) {
                    if (jObject.has("med_fname")&& !jObject.getString("med_fname").isEmpty()) {
                        String med_fname = jObject.getString("med_fname");
                        String file_name = med_fname.substring(med_fname.lastIndexOf("/") + 1);

                        mediaStorageDir = new File(act.getApplicationContext().getFilesDir(),
                                file_name);

                        if (!mediaStorageDir.exists()) {

                            item_image.setBackgroundResource(R.drawable.ic_v_new_client_black);

                            Glide.with(this)
                                    .load(med_fname)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(item_image);

                        } else {

                            item_image.setImageURI(Uri.fromFile(mediaStorageDir));
                        }
                    }
                }else {
                    item_image.setBackgroundResource(R.drawable.ic_v_new_client_black);
                }
            }else {
                Snackbar.make(findViewById(android.R.id.content), "Cart is Empty", Snackbar.LENGTH_LONG).show();
            }

            if (jArryCateg.length() > 0 ) {

                if(no_item_msg.getVisibility()==View.VISIBLE){
                    no_item_msg.setVisibility(View.GONE);
                }
                mAdapter = new AddedItemToCartAdapter(jArryCateg,db,mainApp,cmplx_Cart_Calculation,act);
                LinearLayoutManager mLayoutManager_1 = new LinearLayoutManager (act);
                items_nm_list.setLayoutManager(mLayoutManager_1);
                items_nm_list.setItemAnimator(new DefaultItemAnimator());
                items_nm_list.setAdapter(mAdapter);

            }



            if (jArryCateg.length() < 1) {

            if(place_order.getVisibility()==View.VISIBLE){
                place_order.setVisibility(View.GONE);
            }
                if(total_items_amount.getVisibility()==View.VISIBLE){
                    total_items_amount.setVisibility(View.GONE);
                }
                if(ordered_amt.getVisibility()==View.VISIBLE){
                    ordered_amt.setVisibility(View.GONE);
                }
                if(manage_address.getVisibility()==View.VISIBLE){
                    manage_address.setVisibility(View.GONE);
                }
                if(orderplacing_confirm_ly.getVisibility()==View.VISIBLE){
                    orderplacing_confirm_ly.setVisibility(View.GONE);
                }
                if(add_more_items_same_seller.getVisibility()==View.VISIBLE){
                    add_more_items_same_seller.setVisibility(View.GONE);
                }
                if(related_item_layout.getVisibility()==View.VISIBLE){
                    related_item_layout.setVisibility(View.GONE);
                }
                if(save_later.getVisibility()==View.VISIBLE){
                    save_later.setVisibility(View.GONE);
                }
                if(save_place_order.getVisibility()==View.VISIBLE){
                    save_place_order.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



/* Get emoji icon*/
    public String getEmojiByUnicode(int unicode){
        // Character.toChars returns one char below U+10000 and a surrogate pair above it. It
        // throws IllegalArgumentException for a value that is not a valid code point.
        return new String(Character.toChars(unicode));
    }


    /**
     * Applies one row's recalculated prices from the server. The reply's position picks the row in
     * jArryCateg; seven fields are copied onto it as strings, and the row is put back at that
     * index. The total is rebuilt from every row's final_price and written rounded to ordered_amt,
     * and a new adapter is bound so the list shows the new figures. Example: rows at 100 and 45.5,
     * with a reply for position 1 carrying 60.5, give 160.5, shown as 161. If one of the seven
     * keys is missing, getString throws: the row keeps whatever was copied before it, and the
     * total and list are not refreshed.
     */
    private BroadcastReceiver ReceivefromServiCartCalculationData = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            try
            {
                String respnse_is = intent.getStringExtra("response");
                if(respnse_is!=null){
                    JSONObject jObjRes = new JSONObject(respnse_is);
                    if(jObjRes.has("allentity")) {
                        JSONObject  jObjItem = new JSONObject(jObjRes.getString("allentity"));
                        int position =   Util.parseInt(jObjItem, "position");
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(jObjItem);
                        if (jsonArray.length() > 0 ) {
                            JSONObject   jobjItemData = Util.parseJSONObject(jArryCateg,position);
                            jobjItemData.put( "sale_unit_rate_with_gst", jObjItem.getString("sale_unit_rate_with_gst"));
                            jobjItemData.put( "disc_amt", jObjItem.getString("disc_amt"));
                            jobjItemData.put( "final_price", jObjItem.getString("final_price"));
                            jobjItemData.put( "per_final_price", jObjItem.getString("per_final_price"));
                            jobjItemData.put( "per_sale_unit_rate_with_gst", jObjItem.getString("per_sale_unit_rate_with_gst"));
                            jobjItemData.put( "per_disc_amt", jObjItem.getString("per_disc_amt"));
                            jobjItemData.put( "item_qty", jObjItem.getString("item_qty"));
                            jArryCateg.put(position,jobjItemData);
                            // jsonPrice now refers to the cart itself, so the pybl_amt computed
                            // below is the total that mMessagePriceReceiverSave sends next.
                            jsonPrice = jArryCateg;
                            pybl_amt=0.0;
                            for (int i = 0; i <jsonPrice.length() ; i++) {

                                JSONObject jObItem = null;
                                try {
                                    jObItem = jsonPrice.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    String itm_prc = Util.parseString(jObItem,"final_price");
                                    pybl_amt=pybl_amt+Double.parseDouble(itm_prc);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            ordered_amt.setText(""+Math.round(pybl_amt));
                            /* Update Adapter Again*/
                            mAdapter = new AddedItemToCartAdapter(jArryCateg,db,mainApp,cmplx_Cart_Calculation,act);
                            LinearLayoutManager mLayoutManager_1 = new LinearLayoutManager(act);
                            items_nm_list.setLayoutManager(mLayoutManager_1);
                            items_nm_list.setItemAnimator(new DefaultItemAnimator());
                            items_nm_list.setAdapter(mAdapter);



                        }else {
                            finish();
                            BackPressHandling();
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Empty override, so pointer capture changes have no effect on this screen.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}

}
