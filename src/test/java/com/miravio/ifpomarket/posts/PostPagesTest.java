/*
 * Checks the detail pages of the viewer's own posts. For a sale post, the page lists buyers who
 * asked for the same item and shares the viewer's contact details. It also sends a tagged message
 * to a chosen buyer, which is then read back from the stub server's messages table. For a buy
 * request, the page lists other sellers of the item, keeps its empty view hidden and shares the
 * request's item, quantity and description. Each test posts through the server first, opens the
 * own-posts list and follows the tap to the details screen with next.
 */
package com.miravio.ifpomarket.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMyPurchaseList;
import com.miravio.ifpomarket.ifpoext.IFPOMySalesList;
import com.miravio.ifpomarket.ifpoext.IFPOPurchaseDetailsActivity;
import com.miravio.ifpomarket.ifpoext.IFPOSalesDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The pages of one's own posts: their prospects, share and message. */
public class PostPagesTest extends PostsTestCase {

    @Test
    public void mySalePostShowsItsBuyersSharesAndMessagesOne() throws Exception {
        JSONObject me = signIn(newUser("M"));
        JSONObject buyer = newUser("C");
        post(buyer, "buy", "Brinjal", "60", "Green long brinjal for the canteen");
        post(me, "sale", "Brinjal", "400", "Bharta brinjal");

        IFPOMySalesList mine = Robolectric.buildActivity(IFPOMySalesList.class).setup().get();
        tapRowWith(mine.findViewById(R.id.upcm_apnts), "Brinjal");
        IFPOSalesDetailsActivity page = next(mine, IFPOSalesDetailsActivity.class);
        RecyclerView prospects = page.findViewById(R.id.upcm_apnts);
        // The buyer's row shows the requested quantity with Kg; its position is kept for the
        // message button below.
        int row = rowWith(prospects, buyer.getString("cust_name"), "60 Kg");
        page.findViewById(R.id.share).performClick();
        // Share starts an activity whose text must carry the viewer's name, address and mobile
        // number from the user record.
        String shared = shadowOf(page).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains(me.getString("cust_name")) && shared.contains(me.getString("address")) && shared.contains(me.getString("mob_no")));

        prospects.getLayoutManager().findViewByPosition(row).findViewById(R.id.btn_msg).performClick();
        waitUntil("the message box", () -> page.findViewById(R.id.ly_pwd).getVisibility() == View.VISIBLE);
        ((RadioButton) page.findViewById(R.id.posts_msg_offer)).setChecked(true);
        ((TextInputEditText) page.findViewById(R.id.msg_body)).setText("400 Kg ready at Rs 18");
        page.findViewById(R.id.btn_ok).performClick();
        // The panel hides again once the send finishes, which is the signal that the server can be
        // read.
        waitUntil("the message sent", () -> page.findViewById(R.id.ly_pwd).getVisibility() == View.GONE);
        JSONObject sent = null;
        // Keeps the last message from the viewer in table order.
        for (JSONObject m : StubServer.store().table("messages")) {
            if (m.getLong("from_id") == me.getLong("_seq_no")) sent = m;
        }
        assertEquals(buyer.getLong("_seq_no"), sent.getLong("to_id"));
        assertEquals("400 Kg ready at Rs 18", sent.getString("msg_body"));
        // The checked Offer radio becomes the message's tag.
        assertEquals("Offer", sent.getString("tag"));
    }

    @Test
    public void myBuyRequestShowsTheOtherSellersOfTheItemAndShares() throws Exception {
        JSONObject me = signIn(newUser("M"));
        JSONObject seller = newUser("V");
        post(seller, "sale", "Pomegranate", "250", "Bhagwa pomegranate");
        post(me, "buy", "Pomegranate", "80", "For juice");

        IFPOMyPurchaseList mine = Robolectric.buildActivity(IFPOMyPurchaseList.class).setup().get();
        tapRowWith(mine.findViewById(R.id.upcm_apnts), "Pomegranate");
        IFPOPurchaseDetailsActivity page = next(mine, IFPOPurchaseDetailsActivity.class);
        // The page's sync stores the sale posts it lists (it used to only broadcast them).
        rowWith(page.findViewById(R.id.upcm_apnts), seller.getString("cust_name"), "250 Kg");
        // A listed seller means the empty view stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.empty_view).getVisibility());
        // That reply is the page's own: the list underneath takes it for no failed load of its own.
        assertFalse(ShadowToast.showedToast("Unable to Get Data Please Try Again"));

        page.findViewById(R.id.share).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is built from the buy request: its item, its quantity with the Kg unit
        // and its description.
        assertTrue(text, text.contains("Pomegranate") && text.contains("80 Kg") && text.contains("For juice"));
    }
}
