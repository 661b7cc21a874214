/*
 * Signs in a new user, opens the vendor dashboard and clicks its logout view. It then checks that
 * the stored cust_obj and login entries and the application's customer object are all cleared, and
 * that the dashboard started the splash screen.
 */
package com.miravio.ifpomarket.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMainSplashActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorTabDashboardActivity;
import com.miravio.ifpomarket.util.DBUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignOutTest extends AppTestCase {

    @Test
    public void signingOutWipesTheSettingsAndGoesBackToTheSplash() throws Exception {
        signIn(newUser("V"));
        VendorTabDashboardActivity dashboard = Robolectric.buildActivity(VendorTabDashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.logout).performClick();
        // Both keys must read back as null, not as empty values.
        assertNull(DBUtilities.getValue4Key("cust_obj"));
        assertNull(DBUtilities.getValue4Key("login"));
        assertNull(app.getJoBJCustomer());
        started(dashboard, IFPOMainSplashActivity.class);
    }
}
