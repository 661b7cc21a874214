/*
 * Robolectric tests of browsing other users' posts. One path runs from the dashboard's All sales
 * section through the catalog grid and a category to the sellers of one item. Another goes from
 * the all sales and all buy request lists to an item's sellers and buyers. A third covers the
 * search that filters a category's item grid. Posts are made for other new users first so the
 * server has rows to show. Each hop asserts through next that the expected screen was started,
 * then builds it from that intent.
 */
package com.miravio.ifpomarket.posts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.CatlogItemCategoryWiseActivity;
import com.miravio.ifpomarket.catalog.IFPOAllBuyItemWiseListActivity;
import com.miravio.ifpomarket.catalog.IFPOAllSaleItemWiseListActivity;
import com.miravio.ifpomarket.catalog.IFPOAllSalesPostCatalogGridActivity;
import com.miravio.ifpomarket.ifpoext.CategoryWiseCustomGridItemList;
import com.miravio.ifpomarket.ifpoext.CustomGridItemListWithSearchActivity;
import com.miravio.ifpomarket.ifpoext.iFPODashBoardActivity;
import com.miravio.ifpomarket.ifpoext.purchase.AllPurchaseItemsListActivity;
import com.miravio.ifpomarket.ifpoext.sales.AllSalesItemsListActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** All sales and all buy requests: the catalog grids and the lists of items with posts. */
public class CatalogTest extends PostsTestCase {

    /** The row of a sectioned list (catalog or dashboard) whose title is the given one. */
    private static View section(RecyclerView list, String title) {
        // rowWith gives the position of the row holding the title, and the layout manager returns
        // its view, which is null unless that row is laid out.
        return list.getLayoutManager().findViewByPosition(rowWith(list, title));
    }

    @Test
    public void allSalesCatalogLeadsThroughACategoryToTheSellersOfAnItem() throws Exception {
        signIn(newUser("M"));
        JSONObject seller = newUser("V");
        // The sale post belongs to a second user, whose name the sellers list must show for
        // Alphonso Mango at the end.
        post(seller, "sale", "Alphonso Mango", "90", "Devgad Alphonso, 5 dozen boxes");

        iFPODashBoardActivity dash = Robolectric.buildActivity(iFPODashBoardActivity.class).setup().get();
        RecyclerView allSales = dash.findViewById(R.id.rv_my_all_sale_post);
        // More on the All Sales Post section opens the catalog grid of all sale posts, grouped
        // into category rows such as Fruits.
        section(allSales, "All Sales Post").findViewById(R.id.btnMore).performClick();
        IFPOAllSalesPostCatalogGridActivity catalog = next(dash, IFPOAllSalesPostCatalogGridActivity.class);
        View fruits = section(catalog.findViewById(R.id.upcm_apnts), "Fruits");
        fruits.findViewById(R.id.btnMore).performClick();
        CatlogItemCategoryWiseActivity category = next(catalog, CatlogItemCategoryWiseActivity.class);
        View row = section(category.findViewById(R.id.upcm_apnts), "Fruits");
        waitForText("the mango's posts", row, t -> t.contains("Alphonso Mango"));
        // The item's cell in the Fruits grid opens the list of its sellers.
        clickCellWith((GridView) row.findViewById(R.id.catl_lst), "Alphonso Mango");
        IFPOAllSaleItemWiseListActivity sellers = next(category, IFPOAllSaleItemWiseListActivity.class);
        // The returned position is not needed; the call checks for a row that shows both the
        // seller's name and the item.
        rowWith(sellers.findViewById(R.id.upcm_apnts), seller.getString("cust_name"), "Alphonso Mango");
    }

    @Test
    public void allSalesAndAllBuyRequestsListsOpenTheSellersAndTheBuyersOfAnItem() throws Exception {
        signIn(newUser("C"));
        JSONObject seller = newUser("M");
        JSONObject buyer = newUser("V");
        post(seller, "sale", "Soybean", "30", "JS 335 soybean");
        post(buyer, "buy", "Neem Oil", "15", "Cold pressed neem oil");
        startApp();

        Activity sales = Robolectric.buildActivity(AllSalesItemsListActivity.class).setup().get();
        // The Soybean row is matched where it also shows Sellers; the buy list's row below is
        // matched by its item name alone.
        tapRowWith(sales.findViewById(R.id.upcm_apnts), "Soybean", "Sellers");
        IFPOAllSaleItemWiseListActivity sellers = next(sales, IFPOAllSaleItemWiseListActivity.class);
        rowWith(sellers.findViewById(R.id.upcm_apnts), seller.getString("cust_name"), "Soybean");

        Activity buys = Robolectric.buildActivity(AllPurchaseItemsListActivity.class).setup().get();
        tapRowWith(buys.findViewById(R.id.upcm_apnts), "Neem Oil");
        IFPOAllBuyItemWiseListActivity buyers = next(buys, IFPOAllBuyItemWiseListActivity.class);
        rowWith(buyers.findViewById(R.id.upcm_apnts), buyer.getString("cust_name"), "Neem Oil");
    }

    /** The screen of the category's items with sale posts (Vegetables: Tomato and Onion), once synced. */
    private static Activity vegetables(Class<? extends Activity> screen) {
        // The category name reaches the screen as the cat_nm extra.
        Activity items = Robolectric.buildActivity(screen, new Intent().putExtra("cat_nm", "Vegetables")).setup().get();
        GridView grid = items.findViewById(R.id.upcm_apnts);
        waitUntil("tomato and onion", () -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);
        // The search item lives in the options menu, which type reads, so the test also waits for
        // the menu.
        waitUntil("the search menu", () -> shadowOf(items).getOptionsMenu() != null);
        return items;
    }

    /** Types the query into the screen's search; each keystroke filters the grid. */
    private static void type(Activity screen, String query) {
        ((SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.mnu_srch).getActionView()).setQuery(query, false);
    }

    @Test
    public void aCategorysItemGridShowsTheItemsMatchingATypedName() throws Exception {
        signIn(newUser("C"));
        startApp();
        Activity items = vegetables(CategoryWiseCustomGridItemList.class);
        GridView grid = items.findViewById(R.id.upcm_apnts);
        type(items, "Tomato");
        // Typing Tomato must narrow the grid to one cell, whose item map has item_nm Tomato.
        waitUntil("only the tomato", () -> grid.getAdapter().getCount() == 1);
        assertEquals("Tomato", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("item_nm"));
    }

    @Test
    public void aShorterSearchFindsAgainTheItemsALongerOneLeftOut() throws Exception {
        signIn(newUser("C"));
        startApp();
        Activity items = vegetables(CustomGridItemListWithSearchActivity.class);
        GridView grid = items.findViewById(R.id.upcm_apnts);
        // The lowercase query must still match Tomato on this screen.
        type(items, "tomato");
        waitUntil("only the tomato", () -> grid.getAdapter().getCount() == 1);
        // Shortening the query to o must widen the grid again: both Tomato and Onion contain an o,
        // so both return.
        type(items, "o");
        waitUntil("the onion again", () -> grid.getAdapter().getCount() >= 2);
    }
}
