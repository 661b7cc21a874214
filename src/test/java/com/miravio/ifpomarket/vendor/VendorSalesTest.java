/*
 * Follows a vendor's sale item through the sales screens. vendorWithItem signs in and posts one
 * pre-approval for the first stored item, and stores that item in the item field that both tests
 * read. The first test opens My sales from the drawer and checks that the tapped row becomes the
 * app's sale item. The second test fills the local catalog by calling the two master sync services
 * directly. It then walks from a category to its items, the item's sellers and this vendor's offer
 * info. Finally it taps the order button, which must add one active cart row to the local
 * database.
 */
package com.miravio.ifpomarket.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.sales.MySalesItemDetailsActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.AllSalesWiseItemsListVendorActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.CategoryWiseItemListVendorActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorDashboardActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorItemInfoActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorMySalesAddedListActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class VendorSalesTest extends VendorTestCase {

    /**
     * Set by vendorWithItem and read afterwards by both tests, so it stays null until that helper
     * has run.
     */
    private JSONObject item;

    /** The signed-in vendor with one item sent for approval as the form sends it (approved when vendor sales are next listed). */
    private JSONObject vendorWithItem() throws Exception {
        JSONObject me = signInVendor();
        item = StubServer.store().items().get(0);
        // cust_name is sent as the vendor's company name, which the second test later looks for in
        // the sellers list.
        serve("g2h_vendr_item_pre_approval_details", new JSONObject().put("_seller_seq_no", me.getLong("_seq_no"))
                .put("_item_seq_no", item.getLong("_seq_no")).put("qty", 40).put("item_price", 25)
                .put("cust_name", me.getString("cmpny_nm")));
        return me;
    }

    /** The drawer's My sales lists the vendor's approved items; a row opens its details. */
    @Test
    public void mySalesListsApprovedItems() throws Exception {
        vendorWithItem();
        VendorDashboardActivity dashboard = Robolectric.buildActivity(VendorDashboardActivity.class).setup().get();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_mysales, 0);
        VendorMySalesAddedListActivity sales = Robolectric.buildActivity(VendorMySalesAddedListActivity.class,
                started(dashboard, VendorMySalesAddedListActivity.class)).setup().get();
        RecyclerView list = sales.findViewById(R.id.upcm_apnts);
        waitUntil("my sale", () -> list.getAdapter().getItemCount() > 0);
        // The test waits for any row, then requires exactly one: the single posted item.
        assertEquals(1, list.getAdapter().getItemCount());
        tapRow(list, 0);
        started(sales, MySalesItemDetailsActivity.class);
        // The tapped row's item must be the one left on the app as its sale item.
        assertEquals(item.getString("item_nm"), app.getjOBJSaleItem().getString("item_nm"));
    }

    /** Category, its items with their sellers' count, the sellers of one item, an offer's info and the cart. */
    @Test
    public void categoryToSellersToItemInfo() throws Exception {
        JSONObject me = vendorWithItem();
        // Lists vendor sales with an empty body before the catalog screens read them.
        serve("get_all_vendor_sale_data_for_dvc", new JSONObject());
        // the catalog the splash syncs at the app's start (the splash itself would reset the url)
        Activity start = Robolectric.buildActivity(Activity.class).create().get();
        // A bare activity created earlier only serves as the context for these direct service
        // calls; the item master is requested with an empty body.
        new Util().callComplexServiceReturn(start, null, null, "get_item_for_dvc", null, null, new JSONObject(), null, app, false);
        new Util().callComplexServiceReturn(start, null, null, "get_all_cat_nm_image_data", null, null,
                new JSONObject().put("_cust_seq_no", app.getSeqNo()), null, app, false);
        // Both calls complete asynchronously, and the appearance of both last_sync_ts keys in
        // local storage marks them done.
        waitUntil("the masters", () -> DBUtilities.getValue4Key("get_item_for_dvc_last_sync_ts") != null
                && DBUtilities.getValue4Key("get_all_cat_nm_image_data_last_sync_ts") != null);

        CategoryWiseItemListVendorActivity category = Robolectric.buildActivity(CategoryWiseItemListVendorActivity.class,
                new Intent(app, CategoryWiseItemListVendorActivity.class).putExtra("cat_nm", item.getString("cat_nm"))).setup().get();
        RecyclerView items = category.findViewById(R.id.upcm_apnts);
        waitUntil("the category's items", () -> items.getAdapter().getItemCount() > 0);
        // Stays -1 until a row's name matches the item; if several rows match, the last one is
        // kept.
        int at = -1;
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            if (((TextView) row(items, i).findViewById(R.id.name)).getText().toString().equals(item.getString("item_nm"))) at = i;
        }
        assertTrue("the item listed", at >= 0);
        tapRow(items, at);

        AllSalesWiseItemsListVendorActivity sellers = Robolectric.buildActivity(AllSalesWiseItemsListVendorActivity.class,
                started(category, AllSalesWiseItemsListVendorActivity.class)).setup().get();
        RecyclerView offers = sellers.findViewById(R.id.upcm_apnts);
        waitUntil("the sellers", () -> offers.getAdapter().getItemCount() > 0);
        int mine = -1;
        for (int i = 0; i < offers.getAdapter().getItemCount(); i++) {
            // Seller rows are named by company name, matching the cust_name sent with the posting.
            if (((TextView) row(offers, i).findViewById(R.id.name)).getText().toString().equals(me.getString("cmpny_nm"))) mine = i;
        }
        assertTrue("this vendor's offer listed", mine >= 0);
        // The info button of this vendor's own offer must start the item info screen.
        row(offers, mine).findViewById(R.id.btn_info).performClick();

        VendorItemInfoActivity info = Robolectric.buildActivity(VendorItemInfoActivity.class,
                started(sellers, VendorItemInfoActivity.class)).setup().get();
        assertEquals(item.getString("item_nm"), ((TextView) info.findViewById(R.id.item_nm)).getText().toString());
        info.findViewById(R.id.order_item).performClick();
        // Counts local rows under key2 of type added_item_to_cart with status ACT; exactly one
        // shows that a single click added one cart entry.
        assertEquals(1, db.getNOSQLDataDynQry("key2", new JSONObject().put("type", "added_item_to_cart").put("status", "ACT"), null, null).length());
    }
}
