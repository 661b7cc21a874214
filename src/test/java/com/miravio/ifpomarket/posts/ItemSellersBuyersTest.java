/*
 * Drives two market screens against the stub server and checks what their lists show. The first
 * test creates three sellers with unique names and posts paddy for sale from each of them and from
 * the viewer. It then starts the app so the splash syncs the item master, and follows the sale
 * items list to the sellers of paddy. There it checks name and price order, per-seller distances,
 * the message panel and the cart, including the discard question when a second seller's item is
 * ordered. The second test goes from the dashboard's All Buy Request catalog to one item's buyers,
 * adds and removes cart entries, and recreates the screen.
 */
package com.miravio.ifpomarket.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.IFPOAllPurPostCatalogGridActivity;
import com.miravio.ifpomarket.catalog.IFPOAllPurchaseItemWiseListActivity;
import com.miravio.ifpomarket.catalog.IFPOAllSaleItemWiseListActivity;
import com.miravio.ifpomarket.ifpoext.iFPODashBoardActivity;
import com.miravio.ifpomarket.ifpoext.sales.AllSalesItemsListActivity;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The sellers of one item (sorted, into the cart) and the buyers of one item. */
public class ItemSellersBuyersTest extends PostsTestCase {

    /**
     * Lays the list out, joins its shown texts and checks that each name appears and that first
     * occurrences come in the given order; a missing later name gives index -1 and so also fails.
     * For example, with the text "Bhavana | Anil | Chetan", asking for Anil, Bhavana, Chetan fails
     * at the first pair because Anil's index is the larger.
     */
    private static boolean inOrder(RecyclerView list, String... names) {
        rowCount(list);
        String t = texts(list);
        for (int i = 1; i < names.length; i++) {
            if (t.indexOf(names[i - 1]) < 0 || t.indexOf(names[i - 1]) > t.indexOf(names[i])) return false;
        }
        return true;
    }

