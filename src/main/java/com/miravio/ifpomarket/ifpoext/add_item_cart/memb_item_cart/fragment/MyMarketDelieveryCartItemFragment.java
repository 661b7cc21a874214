/*
 * Drives the delivery checkout screen for a market cart: it shows the cart total and a delivery
 * address, asks a backend service for a payment order, opens Razorpay Checkout with it, and then
 * posts either the sales order or a failure record. Cart items and the order total arrive as JSON
 * strings in the host activity's intent extras. The place-order click sends a pre-order request.
 * Its reply arrives on one broadcast receiver and starts payment. A successful payment posts the
 * sales order, whose reply arrives on the second receiver and closes the screen. The chosen
 * address is held in jsonAddress, set from the cached default or from the address picker.
 */
package com.miravio.ifpomarket.ifpoext.add_item_cart.memb_item_cart.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.ifpoext.add_item_cart.CustomerMyOrderActivity;
import com.miravio.ifpomarket.ifpoext.customer_address.CustomerAddressActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Razorpay's result listener so that onPaymentSuccess and onPaymentError can build
 * their follow-up requests from the cart, address and customer state held in the fields below.
 */
public class MyMarketDelieveryCartItemFragment extends Fragment implements PaymentResultWithDataListener {

    Activity              act;
    DBUtilities           db;
    TextView              address_added,ordered_amt;
    TextInputEditText     locality,landmark;
    TextInputLayout       land_ly,loc_ly;
    LinearLayoutCompat    ly_prog;
    AppCompatButton       place_order;
    /**
     * Cart items parsed from the itemArray extra. Every order and payment request reads its seller
     * details from the last element, so an empty array makes those seller lookups throw inside
     * their try blocks.
     */
    JSONArray             jArryCateg     = new JSONArray();
   JSONObject             jsonObject = new JSONObject();
   /**
    * Delivery address sent with the order. It stays empty until setdefaultAddress finds a default
    * or the picker returns one, and requests include it only when it has more than one key.
    */
   JSONObject             jsonAddress = new JSONObject();
   /**
    * Broadcast action that carries the sales-order reply to ReceivefromComplexService. It is
    * passed as the response action when the order is posted after payment.
    */
   String                 cmplx_list_service = "ifpo.send.orderData.DelieveryCartItemActivity";
   /**
    * Broadcast action that carries the pre-order reply to ReceivefromCreateOrderId, which then
    * opens checkout.
    */
   String                 cmplx_create_order_id_service = "ifpo.send.createOrderIdData.DelieveryCartItemActivity";



    /**
     * Request code that routes the address picker's result back to onActivityResult.
     */
    int                   LAUNCH_SECOND_ACTIVITY = 1;
    Context               ctx;
    MainApplication       mainApp;

    /**
     * Customer sequence number, read in onCreateView before the address-list request that sends
     * it. It stays empty if the customer JSON lacks the key.
     */
    String                 _cust_seq_no = "";

