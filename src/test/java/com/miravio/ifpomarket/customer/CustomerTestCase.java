package com.miravio.ifpomarket.customer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ShadowPlaceGeocoder;
import com.miravio.ifpomarket.util.DBUtilities;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** Helpers of the customer tests: following the screens a user opens, tapping list rows. */
@Config(shadows = {ShadowFileImageView.class, ShadowPlaceGeocoder.class})
abstract class CustomerTestCase extends AppTestCase {

    /**
     * Frames are drawn as the looper's clock advances (waitUntil advances it), not whenever one
     * is asked for: Razorpay's Checkout, once opened, runs a loading animation that restarts
     * itself without end, and each frame it asks for would otherwise run at once.
     */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    @Before
    public void forgetOpenedScreens() {
        opened.clear();
    }

    /** Runs the main looper in steps of 10 ms of its clock until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen the activity started, once it has started one. */
    static Intent nextStarted(Activity from) {
        waitUntil("a screen started from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static final Map<Activity, ActivityController<?>> opened = new HashMap<>();

    /** Opens the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup().visible();
        opened.put(controller.get(), controller);
        return controller.get();
    }

    /** Waits until the screen (opened with open) finishes, then lets the system destroy it. */
    static void closes(Activity screen) {
        waitUntil(screen.getClass().getSimpleName() + " to close", screen::isFinishing);
        opened.remove(screen).pause().stop().destroy();
    }

    /** Waits until the list shows at least n rows. */
    static void waitForRows(RecyclerView list, int n) {
        waitUntil(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= n && layout(list).getChildCount() >= Math.min(n, 1));
    }

    /** The laid-out row (or grid cell) of a list that shows the text. */
    static View rowWithText(ViewGroup list, String text) {
        waitUntil("a row showing " + text, () -> findRow(list, text) != null);
        return findRow(list, text);
    }

    /** Lays the list out at its width and the height its rows take (frames wait for the clock). */
    static ViewGroup layout(ViewGroup list) {
        int width = list.getWidth() > 0 ? list.getWidth() : 720;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + list.getMeasuredHeight());
        return list;
    }

    private static View findRow(ViewGroup list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A request to the backend as the app's tasks send it; the reply. */
    JSONObject call(String wsTag, JSONObject body) throws Exception {
        body.put("ws_tag", wsTag).put("tenant_id", app.getString(R.string.tenant)).put("qry", new JSONObject(body.toString()));
        HttpURLConnection http = (HttpURLConnection) new URL(DBUtilities.getValue4Key("url") + "/resources/CommonCmplxDataSrv").openConnection();
        http.setRequestMethod("POST");
        http.setRequestProperty("Content-type", "application/json");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The market row of an item the lists show (and hand to the item screen as "json"). */
    JSONObject marketRow(String itemNm) throws Exception {
        JSONArray rows = call("get_catwise_min_max_price_data_for_dvc", new JSONObject()).getJSONObject("allentity").getJSONArray("arr");
        for (int i = 0; i < rows.length(); i++) {
            if (itemNm.equals(rows.getJSONObject(i).getString("item_nm"))) {
                return rows.getJSONObject(i);
            }
        }
        throw new AssertionError("no market row " + itemNm);
    }

    /** Puts an item in the customer's cart on the server, as a list's add button does. */
    JSONObject addToCart(JSONObject cus, String itemNm) throws Exception {
        JSONObject row = marketRow(itemNm);
        row.put("customer_seq_no", cus.getLong("_seq_no")).put("sales_seq_no", row.getLong("_seq_no"));
        return call("add_multi_cart", row).getJSONObject("allentity");
    }

    /** Saves an address of the customer on the server (the first one becomes the default). */
    JSONObject saveAddress(JSONObject cus, String flat, String city) throws Exception {
        return call("g2h_crete_customer_address_list", new JSONObject().put("customer_seq_no", cus.getLong("_seq_no"))
                .put("receiver_name", "Asha").put("receiver_mob_no", "9000000001").put("flat_house_no", flat)
                .put("landmark", "Near the temple").put("city", city).put("pincode", "411001").put("state", "Maharashtra"))
                .getJSONObject("allentity").getJSONObject("address");
    }

    /** The customer's orders as the server lists them. */
    JSONArray orders(JSONObject cus) throws Exception {
        JSONObject list = call("get_ordered_items_list_for_customer", new JSONObject().put("customer_seq_no", cus.getLong("_seq_no")))
                .getJSONObject("allentity");
        return list.has("arr") ? list.getJSONArray("arr") : new JSONArray();
    }

    /** The cart the server holds for the customer. */
    JSONArray serverCart(JSONObject cus) throws Exception {
        return call("get_cart_data", new JSONObject().put("customer_seq_no", cus.getLong("_seq_no")))
                .getJSONObject("allentity").getJSONArray("data");
    }

    /** The cart the app holds (as the last cart reply left it). */
    JSONArray appCart() {
        return app.getjArryCartItem() == null ? new JSONArray() : app.getjArryCartItem();
    }

    /** A finger tap on the list's row (for lists that listen to touches, not clicks). */
    static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        fingerTap(list, row);
    }
}
