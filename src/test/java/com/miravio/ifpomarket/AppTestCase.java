package com.miravio.ifpomarket;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.rest.RESTSignInTask;
import com.miravio.ifpomarket.util.DBUtilities;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stub backend runs in-process on a free port, which the url setting
 * names (so test runs on one machine don't meet), and the tenant setting is seeded as the splash
 * seeds it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected MainApplication app;
    protected DBUtilities db;

    /**
     * A LocalBroadcastManager of this test's own: the library keeps one for the process, which
     * would still hold the screens of earlier tests. And no Play services, as on a device without
     * them: Razorpay's Checkout binds to their advertising-id service and, when the binding is
     * accepted, waits for it for good on AsyncTask's serial executor, which the app's tasks share.
     */
    @Before
    public void freshProcess() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @Before
    public void startBackend() {
        StubServer.start(0);
        app = (MainApplication) RuntimeEnvironment.getApplication();
        db = app.getDB();
        db.insertSettingNameValue("url", StubServer.baseUrl());
        db.insertSettingNameValue("tenant", app.getString(R.string.tenant));
    }

    /** Runs the main looper until the condition holds; the app's tasks work on real threads. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The intent of the screen of that class that the app started, once it has started one; other
     * starts (such as a permission request) are passed over.
     */
    protected static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        waitUntil(screen.getSimpleName() + " to start", () -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The screen of that class that the app started, opened as the system would open it. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** A finger's tap on the middle of a list's row: down, then up (the lists take taps through touch listeners). */
    public static void fingerTap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The device's position: a GPS fix, the newest last-known one, handed to who listens for fixes. */
    protected static void deviceAt(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** A new user of the given reg_type ("C", "V", "M") held by the server, with password "pass123". */
    protected static JSONObject newUser(String regType) {
        return StubServer.store().createUser(regType, "Test " + regType, "pass123");
    }

    /** Signs the user in through the app's sign-in request and stores what sign-in stores. */
    protected JSONObject signIn(JSONObject user) throws Exception {
        JSONObject request = new JSONObject().put("mob_no", user.getString("mob_no"))
                .put("psswd", "pass123").put("tenant", app.getString(R.string.tenant));
        String reply = RESTSignInTask.execute(StubServer.baseUrl(), new JSONArray().put(request));
        JSONObject cus = new JSONObject(reply).getJSONObject("alldevgeopathrep").getJSONObject("cus");
        db.insertSettingNameValue("cust_obj", cus.toString());
        db.insertSettingNameValue("login", "true");
        db.insertSettingNameValue("reg_type", cus.getString("reg_type"));
        app.setJoBJCustomer(null);
        return cus;
    }
}
