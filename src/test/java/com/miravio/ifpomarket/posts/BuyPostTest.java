/*
 * Robolectric test of posting a buy request. The dashboard's floating buttons open the purchase
 * form, and the filled form is sent. The stored post is then found in the stub server's purchase
 * table by the user's number. Finally the dashboard's My buy requests tile must list it, with
 * quantity and unit shown together.
 */
package com.miravio.ifpomarket.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMyPurchaseList;
import com.miravio.ifpomarket.ifpoext.IFPOPostProducePurchase;
import com.miravio.ifpomarket.ifpoext.iFPODashBoardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

public class BuyPostTest extends PostsTestCase {

    @Test
    public void postABuyRequestFromTheDashboardButtonThenItIsInMyBuyRequests() throws Exception {
        JSONObject me = signIn(newUser("M"));
        ActivityController<iFPODashBoardActivity> dashboard = Robolectric.buildActivity(iFPODashBoardActivity.class).setup();
        iFPODashBoardActivity dash = dashboard.get();
        // fab opens the button menu, and fab1 in it starts the purchase form.
        dash.findViewById(R.id.fab).performClick();
        dash.findViewById(R.id.fab1).performClick();
        IFPOPostProducePurchase form = next(dash, IFPOPostProducePurchase.class);

        pickItem(form, "Fruits", "Banana");
        select(form.findViewById(R.id.item_msr_unit), "Kg");
        select(form.findViewById(R.id.frmng_typ), "Organic");
        ((EditText) form.findViewById(R.id.qty)).setText("300");
        ((EditText) form.findViewById(R.id.desc)).setText("Weekly need for our shop");
        ShadowToast.reset();
        form.findViewById(R.id.btn_send).performClick();
        waitUntil("the save reply", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is the failure message, so a failed save reports the server's reply; a
        // successful save finishes the form.
        assertTrue(ShadowToast.getTextOfLatestToast(), form.isFinishing());

        JSONObject post = null;
        // The last purchase post with this user's number is kept. With none, post stays null and
        // the assertions below throw.
        for (JSONObject p : StubServer.store().table(Store.PURCHASE_POSTS)) {
            if (p.optLong("_cust_seq_no") == me.getLong("_seq_no")) post = p;
        }
        assertEquals("Banana", post.getString("item_nm"));
        assertEquals("Organic", post.getString("frmng_typ"));
        assertEquals("300", post.getString("qty"));

        dash.findViewById(R.id.ly_my_pur_post).performClick();
        IFPOMyPurchaseList mine = next(dash, IFPOMyPurchaseList.class);
        RecyclerView list = mine.findViewById(R.id.upcm_apnts);
        // The list shows quantity and unit as one text, here 300 and Kg.
        waitForText("the request in my buy requests", list, t -> t.contains("Banana") && t.contains("300 Kg"));
    }
}