    @Test
    public void sellersOfAnItemSortByNameAndPriceAndGoIntoTheCart() throws Exception {
        JSONObject me = signIn(newUser("C"));
        // A suffix of up to five digits keeps these seller names apart from other names, so the
        // substring checks below match only these users.
        String tag = String.valueOf(System.nanoTime() % 100000);
        JSONObject anil = StubServer.store().createUser("M", "Anil Shinde " + tag, "pass123");
        JSONObject bhavana = StubServer.store().createUser("M", "Bhavana Kale " + tag, "pass123");
        JSONObject chetan = StubServer.store().createUser("M", "Chetan More " + tag, "pass123");
        // Three places: new users all live in the first district.
        bhavana.put("lat", 19.9975).put("lon", 73.7898);
        chetan.put("lat", 21.1458).put("lon", 79.0882);
        // Prices 3000 (Chetan), 3400 (Anil) and 2600 (Bhavana) give the price order Bhavana,
        // Chetan, Anil, while the names sort Anil, Bhavana, Chetan.
        post(chetan, "sale", "Paddy", "20", "Indrayani paddy", 3000);
        post(anil, "sale", "Paddy", "35", "Basmati paddy", 3400);
        // Bhavana's post number is kept so her cart line can be found later.
        long cheapest = post(bhavana, "sale", "Paddy", "10", "Kolam paddy", 2600);
        // The viewer's own post, whose seller has no user row here (the sync of users leaves the viewer out).
        post(me, "sale", "Paddy", "15", "Sona paddy", 3200);
        // The sellers list builds on the item master, so the splash sync has to finish before the
        // list screen opens.
        startApp();

        AllSalesItemsListActivity items = Robolectric.buildActivity(AllSalesItemsListActivity.class).setup().get();
        // The tap goes to the Paddy row's Sellers entry; next then asserts that the started screen
        // is the item-wise sale list.
        tapRowWith(items.findViewById(R.id.upcm_apnts), "Paddy", "Sellers");
        IFPOAllSaleItemWiseListActivity sellers = next(items, IFPOAllSaleItemWiseListActivity.class);
        RecyclerView list = sellers.findViewById(R.id.upcm_apnts);
        String a = anil.getString("cust_name"), b = bhavana.getString("cust_name"), c = chetan.getString("cust_name");
        waitUntil("the sellers by name", () -> inOrder(list, a, b, c));
        // The price order is asked for until all the sellers are in.
        waitUntil("the sellers by price", () -> {
            shadowOf(sellers).clickMenuItem(R.id.filter_price);
            // With the viewer's post at 3200, the full price order is 2600, 3000, 3200, 3400; the
            // viewer's own name is not among those checked.
            return inOrder(list, b, c, a);
        });

        // Each seller's distance is measured from its own place; the viewer's own post, next after
        // Nagpur's, has none of its own to show.
        waitUntil("three distances and a Not found", () -> {
            shadowOf(sellers).clickMenuItem(R.id.filter_price);
            rowCount(list);
            Set<String> distances = new HashSet<>();
            // A set keeps only distinct texts, so a size of 4 holds only when the four rows show
            // four different labels.
            for (int i = 0; i < list.getChildCount(); i++) distances.add(((TextView) list.getChildAt(i).findViewById(R.id.btn_msg)).getText().toString());
            return distances.size() == 4 && distances.contains("Not found");
        });

        // rowWith has just laid the list out, so the layout manager has a view at that position.
        View row = list.getLayoutManager().findViewByPosition(rowWith(list, b));
        row.findViewById(R.id.btn_msg).performClick();
        waitUntil("the message panel", () -> sellers.findViewById(R.id.ly_pwd).getVisibility() == View.VISIBLE);
        // Ordering from Bhavana's row must leave a cart row owned by the viewer whose ref is her
        // post number; optLong gives 0 for a missing field.
        row.findViewById(R.id.order_item).performClick();
        waitUntil("the cart line", () -> {
            for (JSONObject e : StubServer.store().table("carts")) {
                if (e.optLong("owner") == me.optLong("_seq_no") && e.optLong("ref") == cheapest) return true;
            }
            return false;
        });

        // Another seller's paddy: the app asks to discard the cart, and after Yes the sellers still show.
        list.getLayoutManager().findViewByPosition(rowWith(list, a)).findViewById(R.id.order_item).performClick();
        // Ordering from Anil's row while the cart holds Bhavana's item brings up this dialog.
        waitUntil("the discard question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        confirmDialog();
        // Polls until the cart array held by app mentions Anil's name, showing that Yes replaced
        // the cart with his item.
        waitUntil("the cart of the other seller", () -> app.getjArryCartItem().toString().contains(a));
        waitForText("the sellers after the cart was emptied", list, t -> t.contains(a) && t.contains(b) && t.contains(c));
    }

    @Test
    public void buyersOfAnItemFromTheAllBuyRequestsCatalog() throws Exception {
        // The viewer is an M user; the buyer is a C user who is never signed in, and the buy posts
        // go straight to the server.
        signIn(newUser("M"));
        JSONObject buyer = newUser("C");
        post(buyer, "buy", "Toor Dal", "75", "Unpolished toor dal");
        post(buyer, "buy", "Toor Dal", "40", "Desi toor dal");

        iFPODashBoardActivity dash = Robolectric.buildActivity(iFPODashBoardActivity.class).setup().get();
        RecyclerView allBuy = dash.findViewById(R.id.rv_my_all_pur_post);
        // The dashboard row titled All Buy Request opens the catalog through its More button.
        allBuy.getLayoutManager().findViewByPosition(rowWith(allBuy, "All Buy Request")).findViewById(R.id.btnMore).performClick();
        IFPOAllPurPostCatalogGridActivity catalog = next(dash, IFPOAllPurPostCatalogGridActivity.class);
        RecyclerView categories = catalog.findViewById(R.id.upcm_apnts);
        // The category row has to show both its name and the item in its grid, so a category
        // without Toor Dal is passed over.
        View grains = categories.getLayoutManager().findViewByPosition(rowWith(categories, "Grains and Pulses", "Toor Dal"));
        // clickCellWith builds each cell from the adapter and calls the grid's click listener with
        // it directly, with no layout pass.
        clickCellWith((GridView) grains.findViewById(R.id.catl_lst), "Toor Dal");
        // Kept as a controller so the same screen can be recreated at the end.
        ActivityController<IFPOAllPurchaseItemWiseListActivity> buyers = Robolectric.buildActivity(
                IFPOAllPurchaseItemWiseListActivity.class, shadowOf(catalog).getNextStartedActivity()).setup();
        RecyclerView rows = buyers.get().findViewById(R.id.upcm_apnts);
        // Both rows carry the buyer's name, so the quantity picks the row: 75 and 40 tell the two
        // apart.
        rows.getLayoutManager().findViewByPosition(rowWith(rows, buyer.getString("cust_name"), "75")).findViewById(R.id.order_item).performClick();
        rows.getLayoutManager().findViewByPosition(rowWith(rows, buyer.getString("cust_name"), "40")).findViewById(R.id.order_item).performClick();
        // Removing one row's item from the cart keeps the other (every cart entry was deleted).
        rows.getLayoutManager().findViewByPosition(rowWith(rows, buyer.getString("cust_name"), "75")).findViewById(R.id.order_item_added).performClick();
        // Queries the local store for active cart entries; two were added and one removed, so
        // exactly one must remain, the 40 Kg desi dal.
        JSONArray cart = db.getNOSQLDataDynQry("key2", new JSONObject().put("type", "added_item_to_cart").put("status", "ACT"), null, null);
        assertEquals(1, cart.length());
        assertTrue(cart.toString().contains("Desi toor dal"));
        // Turned (recreated), the screen keeps its item and lists the buyers again.
        buyers.recreate();
        assertFalse("the recreated screen closed", buyers.get().isFinishing());
        // rowWith polls until the recreated list shows the 75 row again.
        rowWith(buyers.get().findViewById(R.id.upcm_apnts), buyer.getString("cust_name"), "75");
    }
}
