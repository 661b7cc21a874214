/*
 * Posts produce for sale through the form the dashboard opens. The category and item pickers fill
 * the form, the spinner picks the unit and the send button saves the post to the stub server. The
 * saved row is then checked field by field. Finally, pausing and resuming the dashboard must bring
 * the post into its own sales list.
 */
package com.miravio.ifpomarket.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOPostProduceSales;
import com.miravio.ifpomarket.ifpoext.iFPODashBoardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

public class SalePostTest extends PostsTestCase {

    @Test
    public void postProduceForSaleWithThePickersThenItShowsOnTheDashboard() throws Exception {
        JSONObject me = signIn(newUser("M"));
        // The controller is kept so the dashboard can be paused and resumed later.
        ActivityController<iFPODashBoardActivity> dashboard = Robolectric.buildActivity(iFPODashBoardActivity.class).setup();
        iFPODashBoardActivity dash = dashboard.get();
        dash.findViewById(R.id.ly_add_sale_post).performClick();
        IFPOPostProduceSales form = next(dash, IFPOPostProduceSales.class);

        pickItem(form, "Vegetables", "Onion");
        assertEquals("Vegetables", ((TextView) form.findViewById(R.id.cat_nm)).getText().toString());
        assertEquals("Onion", ((TextView) form.findViewById(R.id.item_nm)).getText().toString());
        // select waits until the unit spinner has more than one entry before looking for Quintal.
        select(form.findViewById(R.id.item_msr_unit), "Quintal");
        ((EditText) form.findViewById(R.id.qty)).setText("12");
        ((EditText) form.findViewById(R.id.desc)).setText("Dry red onion");
        // Clearing old toasts lets the wait below see only the toast that follows the save.
        ShadowToast.reset();
        form.findViewById(R.id.btn_send).performClick();
        waitUntil("the save reply", () -> ShadowToast.getTextOfLatestToast() != null);
        // A successful save closes the form.
        assertTrue(form.isFinishing());

        JSONObject post = null;
        // The last sale post of the viewer in table order is taken as the new one.
        for (JSONObject p : StubServer.store().table(Store.SALE_POSTS)) {
            if (p.optLong("_seller_seq_no") == me.getLong("_seq_no")) post = p;
        }
        assertEquals("Onion", post.getString("item_nm"));
        assertEquals("Quintal", post.getString("item_msr_unit"));
        // Quantity is stored as the text that was typed.
        assertEquals("12", post.getString("qty"));
        assertEquals("Dry red onion", post.getString("desc"));

        // Back on the dashboard its sync brings the new post into "My Sales Post".
        dashboard.pause().resume();
        RecyclerView mine = dash.findViewById(R.id.rv_my_sale_post);
        waitForText("the new post on the dashboard", mine, t -> t.contains("Onion"));
    }
}
