/*
 * Checks which bottom tab and fragment the dashboard starts with for the two kinds of signed-in
 * user, and where its tabs lead. The first test reaches the dashboard through the splash screen
 * and builds it with open from the intent the splash started. It then follows the cart tab to the
 * intent of the screen that tab starts. The second test builds the dashboard directly and switches
 * tabs in place, polling the looper until the fragment in the pager container changes.
 */
package com.miravio.ifpomarket.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMainSplashActivity;
import com.miravio.ifpomarket.ifpoext.add_item_cart.AddItemCartToOrderActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerTabDasboardActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.home.adapter.LoggedG2HHomeDashboardFragment;
import com.miravio.ifpomarket.ifpoext.member_dashbard.fragment.MemberItemDashboardFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomerDashboardTest extends CustomerTestCase {

    @Test
    public void customerOpensOnMarketAndTheCartTabOpensTheCart() throws Exception {
        // The user is signed in before any screen is built; the tabs and fragments checked below
        // depend on which user it is.
        signIn(newUser("C"));
        IFPOMainSplashActivity splash = Robolectric.buildActivity(IFPOMainSplashActivity.class).setup().get();
        CustomerTabDasboardActivity dash = open(started(splash, CustomerTabDasboardActivity.class));
        BottomNavigationView tabs = dash.findViewById(R.id.bottomNavigationView);
        // For a user made with "C" the menu has no home item, so findItem returns null, and the
        // selection starts on the market item instead.
        assertNull("customers have no My FPO tab", tabs.getMenu().findItem(R.id.home));
        assertEquals(R.id.home_dashboard, tabs.getSelectedItemId());
        assertTrue(dash.getSupportFragmentManager().findFragmentById(R.id.viewpagera) instanceof LoggedG2HHomeDashboardFragment);

        // This tab swaps no fragment; it starts another screen, so nextStarted polls until an
        // intent appears and the checks read that intent.
        tabs.setSelectedItemId(R.id.shopping_bag);
        Intent cart = nextStarted(dash);
        assertEquals(AddItemCartToOrderActivity.class.getName(), cart.getComponent().getClassName());
        // The cart screen receives "key" set to exactly "LoggedInCartFragment"; any other spelling
        // fails here.
        assertEquals("LoggedInCartFragment", cart.getStringExtra("key"));
    }

    @Test
    public void memberOpensOnMyFpoAndKeepsTheMarketTab() throws Exception {
        signIn(newUser("M"));
        // Built directly, without the splash; for a user made with "M" the dashboard starts on the
        // home tab with the member fragment.
        CustomerTabDasboardActivity dash = Robolectric.buildActivity(CustomerTabDasboardActivity.class).setup().get();
        BottomNavigationView tabs = dash.findViewById(R.id.bottomNavigationView);
        assertEquals(R.id.home, tabs.getSelectedItemId());
        assertTrue(dash.getSupportFragmentManager().findFragmentById(R.id.viewpagera) instanceof MemberItemDashboardFragment);
        // The fragment swap is not finished when setSelectedItemId returns, so the check polls
        // with waitUntil, which advances the looper each round; a direct check could still see the
        // member fragment.
        tabs.setSelectedItemId(R.id.home_dashboard);
        waitUntil("the market tab", () -> dash.getSupportFragmentManager().findFragmentById(R.id.viewpagera) instanceof LoggedG2HHomeDashboardFragment);
    }
}
