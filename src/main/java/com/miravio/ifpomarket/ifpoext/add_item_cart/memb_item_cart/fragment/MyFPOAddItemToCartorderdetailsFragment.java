/*
 * Shows a member's cart of items from one seller, keeps it in step with a server, and takes it
 * through online payment to a placed order. Requests go out through Util calls whose action
 * strings match broadcast receivers registered in onCreateView. Each receiver parses the
 * "response" extra, stores the cart in MainApplication, and redraws the list and footer. Cart
 * adapters report quantity changes, deletions and saves through local broadcasts, which update the
 * shown total or send the cart back. Placing an order runs createOrderId, then startPayment from
 * the create-order reply, then the payment callbacks; the order request sent on success is
 * answered on cmplx_list_service. The cart array jArryCateg, the running total pybl_amt and the
 * ordered_amt text are shared by all these paths.
 */
package com.miravio.ifpomarket.ifpoext.add_item_cart.memb_item_cart.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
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
import com.miravio.ifpomarket.ifpoext.add_item_cart.CustomerMyOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.ShowSellersItemsActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.memb_item_cart.MemberDelieveryCartItemActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.memb_item_cart.adapter.AddedItemToMyFpoCartAdapter;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Razorpay result listener so onPaymentSuccess and onPaymentError can finish the
 * order flow that startPayment opens. onCreate must run before onCreateView, because the receivers
 * and requests all use act, ctx, mainApp and db.
 */
public class MyFPOAddItemToCartorderdetailsFragment extends Fragment implements PaymentResultWithDataListener {
    /**
     * Application context, taken in onCreate and cast to MainApplication there. It is used for
     * some Intents and Toasts, while act is used for receiver registration, dialogs and finishing.
     */
    Context ctx = null;
    private static final String TAG = MyFPOAddItemToCartorderdetailsFragment.class.getSimpleName();
    Activity act = null;
    String cust_name = "";
    ImageView item_image;
    ImageView imagetrans;

    AppCompatButton btn_geo;
    int LOCATION_REQUEST_CODE = 101;
    private GoogleMap googleMap;
    private LinearLayoutCompat ly_prog = null;
    EditText flat_house_no, landmark, city, pincode,itm_qty;
    Spinner pay_mode;
    TextView fpo_nm,add_cart_item;
    TextView item_price;
    AppCompatButton place_order;
    TextView fpo_location,no_item_msg;
    TextView cust_fpo_location;
    TextView ordered_amt;
    TextView address_added;
    TextView mrp_amt_discp, total_disc, total_disc_rmrk;
    TextView sellers_tag;
    TextView total_items_amount;
    DBUtilities db = null;

    RecyclerView items_nm_list;
    RecyclerView.LayoutManager mRLayoutManager;
    RecyclerView items_from_same_seller_;
    AddedItemToMyFpoCartAdapter mAdapter;
    private AddMoreItemsAdapter mRAdapter;

    LinearLayout related_item_layout,orderplacing_confirm_ly;

    JSONObject jObjSelectItem = null, jOBjLoc = new JSONObject();
    int items_qty = 1;
    MainApplication mainApp;
    Marker marker = null;
    /**
     * Reply action for the order request sent from onPaymentSuccess; ReceivefromComplexService is
     * the receiver registered for it.
     */
    String cmplx_list_service = "ifpo.send.orderData";
    File mediaStorageDir;
    Toolbar app_bar;

    /**
     * _seq_no holds the seller sequence number of the first cart item. loadCartDataMyFPO sets it
     * and the add-more button passes it to ShowSellersItemsActivity. It stays an empty string
     * until a non-empty cart loads.
     */
    String _seq_no = "", selectedItem, orderData = "orderData", added_addr;
    String _seqNo;
    /**
     * Delivery address parsed from the added_address extra. It stays an empty object when the
     * extra is absent or does not parse, and both payment callbacks include it only when it has
     * more than one key.
     */
    JSONObject jsonAddress = new JSONObject();
    AppCompatButton save_place_order, save_later, manage_address,add_more_items_same_seller;

    /**
     * The get-cart, delete, place, edit and create-order-id actions below are each passed to a
     * Util request as its reply action and used as the filter of one receiver in onCreateView.
     * They map to ReceivefromServiceMYFPOCartData, ReceivefromServiceDeleteCartDataMYFPO,
     * RecievefromAddedItems, ReceivefromEditOrder and ReceivefromCreateOrderId in that order. The
     * calculation action is handed to the cart adapter, and
     * ReceivefromServiCartCalculationDataMYFPO listens for it.
     */
    String cmplx_get_cart_my_fpo = "ifpo.send.getMembPlaceOrder.AddItemCartToOrderActivity";
    String cmplx_delete_plc_ordr_service_myfpo = "ifpo.send.deletePlacemembOrder.AddItemCartToOrderActivity";
    String cmplx_plc_ordr_reset = "ifpo.send.placedOrderReset.AddItemCartToOrderActivity";
    String cmplx_plc_ordr_service = "ifpo.send.placeOrder.AddItemCartToOrderActivity";
    String cmplx_edit_ordr_service = "ifpo.send.editOrder.AddItemCartToOrderActivity";
    String cmplx_create_order_id_service = "ifpo.send.createOrderIdData.AddItemCartToOrderActivity";
    String cmplx_Cart_Calculation_MY_FPO = "G2H.get.ordercalculation.for.myFPO";
    boolean addcart = false;

