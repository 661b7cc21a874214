/*
 * Checks that orders reach the vendor who owns the sold item and that status changes reach the
 * customer. The order helper chains three stub server calls: it posts a pre-approval for the
 * seller, lists vendor sales, and creates a sales order for the buyer against that posting. The
 * first test places one order with another vendor before signing in and one with itself. It then
 * expects only its own orders on the dashboard, the drawer list and the shop home tab. The second
 * test moves an order to Dispatched and then signs in as the buyer to see the new state.
 */
package com.miravio.ifpomarket.vendor;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.add_item_cart.CustomerMyOrderActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorDashboardActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorOrderRecievedActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorOrderRecievedDetailsPageActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorTabDashboardActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class VendorOrdersTest extends VendorTestCase {

    /** A customer's order of this vendor's item, another vendor's order of its own. */
    private JSONObject order(JSONObject seller, JSONObject buyer) throws Exception {
        JSONObject item = StubServer.store().items().get(0);
        // The posting's _seq_no is nested under allentity twice in the reply, and the order refers
        // to the posting by it rather than by the item's number.
        long post = serve("g2h_vendr_item_pre_approval_details", new JSONObject().put("_seller_seq_no", seller.getLong("_seq_no"))
                .put("_item_seq_no", item.getLong("_seq_no")).put("qty", 40).put("item_price", 25))
                .getJSONObject("allentity").getJSONObject("allentity").getLong("_seq_no");
        // The vendor sale listing runs with an empty body after the posting and before the order
        // is created.
        serve("get_all_vendor_sale_data_for_dvc", new JSONObject());
        // A single ordered line of item_qty 2, paid cash on delivery; the order entity is returned
        // from under allentity.
        return serve("g2h_crete_sales_order_details", new JSONObject().put("customer_seq_no", buyer.getLong("_seq_no"))
                .put("pay_mode", "Cash on delivery")
                .put("ordered_item", new JSONArray().put(new JSONObject().put("_seq_no", post).put("item_qty", 2))))
                .getJSONObject("allentity");
    }

    /** The orders dashboard, the drawer's orders list and the shop view's home tab (once its sync replies) show this vendor's orders only. */
    @Test
    public void vendorSeesOwnOrdersReceived() throws Exception {
        JSONObject buyer = newUser("C");
        // This other vendor's order is placed before the sign-in, so it exists on the server but
        // must not be shown.
        order(newUser("V"), buyer);
        JSONObject me = signInVendor();
        JSONObject mine = order(me, buyer);

        VendorDashboardActivity dashboard = Robolectric.buildActivity(VendorDashboardActivity.class).setup().get();
        RecyclerView orders = dashboard.findViewById(R.id.upcm_apnts);
        waitUntil("the order", () -> orders.getAdapter().getItemCount() > 0);
        // Exactly one row means the other vendor's order is left out.
        assertEquals(1, orders.getAdapter().getItemCount());
        // Rows show the formatted _seq_fmt_id from the order reply.
        assertEquals(mine.getString("_seq_fmt_id"), ((TextView) row(orders, 0).findViewById(R.id.order_id)).getText().toString());
        // With rows present, the empty view stays hidden.
        assertEquals(View.GONE, dashboard.findViewById(R.id.empty_view).getVisibility());

        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_myorderrecieved, 0);
        VendorOrderRecievedActivity list = Robolectric.buildActivity(VendorOrderRecievedActivity.class,
                started(dashboard, VendorOrderRecievedActivity.class)).setup().get();
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.upcm_apnts)).getAdapter().getItemCount());

        // A second order of this vendor is placed after both dashboards have loaded, so only the
        // shop view built next can show it.
        order(me, buyer);
        VendorTabDashboardActivity shop = Robolectric.buildActivity(VendorTabDashboardActivity.class).setup().get();
        // A null lookup counts as not ready, since the list belongs to the home tab.
        waitUntil("the home tab", () -> shop.findViewById(R.id.upcm_apnts) != null);
        RecyclerView home = shop.findViewById(R.id.upcm_apnts);
        // Two rows: this vendor's earlier and newer orders, with the other vendor's order still
        // absent.
        waitUntil("the newer order on the home tab", () -> home.getAdapter().getItemCount() == 2);
    }

    /** The vendor moves an order on; the customer's My orders shows the new state. */
    @Test
    public void vendorUpdatesOrderStatusForTheCustomer() throws Exception {
        JSONObject buyer = newUser("C");
        // Signs in as a vendor and places one order of its item for the new customer.
        JSONObject placed = order(signInVendor(), buyer);
        VendorOrderRecievedActivity list = Robolectric.buildActivity(VendorOrderRecievedActivity.class).setup().get();
        RecyclerView orders = list.findViewById(R.id.upcm_apnts);
        waitUntil("the order", () -> orders.getAdapter().getItemCount() == 1);
        tapRow(orders, 0);
        VendorOrderRecievedDetailsPageActivity details = Robolectric.buildActivity(VendorOrderRecievedDetailsPageActivity.class,
                started(list, VendorOrderRecievedDetailsPageActivity.class)).setup().get();
        assertEquals(placed.getString("_seq_fmt_id"), ((TextView) details.findViewById(R.id.order_id)).getText().toString());
        // A fresh order shows the pending marker, and its status spinner reads Pending.
        assertEquals(View.VISIBLE, details.findViewById(R.id.order_status_pending).getVisibility());
        Spinner status = details.findViewById(R.id.order_sta);
        assertEquals("Pending", status.getSelectedItem().toString());

        // Picking position 2 of the status spinner must store Dispatched, as checked below.
        status.setSelection(2);
        ((EditText) details.findViewById(R.id.rmks)).setText("Sent with the morning truck");
        details.findViewById(R.id.btn_updt).performClick();
        waitUntil("the update", details::isFinishing);
        // The order is looked up in the stub's orders collection by the _seq_no returned when it
        // was placed.
        JSONObject stored = StubServer.store().find("orders", "_seq_no", placed.getLong("_seq_no"));
        assertEquals("Dispatched", stored.getString("order_sta"));

        // The buyer now signs in, so the next screen is the customer's view.
        signIn(buyer);
        CustomerMyOrderActivity myOrders = Robolectric.buildActivity(CustomerMyOrderActivity.class).setup().get();
        RecyclerView mine = myOrders.findViewById(R.id.upcm_apnts);
        // The wait holds until the buyer's row both shows the dispatched marker and hides the
        // pending one.
        waitUntil("the dispatched order", () -> mine.getAdapter() != null && mine.getAdapter().getItemCount() == 1
                && row(mine, 0).findViewById(R.id.order_status_dispatched).getVisibility() == View.VISIBLE
                && row(mine, 0).findViewById(R.id.order_status_pending).getVisibility() == View.GONE);
    }
}