    private static final String TAG = MyMarketDelieveryCartItemFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view  = inflater.inflate(R.layout.activity_member_delivery_cart_items,container, false);
        address_added      = view.findViewById(R.id.address_added);
        ordered_amt        = view.findViewById(R.id.ordered_amt);
        ly_prog            = view.findViewById(R.id.ly_prog);
        place_order        = view.findViewById(R.id.place_order);
        locality           = view.findViewById(R.id.locality);
        landmark           = view.findViewById(R.id.landmark);
        land_ly            = view.findViewById(R.id.land_ly);
        loc_ly             = view.findViewById(R.id.loc_ly);
        // Both receivers are registered on the activity, not the fragment, and are not exported,
        // so broadcasts from other apps are not delivered to them. onDestroyView unregisters both,
        // which keeps exactly one registration per created view.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(cmplx_list_service);
        ContextCompat.registerReceiver(act, ReceivefromComplexService, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter intentFilterOrder = new IntentFilter();
        intentFilterOrder.addAction(cmplx_create_order_id_service);
        ContextCompat.registerReceiver(act, ReceivefromCreateOrderId, intentFilterOrder, ContextCompat.RECEIVER_NOT_EXPORTED);


        // This must run before syncSalesDataProgress below, which sends _cust_seq_no. A missing
        // key leaves the value empty and only logs the exception.
        JSONObject  joBJCustomer = mainApp.getJoBJCustomer();
        try {
            _cust_seq_no             = joBJCustomer.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        address_added.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ctx, CustomerAddressActivity.class);
                // The picked address comes back through onActivityResult, matched by
                // LAUNCH_SECOND_ACTIVITY.
                startActivityForResult(i, LAUNCH_SECOND_ACTIVITY);
            }
        });

        place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Validation and the pre-order request both happen in createOrderId. Payment starts
               // only when that request's reply arrives.
               createOrderId();
            }
        });

        // setdefaultAddress reads the application's cached address list right away, without
        // waiting for the request started here.
        syncSalesDataProgress();
        setdefaultAddress();

        // The host activity must supply a message extra; a missing bundle or message throws here.
        // Only the value market loads the cart. Any other value leaves the cart empty and the
        // total blank, and shows a toast instead.
        Bundle bundle     = act.getIntent().getExtras();
        String  seperator = bundle.getString("message");
        if(seperator.equals("market")){
            String     g2h_cart_item_data = bundle.getString("itemArray");
            String     g2h_cart_order_data = bundle.getString("orderIdObj");
            try {
                jArryCateg         = new JSONArray(g2h_cart_item_data);
                jsonObject         = new JSONObject(g2h_cart_order_data);
                // The total is shown as a plain integer string, e.g. ordered_amt 250 shows "250".
                // createOrderId later parses this text back and multiplies it by 100.
                int    total       = Util.parseInt(jsonObject,"ordered_amt");
                ordered_amt.setText(String.valueOf(total));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(ctx,"Check Place Order MyFPO",Toast.LENGTH_SHORT).show();
        }

        return view;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx is the application context and act is the hosting activity. Receivers, checkout and
        // finish use act. The application object is cast to MainApplication to reach the cached
        // customer, the address list and the DB.
        ctx              = getActivity().getApplicationContext();
        act              = getActivity();
        mainApp          = (MainApplication)getActivity().getApplicationContext();
        mainApp          = (MainApplication) ctx;
        db               = mainApp.getDB();
    }

    /**
     * Formats a picked address into one comma-joined line and shows it. An object with one key or
     * none leaves the displayed text unchanged. Receiver name and mobile are included only when
     * both are non-blank, and locality and landmark only when both are non-blank, which gives four
     * layouts. For example, a blank name with locality L, landmark M, city C, pincode P and state
     * S shows "L , M , C , P , S", without the flat number.
     */
    private void setItemData(JSONObject jsonObject){
        String address = "";
        if(jsonObject.length()>1){

            if(!Util.parseString(jsonObject, "receiver_name").trim().isEmpty() && !Util.parseString(jsonObject, "receiver_mob_no").trim().isEmpty()){
                if(!Util.parseString(jsonObject, "locality").trim().isEmpty() && !Util.parseString(jsonObject, "landmark").trim().isEmpty()) {
                    address = Util.parseString(jsonObject, "receiver_name") + " , " + Util.parseString(jsonObject, "receiver_mob_no") + " , " + Util.parseString(jsonObject, "flat_house_no") + " , " + Util.parseString(jsonObject, "locality") + " , " + Util.parseString(jsonObject, "landmark") + " , " + Util.parseString(jsonObject, "city") + " , " + Util.parseString(jsonObject, "pincode") + " , " + Util.parseString(jsonObject, "state");
                }else{
                    address = Util.parseString(jsonObject, "receiver_name") + " , " + Util.parseString(jsonObject, "receiver_mob_no") + " , " + Util.parseString(jsonObject, "flat_house_no") + " , " + Util.parseString(jsonObject, "city") + " , " + Util.parseString(jsonObject, "pincode") + " , " + Util.parseString(jsonObject, "state");
                }
            }else{
                if(!Util.parseString(jsonObject, "locality").trim().isEmpty() && !Util.parseString(jsonObject, "landmark").trim().isEmpty()) {
                    address = Util.parseString(jsonObject, "locality") + " , " + Util.parseString(jsonObject, "landmark") + " , " + Util.parseString(jsonObject, "city") + " , " + Util.parseString(jsonObject, "pincode") + " , " + Util.parseString(jsonObject, "state");
                }else{
                    address = Util.parseString(jsonObject, "flat_house_no") + " , " + Util.parseString(jsonObject, "city") + " , " + Util.parseString(jsonObject, "pincode") + " , " + Util.parseString(jsonObject, "state");
                }
            }
            address_added.setText(address);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Balances the two registrations made in onCreateView. Unregistering a receiver that is
        // not registered throws, so registration and removal must stay paired per view.
        super.onDestroyView();
        act.unregisterReceiver(ReceivefromComplexService);
        act.unregisterReceiver(ReceivefromCreateOrderId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is handled; a cancelled picker keeps the current address.
        if (requestCode == LAUNCH_SECOND_ACTIVITY) {
            if(resultCode == Activity.RESULT_OK){
                String result=data.getStringExtra("added_address");
                JSONObject jsonObject_data = null;
                try {
                    jsonObject_data = new JSONObject(result);
                    // Only an address with neither landmark nor locality reveals the two input
                    // layouts. That makes createOrderId require both fields and makes
                    // onPaymentSuccess copy them into the address. Nothing here hides the layouts
                    // again, so they stay visible for later picks.
                    if (jsonObject_data.has("landmark")) {
                    } else if (jsonObject_data.has("locality")) {
                    } else {
                        loc_ly.setVisibility(View.VISIBLE);
                        land_ly.setVisibility(View.VISIBLE);
                    }
                    setItemData(jsonObject_data);
                    // Stored after display so the order requests use the picked address. A parse
                    // failure leaves the previous address in place.
                    jsonAddress = jsonObject_data;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called with the pre-order reply. Its id becomes Razorpay's order_id, and its amount is the
     * charged amount; the on-screen total is not used for this.
     */
    public void startPayment(JSONObject response){

        JSONObject joBJCustomer = mainApp.getJoBJCustomer();
        Checkout checkout = new Checkout();
        String key_id = Util.parseString(response, "key_id");
        // The key is set only when the reply carries a non-empty key_id.
        if(!key_id.isEmpty()){
            checkout.setKeyID(key_id);
        }

        /**
         * Set your logo here
         */
        checkout.setImage(R.drawable.g2h_black_s);

        /**
         * Pass your payment options to the Razorpay Checkout as a JSONObject
         */
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Sample Traders Pvt Ltd");
            options.put("description", "Order Payment");
            options.put("image", DBUtilities.getValue4Key("url") + "/CloZIFPOExtWebClient/assets_ifpo/img/atmanirbhar%20kisan.png");
            options.put("currency", "INR");
            // order_id ties the payment to the order the backend created. Razorpay returns it as
            // razorpay_order_id on success.
            options.put("order_id",Util.parseString(response, "id"));
            options.put("pre_seq_fmt_id",Util.parseString(response, "pre_seq_fmt_id"));
            options.put("pre_seq_no",Util.parseInt(response, "pre_seq_no"));

            options.put("theme.color", "#3399cc");
            String total_amount = ordered_amt.getText().toString();
            // createOrderId sent this amount in paisa, e.g. 25000 for a total of 250.
            options.put("amount", Util.parseInt(response, "amount"));
            // getString throws if the customer lacks a name, email or mobile. The catch below
            // turns that into an error toast, and checkout does not open.
            options.put("prefill.name", joBJCustomer.getString("cust_name"));
            options.put("prefill.email", joBJCustomer.getString("email_id"));
            options.put("prefill.contact",joBJCustomer.getString("mob_no"));


            JSONObject retryObj = new JSONObject();
            retryObj.put("enabled", true);
            // Lets the checkout retry up to four times before it reports failure.
            retryObj.put("max_count", 4);
            options.put("retry", retryObj);

            // The result comes back through onPaymentSuccess or onPaymentError.
            checkout.open(act, options);

        } catch(Exception e) {
            Toast.makeText(act, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Each entry marked Yes, in any letter case, overwrites the previous one, so the last default
     * in the list wins. With no default, the text stays as the layout set it. This format omits
     * the mobile and locality and puts landmark before pincode, unlike setItemData. A null list
     * shows the placeholder text that createOrderId rejects.
     */
    private void setdefaultAddress() {
        JSONArray jArryAddress = mainApp.getjArryAddresslist();

        if(jArryAddress!=null) {
            for(int x = 0; x < jArryAddress.length(); x ++){
                JSONObject  jobj   = Util.parseJSONObject(jArryAddress, x);
                String  _default_address = Util.parseString(jobj, "default_address");
                if(_default_address.equalsIgnoreCase("Yes")){
                    jsonAddress = jobj;
                    address_added.setText(Util.parseString(jobj, "receiver_name") +" , "+Util.parseString(jobj, "flat_house_no") +" , "+Util.parseString(jobj, "landmark") +" , "+Util.parseString(jobj, "pincode") +" , "+Util.parseString(jobj, "city")+" , "+Util.parseString(jobj, "state"));
                }
             }
        }else {
            address_added.setText("Please Select Address..");
        }
    }

    /**
     * Asks the get_customer_address_list_data service for this customer's addresses, passing no
     * progress view and no response action. Failures are only logged.
     */
    public void syncSalesDataProgress() {

        JSONObject custFilterInfo = new JSONObject();
        try {
            custFilterInfo.put("customer_seq_no", _cust_seq_no);
            Util utils  = new Util();
            utils.callDirectComplexService(act, null, null,
                    "get_customer_address_list_data", null,
                    null, null, null, mainApp, custFilterInfo);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Handles the sales-order reply. If allentity holds success, it closes the activity and opens
     * the order list. If it holds error, it shows that message. Any other shape, including a
     * missing response, shows a retry toast.
     */
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent      intent) {
            try {
                String intentStr    = intent.getStringExtra("response");
                if(null != intentStr){
                    JSONObject intentObj= new JSONObject(intentStr);
                    if(intentObj.has("allentity")){
                        JSONObject allEntityObj= new JSONObject(intentObj.getString("allentity"));
                        if(allEntityObj.has("success")){
                            Toast.makeText(context, "Order Placed Successfully", Toast.LENGTH_SHORT).show();
                            try {
                                act.finish();
                                startActivity(new Intent(ctx,CustomerMyOrderActivity.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        } else if(allEntityObj.has("error")){
                            String errorStr = allEntityObj.getString("error");
                            Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                Toast.makeText(context, "Please Try Again", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };



    /**
     * Handles the pre-order reply. A non-empty allentity object is handed to startPayment. A
     * missing or empty reply is dropped without any message, so the user stays on this screen.
     */
    private BroadcastReceiver ReceivefromCreateOrderId = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent      intent) {
            try {
                JSONObject allEntityObj = new JSONObject();
                String intentStr = intent.getStringExtra("response");
                if (null != intentStr) {
                    JSONObject intentObj = new JSONObject(intentStr);
                    if (intentObj.has("allentity")) {
                        allEntityObj = Util.parseJSONObject(intentObj,"allentity");
                        if(allEntityObj.length()>0){
                            startPayment(allEntityObj);
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the sales order from the cart, customer, address and Razorpay's payment id, order id
     * and signature. It then posts the order with cmplx_list_service, so ReceivefromComplexService
     * handles the reply.
     */
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            Toast.makeText(act,"Payment Successful", Toast.LENGTH_SHORT).show();
            JSONObject g2h_cart_item_data_obj = new JSONObject();
            String seller_kin_no = "";
            // After this loop, g2h_cart_item_data_obj holds the last item and seller_kin_no the
            // last kin_no found, so the seller fields come from the last cart line. An element
            // that fails to parse is skipped.
            for (int x = 0; x < jArryCateg.length(); x++) {
                try {
                    g2h_cart_item_data_obj = jArryCateg.getJSONObject(x);
                    if (g2h_cart_item_data_obj.has("kin_no")) {
                        seller_kin_no = Util.parseString(g2h_cart_item_data_obj, "kin_no");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject jsonObject = new JSONObject();
            JSONObject  jobj_cust = mainApp.getJoBJCustomer();
            try {
                // Any missing key from here on throws and skips the remaining fields in this
                // block, including the Razorpay ids.
                jsonObject.put("customer_seq_no", jobj_cust.getInt("_seq_no"));
                if(!seller_kin_no.isEmpty()) {
                    jsonObject.put("kin_no", seller_kin_no);
                    jsonObject.put("seller_seq_no", g2h_cart_item_data_obj.getInt("_seller_seq_no"));
                    jsonObject.put("seller_name", g2h_cart_item_data_obj.getString("cust_name"));
                }
                jsonObject.put("customer_name", jobj_cust.getString("cust_name"));
                jsonObject.put("customer_mob_no",jobj_cust.getString("mob_no"));
                // The total is sent as the displayed text, a string, not a number.
                jsonObject.put("ordered_amt", ordered_amt.getText().toString());
                // updt_ts and order_ts share one millisecond timestamp. dateTime uses the device's
                // default time zone and locale, and ts is taken a moment later, so it can differ
                // slightly.
                long updt_ts = new Date().getTime();
                DateFormat simple = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String dateTime = simple.format(new Date());
                jsonObject.put("dateTime", dateTime);
                jsonObject.put("updt_ts", updt_ts);
                jsonObject.put("order_ts", updt_ts);
                jsonObject.put("order_date", dateTime);
                jsonObject.put("tenant", act.getBaseContext().getResources().getString(R.string.tenant));
                jsonObject.put("ts", new Date().getTime());
                // When the input layouts are visible, the typed locality and landmark overwrite
                // those keys in jsonAddress itself. The address is then sent as a JSON string, not
                // as an object.
                if (jsonAddress.length()>1) {
                    if (loc_ly.getVisibility() == View.VISIBLE) {
                        jsonAddress.put("locality", locality.getText().toString());
                        jsonAddress.put("landmark", landmark.getText().toString());
                    }
                    jsonObject.put("delivery_location", "" + jsonAddress);
                }
                jsonObject.put("ordered_item", jArryCateg);
                jsonObject.put("seller_seq_no", g2h_cart_item_data_obj.getInt("_seller_seq_no"));
                jsonObject.put("seller_name", g2h_cart_item_data_obj.getString("cust_name"));
                jsonObject.put("seller_mob_no", g2h_cart_item_data_obj.getString("mob_no"));
                jsonObject.put("pay_mode", "Razor Pay");
                jsonObject.put("razorpay_payment_id", paymentData.getData().getString("razorpay_payment_id"));
                    jsonObject.put("razorpay_order_id", paymentData.getData().getString("razorpay_order_id"));
                jsonObject.put("razorpay_signature", paymentData.getData().getString("razorpay_signature"));


                JSONObject cutobj = mainApp.getJoBJCustomer();
                String reg_type = Util.parseString(cutobj, "reg_type");
                // For a member registration, the customer's own kin_no replaces the seller kin_no
                // put above, because put overwrites. createOrderId applies these two puts in the
                // opposite order.
                if(!reg_type.isEmpty() && reg_type.equalsIgnoreCase("M") ){
                    String ifpo_tenant_id  = Util.parseString(cutobj,"ifpo_tenant_id");
                    int ifpo_teneant_no  = Util.parseInt(cutobj,"ifpo_teneant_no");
                    String  kin_no  = Util.parseString(cutobj,"kin_no");
                    int  membr_id  = Util.parseInt(cutobj,"membr_id");
                    try {
                        jsonObject.put("ifpo_tenant_id",ifpo_tenant_id);
                        jsonObject.put("ifpo_teneant_no",ifpo_teneant_no);
                        jsonObject.put("kin_no",kin_no);
                        jsonObject.put("membr_id",membr_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                    e.printStackTrace();
                }

            // The order is sent even when some fields could not be filled in
            try {
                String    reg_type_one = Util.parseString(mainApp.getJoBJCustomer(),"reg_type");
                new Util().callDirectComplexService(act,
                        ly_prog, null,
                        "g2h_crete_sales_order_details", cmplx_list_service,
                        null, null, null, mainApp, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentSuccess", e);
        }
    }

    /**
     * Records the failed payment with its error code, message and payment data, plus the cart,
     * address, seller and the whole customer object. It passes no response action, so neither
     * receiver is named for its reply. The user stays on the screen and can place the order again.
     */
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {

        try {
            Toast.makeText(act, "Payment failed: " + i + " " + s, Toast.LENGTH_SHORT).show();
            JSONObject g2h_cart_item_data_obj = new JSONObject();
            String seller_kin_no = "";
            for (int x = 0; x < jArryCateg.length(); x++) {
                try {
                    g2h_cart_item_data_obj = jArryCateg.getJSONObject(x);
                    if (g2h_cart_item_data_obj.has("kin_no")) {
                        seller_kin_no = Util.parseString(g2h_cart_item_data_obj, "kin_no");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject picking_obj = new JSONObject();
            JSONObject jobj_cust = mainApp.getJoBJCustomer();
            long updt_ts = new Date().getTime();
            DateFormat simple = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date date = new Date();
            try {
                JSONObject jobj_data = new JSONObject();
                jobj_data.put("error_code", i);
                jobj_data.put("error_message", s);
                // paymentData is stored as the object itself, not as its getData() JSON.
                jobj_data.put("error_object", paymentData);
                String dateTime = simple.format(date);
                jobj_data.put("dateTime", dateTime);
                jobj_data.put("updt_ts", updt_ts);
                jobj_data.put("order_ts", updt_ts);
                jobj_data.put("order_date", dateTime);
                jobj_data.put("tenant", act.getBaseContext().getResources().getString(R.string.tenant));
                jobj_data.put("ts", new Date().getTime());
                // Unlike onPaymentSuccess, the typed locality and landmark are not copied into the
                // address here.
                if (jsonAddress.length() > 1) {
                    jobj_data.put("delivery_location", "" + jsonAddress);
                }

                jobj_data.put("ordered_item", jArryCateg);
                jobj_data.put("pay_mode", "Razor_pay");
                jobj_data.put("seller_seq_no", g2h_cart_item_data_obj.getInt("_seller_seq_no"));
                jobj_data.put("seller_name", g2h_cart_item_data_obj.getString("cust_name"));
                jobj_data.put("seller_mob_no", g2h_cart_item_data_obj.getString("mob_no"));
                jobj_data.put("cust_obj", jobj_cust);
                Util utils = new Util();
                utils.callDirectComplexService(act, ly_prog, null,
                        "g2h_payment_failed_order", null, null,
                        null, null, mainApp, jobj_data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }



    /**
     * Validates the address and, when they are shown, the locality and landmark inputs; it returns
     * without a message on any gap. It then builds the pre-order request and posts it with
     * cmplx_create_order_id_service, so ReceivefromCreateOrderId receives the reply.
     */
    private void createOrderId() {

        String address_add =  address_added.getText().toString();
        String landmark_add =  landmark.getText().toString();
        String locality_add =  locality.getText().toString();
        // Both placeholder texts count as no address, and the comparison ignores case.
        if (address_add.isEmpty() || address_add.equalsIgnoreCase("Click to Select Address") || address_add.equalsIgnoreCase("Please Select Address..")){
            return;
        } else if(land_ly.getVisibility() == View.VISIBLE && loc_ly.getVisibility() == View.VISIBLE){
            if(landmark_add.isEmpty()){
                return;
            }else if(locality_add.isEmpty()){
                return;
            }
        }

        JSONObject g2h_cart_item_data_obj = new JSONObject();
        String seller_kin_no = "";
        // Same scan as in the payment callbacks: the last item supplies the seller, and the last
        // kin_no found becomes seller_kin_no.
        for (int x = 0; x < jArryCateg.length(); x++) {
            try {
                g2h_cart_item_data_obj = jArryCateg.getJSONObject(x);
                if (g2h_cart_item_data_obj.has("kin_no")) {
                    seller_kin_no = Util.parseString(g2h_cart_item_data_obj, "kin_no");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject orderCrateFilterObj = new JSONObject();
        JSONObject cutobj = mainApp.getJoBJCustomer();
        String reg_type = Util.parseString(cutobj, "reg_type");
        // The member fields go in first, so a seller kin_no put below replaces the member's
        // kin_no.
        if(!reg_type.isEmpty() && reg_type.equalsIgnoreCase("M") ){
            String ifpo_tenant_id  = Util.parseString(cutobj,"ifpo_tenant_id");
            int ifpo_teneant_no  = Util.parseInt(cutobj,"ifpo_teneant_no");
            String  kin_no  = Util.parseString(cutobj,"kin_no");
            int  membr_id  = Util.parseInt(cutobj,"membr_id");
            try {
                orderCrateFilterObj.put("ifpo_tenant_id",ifpo_tenant_id);
                orderCrateFilterObj.put("ifpo_teneant_no",ifpo_teneant_no);
                orderCrateFilterObj.put("kin_no",kin_no);
                orderCrateFilterObj.put("membr_id",membr_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        try {
            orderCrateFilterObj.put("customer_seq_no", cutobj.getInt("_seq_no"));
            if(!seller_kin_no.isEmpty()) {
                orderCrateFilterObj.put("kin_no", seller_kin_no);
                orderCrateFilterObj.put("seller_seq_no", g2h_cart_item_data_obj.getInt("_seller_seq_no"));
                orderCrateFilterObj.put("seller_name", g2h_cart_item_data_obj.getString("cust_name"));
            }
            orderCrateFilterObj.put("customer_name", cutobj.getString("cust_name"));
            orderCrateFilterObj.put("customer_mob_no", cutobj.getString("mob_no"));
            orderCrateFilterObj.put("ordered_amt", ordered_amt.getText().toString());
            orderCrateFilterObj.put("pay_mode", "Razorpay");
            // Converts the rupee total to paisa, e.g. a total of 250 gives 25000. Totals above
            // 21474836 overflow int. Non-integer text such as 250.50, or an empty total, throws
            // here; the catch then skips currency and amount, but the request is still sent.
            int amount = (Integer.parseInt(ordered_amt.getText().toString()))*100; //Value in paisa
            orderCrateFilterObj.put("currency", "INR");
            orderCrateFilterObj.put("amount", amount);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Util utils = new Util();
            utils.callDirectComplexService(act, ly_prog, null,
                    "g2h_create_pre_order_details", cmplx_create_order_id_service, null, null, null, mainApp, orderCrateFilterObj);
         } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
