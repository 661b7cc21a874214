/*
 * Runs the delivery checkout for a cart: it reloads the cart totals from a service, lets the
 * customer pick a delivery address, creates a payment order, opens Razorpay Checkout and then
 * records either the order or the payment failure. Every service call goes through
 * Util.callDirectComplexService. The replies for the cart data, the pre-order and the final order
 * come back as broadcasts whose action names end with TAG, and the receivers registered in
 * onCreate handle them. A place-order click leads to createOrderId, whose reply drives
 * startPayment, and Checkout then calls onPaymentSuccess or onPaymentError on this activity.
 * Total_order_amnt, jArryCateg and jsonAddress are shared across these steps, so the amount
 * charged and sent is whatever the cart-data reply last set, which is 0.0 until that reply
 * arrives.
 */
package com.miravio.ifpomarket.ifpoext.add_item_cart;

import android.annotation.SuppressLint;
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
 * Implements PaymentResultWithDataListener so that Checkout, opened in startPayment with this
 * activity, reports its outcome to onPaymentSuccess or onPaymentError.
 */
public class DelieveryCartItemActivity extends AppCompatActivity implements PaymentResultWithDataListener {
    // Log tag for debugging
    private static final String TAG = "DelieveryCartItemActivity";


    // Class variable declarations
    MainApplication mainApp;
    DBUtilities db;
    Activity act;
    TextView address_added;
    AppCompatButton place_order;
    TextInputEditText locality;
    TextInputEditText landmark;
    LinearLayoutCompat ly_prog;

    /**
     * These wrap the landmark and locality inputs. While both are visible, createOrderId requires
     * both inputs to be filled and onPaymentSuccess copies them into the address it sends.
     */
    TextInputLayout land_ly, loc_ly;
    TextView mrp_amt_discp, total_disc, dilvr_chrg, ordr_amt,total_disc_rmrk,ordered_amt;



    // Service name for complex service call
    String cmplx_list_service = "ifpo.send.orderData." + TAG;
    /**
     * Action name for the pre-order reply. Like the other action names it ends with TAG, so it is
     * specific to this class.
     */
    String cmplx_create_order_id_service="ifpo.send.createOrderIdData."+TAG;
    /**
     * Request code passed to startActivityForResult for the address screen and matched again in
     * onActivityResult.
     */
    int LAUNCH_SECOND_ACTIVITY = 1;

    /**
     * Cart items. They are first parsed from the itemArray extra, then replaced in createOrderId
     * by the application's cart list, and the payment callbacks read them from here.
     */
    JSONArray jArryCateg = new JSONArray();

    JSONObject jsonObject = new JSONObject();
    JSONObject jsonObjectdata = new JSONObject();
    // Selected delivery address
    JSONObject jsonAddress = new JSONObject();
    /**
     * Payable total taken from the cart-data reply's tot_amnt. It stays 0.0 until that reply
     * arrives, and createOrderId and onPaymentSuccess send whatever value it holds at that moment.
     */
    Double Total_order_amnt = 0.0;
    /**
     * The logged-in customer's _seq_no as text, read in onCreate; it stays empty if the key is
     * missing.
     */
    String _cust_seq_no = "";
    /**
     * Action name for the cart-data reply, which is the first receiver registered in onCreate.
     */
    String cmplx_get_cart_data_service = "ifpo.get.cartData." + TAG;
    /**
     * Last landmark and locality read from a chosen address. They persist across choices, so an
     * address without one of these keys leaves the earlier value in place.
     */
    String slandmark;
    String slocality;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   //Superclass method call

        setContentView(R.layout.activity_delievery_cart_item); // Set UI resource - layout file

        mainApp = ((MainApplication)getApplicationContext());  //Main App class variable assignment
        db = mainApp.getDB();                                  //Get (Local)Database object reference from Main App class
        act  =this;

        // Variable Id assignment
        address_added = findViewById(R.id.address_added);
        ordered_amt=findViewById(R.id.ordered_amt);
        ly_prog = findViewById(R.id.ly_prog);
        place_order = findViewById(R.id.place_order);
        locality = findViewById(R.id.locality);
        landmark = findViewById(R.id.landmark);
        land_ly=findViewById(R.id.land_ly);
        loc_ly=findViewById(R.id.loc_ly);
        mrp_amt_discp=findViewById(R.id.mrp_amt_discp);
        total_disc=findViewById(R.id.total_disc);
        dilvr_chrg=findViewById(R.id.dilvr_chrg);
        ordr_amt=findViewById(R.id.ordr_amt);
        total_disc_rmrk=findViewById(R.id.total_disc_rmrk);
        // Both extras are read without a null check: itemArray is the cart as a JSON array string,
        // and orderIdObj is a JSON object string.
        Bundle extras = getIntent().getExtras();

