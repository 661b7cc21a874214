package com.miravio.ifpomarket.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.AppTestCase;

import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Helpers of the posts tests: following the screens the app starts and tapping list rows. Native
 * graphics: the screens show the item pictures that the lists cached, from files.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PostsTestCase extends AppTestCase {

    /** The activity the given one started last, opened (created, started, resumed, visible). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Hands a picker's result back to the screen that started it. */
    protected static void returnResult(Activity caller, Activity picker) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The app's start: the splash syncs the masters the lists build on (the item master). */
    protected static void startApp() {
        Robolectric.buildActivity(com.miravio.ifpomarket.ifpoext.IFPOMainSplashActivity.class).setup();
        waitUntil("the splash's item sync",
                () -> com.miravio.ifpomarket.util.DBUtilities.getValue4Key("get_item_for_dvc_last_sync_ts") != null);
    }

    /**
     * A post of the user made earlier (another session or another user): sent to the server as
     * the post forms send it (a sale post may name its price). typ "sale" or "buy"; gives the new
     * post's _seq_no.
     */
    protected static long post(JSONObject user, String typ, String item, String qty, String desc, double... price) throws Exception {
        JSONObject body = new JSONObject().put("tenant_id", "1")
                .put("ws_tag", typ.equals("sale") ? "ifpo_save_sale_produce_items_data" : "ifpo_save_purchase_produce_items_data")
                .put("_cust_seq_no", user.getLong("_seq_no")).put("item_nm", item).put("qty", qty).put("desc", desc);
        if (price.length > 0) body.put("item_price", price[0]);
        for (JSONObject it : StubServer.store().items()) {
            if (it.getString("item_nm").equals(item)) body.put("cat_nm", it.getString("cat_nm"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL(StubServer.baseUrl() + "/resources/CommonCmplxDataSrv").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-type", "application/json");
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        String reply = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return new JSONObject(reply).getJSONObject("allentity").getLong("_seq_no");
    }

    /** The server's record of that post. */
    protected static JSONObject serverPost(String table, long seqNo) {
        for (JSONObject p : StubServer.store().table(table)) {
            if (p.optLong("_seq_no") == seqNo) return p;
        }
        throw new AssertionError("no post " + seqNo);
    }

    /** Confirms the open dialog (the app asks before closing a form or deleting a post). */
    protected static void confirmDialog() {
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks category and item on a post form with its pickers (the item picker opens by itself). */
    protected static void pickItem(Activity form, String category, String item) {
        form.findViewById(com.miravio.ifpomarket.R.id.cat_nm).performClick();
        Activity categories = next(form, com.miravio.ifpomarket.ifpoext.GetMasterCategoryListAdapter.class);
        tapRowWith(categories.findViewById(com.miravio.ifpomarket.R.id.recycler_view), category);
        returnResult(form, categories);
        Activity items = next(form, com.miravio.ifpomarket.ifpoext.GetMasterItemListAdapterPurchase.class);
        tapRowWith(items.findViewById(com.miravio.ifpomarket.R.id.recycler_view), item);
        returnResult(form, items);
    }

    /** Selects the spinner entry with that text. */
    protected static void select(android.widget.Spinner spinner, String text) {
        waitUntil("the entry " + text, () -> spinner.getCount() > 1);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(text)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** The position of the first row (laid out) whose text contains all the given words, waiting for it. */
    protected static int rowWith(RecyclerView list, String... words) {
        final int[] found = {-1};
        waitUntil("a row with " + String.join(", ", words), () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasAll(list.getChildAt(i), words)) {
                    found[0] = list.getChildAdapterPosition(list.getChildAt(i));
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the row at the position the way a finger does (the screens listen for touches). */
    protected static void tapRow(RecyclerView list, int position) {
        // Time passes between taps, so the list's gesture detector does not take two for a double tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        rowCount(list);
        View row = list.getLayoutManager().findViewByPosition(position);
        fingerTap(list, row);
    }

    /** Taps the first row holding all the words. */
    protected static void tapRowWith(RecyclerView list, String... words) {
        tapRow(list, rowWith(list, words));
    }

    /** Clicks the cell of a grid whose text holds all the words. */
    protected static void clickCellWith(GridView grid, String... words) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (hasAll(cell, words)) {
                AdapterView.OnItemClickListener l = grid.getOnItemClickListener();
                l.onItemClick(grid, cell, i, i);
                return;
            }
        }
        throw new AssertionError("no cell with " + String.join(", ", words));
    }

    /** Whether the texts shown in the view (and its children) hold all the words. */
    protected static boolean hasAll(View v, String... words) {
        String text = texts(v);
        for (String w : words) {
            if (!text.contains(w)) return false;
        }
        return true;
    }

    /** All texts shown in the view and its children, joined. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** Waits until the view's texts satisfy the condition. */
    protected static void waitForText(String what, View v, Predicate<String> condition) {
        waitUntil(what, () -> {
            if (v instanceof RecyclerView) rowCount((RecyclerView) v);
            return condition.test(texts(v));
        });
    }

    /** Lays the list out (all rows) and gives its row count. */
    protected static int rowCount(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
