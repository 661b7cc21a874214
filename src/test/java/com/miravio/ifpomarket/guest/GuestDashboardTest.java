/*
 * Tests of the guest dashboard: its home and categories tabs, the sign-in-only bag tab,
 * options-menu search, and the drawer entries. Each test builds the dashboard as the splash opens
 * it. It then either reads a view-pager grid through grid(), which looks the grid up again on
 * every poll, or checks the Intent a tap started. One test marks sale posts deleted in the stub
 * server's store, and restoreServer resets the store after every test. The home tab's banner timer
 * runs on its own thread, so tab switches are followed by waits for threads or real time.
 */
package com.miravio.ifpomarket.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.WithoutLoginCategoryWiseActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.WithoutLoginTabDashboardActivity;
import com.miravio.ifpomarket.ifpoext.iFPOSignInActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.searchresult.WithoutLoginSalesDashboardSearchResultActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard.WithoutLoginPurchaseDashboardActivtiy;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard.WithoutLoginSalesDashboardActivity;
import com.miravio.ifpomarket.ifpoext.viewmoreitems.WithoutLoginSalesCategoryWiseListActivity;
import com.miravio.ifpomarket.message.IFPOCustomerListWithoutLogin;

import java.util.Set;

import org.junit.After;
import org.junit.Test;

import stubserver.StubServer;
import stubserver.Store;

/** Job 2: the guest dashboard's tabs, drawer, search and menu. */
public class GuestDashboardTest extends GuestCase {

    @After
    public void restoreServer() {
        StubServer.store().reset();
    }

    /** The grid in view once it shows count cells (a tab switch replaces the fragment first). */
    private static GridView grid(View in, int count) {
        // A one-element array lets the lambda store its result, since a lambda can only capture
        // effectively final locals. The grid is looked up again on every poll because a tab switch
        // replaces the fragment, and a grid found earlier would belong to the old one. The count
        // must be exact, so a grid still showing the old tab's cells does not pass.
        GridView[] grid = new GridView[1];
        waitUntil(count + " grid cells", () -> {
            grid[0] = in.findViewById(R.id.gridView);
            return grid[0].getAdapter() != null && grid[0].getAdapter().getCount() == count;
        });
        return grid[0];
    }

    /**
     * Builds the cell through getView and clicks it, with position passed as both position and id.
     */
    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void homeShowsTheCheapestItemsAndCategoryRows() throws Exception {
        appStarted();
        WithoutLoginTabDashboardActivity dashboard = dashboard();
        // The home tab's grid of cheapest items shows three cells with the seeded data.
        GridView cheapest = grid(dashboard.findViewById(R.id.viewpagera), 3);
        View cell = cheapest.getAdapter().getView(0, null, cheapest);
        assertEquals("Tomato", ((TextView) cell.findViewById(R.id.catl_nm)).getText().toString());
        tap(cheapest, 0);
        waitUntil("the sign-in prompt", () -> shows(dashboard, "Please SignIn"));

        RecyclerView rows = dashboard.findViewById(R.id.category_item_list);
        // Rows are read only after the heading is visible; before that, the loop could find no
        // laid-out rows.
        waitUntil("the category rows", () -> shows(dashboard, "Seasonal Fruits"));
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Only the row headed Seasonal Fruits has its first image clicked. Its Intent carries
            // "Fruits", a category name that differs from the heading.
            if (((TextView) row.findViewById(R.id.cat_heading)).getText().toString().equals("Seasonal Fruits")) {
                row.findViewById(R.id.image_cat_0).performClick();
            }
        }
        Intent category = started(dashboard, WithoutLoginCategoryWiseActivity.class);
        assertEquals("Fruits", category.getStringExtra("cat_nm"));

        // Categories tapped as a banner change falls due: the change the home's timer posts after
        // the tap (the main thread waits) finds the home's view gone.
        ((BottomNavigationView) dashboard.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.cart);
        // Real time passes, not looper time, because the banner timer runs on its own Timer
        // thread. The categories grid must still reach its five cells after the timer's change
        // comes due.
        Thread.sleep(3500);
        grid(dashboard.findViewById(R.id.viewpagera), 5);
    }

    @Test
    public void fewerThanThreeItemsOnSaleStillFillTheHomeGrid() {
        // Every sale post whose item number is not 201 or 202 is marked DEL; a post with no item
        // number reads as 0 and is marked too. Only two items stay on sale, yet the home grid must
        // still build with two cells.
        for (org.json.JSONObject post : StubServer.store().table(Store.SALE_POSTS)) {
            if (Store.num(post, "_item_seq_no", 0) != 201 && Store.num(post, "_item_seq_no", 0) != 202) Store.putQuiet(post, "_sta", "DEL");
        }
        appStarted();
        WithoutLoginTabDashboardActivity dashboard = dashboard();
        grid(dashboard.findViewById(R.id.viewpagera), 2);
    }

    @Test
    public void categoriesTabCartTabDrawerAndSearch() {
        // Threads alive before the dashboard exists, so a Timer thread it starts can be told apart
        // from older ones.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        WithoutLoginTabDashboardActivity dashboard = dashboard();
        BottomNavigationView tabs = dashboard.findViewById(R.id.bottomNavigationView);
        tabs.setSelectedItemId(R.id.cart);
        // The local store holds no categories yet: the grid fills when the sync's reply lands.
        GridView categories = grid(dashboard.findViewById(R.id.viewpagera), 5);
        // The home's banner timer stops with its view (left running, it turned a gone home's pages).
        waitUntil("the home's banner timer to stop", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t)));
        // Cell 1 of the categories grid is Fruits, whose name is passed as cat_nm.
        tap(categories, 1);
        assertEquals("Fruits", started(dashboard, WithoutLoginSalesCategoryWiseListActivity.class).getStringExtra("cat_nm"));

        tabs.setSelectedItemId(R.id.shopping_bag);
        // The bag tab needs an account, so it starts sign-in with key
        // "CustomerTabDasboardActivity". The next line checks that the selection stays on the
        // categories tab.
        assertEquals("CustomerTabDasboardActivity", started(dashboard, iFPOSignInActivity.class).getStringExtra("key"));
        assertEquals(R.id.cart, tabs.getSelectedItemId());

        // The menu item shows the search bar; setQuery with submit true then starts the sales
        // search with the query in its "search" extra.
        shadowOf(dashboard).clickMenuItem(R.id.search_bar);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.search_bar).getVisibility());
        ((SearchView) dashboard.findViewById(R.id.search_view)).setQuery("Onion", true);
        assertEquals("Onion", started(dashboard, WithoutLoginSalesDashboardSearchResultActivity.class).getStringExtra("search"));

        // Each drawer entry is fired and must have started its own screen.
        drawer(dashboard, R.id.nav_allsales);
        started(dashboard, WithoutLoginSalesDashboardActivity.class);
        drawer(dashboard, R.id.nav_allpurchase);
        started(dashboard, WithoutLoginPurchaseDashboardActivtiy.class);
        drawer(dashboard, R.id.nav_fpo);
        started(dashboard, IFPOCustomerListWithoutLogin.class);
        // My sales needs an account: the dashboard shows the prompt, and no screen may be started.
        drawer(dashboard, R.id.nav_mysales);
        waitUntil("the sign-in prompt", () -> shows(dashboard, "Please SignIn"));
        assertTrue(shadowOf(dashboard).getNextStartedActivity() == null);
    }
}
