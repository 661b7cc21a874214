/*
 * Exercises the item details screen's add and buy buttons, checking both the screen that opens
 * next and the cart the server then holds. An item's data comes from marketRow and is handed to
 * the screen as the "json" extra, as the lists do. Carts are seeded with addToCart and read back
 * with serverCart. When the cart already holds something, the tests wait for the alert dialog,
 * press its positive button, and then poll the server until the cart holds only the new item.
 */
package com.miravio.ifpomarket.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMainSplashActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerTabDasboardActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.fragments.loggedinfragment.LoggedeInCategoryFragment;
import com.miravio.ifpomarket.ifpoext.viewmoreitems.CategoryWiseItemListSearchActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.ItemInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ItemDetailsTest extends CustomerTestCase {

    /**
     * Builds the details screen straight from an intent, skipping the lists; setup and visible
     * take it through create, start and resume and attach its views so they can be clicked.
     */
    private ItemInfoActivity details(String itemNm) throws Exception {
        Intent intent = new Intent(app, ItemInfoActivity.class).putExtra("json", marketRow(itemNm).toString());
        return Robolectric.buildActivity(ItemInfoActivity.class, intent).setup().visible().get();
    }

    @Test
    public void addToCartOpensTheCart() throws Exception {
        JSONObject cus = signIn(newUser("C"));
        ItemInfoActivity info = details("Onion");
        assertEquals("Onion", ((TextView) info.findViewById(R.id.item_nm)).getText().toString());
        // On an empty cart this click adds without asking and then starts the cart screen; the
        // server cart is read only after that screen has started, and it must hold exactly one
        // line, the onion.
        info.findViewById(R.id.order_item).performClick();
        Intent cart = nextStarted(info);
        assertEquals(AddItemCartToOrderActivity.class.getName(), cart.getComponent().getClassName());
        JSONArray held = serverCart(cus);
        assertEquals(1, held.length());
        assertEquals("Onion", held.getJSONObject(0).getString("item_nm"));
    }

    @Test
    public void theOtherSellersStripAddsAndAsksBeforeDiscardingTheCart() throws Exception {
        JSONObject cus = signIn(newUser("C"));
        // The cart is seeded with an onion before any screen opens, so the tomato added later
        // meets a non-empty cart and the test expects the discard question.
        addToCart(cus, "Onion");
        // The way to an item: the splash, the dashboard's category tab, Vegetables, Tomato's details.
        CustomerTabDasboardActivity dash = open(started(Robolectric.buildActivity(IFPOMainSplashActivity.class).setup().get(), CustomerTabDasboardActivity.class));
        ((BottomNavigationView) dash.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.cart);
        // Selecting R.id.cart shows the category fragment, not a cart screen; the wait runs the
        // looper until the pager container holds it.
        waitUntil("the category tab", () -> dash.getSupportFragmentManager().findFragmentById(R.id.viewpagera) instanceof LoggedeInCategoryFragment);
        GridView categories = dash.getSupportFragmentManager().findFragmentById(R.id.viewpagera).getView().findViewById(R.id.gridView);
        View vegetables = rowWithText(categories, "Vegetables");
        // performItemClick calls the grid's item click listener with the found cell and its child
        // index, as a tap would, and the dashboard starts the item list.
        categories.performItemClick(vegetables, categories.indexOfChild(vegetables), 0);
        CategoryWiseItemListSearchActivity list = open(nextStarted(dash));
        rowWithText(list.findViewById(R.id.upcm_apnts), "Tomato").findViewById(R.id.item_details).performClick();
        ItemInfoActivity info = open(nextStarted(list));
        // The seller on Tomato's market row; the strip row picked below must show Tomato from a
        // different seller.
        String tomatoSeller = marketRow("Tomato").getString("cust_name");
        RecyclerView strip = info.findViewById(R.id.items_from_same_seller_);
        View other = rowWithText(strip, "Tomato");
        assertTrue(!((TextView) other.findViewById(R.id.seller_name)).getText().toString().equals(tomatoSeller));
        other.findViewById(R.id.order_item).performClick();
        waitUntil("the discard question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button answers yes to discarding the cart.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The replacement reaches the server from a request the app sends in the background, so
        // the cart is polled. Checked exceptions inside the lambda are rethrown as AssertionError
        // because BooleanSupplier cannot throw them.
        waitUntil("the cart to hold the other seller's tomato alone", () -> {
            try {
                JSONArray held = serverCart(cus);
                return held.length() == 1 && held.getJSONObject(0).getString("item_nm").equals("Tomato")
                        && !held.getJSONObject(0).getString("cust_name").equals(tomatoSeller);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void itemOpenedFromACartLineAddsToTheMarketCart() throws Exception {
        JSONObject cus = signIn(newUser("C"));
        addToCart(cus, "Onion");
        // Built directly, the cart screen loads the seeded onion line; rowWithText waits until
        // that line is laid out before its image is clicked.
        AddItemCartToOrderActivity cart = Robolectric.buildActivity(AddItemCartToOrderActivity.class).setup().visible().get();
        rowWithText(cart.findViewById(R.id.items_nm_list), "Onion").findViewById(R.id.image).performClick();
        ItemInfoActivity info = open(nextStarted(cart));
        // Opened from a cart line, buy_item adds to the same line without asking, so its quantity
        // goes from one to two.
        info.findViewById(R.id.buy_item).performClick();
        waitUntil("two onions in the market cart", () -> {
            try {
                // Only the first line is read; the wait ends once its item_qty is 2.
                return serverCart(cus).getJSONObject(0).getLong("item_qty") == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void anotherSellersItemAsksToDiscardTheCartAndYesReplacesIt() throws Exception {
        JSONObject cus = signIn(newUser("C"));
        addToCart(cus, "Onion");
        // With the onion in the cart, buying this item is expected to ask first, and the question
        // must name the onion's seller.
        ItemInfoActivity info = details("Neem Oil");
        info.findViewById(R.id.buy_item).performClick();
        waitUntil("the discard question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        String onionSeller = marketRow("Onion").getString("cust_name");
        assertEquals(true, shadowOf(ask).getMessage().toString().contains(onionSeller));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the cart to hold the neem oil alone", () -> {
            try {
                JSONArray held = serverCart(cus);
                return held.length() == 1 && held.getJSONObject(0).getString("item_nm").equals("Neem Oil");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