        String itemArray = extras.getString("itemArray");
        String orderIdObj = extras.getString("orderIdObj");
        try {


            // If itemArray is not valid JSON, the catch below is taken before the cart receiver is
            // registered or the cart request is sent.
            jArryCateg = new JSONArray(itemArray);
            //------------Get Cart Complex service------------------------------------------------//
            IntentFilter complexServiceReceiverFilter = new IntentFilter();
            complexServiceReceiverFilter.addAction(cmplx_get_cart_data_service);  //Service name inclusion as Action item in filter
            // Registered before the request goes out so the reply broadcast has a listener.
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
            ContextCompat.registerReceiver(this, ReceivefromGetCartData, complexServiceReceiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

            jsonObject = new JSONObject(orderIdObj);
            //---------------------------------------------------------------------------------------------//

            JSONObject jsonObjectNew = new JSONObject();
            // Each pass overwrites customer_seq_no, so the request carries the last item's value.
            // With an empty array the request object is sent empty.
            for (int i = 0; i < jArryCateg.length(); i++) { // loop for iterating array
                // Implicit conversion of JSONArray element into JSONObject ///
                jsonObjectdata = Util.parseJSONObject(jArryCateg, i);
                jsonObjectNew.put("customer_seq_no", Util.parseString(jsonObjectdata, "customer_seq_no"));

            }

            Util utils = new Util();

            // The reply arrives at ReceivefromGetCartData under cmplx_get_cart_data_service.
            utils
                    .callDirectComplexService(act, ly_prog, null, "get_cart_data", cmplx_get_cart_data_service, null, null, null, mainApp ,jsonObjectNew);




            Double gstAmount = Util.parseDouble(jsonObject, "ordered_amt");

            int itemCount = jArryCateg.length();

            Double discount = 0.0;
            Double mrp = 0.0;
            // With 3 items the label reads "MRP of (3) items :". The amounts themselves are filled
            // in by the cart-data receiver.
            mrp_amt_discp.setText("MRP of (" + itemCount + ") items :");


        } catch (JSONException e) {
            e.printStackTrace();
        }






        //------------Order Submit Complex service------------------------------------------------//
        IntentFilter complexServiceReceiverFilter = new IntentFilter();
        complexServiceReceiverFilter.addAction(cmplx_list_service);  //Service name inclusion as Action item in filter
        // Receiver for the final order reply, which is sent from onPaymentSuccess.
        ContextCompat.registerReceiver(this, ReceivefromComplexService, complexServiceReceiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        //---------------------------------------------------------------------------------------------//

        //------------Create Order Id Complex service------------------------------------------------//
        IntentFilter complexServiceReceiverFilter1 = new IntentFilter();
        complexServiceReceiverFilter1.addAction(cmplx_create_order_id_service);
        // Receiver for the pre-order reply, which starts the payment.
        ContextCompat.registerReceiver(this, ReceivefromCreateOrderId, complexServiceReceiverFilter1, ContextCompat.RECEIVER_NOT_EXPORTED);
        //---------------------------------------------------------------------------------------------//
        JSONObject joBJCustomer = mainApp.getJoBJCustomer();
        try {
            // getString throws when _seq_no is absent, which leaves _cust_seq_no empty for
            // syncSalesDataProgress.
            _cust_seq_no = joBJCustomer.getString("_seq_no");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        address_added.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentAddress = new Intent(DelieveryCartItemActivity.this, CustomerAddressActivity.class);
                // The chosen address comes back to onActivityResult under this request code.
                startActivityForResult(intentAddress, LAUNCH_SECOND_ACTIVITY);

            }
        });

