/*
 * This fragment is a delivery checkout for an item list passed in the host activity's extras. It
 * shows the order amount and a delivery address, taken from the saved default or chosen in the
 * address screen. Placing the order sends a pre-order request, and the reply broadcast opens
 * Razorpay Checkout. The payment callbacks then post either the sales order or a failed-payment
 * record. The item array, the chosen address and the displayed amount are shared between these
 * steps. onCreate must set act, ctx and mainApp before onCreateView registers the two reply
 * receivers, and onDestroyView unregisters them.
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Razorpay result listener, so onPaymentSuccess and onPaymentError below are the
 * two ends of the checkout started in startPayment.
 */
public class MyFPODelieveryCartItemFragment extends Fragment  implements PaymentResultWithDataListener {
    /**
     * address_added is both the address display and the tap target for the picker, and
     * createOrderId reads its text to decide whether an address has been chosen.
     */
    TextView address_added, ordered_amt;


    AppCompatButton place_order;
    Activity act;
    Context ctx;
    private static final String TAG = "MyMarketDelieveryCartItemFragment";
    LinearLayoutCompat ly_prog;
    /**
     * Item array from the launch extras; it is scanned for kin_no and seller fields and sent whole
     * as ordered_item.
     */
    JSONArray jArryCateg = new JSONArray();
    MainApplication mainApp;
    DBUtilities db;
    /**
     * Order object from the launch extras; only its ordered_amt is read, to fill the amount text.
     */
    JSONObject jsonObject = new JSONObject();
    /**
     * Delivery address, set by setdefaultAddress or by the picker result; it is sent as
     * delivery_location only when it holds more than one key.
     */
    JSONObject jsonAddress = new JSONObject();
    /**
     * These actions are registered as receiver filters and also handed to
     * callDirectComplexService, so the matching reply is expected under the same string.
     */
    String cmplx_list_service_myfpo = "ifpo.send.MemberorderData.DelieveryCartItemActivity";
    String cmplx_create_order_id_service = "ifpo.send.createOrderIdData.DelieveryCartItemActivity";
    /**
     * Request code for the address picker, matched again in onActivityResult.
     */
    int LAUNCH_SECOND_ACTIVITY = 1;
    /**
     * Stays empty if the customer object has no _seq_no, and syncSalesDataProgress then sends an
     * empty customer number.
     */
    String _cust_seq_no = "";
    /**
     * Locality and landmark inputs, with their layouts shown only after a picked address carries
     * neither key.
     */
    TextInputEditText locality, landmark;
    TextInputLayout  land_ly,loc_ly;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_member_delivery_cart_items, container, false);
        address_added = view.findViewById(R.id.address_added);
        ordered_amt = view.findViewById(R.id.ordered_amt);
        ly_prog = view.findViewById(R.id.ly_prog);
        place_order = view.findViewById(R.id.place_order);
        locality = view.findViewById(R.id.locality);
        landmark = view.findViewById(R.id.landmark);
        land_ly = view.findViewById(R.id.land_ly);
        loc_ly = view.findViewById(R.id.loc_ly);

        // Receivers are registered on the host activity, not the fragment, and are not exported,
        // so only this app's broadcasts reach them; onDestroyView must unregister them from the
        // same act.
        IntentFilter filter = new IntentFilter();
        filter.addAction(cmplx_list_service_myfpo);
        ContextCompat.registerReceiver(act, ReceivefromComplexServiceMYFPO, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filtercr = new IntentFilter();
        filtercr.addAction(cmplx_create_order_id_service);
        ContextCompat.registerReceiver(act, ReceivefromCreateOrderId, filtercr, ContextCompat.RECEIVER_NOT_EXPORTED);

        //Customer Object
        JSONObject cust_obj = mainApp.getJoBJCustomer();
        // A missing _seq_no is only logged, and _cust_seq_no keeps its empty default.
        try {
            _cust_seq_no = cust_obj.getString("_seq_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The picker returns its result to onActivityResult under LAUNCH_SECOND_ACTIVITY.
        address_added.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, CustomerAddressActivity.class);
                startActivityForResult(intent, LAUNCH_SECOND_ACTIVITY);
            }
        });

        // Placing an order only requests an order id; payment starts when that reply arrives in
        // ReceivefromCreateOrderId.
        place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrderId();
            }
        });

        // Passes null where the other service calls pass a reply action, so no receiver here
        // handles this answer.
        syncSalesDataProgress();

        // Runs after the views are bound because it writes to address_added.
        setdefaultAddress();

        //get extras passed with the launching intent
        Bundle bundle = act.getIntent().getExtras();
        // Only a launch whose message extra equals MyFpo loads the cart, and the extras bundle is
        // expected to be present.
        if (bundle.getString("message").equals("MyFpo")) {
            String ItemArray = bundle.getString("itemArray");
            String ordid = bundle.getString("orderIdObj");

            try {
                jArryCateg = new JSONArray(ItemArray);
                jsonObject = new JSONObject(ordid);
                // For an ordered_amt of 250 the text shows "250", which createOrderId later reads
                // back and multiplies by 100.
                int ord_amt = Util.parseInt(jsonObject, "ordered_amt");
                ordered_amt.setText(String.valueOf(ord_amt));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Any other launch leaves the item array empty and the amount text as inflated.
            Toast.makeText(ctx, "Check Place Order Market-Purchase", Toast.LENGTH_SHORT).show();
        }


        return view;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx is the application context and is cast to MainApplication, so the app's Application
        // class must be that type.
        ctx = getActivity().getApplicationContext();
        act = getActivity();
        mainApp = (MainApplication) getActivity().getApplicationContext();
        db = mainApp.getDB();
        mainApp = (MainApplication) ctx;
    }

    /**
     * Builds a one-line address joined by " , " and shows it. An object with one key or none is
     * ignored and the old text stays. Example: name A, mobile 9, flat 12, blank landmark gives "A
     * , 9 , 12 , city , pincode , state".
     */
    private void setItemData(JSONObject obj_add) {

        if (obj_add.length() > 1) {
            String rec_add = "";
            //receiver add
            if (!Util.parseString(obj_add, "receiver_name").trim().isEmpty() && !Util.parseString(obj_add, "receiver_mob_no").trim().isEmpty()) {
                rec_add = Util.parseString(obj_add, "receiver_name") + " , " + Util.parseString(obj_add, "receiver_mob_no") + " , " +
                        Util.parseString(obj_add, "flat_house_no") + " , ";
                // Locality and landmark are used only as a pair; if either is blank, both are left
                // out.
                if (!Util.parseString(obj_add, "locality").trim().isEmpty() && !Util.parseString(obj_add, "landmark").trim().isEmpty()) {
                    rec_add = rec_add + Util.parseString(obj_add, "locality") + " , ";
                    rec_add = rec_add + Util.parseString(obj_add, "landmark") + " , " +
                            Util.parseString(obj_add, "city") + " , " +
                            Util.parseString(obj_add, "pincode") + " , " +
                            Util.parseString(obj_add, "state");

                } else {
                    rec_add = rec_add +
                            Util.parseString(obj_add, "city") + " , " +
                            Util.parseString(obj_add, "pincode") + " , " +
                            Util.parseString(obj_add, "state");
                }
            } else {
                // Without receiver details the text begins at locality, or at flat_house_no when
                // the pair is incomplete.
                if (!Util.parseString(obj_add, "locality").trim().isEmpty() && !Util.parseString(obj_add, "landmark").trim().isEmpty()) {
                    rec_add = Util.parseString(obj_add, "locality") + " , ";
                    rec_add = rec_add + Util.parseString(obj_add, "landmark") + " , " +
                            Util.parseString(obj_add, "city") + " , " +
                            Util.parseString(obj_add, "pincode") + " , " +
                            Util.parseString(obj_add, "state");
                } else {
                    rec_add = Util.parseString(obj_add, "flat_house_no") + " , " +
                            Util.parseString(obj_add, "city") + " , " +
                            Util.parseString(obj_add, "pincode") + " , " +
                            Util.parseString(obj_add, "state");
                }
            }

            address_added.setText(rec_add);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registrations in onCreateView, which runs again whenever the view is
        // recreated.
        act.unregisterReceiver(ReceivefromComplexServiceMYFPO);
        act.unregisterReceiver(ReceivefromCreateOrderId);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled picker leaves the address text and jsonAddress
        // unchanged.
        if (requestCode == LAUNCH_SECOND_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                // added_address carries the address as a JSON object string.
                String result = data.getStringExtra("added_address");
                try {
                    JSONObject obj = new JSONObject(result);
                    // has() checks only for the keys, so an address with blank landmark and
                    // locality values does not show the inputs. Once shown, they are never hidden
                    // again here.
                    if (!obj.has("landmark")&&!obj.has("locality")){
                        loc_ly.setVisibility(View.VISIBLE);
                        land_ly.setVisibility(View.VISIBLE);
                    }
                    setItemData(obj);
                    // jsonAddress is replaced only after parsing succeeds, so a bad result keeps
                    // the previous address.
                    jsonAddress = obj;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the checkout options from the pre-order reply and opens Razorpay Checkout on the host
     * activity. The amount comes from the reply's amount, not the displayed text.
     */
    public void startPayment(JSONObject objorder) {
        JSONObject cust_obj = mainApp.getJoBJCustomer();

        final Activity activity = act;
        final Checkout co = new Checkout();

        // The key id is set only when the reply carries a non-empty one.
        String key = Util.parseString(objorder, "key_id");
        if (!key.isEmpty())
            co.setKeyID(key);


        // set your logo here
        co.setImage(R.drawable.g2hhhhhh);

        // initialize json object
        JSONObject options = new JSONObject();

        try {
            options.put("name", "Example Company");
            options.put("description", "Order Payment");
            //You can omit the image option to fetch the image from dashboard
            options.put("image", DBUtilities.getValue4Key("url") + "/CloZIFPOExtWebClient/assets_ifpo/img/atmanirbhar%20kisan.png");
            options.put("currency", "INR");

            // The reply's id becomes the checkout order_id, which the success callback later reads
            // back as razorpay_order_id.
            String orderID = Util.parseString(objorder, "id");
            options.put("order_id", orderID);
            options.put("pre_seq_fmt_id", Util.parseString(objorder, "pre_seq_fmt_id"));
            options.put("pre_seq_no", Util.parseInt(objorder, "pre_seq_no"));

            options.put("theme.color", "#3399cc");
            String amt = ordered_amt.getText().toString();

            // createOrderId sent 100 times the displayed amount, so a shown 250 arrives here as
            // 25000.
            options.put("amount", Util.parseInt(objorder, "amount"));//pass amount in currency subunits
            // getString throws if the customer object lacks any of these keys; the catch below
            // shows a toast, and checkout never opens.
            options.put("prefill.name", cust_obj.getString("cust_name"));
            options.put("prefill.email", cust_obj.getString("email_id"));
            options.put("prefill.contact", cust_obj.getString("mob_no"));
            // The checkout lets the payer retry up to four times before a failure is reported.
            JSONObject retryObj = new JSONObject();
            retryObj.put("enabled", true);
            retryObj.put("max_count", 4);
            options.put("retry", retryObj);
            co.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }


    /**
     * Reads allentity from the reply: success finishes the activity and opens the order list, an
     * error key is shown as a toast, and any other shape shows a retry message.
     */
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                String textResponse = intent.getStringExtra("response");
                if (textResponse != null) {
                    JSONObject jo_resp = new JSONObject(textResponse);
                    if (jo_resp.has("allentity")) {
                        JSONObject jo_allentity = new JSONObject(jo_resp.getString("allentity"));
                        if (jo_allentity.has("success")) {
                            Toast.makeText(arg0, "Order Placed Successfully", Toast.LENGTH_SHORT).show();
                            try {
                                act.finish();
                                startActivity(new Intent(ctx, CustomerMyOrderActivity.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (jo_allentity.has("error")) {
                            Toast.makeText(arg0, jo_allentity.getString("error"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(arg0, "Please Try Again", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(arg0, "Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(arg0, "Please Try Again", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Reply to the pre-order request. Only a non-empty allentity object starts payment, and every
     * other reply, including a parse failure, is dropped without a message.
     */
    private BroadcastReceiver ReceivefromCreateOrderId = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                String textResponse = intent.getStringExtra("response");
                if (textResponse != null) {
                    JSONObject jo_resp = new JSONObject(textResponse);
                    if (jo_resp.has("allentity")) {
                        JSONObject jo_allentity = Util.parseJSONObject(jo_resp, "allentity");
                        if (jo_allentity.length() > 0) {
                            startPayment(jo_allentity);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };



    /**
     * Reply to the sales order posted after payment. success ends this screen, error shows the
     * server's text, and anything else asks the user to retry.
     */
    private BroadcastReceiver ReceivefromComplexServiceMYFPO = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                String textResponse = intent.getStringExtra("response");
                if (textResponse != null) {
                    JSONObject jo_resp = new JSONObject(textResponse);
                    if (jo_resp.has("allentity")) {
                        JSONObject jo_allentity = new JSONObject(jo_resp.getString("allentity"));
                        if (jo_allentity.has("success")) {
                            Toast.makeText(arg0, "Order Placed Successfully", Toast.LENGTH_SHORT).show();
                            try {
                                // Any exception while finishing or opening the order list is only
                                // logged, so the success toast still shows.
                                act.finish();
                                startActivity(new Intent(act, CustomerMyOrderActivity.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (jo_allentity.has("error")) {
                            Toast.makeText(arg0, jo_allentity.getString("error"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(arg0, "Please Try Again", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(arg0, "Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(arg0, "Please Try Again", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };




    /**
     * Scans the saved addresses, and each entry whose default_address is Yes, in any case,
     * overwrites the last, so the last default wins. A list with no default leaves the inflated
     * text, and a null list shows the prompt that createOrderId treats as no address.
     */
    private void setdefaultAddress() {

        JSONArray jArryAddress = mainApp.getjArryAddresslist();
        if (jArryAddress != null) {
            for (int i = 0; i < jArryAddress.length(); i++) {
                JSONObject jo_address = Util.parseJSONObject(jArryAddress, i);
                if (Util.parseString(jo_address, "default_address").equalsIgnoreCase("Yes")) {
                    jsonAddress = jo_address;
                    // This order (name, flat, landmark, pincode, city, state) differs from
                    // setItemData's layout.
                    String myaddress = Util.parseString(jo_address, "receiver_name") + " , " +
                            Util.parseString(jo_address, "flat_house_no") + " , " +
                            Util.parseString(jo_address, "landmark") + " , " +
                            Util.parseString(jo_address, "pincode") + " , " +
                            Util.parseString(jo_address, "city") + " , " +
                            Util.parseString(jo_address, "state");
                    address_added.setText(myaddress);
                }
            }
        } else {
            address_added.setText("Please Select Address..");
        }
    }

    /**
     * Asks the server for this customer's address list using the seq number read in onCreateView.
     */
    public void syncSalesDataProgress() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("customer_seq_no", _cust_seq_no);

            Util util = new Util();
            util.callDirectComplexService(act, null, null, "get_customer_address_list_data", null,
                    null, null, null, mainApp, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the sales order from the cart, the address and the payment ids, then posts it with
     * the MYFPO reply action, whose receiver closes the screen on success.
     */
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            Toast.makeText(act, "Payment Successful", Toast.LENGTH_SHORT).show();

            JSONObject jsonObjectitem = new JSONObject();
            String kin_no = "";
            //get kin no from item array
            for (int i = 0; i < jArryCateg.length(); i++) {
                try {
                    jsonObjectitem = jArryCateg.getJSONObject(i);
                    if (jsonObjectitem.has("kin_no")) {
                        kin_no = Util.parseString(jsonObjectitem, "kin_no");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject order_details = new JSONObject();
            JSONObject cust_obj = mainApp.getJoBJCustomer();
            try {
                // getInt throws when _seq_no is missing, which stops filling order_details here,
                // yet the partial object is still posted below.
                order_details.put("customer_seq_no", cust_obj.getInt("_seq_no"));
                if (!kin_no.isEmpty()) {
                    order_details.put("kin_no", kin_no);
                    order_details.put("seller_seq_no", jsonObjectitem.optInt("_seller_seq_no"));
                    order_details.put("seller_name", jsonObjectitem.optString("cust_name"));
                }

                order_details.put("customer_name", cust_obj.getString("cust_name"));
                order_details.put("customer_mob_no", cust_obj.getString("mob_no"));
                // Sent as the displayed rupee text, unlike the paise amount in the pre-order
                // request.
                order_details.put("ordered_amt", ordered_amt.getText().toString());

                Date date = new Date();
                long ts = date.getTime();
                // The pattern gives day/month/year with 24-hour time; the same string fills
                // dateTime and order_date, and ts fills updt_ts and order_ts.
                SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                String currentTime = timeFormat.format(new Date());
                order_details.put("dateTime", currentTime);
                order_details.put("updt_ts", ts);
                order_details.put("order_ts", ts);
                order_details.put("order_date", currentTime);
                order_details.put("tenant", act.getBaseContext().getResources().getString(R.string.tenant));
                order_details.put("ts", new Date().getTime());
                // The typed values are written into jsonAddress itself, and the address is sent as
                // a string, not a nested object.
                if (jsonAddress.length() > 1) {
                    // The typed locality and landmark, asked for only when the address has
                    // neither, are sent; otherwise the address keeps its own.
                    if (land_ly.getVisibility() == View.VISIBLE && loc_ly.getVisibility() == View.VISIBLE) {
                        jsonAddress.put("locality", locality.getText().toString());
                        jsonAddress.put("landmark", landmark.getText().toString());
                    }
                    order_details.put("delivery_location", "" + jsonAddress);
                }
                order_details.put("ordered_item", jArryCateg);

                // Put after the kin block, so the last item's seller values always stand, with
                // optInt giving 0 and optString giving "" when a key is missing.
                order_details.put("seller_seq_no", jsonObjectitem.optInt("_seller_seq_no"));
                order_details.put("seller_name", jsonObjectitem.optString("cust_name"));
                order_details.put("seller_mob_no", jsonObjectitem.optString("mob_no"));

                order_details.put("pay_mode", "Razor Pay");
                // getString throws if the payment data lacks any of these three ids, which ends
                // the filling early as above.
                order_details.put("razorpay_payment_id", paymentData.getData().getString("razorpay_payment_id"));
                order_details.put("razorpay_order_id", paymentData.getData().getString("razorpay_order_id"));
                order_details.put("razorpay_signature", paymentData.getData().getString("razorpay_signature"));

                JSONObject Cust_obj = mainApp.getJoBJCustomer();
                String reg_type = Util.parseString(Cust_obj, "reg_type");
                // For reg_type M the customer's own kin_no overwrites the item kin_no put earlier,
                // since put replaces an existing key.
                if (!reg_type.isEmpty() && reg_type.equalsIgnoreCase("M")) {

                    String ifpo_tenant_id = Util.parseString(Cust_obj, "ifpo_tenant_id");
                    int ifpo_teneant_no = Util.parseInt(Cust_obj, "ifpo_teneant_no");
                    String kin_no1 = Util.parseString(Cust_obj, "kin_no");
                    int membr_id = Util.parseInt(Cust_obj, "membr_id");

                    try {
                        order_details.put("ifpo_tenant_id", ifpo_tenant_id);
                        order_details.put("ifpo_teneant_no", ifpo_teneant_no);
                        order_details.put("kin_no", kin_no1);
                        order_details.put("membr_id", membr_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONObject merch_cu_obj = mainApp.getJoBJCustomer();
                String reg_type = Util.parseString(merch_cu_obj, "reg_type");

                Util util = new Util();
                /*****My fpo API Call*******/
                util.callDirectComplexService(act, ly_prog, null, "g2h_crete_sales_order_details_myfpo", cmplx_list_service_myfpo,
                        null, null, null, mainApp, order_details);


            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentSuccess", e);
        }
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        try {
            Toast.makeText(act, "Payment failed: " + i + " " + s, Toast.LENGTH_SHORT).show();

            JSONObject jsonObjectitem = new JSONObject();
            String kin_no = "";
            //get kin no from item array
            for (int i1 = 0; i1 < jArryCateg.length(); i1++) {
                try {
                    jsonObjectitem = jArryCateg.getJSONObject(i1);
                    if (jsonObjectitem.has("kin_no")) {
                        kin_no = Util.parseString(jsonObjectitem, "kin_no");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            JSONObject order_details = new JSONObject();
            JSONObject cust_obj = mainApp.getJoBJCustomer();

            long ts = new Date().getTime();
            SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date date = new Date();
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("error_code", i);
                jobj.put("error_message", s);
                jobj.put("error_object", paymentData);

                String currentTime = timeFormat.format(date);
                jobj.put("dateTime", currentTime);
                jobj.put("updt_ts", ts);
                jobj.put("order_ts", ts);
                jobj.put("order_date", currentTime);
                jobj.put("tenant", act.getBaseContext().getResources().getString(R.string.tenant));
                jobj.put("ts", new Date().getTime());
                // Unlike the success path, the typed locality and landmark are not merged here.
                if (jsonAddress.length() > 1) {
                    jobj.put("delivery_location", "" + jsonAddress);
                }
                jobj.put("ordered_item", jArryCateg);
                jobj.put("pay_mode", "Razor_pay");


                // These strict getters throw when the last item lacks a seller key; the service
                // call sits in the same try, so the failure record is then not sent.
                jobj.put("seller_seq_no", jsonObjectitem.getInt("_seller_seq_no"));
                jobj.put("seller_name", jsonObjectitem.getString("cust_name"));
                jobj.put("seller_mob_no", jsonObjectitem.getString("mob_no"));
                jobj.put("cust_obj", cust_obj);


                Util util = new Util();
                util.callDirectComplexService(act, ly_prog, null, "g2h_payment_failed_order", null,
                        null, null, null, mainApp, jobj);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }

// call order id API


    private void createOrderId() {
        // Returns without a message when no address is chosen or a required input is blank, so the
        // button simply does nothing.
        String add_address = address_added.getText().toString();
        String mark_land= landmark.getText().toString();
        String loc= locality.getText().toString();

        // These texts are the placeholder prompts, so they count as no address; the match ignores
        // case.
        if (add_address.isEmpty() || add_address.equalsIgnoreCase("Click to Select Address")
                || add_address.equalsIgnoreCase("Please Select Address..")) {
            return;
        }
        // The inputs are required only while visible, with landmark checked before locality.
        if (land_ly.getVisibility()==View.VISIBLE&&loc_ly.getVisibility()==View.VISIBLE) {
            if(mark_land.isEmpty()){
                return;
            }else if(loc.isEmpty()){
                return;
            }
        }
        JSONObject jsonObjectitem = new JSONObject();
        String kin_no = "";
        //get kin no from item array
        for (int i = 0; i < jArryCateg.length(); i++) {
            try {
                jsonObjectitem = jArryCateg.getJSONObject(i);
                if (jsonObjectitem.has("kin_no")) {
                    kin_no = Util.parseString(jsonObjectitem, "kin_no");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject order_details = new JSONObject();
        JSONObject cust_obj = mainApp.getJoBJCustomer();
        String reg_type = Util.parseString(cust_obj, "reg_type");
        // Member fields are put first, so the item kin_no put below replaces the customer's one
        // when present, the reverse of onPaymentSuccess.
        if (!reg_type.isEmpty() && reg_type.equalsIgnoreCase("M")) {

            String ifpo_tenant_id = Util.parseString(cust_obj, "ifpo_tenant_id");
            int ifpo_teneant_no = Util.parseInt(cust_obj, "ifpo_teneant_no");
            String kin_no1 = Util.parseString(cust_obj, "kin_no");
            int membr_id = Util.parseInt(cust_obj, "membr_id");

            try {
                order_details.put("ifpo_tenant_id", ifpo_tenant_id);
                order_details.put("ifpo_teneant_no", ifpo_teneant_no);
                order_details.put("kin_no", kin_no1);
                order_details.put("membr_id", membr_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            order_details.put("customer_seq_no", cust_obj.getInt("_seq_no"));
            if (!kin_no.isEmpty()) {
                order_details.put("kin_no", kin_no);
                // Strict getInt and getString here: an item with kin_no but no seller keys stops
                // filling, leaving the amount fields unset.
                order_details.put("seller_seq_no", jsonObjectitem.getInt("_seller_seq_no"));
                order_details.put("seller_name", jsonObjectitem.getString("cust_name"));
            }
            order_details.put("customer_name", cust_obj.getString("cust_name"));
            order_details.put("customer_mob_no", cust_obj.getString("mob_no"));
            order_details.put("ordered_amt", ordered_amt.getText().toString());
            order_details.put("pay_mode", "Razorpay");

            // amount in paise
            int ord_amt = Integer.parseInt(ordered_amt.getText().toString());
            int total = 100 * ord_amt;
            String currency = "INR";
            order_details.put("currency",currency );
            order_details.put("amount", total);


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Util util = new Util();
            // The reply arrives on cmplx_create_order_id_service, and ReceivefromCreateOrderId
            // passes it to startPayment.
            util.callDirectComplexService(act, ly_prog, null, "g2h_create_pre_order_details_my_fpo",
                    cmplx_create_order_id_service, null,
                    null, null, mainApp, order_details);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
