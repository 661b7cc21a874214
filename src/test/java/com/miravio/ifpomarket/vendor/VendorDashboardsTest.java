/*
 * Drives the vendor's dashboard screens under Robolectric. Each test signs a vendor in through the
 * shared VendorTestCase helpers, builds an activity and waits with waitUntil for its asynchronous
 * loads. It then acts on views and checks which activity started. Screens are chained by hand: the
 * intent that started returns for one activity is passed to buildActivity for the next, and most
 * hops also assert that the launching screen is finishing. The cart test instead seeds stub server
 * state with serve and watches the app's cart array.
 */
package com.miravio.ifpomarket.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.purchase.MyPurchaseItemListActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorCustomerDashboardActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorDashboardActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorTabDashboardActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.fragment.VendorOrderRecievedFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class VendorDashboardsTest extends VendorTestCase {

    /** Sign-in's vendor dashboard (its all-items grid filled by its syncs), its switch to the vendor view, and the drawer's and the switch's ways back. */
    @Test
    public void vendorSwitchesBetweenShopAndVendorViews() throws Exception {
        JSONObject me = signInVendor();
        VendorTabDashboardActivity shop = Robolectric.buildActivity(VendorTabDashboardActivity.class).setup().get();
        // Waits until the view pager holds the order-received fragment before the grid and switch
        // are looked up.
        waitUntil("home tab", () -> shop.getSupportFragmentManager().findFragmentById(R.id.viewpagera) instanceof VendorOrderRecievedFragment);
        GridView allItems = shop.findViewById(R.id.gridView);
        // A null adapter and an empty adapter both count as not loaded; the grid is read only once
        // it has at least one item.
        waitUntil("the all-items grid", () -> allItems.getAdapter() != null && allItems.getAdapter().getCount() > 0);
        Switch toVendor = shop.findViewById(R.id.switch_dashboard);
        // The shop view opens with the switch off, and turning it on is what moves to the vendor
        // view.
        assertFalse(toVendor.isChecked());

        toVendor.performClick();
        Intent next = started(shop, VendorDashboardActivity.class);
        // The switch starts the vendor dashboard and also finishes the shop view, so the shop view
        // is not left on the back stack.
        assertTrue(shop.isFinishing());

        // The intent captured from the shop view is replayed here, so the vendor dashboard gets
        // the same extras it would get in the app.
        VendorDashboardActivity vendor = Robolectric.buildActivity(VendorDashboardActivity.class, next).setup().get();
        assertTrue(((Switch) vendor.findViewById(R.id.switch_dashboard)).isChecked());
        NavigationView drawer = vendor.findViewById(R.id.nav_view);
        // The drawer header greets the signed-in vendor by the cust_name from the sign-in record.
        assertEquals("Hello, " + me.getString("cust_name"), ((TextView) drawer.getHeaderView(0).findViewById(R.id.cust_name)).getText().toString());
        // Firing the nav_cntn_vendr drawer item must start the customer dashboard and finish the
        // vendor one.
        drawer.getMenu().performIdentifierAction(R.id.nav_cntn_vendr, 0);
        next = started(vendor, VendorCustomerDashboardActivity.class);
        assertTrue(vendor.isFinishing());

        VendorCustomerDashboardActivity asCustomer = Robolectric.buildActivity(VendorCustomerDashboardActivity.class, next).setup().get();
        ((Switch) asCustomer.findViewById(R.id.switch_dashboard)).performClick();
        // From the customer view, the same switch id leads back to the vendor dashboard.
        next = started(asCustomer, VendorDashboardActivity.class);

        VendorDashboardActivity again = Robolectric.buildActivity(VendorDashboardActivity.class, next).setup().get();
        ((Switch) again.findViewById(R.id.switch_dashboard)).performClick();
        // On the second visit, the vendor dashboard's own switch reaches the customer dashboard,
        // which the first visit reached only through the drawer.
        started(again, VendorCustomerDashboardActivity.class);
        assertTrue(again.isFinishing());
    }

    /** The shop view's cart follows the server's: a cart emptied there (ordered or deleted) is gone from the app on resume. */
    @Test
    public void shopViewDropsTheCartEmptiedOnTheServer() throws Exception {
        // The cart is keyed by the signed-in vendor's _seq_no as customer_seq_no, with a
        // sales_seq_no of 501.
        JSONObject cart = new JSONObject().put("customer_seq_no", signInVendor().getLong("_seq_no")).put("sales_seq_no", 501);
        serve("add_multi_cart", cart);
        ActivityController<VendorTabDashboardActivity> shop = Robolectric.buildActivity(VendorTabDashboardActivity.class).setup();
        // Exactly one entry in the app's cart array shows that the shop view's startup pulled the
        // server cart.
        waitUntil("the cart", () -> app.getjArryCartItem() != null && app.getjArryCartItem().length() == 1);
        // The same JSONObject, now also carrying _seq_no 501, is reused for the delete_cart_data
        // call.
        serve("delete_cart_data", cart.put("_seq_no", 501));
        // Only pause and resume run, with no new activity, so the empty cart must come from the
        // resume path.
        shop.pause().resume();
        waitUntil("the emptied cart", () -> app.getjArryCartItem().length() == 0);
    }

    /** The vendor dashboard's backdrop menu entries work (its menu layout was never looked up). */
    @Test
    public void backdropEntryOpensItsScreen() throws Exception {
        signInVendor();
        VendorDashboardActivity vendor = Robolectric.buildActivity(VendorDashboardActivity.class).setup().get();
        // R.id.mybuy is one of the backdrop entries, and its click must start the purchase list.
        vendor.findViewById(R.id.mybuy).performClick();
        started(vendor, MyPurchaseItemListActivity.class);
    }
}
