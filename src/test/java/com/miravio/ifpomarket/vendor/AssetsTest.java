/*
 * Checks the vendor's Assets screen, reached from a dashboard drawer or opened directly. Each tab
 * page syncs on its sync button, fills its list and shows a total line, and the toolbar search
 * filters the assets list. Further tests check that the assets page still gets its sync reply
 * after a pause and resume. They also check that destroying the screen leaves no receiver for
 * either page's broadcast action. Tab pages are found through the fragment manager by their class.
 */
package com.miravio.ifpomarket.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.assets.AssetTabActivity;
import com.miravio.ifpomarket.ifpoext.assets.FragmentAssets;
import com.miravio.ifpomarket.ifpoext.assets.FragmentBookedAssets;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorDashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


public class AssetsTest extends VendorTestCase {

    /** The drawer's Assets: both tabs sync, list and count their rows; the search filters them. */
    @Test
    public void assetsAndBookingsSyncListCountAndSearch() throws Exception {
        signInVendor();
        VendorDashboardActivity dashboard = Robolectric.buildActivity(VendorDashboardActivity.class).setup().get();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_assets, 0);
        // The intent the dashboard started is used to build the tab screen.
        AssetTabActivity tabs = Robolectric.buildActivity(AssetTabActivity.class, started(dashboard, AssetTabActivity.class)).setup().get();
        ViewPager pager = tabs.findViewById(R.id.view_pager);
        // The page at index 1 is the booked assets tab.
        assertEquals("Booked Assets", pager.getAdapter().getPageTitle(1));

        View assets = page(tabs, FragmentAssets.class);
        assets.findViewById(R.id.syn).performClick();
        RecyclerView assetRows = assets.findViewById(R.id.recycler_view);
        // The assets list must reach five rows after its sync.
        waitUntil("the assets", () -> assetRows.getAdapter().getItemCount() == 5);
        String count = ((TextView) assets.findViewById(R.id.tot_count)).getText().toString();
        // The total line starts with the row count and a newline before the last sync text, so
        // only that prefix is compared.
        assertTrue(count, count.startsWith("Total : 5\n Last Sync : "));
        assertEquals(View.GONE, assets.findViewById(R.id.empty_view).getVisibility());

        // Switches to the booked tab before its page is used.
        pager.setCurrentItem(1);
        View booked = page(tabs, FragmentBookedAssets.class);
        booked.findViewById(R.id.syn).performClick();
        RecyclerView bookedRows = booked.findViewById(R.id.recycler_view);
        waitUntil("the bookings", () -> bookedRows.getAdapter().getItemCount() == 3);
        assertTrue(((TextView) booked.findViewById(R.id.tot_count)).getText().toString().startsWith("Total : 3"));

        // The search field is the action view of the toolbar's search item.
        SearchView search = (SearchView) ((Toolbar) tabs.findViewById(R.id.app_bar)).getMenu().findItem(R.id.mnu_srch).getActionView();
        // Passing false sets the query without submitting it, so the filter has to run on the text
        // change.
        search.setQuery("tractor", false);
        // The query filters the assets list, not the bookings, down to the single tractor row.
        waitUntil("the search", () -> assetRows.getAdapter().getItemCount() == 1);
        assertEquals("Tractor 45 HP", ((TextView) row(assetRows, 0).findViewById(R.id.asset_nm)).getText().toString());
    }

    /** The assets page still hears its sync's reply after the screen was paused and resumed. */
    @Test
    public void assetsReloadAfterPauseAndResume() throws Exception {
        signInVendor();
        ActivityController<AssetTabActivity> screen = Robolectric.buildActivity(AssetTabActivity.class).setup();
        // The pause and resume come before the sync, so the reply has to reach the page as it
        // stands after the resume.
        screen.pause().resume();
        View assets = page(screen.get(), FragmentAssets.class);
        assets.findViewById(R.id.syn).performClick();
        RecyclerView rows = assets.findViewById(R.id.recycler_view);
        waitUntil("the assets", () -> rows.getAdapter().getItemCount() == 5);
    }

    /** Closing the screen leaves neither page listening, the booked page (never resumed) included. */
    @Test
    public void closedAssetsScreenKeepsNoReceiver() throws Exception {
        signInVendor();
        // The screen is run through its whole life and destroyed without the booked tab ever being
        // selected.
        Robolectric.buildActivity(AssetTabActivity.class).setup().pause().stop().destroy();
        // Neither broadcast action may have a receiver left on the application.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("ifpo.bkdasst.all")));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("ifpo.asst.all")));
    }

    /** The view of the tab page of that class. */
    private static View page(AssetTabActivity tabs, Class<? extends Fragment> kind) {
        // Returns the view of the first fragment of the given class; if no such page exists, it
        // throws.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + kind.getSimpleName());
    }
}
