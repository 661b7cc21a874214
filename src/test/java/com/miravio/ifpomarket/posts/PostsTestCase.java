package com.miravio.ifpomarket.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.AppTestCase;

import java.util.function.Predicate;

import org.robolectric.Robolectric;

/** Helpers of the posts tests: following the screens the app starts and tapping list rows. */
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
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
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
