/*
 * Robolectric test of a sale post edited from one screen and deleted from another. My sale items
 * leads to the item's page and the sale editor, whose saved quantity and price the stub server
 * must hold. The dashboard's My sale posts list must then show the new quantity, and its page must
 * open the same editor. Delete marks the post DEL and removes it from that list.
 */
package com.miravio.ifpomarket.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMySalesList;
import com.miravio.ifpomarket.ifpoext.IFPOSalesDetailsActivity;
import com.miravio.ifpomarket.ifpoext.IFPostEditProduceSalesDemo;
import com.miravio.ifpomarket.ifpoext.iFPODashBoardActivity;
import com.miravio.ifpomarket.ifpoext.sales.MySalesItemDetailsActivity;
import com.miravio.ifpomarket.ifpoext.sales.MySalesItemsListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class EditSalePostTest extends PostsTestCase {

    @Test
    public void editASalePostFromMySaleItemsThenDeleteItFromMySalePosts() throws Exception {
        JSONObject me = signIn(newUser("M"));
        long seq = post(me, "sale", "Potato", "40", "Jyoti potatoes, washed");

        // My sale items (the drawers' "My sales") -> the item's page -> edit.
        MySalesItemsListActivity items = Robolectric.buildActivity(MySalesItemsListActivity.class).setup().get();
        tapRowWith(items.findViewById(R.id.upcm_apnts), "Potato");
        MySalesItemDetailsActivity detail = next(items, MySalesItemDetailsActivity.class);
        // The item's page shows the price per unit and the post's description.
        assertTrue(((TextView) detail.findViewById(R.id.item_price)).getText().toString().contains("/ Kg"));
        assertTrue(((TextView) detail.findViewById(R.id.desc)).getText().toString().contains("Jyoti potatoes"));
        detail.findViewById(R.id.edit).performClick();
        IFPostEditProduceSalesDemo edit = next(detail, IFPostEditProduceSalesDemo.class);
        EditText qty = edit.findViewById(R.id.qty);
        assertEquals("40", qty.getText().toString());
        qty.setText("35");
        ((EditText) edit.findViewById(R.id.item_prices)).setText("22");
        ShadowToast.reset();
        edit.findViewById(R.id.btn_send).performClick();
        waitUntil("the edit reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(edit.isFinishing());
        assertEquals("35", serverPost(Store.SALE_POSTS, seq).getString("qty"));
        // The price typed as 22 is stored as a number and compared with a small tolerance.
        assertEquals(22, serverPost(Store.SALE_POSTS, seq).getDouble("item_price"), 0.001);

        // My sale posts on the dashboard -> the post's page: its editor is the sale editor, and delete.
        iFPODashBoardActivity dash = Robolectric.buildActivity(iFPODashBoardActivity.class).setup().get();
        dash.findViewById(R.id.ly_my_sale_post).performClick();
        // The list is built from the intent the dashboard started, rather than through next, to
        // keep its controller for the pause and resume below.
        ActivityController<IFPOMySalesList> posts = Robolectric.buildActivity(IFPOMySalesList.class,
                org.robolectric.Shadows.shadowOf(dash).getNextStartedActivity()).setup();
        RecyclerView list = posts.get().findViewById(R.id.upcm_apnts);
        // The row shows the edited quantity, 35 Kg.
        tapRowWith(list, "Potato", "35 Kg");
        IFPOSalesDetailsActivity page = next(posts.get(), IFPOSalesDetailsActivity.class);
        page.findViewById(R.id.edit).performClick();
        // Both pages open the same editor class.
        next(page, IFPostEditProduceSalesDemo.class);

        // The list is paused and resumed before a fresh page is opened for the delete.
        posts.pause().resume();
        tapRowWith(list, "Potato");
        page = next(posts.get(), IFPOSalesDetailsActivity.class);
        ShadowToast.reset();
        page.findViewById(R.id.delete).performClick();
        confirmDialog();
        // A lambda can capture only an effectively final local, and page was assigned twice, so
        // the waiting condition uses this copy.
        IFPOSalesDetailsActivity deleting = page;
        waitUntil("the delete reply", () -> deleting.isFinishing());
        // As with buy requests, delete leaves the post in the table with _sta DEL.
        assertEquals("DEL", serverPost(Store.SALE_POSTS, seq).getString("_sta"));
        posts.pause().resume();
        waitForText("the post gone from my sale posts", list, t -> !t.contains("Potato"));
        assertFalse(texts(list).contains("Potato"));
    }
}
