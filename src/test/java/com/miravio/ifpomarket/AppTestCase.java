package com.miravio.ifpomarket;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miravio.ifpomarket.ifpoext.MainApplication;
import com.miravio.ifpomarket.rest.RESTSignInTask;
import com.miravio.ifpomarket.util.DBUtilities;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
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
