/*
 * Drives a logged-in customer's cart screen. It renders the cart kept in MainApplication, keeps a
 * rounded total in ordered_amt, and sends cart edits, order requests and payment requests through
 * Util service calls, handling the replies in broadcast receivers. onResume asks for fresh cart
 * data; a cart reply is stored in MainApplication, and loadCartData redraws the screen from that
 * copy. Placing an order runs createOrderId; an order-id reply opens Razorpay checkout in
 * startPayment, and the Razorpay callbacks post the sales order or a failure record. jArryCateg,
 * jsonPrice, pybl_amt and jsonAddress are shared across these paths, and loadWidgets must have
 * bound the views before any path touches the screen.
 */
package com.miravio.ifpomarket.ifpoext.cust_dashboard.fragments.loggedinfragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddMoreItemsAdapter;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddedItemToCartAdapter;
import com.miravio.ifpomarket.ifpoext.add_item_cart.CustomerMyOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.DelieveryCartItemActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.ShowSellersItemsActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerDashboardActivity;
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
 * Implements PaymentResultWithDataListener so that Razorpay checkout results arrive in
 * onPaymentSuccess and onPaymentError on this object. Most other work starts from the broadcast
 * receivers held in fields and from the click listeners wired in loadWidgets.
 */
public class LoggedInCartFragment extends Fragment implements PaymentResultWithDataListener {

    Activity act;
    /**
     * Request code compared in onActivityResult; only results that carry this code are parsed for
     * a delivery address.
     */
    int LOCATION_REQUEST_CODE = 101;
    Context ctx;
    private LinearLayoutCompat ly_prog = null;
    Toolbar app_bar;
    TextView address_added, fpo_nm, total_items_amount, ordered_amt, no_item_msg;
    Spinner pay_mode;
    ImageView imagetrans, item_image;
    EditText itm_qty, landmark, flat_house_no, city, pincode;
    AppCompatButton place_order, save_place_order, save_later, manage_address;
    private AddMoreItemsAdapter mRAdapter;
    LinearLayout related_item_layout, orderplacing_confirm_ly;
    private RelativeLayout reltv = null;
    AppCompatButton add_more_items_same_seller, btn_geo;
    TextView fpo_location, item_price, sellers_tag, cust_fpo_location, add_cart_item;
    RecyclerView items_nm_list, items_from_same_seller_;
    /**
     * Created in loadCartData. mReceiverCartItems and ReceivefromPlacedOrder call
     * notifyDataSetChanged on it, so it must exist before either of them fires.
     */
    AddedItemToCartAdapter mAdapter;
    File mediaStorageDir;

    DBUtilities db;
    MainApplication mainApp;
    /**
     * _seq_no is filled by loadCartData from the first cart item's _seller_seq_no. It is then used
     * as the key3 filter in loadRelatedSalesData and as an extra for ShowSellersItemsActivity.
     * cust_name is the seller name taken from the same item.
     */
    String _seq_no = "", cust_name, cust_no, added_addr;
    Marker marker = null;
    /**
     * Action name passed with the sales-order requests that sendOrderData and onPaymentSuccess
     * send.
     */
    String cmplx_list_service = "ifpo.send.orderData";
    JSONObject jOBjLoc = new JSONObject();
    /**
     * Scratch values for calculateItemPrc and calculateItemPrcDecrease. total_price is kept
     * between calls, so each call adds to or subtracts from the running figure instead of starting
     * from zero.
     */
    int items_qty = 1;
    double items_price = 0, total_price = 0;
    String item_array, selectedItem, _seq_fmt_id, _seqNo, orderData = "orderData";
    /**
     * Chosen delivery address, set by setdefaultAddress from the entry marked as default.
     * sendOrderData refuses to run while it is empty, and the order payloads include it only when
     * it has more than one key.
     */
    JSONObject jsonAddress = new JSONObject();
    /**
     * Action names handed to Util service calls together with the operation name: cart fetch, cart
     * item delete, placed-order reset, add to cart, cart edit and order-id creation.
     */
    String cmplx_get_cart = "ifpo.send.getPlaceOrder.LoggedInCartFragment";
    String cmplx_delete_plc_ordr_service = "ifpo.send.deletePlaceOrder.LoggedInCartFragment";
    String cmplx_plc_ordr_reset = "ifpo.send.placedOrderReset.LoggedInCartFragment";
    String cmplx_plc_ordr_service = "ifpo.send.placeOrder.LoggedInCartFragment";
    String cmplx_edit_ordr_service = "ifpo.send.editOrder.LoggedInCartFragment";
    String cmplx_create_order_id_service = "ifpo.send.createOrderIdData.LoggedInCartFragment";
    JSONObject jObjSelectItem;
    JSONObject jOBjUserDtls = new JSONObject();
    JSONArray jArryCateg = new JSONArray();
    private GoogleMap googleMap;
    int payble_amt = 0;


    /**
     * Reacts to cart changes from the item adapter: it reads the new item list and three flag
     * extras, then adjusts the running total. Each flag extra it checks must be present.
     * equalsIgnoreCase on a missing (null) extra throws, and the catch ends the handler before the
     * later branches are tried.
     */
    private BroadcastReceiver mReceiverCartItems = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                item_array = intent.getStringExtra("item_arry");
                String item_qty_adding = intent.getStringExtra("qty_adding");
                String item_qty_decreasing = intent.getStringExtra("qty_decreasing");
                String item_deleted = intent.getStringExtra("item_deleted");
                // Refreshes the list before parsing, so mAdapter must already exist; loadCartData
                // creates it once the cart has at least one item.
                mAdapter.notifyDataSetChanged();
                jArryCateg = new JSONArray(item_array);
                // Totals are recalculated only for lists of two or more items; a single-item list
                // leaves ordered_amt as it was.
                if (jArryCateg.length() > 1) {
                    if (item_qty_adding.equalsIgnoreCase("qty_adding")) {
                        // An added quantity adds the whole list's quantity times price to
                        // total_price, not just the changed line.
                        calculateItemPrc(jArryCateg);
                    } else if (item_qty_decreasing.equalsIgnoreCase("qty_decreasing")) {
                        // A decreased quantity and a deleted item both subtract the whole list's
                        // quantity times price from total_price.
                        calculateItemPrcDecrease(jArryCateg);
                    } else if (item_deleted.equalsIgnoreCase("item_deleted")) {
                        calculateItemPrcDecrease(jArryCateg);
                    }
                } else if (jArryCateg.length() < 1) {
                    // An empty list clears the selected-item object.
                    jObjSelectItem = new JSONObject();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };
    /**
     * Address parsed in onActivityResult is kept in jObCust below; jsonFailedObj is a separate
     * holder.
     */
    JSONObject jsonFailedObj = new JSONObject();
    JSONObject jObCust = new JSONObject();

