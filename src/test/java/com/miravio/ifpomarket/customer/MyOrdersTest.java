/*
 * Follows one order through the customer's order list, its details screen and its cancellation.
 * placeOrder creates the order with the same calls the delivery screen sends, so the screens start
 * from an existing pending order. The list is kept in its own controller so it can be paused and
 * stopped while details are on top. It is restarted after the cancel, and its row is then expected
 * to show the cancelled state.
 */
package com.miravio.ifpomarket.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.add_item_cart.CustomerMyOrderActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerTabDasboardActivity;
import com.miravio.ifpomarket.ifpoext.order_page.MyOrderDetailsPageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MyOrdersTest extends CustomerTestCase {

    /** An order paid through the server, as the delivery screen places it. */
    private JSONObject placeOrder(JSONObject cus) throws Exception {
        addToCart(cus, "Onion");
        saveAddress(cus, "B-4, Sai Heights", "Pune");
        JSONObject body = new JSONObject().put("customer_seq_no", cus.getLong("_seq_no"));
        // The pre-order gets a copy holding only customer_seq_no, because body is extended below;
        // the id in its reply becomes the sales order's razorpay_order_id.
        String razorpayOrder = call("g2h_create_pre_order_details", new JSONObject(body.toString()))
                .getJSONObject("allentity").getString("id");
        body.put("customer_name", cus.getString("cust_name")).put("customer_mob_no", cus.getString("mob_no"))
                .put("pay_mode", "Razor Pay").put("razorpay_order_id", razorpayOrder)
                .put("razorpay_payment_id", "pay_T2").put("razorpay_signature", "sig_T2");
        call("g2h_crete_sales_order_details", body);
        // A fresh user has this one order only, so the first listed is it.
        return orders(cus).getJSONObject(0);
    }

    @Test
    public void ordersListDetailsStatusHistoryAndCancel() throws Exception {
        JSONObject cus = signIn(newUser("C"));
        JSONObject order = placeOrder(cus);
        String id = order.getString("_seq_fmt_id");

        CustomerTabDasboardActivity dash = Robolectric.buildActivity(CustomerTabDasboardActivity.class).setup().visible().get();
        ((NavigationView) dash.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_your_order, 0);
        ActivityController<CustomerMyOrderActivity> listing = Robolectric.buildActivity(CustomerMyOrderActivity.class, nextStarted(dash)).setup().visible();
        RecyclerView rows = listing.get().findViewById(R.id.upcm_apnts);
        View row = rowWithText(rows, id);
        assertTrue(row.findViewById(R.id.order_status_pending).isShown());

        // These rows react to touches, not clicks, so tapRow sends a finger tap to the row at its
        // adapter position.
        tapRow(rows, rows.getChildAdapterPosition(row));
        // The list is paused and stopped as it would be under the details screen, so the later
        // restart and resume run its return path.
        listing.pause().stop();
        MyOrderDetailsPageActivity details = open(nextStarted(listing.get()));
        assertEquals(id, ((TextView) details.findViewById(R.id.order_id)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.fpo_location)).getText().toString().contains("B-4, Sai Heights"));
        rowWithText(details.findViewById(R.id.order_status_recycler), "Pending");
        rowWithText(details.findViewById(R.id.order_description), "Onion");

        details.findViewById(R.id.request_for_cancel).performClick();
        // The cancel request closes the details screen; the server state is checked only after it
        // is finishing.
        waitUntil("the details to close", details::isFinishing);
        assertEquals("Cancelled", orders(cus).getJSONObject(0).getString("order_sta"));
        listing.restart().resume();
        // rowWithText sits inside the condition so the row is looked up again on each poll and
        // picks up rows rebound after the list reloads.
        waitUntil("the list to show it cancelled", () -> rowWithText(rows, id).findViewById(R.id.order_status_notDelievred).isShown());
    }
}
