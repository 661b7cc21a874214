package com.miravio.ifpomarket.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMainSplashActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.WithoutLoginTabDashboardActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Steps of a guest's way through the app, shared by this package's tests. Native graphics: the
 * screens show downloaded pictures from files (ImageView.setImageURI), which only the native
 * decoder reads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GuestCase extends AppTestCase {

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected int rows(String table, String type) {
        try {
            return db.getNOSQLDataDynQry(table, new JSONObject().put("type", type), null, null).length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The app started from its launcher: the splash's four syncs have landed in the local store. */
    protected IFPOMainSplashActivity appStarted() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        IFPOMainSplashActivity splash = open(IFPOMainSplashActivity.class, launcher);
        waitUntil("the splash's four syncs", () -> rows("key4", "cat_wise_max_min_item_data") > 0 && rows("key2", "item_master") > 0
                && rows("key1", "cat_master_image_data") > 0 && rows("key1", "image_configuration_dyn") > 0);
        return splash;
    }

    /** A tap on a list row (the lists take taps through a touch listener, not row clicks). */
    protected static void touch(RecyclerView list, int position) {
        fingerTap(list, list.getLayoutManager().findViewByPosition(position));
    }

    /** The guest dashboard as the splash opens it. */
    protected WithoutLoginTabDashboardActivity dashboard() {
        return open(WithoutLoginTabDashboardActivity.class, new Intent(app, WithoutLoginTabDashboardActivity.class));
    }

    /** The screen that from started last, which must be the expected one; it is then opened. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return open(expected, started(from, expected));
    }

    protected static void drawer(Activity dashboard, int item) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitUntil("the drawer's action", () -> true);
    }

    protected static boolean shows(Activity screen, String text) {
        return Screen.texts(screen).contains(text);
    }
}