    /**
     * Handles the reply to an order placement. A success key shows a toast, opens
     * CustomerMyOrderActivity and finishes the host activity; an error key shows the server's
     * error text. The early returns keep the generic retry toast for replies that are missing,
     * lack allentity, or carry neither key.
     */
    private BroadcastReceiver ReceivefromComplexService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {

            try {
                String msg = arg1.getStringExtra("response");
                if (msg != null) {
                    JSONObject jActualMsgObj = new JSONObject(msg);
                    if (jActualMsgObj.has("allentity")) {
                        // allentity arrives as a string that holds JSON, so it is read with
                        // getString and parsed a second time.
                        JSONObject jsonallentity = new JSONObject(jActualMsgObj.getString("allentity"));
                        if (jsonallentity.has("success")) {
                            Toast.makeText(arg0, "Order Placed Successfully", Toast.LENGTH_LONG).show();
                            JSONObject jObjDlvrCharg = new JSONObject();
                            try {
                                // Navigation sits in its own try, so a failure here still reaches
                                // the return and skips the retry toast.
                                Intent intent = new Intent(getActivity(), CustomerMyOrderActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return;
                        } else if (jsonallentity.has("error")) {
                            Toast.makeText(arg0, jsonallentity.getString("error"), Toast.LENGTH_LONG).show();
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
    /**
     * Turns a deleted-item broadcast into a delete_cart_data request: the item JSON from the
     * deleted_itm_obj extra is tagged with the logged-in customer's ids and sent. A missing or
     * malformed extra makes the JSONObject constructor throw, and nothing is sent.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String deleted_item = intent.getStringExtra("deleted_itm_obj");
            try {
                JSONObject del_itm_obj = new JSONObject(deleted_item);
                JSONObject operator_obj = mainApp.getJoBJCustomer();
                // These locals shadow the _seq_no and _seq_fmt_id fields, so the fields keep their
                // values.
                String cust_seq_no = Util.parseString(operator_obj, "_seq_no");
                String _seq_fmt_id = Util.parseString(operator_obj, "_seq_fmt_id");
                // The item's own _seq_no is read as an int and written back, so the request
                // carries it as a number even if it arrived as a string.
                int _seq_no = Util.parseInt(del_itm_obj, "_seq_no");
                del_itm_obj.put("customer_seq_no", cust_seq_no);
                del_itm_obj.put("_seq_no", _seq_no);
                del_itm_obj.put("customer_seq_fmt_id", _seq_fmt_id);
                try {
                    Util util = new Util();
                    util.callDirectComplexService(act, ly_prog, null, "delete_cart_data", cmplx_delete_plc_ordr_service, null, null, null, mainApp, del_itm_obj);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Holds the last item list received from a price broadcast, with pybl_amt as its summed
     * item_prc total. Both values feed saveLater and mMessagePriceReceiverSave.
     */
    JSONArray jsonPrice = new JSONArray();
    Double pybl_amt = 0d;
    /**
     * Recomputes the payable total when an item quantity goes up. The full item list arrives in
     * item_arry_inc, and the item_prc values of every entry are summed into pybl_amt. Each entry's
     * item_prc is taken as that line's full price, so no quantity multiplication happens here.
     */
    public BroadcastReceiver mMessagePriceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String item_arry = intent.getStringExtra("item_arry_inc");
            int item_qty = intent.getIntExtra("item_qty", 0);
            String item_prc = intent.getStringExtra("item_prc");
            int sales_seq_num = intent.getIntExtra("sales_seq_no", 0);
            try {
                // The parsed list is kept in jsonPrice for saveLater and
                // mMessagePriceReceiverSave. If parsing fails, the previous list stays in place
                // and is summed again.
                jsonPrice = new JSONArray(item_arry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reset before summing so the total reflects only the list just received.
            pybl_amt = 0d;
            for (int i = 0; i < jsonPrice.length(); i++) {
                JSONObject jsonObjFnl = null;
                try {
                    jsonObjFnl = jsonPrice.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Entries whose item_prc is missing or not a number are skipped by this catch
                // instead of stopping the sum.
                try {
                    String itemPrc = Util.parseString(jsonObjFnl, "item_prc");
                    pybl_amt += Double.parseDouble(itemPrc);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Math.round returns a whole number, so the text has no decimals: entries of 40.5 and
            // 19.6 sum to 60.1 and show as 60. openOrderPage and createOrderId later read this
            // text back with Integer.parseInt.
            ordered_amt.setText(String.valueOf(Math.round(pybl_amt)));
        }
    };
    /**
     * Same total recomputation as mMessagePriceReceiver, but for quantity decreases, with the list
     * in the item_arry_dec extra. It also overwrites jsonPrice and pybl_amt.
     */
    public BroadcastReceiver mMessagePriceReceiverDec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String item_arry = intent.getStringExtra("item_arry_dec");
            int item_qty = intent.getIntExtra("item_qty", 0);
            String item_prc = intent.getStringExtra("item_prc");
            int sales_seq_num = intent.getIntExtra("sales_seq_no", 0);
            try {
                jsonPrice = new JSONArray(item_arry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pybl_amt = 0d;
            for (int i = 0; i < jsonPrice.length(); i++) {
                JSONObject jsonObjFnl = null;
                try {
                    jsonObjFnl = jsonPrice.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    String itemPrc = Util.parseString(jsonObjFnl, "item_prc");
                    pybl_amt += Double.parseDouble(itemPrc);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Shows the rounded sum; for example, 25.4 plus 10 gives 35.
            ordered_amt.setText(String.valueOf(Math.round(pybl_amt)));

        }
    };
    /**
     * Handles a cart-fetch reply. The data array from allentity replaces the cart stored in
     * MainApplication, even when it is empty, and loadCartData redraws the screen from that stored
     * copy.
     */
    private BroadcastReceiver ReceivefromServiceCartData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String msg = intent.getStringExtra("response");
                if (msg != null) {
                    JSONObject jActualMsgObj = new JSONObject(msg);
                    if (jActualMsgObj.has("allentity")) {
                        JSONObject jsonallentity = new JSONObject(jActualMsgObj.getString("allentity"));
                        JSONArray jArryItemList = Util.parseJSONArray(jsonallentity, "data");
                        // MainApplication holds the cart so that loadCartData, and any other
                        // screen that reads it, sees the same list.
                        mainApp.setjArryCartItem(jArryItemList);
                        loadCartData();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles a delete reply. Unlike the fetch receiver, it stores and redraws only when the
     * returned list is non-empty. A reply with an empty data array leaves the stored cart and the
     * screen unchanged.
     */
    private BroadcastReceiver ReceivefromServiceDeleteCartData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String msg = intent.getStringExtra("response");
                if (msg != null) {
                    JSONObject jActualMsgObj = new JSONObject(msg);
                    if (jActualMsgObj.has("allentity")) {
                        JSONObject jsonallentity = new JSONObject(jActualMsgObj.getString("allentity"));
                        JSONArray jArryItemList = Util.parseJSONArray(jsonallentity, "data");
                        if (jArryItemList.length() > 0) {
                            mainApp.setjArryCartItem(jArryItemList);
                            loadCartData();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Body of the most recent add or edit request, replaced each time one is built.
     */
    JSONObject jsonItemData = new JSONObject();
    /**
     * Handles an item-added broadcast. The item JSON in the added extra is tagged with the
     * customer's _seq_no and _seq_fmt_id, its own _seq_no is copied to sales_seq_no, and an
     * add_to_cart request is sent with the place-order action. A missing extra sends nothing.
     */
    private BroadcastReceiver ReceivefromItemAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject operator_obj = mainApp.getJoBJCustomer();
                String cust_seq_no = Util.parseString(operator_obj, "_seq_no");
                String _seq_fmt_id = Util.parseString(operator_obj, "_seq_fmt_id");
                JSONObject jsonObjFnl = new JSONObject();
                String jsonAddedItem = intent.getStringExtra("added");
                if (jsonAddedItem != null) {
                    JSONObject jsonObjNew = new JSONObject(jsonAddedItem);
                    int sales_seq_no = Util.parseInt(jsonObjNew, "_seq_no");
                    jsonObjNew.put("customer_seq_no", cust_seq_no);
                    jsonObjNew.put("sales_seq_no", sales_seq_no);
                    jsonObjNew.put("customer_seq_fmt_id", _seq_fmt_id);
                    // Keeps the request body in jsonItemData; it is the same object that is sent.
                    jsonItemData = jsonObjNew;
                    try {
                        Util util = new Util();
                        util.callDirectComplexService(act, ly_prog, null, "add_to_cart", cmplx_plc_ordr_service, null, null, null, mainApp, jsonObjNew);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Handles an add reply. A success key only shows its message, while a data array replaces the
     * stored cart and redraws. loadCartData runs before the length check, so an empty reply still
     * hides the order controls and shows the empty-cart notice. A non-empty reply is drawn again,
     * the list is refreshed and an Item Added notice appears.
     */
    private BroadcastReceiver ReceivefromPlacedOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject jObject = new JSONObject();

                String msg = intent.getStringExtra("response");
                if (msg != null) {
                    JSONObject jActualMsgObj = new JSONObject(msg);
                    if (jActualMsgObj.has("allentity")) {
                        JSONObject jsonallentity = new JSONObject(jActualMsgObj.getString("allentity"));
                        if (jsonallentity.has("success")) {
                            Toast.makeText(act, jsonallentity.getString("success"), Toast.LENGTH_LONG).show();
                        } else if (jsonallentity.has("data")) {
                            JSONArray jArryItemList = Util.parseJSONArray(jsonallentity, "data");
                            mainApp.setjArryCartItem(jArryItemList);
                            loadCartData();
                            if (jArryItemList.length() > 0) {
                                loadCartData();
                                mAdapter.notifyDataSetChanged();
                                // getActivity() is null once the fragment is detached; the
                                // resulting exception is swallowed by the outer catch.
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Handles a cart-edit reply. A data array replaces the stored cart. syncSalesData then
     * requests fresh cart and sale data, while loadCartData redraws at once from the array just
     * stored.
     */
    private BroadcastReceiver ReceivefromEditOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject jObject = new JSONObject();
                String msg = intent.getStringExtra("response");
                if (msg != null) {
                    JSONObject jActualMsgObj = new JSONObject(msg);
                    if (jActualMsgObj.has("allentity")) {
                        JSONObject jsonallentity = new JSONObject(jActualMsgObj.getString("allentity"));
                        if (jsonallentity.has("success")) {
                            Toast.makeText(act, jsonallentity.getString("success"), Toast.LENGTH_LONG).show();
                        } else if (jsonallentity.has("data")) {
                            JSONArray jArryItemList = Util.parseJSONArray(jsonallentity, "data");
                            mainApp.setjArryCartItem(jArryItemList);
                            syncSalesData();
                            loadCartData();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Handles the order-id reply. allentity is read as an object, and any object with at least one
     * key goes to startPayment, which reads key_id, id, pre_seq_fmt_id, pre_seq_no and amount from
     * it.
     */
    private BroadcastReceiver ReceivefromCreateOrderId = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject jObject = new JSONObject();
                String msg = intent.getStringExtra("response");
                if (msg != null) {
                    JSONObject jActualMsgObj = new JSONObject(msg);
                    if (jActualMsgObj.has("allentity")) {
                        JSONObject orderIdObj = Util.parseJSONObject(jActualMsgObj, "allentity");
                        if (orderIdObj.length() > 0) {
                            startPayment(orderIdObj);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Handles another add-reply shape. success shows its message, and a non-empty data array
     * replaces the stored cart, redraws it and shows Item Added. An empty array changes nothing.
     */
    private final BroadcastReceiver RecievefromAddedItems = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject jObject = new JSONObject();
                String msg = intent.getStringExtra("response");
                if (msg != null) {
                    JSONObject jActualMsgObj = new JSONObject(msg);
                    if (jActualMsgObj.has("allentity")) {
                        JSONObject jsonallentity = new JSONObject(jActualMsgObj.getString("allentity"));
                        if (jsonallentity.has("success")) {
                            Toast.makeText(act, jsonallentity.getString("success"), Toast.LENGTH_LONG).show();
                        } else if (jsonallentity.has("data")) {
                            JSONArray jArryItemList = Util.parseJSONArray(jsonallentity, "data");
                            if (jArryItemList.length() > 0) {
                                mainApp.setjArryCartItem(jArryItemList);
                                loadCartData();
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "Item Added", Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Sends a cart edit built from the adapter's save broadcast. The list in item_arry_save
     * becomes jsonPrice. The request carries the customer number as an int, the changed item's
     * quantity, price and sales_seq_no, the whole list as a string, and the current pybl_amt.
     */
    public BroadcastReceiver mMessagePriceReceiverSave = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String item_arry = intent.getStringExtra("item_arry_save");
            int item_qty = intent.getIntExtra("item_qty", 0);
            String item_prc = intent.getStringExtra("item_prc");
            int sales_seq_num = intent.getIntExtra("sales_seq_no", 0);
            try {
                jsonPrice = new JSONArray(item_arry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject operator_obj = mainApp.getJoBJCustomer();
                int cust_seq_no = Util.parseInt(operator_obj, "_seq_no");
                String _seq_fmt_id = Util.parseString(operator_obj, "_seq_fmt_id");
                JSONObject jsonObjFnl = new JSONObject();
                jsonObjFnl.put("customer_seq_no", cust_seq_no);
                jsonObjFnl.put("item_qty", item_qty);
                jsonObjFnl.put("item_prc", item_prc);
                jsonObjFnl.put("sales_seq_no", sales_seq_num);
                // jsonItemData points at the same object, so the keys put after this line are also
                // visible through it.
                jsonItemData = jsonObjFnl;
                jsonObjFnl.put("ordered_item", jsonPrice + "");
                // pybl_amt is not recomputed here; it is the total from the last increase or
                // decrease broadcast.
                jsonObjFnl.put("ordered_amt", pybl_amt);
                try {
                    Util util = new Util();
                    // Passes null where the other cart service calls pass ly_prog.
                    util.callDirectComplexService(act, null, null, "add_to_cart", cmplx_edit_ordr_service, null, null, null, mainApp, jsonObjFnl);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public LoggedInCartFragment() {
        // Required empty public constructor
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private SearchView searchView;

    /**
     * Builds the fragment with two string arguments stored in its Bundle. onCreate reads them back
     * into mParam1 and mParam2, and the Bundle survives the fragment being recreated.
     */
    public static LoggedInCartFragment newInstance(String param1, String param2) {
        LoggedInCartFragment fragment = new LoggedInCartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was created through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    /**
     * Inflates the cart layout and caches the host activity, MainApplication and its database
     * handle in fields used by the receivers and service calls. When a logged-in customer object
     * exists, it starts AddItemCartToOrderActivity with key LoggedInCartFragment and finishes the
     * host activity. The inflated view is returned in both cases.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_logged_in_cart, container, false);
        ctx = getActivity();
        act = getActivity();
        // The application object is cast to MainApplication, which holds the customer, cart and
        // address data shared across screens.
        mainApp = (MainApplication) getActivity().getApplicationContext();
        db = mainApp.getDB();
        JSONObject jObjCust = mainApp.getJoBJCustomer();
        if (jObjCust != null) {
            Intent intent = new Intent(getActivity(), AddItemCartToOrderActivity.class);
            intent.putExtra("key", "LoggedInCartFragment");
            startActivity(intent);
            act.finish();
        }
        return view;
    }

    /**
     * Picks the delivery address from MainApplication's address list. Each entry whose
     * default_address equals Yes, ignoring case, is stored in jsonAddress and shown, so with
     * several defaults the last one wins. A non-null list with no default leaves the label and
     * jsonAddress untouched. A null list shows the prompt text that createOrderId checks for.
     */
    private void setdefaultAddress() {
        JSONArray jArryAdd = mainApp.getjArryAddresslist();
        if (jArryAdd != null) {
            for (int k = 0; k < jArryAdd.length(); k++) {
                JSONObject jObjAdd = Util.parseJSONObject(jArryAdd, k);
                String defaultAdd = Util.parseString(jObjAdd, "default_address");
                if (defaultAdd.equalsIgnoreCase("Yes")) {
                    jsonAddress = jObjAdd;
                    address_added.setText(
                            Util.parseString(jObjAdd, "receiver_name") + " , "
                                    + Util.parseString(jObjAdd, "flat_house_no") + " , "
                                    + Util.parseString(jObjAdd, "landmark") + " , "
                                    + Util.parseString(jObjAdd, "pincode") + " , "
                                    + Util.parseString(jObjAdd, "city") + " , "
                                    + Util.parseString(jObjAdd, "state")
                    );
                }
            }
        } else {
            address_added.setText("Click to Select Address");
        }
    }

    /**
     * Formats an address object into the label when it has more than one key. Receiver name and
     * mobile number lead only when both are non-blank. Locality and landmark are used only when
     * both are non-blank; otherwise flat_house_no stands in. For example, name A, mobile 9, flat
     * 3, locality L, landmark K, city X, pincode 1 and state S give A , 9 , 3 , L , K , X , 1 , S;
     * with no name and no locality, flat 3 gives 3 , X , 1 , S.
     */
    private void setItemData(JSONObject jObjAddress) {
        if (jObjAddress.length() > 1) {

            String _address = "";
            if (!Util.parseString(jObjAddress, "receiver_name").trim().isEmpty() && !Util.parseString(jObjAddress, "receiver_mob_no").trim().isEmpty()) {
                _address = Util.parseString(jObjAddress, "receiver_name") + " , "
                        + Util.parseString(jObjAddress, "receiver_mob_no") + " , "
                        + Util.parseString(jObjAddress, "flat_house_no") + " , ";
                if (!Util.parseString(jObjAddress, "locality").trim().isEmpty() && !Util.parseString(jObjAddress, "landmark").trim().isEmpty()) {
                    _address = _address + Util.parseString(jObjAddress, "locality") + " , ";
                    _address = _address + Util.parseString(jObjAddress, "landmark") + " , "
                            + Util.parseString(jObjAddress, "city") + " , "
                            + Util.parseString(jObjAddress, "pincode") + " , "
                            + Util.parseString(jObjAddress, "state");
                } else {
                    _address = _address + Util.parseString(jObjAddress, "flat_house_no") + " , "
                            + Util.parseString(jObjAddress, "city") + " , "
                            + Util.parseString(jObjAddress, "pincode") + " , "
                            + Util.parseString(jObjAddress, "state");
                }
            } else {
                if (!Util.parseString(jObjAddress, "locality").trim().isEmpty() && !Util.parseString(jObjAddress, "landmark").trim().isEmpty()) {
                    _address = _address + Util.parseString(jObjAddress, "locality") + " , ";
                    _address = _address + Util.parseString(jObjAddress, "landmark") + " , "
                            + Util.parseString(jObjAddress, "city") + " , "
                            + Util.parseString(jObjAddress, "pincode") + " , "
                            + Util.parseString(jObjAddress, "state");
                } else {
                    _address = Util.parseString(jObjAddress, "flat_house_no") + " , "
                            + Util.parseString(jObjAddress, "city") + " , "
                            + Util.parseString(jObjAddress, "pincode") + " , "
                            + Util.parseString(jObjAddress, "state");
                }
            }

            address_added.setText(
                    _address);
        }
    }

    /**
     * Redraws the screen from the cart stored in MainApplication, which also becomes jArryCateg.
     * The first item supplies the seller fields, related items load when it has a seller number,
     * and the total is the sum of every item's item_prc. A non-empty cart rebuilds the list
     * adapter; an empty one shows an empty-cart notice and hides the ordering controls. A null
     * stored cart throws at the first length check, and the catch ends the redraw.
     */
    public void loadCartData() {
        try {
            JSONArray jArryItemList = jArryCateg = mainApp.getjArryCartItem();
            double item_price = 0;
            if (jArryItemList.length() > 0) {
                JSONObject jsonObject = Util.parseJSONObject(jArryCateg, 0);
                // Stored in the field so that the add-more button and loadRelatedSalesData use
                // this seller.
                _seq_no = Util.parseString(jsonObject, "_seller_seq_no");
                if (!_seq_no.isEmpty()) {
                    loadRelatedSalesData();
                }
                cust_name = Util.parseString(jsonObject, "cust_name");
                fpo_nm.setText(Util.parseString(jsonObject, "cust_name"));
                sellers_tag.setText("More Items From " + Util.parseString(jsonObject, "cust_name"));
                fpo_location.setText(Util.parseString(jsonObject, "address"));
                cust_fpo_location.setText(Util.parseString(jsonObject, "dis"));
                for (int h = 0; h < jArryCateg.length(); h++) {
                    JSONObject jsonObjecST = jArryCateg.getJSONObject(h);
                    // Adds item_prc as each line's full price; for example, 30 and 12.6 give 42.6,
                    // shown as 43.
                    item_price = item_price + Util.parseDouble(jsonObjecST, "item_prc");
                }
                ordered_amt.setText(String.valueOf(Math.round(item_price)));
                // The image is set only when both file_name and med_fname are non-empty. With
                // file_name set but med_fname empty, the image view is left as it was.
                if (jsonObject.has("file_name") && !jsonObject.getString("file_name").isEmpty()) {
                    if (jsonObject.has("med_fname") && !jsonObject.getString("med_fname").isEmpty()) {
                        String their_app_url = jsonObject.getString("med_fname");
                        // The local file name is the last path segment of the URL, so a URL ending
                        // in /img/p1.jpg is looked up as p1.jpg in the app's files directory.
                        String file_nm = their_app_url.substring(their_app_url.lastIndexOf("/") + 1);

                        mediaStorageDir = new File(act.getApplicationContext().getFilesDir(), file_nm);

                        // Without a local copy, the placeholder background is set and Glide loads
                        // the URL with full disk caching; with a local copy, the image is shown
                        // straight from the file.
                        if (!mediaStorageDir.exists()) {
                            item_image.setBackgroundResource(R.drawable.atmanirbhar_kisan);
                            Glide.with(this.getActivity()).load(their_app_url).
                                    diskCacheStrategy(DiskCacheStrategy.ALL).into(item_image);
                        } else {
                            item_image.setImageURI(Uri.fromFile(mediaStorageDir));
                        }

                    }
                } else {
                    item_image.setBackgroundResource(R.drawable.atmanirbhar_kisan);
                }
            } else {
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Cart is Empty", Snackbar.LENGTH_LONG).show();
            }
            if (jArryCateg.length() > 0) {

                if (no_item_msg.getVisibility() == View.VISIBLE) {
                    no_item_msg.setVisibility(View.GONE);
                }
                // A new adapter is built on every redraw so the list reflects the array just read.
                mAdapter = new AddedItemToCartAdapter(jArryCateg, db, mainApp, null, act);
                LinearLayoutManager layoutManager = new LinearLayoutManager(act);
                items_nm_list.setLayoutManager(layoutManager);
                items_nm_list.setItemAnimator(new DefaultItemAnimator());
                items_nm_list.setAdapter(mAdapter);
            }
            // With no items, each ordering control that is showing is hidden; nothing here shows
            // them again if items come back later.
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
     * Requests the cart every time the fragment becomes visible, so the stored cart is refreshed
     * from the server on each return.
     */
    @Override
    public void onResume() {
        super.onResume();
        syncSalesDataProgress();
    }

    /**
     * Requests the cart for mainApp.getSeqNo() with the cart action, then all sale data and vendor
     * sale data with no action name. All three go through callComplexServiceReturn, whereas
     * syncSalesDataProgress sends its cart request through callDirectComplexService.
     */
    public void syncSalesData() {
        JSONObject jsonObjFnl = new JSONObject();
        try {
            jsonObjFnl.put("customer_seq_no", mainApp.getSeqNo());
            Util util = new Util();
            util.callComplexServiceReturn(act, ly_prog, null, "get_cart_data", cmplx_get_cart, null, jsonObjFnl, null, mainApp, false);
            util.callComplexServiceReturn(act, ly_prog, null, "get_all_sale_data_for_dvc", null, null, jsonObjFnl, null, mainApp, false);
            util.callComplexServiceReturn(act, null, null, "get_all_vendor_sale_data_for_dvc", null, null, jsonObjFnl, null, mainApp, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the same three requests as syncSalesData, but the customer number comes from the
     * logged-in customer object's _seq_no, and only the cart request is given ly_prog.
     */
    public void syncSalesDataProgress() {
        JSONObject jsonObjFnl = new JSONObject();
        try {
            int cust_seq_no = Util.parseInt(mainApp.getJoBJCustomer(), "_seq_no");
            JSONObject jsonObjData = new JSONObject();
            jsonObjData.put("customer_seq_no", cust_seq_no);
            Util util = new Util();
            util.callDirectComplexService(act, ly_prog, null, "get_cart_data", cmplx_get_cart, null, null, null, mainApp, jsonObjData);
            util.callComplexServiceReturn(act, null, null, "get_all_sale_data_for_dvc", null, null, jsonObjData, null, mainApp, false);
            util.callComplexServiceReturn(act, null, null, "get_all_vendor_sale_data_for_dvc", null, null, jsonObjData, null, mainApp, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds quantity times item_price for every item in the list to the running total_price and
     * shows it with an RS. suffix. Starting from 0, items priced 20 with quantity 2 and 15 with
     * quantity 1 give 55, shown as 55 RS.; a second call with the same list shows 110 RS.
     */
    private void calculateItemPrc(JSONArray jArryItemPrc) {

        for (int b = 0; b < jArryItemPrc.length(); b++) {
            try {
                JSONObject jsonObject = jArryItemPrc.getJSONObject(b);
                items_price = Util.parseDouble(jsonObject, "item_price");
                // item_qty is read as a string and parsed. A non-numeric value throws
                // NumberFormatException, which this catch does not handle, so it leaves the method
                // and ends the calling receiver's try block.
                items_qty = Integer.parseInt(Util.parseString(jsonObject,"item_qty"));
                total_price = total_price + items_qty*items_price;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ordered_amt.setText(Math.round(total_price)+" RS." );
    }

    /**
     * Subtracts quantity times item_price for every item in the list from total_price. With
     * total_price at 55 and a list holding only the item priced 20 with quantity 2, the result is
     * 15, shown as 15 RS.
     */
    private void calculateItemPrcDecrease(JSONArray jArryItemPrc) {

        for (int b = 0; b < jArryItemPrc.length(); b++) {
            try {
                JSONObject jsonObject = jArryItemPrc.getJSONObject(b);
                items_price = Util.parseDouble(jsonObject, "item_price");
                items_qty = Integer.parseInt(Util.parseString(jsonObject,"item_qty"));
                total_price = total_price - (items_qty*items_price);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ordered_amt.setText(Math.round(total_price)+" RS." );
    }

    /**
     * Binds the view fields from the inflated layout and wires the buttons. It must run before
     * loadCartData, the receivers or the order methods touch any widget, because they use these
     * fields directly.
     */
    private void loadWidgets(View mItemsView) {

        address_added = mItemsView.findViewById(R.id.address_added);
        pay_mode = mItemsView.findViewById(R.id.pay_mode);
        item_image = (ImageView) mItemsView.findViewById(R.id.item_image);
        fpo_nm = (TextView) mItemsView.findViewById(R.id.fpo_nm);
        add_more_items_same_seller = (AppCompatButton) mItemsView.findViewById(R.id.add_more_items_same_seller);
        related_item_layout = mItemsView.findViewById(R.id.related_item_layout);
        ly_prog = (LinearLayoutCompat) mItemsView.findViewById(R.id.ly_prog);
        fpo_location = (TextView) mItemsView.findViewById(R.id.fpo_location);
        cust_fpo_location = (TextView) mItemsView.findViewById(R.id.cust_fpo_location);
        item_price = (TextView) mItemsView.findViewById(R.id.item_price);
        items_nm_list = mItemsView.findViewById(R.id.items_nm_list);
        total_items_amount = mItemsView.findViewById(R.id.total_items_amount);
        sellers_tag = (TextView) mItemsView.findViewById(R.id.sellers_tag);
        items_from_same_seller_ = (RecyclerView) mItemsView.findViewById(R.id.items_from_same_seller_);
        itm_qty = (EditText) mItemsView.findViewById(R.id.itm_qty);
        flat_house_no = (EditText) mItemsView.findViewById(R.id.flat_house_no);
        btn_geo = (AppCompatButton) mItemsView.findViewById(R.id.btn_geo);
        imagetrans = (ImageView) mItemsView.findViewById(R.id.imagetrans);
        landmark = (EditText) mItemsView.findViewById(R.id.landmark);
        place_order = mItemsView.findViewById(R.id.place_order);
        add_cart_item = mItemsView.findViewById(R.id.add_cart_item);
        no_item_msg = mItemsView.findViewById(R.id.no_item_msg);
        manage_address = mItemsView.findViewById(R.id.manage_address);
        orderplacing_confirm_ly = mItemsView.findViewById(R.id.orderplacing_confirm_ly);
        save_place_order = mItemsView.findViewById(R.id.save_place_order);
        save_later = mItemsView.findViewById(R.id.save_later);
        // Save-and-place hands off to the delivery screen through openOrderPage, without a server
        // call.
        save_place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOrderPage();
            }
        });
        // Save-later sends the last priced list as a cart edit.
        save_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveLater();
            }
        });
        // The manage button and the address label both open the address screen with startActivity,
        // not for a result.
        manage_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CustomerAddressActivity.class);
                startActivity(intent);
            }
        });
        address_added.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CustomerAddressActivity.class);
                startActivity(intent);
            }
        });
        // Place-order first checks the address label, then asks the server for an order id.
        place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createOrderId();
            }
        });
        // Passes the seller number and name set by loadCartData; before the first redraw these are
        // an empty string and null.
        add_more_items_same_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ShowSellersItemsActivity.class);
                intent.putExtra("_seq_no", _seq_no);
                intent.putExtra("cust_name", cust_name);
                startActivity(intent);
            }
        });

        add_cart_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CustomerDashboardActivity.class);
                startActivity(intent);
            }
        });

        pincode = (EditText) mItemsView.findViewById(R.id.pincode);
        city = (EditText) mItemsView.findViewById(R.id.city);
        // ordered_amt is the shared total display; openOrderPage, createOrderId, sendOrderData and
        // the payment callbacks all read the amount from its text.
        ordered_amt = mItemsView.findViewById(R.id.ordered_amt);
    }

    /**
     * Builds the order summary without calling the server and opens DelieveryCartItemActivity with
     * the cart array and the summary as JSON strings, then finishes the host activity. The amount
     * is the displayed total times 100, so a total of 60 becomes 6000.
     */
    private void openOrderPage() {

        JSONObject seller_data = new JSONObject();
        String kin_no = "";
        // After the loop, seller_data is the last cart item and kin_no holds the value from the
        // last item that has one. Seller fields are added only when kin_no is non-empty.
        for (int j = 0; j < jArryCateg.length(); j++) {
            try {
                seller_data = jArryCateg.getJSONObject(j);
                if (seller_data.has("kin_no")) {
                    kin_no = Util.parseString(seller_data, "kin_no");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        JSONObject jsonObjNew = new JSONObject();
        JSONObject jsonObjCust = mainApp.getJoBJCustomer();
        try {
            jsonObjNew.put("customer_seq_no", jsonObjCust.getInt("_seq_no"));

            if (!kin_no.isEmpty()) {
                jsonObjNew.put("kin_no", kin_no);
                jsonObjNew.put("seller_seq_no", seller_data.getInt("_seller_seq_no"));
                jsonObjNew.put("seller_name", seller_data.getString("cust_name"));
            }
            jsonObjNew.put("customer_name", jsonObjCust.getString("cust_name"));
            jsonObjNew.put("customer_mob_no", jsonObjCust.getString("mob_no"));
            jsonObjNew.put("ordered_amt", ordered_amt.getText().toString());
            jsonObjNew.put("pay_mode", "Razorpay");
            // Integer.parseInt needs a plain whole number in ordered_amt. Text such as 55 RS.
            // throws, the catch skips the rest, and the delivery screen is not opened.
            int amount = Integer.parseInt(ordered_amt.getText().toString()) * 100;
            jsonObjNew.put("currency", "INR");
            jsonObjNew.put("amount", amount);
            Intent intent1 = new Intent(getActivity(), DelieveryCartItemActivity.class);
            intent1.putExtra("itemArray", jArryCateg + "");
            intent1.putExtra("orderIdObj", jsonObjNew + "");
            startActivity(intent1);
            act.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Writes back the ordered_amt string saved in the payload; this runs even after finish has
        // been requested.
        ordered_amt.setText(Util.parseString(jsonObjNew, "ordered_amt"));
    }

    /**
     * Stops with a notice when the address label is empty or still shows the selection prompt.
     * Otherwise it builds the same summary as openOrderPage and sends a
     * g2h_create_pre_order_details request with the order-id action.
     */
    private void createOrderId() {
        String deliveryAdd = address_added.getText().toString();
        if (deliveryAdd.isEmpty() || deliveryAdd.equalsIgnoreCase("Click to Select Address")) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Add Delivery Address", Snackbar.LENGTH_LONG).show();
        } else {
            JSONObject seller_data = new JSONObject();
            String kin_no = "";
            for (int j = 0; j < jArryCateg.length(); j++) {
                try {
                    seller_data = jArryCateg.getJSONObject(j);
                    if (seller_data.has("kin_no")) {
                        kin_no = Util.parseString(seller_data, "kin_no");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            JSONObject jsonObjNew = new JSONObject();
            JSONObject jsonObjCust = mainApp.getJoBJCustomer();
            try {
                jsonObjNew.put("customer_seq_no", jsonObjCust.getInt("_seq_no"));

                if (!kin_no.isEmpty()) {
                    jsonObjNew.put("kin_no", kin_no);
                    jsonObjNew.put("seller_seq_no", seller_data.getInt("_seller_seq_no"));
                    jsonObjNew.put("seller_name", seller_data.getString("cust_name"));
                }
                jsonObjNew.put("customer_name", jsonObjCust.getString("cust_name"));
                jsonObjNew.put("customer_mob_no", jsonObjCust.getString("mob_no"));
                jsonObjNew.put("ordered_amt", ordered_amt.getText().toString());
                jsonObjNew.put("pay_mode", "Razorpay");
                int amount = Integer.parseInt(ordered_amt.getText().toString()) * 100;
                jsonObjNew.put("currency", "INR");
                jsonObjNew.put("amount", amount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The request is sent even when building the payload failed, carrying whatever keys
            // were put before the exception.
            try {
                Util util = new Util();
                util.callDirectComplexService(act, ly_prog, null, "g2h_create_pre_order_details", cmplx_create_order_id_service, null, null, null, mainApp, jsonObjNew);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Opens Razorpay checkout for an order object from the server. The key id is set only when the
     * object carries a non-empty key_id, and the amount comes from the object's amount rather than
     * from ordered_amt. The customer's name, email and mobile number prefill the form, and retries
     * are enabled with a cap of 4. Any failure while building the options or opening checkout
     * shows a toast with the exception message.
     */
    public void startPayment(JSONObject orderObj) {
        /*
          You need to pass current activity in order to let Razorpay create CheckoutActivity
         */
        final FragmentActivity actvty = getActivity();
        JSONObject jsonObjCust = mainApp.getJoBJCustomer();
        Checkout customCheckout = new Checkout();
        String rzrpaykey = Util.parseString(orderObj, "key_id");
        if (!rzrpaykey.isEmpty()) {
            customCheckout.setKeyID(rzrpaykey);
        }
        /**
         * Set your logo here
         */
        customCheckout.setImage(R.drawable.atmanirbharkisanbg);

        try {
            JSONObject options = new JSONObject();
            options.put("name", "Example Merchant");
            options.put("description", "Order Payment");
            //You can omit the image option to fetch the image from dashboard
            options.put("image", DBUtilities.getValue4Key("url") + "/CloZIFPOExtWebClient/assets_ifpo/img/atmanirbhar%20kisan.png");
            options.put("currency", "INR");
            // The server's id becomes order_id, and pre_seq_fmt_id and pre_seq_no from the same
            // object travel with the options.
            options.put("order_id", Util.parseString(orderObj, "id"));
            options.put("pre_seq_fmt_id", Util.parseString(orderObj, "pre_seq_fmt_id"));
            options.put("pre_seq_no", Util.parseInt(orderObj, "pre_seq_no"));
            options.put("theme.color", "#3399cc");
            String amount = ordered_amt.getText().toString();

            options.put("amount", Util.parseInt(orderObj, "amount"));
            options.put("prefill.name", jsonObjCust.getString("cust_name"));
            options.put("prefill.email", jsonObjCust.getString("email_id"));
            options.put("prefill.contact", jsonObjCust.getString("mob_no"));

            JSONObject retryObj = new JSONObject();
            retryObj.put("enabled", true);
            retryObj.put("max_count", 4);
            options.put("retry", retryObj);

            // Needs the host activity; a detached fragment passes null here, and the exception
            // ends in the toast below.
            customCheckout.open(actvty, options);

        } catch (Exception e) {
            Toast.makeText(actvty, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Builds a full sales-order payload and sends it with the g2h_crete_sales_order_details
     * operation, returning with a notice when no address is chosen. The payload carries the order
     * date as day/month/year with a 24-hour time, millisecond timestamps, the tenant string
     * resource, the chosen address as a string, the spinner's pay mode and the cart as a nested
     * JSON array.
     */
    private void sendOrderData() {
        if (jsonAddress.length() < 1) {
            Toast.makeText(getActivity(), "Please Select Address", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject seller_data = new JSONObject();
        String kin_no = "";
        for (int j = 0; j < jArryCateg.length(); j++) {
            try {
                seller_data = jArryCateg.getJSONObject(j);
                if (seller_data.has("kin_no")) {
                    kin_no = Util.parseString(seller_data, "kin_no");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        JSONObject jsonObjNew = new JSONObject();
        JSONObject jsonObjCust = mainApp.getJoBJCustomer();
        try {
            jsonObjNew.put("customer_seq_no", jsonObjCust.getInt("_seq_no"));

            if (!kin_no.isEmpty()) {
                jsonObjNew.put("kin_no", kin_no);
                jsonObjNew.put("seller_seq_no", seller_data.getInt("_seller_seq_no"));
                jsonObjNew.put("seller_name", seller_data.getString("cust_name"));
            }
            jsonObjNew.put("customer_name", jsonObjCust.getString("cust_name"));
            jsonObjNew.put("customer_mob_no", jsonObjCust.getString("mob_no"));
            jsonObjNew.put("ordered_amt", ordered_amt.getText().toString());
            Date date = new Date();
            long millis = date.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date d = new Date();
            String orderDate = formatter.format(d);
            jsonObjNew.put("dateTime", orderDate);
            jsonObjNew.put("updt_ts", millis);
            jsonObjNew.put("order_ts", millis);
            jsonObjNew.put("order_date", orderDate);
            jsonObjNew.put("tenant", getActivity().getBaseContext().getResources().getString(R.string.tenant));
            jsonObjNew.put("ts", new Date().getTime());
            if (jsonAddress.length() > 1) {
                jsonObjNew.put("delivery_location", jsonAddress + "");
            }
            jsonObjNew.put("pay_mode", pay_mode.getSelectedItem().toString());
            jsonObjNew.put("ordered_item", jArryCateg);
            // These seller keys are put on every order, not only when kin_no is set. With an empty
            // cart, seller_data has no keys, getInt throws, and the payload is sent without them.
            jsonObjNew.put("seller_seq_no", seller_data.getInt("_seller_seq_no"));
            jsonObjNew.put("seller_name", seller_data.getString("cust_name"));
            jsonObjNew.put("seller_mob_no", seller_data.getString("mob_no"));


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Util util = new Util();
            util.callDirectComplexService(act, ly_prog, null, "g2h_crete_sales_order_details", cmplx_list_service, null, null, null, mainApp, jsonObjNew);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Accepts only results for LOCATION_REQUEST_CODE with RESULT_OK. A delivery_location extra is
     * parsed into jObCust and, when it has more than one key, shown as flat, landmark, city,
     * pincode and state. jsonAddress, which the order payloads read, is not changed here. A null
     * result Intent throws at getExtras.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LOCATION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                if (data.getExtras().toString() != null
                        || data.getExtras().toString() != "") {
                    if (data.getExtras().containsKey("delivery_location")) {
                        try {

                            String address_data = data.getStringExtra("delivery_location");
                            jObCust = new JSONObject(address_data);

                            if (jObCust.length() > 1) {
                                address_added.setText(
                                        Util.parseString(jObCust, "flat_house_no") + " , "
                                                + Util.parseString(jObCust, "landmark") + " , "
                                                + Util.parseString(jObCust, "city") + " , "
                                                + Util.parseString(jObCust, "pincode") + " , "
                                                + Util.parseString(jObCust, "state")
                                );

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }

            }
        }
    }

    /**
     * Adds a draggable red text marker for title at latLng, anchored where the icon generator
     * places its pointer. It then animates the camera there at zoom 19 with a 90 degree bearing
     * over 1500 ms. googleMap must be set before this call, and the new marker is returned for the
     * caller to keep.
     */
    public Marker addMarker(LatLng latLng, String title) {
        IconGenerator iconFactory = new IconGenerator(getActivity());
        iconFactory.setStyle(IconGenerator.STYLE_RED);
        Marker curMarker = googleMap.addMarker(new MarkerOptions().
                icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(title))).
                position(latLng).draggable(true).
                anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV()));
        curMarker.setTitle(title);
        CameraPosition INIT =
                new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(19.f)
                        .bearing(90.F)
                        .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(INIT), 1500, null);
        return curMarker;
    }

    /**
     * The toolbar home button finishes the host activity; every item still goes on to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters the activity-level receivers. All the calls share one try, so the first one that
     * throws, for example for a receiver that is not registered, skips the rest.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            getActivity().unregisterReceiver(mMessageReceiver);
            getActivity().unregisterReceiver(mMessagePriceReceiver);
            getActivity().unregisterReceiver(mMessagePriceReceiverDec);
            getActivity().unregisterReceiver(ReceivefromServiceCartData);
            getActivity().unregisterReceiver(ReceivefromServiceDeleteCartData);
            getActivity().unregisterReceiver(ReceivefromCreateOrderId);

            getActivity().unregisterReceiver(RecievefromAddedItems);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The name of the function has to be
     * onPaymentSuccess
     * Wrap your code in try catch, as shown, to ensure that this method runs correctly
     */
    @SuppressWarnings("unused")
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        // After a successful payment, builds the same sales-order payload as sendOrderData, adds
        // razorpay_payment_id, razorpay_order_id and razorpay_signature from the payment data, and
        // sends it with g2h_crete_sales_order_details. Unlike sendOrderData, it does not check for
        // a chosen address; the address is included only when jsonAddress has more than one key.
        try {
            Toast.makeText(getActivity(), "Payment Successful", Toast.LENGTH_SHORT).show();
            JSONObject seller_data = new JSONObject();
            String kin_no = "";
            for (int j = 0; j < jArryCateg.length(); j++) {
                try {
                    seller_data = jArryCateg.getJSONObject(j);
                    if (seller_data.has("kin_no")) {
                        kin_no = Util.parseString(seller_data, "kin_no");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            JSONObject jsonObjNew = new JSONObject();
            JSONObject jsonObjCust = mainApp.getJoBJCustomer();
            try {
                jsonObjNew.put("customer_seq_no", jsonObjCust.getInt("_seq_no"));

                if (!kin_no.isEmpty()) {
                    jsonObjNew.put("kin_no", kin_no);
                    jsonObjNew.put("seller_seq_no", seller_data.getInt("_seller_seq_no"));
                    jsonObjNew.put("seller_name", seller_data.getString("cust_name"));
                }
                jsonObjNew.put("customer_name", jsonObjCust.getString("cust_name"));
                jsonObjNew.put("customer_mob_no", jsonObjCust.getString("mob_no"));
                jsonObjNew.put("ordered_amt", ordered_amt.getText().toString());
                Date date = new Date();
                long millis = date.getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                Date d = new Date();
                String orderDate = formatter.format(d);
                jsonObjNew.put("dateTime", orderDate);
                jsonObjNew.put("updt_ts", millis);
                jsonObjNew.put("order_ts", millis);
                jsonObjNew.put("order_date", orderDate);
                jsonObjNew.put("tenant", getActivity().getBaseContext().getResources().getString(R.string.tenant));
                jsonObjNew.put("ts", new Date().getTime());
                if (jsonAddress.length() > 1) {
                    jsonObjNew.put("delivery_location", jsonAddress + "");
                }
                jsonObjNew.put("ordered_item", jArryCateg);
                jsonObjNew.put("seller_seq_no", seller_data.getInt("_seller_seq_no"));
                jsonObjNew.put("seller_name", seller_data.getString("cust_name"));
                jsonObjNew.put("seller_mob_no", seller_data.getString("mob_no"));
                jsonObjNew.put("pay_mode", pay_mode.getSelectedItem().toString());
                jsonObjNew.put("razorpay_payment_id", paymentData.getData().getString("razorpay_payment_id"));
                jsonObjNew.put("razorpay_order_id", paymentData.getData().getString("razorpay_order_id"));
                jsonObjNew.put("razorpay_signature", paymentData.getData().getString("razorpay_signature"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The send is outside the payload try, so a payload cut short by an exception, such as
            // missing payment-data keys, is still sent.
            try {
                Util util = new Util();
                util.callDirectComplexService(act, ly_prog, null, "g2h_crete_sales_order_details", cmplx_list_service, null, null, null, mainApp, jsonObjNew);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            Log.e("AddItemCartToOrderActivity", "Exception in onPaymentSuccess", e);
        }
    }

    /**
     * The name of the function has to be
     * onPaymentError
     * Wrap your code in try catch, as shown, to ensure that this method runs correctly
     */
    @SuppressWarnings("unused")
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        // Records a failed payment. The error code, message, raw payment data, timestamps, tenant,
        // address, cart, seller fields and customer object are sent with the
        // g2h_payment_failed_order operation and no action name. Here the send sits in the same
        // try as the payload, so an exception while building it, such as an empty cart failing
        // getInt, sends nothing.
        try {
            Toast.makeText(getActivity(), "Payment failed: " + i + " " + s, Toast.LENGTH_SHORT).show();

            JSONObject seller_data = new JSONObject();
            String kin_no = "";
            for (int j = 0; j < jArryCateg.length(); j++) {
                try {
                    seller_data = jArryCateg.getJSONObject(j);
                    if (seller_data.has("kin_no")) {
                        kin_no = Util.parseString(seller_data, "kin_no");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            JSONObject jsonObjNew = new JSONObject();
            JSONObject jsonObjCust = mainApp.getJoBJCustomer();
            Date date = new Date();
            long millis = date.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date d = new Date();
            String orderDate = formatter.format(d);
            JSONObject jsonObjError = new JSONObject();
            try {
                jsonObjError.put("error_code", i);
                jsonObjError.put("error_message",s);
                jsonObjError.put("error_object",paymentData);
                jsonObjError.put("dateTime", orderDate);
                jsonObjError.put("updt_ts", millis);
                jsonObjError.put("order_ts", millis);
                jsonObjError.put("order_date", orderDate);
                jsonObjError.put("tenant", getActivity().getBaseContext().getResources().getString(R.string.tenant));
                jsonObjError.put("ts", new Date().getTime());
                if (jsonAddress.length() > 1) {
                    jsonObjError.put("delivery_location", jsonAddress + "");
                }
                jsonObjError.put("ordered_item", jArryCateg);
                jsonObjError.put("pay_mode","Razor_pay");
                jsonObjError.put("seller_seq_no", seller_data.getInt("_seller_seq_no"));
                jsonObjError.put("seller_name", seller_data.getString("cust_name"));
                jsonObjError.put("seller_mob_no", seller_data.getString("mob_no"));
                jsonObjError.put("cust_obj", jsonObjCust);

                Util util = new Util();
                util.callDirectComplexService(act, ly_prog, null, "g2h_payment_failed_order", null, null, null, null, mainApp, jsonObjError);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("AddItemCartToOrderActivity", "Exception in onPaymentError", e);
        }
    }

    /**
     * Fills the horizontal related-items list from the local NoSQL store with rows of type
     * all_sales_data, key3 equal to the seller number in _seq_no and status ACT, passing key5 as
     * the query's first argument. Each row is parsed from its string form into an ItemObject. A
     * query or parse failure leaves the list as it was.
     */
    private void loadRelatedSalesData() {

        try {
            ArrayList<ItemObject> arrayList = new ArrayList<>();
            JSONArray jCat = new JSONArray();
            JSONObject jsonKEY = new JSONObject();
            jsonKEY.put("type", "all_sales_data");
            jsonKEY.put("key3", _seq_no);
            jsonKEY.put("status", "ACT");
            jCat = db.getNOSQLDataDynQry("key5", jsonKEY, null, null);
            for (int a = 0; a < jCat.length(); a++) {
                JSONObject jObjItem = new JSONObject("" + jCat.get(a));
                arrayList.add(new ItemObject(jObjItem));
            }
            mRAdapter = new AddMoreItemsAdapter(arrayList, act, db, mainApp);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            items_from_same_seller_.setLayoutManager(mLayoutManager);
            items_from_same_seller_.setItemAnimator(new DefaultItemAnimator());
            items_from_same_seller_.setAdapter(mRAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Drops the four adapter-driven receivers from LocalBroadcastManager while the fragment is not
     * in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessagePriceReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessagePriceReceiverDec);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessagePriceReceiverSave);
    }


    /**
     * Saves the last priced list from the adapter as the cart: jsonPrice replaces jArryCateg, the
     * first item's _seq_no becomes sales_seq_no, and a cart edit is sent with the list as a string
     * and pybl_amt as the total. If no price broadcast has filled jsonPrice, it is empty,
     * getJSONObject(0) throws, and nothing is sent.
     */
    private void saveLater() {

        try {
            // jArryCateg and jsonPrice now name the same array until a later price broadcast
            // replaces jsonPrice.
            jArryCateg = jsonPrice;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            JSONObject operator_obj = mainApp.getJoBJCustomer();
            int cust_seq_no = Util.parseInt(operator_obj, "_seq_no");
            String _seq_fmt_id = Util.parseString(operator_obj, "_seq_fmt_id");
            JSONObject jsonItemDataOrign = jArryCateg.getJSONObject(0);
            JSONObject jsonObjFnl = new JSONObject();
            jsonObjFnl.put("customer_seq_no", cust_seq_no);
            jsonObjFnl.put("sales_seq_no", Util.parseInt(jsonItemDataOrign, "_seq_no"));
            jsonItemData = jsonObjFnl;
            jsonObjFnl.put("ordered_item", jsonPrice + "");
            jsonObjFnl.put("ordered_amt", pybl_amt);
            try {
                Util util = new Util();
                util.callDirectComplexService(act, null, null, "add_to_cart", cmplx_edit_ordr_service, null, null, null, mainApp, jsonObjFnl);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
