/*
 * Runs a member's purchase from the FPO end to end against the StubServer store. The dashboard's
 * input grid adds an item to a cart that already holds another seller's line, and the member
 * confirms replacing it, raises the quantity and checks out. Place order is refused without an
 * address and goes to payment once one is picked. After the payment callback the test checks the
 * stored order, the emptied cart, the order list's search and the details screen. The server's
 * tables are read directly through table(), and each asynchronous step is polled with waitUntil.
 */
package com.miravio.ifpomarket.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.add_item_cart.CustomerMyOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.memb_item_cart.MemberAdditemCartToOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.memb_item_cart.MemberDelieveryCartItemActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerTabDasboardActivity;
import com.miravio.ifpomarket.ifpoext.order_page.MyFPOOrderDetailsPageActivity;
import com.razorpay.MemberPaymentData;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class MyFpoCartTest extends MemberTestCase {

    /**
     * The test adds to this list and expects the app to see that entry, so it is read and written
     * as the table's rows.
     */
    private List<JSONObject> table(String name) {
        return StubServer.store().table(name);
    }

    /**
     * Counts only entries of kind myfpo owned by this member, so entries of other owners or kinds
     * never affect the result.
     */
    private long cartEntries(long owner) {
        return table("carts").stream().filter(e -> e.optLong("owner") == owner && "myfpo".equals(e.optString("kind"))).count();
    }

    @Test
    public void memberAddsAnFpoItemOverAnotherSellersCartThenChecksOutAndPays() throws Exception {
        CustomerTabDasboardActivity dash = openDashboard();
        long me = member.getLong("_seq_no");
        // The member's cart still holds a market seller's item.
        table("carts").add(new JSONObject().put("owner", me).put("kind", "myfpo").put("ref", 501).put("item_qty", 1).put("added_ts", 1L));
        GridView inputs = dash.findViewById(R.id.gridView_input);
        waitUntil("the FPO's inputs", () -> inputs.getAdapter() != null && inputs.getAdapter().getCount() == 3);
        // The grid's items are maps; the first row's _seq_no is kept as a string because cart
        // entries' ref is later compared through optString.
        String offer = ((HashMap<?, ?>) inputs.getAdapter().getItem(0)).get("_seq_no").toString();
        // The adapter builds a row view and its add button is clicked directly, without waiting
        // for the grid to lay out children.
        inputs.getAdapter().getView(0, null, inputs).findViewById(R.id.add_cart).performClick();

        waitUntil("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The question names the seller whose line is already in the cart.
        assertTrue(shadowOf(ask).getMessage().toString().contains("Suresh Jadhav"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both checks are needed: a count of 1 alone would also hold if the old line had stayed
        // and the new one were never added.
        waitUntil("the FPO item alone in the cart", () -> cartEntries(me) == 1
                && table("carts").stream().anyMatch(e -> e.optLong("owner") == me && offer.equals(e.optString("ref"))));
        // A new row view is requested on each poll, because a view built earlier keeps the state
        // it was bound with.
        waitUntil("the row marked Added", () -> inputs.getAdapter().getView(0, null, inputs).findViewById(R.id.added_cart).getVisibility() == View.VISIBLE);

        inputs.getAdapter().getView(0, null, inputs).findViewById(R.id.added_cart).performClick();
        MemberAdditemCartToOrderActivity cart = next(dash, MemberAdditemCartToOrderActivity.class);
        RecyclerView lines = cart.findViewById(R.id.items_nm_list);
        waitUntil("the cart's line", () -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 1);
        assertEquals("Sahyadri Krishi Producer Company Ltd", text(cart, R.id.fpo_nm));
        // + on the line offers decrease at once and raises the quantity in the server's cart.
        waitUntil("the line shown", () -> lines.findViewHolderForAdapterPosition(0) != null);
        View line = lines.findViewHolderForAdapterPosition(0).itemView;
        // One tap on + takes the quantity from 1 to 2, so the line swaps its delete button for
        // decrease.
        line.findViewById(R.id.item_qty_add).performClick();
        assertEquals(View.VISIBLE, line.findViewById(R.id.item_qty_decrease).getVisibility());
        assertEquals(View.GONE, line.findViewById(R.id.delete_item).getVisibility());
        waitUntil("quantity 2 in the server's cart", () -> table("carts").stream().anyMatch(e -> e.optLong("owner") == me
                && offer.equals(e.optString("ref")) && e.optLong("item_qty") == 2));
        // The cart screen is left only after the server shows quantity 2, so checkout works on the
        // raised quantity.
        cart.findViewById(R.id.save_place_order).performClick();

        MemberDelieveryCartItemActivity pay = next(cart, MemberDelieveryCartItemActivity.class);
        waitUntil("the totals", () -> text(pay, R.id.ordr_amt).startsWith("₹"));
        // Sunita has no saved address: Place order is refused until one is picked.
        assertEquals("Click to Select Address", text(pay, R.id.address_added));
        // Counted before the refused tap, so the equality below shows no pre-order was created.
        int preOrders = table("pre_orders").size();
        pay.findViewById(R.id.place_order).performClick();
        // A request that is never sent gives no signal, so the test waits a fixed 1.5 seconds
        // before checking the snackbar and the table.
        long waited = System.currentTimeMillis() + 1500;
        waitUntil("time for a request to go out", () -> System.currentTimeMillis() > waited);
        assertEquals("Please Add Delivery Address", text(pay.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
        assertEquals(preOrders, table("pre_orders").size());
        pay.findViewById(R.id.address_added).performClick();
        Intent pick = shadowOf(pay).getNextStartedActivity();
        JSONObject address = new JSONObject().put("receiver_name", "Test M").put("receiver_mob_no", member.getString("mob_no"))
                .put("flat_house_no", "House 4").put("locality", "Mohadi").put("landmark", "Temple").put("city", "Nashik")
                .put("pincode", "422207").put("state", "Maharashtra");
        // The address picker is not run; its result is handed back with the address as a JSON
        // string under added_address.
        shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("added_address", address.toString()));
        assertTrue(text(pay, R.id.address_added).startsWith("Test M"));
        pay.findViewById(R.id.place_order).performClick();
        // peek leaves the intent in place, so the next line can still consume it and check its
        // class.
        waitUntil("Razorpay's checkout", () -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals("com.razorpay.CheckoutActivity", shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        List<JSONObject> pre = table("pre_orders");
        // The payment callback is called directly with the id of the newest pre-order, the one
        // this checkout created.
        pay.onPaymentSuccess("pay_member_test_1", MemberPaymentData.paid(pre.get(pre.size() - 1).getString("id")));
        waitUntil("the order list", () -> shadowOf(pay).peekNextStartedActivity() != null);
        CustomerMyOrderActivity orders = next(pay, CustomerMyOrderActivity.class);
        // The newest order row is taken as the one this payment made.
        JSONObject order = table("orders").get(table("orders").size() - 1);
        assertEquals("myfpo", order.getString("order_typ"));
        assertEquals(me, order.getLong("member_seq_no"));
        assertEquals("Pending", order.getString("order_sta"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(order.getString("_seq_fmt_id")));
        // After payment none of the member's myfpo cart entries are left.
        assertEquals(0, cartEntries(me));
        // The picked address's own locality and landmark go with the order.
        JSONObject where = order.getJSONObject("delivery_location");
        assertEquals("Mohadi", where.getString("locality"));
        assertEquals("Temple", where.getString("landmark"));

        // The member's orders: the FPO's tab lists this order and opens it.
        RecyclerView fpoOrders = ((ViewPager) orders.findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.upcm_apnts);
        waitUntil("the FPO order", () -> fpoOrders.getAdapter() != null && fpoOrders.getAdapter().getItemCount() == 1);
        // The toolbar's search filters this tab's list.
        SearchView search = (SearchView) ((Toolbar) orders.findViewById(R.id.app_bar)).getMenu().findItem(R.id.mnu_srch).getActionView();
        // The query is set again on each poll while rows remain, so a later list refresh that
        // brings back every row does not end the wait early.
        waitUntil("no FPO order matching", () -> {
            if (fpoOrders.getAdapter().getItemCount() != 0) search.setQuery("no such order", false);
            return fpoOrders.getAdapter().getItemCount() == 0;
        });
        // An empty query restores the full list before the row is tapped.
        search.setQuery("", false);
        waitUntil("the FPO order again", () -> fpoOrders.getAdapter().getItemCount() == 1);
        tapRow(fpoOrders, 0);
        // Its details show where it goes.
        MyFPOOrderDetailsPageActivity details = next(orders, MyFPOOrderDetailsPageActivity.class);
        // The displayed text is passed as the assertion message, so a failure shows what the
        // screen held.
        assertTrue(text(details, R.id.fpo_location), text(details, R.id.fpo_location).startsWith("Delivery Loc : House 4"));
    }
}
