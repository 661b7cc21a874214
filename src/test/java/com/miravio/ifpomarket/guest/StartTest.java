package com.miravio.ifpomarket.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.miravio.ifpomarket.ifpoext.IFPOMainSplashActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerTabDasboardActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.WithoutLoginTabDashboardActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorTabDashboardActivity;
import com.miravio.ifpomarket.util.DBUtilities;
import com.miravio.ifpomarket.util.Util;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 1, and the start command of the README: the app starts from its launcher, syncs, and the
 * splash opens the dashboard of whoever is signed in; the reached screen's texts are printed and a
 * PNG of it is saved (target/start-screen.png).
 */
@Config(qualifiers = "w360dp-h640dp")
public class StartTest extends GuestCase {

    private IFPOMainSplashActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(IFPOMainSplashActivity.class, launcher).setup().get();
    }

    /** The splash opens its target after 3 s and then finishes, both on its own thread. */
    private Intent followed(IFPOMainSplashActivity splash) {
        waitUntil("the splash to open a dashboard and finish", () -> shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherSyncsAndOpensTheGuestDashboard() throws Exception {
        IFPOMainSplashActivity splash = launch();
        Intent next = followed(splash);
        assertEquals(WithoutLoginTabDashboardActivity.class.getName(), next.getComponent().getClassName());
        waitUntil("the four syncs", () -> rows("key4", "cat_wise_max_min_item_data") > 0 && rows("key2", "item_master") > 0
                && rows("key1", "cat_master_image_data") > 0 && rows("key1", "image_configuration_dyn") > 0);

        WithoutLoginTabDashboardActivity dashboard = Robolectric.buildActivity(WithoutLoginTabDashboardActivity.class, next).setup().get();
        waitUntil("the home tab's category rows", () -> Screen.texts(dashboard).contains("Seasonal Fruits"));
        List<String> texts = Screen.texts(dashboard);
        File png = Screen.png(dashboard, "start-screen");
        System.out.println("Reached " + dashboard.getClass().getSimpleName() + "; it shows:\n  " + String.join("\n  ", texts) + "\nPNG: " + png.getAbsolutePath());
        assertTrue(texts.contains("Lowest prices today"));
        assertTrue(png.length() > 0);
        assertEquals("Hello, Guest", ((TextView) dashboard.findViewById(com.miravio.ifpomarket.R.id.nav_view)
                .findViewById(com.miravio.ifpomarket.R.id.cust_name)).getText().toString());
    }

    /** A pause and resume within the 3 s (back from a permission or settings dialog) still opens one dashboard. */
    @Test
    public void aPauseWithinTheSplashOpensTheDashboardOnce() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        IFPOMainSplashActivity splash = Robolectric.buildActivity(IFPOMainSplashActivity.class, launcher).setup().pause().resume().get();
        waitUntil("the splash to redirect and finish", splash::isFinishing);
        Thread.sleep(1000);
        int dashboards = 0;
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(WithoutLoginTabDashboardActivity.class.getName())) {
                dashboards++;
            }
        }
        assertEquals("dashboards opened", 1, dashboards);
    }

    @Test
    public void signedInUsersReachTheirDashboards() throws Exception {
        String[][] routes = {{"C", CustomerTabDasboardActivity.class.getName()}, {"M", CustomerTabDasboardActivity.class.getName()},
                {"V", VendorTabDashboardActivity.class.getName()}};
        for (String[] route : routes) {
            signIn(newUser(route[0]));
            assertEquals(route[0], route[1], followed(launch()).getComponent().getClassName());
        }
        // Without a stored type the splash starts as for a signed-out user.
        db.deleteSettingsKey("reg_type");
        assertEquals(WithoutLoginTabDashboardActivity.class.getName(), followed(launch()).getComponent().getClassName());
    }

    /** The splash hands one query to two syncs that run at once: each sends its own copy and leaves the caller's as it was. */
    @Test
    public void aSyncLeavesTheCallersQueryAsItWas() {
        JSONObject query = new JSONObject();
        new Util().callComplexServiceReturn(launch(), null, null, "get_unit_for_dvc", null, null, query, null, app, false);
        waitUntil("the unit sync", () -> DBUtilities.getValue4Key("get_unit_for_dvc_last_sync_ts") != null);
        assertEquals("{}", query.toString());
    }

    /** The splash's syncs store their timestamps from their own threads at once: each keeps its own. */
    @Test
    public void settingsStoredFromTwoThreadsAtOnceAreBothKept() throws Exception {
        for (int round = 0; round < 100; round++) {
            String key = "sync_" + round;
            Thread price = new Thread(() -> db.insertSettingNameValue(key + "_price", "1"));
            Thread item = new Thread(() -> db.insertSettingNameValue(key + "_item", "2"));
            price.start();
            item.start();
            price.join();
            item.join();
            assertEquals(key, "1", DBUtilities.getValue4Key(key + "_price"));
            assertEquals(key, "2", DBUtilities.getValue4Key(key + "_item"));
        }
    }

    @Test
    public void withoutANetworkTheSplashShowsItsDialogAndStays() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        IFPOMainSplashActivity splash = launch();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please enable your internet connection.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(splash.isFinishing());
    }
}