        place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The address is validated first; the pre-order request is sent only after that.
                createOrderId();


            }
        });

        // The address list request is sent before setdefaultAddress runs, but setdefaultAddress
        // reads whatever list the application holds at this point.
        syncSalesDataProgress();
        setdefaultAddress();

    }

    /**
     * Shows the customer's default address from the application's address list and makes it the
     * delivery address. If several entries are marked Yes, the last one wins. If no entry is
     * marked, the text keeps its layout value. If the list is null, the placeholder is shown, and
     * createOrderId treats the placeholder as no address.
     */
    private void setdefaultAddress() {

        JSONArray jArryList = mainApp.getjArryAddresslist();
        if (jArryList != null) {
            for (int i = 0; i < jArryList.length(); i++) {

                JSONObject jsonObject = Util.parseJSONObject(jArryList, i);
                if (Util.parseString(jsonObject, "default_address").equalsIgnoreCase("Yes")) {
                    jsonAddress = jsonObject;

                    String receiver_name = Util.parseString(jsonObject, "receiver_name");
                    String house_no = Util.parseString(jsonObject, "flat_house_no");
                    String landmark = Util.parseString(jsonObject, "landmark");


                    String pincode = Util.parseString(jsonObject, "pincode");
                    String city = Util.parseString(jsonObject, "city");
                    String state = Util.parseString(jsonObject, "state");

                    // For example, name R, house 12, landmark Park, pincode 100, city C and state
                    // S give "R , 12 , Park , 100 , C , S".
                    String address_set = receiver_name + " , " + house_no + " , " + landmark + " , " + pincode + " , " + city + " , " + state;
                    address_added.setText(address_set);

                }


            }

        } else {

            address_added.setText("Click to Select Address");

        }

    }




    // Customer address list sync via Complex service call
    public void syncSalesDataProgress() {

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("customer_seq_no", _cust_seq_no);
            Util utils = new Util();

            // Unlike the other calls, this passes null where they pass ly_prog and a broadcast
            // action, so none of this activity's receivers is bound to its reply.
            utils.callDirectComplexService(act, null, null, "get_customer_address_list_data", null, null, null, null, mainApp, jsonObject);
        } catch (Exception e) {

            e.printStackTrace();
        }


    }





    // Payment success call back method
    @SuppressLint("LongLogTag")
    @Override
    public void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData) {
        // Builds the sales order from the cart, the customer, the address and the three Razorpay
        // values, then sends it. The reply goes to ReceivefromComplexService.
        try {
            Toast.makeText(this, "Payment Successful", Toast.LENGTH_SHORT).show();
            JSONObject jsonObject = new JSONObject();
            Double gstAmount = 0.0;
            JSONArray cateItemJArr = new JSONArray();
            String kin_nos = "";
            // Each item gets item_wise_ordered_amount copied from its final_price before it is
            // added to the order list. kin_nos keeps the kin_no of the last item that has one.
            for (int i = 0; i < jArryCateg.length(); i++) {

                try {
                    jsonObject = jArryCateg.getJSONObject(i);
                    if (jsonObject.has("kin_no")) {

                        kin_nos = Util.parseString(jsonObject, "kin_no");


                    }
                    jsonObject.put("item_wise_ordered_amount", Util.parseDouble(jsonObject, "final_price"));
                    cateItemJArr.put(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // After the loop, jsonObject is the last cart item, and the seller fields below are
            // read from it. With an empty cart it stays empty and getInt throws, which skips the
            // rest of this block, but the order is still sent with the fields built so far.
            JSONObject jsonOrder = new JSONObject();
            JSONObject joBJCustomer = mainApp.getJoBJCustomer();
            try {



                    jsonOrder.put("customer_seq_no", joBJCustomer.getInt("_seq_no"));


                if (!kin_nos.isEmpty()) {

                    jsonOrder.put("kin_no", kin_nos);
                    jsonOrder.put("seller_seq_no", jsonObject.getInt("_seller_seq_no"));
                    jsonOrder.put("seller_name", jsonObject.getString("cust_name"));

                }

                jsonOrder.put("customer_name", joBJCustomer.getString("cust_name"));
                jsonOrder.put("customer_mob_no", joBJCustomer.getString("mob_no"));
                // The amount is sent as text; for example, 250.5 becomes "250.5".
                jsonOrder.put("ordered_amt", String.valueOf(Total_order_amnt));
                // One epoch-millisecond reading is used for both updt_ts and order_ts, while ts
                // takes a fresh reading.
                long updt_ts = new Date().getTime();
                String format = "dd/MM/yyyy HH:mm:ss";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
                Date date = new Date();
                // Uses the pattern dd/MM/yyyy HH:mm:ss in the device's default time zone and
                // locale.
                String date_updt_ts_formated = simpleDateFormat.format(date);

                jsonOrder.put("dateTime", date_updt_ts_formated);
                jsonOrder.put("updt_ts", updt_ts);
                jsonOrder.put("order_ts", updt_ts);
                jsonOrder.put("order_date", date_updt_ts_formated);

                jsonOrder.put("tenant", this.getBaseContext().getResources().getString(R.string.tenant));
                jsonOrder.put("ts", (new Date()).getTime());
                // Sent only when the selected address has more than one field. Locality and
                // landmark are taken from the inputs only when those inputs are shown.
                if (jsonAddress.length() > 1) {
                    if(land_ly.getVisibility()==View.VISIBLE && loc_ly.getVisibility()==View.VISIBLE) {
                        jsonAddress.put("locality", locality.getText().toString());
                        jsonAddress.put("landmark", landmark.getText().toString());
                    }


                    // The address is sent as its JSON text, not as a nested object.
                    jsonOrder.put("delivery_location", "" + jsonAddress);
                }
                jsonOrder.put("ordered_item", cateItemJArr);
                jsonOrder.put("seller_seq_no", jsonObject.getInt("_seller_seq_no"));
                jsonOrder.put("seller_name", jsonObject.getString("cust_name"));
                jsonOrder.put("seller_mob_no", jsonObject.getString("mob_no"));

                jsonOrder.put("pay_mode", "Razor Pay");
                // paymentData.getData() supplies the payment id, order id and signature that
                // Checkout returned.
                jsonOrder.put("razorpay_payment_id", paymentData.getData().getString("razorpay_payment_id"));
                jsonOrder.put("razorpay_order_id", paymentData.getData().getString("razorpay_order_id"));
                jsonOrder.put("razorpay_signature", paymentData.getData().getString("razorpay_signature"));



            JSONObject jsonObjectForReg_type = mainApp.getJoBJCustomer();
            String reg_type = Util.parseString(jsonObjectForReg_type, "reg_type");
            // For reg_type M the customer's tenant and member fields are added. This runs after
            // the seller block, so the customer's kin_no replaces any item kin_no put above.
            if (!reg_type.isEmpty() && reg_type.equalsIgnoreCase("M")) {
                String ifpo_tenant_id = Util.parseString(jsonObjectForReg_type, "ifpo_tenant_id");
                int ifpo_teneant_no = Util.parseInt(jsonObjectForReg_type, "ifpo_teneant_no");
                String kin_no = Util.parseString(jsonObjectForReg_type, "kin_no");
                int membr_id = Util.parseInt(jsonObjectForReg_type, "membr_id");

                try {
                    jsonOrder.put("ifpo_tenant_id", ifpo_tenant_id);
                    jsonOrder.put("ifpo_teneant_no", ifpo_teneant_no);
                    jsonOrder.put("kin_no", kin_no);
                    jsonOrder.put("membr_id", membr_id);




                } catch (JSONException e) {
                    e.printStackTrace();
                }

             }

        }catch (Exception e) {
            e.printStackTrace();
        }

            try {
                String reg_type = Util.parseString(mainApp.getJoBJCustomer(), "reg_type");


                Util utils = new Util();

                // Sent under cmplx_list_service, so ReceivefromComplexService shows the result and
                // moves on to the orders screen.
                utils.callDirectComplexService(act, ly_prog, null, "g2h_crete_sales_order_details", cmplx_list_service, null, null, null, mainApp, jsonOrder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentSuccess", e);
        }

    }

    // Payment failure call back method
    @SuppressLint("LongLogTag")
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        try {
            // s is parsed as JSON holding an error object. If it is not, the outer catch logs the
            // exception, and neither the toast nor the failure record follows.
            String error_msg = Util.parseString(new JSONObject(s).getJSONObject("error"), "description");

            Toast.makeText(this, "Payment failed: " + error_msg, Toast.LENGTH_LONG).show();
            JSONObject jsonObject = new JSONObject();
            // The loop leaves the last cart item in jsonObject, and its seller fields are used
            // below. An empty cart makes those getInt and getString calls throw, so no record is
            // sent.
            for (int ind = 0; ind < jArryCateg.length(); ind++) {
                try {
                    jsonObject = jArryCateg.getJSONObject(ind);
                    if (jsonObject.has("kin_no")) {

                        String kin_nos = Util.parseString(jsonObject, "kin_no");


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject custObjData = new JSONObject();
            custObjData = mainApp.getJoBJCustomer();


            long updt_ts = new Date().getTime();
            String format = "dd/MM/yyyy HH:mm:ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            Date date = new Date();
            String date_updt_ts_formated = simpleDateFormat.format(date);
            // The raw error text, the PaymentData object and the whole cart array are sent along
            // with the customer object, keeping the failed attempt as it was.
            JSONObject jsonObjectForPayFail = new JSONObject();
            try {
                jsonObjectForPayFail.put("error_code", i);
                jsonObjectForPayFail.put("error_message", s);
                jsonObjectForPayFail.put("error_object", paymentData);
                jsonObjectForPayFail.put("dateTime", date_updt_ts_formated);
                jsonObjectForPayFail.put("updt_ts", updt_ts);
                jsonObjectForPayFail.put("order_ts", updt_ts);
                jsonObjectForPayFail.put("order_date", date_updt_ts_formated);
                jsonObjectForPayFail.put("tenant", this.getBaseContext().getResources().getString(R.string.tenant));
                jsonObjectForPayFail.put("ts", (new Date()).getTime());
                if (jsonAddress.length() > 1) {
                    jsonObjectForPayFail.put("delivery_location", "" + jsonAddress);
                }
                jsonObjectForPayFail.put("ordered_item", jArryCateg);
                jsonObjectForPayFail.put("pay_mode", "Razor_pay");
                jsonObjectForPayFail.put("seller_seq_no", jsonObject.getInt("_seller_seq_no"));
                jsonObjectForPayFail.put("seller_name", jsonObject.getString("cust_name"));
                jsonObjectForPayFail.put("seller_mob_no", jsonObject.getString("mob_no"));
                jsonObjectForPayFail.put("cust_obj", custObjData);

                Util utils = new Util();


                // No action name is passed, so no receiver in this activity handles the reply.
                utils.callDirectComplexService(act, ly_prog, null, "g2h_payment_failed_order", null, null, null, null, mainApp, jsonObjectForPayFail);


            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }
    /**
     * Checks the address inputs, then sends the pre-order request whose reply starts the payment.
     * Any failed check shows a Snackbar and returns without sending a request.
     */
    private void createOrderId() {
        String address = address_added.getText().toString();
        String land_mark = landmark.getText().toString();
        String loca = locality.getText().toString();

        // The placeholder text set by setdefaultAddress counts as no address; the comparison
        // ignores case.
        if (address.isEmpty() || address.equalsIgnoreCase("Click to Select Address")) {
            String customMessage = "Please Add Delivery Address";
            int duration = Snackbar.LENGTH_SHORT;

            Snackbar.make(findViewById(android.R.id.content), customMessage, duration).show();
            return;
        }
        // Landmark and locality are required only while both inputs are visible. onActivityResult
        // makes them visible for an address that holds neither key.
        if(land_ly.getVisibility()==View.VISIBLE && loc_ly.getVisibility()==View.VISIBLE) {
            if (land_mark.isEmpty()) {

                String customMessage = "Please Enter Landmark ";
                int duration = Snackbar.LENGTH_SHORT;

                Snackbar.make(findViewById(android.R.id.content), customMessage, duration).show();
                return;
            }

            if (loca.isEmpty()) {

                String customMessage = "Please Enter Locality ";
                int duration = Snackbar.LENGTH_SHORT;

                Snackbar.make(findViewById(android.R.id.content), customMessage, duration).show();
                return;

            }
        }
        JSONObject jsonObject = new JSONObject();

        // The cart is taken from the application, which ReceivefromGetCartData sets when its reply
        // has items. This replaces the array parsed from the extras, and it is what the payment
        // callbacks then use.
        jArryCateg = mainApp.getjArryCartItem();
        String kin_nos = "";
        // As in the payment callbacks, kin_nos ends as the kin_no of the last item that has one,
        // and jsonObject ends as the last item.
        for (int i = 0; i < jArryCateg.length(); i++) {

            try {
                jsonObject = jArryCateg.getJSONObject(i);
                if (jsonObject.has("kin_no")) {

                    kin_nos = Util.parseString(jsonObject, "kin_no");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        JSONObject jsonObjcreateorder = new JSONObject();
        JSONObject joBJCustomer = mainApp.getJoBJCustomer();
        String reg_type = Util.parseString(joBJCustomer, "reg_type");
        // Member fields are put first, so an item kin_no put below replaces the customer's kin_no.
        // This is the reverse of the order in onPaymentSuccess.
        if (!reg_type.isEmpty() && reg_type.equalsIgnoreCase("M")) {
            String ifpo_tenant_id = Util.parseString(joBJCustomer, "ifpo_tenant_id");
            int ifpo_teneant_no = Util.parseInt(joBJCustomer, "ifpo_teneant_no");
            String kin_no = Util.parseString(joBJCustomer, "kin_no");
            int membr_id = Util.parseInt(joBJCustomer, "membr_id");

            try {
                jsonObjcreateorder.put("ifpo_tenant_id", ifpo_tenant_id);
                jsonObjcreateorder.put("ifpo_teneant_no", ifpo_teneant_no);
                jsonObjcreateorder.put("kin_no", kin_no);
                jsonObjcreateorder.put("membr_id", membr_id);




            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // A missing customer or seller key throws and skips the remaining fields, yet the
            // request is still sent below.
            jsonObjcreateorder.put("customer_seq_no", joBJCustomer.getInt("_seq_no"));
            if (!kin_nos.isEmpty()) {

                jsonObjcreateorder.put("kin_no", kin_nos);
                jsonObjcreateorder.put("seller_seq_no", jsonObject.getInt("_seller_seq_no"));
                jsonObjcreateorder.put("seller_name", jsonObject.getString("cust_name"));


            }
            jsonObjcreateorder.put("customer_name", joBJCustomer.getString("cust_name"));
            jsonObjcreateorder.put("customer_mob_no", joBJCustomer.getString("mob_no"));

            jsonObjcreateorder.put("ordered_amt", String.valueOf(Total_order_amnt));
            jsonObjcreateorder.put("pay_mode", "Razorpay");

            // Converts to paise by multiplying by 100 and truncating; for example, 250.5 gives
            // 25050. If no cart reply has arrived yet, the amount is 0.
            int paise = (int) (Total_order_amnt * 100); // relevant value in paise
            jsonObjcreateorder.put("currency", "INR");
            jsonObjcreateorder.put("amount",paise);
        } catch (Exception e) {
            e.printStackTrace();
        }



        try {


            Util utils = new Util();

            // The reply arrives at ReceivefromCreateOrderId under cmplx_create_order_id_service.
            utils.callDirectComplexService(act, ly_prog, null, "g2h_create_pre_order_details", cmplx_create_order_id_service, null, null, null, mainApp, jsonObjcreateorder);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

        //Broadcast Receiver method for Create order id complex service
        private BroadcastReceiver ReceivefromCreateOrderId = new BroadcastReceiver() {

            // Opens payment only when the reply has a non-empty allentity object. A null response,
            // a reply without allentity or an empty one does nothing visible.
            @Override
            public void onReceive(Context context, Intent intent)  {

                // Function body start - Nested

                JSONObject jsonObjAllEntities = new JSONObject();

                try {

                    // MSvc Response object receipt re-construction - start
                    String strAllEntities = intent.getStringExtra("response");

                    if (strAllEntities != null) {  // Non-Empty Input String check for msvc response
                        JSONObject jObjRes = new JSONObject(strAllEntities);
                        // Check for Service call Success or Failure
                        if (jObjRes.has("allentity")) {  // Success response present

                            jsonObjAllEntities = Util.parseJSONObject(jObjRes, "allentity");

                            if( jsonObjAllEntities.length() > 0) { // All entities body present in response

                                // The allentity object carries the key_id, id, amount and
                                // pre-order fields that startPayment reads.
                                startPayment(jsonObjAllEntities); // Payment options display start

                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Function body end - Nested

            }
        };



    // Broadcast Receiver method for order submit complex service
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {

        // Handles the final order reply. Success closes this screen and opens
        // CustomerMyOrderActivity, an error shows its text, and any other reply, including a null
        // one, shows a retry message.
        @Override
        public void onReceive(Context context, Intent intent) {   // Function body start - Complex Service Response consume

            try {


                String strAllEntities = intent.getStringExtra("response");
                // MSvc Response object receipt re-construction - start
                if (strAllEntities != null) {  // Non-Empty Input String check for msvc response

                    org.json.JSONObject jObjRes = new org.json.JSONObject(strAllEntities);
                    if (jObjRes.has("allentity")) {
                        // allentity is read as a string and parsed again, so it must be an object
                        // or its JSON text. Anything else throws, and then only the stack trace is
                        // printed.
                        org.json.JSONObject jsonObjAllEntities = new org.json.JSONObject(jObjRes.getString("allentity"));

                        if (jsonObjAllEntities.has("success")) {

                            Toast.makeText(context, "Order Placed Successfully", Toast.LENGTH_SHORT).show();
                            try {
                                finish();

                                startActivity(new Intent(DelieveryCartItemActivity.this, CustomerMyOrderActivity.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;

                        } else if (jsonObjAllEntities.has("error")) {
                            String err_msg = jsonObjAllEntities.getString("error");
                            Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();

                            return;
                        }
                    }
                }

                Toast.makeText(context, "Please Try Again", Toast.LENGTH_SHORT).show();
                return;

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Function body end - Complex Service Complex Service Response consume

        }
    };
    // Broadcast Receiver method ifpo member order submit complex service
    private BroadcastReceiver ReceivefromComplexServiceMYFPO = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {   // Function body start - Complex Service Response consume

            try {


                String strAllEntities = intent.getStringExtra("response");
                // MSvc Response object receipt re-construction - start
                if (strAllEntities != null) {  // Non-Empty Input String check for msvc response

                    org.json.JSONObject jObjRes = new org.json.JSONObject(strAllEntities);
                    if (jObjRes.has("allentity")) {
                        org.json.JSONObject jsonObjAllEntities = new org.json.JSONObject(jObjRes.getString("allentity"));

                        if (jsonObjAllEntities.has("success")) {

                            Toast.makeText(context, "Order Placed Successfully", Toast.LENGTH_SHORT).show();
                            try {
                                finish();

                                startActivity(new Intent(DelieveryCartItemActivity.this, CustomerMyOrderActivity.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return;

                        } else if (jsonObjAllEntities.has("error")) {
                            String err_msg = jsonObjAllEntities.getString("error");
                            Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();

                            return;
                        }
                    }
                }

                Toast.makeText(context, "Please Try Again", Toast.LENGTH_SHORT).show();
                return;

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Function body end - Complex Service Complex Service Response consume

        }
    };
    /**
     * Payment details from the latest cart-data reply.
     */
    JSONObject jobjpay = new JSONObject();
    private BroadcastReceiver ReceivefromGetCartData = new BroadcastReceiver() {

        // Updates the stored cart and the price summary from the cart-data reply.
        @Override
        public void onReceive(Context context, Intent intent) {

            // Function body start - Nested

            JSONObject jsonObjAllEntities = new JSONObject();

            try {

                // MSvc Response object receipt re-construction - start
                String strAllEntities = intent.getStringExtra("response");

                if (strAllEntities != null) {  // Non-Empty Input String check for msvc response
                    JSONObject jObjRes = new JSONObject(strAllEntities);
                    // Check for Service call Success or Failure
                    if (jObjRes.has("allentity")) {  // Success response present

                        jsonObjAllEntities = Util.parseJSONObject(jObjRes, "allentity");

                        JSONArray jsonDataList = Util.parseJSONArray(jsonObjAllEntities, "data");
                        // An empty data list leaves the application's cart as it was, yet the
                        // totals below are still replaced.
                        if (jsonDataList.length() > 0) {  // Entity objects body present in response
                            mainApp.setjArryCartItem(jsonDataList);
                        }

                        Double mrp_amount = 0.0, tot_packgng_dlvry_chrg_mrp = 0.0, total_discount = 0.0;

                        jobjpay = Util.parseJSONObject(jsonObjAllEntities,"paymnt_dtls");
                        total_discount = Util.parseDouble(jobjpay, "disc");
                        mrp_amount = Util.parseDouble(jobjpay, "mrp");
                        tot_packgng_dlvry_chrg_mrp  = Util.parseDouble(jobjpay, "delv_chrg");
                        // This is the only place Total_order_amnt is set, so createOrderId and
                        // onPaymentSuccess charge and report this value.
                        Total_order_amnt  = Util.parseDouble(jobjpay, "tot_amnt");
                        // Doubles print in Java's default form; for example, 150.0 shows as "₹
                        // 150.0".
                        ordered_amt.setText("₹ "+mrp_amount);
                        total_disc.setText("- ₹ "+total_discount);
                        dilvr_chrg.setText("₹ "+tot_packgng_dlvry_chrg_mrp);
                        ordr_amt.setText("₹ "+Total_order_amnt);

                        // getEmojiByUnicode turns the code point into a string, which is placed at
                        // both ends of the savings line.
                        String emoji = getEmojiByUnicode(0x1F389);
                        total_disc_rmrk.setText(emoji+"You have Saved ₹ "+total_discount+" on this order"+emoji);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Function body end - Nested

        }
    };
    /**
     * Opens Razorpay Checkout for the pre-order reply; the outcome comes back to onPaymentSuccess
     * or onPaymentError.
     */
    public void startPayment(JSONObject jasonObject) {
        JSONObject joBJCustomer = mainApp.getJoBJCustomer();
        final Activity activity = this;
        final Checkout co = new Checkout();
       String key_id = Util.parseString(jasonObject, "key_id");
        // key_id is set only when the reply contains a non-empty one.
        if (!key_id.isEmpty()) {

            co.setKeyID(key_id);
        }
        co.setImage(R.drawable.g2h_black_s);

        try {
            JSONObject options = new JSONObject();
            options.put("name", "Acme Traders");
            options.put("description", "Order Payment");
            options.put("image", DBUtilities.getValue4Key("url") + "/CloZIFPOExtWebClient/assets_ifpo/img/atmanirbhar%20kisan.png");
            options.put("currency", "INR");
            // order_id is the reply's id, which ties the payment to the pre-order. The amount
            // below is likewise the reply's amount, not Total_order_amnt.
            options.put("order_id",  Util.parseString(jasonObject, "id"));
            options.put("pre_seq_fmt_id",  Util.parseString(jasonObject, "pre_seq_fmt_id"));
            options.put("pre_seq_no",  Util.parseInt(jasonObject, "pre_seq_no"));
            options.put("theme.color", "#3399cc");
            String amountString = String.valueOf(Total_order_amnt);
            options.put("amount",Util.parseInt(jasonObject, "amount"));
            // The customer's name prefills the checkout; "name" stays the merchant's.
            options.put("prefill.name", joBJCustomer.getString("cust_name"));

            // getString throws if the customer has no email_id or mob_no, so Checkout does not
            // open and the error toast is shown instead.
            options.put("prefill.email", joBJCustomer.getString("email_id"));
            options.put("prefill.contact",joBJCustomer.getString("mob_no"));
            JSONObject retryObj = new JSONObject();
            retryObj.put("enabled", true);
            // Lets Checkout allow up to 4 retries within the same session.
            retryObj.put("max_count", 4);
            options.put("retry", retryObj);
            co.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    //Emoji code
    public String getEmojiByUnicode(int unicode) {
        // Character.toChars gives one char, or a surrogate pair for a code point above the basic
        // plane, so any valid code point becomes a one-symbol string. An invalid code point throws
        // IllegalArgumentException.
        return new String(Character.toChars(unicode));
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the address screen's OK result is handled; any other result leaves the address as
        // it was.
        if (requestCode == LAUNCH_SECOND_ACTIVITY) {
            if(resultCode == RESULT_OK){
                String strDataReceived = data.getStringExtra("added_address");

                try {
                    JSONObject jsonObjectForAddress = new JSONObject(strDataReceived);
                    // An address with neither landmark nor locality makes both inputs visible so
                    // the customer can enter them. Otherwise their visibility is left as it is.
                    if (jsonObjectForAddress.has("landmark") || jsonObjectForAddress.has("locality")){

                    }else{
                        loc_ly.setVisibility(View.VISIBLE);
                        land_ly.setVisibility(View.VISIBLE);
                    }
                    setItemData(jsonObjectForAddress);
                    // Stored after it is displayed, so the payment callbacks send this address.
                    // onPaymentSuccess adds the input values when the inputs are visible.
                    jsonAddress = jsonObjectForAddress;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Builds the displayed address text and records its landmark and locality. Objects with one
     * field or none are ignored, the same size check the payment callbacks use before sending the
     * address.
     */
    private void setItemData(JSONObject jsonObjectForAddress) {

        if(jsonObjectForAddress.length() > 1){
            String address = "";
            // Receiver name and mobile lead the text only when both are non-blank.
            if(!Util.parseString(jsonObjectForAddress, "receiver_name").trim().isEmpty() && !Util.parseString(jsonObjectForAddress, "receiver_mob_no").trim().isEmpty()){
                address = Util.parseString(jsonObjectForAddress, "receiver_name") + " , " + Util.parseString(jsonObjectForAddress, "receiver_mob_no")  + " , " + Util.parseString(jsonObjectForAddress, "flat_house_no")  + " , ";
                if(!Util.parseString(jsonObjectForAddress, "locality").trim().isEmpty() && !Util.parseString(jsonObjectForAddress, "landmark").trim().isEmpty()){
                    address = address  + Util.parseString(jsonObjectForAddress, "locality") + " , ";
                    address = address  + Util.parseString(jsonObjectForAddress, "landmark") + " , " + Util.parseString(jsonObjectForAddress, "city") + " , " + Util.parseString(jsonObjectForAddress, "pincode")  + " , " + Util.parseString(jsonObjectForAddress, "state");
                }else {
                    address = address  +  Util.parseString(jsonObjectForAddress, "flat_house_no") + " , " + Util.parseString(jsonObjectForAddress, "city") + " , " + Util.parseString(jsonObjectForAddress, "pincode")  + " , " + Util.parseString(jsonObjectForAddress, "state");
                }

            }else {

                // For example, locality L, landmark M, city C, pincode P and state S give "L , M ,
                // C , P , S". If either of the first two is blank, the text uses flat_house_no,
                // city, pincode and state instead.
                if(!Util.parseString(jsonObjectForAddress, "locality").trim().isEmpty() && !Util.parseString(jsonObjectForAddress, "landmark").trim().isEmpty()){
                    address = Util.parseString(jsonObjectForAddress, "locality") + " , ";
                    address = address  + Util.parseString(jsonObjectForAddress, "landmark") + " , " + Util.parseString(jsonObjectForAddress, "city") + " , " + Util.parseString(jsonObjectForAddress, "pincode")  + " , " + Util.parseString(jsonObjectForAddress, "state");
                }else {
                    address = Util.parseString(jsonObjectForAddress, "flat_house_no") + " , " + Util.parseString(jsonObjectForAddress, "city") + " , " + Util.parseString(jsonObjectForAddress, "pincode")  + " , " + Util.parseString(jsonObjectForAddress, "state");
                }
            }

            address_added.setText(address);
            if(jsonObjectForAddress.has("landmark")){
                slandmark = Util.parseString(jsonObjectForAddress, "landmark");
            }
            if(jsonObjectForAddress.has("locality")) {
                slocality = Util.parseString(jsonObjectForAddress, "locality");

            }

            // Fills the inputs from the stored values only while both are shown, so the customer
            // sees and can edit what will be sent.
            if(land_ly.getVisibility()==View.VISIBLE && loc_ly.getVisibility()==View.VISIBLE) {
                locality.setText(slocality);
                landmark.setText(slandmark);
            }
        }
    }


}
