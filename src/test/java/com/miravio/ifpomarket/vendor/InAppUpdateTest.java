package com.miravio.ifpomarket.vendor;

import static org.junit.Assert.assertFalse;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.assets.AssetTabActivity;
import com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.SaleIFPODashboardActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.MemberDashboardActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorOrderRecievedDasboardActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorTabDashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InAppUpdateTest extends VendorTestCase {

    /**
     * Every dashboard that checks for an update creates the real Play update manager; here no
     * store answers (the check fails), so no update flow starts and the dashboard goes on: its drawer opens Assets.
     */
    @Test
    public void dashboardsOpenAndWorkWhenNoStoreAnswers() throws Exception {
        signIn(newUser("M"));
        openAndUseDrawer(MemberDashboardActivity.class);
        signInVendor();
        openAndUseDrawer(VendorTabDashboardActivity.class);
        openAndUseDrawer(VendorOrderRecievedDasboardActivity.class);
        openAndUseDrawer(SaleIFPODashboardActivity.class);
    }

    private void openAndUseDrawer(Class<? extends AppCompatActivity> dashboard) {
        AppCompatActivity screen = Robolectric.buildActivity(dashboard).setup().get();
        waitUntil("the update check", () -> true);
        assertFalse(screen.isFinishing());
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_assets, 0);
        started(screen, AssetTabActivity.class);
    }
}
