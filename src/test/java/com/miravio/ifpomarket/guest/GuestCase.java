package com.miravio.ifpomarket.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.navigation.NavigationView;
import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.WithoutLoginTabDashboardActivity;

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

    /** The guest dashboard as the splash opens it. */
    protected WithoutLoginTabDashboardActivity dashboard() {
        return open(WithoutLoginTabDashboardActivity.class, new Intent(app, WithoutLoginTabDashboardActivity.class));
    }

    /** The screen that from started last, which must be the expected one; it is then opened. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return open(expected, started(from, expected));
    }

    protected static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static void drawer(Activity dashboard, int item) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitUntil("the drawer's action", () -> true);
    }

    protected static boolean shows(Activity screen, String text) {
        return Screen.texts(screen).contains(text);
    }
}
