/*
 * Checks the customer cart screen against the stub server's cart. It covers adding from the same
 * seller's list and that list's search, then deleting a line while a second delete races it,
 * raising a quantity with its total, and saving. The cart is kept in one ActivityController and is
 * paused, stopped, restarted and resumed around the seller screen, so its lines view is reused
 * throughout. qtyOf and priceOf look up the server cart by item name; qtyOf returns 0 for a
 * missing item, and priceOf fails the test.
 */
package com.miravio.ifpomarket.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.ShowSellersItemsActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerTabDasboardActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class CartTest extends CustomerTestCase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private long qtyOf(JSONObject cus, String itemNm) throws Exception {
        JSONArray held = serverCart(cus);
        for (int i = 0; i < held.length(); i++) {
            if (held.getJSONObject(i).getString("item_nm").equals(itemNm)) {
                return held.getJSONObject(i).getLong("item_qty");
            }
        }
        // A missing item reads as 0, which is also how a deleted line is checked.
        return 0;
    }

    @Test
    public void moreItemsFromTheSellerDeleteAQuantityAndSave() throws Exception {
        JSONObject cus = signIn(newUser("C"));
        addToCart(cus, "Onion");
        addToCart(cus, "Tomato");
        ActivityController<CustomerTabDasboardActivity> home = Robolectric.buildActivity(CustomerTabDasboardActivity.class).setup().visible();
        ((BottomNavigationView) home.get().findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.shopping_bag);
        // The intent started by the shopping bag tab is reused to build the cart, so the cart gets
        // the tab's extras.
        Intent fromTab = nextStarted(home.get());
        home.pause().stop();
        ActivityController<AddItemCartToOrderActivity> controller = Robolectric.buildActivity(AddItemCartToOrderActivity.class, fromTab).setup().visible();
        AddItemCartToOrderActivity cart = controller.get();
        RecyclerView lines = cart.findViewById(R.id.items_nm_list);
        waitForRows(lines, 2);

        // More items from the same seller: the seller's list adds to this cart.
        cart.findViewById(R.id.add_more_items_same_seller).performClick();
        Intent more = nextStarted(cart);
        assertEquals(ShowSellersItemsActivity.class.getName(), more.getComponent().getClassName());
        controller.pause().stop();
        ShowSellersItemsActivity seller = open(more);
        // The seller screen's title must be the cust_name of the first server cart line.
        assertEquals(serverCart(cus).getJSONObject(0).getString("cust_name"), seller.getSupportActionBar().getTitle().toString());
        // Its search narrows the list to the typed item; cleared, it shows every item again.
        RecyclerView items = seller.findViewById(R.id.upcm_apnts);
        // The adapter from before the sync is kept, so the wait ends only when a replacement
        // adapter with more than one item is set.
        RecyclerView.Adapter<?> local = items.getAdapter();
        waitUntil("the seller's items synced", () -> items.getAdapter() != local && items.getAdapter().getItemCount() > 1);
        // The full count is kept to check that clearing the search restores it.
        int all = items.getAdapter().getItemCount();
        SearchView search = (SearchView) ((Toolbar) seller.findViewById(R.id.app_bar)).getMenu().findItem(R.id.mnu_srch).getActionView();
        search.setQuery("whe", false);
        // The query whe must narrow the list to a single row.
        waitUntil("only the wheat", () -> items.getAdapter().getItemCount() == 1);
        search.setQuery("", false);
        waitUntil("every item again", () -> items.getAdapter().getItemCount() == all);
        rowWithText(items, "Wheat").findViewById(R.id.order_item).performClick();
        waitUntil("the wheat in the cart", () -> appCart().length() == 3);
        // Finishing the seller screen and restarting the cart must reload it with three lines.
        seller.finish();
        controller.restart().resume();
        waitForRows(lines, 3);

        // Delete a line (after the cart was away) and raise a quantity. The home tab behind hears
        // the delete too and sends its own; here its reply comes after the cart's.
        List<Runnable> deletes = new ArrayList<>();
        // Replacing the AsyncTask executor with a list captures the delete tasks instead of
        // running them.
        ShadowPausedAsyncTask.overrideExecutor(deletes::add);
        rowWithText(lines, "Tomato").findViewById(R.id.delete_item).performClick();
        // At least two tasks are expected: one from the cart and one from the home tab behind it.
        waitUntil("the deletes sent", () -> deletes.size() >= 2);
        // The default executor is restored before the captured tasks are run.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Reversed, the tasks run in the opposite order to their capture, one at a time on a
        // single thread, so their replies come back in a fixed order.
        Collections.reverse(deletes);
        ExecutorService inTurn = Executors.newSingleThreadExecutor();
        deletes.forEach(inTurn::execute);
        inTurn.shutdown();
        // After shutdown, isTerminated turns true once both tasks have finished.
        waitUntil("both deletes answered", inTurn::isTerminated);
        // Idling the main looper runs the results that the finished tasks posted back.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("the tomato gone", () -> appCart().length() == 2);
        // On the server the tomato line is gone, which qtyOf reports as 0.
        assertEquals(0, qtyOf(cus, "Tomato"));
        rowWithText(lines, "Onion").findViewById(R.id.item_qty_add).performClick();
        // The expected total is two onions and one wheat at their server per_final_price, rounded;
        // for example, prices 30 and 25.5 give 85.5, which rounds to 86.
        String total = String.valueOf(Math.round(2 * priceOf(cus, "Onion") + priceOf(cus, "Wheat")));
        waitUntil("the total for 2 onions", () -> ((TextView) cart.findViewById(R.id.ordered_amt)).getText().toString().equals(total));
        assertEquals("2", text(rowWithText(lines, "Onion"), R.id.item_qty_buy));

        // Save: the server keeps the new quantity, and the cart returns to the dashboard.
        cart.findViewById(R.id.save_later).performClick();
        // Save is judged by the server quantity, not by the screen.
        waitUntil("the onion saved at 2", () -> {
            try {
                return qtyOf(cus, "Onion") == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // After saving, the cart starts the customer dashboard.
        assertEquals(CustomerTabDasboardActivity.class.getName(), nextStarted(cart).getComponent().getClassName());
    }

    private double priceOf(JSONObject cus, String itemNm) throws Exception {
        JSONArray held = serverCart(cus);
        for (int i = 0; i < held.length(); i++) {
            if (held.getJSONObject(i).getString("item_nm").equals(itemNm)) {
                return held.getJSONObject(i).getDouble("per_final_price");
            }
        }
        // A missing item fails at once, because the expected total above cannot be built from an
        // absent line.
        throw new AssertionError(itemNm + " not in the cart");
    }
}