    /**
     * Handles the get-cart reply: the data array becomes the stored cart, the screen is rebuilt
     * from it, and the footer shows its count with paymnt_dtls. Storing must come first because
     * loadCartDataMyFPO reads the cart back from mainApp, not from this local array.
     */
    private BroadcastReceiver ReceivefromServiceMYFPOCartData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                String s = intent.getStringExtra("response");
                // A missing response extra is ignored, and a response without allentity leaves the
                // screen unchanged. Malformed JSON throws and ends in the catch below.
                if (null != s) {
                    JSONObject jRespRoot = new JSONObject(s);
                    JSONArray jAEntity;
                    int cart_item_count;
                    if (jRespRoot.has("allentity")) {
                        JSONObject allEntityObject = new JSONObject(jRespRoot.getString("allentity"));
                        jAEntity = Util.parseJSONArray(allEntityObject,"data");
                        mainApp.jArrMyFPOCartItem(jAEntity);
                        loadCartDataMyFPO();
                        cart_item_count = jAEntity.length();
                        JSONObject paymnt_dtls =  Util.parseJSONObject(allEntityObject,"paymnt_dtls");
                        FooterDisplay(cart_item_count, paymnt_dtls);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the reply to a deletion sent by mMessageReceiver. A non-empty data array is stored
     * and redrawn as in the get-cart receiver. An empty one means the cart has no lines left, so
     * the screen is closed.
     */
    private BroadcastReceiver ReceivefromServiceDeleteCartDataMYFPO = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                String s = intent.getStringExtra("response");
                if (null != s) {
                    JSONObject jRespRoot = new JSONObject(s);
                    JSONArray jAEntity;
                    int cart_item_count;
                    if (jRespRoot.has("allentity")) {
                        JSONObject allEntityObject = new JSONObject(jRespRoot.getString("allentity"));
                        jAEntity = Util.parseJSONArray(allEntityObject,"data");
                        if (jAEntity.length() > 0) {
                            mainApp.jArrMyFPOCartItem(jAEntity);
                            loadCartDataMyFPO();
                            cart_item_count = jAEntity.length();
                            JSONObject paymnt_dtls =  Util.parseJSONObject(allEntityObject,"paymnt_dtls");
                            FooterDisplay(cart_item_count, paymnt_dtls);
                        }else {
                          // The activity is finished first, and BackPressHandling may then also
                          // open the tab dashboard when the launching intent asks for it.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_member_item_data_added_to_cart, container, false);
        // Views are bound before anything else because syncSalesDataProgress passes ly_prog and
        // setItemData writes to address_added.
        loadWidgets(v);
        // onResume calls this again, so when the fragment first appears the cart is requested
        // twice; each reply goes to ReceivefromServiceMYFPOCartData.
        syncSalesDataProgress();
        IntentFilter f1 = new IntentFilter();
        f1.addAction(cmplx_get_cart_my_fpo);
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of these receivers. Each one
        // registered on act here is removed with act.unregisterReceiver in onDestroy.
        ContextCompat.registerReceiver(act, ReceivefromServiceMYFPOCartData, f1, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter f2 = new IntentFilter();
        f2.addAction(cmplx_delete_plc_ordr_service_myfpo);
        ContextCompat.registerReceiver(act, ReceivefromServiceDeleteCartDataMYFPO, f2, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(cmplx_plc_ordr_service);
        ContextCompat.registerReceiver(act, RecievefromAddedItems, filter1, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(cmplx_edit_ordr_service);
        ContextCompat.registerReceiver(act, ReceivefromEditOrder, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter3 = new IntentFilter();
        filter3.addAction(cmplx_create_order_id_service);
        ContextCompat.registerReceiver(act, ReceivefromCreateOrderId, filter3, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter4 = new IntentFilter();
        filter4.addAction(cmplx_Cart_Calculation_MY_FPO);
        ContextCompat.registerReceiver(act, ReceivefromServiCartCalculationDataMYFPO, filter4, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The item-added action is sent through LocalBroadcastManager, so it is registered there
        // and not on act. ReceivefromItemAdded forwards the item to the server.
        LocalBroadcastManager.getInstance(act).registerReceiver(ReceivefromItemAdded, new IntentFilter("item_added_add_more_adapter"));

        // Loads Razorpay checkout resources ahead of time. startPayment later opens Checkout on
        // the same activity.
        Checkout.preload(act);

        // The added_address extra is a JSON string of the chosen address. When it is missing or
        // malformed, jsonAddress stays empty and address_added keeps whatever the layout gives it.
        // createOrderId checks that text before it sends anything.
        if(act.getIntent().getExtras() != null && act.getIntent().getExtras().containsKey("added_address")) {
            added_addr = act.getIntent().getExtras().getString("added_address");
            try {
                jsonAddress = new JSONObject(added_addr);
                setItemData(jsonAddress);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        IntentFilter f3 = new IntentFilter();
        f3.addAction(cmplx_list_service);
        // Only the order request from onPaymentSuccess names this reply action.
        ContextCompat.registerReceiver(act, ReceivefromComplexService, f3, ContextCompat.RECEIVER_NOT_EXPORTED);

        // custom-message-myfpo and the two quantity actions are registered in onResume.
        LocalBroadcastManager.getInstance(act).registerReceiver(mMessagePriceReceiverSave, new IntentFilter("save_item"));

        return v;
    }

    /**
     * Runs before onCreateView, so act, ctx, db and mainApp are ready for the receivers and
     * requests set up there. The casts assume the application object is a MainApplication and
     * throw ClassCastException otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ctx = getActivity().getApplicationContext();
        act = getActivity();
        db = ((MainApplication) getActivity().getApplicationContext()).getDB();
        mainApp = ((MainApplication) getActivity().getApplicationContext());
        mainApp = (MainApplication) ctx;
    }

    /**
     * Builds the one-line address for address_added, joining fields with " , ". An object with
     * fewer than two keys leaves the text unchanged. When receiver_name and receiver_mob_no are
     * both non-blank they lead the line, followed by flat_house_no. The locality and landmark pair
     * is used only when both are non-blank; otherwise the line ends with flat_house_no, city,
     * pincode and state.
     */
    private void setItemData(JSONObject  address){
        if(address.length() > 1){
            if (!Util.parseString(address,"receiver_name").trim().isEmpty() && !Util.parseString(address,"receiver_mob_no").trim().isEmpty()) {
                // Example: name N, mobile 9, flat 12, locality L, landmark K, city C, pincode 5
                // and state S give "N , 9 , 12 , L , K , C , 5 , S".
                String addrs = Util.parseString(address,"receiver_name")+ " , " + Util.parseString(address,"receiver_mob_no") + " , " + Util.parseString(address,"flat_house_no") + " , ";
                if (!Util.parseString(address,"locality").trim().isEmpty() && !Util.parseString(address,"landmark").trim().isEmpty()) {
                    addrs += Util.parseString(address,"locality") + " , ";
                    addrs += Util.parseString(address,"landmark") + " , " + Util.parseString(address,"city") + " , " + Util.parseString(address,"pincode") + " , " + Util.parseString(address,"state");
                } else {
                    addrs += Util.parseString(address,"flat_house_no") + " , " + Util.parseString(address,"city") + " , " + Util.parseString(address,"pincode") + " , " + Util.parseString(address,"state");
                }
                address_added.setText(addrs);
            } else {
                // Without a receiver name and number, the line starts at locality, or at
                // flat_house_no when locality or landmark is blank.
                if (!Util.parseString(address,"locality").trim().isEmpty() && !Util.parseString(address,"landmark").trim().isEmpty()) {
                    String addrs = Util.parseString(address,"locality") + " , ";
                    addrs += Util.parseString(address,"landmark") + " , " + Util.parseString(address,"city") + " , " + Util.parseString(address,"pincode") + " , " + Util.parseString(address,"state");
                    address_added.setText(addrs);
                } else {
                    String addrs = Util.parseString(address,"flat_house_no") + " , " + Util.parseString(address,"city") + " , " + Util.parseString(address,"pincode") + " , " + Util.parseString(address,"state");
                    address_added.setText(addrs);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cart each time the screen comes back, such as after
        // CustomerAddressActivity or ShowSellersItemsActivity closes, since neither launch
        // finishes this activity.
        syncSalesDataProgress();
        // onPause unregisters these three.
        LocalBroadcastManager.getInstance(act).registerReceiver(mMessageReceiver, new IntentFilter("custom-message-myfpo"));
        LocalBroadcastManager.getInstance(act).registerReceiver(mMessagePriceReceiver, new IntentFilter("qty_increase_myfpo"));
        LocalBroadcastManager.getInstance(act).registerReceiver(mMessagePriceReceiverDec, new IntentFilter("qty_decrease_myFPO"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A single try covers every unregistration. act.unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, and when it does, the
        // calls after it are skipped and only the stack trace is printed.
        try {
            LocalBroadcastManager.getInstance(act).unregisterReceiver(ReceivefromItemAdded);
            act.unregisterReceiver(ReceivefromEditOrder);
            act.unregisterReceiver(ReceivefromComplexService);
            // These four were registered through LocalBroadcastManager
            LocalBroadcastManager.getInstance(act).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(act).unregisterReceiver(mMessagePriceReceiver);
            LocalBroadcastManager.getInstance(act).unregisterReceiver(mMessagePriceReceiverDec);
            act.unregisterReceiver(ReceivefromCreateOrderId);
            act.unregisterReceiver(RecievefromAddedItems);
            LocalBroadcastManager.getInstance(act).unregisterReceiver(mMessagePriceReceiverSave);
            act.unregisterReceiver(ReceivefromServiceMYFPOCartData);
            act.unregisterReceiver(ReceivefromServiceDeleteCartDataMYFPO);
            act.unregisterReceiver(ReceivefromServiCartCalculationDataMYFPO);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the same three requests as syncSalesDataProgress, but keys them by mainApp.getSeqNo(),
     * used as both customer_seq_no and member_seq_no. Here the first sale-data call also gets
     * ly_prog.
     */
    public void syncSalesData() {
        JSONObject jObjActPgRq = new JSONObject();
        try {
            jObjActPgRq.put("customer_seq_no", mainApp.getSeqNo());
            jObjActPgRq.put("member_seq_no", mainApp.getSeqNo());
            // The request name get_cart_data_myfpo pairs with ReceivefromServiceMYFPOCartData
            // through cmplx_get_cart_my_fpo.
            new Util().callDirectComplexService(act, ly_prog, null, "get_cart_data_myfpo", cmplx_get_cart_my_fpo,
                    null, null, null, mainApp,jObjActPgRq);
            new Util().callComplexServiceReturn(act, ly_prog, null, "get_all_sale_data_for_dvc", null, null, jObjActPgRq, null, mainApp, false);
            new Util().callComplexServiceReturn(act, null, null, "get_all_vendor_sale_data_for_dvc", null, null, jObjActPgRq, null, mainApp, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the cart keyed only by member_seq_no, taken from the _seq_no of the stored customer
     * object. The cart call is paired with ReceivefromServiceMYFPOCartData. Both sale-data calls
     * get the same key and a null progress view.
     */
    public void syncSalesDataProgress() {
        JSONObject jObjActPgRq = new JSONObject();
        try {
            JSONObject jOBjCustomer = mainApp.getJoBJCustomer();
            int member_seq_no = Util.parseInt(jOBjCustomer,"_seq_no");
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("member_seq_no", member_seq_no);
            new Util().callDirectComplexService(act, ly_prog, null, "get_cart_data_myfpo", cmplx_get_cart_my_fpo,
                    null, null, null, mainApp,jsonItem);
            new Util().callComplexServiceReturn(act, null, null, "get_all_sale_data_for_dvc", null, null, jsonItem, null, mainApp, false);
            new Util().callComplexServiceReturn(act, null, null, "get_all_vendor_sale_data_for_dvc", null, null, jsonItem, null, mainApp, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and wires the buttons. Both manage_address and address_added open
     * CustomerAddressActivity. place_order starts payment through createOrderId, save_place_order
     * goes to the delivery page, save_later stores the cart, and add_cart_item opens the
     * dashboard. It has to run before any method writes to these fields.
     */
    private void loadWidgets(View v) {
        address_added = v.findViewById(R.id.address_added);
        pay_mode = v.findViewById(R.id.pay_mode);
        item_image = v.findViewById(R.id.item_image);
        fpo_nm = v.findViewById(R.id.fpo_nm);
        save_place_order = v.findViewById(R.id.save_place_order);
        save_later = v.findViewById(R.id.save_later);
        add_more_items_same_seller = v.findViewById(R.id.add_more_items_same_seller);
        related_item_layout = v.findViewById(R.id.related_item_layout);
        ly_prog = (LinearLayoutCompat) v.findViewById(R.id.ly_prog);
        fpo_location = v.findViewById(R.id.fpo_location);
        cust_fpo_location = v.findViewById(R.id.cust_fpo_location);
        item_price = v.findViewById(R.id.item_price);
        items_nm_list = v.findViewById(R.id.items_nm_list);
        total_items_amount = v.findViewById(R.id.total_items_amount);
        sellers_tag = v.findViewById(R.id.sellers_tag);
        items_from_same_seller_ = v.findViewById(R.id.items_from_same_seller_);
        itm_qty = v.findViewById(R.id.itm_qty);
        flat_house_no = v.findViewById(R.id.flat_house_no);
        btn_geo = v.findViewById(R.id.btn_geo);
        imagetrans = v.findViewById(R.id.imagetrans);
        landmark = v.findViewById(R.id.landmark);
        place_order = v.findViewById(R.id.place_order);
        add_cart_item = v.findViewById(R.id.add_cart_item);
        no_item_msg = v.findViewById(R.id.no_item_msg);
        manage_address = v.findViewById(R.id.manage_address);
        orderplacing_confirm_ly = v.findViewById(R.id.orderplacing_confirm_ly);
        mrp_amt_discp = v.findViewById(R.id.mrp_amt_discp);
        total_disc = v.findViewById(R.id.total_disc);

        manage_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                createOrderId();
            }
        });

        save_place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOrderPage();
            }
        });
        save_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveLater();
            }
        });
        // Uses _seq_no and cust_name as last set by loadCartDataMyFPO; before a cart loads, both
        // are empty strings.
        add_more_items_same_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx, ShowSellersItemsActivity.class);
                intent.putExtra("_seq_no", _seq_no);
                intent.putExtra("cust_name", cust_name);
                startActivity(intent);
            }
        });
        add_cart_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx, CustomerDashboardActivity.class);
               startActivity(intent);
            }
        });
        pincode = v.findViewById(R.id.pincode);
        city = v.findViewById(R.id.city);
        ordered_amt = v.findViewById(R.id.ordered_amt);
        mrp_amt_discp = v.findViewById(R.id.mrp_amt_discp);
        total_disc = v.findViewById(R.id.total_disc);
        total_disc_rmrk = v.findViewById(R.id.total_disc_rmrk);
    }

    /**
     * Takes the item JSON in the added extra and tags it with the member's _seq_no and
     * _seq_fmt_id, plus the item's own _seq_no as sales_seq_no. It keeps the item in jsonItemData
     * and sends it as add_to_cart_myfpo. The reply action is cmplx_plc_ordr_service, so
     * RecievefromAddedItems handles the answer.
     */
    private BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                JSONObject jOBjCustomer = mainApp.getJoBJCustomer();
                String member_seq_no = Util.parseString(jOBjCustomer,"_seq_no");
                String cust_fmt_id = Util.parseString(jOBjCustomer,"_seq_fmt_id");
                JSONObject jObjAdded = new JSONObject();
                String s = intent.getStringExtra("added");
                // Without the added extra nothing is sent.
                if (null != s) {
                    jObjAdded = new JSONObject(s);
                    int _seq_no =  Util.parseInt(jObjAdded,"_seq_no");
                    jObjAdded.put("member_seq_no", member_seq_no);
                    jObjAdded.put("sales_seq_no", _seq_no);
                    jObjAdded.put("customer_seq_fmt_id", cust_fmt_id);
                    jsonItemData = jObjAdded;
                    try {
                        new Util().callDirectComplexService(act, ly_prog, null, "add_to_cart_myfpo", cmplx_plc_ordr_service, null, null,null,  mainApp, jObjAdded);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rebuilds the screen from the cart stored in mainApp, which also becomes jArryCateg. The
     * seller name, address, dis field and image come from the first item only. A new adapter is
     * created on every call, so callers that notify after calling this reach the new adapter.
     */
    public void loadCartDataMyFPO() {
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray = mainApp.getjArryMyFPOCCartItem();
            jArryCateg = jsonArray;
            if (jsonArray.length() > 0) {
                JSONObject jOBJData = Util.parseJSONObject(jArryCateg,0);
                // An empty seller number skips the related-items query, which filters on this
                // value as key3.
                _seq_no = Util.parseString(jOBJData,"_seller_seq_no");
                if (!_seq_no.isEmpty()) {
                    loadRelatedSalesData();
                }
                cust_name = Util.parseString(jOBJData,"cust_name");
                fpo_nm.setText(Util.parseString(jOBJData,"cust_name"));
                sellers_tag.setText("More Items From " + Util.parseString(jOBJData,"cust_name"));
                fpo_location.setText(Util.parseString(jOBJData,"address"));
                cust_fpo_location.setText(Util.parseString(jOBJData,"dis"));
                double ordered_amt = 0;
                for (int h = 0; h < jArryCateg.length(); h++) {
                    JSONObject jObjItem = jArryCateg.getJSONObject(h);
                    ordered_amt += Util.parseDouble(jObjItem,"final_price");
                }
                // The image needs a non-empty file_name and med_fname. If a file named after the
                // URL's last segment exists in the app's files directory, it is shown directly;
                // for med_fname a/b/x.jpg that name is x.jpg. Otherwise the placeholder shows
                // while Glide loads the URL with full disk caching. When file_name is set but
                // med_fname is missing or empty, item_image is left as it was.
                if (jOBJData.has("file_name")) {
                    if (!jOBJData.getString("file_name").isEmpty()) {
                        if (jOBJData.has("med_fname") && !jOBJData.getString("med_fname").isEmpty()) {
                            String imgUrl = jOBJData.getString("med_fname");
                            String filname = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
                            mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), filname);
                            if (!mediaStorageDir.exists()) {
                                item_image.setImageResource(R.drawable.ic_ifpo_nw);
                                Glide.with(act)
                                        .load(imgUrl)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(item_image);
                            } else {
                                item_image.setImageURI(Uri.fromFile(mediaStorageDir));
                            }
                        }
                    } else {
                        item_image.setImageResource(R.drawable.ic_ifpo_nw);
                    }
                } else {
                    item_image.setImageResource(R.drawable.ic_ifpo_nw);
                }
            }
            if(jArryCateg.length() > 0) {
                if (no_item_msg.getVisibility() == View.VISIBLE) {
                    no_item_msg.setVisibility(View.GONE);
                }
                // The adapter is given the calculation action, which
                // ReceivefromServiCartCalculationDataMYFPO listens for.
                mAdapter = new AddedItemToMyFpoCartAdapter(jArryCateg, db,mainApp,cmplx_Cart_Calculation_MY_FPO,act);
                RecyclerView.LayoutManager layoutManager4 = new LinearLayoutManager(act);
                items_nm_list.setLayoutManager(layoutManager4);
                items_nm_list.setItemAnimator(new DefaultItemAnimator());
                items_nm_list.setAdapter(mAdapter);
            }
            // This block only hides views. The non-empty branch above changes only no_item_msg's
            // visibility, which onBackPressed reads to decide whether to ask about saving.
            if (jArryCateg.length() < 1) {
                if (place_order.getVisibility() == View.VISIBLE) {
                    place_order.setVisibility(View.GONE);
                }
                if (total_items_amount.getVisibility() == View.VISIBLE) {
                    total_items_amount.setVisibility(View.GONE);
                }
                if (ordered_amt.getVisibility() == View.VISIBLE) {
                    ordered_amt.setVisibility(View.GONE);
                }
                if (manage_address.getVisibility() == View.VISIBLE) {
                    manage_address.setVisibility(View.GONE);
                }
                if (orderplacing_confirm_ly.getVisibility() == View.VISIBLE) {
                    orderplacing_confirm_ly.setVisibility(View.GONE);
                }
                if (add_more_items_same_seller.getVisibility() == View.VISIBLE) {
                    add_more_items_same_seller.setVisibility(View.GONE);
                }
                if (related_item_layout.getVisibility() == View.VISIBLE) {
                    related_item_layout.setVisibility(View.GONE);
                }
                if (save_later.getVisibility() == View.VISIBLE) {
                    save_later.setVisibility(View.GONE);
                }
                if (save_place_order.getVisibility() == View.VISIBLE) {
                    save_place_order.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the local store for active sale records of type all_sales_data whose key3 is the
     * seller's _seq_no. It then sets up the horizontal items_from_same_seller_ list with an
     * AddMoreItemsAdapter.
     */
    private void loadRelatedSalesData() {
        try {
            ArrayList<ItemObject> jsonList = new ArrayList<>();
            JSONArray jArrySales = new JSONArray();
            JSONObject jObj = new JSONObject();
            jObj.put("type", "all_sales_data");
            jObj.put("key3", _seq_no);
            jObj.put("status", "ACT");
            jArrySales = db.getNOSQLDataDynQry("key5", jObj, null, null);
            for (int i = 0; i < jArrySales.length(); i++) {
            }

            mRAdapter = new AddMoreItemsAdapter(jsonList, act, db, mainApp);
            mRLayoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false);
            items_from_same_seller_.setLayoutManager(mRLayoutManager);

            items_from_same_seller_.setItemAnimator(new DefaultItemAnimator());
            items_from_same_seller_.setAdapter(mRAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // These three are registered again in onResume.
        LocalBroadcastManager.getInstance(act).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(act).unregisterReceiver(mMessagePriceReceiver);
        LocalBroadcastManager.getInstance(act).unregisterReceiver(mMessagePriceReceiverDec);
    }

    /**
     * Handles a cart-line deletion. The deleted_itm_obj extra is parsed, given the member's
     * _seq_no and _seq_fmt_id, and sent as delete_cart_data_myfpo with the delete action, so
     * ReceivefromServiceDeleteCartDataMYFPO redraws or closes the screen. A missing extra makes
     * the JSONObject constructor throw, the outer catch absorbs it, and nothing is sent. This
     * receiver is registered only between onResume and onPause.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String item = intent.getStringExtra("deleted_itm_obj");
            try {
                JSONObject jObjDeleted = new JSONObject(item);
                JSONObject jOBjCustomer = mainApp.getJoBJCustomer();
                String member_seq_no = Util.parseString(jOBjCustomer,"_seq_no");
                String cust_fmt_id = Util.parseString(jOBjCustomer,"_seq_fmt_id");
                int _seq_no =  Util.parseInt(jObjDeleted,"_seq_no");
                jObjDeleted.put("member_seq_no", member_seq_no);
                jObjDeleted.put("_seq_no", _seq_no);
                jObjDeleted.put("customer_seq_fmt_id", cust_fmt_id);
                try {
                    new Util().callDirectComplexService(act, ly_prog, null, "delete_cart_data_myfpo", cmplx_delete_plc_ordr_service_myfpo, null, null,null,  mainApp, jObjDeleted);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Working copy of the cart. loadCartDataMyFPO and saveLater reload it from mainApp, and the
     * calculation receiver changes it in place. Order, payment and delivery-page payloads are all
     * built from it.
     */
    JSONArray jArryCateg = new JSONArray();
    /**
     * Last payload built by ReceivefromItemAdded or by the save receiver.
     */
    JSONObject jsonItemData = new JSONObject();
    /**
     * Last priced cart array received. The save receiver sends it, and the calculation receiver
     * points it at jArryCateg.
     */
    JSONArray jsonPrice = new JSONArray();
    /**
     * Total recomputed by the quantity and calculation receivers; the save receiver sends its
     * latest value as ordered_amt.
     */
    Double pybl_amt = 0.0;

    /**
     * Recomputes the total from the item_arry_inc extra by summing each element's item_prc string,
     * then shows it rounded to a whole number. Example: item_prc values "120.5" and "79.6" sum to
     * 200.1 and show as 200.
     */
    public BroadcastReceiver mMessagePriceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String item_array_inc;
            String item_prc_inc;
            item_array_inc = intent.getStringExtra("item_arry_inc");
            int item_qty = intent.getIntExtra("item_qty",0);
            item_prc_inc = intent.getStringExtra("item_prc");
            int sales_seq_no = intent.getIntExtra("sales_seq_no",0);
            try {
                // If the extra does not parse as a JSON array, jsonPrice keeps its previous
                // contents and the total is rebuilt from those.
                jsonPrice = new JSONArray(item_array_inc);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            pybl_amt = 0.0;
            for (int i = 0; i < jsonPrice.length(); i++){
                JSONObject jsonItem = null;
                try {
                    jsonItem = jsonPrice.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A missing or non-numeric price makes parseDouble throw; that element is skipped
                // and the others still count.
                try {
                    String item_prc = Util.parseString(jsonItem, "item_prc");
                    Double item_amt = Double.parseDouble(item_prc);
                    pybl_amt += item_amt;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Math.round on a double gives a long, so this text has no decimal part, unlike
            // FooterDisplay's text; createOrderId reads either form.
            ordered_amt.setText(String.valueOf(Math.round(pybl_amt)));
        }
    };

    /**
     * Same computation as the increase receiver, fed by the item_arry_dec extra. Both write
     * jsonPrice and pybl_amt, so whichever ran last sets the values the save receiver sends.
     */
    public BroadcastReceiver mMessagePriceReceiverDec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String item_array_dec;
            String item_prc_dec;
            item_array_dec = intent.getStringExtra("item_arry_dec");
            int item_qty = intent.getIntExtra("item_qty",0);
            item_prc_dec = intent.getStringExtra("item_prc");
            int sales_seq_no = intent.getIntExtra("sales_seq_no",0);
            try {
                jsonPrice = new JSONArray(item_array_dec);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            pybl_amt = 0.0;
            for (int i = 0; i < jsonPrice.length(); i++){
                JSONObject jsonItem = null;
                try {
                    jsonItem = jsonPrice.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    String item_prc = Util.parseString(jsonItem, "item_prc");
                    Double item_amt = Double.parseDouble(item_prc);
                    pybl_amt += item_amt;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ordered_amt.setText(String.valueOf(Math.round(pybl_amt)));
        }
    };

    /**
     * Sends one line update as add_to_cart_myfpo with no reply action, so no receiver here handles
     * its answer. ordered_item is the item_arry_save array as a string. ordered_amt is pybl_amt
     * from the last total computation and is not recomputed from that array. Unlike the quantity
     * receivers, this one stays registered from onCreateView to onDestroy.
     */
    public BroadcastReceiver mMessagePriceReceiverSave = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String itemObjSave;
            String itemPriceSave;
            itemObjSave = intent.getStringExtra("item_arry_save");
            int item_qty = intent.getIntExtra("item_qty",0);
            itemPriceSave = intent.getStringExtra("item_prc");
            int sales_seq_no = intent.getIntExtra("sales_seq_no",0);
            try {
                jsonPrice = new JSONArray(itemObjSave);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject jOBjCustomer = mainApp.getJoBJCustomer();
                int member_seq_no = Util.parseInt(jOBjCustomer,"_seq_no");
                String cust_seq_fmt_id =  Util.parseString(jOBjCustomer,"_seq_fmt_id");
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("member_seq_no", member_seq_no);
                jsonItem.put("item_qty", item_qty);
                jsonItem.put("item_prc",itemPriceSave );
                jsonItem.put("sales_seq_no",sales_seq_no );
                // jsonItemData refers to this same object, so it also holds the ordered_item and
                // ordered_amt keys put after this assignment.
                jsonItemData = jsonItem;
                jsonItem.put("ordered_item", "" + jsonPrice);
                jsonItem.put("ordered_amt", pybl_amt);
                try {
                    new Util().callDirectComplexService(act, null, null, "add_to_cart_myfpo", null, null, null, null,  mainApp, jsonItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Answers saveLater. Any reply with allentity calls BackPressHandling first, which may already
     * finish the activity or open the tab dashboard. A data array is then stored in mainApp and
     * the activity finishes. If no cart was ever loaded, mAdapter is null, the notify throws, and
     * the catch skips act.finish.
     */
    private BroadcastReceiver ReceivefromEditOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                JSONObject jRespRoot = new JSONObject();
                String s = intent.getStringExtra("response");
                if (null != s) {
                    jRespRoot = new JSONObject(s);
                    if (jRespRoot.has("allentity")) {
                        BackPressHandling();
                        JSONObject allEntityObject = new JSONObject(jRespRoot.getString("allentity"));
                        if(allEntityObject.has("data")){
                            JSONArray jArryCart = new JSONArray();
                            jArryCart = Util.parseJSONArray(allEntityObject,"data");
                            mainApp.jArrMyFPOCartItem(jArryCart);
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
    /**
     * Answers the add sent by ReceivefromItemAdded. A reply with success ends here with no redraw,
     * and an empty data array changes nothing. A non-empty array is stored, redrawn and footed
     * like the get-cart reply. notifyDataSetChanged then reaches the adapter that
     * loadCartDataMyFPO just created.
     */
    private BroadcastReceiver RecievefromAddedItems = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                JSONObject jRespRoot = new JSONObject();
                String s = intent.getStringExtra("response");
                if (null != s) {
                    jRespRoot = new JSONObject(s);
                    if (jRespRoot.has("allentity")) {
                        JSONObject allEntityObject = new JSONObject(jRespRoot.getString("allentity"));
                        if (allEntityObject.has("success")) {
                            return;
                        }else if(allEntityObject.has("data")){
                            JSONArray jArryCart = new JSONArray();
                            jArryCart = Util.parseJSONArray(allEntityObject,"data");
                            if (jArryCart.length() > 0) {
                                mainApp.jArrMyFPOCartItem(jArryCart);
                                loadCartDataMyFPO();
                                int cart_item_count = jArryCart.length();
                                JSONObject _tot_cart_detls =  Util.parseJSONObject(allEntityObject,"paymnt_dtls");
                                FooterDisplay(cart_item_count, _tot_cart_detls);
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
    //////////////////////////// create order id ////////////////////
    private BroadcastReceiver ReceivefromCreateOrderId = new BroadcastReceiver() {
        // Answers createOrderId. A non-empty allentity object is the payment order created by the
        // server and is handed to startPayment, which reads id, amount, key_id and the pre_seq
        // fields from it.
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                JSONObject jRespRoot = new JSONObject();
                String s = intent.getStringExtra("response");
                if (null != s) {
                    jRespRoot = new JSONObject(s);
                    if (jRespRoot.has("allentity")) {
                        JSONObject allEntityObject =  Util.parseJSONObject(jRespRoot,"allentity");
                        if(allEntityObject.length() > 0){
                            startPayment(allEntityObject);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                String s = intent.getStringExtra("response");
                if (null != s) {
                    JSONObject jRespRoot = new JSONObject(s);
                    if (jRespRoot.has("allentity")) {
                        JSONObject allEntityObject = new JSONObject(jRespRoot.getString("allentity"));
                        // On success the order list opens and this activity finishes. On error a
                        // message is shown and the method returns. Every other reply, including one without
                        // allentity, falls through to the retry message.
                        if (allEntityObject.has("success")) {
                            Toast.makeText(arg0, "Order Placed Successfully", Toast.LENGTH_LONG).show();
                            JSONObject jOBjOrdData_root = new JSONObject();
                                try {
                                    // The order list is started before this activity finishes, so
                                    // going back from it does not return to this cart.
                                    Intent intnt = new Intent(ctx, CustomerMyOrderActivity.class);
                                    startActivity(intnt);
                                    act.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            return;
                        }else if(allEntityObject.has("error")){
                            Toast.makeText(arg0, "Order could not be placed after payment. Please contact support.", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                Toast.makeText(arg0, "Please Try Again", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Applies a recalculated cart line from the server, saves the cart and refreshes the list and total.
    private BroadcastReceiver ReceivefromServiCartCalculationDataMYFPO = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                String s = intent.getStringExtra("response");
                if (null != s) {
                    JSONObject jRespRoot = new JSONObject(s);
                    if (jRespRoot.has("allentity")) {
                        JSONObject allEntityObject = new JSONObject(jRespRoot.getString("allentity"));
                        // position indexes jArryCateg, so it must match the adapter row that asked
                        // for the calculation.
                        int position = Util.parseInt(allEntityObject, "position");
                        JSONArray jAEntity = new JSONArray();
                        jAEntity.put(allEntityObject);
                        if (jAEntity.length() > 0) {
                            JSONObject jOBJData = Util.parseJSONObject(jArryCateg, position);
                            // getString throws JSONException if any of these seven keys is missing
                            // from the reply, and the catch then drops the rest of the update,
                            // including the save and the redraw.
                            jOBJData.put("sale_unit_rate_mem_withgst", allEntityObject.getString("sale_unit_rate_mem_withgst"));
                            jOBJData.put("disc_amt", allEntityObject.getString("disc_amt"));
                            jOBJData.put("final_price", allEntityObject.getString("final_price"));
                            jOBJData.put("per_final_price", allEntityObject.getString("per_final_price"));
                            jOBJData.put("per_sale_unit_rate_mem_withgst", allEntityObject.getString("per_sale_unit_rate_mem_withgst"));
                            jOBJData.put("per_disc_amt", allEntityObject.getString("per_disc_amt"));
                            jOBJData.put("item_qty", allEntityObject.getString("item_qty"));
                            jArryCateg.put(position, jOBJData);
                            // jsonPrice now names the same array, so a later save receiver call
                            // sends the recalculated cart as ordered_item.
                            jsonPrice = jArryCateg;
                            JSONObject jsonItem = new JSONObject();
                            jsonItem.put("item_arry", jArryCateg);
                            jsonItem.put("member_seq_no", Util.parseInt(mainApp.getJoBJCustomer(), "_seq_no"));
                            // The whole cart is sent with clear_cart set to yes and no reply
                            // action; no receiver here handles the answer.
                            jsonItem.put("clear_cart", "yes");
                            try {
                                new Util().callDirectComplexService(act, ly_prog, null, "add_to_cart_arry_myfpo", null, null, null, null, mainApp, jsonItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // This total sums final_price, not item_prc as the quantity receivers
                            // do. Example: final_price "150" and "99.5" give 249.5, which
                            // Math.round shows as 250.
                            pybl_amt = 0.0;
                            for (int i = 0; i < jsonPrice.length(); i++) {
                                JSONObject jsonPriceItem = null;
                                try {
                                    jsonPriceItem = jsonPrice.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String final_price = Util.parseString(jsonPriceItem, "final_price");
                                    Double item_amt = Double.parseDouble(final_price);
                                    pybl_amt += item_amt;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            ordered_amt.setText(String.valueOf(Math.round(pybl_amt)));
                            // A new adapter is set so every row shows the updated prices.
                            mAdapter = new AddedItemToMyFpoCartAdapter(jArryCateg, db, mainApp, cmplx_Cart_Calculation_MY_FPO, act);
                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(act);
                            items_nm_list.setLayoutManager(layoutManager);
                            items_nm_list.setItemAnimator(new DefaultItemAnimator());
                            items_nm_list.setAdapter(mAdapter);
                        } else {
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

    /**
     * Sends the whole cart stored in mainApp with clear_cart set to yes and the edit action, so
     * ReceivefromEditOrder leaves the screen once the server answers. jArryCateg is refreshed from
     * mainApp before the payload is built.
     */
    private void saveLater() {
        try {
            jArryCateg = mainApp.getjArryMyFPOCCartItem();
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject jsonItem = new JSONObject();
        try {
            JSONObject jOBjCustomer = mainApp.getJoBJCustomer();
            int _seq_no = Util.parseInt(jOBjCustomer,"_seq_no");
            jsonItem.put("item_arry", jArryCateg);
            jsonItem.put("member_seq_no", _seq_no);
            jsonItem.put("clear_cart", "yes");
            try {
                new Util().callDirectComplexService(act, ly_prog, null, "add_to_cart_arry_myfpo", cmplx_edit_ordr_service, null, null,null,  mainApp, jsonItem);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fragment has no onBackPressed, so this runs only when called directly. When no_item_msg is
     * gone, which loadCartDataMyFPO sets for a non-empty cart, a non-cancelable dialog asks
     * whether to save. Save stores the cart through saveLater, whose reply leaves the screen; No
     * leaves at once without saving.
     */
    public void onBackPressed() {

        if (no_item_msg.getVisibility() == View.GONE) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(act);
            builder.setMessage("Do you want to Save the changes before Exit ?")
                    .setCancelable(false)
                    .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            saveLater();
                            // The toast shows as soon as the request is sent, before the server
                            // answers.
                            Toast.makeText(ctx, "cart Saved", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BackPressHandling();
                            dialog.cancel();
                            Toast.makeText(ctx, "Cart is not Saved", Toast.LENGTH_SHORT).show();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        } else {
            BackPressHandling();
        }
    }

    /**
     * When the launching intent has key LoggedInCartFragment, the tab dashboard opens whatever
     * reg_type is, and the activity finishes. With no key, the activity just finishes. Any other
     * key value leaves everything as it is.
     */
    public void BackPressHandling() {
        Intent intent = act.getIntent();
        if (intent.hasExtra("key")) {
            if (intent.getStringExtra("key").equals("LoggedInCartFragment")) {
                if (DBUtilities.getValue4Key("reg_type").equalsIgnoreCase("M")) {
                    startActivity(new Intent(act, CustomerTabDasboardActivity.class));
                    act.finish();
                } else {
                    startActivity(new Intent(act, CustomerTabDasboardActivity.class));
                    act.finish();
                }
            }
        } else {
            act.finish();
        }
    }

    /**
     * Runs after Checkout reports a completed payment. The loop leaves jOBJData at the last cart
     * item and kin_no at the last kin_no found, so seller details come from the last item. The
     * order is sent as g2h_crete_sales_order_details with cmplx_list_service, so
     * ReceivefromComplexService reports the outcome. It carries the cart, the address, the
     * displayed total and the three payment fields from paymentData.
     */
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            Toast.makeText(act, "Payment Successful", Toast.LENGTH_SHORT).show();
            JSONObject jOBJData = new JSONObject();
            String kin_no = "";
            for (int i=0;i<jArryCateg.length();i++) {
                try {
                    jOBJData = jArryCateg.getJSONObject(i);
                    if(jOBJData.has("kin_no")) {
                        kin_no = Util.parseString(jOBJData,"kin_no");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject jObjOrder = new JSONObject();
            JSONObject jOBjCustomer = mainApp.getJoBJCustomer();
            // A missing key makes a put throw. The catch ends the filling, but the request below
            // is still sent with the keys already put.
            try {
                jObjOrder.put("member_seq_no", jOBjCustomer.getInt("_seq_no"));
                if(!kin_no.isEmpty()) {
                    jObjOrder.put("kin_no",kin_no);
                    jObjOrder.put("seller_seq_no", jOBJData.getInt("_seller_seq_no"));
                    jObjOrder.put("seller_name", jOBJData.getString("cust_name"));
                }
                jObjOrder.put("member_name", jOBjCustomer.getString("member_name"));
                jObjOrder.put("member_mob_no", jOBjCustomer.getString("mob_no"));
                // The total is sent as the shown text, which may carry the rupee sign and decimals
                // written by FooterDisplay.
                jObjOrder.put("ordered_amt",ordered_amt.getText().toString());
                long ts = new Date().getTime();
                // dateTime and order_date hold local time as dd/MM/yyyy HH:mm:ss. updt_ts and
                // order_ts hold the same moment in epoch milliseconds, while ts is read again a
                // moment later.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                Date now = new Date();
                String dStr = sdf.format(now);
                jObjOrder.put("dateTime", dStr);
                jObjOrder.put("updt_ts", ts);
                jObjOrder.put("order_ts", ts);
                jObjOrder.put("order_date", dStr);
                jObjOrder.put("tenant", act.getBaseContext().getResources().getString(R.string.tenant));
                jObjOrder.put("ts", new Date().getTime());
                if(jsonAddress.length() > 1) {
                    jObjOrder.put("delivery_location", "" + jsonAddress);
                }
                jObjOrder.put("ordered_item", jArryCateg);
                jObjOrder.put("seller_seq_no", jOBJData.getInt("_seller_seq_no"));
                jObjOrder.put("seller_name", jOBJData.getString("cust_name"));
                jObjOrder.put("seller_mob_no", jOBJData.getString("mob_no"));
                // pay_mode comes from the spinner's current selection. With no selection,
                // getSelectedItem returns null, toString throws, and the payment fields after it
                // are not put.
                jObjOrder.put("pay_mode", pay_mode.getSelectedItem().toString());
                jObjOrder.put("razorpay_payment_id", paymentData.getData().getString("razorpay_payment_id"));
                jObjOrder.put("razorpay_order_id", paymentData.getData().getString("razorpay_order_id"));
                jObjOrder.put("razorpay_signature", paymentData.getData().getString("razorpay_signature"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                new Util().callDirectComplexService(act, ly_prog, null,
                        "g2h_crete_sales_order_details", cmplx_list_service, null, null,null,  mainApp, jObjOrder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }  catch(Exception e){
            Log.e(TAG, "Exception in onPaymentSuccess", e);
        }
    }

    /**
     * Records a failed payment as g2h_payment_failed_order with no reply action. The puts and the
     * request share one try, so the request is skipped entirely when the cart is empty or the last
     * item lacks _seller_seq_no, cust_name or mob_no. This differs from onPaymentSuccess, which
     * sends whatever it has.
     */
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        try {
            Toast.makeText(act, "Payment failed: " + i + " " + s , Toast.LENGTH_SHORT).show();
            JSONObject jOBJData = new JSONObject();
            for (int j=0;j<jArryCateg.length();j++) {
                try {
                    jOBJData = jArryCateg.getJSONObject(j);
                    if(jOBJData.has("kin_no")) {
                        Util.parseString(jOBJData,"kin_no");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject jObjOrder = new JSONObject();
            JSONObject jOBjCustomer = mainApp.getJoBJCustomer();
            long ts = new Date().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date now = new Date();
            String dStr = sdf.format(now);
            try {
                jObjOrder.put("error_code",i);
                jObjOrder.put("error_message",s);
                // paymentData is put as a plain object; org.json writes such a value through its
                // toString when the payload is serialised.
                jObjOrder.put("error_object",paymentData);
                jObjOrder.put("dateTime", dStr);
                jObjOrder.put("updt_ts", ts);
                jObjOrder.put("order_ts", ts);
                jObjOrder.put("order_date", dStr);
                jObjOrder.put("tenant", act.getBaseContext().getResources().getString(R.string.tenant));
                jObjOrder.put("ts", new Date().getTime());
                if(jsonAddress.length() > 1) {
                    jObjOrder.put("delivery_location", "" + jsonAddress);
                }
                jObjOrder.put("ordered_item", jArryCateg);
                jObjOrder.put("pay_mode", "Razor_pay");
                jObjOrder.put("seller_seq_no", jOBJData.getInt("_seller_seq_no"));
                jObjOrder.put("seller_name", jOBJData.getString("cust_name"));
                jObjOrder.put("seller_mob_no", jOBJData.getString("mob_no"));
                jObjOrder.put("cust_obj",jOBjCustomer);
                new Util().callDirectComplexService(act, ly_prog, null,
                        "g2h_payment_failed_order", null, null, null,null,  mainApp, jObjOrder);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);

        }
    }

    /**
     * Asks the server for a payment order before Checkout opens. Nothing is sent, and no message
     * shown, when address_added is empty or still reads Click to Select Address. The customer's
     * cust_name and mob_no go as member fields, and the seller fields come from the last cart item
     * when a kin_no was found. The reply goes to ReceivefromCreateOrderId.
     */
    private void createOrderId() {
        String address = address_added.getText().toString();
        if(!address.isEmpty() && !address.equalsIgnoreCase("Click to Select Address")) {
            JSONObject jOBJData = new JSONObject();
            String kin_no = "";
            for (int i = 0; i < jArryCateg.length(); i++) {
                try {
                    jOBJData = jArryCateg.getJSONObject(i);
                    if (jOBJData.has("kin_no")) {
                        kin_no = Util.parseString(jOBJData, "kin_no");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject jObjOrder = new JSONObject();
            JSONObject jOBjCustomer = mainApp.getJoBJCustomer();
            try {
                jObjOrder.put("customer_seq_no", jOBjCustomer.getInt("_seq_no"));
                if (!kin_no.isEmpty()) {
                    jObjOrder.put("kin_no", kin_no);
                    jObjOrder.put("seller_seq_no", jOBJData.getInt("_seller_seq_no"));
                    jObjOrder.put("seller_name", jOBJData.getString("cust_name"));
                }
                jObjOrder.put("member_name", jOBjCustomer.getString("cust_name"));
                jObjOrder.put("member_mob_no", jOBjCustomer.getString("mob_no"));
                jObjOrder.put("ordered_amt", ordered_amt.getText().toString());
                jObjOrder.put("pay_mode", "Razorpay");
                // The displayed total is plain whole-number text, as the quantity receivers write
                // it with Math.round, or the FooterDisplay form with a rupee sign and decimals;
                // everything but digits and the point is dropped before parsing. Multiplying by
                // 100 gives the smallest currency unit, so "250" becomes 25000. Text that still
                // does not parse throws NumberFormatException. That is caught below, and the
                // request then goes out without currency and amount.
                int amount = Util.amountInPaise(ordered_amt.getText().toString());
                jObjOrder.put("currency", "INR");
                jObjOrder.put("amount", amount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                new Util().callDirectComplexService(act, ly_prog, null,
                        "g2h_create_pre_order_details", cmplx_create_order_id_service, null, null, null, mainApp, jObjOrder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens MemberDelieveryCartItemActivity with the cart as the itemArray string and an order
     * stub as orderIdObj, then finishes this activity. The stub carries member and seller fields
     * built as in createOrderId, plus pay mode and currency, but no amount. A missing customer key
     * jumps to the catch, so the page does not open.
     */
    private void openOrderPage() {
        try {
            JSONObject jOBjCustomer = mainApp.getJoBJCustomer();
            JSONObject jOBJData = new JSONObject();
            jOBJData = Util.parseJSONObject(mainApp.getjArryMyFPOCCartItem(),0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject jOBJData = new JSONObject();
        String kin_no = "";
        for (int i=0;i<jArryCateg.length();i++) {
            try {
                jOBJData = jArryCateg.getJSONObject(i);
                if(jOBJData.has("kin_no")) {
                    kin_no = Util.parseString(jOBJData,"kin_no");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject jObjOrder = new JSONObject();
        JSONObject jOBjCustomer = mainApp.getJoBJCustomer();
        try {
            jObjOrder.put("member_seq_no", jOBjCustomer.getInt("_seq_no"));
            if(!kin_no.isEmpty()) {
                jObjOrder.put("kin_no",kin_no);
                jObjOrder.put("seller_seq_no", jOBJData.getInt("_seller_seq_no"));
                jObjOrder.put("seller_name", jOBJData.getString("cust_name"));
            }
            jObjOrder.put("member_name", jOBjCustomer.getString("cust_name"));
            jObjOrder.put("member_mob_no", jOBjCustomer.getString("mob_no"));
            jObjOrder.put("pay_mode", "Razorpay");
            jObjOrder.put("currency", "INR");
            Intent intent = null;
            intent = new Intent(ctx, MemberDelieveryCartItemActivity.class);
            intent.putExtra("itemArray", ""+jArryCateg);
            intent.putExtra("orderIdObj" , ""+jObjOrder);
            startActivity(intent);
            act.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ordered_amt.setText( Util.parseString(jObjOrder,"ordered_amt"));
    }


    /**
     * Opens Razorpay Checkout on act for the order in orderData. key_id from the reply replaces
     * the Checkout key only when non-empty. The amount charged is the reply's amount, not the
     * shown text, and order_id is the reply's id. The second put of name replaces the first, so
     * Checkout shows the customer's cust_name. A missing customer key throws before open, and the
     * toast shows the exception message.
     */
    public void startPayment(JSONObject orderData) {
        JSONObject jOBjCustomer = mainApp.getJoBJCustomer();
        final Checkout co = new Checkout();
        String key_id = Util.parseString(orderData,"key_id");
        if(!key_id.isEmpty()) {
            co.setKeyID(key_id);
        }
        co.setImage(R.drawable.atmanirbharkisanbg);
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Example Company");
            options.put("description", "Order Payment");
            // The logo address is built from the base value stored under url in DBUtilities; the
            // space in the file name is already written as %20.
            options.put("image", DBUtilities.getValue4Key("url") + "/CloZIFPOExtWebClient/assets_ifpo/img/atmanirbhar%20kisan.png");
            options.put("currency", "INR");
            options.put("order_id", Util.parseString(orderData,"id"));
            options.put("pre_seq_fmt_id", Util.parseString(orderData,"pre_seq_fmt_id"));
            options.put("pre_seq_no", Util.parseInt(orderData,"pre_seq_no"));
            options.put("theme.color", "#3399cc");
            String amount = ordered_amt.getText().toString();
            options.put("amount", Util.parseInt(orderData,"amount"));
            options.put("name", jOBjCustomer.getString("cust_name"));
            options.put("prefill.email", jOBjCustomer.getString("email_id"));
            options.put("prefill.contact", jOBjCustomer.getString("mob_no"));
            JSONObject retryObj = new JSONObject();
            retryObj.put("enabled", true);
            // Checkout allows up to four retries before the result is reported through the
            // PaymentResultWithDataListener callbacks.
            retryObj.put("max_count", 4);
            options.put("retry", retryObj);
            co.open(act, options);
        } catch(Exception e) {
            Toast.makeText(act, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Character.toChars returns one char for code points up to 0xFFFF and a surrogate pair above
     * that. It throws IllegalArgumentException for values outside the Unicode range.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

    /**
     * Fills the footer from paymnt_dtls: tot_amnt becomes the shown total and disc the saving,
     * both printed as Doubles. Example: cnt 3, tot_amnt 250 and disc 40 give "₹ 250.0", "G2h
     * SubTotal (3) items :" and " ₹ 40.0". An empty object leaves all four views unchanged,
     * including any total written earlier by the quantity receivers.
     */
    private void FooterDisplay(int cnt, JSONObject jsonObject) {
        if (jsonObject.length() > 0) {
            Double tot_ds_amnt = Util.parseDouble(jsonObject,"disc");
            Double tot_order_amt =  Util.parseDouble(jsonObject,"tot_amnt");
            ordered_amt.setText("\u20B9 " + tot_order_amt);
            mrp_amt_discp.setText("G2h SubTotal" + " " + "(" + cnt + ") items :");
            total_disc.setText(" \u20B9 " + tot_ds_amnt);
            // The same symbol is put on both sides of the saving message.
            int unicode = 0x1F389;
            String emojiString = getEmojiByUnicode(unicode);
            total_disc_rmrk.setText(emojiString + "You have Saved \u20B9 " + tot_ds_amnt + " on this order" + emojiString);

        }
    }

}
