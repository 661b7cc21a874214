/*
 * Covers paying for a cart: from the cart tab to the delivery screen, the checkout intent, and
 * what follows a payment success, a missing address and a payment error. Server state is seeded
 * through the helper calls, and each screen is opened with open from the intent the previous one
 * started. The checkout screen is never run. Payment results are delivered by calling the screens'
 * onPaymentSuccess and onPaymentError directly with CustomerPayments values. Outcomes are checked
 * on the screens, in the server's cart and order list, and in StubServer's pre_orders table.
 */
package com.miravio.ifpomarket.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.CustomerMyOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.DelieveryCartItemActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerTabDasboardActivity;
import com.razorpay.CustomerPayments;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class OrderAndPayTest extends CustomerTestCase {

    /** The cart, opened from the dashboard's cart tab once the dashboard has the address list (if the customer has one). */
    private AddItemCartToOrderActivity cartFromDashboard(boolean hasAddress) throws Exception {
        // The dashboard starts first; when the customer has an address, the wait holds until the
        // app's address list is non-empty, so the cart opened next can show it. Without an address
        // the condition is true at once.
        CustomerTabDasboardActivity dash = Robolectric.buildActivity(CustomerTabDasboardActivity.class).setup().visible().get();
        waitUntil("the address list", () -> !hasAddress || app.getjArryAddresslist() != null && app.getjArryAddresslist().length() > 0);
        ((BottomNavigationView) dash.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.shopping_bag);
        AddItemCartToOrderActivity cart = open(nextStarted(dash));
        // At least one cart row must be laid out before any button is clicked.
        waitForRows(cart.findViewById(R.id.items_nm_list), 1);
        return cart;
    }

    private static JSONObject checkoutOptions(Intent checkout) throws Exception {
        // Checkout is recognized by its class name alone, and its options travel as a JSON string
        // in the "OPTIONS" extra.
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        return new JSONObject(checkout.getStringExtra("OPTIONS"));
    }

    @Test
    public void deliveryScreenPaysAndTheOrderIsRecordedAndShown() throws Exception {
        JSONObject cus = signIn(newUser("C"));
        addToCart(cus, "Onion");
        saveAddress(cus, "B-4, Sai Heights", "Pune");
        // The total is read from the server before any screen runs and serves as the expected
        // amount on screen and in checkout.
        double total = call("get_cart_data", new JSONObject().put("customer_seq_no", cus.getLong("_seq_no")))
                .getJSONObject("allentity").getJSONObject("paymnt_dtls").getDouble("tot_amnt");
        AddItemCartToOrderActivity cart = cartFromDashboard(true);

        cart.findViewById(R.id.save_place_order).performClick();
        Intent toDelivery = nextStarted(cart);
        assertEquals(DelieveryCartItemActivity.class.getName(), toDelivery.getComponent().getClassName());
        DelieveryCartItemActivity delivery = open(toDelivery);
        assertTrue(((TextView) delivery.findViewById(R.id.address_added)).getText().toString().contains("B-4, Sai Heights"));
        waitUntil("the amount to pay", () -> ((TextView) delivery.findViewById(R.id.ordr_amt)).getText().toString().contains(String.valueOf(total)));

        delivery.findViewById(R.id.place_order).performClick();
        JSONObject options = checkoutOptions(nextStarted(delivery));
        // Checkout's amount is in hundredths of the total: a total of 42.5 becomes 4250.
        // Math.round absorbs the floating-point error of the multiplication.
        assertEquals(Math.round(total * 100), options.getLong("amount"));
        String razorpayOrder = options.getString("order_id");
        // Success is delivered with the order id taken from the checkout options, as if checkout
        // had returned it.
        delivery.onPaymentSuccess("pay_T1", CustomerPayments.paid(razorpayOrder, "pay_T1"));

        Intent myOrders = nextStarted(delivery);
        assertEquals(CustomerMyOrderActivity.class.getName(), myOrders.getComponent().getClassName());
        // After success the server cart is empty. The only order is Pending, carries that order
        // id, and has a delivery location including the landmark saved by saveAddress.
        assertEquals(0, serverCart(cus).length());
        JSONObject order = orders(cus).getJSONObject(0);
        assertEquals("Pending", order.getString("order_sta"));
        assertEquals(razorpayOrder, order.getString("razorpay_order_id"));
        assertTrue(order.get("delivery_location").toString().contains("B-4, Sai Heights"));
        assertTrue(order.get("delivery_location").toString().contains("Near the temple"));
        CustomerMyOrderActivity list = open(myOrders);
        rowWithText(list.findViewById(R.id.upcm_apnts), order.getString("_seq_fmt_id"));
    }

    @Test
    public void deliveryScreenWithNoAddressSendsNoOrderUntilOneIsPicked() throws Exception {
        JSONObject cus = signIn(newUser("C"));
        addToCart(cus, "Onion");
        AddItemCartToOrderActivity cart = cartFromDashboard(false);
        cart.findViewById(R.id.save_place_order).performClick();
        DelieveryCartItemActivity delivery = open(nextStarted(cart));
        TextView address = delivery.findViewById(R.id.address_added);
        assertEquals("Click to Select Address", address.getText().toString());

        // The pre_orders count taken before the click lets the check below show that no pre-order
        // reached the server.
        int preOrders = StubServer.store().table("pre_orders").size();
        delivery.findViewById(R.id.place_order).performClick();
        // With nothing to wait for when no request should go out, 1.5 seconds of wall time pass
        // while waitUntil keeps running the looper, so any request would have been sent.
        long waited = System.currentTimeMillis() + 1500;
        waitUntil("time for a request to go out", () -> System.currentTimeMillis() > waited);
        assertEquals("Please Add Delivery Address",
                ((TextView) delivery.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertEquals(preOrders, StubServer.store().table("pre_orders").size());
        assertNull(shadowOf(delivery).peekNextStartedActivity());

        address.performClick();
        Intent book = nextStarted(delivery);
        // The address screen is not run; its result comes back as RESULT_OK with the saved
        // address's JSON under "added_address".
        shadowOf(delivery).receiveResult(book, Activity.RESULT_OK,
                new Intent().putExtra("added_address", saveAddress(cus, "B-4, Sai Heights", "Pune").toString()));
        delivery.findViewById(R.id.place_order).performClick();
        checkoutOptions(nextStarted(delivery));
        // Once an address is picked, place_order leads to checkout and exactly one more pre-order
        // exists.
        assertEquals(preOrders + 1, StubServer.store().table("pre_orders").size());
    }

    @Test
    public void cartsPlaceOrderReportsAFailedPaymentAndKeepsTheCart() throws Exception {
        JSONObject cus = signIn(newUser("C"));
        addToCart(cus, "Onion");
        saveAddress(cus, "B-4, Sai Heights", "Pune");
        AddItemCartToOrderActivity cart = cartFromDashboard(true);
        // The cart screen shows the saved address itself, and its own place_order opens checkout
        // without the delivery screen.
        assertTrue(((TextView) cart.findViewById(R.id.address_added)).getText().toString().contains("B-4, Sai Heights"));

        cart.findViewById(R.id.place_order).performClick();
        checkoutOptions(nextStarted(cart));
        // Code 0 and the description reach the toast as "Payment failed: ", the code, a space and
        // the description; the server cart keeps its one line and no order is created.
        cart.onPaymentError(0, "Payment cancelled by user", CustomerPayments.failed());
        assertEquals("Payment failed: 0 Payment cancelled by user", ShadowToast.getTextOfLatestToast());
        assertEquals(1, serverCart(cus).length());
        assertEquals(0, orders(cus).length());
    }
}
