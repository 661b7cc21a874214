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

import org.junit.Test;

/** Job 4: searching sale posts and buy requests as a guest. */
public class SearchTest extends GuestCase {

    private static RecyclerView results(android.app.Activity screen) {
        RecyclerView list = screen.findViewById(R.id.upcm_apnts);
        waitUntil("results", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void searchingSalesFindsThePostsOfAnItem() {
        appStarted();
        WithoutLoginTabDashboardActivity dashboard = dashboard();
        waitUntil("the home's sales sync", () -> rows("key5", "all_sales_data") > 0);
        shadowOf(dashboard).clickMenuItem(R.id.search_bar);
        ((SearchView) dashboard.findViewById(R.id.search_view)).setQuery("Onion", true);
        WithoutLoginSalesDashboardSearchResultActivity found = follow(dashboard, WithoutLoginSalesDashboardSearchResultActivity.class);
        RecyclerView list = results(found);
        assertTrue(shows(found, "Onion"));
        assertTrue(!shows(found, "Tomato"));
        touch(list, 0);
        waitUntil("the sign-in prompt", () -> shows(found, "Please SignIn"));
    }

    @Test
    public void searchingBuyRequestsFindsThemAndOpensTheItemsBuyRequests() {
        appStarted();
        WithoutLoginPurchaseDashboardActivtiy allBuy = open(WithoutLoginPurchaseDashboardActivtiy.class, null);
        shadowOf(allBuy).clickMenuItem(R.id.search_bar);
        ((EditText) allBuy.findViewById(R.id.search_view)).setText("Tomato");
        allBuy.findViewById(R.id.search_items).performClick();
        // The buy requests reach this device with the result screen's own sync.
        WithoutLoginPurchaseDashboardSearchResultActivity found = follow(allBuy, WithoutLoginPurchaseDashboardSearchResultActivity.class);
        RecyclerView list = results(found);
        assertTrue(shows(found, "Tomato"));
        touch(list, 0);
        WithoutLoginPurchaseWiseItemListActivity requests = follow(found, WithoutLoginPurchaseWiseItemListActivity.class);
        RecyclerView rows = results(requests);
        assertTrue(shows(requests, "Ramesh Patil"));
        rows.getChildAt(0).findViewById(R.id.order_item).performClick();
        waitUntil("the sign-in prompt", () -> shows(requests, "Please SignIn"));
    }
}
