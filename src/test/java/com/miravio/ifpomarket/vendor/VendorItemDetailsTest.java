/*
 * Covers the detail screen of an item that the vendor sent for approval. The first test seeds the
 * stub server with a pre-approval for the vendor and a purchase by a new customer. It opens the
 * sent-for-approval list, taps the row and builds the details screen from the intent that tap
 * started. It then messages one buyer from the buyers list, checks the share intent and confirms a
 * delete through the alert dialog, reading the results back from StubServer.store(). The second
 * test puts a sale item on the app directly and checks only that edit opens the post editor.
 */
package com.miravio.ifpomarket.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPostEditProduceSalesDemo;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorMySalesAddedDetailsActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorMySalesSentApprovalActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.MessageTags;
import stubserver.StubServer;
import stubserver.VendorTags;

public class VendorItemDetailsTest extends VendorTestCase {

    /** An item sent for approval: its buyers, a message to one, share, edit and delete. */
    @Test
    public void detailsShowBuyersAndActOnTheItem() throws Exception {
        JSONObject me = signInVendor();
        JSONObject item = StubServer.store().items().get(0);
        // The pre-approval is posted under the vendor's own seller number for the first stored
        // item, at 40 units and a price of 25.
        serve("g2h_vendr_item_pre_approval_details", new JSONObject().put("_seller_seq_no", me.getLong("_seq_no"))
                .put("_item_seq_no", item.getLong("_seq_no")).put("qty", 40).put("item_price", 25));
        JSONObject buyer = newUser("C");
        // A purchase of 100 units of the same item by the new customer gives the details screen a
        // buyer other than the vendor.
        serve("ifpo_save_purchase_produce_items_data", new JSONObject().put("_cust_seq_no", buyer.getLong("_seq_no"))
                .put("_item_seq_no", item.getLong("_seq_no")).put("qty", 100));

        VendorMySalesSentApprovalActivity sent = Robolectric.buildActivity(VendorMySalesSentApprovalActivity.class).setup().get();
        RecyclerView items = sent.findViewById(R.id.upcm_apnts);
        // Exactly one row: the vendor's single pre-approval.
        waitUntil("the item", () -> items.getAdapter().getItemCount() == 1);
        tapRow(items, 0);
        VendorMySalesAddedDetailsActivity details = Robolectric.buildActivity(VendorMySalesAddedDetailsActivity.class,
                started(sent, VendorMySalesAddedDetailsActivity.class)).setup().get();
        RecyclerView buyers = details.findViewById(R.id.upcm_apnts);
        waitUntil("the buyers", () -> buyers.getAdapter() != null && buyers.getAdapter().getItemCount() > 0);
        // Stays -1 unless the loop finds the new buyer's row, and the assertion below requires
        // that it does.
        int mine = -1;
        for (int i = 0; i < buyers.getAdapter().getItemCount(); i++) {
            TextView name = row(buyers, i).findViewById(R.id.desc);
            // The vendor's own name must never appear among the item's buyers.
            assertTrue(!name.getText().toString().equals(me.getString("cust_name")));
            if (name.getText().toString().equals(buyer.getString("cust_name"))) mine = i;
        }
        assertTrue("the new buyer listed", mine >= 0);

        row(buyers, mine).findViewById(R.id.btn_msg).performClick();
        // The message button shows the ly_pwd panel on the same screen; the panel goes back to
        // GONE once the send completes.
        waitUntil("the message panel", () -> details.findViewById(R.id.ly_pwd).getVisibility() == View.VISIBLE);
        ((RadioButton) details.findViewById(R.id.rb_msg_enquiry)).setChecked(true);
        ((TextView) details.findViewById(R.id.msg_body)).setText("Can you take 40 kg?");
        details.findViewById(R.id.btn_ok).performClick();
        waitUntil("the message sent", () -> details.findViewById(R.id.ly_pwd).getVisibility() == View.GONE);
        // The stored message is found by its body text and must be addressed to the buyer whose
        // row was tapped.
        JSONObject msg = StubServer.store().find(MessageTags.MESSAGES, "msg_body", "Can you take 40 kg?");
        assertEquals(buyer.getLong("_seq_no"), msg.getLong("to_id"));

        details.findViewById(R.id.share).performClick();
        // Share starts a send intent rather than an app screen, so the next started activity is
        // read directly here.
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must include the item's name taken from the stub store.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(item.getString("item_nm")));

        details.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the delete", details::isFinishing);
        // After the delete, the pre-approval can still be found by seller, now with status DEL.
        assertEquals("DEL", StubServer.store().find(VendorTags.PRE_APPROVALS, "_seller_seq_no", me.getLong("_seq_no")).getString("_sta"));
    }

    /** Edit hands the item to the sale post editor. */
    @Test
    public void editOpensThePostEditor() throws Exception {
        JSONObject me = signInVendor();
        // The sale item is set on the app object, so the details screen is built without any
        // intent.
        app.setjOBJSaleItem(new JSONObject().put("item_nm", "Onion").put("cat_nm", "Vegetables").put("_seller_seq_no", me.getLong("_seq_no")));
        VendorMySalesAddedDetailsActivity details = Robolectric.buildActivity(VendorMySalesAddedDetailsActivity.class).setup().get();
        details.findViewById(R.id.edit).performClick();
        started(details, IFPostEditProduceSalesDemo.class);
    }
}
