/*
 * Robolectric test of the life of a buy request. It is created through post, then opened from My
 * buy requests to its page and editor. It is saved with a new quantity and text, which the stub
 * server must hold. It is then deleted from a fresh page, after which the server keeps it marked
 * DEL and the list no longer shows it.
 */
package com.miravio.ifpomarket.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMyPurchaseList;
import com.miravio.ifpomarket.ifpoext.IFPOPostEditProducePurchase;
import com.miravio.ifpomarket.ifpoext.IFPOPurchaseDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class EditBuyPostTest extends PostsTestCase {

    @Test
    public void editABuyRequestThenDeleteIt() throws Exception {
        JSONObject me = signIn(newUser("M"));
        long seq = post(me, "buy", "Wheat", "20", "Sharbati wheat for the mill");

        ActivityController<IFPOMyPurchaseList> mine = Robolectric.buildActivity(IFPOMyPurchaseList.class).setup();
        RecyclerView list = mine.get().findViewById(R.id.upcm_apnts);
        // The row is matched by item and by quantity with unit, 20 Quintal for this post.
        tapRowWith(list, "Wheat", "20 Quintal");
        IFPOPurchaseDetailsActivity page = next(mine.get(), IFPOPurchaseDetailsActivity.class);
        page.findViewById(R.id.edit).performClick();
        IFPOPostEditProducePurchase edit = next(page, IFPOPostEditProducePurchase.class);
        // The editor opens filled with the post's unit and quantity.
        assertEquals("Quintal", ((TextView) edit.findViewById(R.id.item_msr_unit)).getText().toString());
        EditText qty = edit.findViewById(R.id.qty);
        assertEquals("20", qty.getText().toString());
        qty.setText("25");
        ((EditText) edit.findViewById(R.id.desc)).setText("Sharbati or Lokwan wheat");
        ShadowToast.reset();
        edit.findViewById(R.id.btn_send).performClick();
        waitUntil("the edit reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(edit.isFinishing());
        assertEquals("25", serverPost(Store.PURCHASE_POSTS, seq).getString("qty"));
        assertEquals("Sharbati or Lokwan wheat", serverPost(Store.PURCHASE_POSTS, seq).getString("desc"));

        // The test pauses and resumes the list's screen before expecting it to show the saved
        // edit, now 25 Quintal.
        mine.pause().resume();
        tapRowWith(list, "Wheat", "25 Quintal");
        IFPOPurchaseDetailsActivity again = next(mine.get(), IFPOPurchaseDetailsActivity.class);
        again.findViewById(R.id.delete).performClick();
        // Delete asks first, and the dialog must be confirmed before the request is sent.
        confirmDialog();
        waitUntil("the delete reply", again::isFinishing);
        // A deleted post stays in the server's table with _sta set to DEL.
        assertEquals("DEL", serverPost(Store.PURCHASE_POSTS, seq).getString("_sta"));
        mine.pause().resume();
        waitForText("the request gone from my buy requests", list, t -> !t.contains("Wheat"));
    }
}
