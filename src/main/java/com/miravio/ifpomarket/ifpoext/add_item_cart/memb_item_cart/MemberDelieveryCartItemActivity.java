/*
 * Runs the member delivery checkout screen. It shows the cart totals, lets the member pick a
 * delivery address, gets a payment order from the server and pays through Razorpay Checkout.
 * onCreate takes the cart items and an order object from the Intent, registers broadcast receivers
 * and asks the server for cart data; that reply fills the totals and Total_order_amnt. Place Order
 * runs createOrderId, whose reply reaches ReceivefromCreateOrderId and then startPayment. Razorpay
 * reports back through onPaymentSuccess, which posts the sales order whose result
 * ReceivefromComplexServiceMYFPO shows, or through onPaymentError, which posts a failure record.
 */
package com.miravio.ifpomarket.ifpoext.add_item_cart.memb_item_cart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing PaymentResultWithDataListener is how Razorpay Checkout hands its outcome back to
 * this activity, through onPaymentSuccess or onPaymentError.
 */
public class MemberDelieveryCartItemActivity extends AppCompatActivity implements PaymentResultWithDataListener {
    private static final String TAG = "DelieveryCartItemActivity";

    /**
     * Cart items parsed from the "itemArray" extra. This array is sent as ordered_item, and its
     * last element supplies the seller fields in every request built below.
     */
    JSONArray jArryCateg = new JSONArray();
    JSONObject jsonObject = new JSONObject();
    /**
     * Address sent as delivery_location. It stays empty until setdefaultAddress finds a default or
     * onActivityResult brings a picked address, and the payment handlers send it only when it has
     * more than one key.
     */
    JSONObject jsonAddress = new JSONObject();
    Activity act;
    TextView address_added,ordered_amt,mrp_amt_discp,total_disc,dilvr_chrg,ordr_amt,total_disc_rmrk;
    LinearLayoutCompat ly_prog;
    AppCompatButton place_order;
    TextInputEditText locality,landmark;
    TextInputLayout loc_ly, land_ly;
    /**
     * Broadcast action for replies to the sales-order post made in onPaymentSuccess.
     * ReceivefromComplexServiceMYFPO is registered for it in onCreate.
     */
    String cmplx_list_service_myfpo = "ifpo.send.MemberorderData.DelieveryCartItemActivity";
    /**
     * Broadcast action for the pre-order reply that carries the payment order used by
     * startPayment.
     */
    String cmplx_create_order_id_service = "ifpo.send.createOrderIdData.DelieveryCartItemActivity";
    /**
     * Request code for the address picker. onActivityResult acts only on results that carry this
     * code.
     */
    int LAUNCH_SECOND_ACTIVITY = 1;
    /**
     * Customer sequence number read from the application's customer object. It stays "" when that
     * object has no "_seq_no".
     */
    String _cust_seq_no = "";
    /**
     * Payment details ("paymnt_dtls") from the latest cart-data reply, kept for the totals shown
     * on screen.
     */
    JSONObject jobjpay = new JSONObject();
    /**
     * Broadcast action for the cart-data reply, which sets the totals and Total_order_amnt.
     */
    String cmplx_get_myfpo_cart_data_service = "ifpo.get.cartData.DelieveryCartItemActivity";
    /**
     * Payable total from the cart-data reply's "tot_amnt". It is 0.0 until that reply arrives, so
     * an order created earlier carries a zero amount.
     */
    Double Total_order_amnt = 0.0;
    DBUtilities db;
    MainApplication mainApp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_delivery_cart_items);

        // The application object holds the database, the logged-in customer and the cached address
        // list that this screen reads.
        mainApp = ((MainApplication)getApplicationContext());
        db = mainApp.getDB();
        act = MemberDelieveryCartItemActivity.this;
        address_added = findViewById(R.id.address_added);
        ordered_amt = findViewById(R.id.ordered_amt);
        ly_prog = findViewById(R.id.ly_prog);
        place_order = findViewById(R.id.place_order);
        locality = findViewById(R.id.locality);
        landmark = findViewById(R.id.landmark);
        land_ly = findViewById(R.id.land_ly);
        loc_ly = findViewById(R.id.loc_ly);
        mrp_amt_discp = findViewById(R.id.mrp_amt_discp);
        total_disc = findViewById(R.id.total_disc);
        dilvr_chrg = findViewById(R.id.dilvr_chrg);
        ordr_amt = findViewById(R.id.ordr_amt);
        total_disc_rmrk = findViewById(R.id.total_disc_rmrk);

        JSONObject jobjCustomer = mainApp.getJoBJCustomer();
        try {
            // A missing "_seq_no" is only printed, so the requests below go out with an empty
            // customer_seq_no or member_seq_no.
            _cust_seq_no = jobjCustomer.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = getIntent().getExtras();
        // Both extras are JSON strings. If either fails to parse, the catch skips the cart-data
        // receiver registration and the cart request below, but the two receivers registered after
        // the block are still set up.
        String itemArry = bundle.getString("itemArray");
        String orderIDObje = bundle.getString("orderIdObj");
        try {
            jArryCateg = new JSONArray(itemArry);
            jsonObject = new JSONObject(orderIDObje);
            IntentFilter f4 = new IntentFilter();
            f4.addAction(cmplx_get_myfpo_cart_data_service);
            // The receiver is registered before the request is sent, so a fast reply cannot arrive
            // with no receiver in place. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from
            // this app.
            ContextCompat.registerReceiver(this, ReceivefromGetCartData, f4, ContextCompat.RECEIVER_NOT_EXPORTED);

            JSONObject jObjCartReq = new JSONObject();
            jObjCartReq.put("member_seq_no", _cust_seq_no);

            // The cart-data reply is matched by passing cmplx_get_myfpo_cart_data_service, the
            // action registered just above. ly_prog is the progress view handed to the call.
            new Util().callDirectComplexService(act, ly_prog, null,"get_cart_data_myfpo",
                    cmplx_get_myfpo_cart_data_service, null,
                    null, null,mainApp, jObjCartReq);

            Double Order_amnt = Util.parseDouble(jsonObject,"ordered_amt");
            int total_items = jArryCateg.length();
            Double order_amnt = 0.0;
            Double total_mrp = 0.0;
            // The label shows the count of items in the extra. For example, three elements in
            // "itemArray" give "MRP of (3) items :".
            mrp_amt_discp.setText("MRP of ("+total_items+") items :");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        IntentFilter f1 = new IntentFilter();
        f1.addAction(cmplx_list_service_myfpo);
        ContextCompat.registerReceiver(this, ReceivefromComplexServiceMYFPO, f1, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter f2 = new IntentFilter();
        f2.addAction(cmplx_create_order_id_service);
        ContextCompat.registerReceiver(this, ReceivefromCreateOrderId, f2, ContextCompat.RECEIVER_NOT_EXPORTED);

        address_added.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberDelieveryCartItemActivity.this, CustomerAddressActivity.class);
                // The result comes back in onActivityResult under LAUNCH_SECOND_ACTIVITY.
                startActivityForResult(intent, LAUNCH_SECOND_ACTIVITY);
            }
        });

        place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and the pre-order request both happen in createOrderId. The payment
                // sheet opens only after the server replies.
                createOrderId();
            }
        });

        // Asks the server for the customer's address list without passing a reply action.
        // setdefaultAddress then reads whatever list the application already holds.
        syncSalesDataProgress();
        setdefaultAddress();
    }

    /**
     * Uses the cached address list to preselect the address whose "default_address" is "Yes",
     * ignoring case. If several match, the last one wins. A non-null list with no match leaves the
     * label and jsonAddress unchanged, and a null list shows the prompt that createOrderId treats
     * as no address.
     */
    private void setdefaultAddress() {
        JSONArray jArrysddressDefault = new JSONArray();
        jArrysddressDefault = mainApp.getjArryAddresslist();
        if(jArrysddressDefault != null) {
            for (int i = 0; i < jArrysddressDefault.length(); i++)
            {
                JSONObject data = Util.parseJSONObject(jArrysddressDefault, i);
                String default_address = Util.parseString(data, "default_address");
                if(default_address.equalsIgnoreCase("Yes")){
                    jsonAddress = data;
                    // The display order here is name, flat, landmark, pincode, city, state.
                    // setItemData uses a different order for addresses picked on the address
                    // screen.
                    address_added.setText(
                            (Util.parseString(data, "receiver_name") + " , " + Util.parseString(data, "flat_house_no") + " , " + Util.parseString(data, "landmark")
                                            + " , " + Util.parseString(data, "pincode") + " , " + Util.parseString(data, "city") + " , " + Util.parseString(data, "state")
                                    )
                    );

                }
            }
        }
        else {
            address_added.setText("Click to Select Address");
        }
    }

    /**
     * Sends the customer's sequence number as "customer_seq_no" to the address-list service. Any
     * exception is only printed.
     */
    public void syncSalesDataProgress() {
        JSONObject jo = new JSONObject();

        try
        {
            jo.put("customer_seq_no", _cust_seq_no);
            new Util().callDirectComplexService(act, null, null,"get_customer_address_list_data",
                    null, null,
                    null, null,mainApp, jo);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData) {

        try {
            Toast.makeText(this, "Payment Successful", Toast.LENGTH_SHORT).show();

            JSONObject cartItem = new JSONObject();
            String kin_no = "";
            // Same scan as in createOrderId. kin_no comes from the last item that has one, and
            // cartItem is left on the last item.
            for (int i = 0; i < jArryCateg.length(); i++) {
                try {
                    cartItem = jArryCateg.getJSONObject(i);
                    if(cartItem.has("kin_no")){
                        kin_no = Util.parseString(cartItem, "kin_no");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject obj = new JSONObject();
            JSONObject jobjcustdtls = mainApp.getJoBJCustomer();
            try{
                // Here the sequence number is sent as an int under "member_seq_no", while
                // createOrderId sends it as "customer_seq_no".
                obj.put("member_seq_no",jobjcustdtls.getInt("_seq_no"));
                if(!kin_no.isEmpty()){
                    obj.put("kin_no",kin_no);
                    obj.put("seller_seq_no",cartItem.optInt("_seller_seq_no"));
                    obj.put("seller_name", cartItem.optString("cust_name"));
                }

                obj.put("member_name",jobjcustdtls.getString("cust_name"));
                obj.put("member_mob_no",jobjcustdtls.getString("mob_no"));
                // The paid amount in rupees, as a double, taken from the cart-data reply and not
                // from Razorpay's response.
                obj.put("ordered_amt",Total_order_amnt);

                Date dt = new Date();
                long now = dt.getTime();
                String format = "dd/MM/yyyy HH:mm:ss";
                // The pattern gives, for example, "05/03/2024 14:07:09". The formatter uses the
                // device's default locale and time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                Date date_ = new Date();
                String datetostr = dateFormat.format(date_);

                obj.put("dateTime",datetostr);
                obj.put("updt_ts",now);
                // updt_ts and order_ts share one millisecond reading. ts below reads the clock
                // again, so it can be a little later.
                obj.put("order_ts",now);
                obj.put("order_date",datetostr);
                obj.put("tenant",getBaseContext().getResources().getString(R.string.tenant));
                obj.put("ts",new Date().getTime());

                // An address is attached only when it has more than one key, so the initial empty
                // jsonAddress is never sent. The typed locality and landmark, asked for only when
                // the address has neither, are written into jsonAddress itself, not into a copy.
                if (jsonAddress.length() > 1) {
                    if (land_ly.getVisibility() == View.VISIBLE && loc_ly.getVisibility() == View.VISIBLE) {
                        jsonAddress.put("locality",locality.getText().toString());
                        jsonAddress.put("landmark",landmark.getText().toString());
                    }
                    obj.put("delivery_location",  "" + jsonAddress);
                }
                obj.put("ordered_item", jArryCateg);

                // Read without throwing, so an item without seller fields still leaves the payment
                // and member fields below in the order.
                obj.put("seller_seq_no",cartItem.optInt("_seller_seq_no"));
                obj.put("seller_name",  cartItem.optString("cust_name"));
                obj.put("seller_mob_no", cartItem.optString("mob_no"));
                obj.put("pay_mode","Razor Pay");

                // Razorpay's payment data supplies the payment id, order id and signature. A
                // missing key makes getString throw, which skips these fields and the member
                // fields below.
                obj.put("razorpay_payment_id", paymentData.getData().getString("razorpay_payment_id"));
                obj.put("razorpay_order_id", paymentData.getData().getString("razorpay_order_id"));
                obj.put("razorpay_signature",paymentData.getData().getString("razorpay_signature"));

                JSONObject jobjcustdtls1 = mainApp.getJoBJCustomer();
                String reg_type = Util.parseString(jobjcustdtls1, "reg_type");
                // For member registrations ("M"), the tenant and member ids are added, and this
                // kin_no replaces any kin_no taken from the cart item above.
                if(!reg_type.isEmpty() && reg_type.equalsIgnoreCase("M")){
                    String ifpo_tenant_id = Util.parseString(jobjcustdtls1, "ifpo_tenant_id");
                    int ifpo_teneant_no = Util.parseInt(jobjcustdtls1, "ifpo_teneant_no");
                    String kin_no1 = Util.parseString(jobjcustdtls1, "kin_no");
                    int membr_id = Util.parseInt(jobjcustdtls1, "membr_id");

                    try {
                        obj.put("ifpo_tenant_id",ifpo_tenant_id);
                        obj.put("ifpo_teneant_no",ifpo_teneant_no);
                        obj.put("kin_no",kin_no1);
                        obj.put("membr_id",membr_id);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                // The reply arrives with action cmplx_list_service_myfpo and is handled by
                // ReceivefromComplexServiceMYFPO, which closes the screen on success.
                new Util().callDirectComplexService(act,
                        ly_prog,
                        null,"g2h_crete_sales_order_details_myfpo",
                        cmplx_list_service_myfpo,
                        null, null,
                        null,
                        mainApp,
                        obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentSuccess", e);
        }
    }

    @Override
    public void onPaymentError(int errorCode, String response, PaymentData paymentData) {
        try {
            Toast.makeText(this, "Payment failed: " + errorCode + " " + response,
                    Toast.LENGTH_SHORT).show();

            JSONObject cartItem = new JSONObject();
            // This loop only moves cartItem to the last item. The kin_no it reads is not used
            // after the loop.
            for (int i = 0; i < jArryCateg.length(); i++) {
                try {
                    cartItem = jArryCateg.getJSONObject(i);
                    if(cartItem.has("kin_no")){
                        String kin_no = Util.parseString(cartItem, "kin_no");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject obj = new JSONObject();
            JSONObject jobjcstdtls = mainApp.getJoBJCustomer();
            Date dt = new Date();
            long now = dt.getTime();
            String format = "dd/MM/yyyy HH:mm:ss";
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            Date date_ = new Date();

            JSONObject jobjfaliureobj = new JSONObject();
            try {
                jobjfaliureobj.put("error_code",errorCode);
                jobjfaliureobj.put("error_message", response);
                // PaymentData is put in as a plain object, not as JSON, so how it appears in the
                // posted text depends on its toString.
                jobjfaliureobj.put("error_object", paymentData);
                String datetostr = dateFormat.format(date_);
                jobjfaliureobj.put("dateTime",datetostr);
                jobjfaliureobj.put("updt_ts",now);
                jobjfaliureobj.put("order_ts",now);
                jobjfaliureobj.put("order_date",datetostr);
                jobjfaliureobj.put("tenant",getBaseContext().getResources().getString(R.string.tenant));
                jobjfaliureobj.put("ts",new Date().getTime());

                if (jsonAddress.length() > 1) {
                    jobjfaliureobj.put("delivery_location",  ""+jsonAddress);
                }
                jobjfaliureobj.put("ordered_item", jArryCateg);
                jobjfaliureobj.put("pay_mode","Razor_pay");
                // Unlike the success path, these reads throw when the last item lacks the field.
                // The catch then skips the failure post entirely.
                jobjfaliureobj.put("seller_seq_no",cartItem.getInt("_seller_seq_no"));
                jobjfaliureobj.put("seller_name",  cartItem.getString("cust_name"));
                jobjfaliureobj.put("seller_mob_no", cartItem.getString("mob_no"));
                jobjfaliureobj.put("cust_obj",  jobjcstdtls);


                new Util().callDirectComplexService(act, ly_prog,
                        null, "g2h_payment_failed_order",
                        null, null, null,
                        null, mainApp, jobjfaliureobj);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }

    /**
     * Checks the address and the extra fields, then builds the pre-order request that yields a
     * Razorpay order. The reply goes to ReceivefromCreateOrderId, which opens checkout. An empty
     * label or the "Click to Select Address" prompt both count as no address.
     */
    private void createOrderId() {
        String address = address_added.getText().toString();
        String landmark1 = landmark.getText().toString();
        String locality1 = locality.getText().toString();

        if(!address.isEmpty() ){
            if(address.equalsIgnoreCase("Click to Select Address")){
                Snackbar.make(findViewById(android.R.id.content), "Please Add Delivery Address", Snackbar.LENGTH_SHORT).show();
                return;
            }
        }
        else{
            Snackbar.make(findViewById(android.R.id.content), "Please Add Delivery Address", Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Both fields are visible only after a picked address had neither landmark nor locality.
        // Landmark is checked first, so only one message shows at a time.
        if(land_ly.getVisibility() == View.VISIBLE && loc_ly.getVisibility() == View.VISIBLE){
            if(landmark1.isEmpty()){
                Snackbar.make(findViewById(android.R.id.content), "Please Enter Landmark ", Snackbar.LENGTH_SHORT).show();
                return;
            }
            else if(locality1.isEmpty()){
                Snackbar.make(findViewById(android.R.id.content), "Please Enter Locality ", Snackbar.LENGTH_SHORT).show();
                return;
            }
        }

        JSONObject cartItem = new JSONObject();
        String kin_no = "";
        // Each pass overwrites cartItem, so the seller fields read later always come from
        // the last cart item. kin_no keeps the value from the last item that has one. With an
        // empty cart, the getInt calls below throw and the catch swallows it.
        for (int i = 0; i < jArryCateg.length(); i++) {
            try {
                cartItem = jArryCateg.getJSONObject(i);
                if(cartItem.has("kin_no")){
                    kin_no = Util.parseString(cartItem, "kin_no");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject jsonObjcreateorder = new JSONObject();
        JSONObject jobjcustdtls = mainApp.getJoBJCustomer();
        String reg_type = Util.parseString(jobjcustdtls, "reg_type");
        // For member registrations, the tenant and member ids and the customer's kin_no are put
        // first. A cart item with a kin_no then replaces that kin_no in the try block below.
        if(!reg_type.isEmpty() && reg_type.equalsIgnoreCase("M")){
            String ifpo_tenant_id = Util.parseString(jobjcustdtls, "ifpo_tenant_id");
            int ifpo_teneant_no = Util.parseInt(jobjcustdtls, "ifpo_teneant_no");
            String kin_no1 = Util.parseString(jobjcustdtls, "kin_no");
            int membr_id = Util.parseInt(jobjcustdtls, "membr_id");

            try {
                jsonObjcreateorder.put("ifpo_tenant_id",ifpo_tenant_id);
                jsonObjcreateorder.put("ifpo_teneant_no",ifpo_teneant_no);
                jsonObjcreateorder.put("kin_no",kin_no1);
                jsonObjcreateorder.put("membr_id",membr_id);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            jsonObjcreateorder.put("customer_seq_no",jobjcustdtls.getInt("_seq_no"));
            if(!kin_no.isEmpty()){
                jsonObjcreateorder.put("kin_no",kin_no);
                jsonObjcreateorder.put("seller_seq_no",cartItem.getInt("_seller_seq_no"));
                jsonObjcreateorder.put("seller_name",  cartItem.getString("cust_name"));
            }
            jsonObjcreateorder.put("customer_name",jobjcustdtls.getString("cust_name"));
            jsonObjcreateorder.put("customer_mob_no",jobjcustdtls.getString("mob_no"));
            jsonObjcreateorder.put("ordered_amt",Total_order_amnt);
            jsonObjcreateorder.put("pay_mode","Razorpay");

            // Razorpay amounts are in paise, the smallest rupee unit, and the int cast drops any
            // fraction. For example, 249.5 rupees becomes 24950.0 and then 24950.
            double amountInPaise = Total_order_amnt * 100;
            int amount = (int) amountInPaise;

            jsonObjcreateorder.put("currency","INR");
            jsonObjcreateorder.put("amount",amount);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // cmplx_create_order_id_service is the action ReceivefromCreateOrderId is registered
            // for, which ties this request to its reply.
            new Util().callDirectComplexService(act, ly_prog, null, "g2h_create_pre_order_details",
                    cmplx_create_order_id_service,
                    null, null, null, mainApp, jsonObjcreateorder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the outcome of an order request. A "success" key closes the screen and opens the
     * customer's order list, an "error" key shows its text, and any other reply, including a
     * missing response, shows "Please Try Again".
     */
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if(response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("allentity")) {
                        // "allentity" arrives as a JSON string nested inside the reply, so it is
                        // parsed a second time here.
                        JSONObject jObj = new JSONObject(jsonObject.getString("allentity"));
                        if (jObj.has("success")) {
                            Toast.makeText(context, "Order Placed Successfully", Toast.LENGTH_SHORT).show();
                            try {
                                // Calling finish before startActivity removes this screen from the
                                // back stack, so pressing back from the order list does not return
                                // to the paid cart.
                                finish();
                                startActivity(new Intent(MemberDelieveryCartItemActivity.this, CustomerMyOrderActivity.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        } else if (jObj.has("error")) {
                            Toast.makeText(context, jObj.getString("error"), Toast.LENGTH_SHORT).show();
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
     * Receives the pre-order reply. A non-empty "allentity" object is passed whole to
     * startPayment, which reads key_id, id, amount and the pre-order ids from it. An empty or
     * missing reply does nothing, so no message is shown.
     */
    private BroadcastReceiver ReceivefromCreateOrderId = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject allObj = new JSONObject();
                String response = intent.getStringExtra("response");
                if(response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("allentity")) {
                        allObj = Util.parseJSONObject(jsonObject, "allentity");
                        if (allObj.length()>0) {
                            startPayment(allObj);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Handles the sales-order reply sent from onPaymentSuccess. It works like
     * ReceivefromComplexService but also shows the server's "_seq_fmt_id" as the order number.
     */
    private BroadcastReceiver ReceivefromComplexServiceMYFPO = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String response = intent.getStringExtra("response");
                if(response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("allentity")) {
                        JSONObject jObj = new JSONObject(jsonObject.getString("allentity"));
                        if (jObj.has("success")) {

                            String _seq_fmt_id = Util.parseString(jObj, "_seq_fmt_id");
                            Toast.makeText(context, "Order Placed Successfully"+", Order Number : "+_seq_fmt_id, Toast.LENGTH_SHORT).show();
                            try {
                                finish();
                                startActivity(new Intent(MemberDelieveryCartItemActivity.this, CustomerMyOrderActivity.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        } else if (jObj.has("error")) {
                            Toast.makeText(context, jObj.getString("error"), Toast.LENGTH_SHORT).show();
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
     * Cart-data reply. When "data" is non-empty, it is stored in the application object, and the
     * payment details set the four amount labels and Total_order_amnt, which createOrderId and
     * onPaymentSuccess use as the payable total.
     */
    private BroadcastReceiver ReceivefromGetCartData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                JSONObject jobjAllEntity = new JSONObject();
                JSONArray jArryCartData = new JSONArray();
                String response = intent.getStringExtra("response");
                if(response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("allentity")) {
                        jobjAllEntity = Util.parseJSONObject(jsonObject, "allentity");
                        jArryCartData = Util.parseJSONArray(jobjAllEntity, "data");
                        if (jArryCartData.length()>0) {
                            mainApp.jArrMyFPOCartItem(jArryCartData);
                        }

                        // These three totals are not updated here. Every shown figure comes from
                        // "paymnt_dtls".
                        Double mrp_total = 0.0;
                        Double disc_total = 0.0;
                        Double item_total = 0.0;

                        jobjpay = Util.parseJSONObject(jobjAllEntity, "paymnt_dtls");
                        Double total_Discp = Util.parseDouble(jobjpay,"disc");
                        Double mrp = Util.parseDouble(jobjpay,"mrp");
                        Double delv_chrg = Util.parseDouble(jobjpay,"delv_chrg");
                        Total_order_amnt = Util.parseDouble(jobjpay,"tot_amnt");

                        // Double concatenation keeps the decimal part. For example, an mrp of 250
                        // shows "₹ 250.0", and a tot_amnt of 249.5 shows "₹ 249.5".
                        ordered_amt.setText("₹ " + mrp);
                        total_disc.setText("- ₹ " + total_Discp);
                        dilvr_chrg.setText("₹ " + delv_chrg);
                        ordr_amt.setText("₹ " + Total_order_amnt);

                        String emoji = getEmojiByUnicode(0x1F389);
                        total_disc_rmrk.setText(emoji+"You have Saved"+" ₹ " + total_Discp+" on this order"+emoji);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LAUNCH_SECOND_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                String addedAddress = data.getStringExtra("added_address");
                try {
                    JSONObject jObjAddress = new JSONObject(addedAddress);
                    // The locality and landmark inputs appear only when the address has neither
                    // key. createOrderId then requires them, and onPaymentSuccess copies them into
                    // jsonAddress.
                    if(!jObjAddress.has("landmark") && !jObjAddress.has("locality")){
                        loc_ly.setVisibility(View.VISIBLE);
                        land_ly.setVisibility(View.VISIBLE);
                    }

                    setItemData(jObjAddress);
                    jsonAddress = jObjAddress;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Builds the address label from a picked address with more than one key. Name and mobile lead
     * only when both are non-blank. Locality and landmark are used only when both are non-blank,
     * otherwise the flat number is used. For example, locality "Ward 5", landmark "Temple", city
     * "Pune", pincode "411001", state "MH", with a blank name, gives "Ward 5 , Temple , Pune ,
     * 411001 , MH".
     */
    private void setItemData(JSONObject jObjAddress) {
        if (jObjAddress.length() > 1) {
            String address;
            if (!Util.parseString(jObjAddress, "receiver_name").trim().isEmpty() && !Util.parseString(jObjAddress, "receiver_mob_no").trim().isEmpty()) {
                address = Util.parseString(jObjAddress, "receiver_name") + " , " + Util.parseString(jObjAddress, "receiver_mob_no") + " , " + Util.parseString(jObjAddress, "flat_house_no") + " , ";
                if (!Util.parseString(jObjAddress, "locality").trim().isEmpty() && !Util.parseString(jObjAddress, "landmark").trim().isEmpty()) {
                    address += Util.parseString(jObjAddress, "locality")+ " , " + Util.parseString(jObjAddress, "landmark") + " , " + Util.parseString(jObjAddress, "city") + " , " + Util.parseString(jObjAddress, "pincode")  + " , " + Util.parseString(jObjAddress, "state");
                }
                else {
                    address += Util.parseString(jObjAddress, "flat_house_no") + " , " + Util.parseString(jObjAddress, "city") + " , " + Util.parseString(jObjAddress, "pincode")  + " , " + Util.parseString(jObjAddress, "state");
                }
            }
            else {
                if (!Util.parseString(jObjAddress, "locality").trim().isEmpty() && !Util.parseString(jObjAddress, "landmark").trim().isEmpty()) {
                    address = Util.parseString(jObjAddress, "locality")+ " , " + Util.parseString(jObjAddress, "landmark") + " , " + Util.parseString(jObjAddress, "city") + " , " + Util.parseString(jObjAddress, "pincode")  + " , " + Util.parseString(jObjAddress, "state");
                }
                else {
                    address = Util.parseString(jObjAddress, "flat_house_no") + " , " + Util.parseString(jObjAddress, "city") + " , " + Util.parseString(jObjAddress, "pincode") + " , " + Util.parseString(jObjAddress, "state");
                }
            }

            address_added.setText(address);
        }

    }

    /**
     * Opens Razorpay Checkout for the server-created order. "id" becomes the checkout's order_id
     * and "amount" is passed in paise as the server returned it. The customer's name, email and
     * mobile prefill the form. A failure while building the options, such as a missing "email_id",
     * shows a toast instead of opening checkout.
     */
    public void startPayment(JSONObject response) {
        final Activity activity = this;
        JSONObject jobjcustdtls = mainApp.getJoBJCustomer();

        Checkout checkout = new Checkout();
        String keyId = Util.parseString(response, "key_id");
        // The key id is set only when the reply includes one.
        if(!keyId.isEmpty()){
            checkout.setKeyID(keyId);
        }

        checkout.setImage(R.drawable.g2h_black_s);
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Example Merchant");
            options.put("description", "Order Payment");
            // The logo URL is built from the base "url" stored through DBUtilities plus a fixed
            // asset path.
            options.put("image", DBUtilities.getValue4Key("url") + "/CloZIFPOExtWebClient/assets_ifpo/img/atmanirbhar%20kisan.png");
            options.put("currency", "INR");
            options.put("order_id", Util.parseString(response, "id"));
            options.put("pre_seq_fmt_id", Util.parseString(response, "pre_seq_fmt_id"));
            options.put("pre_seq_no", Util.parseInt(response, "pre_seq_no"));
            options.put("theme.color", "#3399cc");
            ordered_amt.getText().toString();

            options.put("amount", Util.parseInt(response, "amount"));
            // The customer's name prefills the checkout; "name" stays the merchant's.
            options.put("prefill.name", jobjcustdtls.getString("cust_name"));
            options.put("prefill.email", jobjcustdtls.getString("email_id"));
            options.put("prefill.contact", jobjcustdtls.getString("mob_no"));

            JSONObject retryObj = new JSONObject();
            retryObj.put("enabled", true);
            // With retry enabled, Checkout lets the payer try again up to four times before the
            // result reaches onPaymentError.
            retryObj.put("max_count", 4);

            options.put("retry", retryObj);
            checkout.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Character.toChars turns one code point into one char, or two chars for code points above
     * U+FFFF, which the String then joins. The cart-data receiver uses this to add the emoji
     * around the savings text.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }
}
