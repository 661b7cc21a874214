/*
 * Guest search tests. One searches sale posts from the dashboard's menu search view; the other
 * searches buy requests from the all-purchases dashboard's search box and button. Each result
 * screen runs its own sync, so data added to the stub server after an earlier sync still appears
 * there. restoreServer resets the store after each test, which removes the post the first test
 * adds. results() waits for an adapter with items and laid-out rows before a test touches a row.
 */
package com.miravio.ifpomarket.guest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.catalog.WithoutLoginPurchaseWiseItemListActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.WithoutLoginTabDashboardActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.searchresult.WithoutLoginPurchaseDashboardSearchResultActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.searchresult.WithoutLoginSalesDashboardSearchResultActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard.WithoutLoginPurchaseDashboardActivtiy;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import stubserver.Store;
import stubserver.StubServer;

/** Job 4: searching sale posts and buy requests as a guest. */
public class SearchTest extends GuestCase {

    /**
     * Both result screens and the buy-request list use the id upcm_apnts, so one helper serves
     * them all.
     */
    private static RecyclerView results(android.app.Activity screen) {
        RecyclerView list = screen.findViewById(R.id.upcm_apnts);
        waitUntil("results", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    @After
    public void restoreServer() {
        StubServer.store().reset();
    }

    @Test
    public void searchingSalesFindsThePostsOfAnItem() throws Exception {
        appStarted();
        WithoutLoginTabDashboardActivity dashboard = dashboard();
        // Waiting for the home's sales sync first ensures the post added next is missed by that
        // sync. It can then only reach the device through the result screen's own sync.
        waitUntil("the home's sales sync", () -> rows("key5", "all_sales_data") > 0);
        // A post that reaches the server after the home's sync: the result screen's own sync brings it.
        StubServer.store().table(Store.SALE_POSTS).add(StubServer.store().completeSalePost(
                new JSONObject().put("_seller_seq_no", 102).put("_item_seq_no", 214).put("qty", "80")));
        shadowOf(dashboard).clickMenuItem(R.id.search_bar);
        ((SearchView) dashboard.findViewById(R.id.search_view)).setQuery("Bio Fertiliser", true);
        WithoutLoginSalesDashboardSearchResultActivity found = follow(dashboard, WithoutLoginSalesDashboardSearchResultActivity.class);
        RecyclerView list = results(found);
        // Results must hold the searched item and exclude others, such as Tomato, that the home's
        // data holds.
        assertTrue(shows(found, "Bio Fertiliser"));
        assertTrue(!shows(found, "Tomato"));
        // No screen before has fetched this item's picture: the row fetches it from the server.
        waitUntil("the row's picture", () -> new File(app.getFilesDir(), "bio_fertiliser.png").exists());
        touch(list, 0);
        waitUntil("the sign-in prompt", () -> shows(found, "Please SignIn"));
    }

    @Test
    public void searchingBuyRequestsFindsThemAndOpensTheItemsBuyRequests() {
        appStarted();
        // The search box here is an EditText filled directly, and the search_items button submits
        // what it holds.
        WithoutLoginPurchaseDashboardActivtiy allBuy = open(WithoutLoginPurchaseDashboardActivtiy.class, null);
        shadowOf(allBuy).clickMenuItem(R.id.search_bar);
        ((EditText) allBuy.findViewById(R.id.search_view)).setText("Tomato");
        allBuy.findViewById(R.id.search_items).performClick();
        // The buy requests reach this device with the result screen's own sync.
        WithoutLoginPurchaseDashboardSearchResultActivity found = follow(allBuy, WithoutLoginPurchaseDashboardSearchResultActivity.class);
        RecyclerView list = results(found);
        assertTrue(shows(found, "Tomato"));
        // Touching the first result opens that item's buy requests; the next lines check the
        // requester's name and that ordering asks a guest to sign in.
        touch(list, 0);
        WithoutLoginPurchaseWiseItemListActivity requests = follow(found, WithoutLoginPurchaseWiseItemListActivity.class);
        RecyclerView rows = results(requests);
        assertTrue(shows(requests, "Ramesh Patil"));
        rows.getChildAt(0).findViewById(R.id.order_item).performClick();
        waitUntil("the sign-in prompt", () -> shows(requests, "Please SignIn"));
    }
}
