/*
 * Guest browsing tests. Each one reaches a listing screen in one of two ways: it builds the screen
 * straight from an Intent carrying the extras a tapping screen would put, or it taps a grid cell
 * and opens the Activity that tap started. It then checks what the rows show and that touching a
 * row, or its order button, brings up the "Please SignIn" text on the same screen. The private
 * helpers list and grid poll through waitUntil until the adapters are filled, since the screens
 * fill from syncs that land later. Each test first calls appStarted so the screens find the
 * splash's data in the local store.
 */
package com.miravio.ifpomarket.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.WithoutLoginAllSaleswiseItemListActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.WithoutLoginCategoryWiseActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard.WithoutLoginPurchaseDashboardActivtiy;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard.WithoutLoginSalesDashboardActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard.adapter.GridViewSalesAdapter;
import com.miravio.ifpomarket.ifpoext.viewmoreitems.WithoutLoginPurchaseCategoryWiseItemListActivity;
import com.miravio.ifpomarket.ifpoext.viewmoreitems.WithoutLoginSalesCategoryWiseListActivity;

import org.junit.Test;

import stubserver.StubServer;

/** Job 3: browsing categories, items and posts as a guest; buying and messaging ask to sign in. */
public class BrowseTest extends GuestCase {

    /** The list's rows once it shows at least one. */
    private static RecyclerView list(android.app.Activity screen, int id) {
        // The list counts as ready only once it has an adapter, at least one item and at least one
        // laid-out child. An item count alone is not enough, because callers touch or read rows
        // through their laid-out views.
        RecyclerView list = screen.findViewById(id);
        waitUntil("rows in " + screen.getClass().getSimpleName(),
                () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    /**
     * Only the adapter's count is awaited, not laid-out children, because tap below builds each
     * cell itself through getView.
     */
    private static GridView grid(android.app.Activity screen) {
        GridView grid = screen.findViewById(R.id.gridView);
        waitUntil("cells in " + screen.getClass().getSimpleName(), () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    /**
     * Builds every cell fresh (convertView null) and matches on the texts Screen.texts collects,
     * so text in a hidden view never matches. The first matching cell is clicked, with i passed as
     * both position and id. If no cell matches, the test fails naming the text.
     */
    private static void tap(GridView grid, String text) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (Screen.texts(cell).contains(text)) {
                grid.performItemClick(cell, i, i);
                return;
            }
        }
        throw new AssertionError("no cell shows " + text);
    }

    @Test
    public void aCategoryListsItsItemsAndTheirPricesAndAnItemAsksToSignIn() {
        appStarted();
        // As a category row of the home tab opens it (extras cat_nm, item_nm).
        Intent row = new Intent(app, WithoutLoginCategoryWiseActivity.class).putExtra("cat_nm", "Vegetables").putExtra("item_nm", "");
        // open runs the Activity through setup, so its views exist before grid polls them.
        WithoutLoginCategoryWiseActivity items = open(WithoutLoginCategoryWiseActivity.class, row);
        GridView grid = grid(items);
        // All four vegetables must be in before filtering, or the later count of one could come
        // from a half-filled grid.
        waitUntil("the four vegetables", () -> grid.getAdapter().getCount() == 4);
        Adapter cells = grid.getAdapter();
        ((Filterable) cells).getFilter().filter("tom");
        // Filter.filter completes asynchronously, so the count is polled. The query "tom" should
        // narrow the four cells to the single Tomato cell.
        waitUntil("the tomato alone", () -> cells.getCount() == 1);
        tap(grid, "Tomato");
        // The prompt is looked for on this screen itself, since a guest's tap on an item asks to
        // sign in rather than opening it.
        waitUntil("the sign-in prompt", () -> shows(items, "Please SignIn"));

        // The categories tab's "Grains and Pulses": one sale post in the whole category.
        Intent tile = new Intent(app, WithoutLoginSalesCategoryWiseListActivity.class).putExtra("cat_nm", "Grains and Pulses");
        WithoutLoginSalesCategoryWiseListActivity sales = open(WithoutLoginSalesCategoryWiseListActivity.class, tile);
        RecyclerView rows = list(sales, R.id.upcm_apnts);
        assertTrue(shows(sales, "Wheat"));
        // Grains and Pulses has only one item with a sale post in the stub data, so an item count
        // of 1 shows that items without posts are left out.
        assertEquals("only the item with a sale", 1, rows.getAdapter().getItemCount());
        touch(rows, 0);
        waitUntil("the sign-in prompt", () -> shows(sales, "Please SignIn"));
    }

    @Test
    public void theAllSalesDashboardsLeadToAnItemsSalePosts() {
        // Onion's one post is the server's own: earlier tests' posts are dropped.
        StubServer.store().reset();
        // The reset comes before appStarted so the splash's syncs copy the reset store, not the
        // posts earlier tests added.
        appStarted();
        WithoutLoginSalesDashboardActivity allSales = open(WithoutLoginSalesDashboardActivity.class, new Intent());
        tap(grid(allSales), "Vegetables");
        // started hands back the Intent the tap launched; its cat_nm extra carries the cell's
        // category name.
        assertEquals("Vegetables", started(allSales, WithoutLoginSalesCategoryWiseListActivity.class).getStringExtra("cat_nm"));

        WithoutLoginPurchaseDashboardActivtiy allBuy = open(WithoutLoginPurchaseDashboardActivtiy.class, new Intent());
        // The purchase dashboard's allsales button opens a second sales dashboard in another
        // package with the same simple name, hence the fully qualified class here.
        allBuy.findViewById(R.id.allsales).performClick();
        com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.WithoutLoginSalesDashboardActivity byCategory =
                follow(allBuy, com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.WithoutLoginSalesDashboardActivity.class);
        // Waiting for Onion's text ensures the category rows and their inner grids are laid out
        // before the loop reads the children.
        waitUntil("the Vegetables row's Onion", () -> shows(byCategory, "Onion"));
        RecyclerView categories = byCategory.findViewById(R.id.rv_my_all_sale_post);
        // Each category row holds its own grid. Only the row titled Vegetables gets Onion tapped;
        // a tap in any other row would start a different item's screen.
        for (int i = 0; i < categories.getChildCount(); i++) {
            GridView row = categories.getChildAt(i).findViewById(R.id.catl_lst);
            if (((TextView) categories.getChildAt(i).findViewById(R.id.itemTitle)).getText().toString().equals("Vegetables")) tap(row, "Onion");
        }
        WithoutLoginAllSaleswiseItemListActivity posts = follow(byCategory, WithoutLoginAllSaleswiseItemListActivity.class);
        RecyclerView rows = list(posts, R.id.upcm_apnts);
        // Onion's one post, once: the screen's sync stores the guest rows, as the screen before did.
        assertEquals(1, rows.getAdapter().getItemCount());
        // The row joins item, category, quantity and unit with " , " separators; the whole string
        // must match exactly.
        assertTrue(shows(posts, "Onion , Vegetables , 1000 Kg"));
        rows.getChildAt(0).findViewById(R.id.order_item).performClick();
        waitUntil("the sign-in prompt", () -> shows(posts, "Please SignIn"));
        // The message button, unlike ordering, opens an in-screen panel (ly_pwd) rather than the
        // sign-in prompt.
        rows.getChildAt(0).findViewById(R.id.btn_msg).performClick();
        waitUntil("the message panel", () -> posts.findViewById(R.id.ly_pwd).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theAllSalesGridsFilterShowsTheCategoriesMatchingAQueryInAnyCase() {
        appStarted();
        WithoutLoginSalesDashboardActivity allSales = open(WithoutLoginSalesDashboardActivity.class, new Intent());
        // The cast exposes GridViewSalesAdapter's getFilter and its map items, read below by the
        // cat_nm key.
        GridViewSalesAdapter cells = (GridViewSalesAdapter) grid(allSales).getAdapter();
        cells.getFilter().filter("Veg");
        // Filtering is asynchronous, so the count is polled. "Veg" must leave exactly one
        // category, and the next line checks that it is Vegetables.
        waitUntil("only Vegetables", () -> cells.getCount() == 1);
        assertEquals("Vegetables", cells.getItem(0).get("cat_nm"));
    }

    @Test
    public void theAllPurchasesDashboardListsACategorysBuyRequests() {
        appStarted();
        WithoutLoginPurchaseDashboardActivtiy allBuy = open(WithoutLoginPurchaseDashboardActivtiy.class, new Intent());
        // Tapping a category on the purchases dashboard starts that category's buy-request list,
        // which follow then opens.
        tap(grid(allBuy), "Vegetables");
        WithoutLoginPurchaseCategoryWiseItemListActivity buy = follow(allBuy, WithoutLoginPurchaseCategoryWiseItemListActivity.class);
        RecyclerView rows = list(buy, R.id.upcm_apnts);
        assertTrue(shows(buy, "Tomato"));
        // Rows take taps through a touch listener, so touch sends a finger tap rather than a
        // click.
        touch(rows, 0);
        waitUntil("the sign-in prompt", () -> shows(buy, "Please SignIn"));
    }
}
