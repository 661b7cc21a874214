/*
 * Robolectric tests of the inbox's lists of sale posts and buy requests. A row's Message button
 * sends a message, which is then checked in the stub server's store, and a row's info button opens
 * the poster's profile. Each test signs in a new user, builds the screen and reads row 0 as the
 * adapter's map of fields. It then compares that map with what the server or the next screen
 * holds. The helpers run in order: listOf waits for laid-out rows, messageRow0 drives the message
 * panel and returns the row it messaged, and held looks the message up by its body.
 */
package com.miravio.ifpomarket.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.userprofile.FPOProfileActivity;
import com.miravio.ifpomarket.message.CustomItemMsgListAdapter;
import com.miravio.ifpomarket.message.IFPOAllBuyItemListActivity;
import com.miravio.ifpomarket.message.IFPOAllSaleItemListActivity;
import com.miravio.ifpomarket.message.IFPOListChatActivity;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.MessageTags;
import stubserver.StubServer;

public class MessageListsTest extends AppTestCase {

    private RecyclerView listOf(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.upcm_apnts);
        // Waits for rows both in the adapter and laid out as children, since Rows.view fails on a
        // position that has no view holder yet.
        waitUntil("the posts", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && list.getChildCount() > 0);
        return list;
    }

    /** Presses row 0's Message, writes in the panel, sends; returns the row messaged. */
    private HashMap<String, String> messageRow0(Activity screen, String body) throws Exception {
        RecyclerView list = listOf(screen);
        // The row's fields are read before the click so the caller can compare them with the
        // message the server stores.
        HashMap<String, String> row = ((CustomItemMsgListAdapter) list.getAdapter()).getItemAt(0);
        View panel = screen.findViewById(R.id.ly_pwd);
        // The panel starts hidden; the row's Message button shows it.
        assertEquals(View.GONE, panel.getVisibility());
        Rows.view(list, 0, R.id.btn_msg).performClick();
        waitUntil("the message panel", () -> panel.getVisibility() == View.VISIBLE);
        ((RadioButton) screen.findViewById(R.id.rb_msg_price)).setChecked(true);
        ((EditText) screen.findViewById(R.id.msg_body)).setText(body);
        // Clearing earlier toasts keeps a stale one from ending the wait for the server's reply.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_ok).performClick();
        waitUntil("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Message Sent Successfully", ShadowToast.getTextOfLatestToast());
        // A successful send hides the panel again.
        assertEquals(View.GONE, panel.getVisibility());
        return row;
    }

    /** The message the server holds with this body. */
    private static JSONObject held(String body) {
        // Looks the message up by its text, so each message in one test needs a different body.
        return StubServer.store().find(MessageTags.MESSAGES, "msg_body", body);
    }

    @Test
    public void messageASellerAndABuyerFromTheInboxLists() throws Exception {
        JSONObject me = signIn(newUser("C"));
        IFPOListChatActivity inbox = Robolectric.buildActivity(IFPOListChatActivity.class).setup().get();

        inbox.findViewById(R.id.sellers).performClick();
        HashMap<String, String> sale = messageRow0(Rows.next(inbox, IFPOAllSaleItemListActivity.class), "Rate for 100 kg?");
        JSONObject toSeller = held("Rate for 100 kg?");
        // The sender is the signed-in user and the receiver is the sale row's _seller_seq_no.
        assertEquals(me.getLong("_seq_no"), toSeller.getLong("from_id"));
        assertEquals(Long.parseLong(sale.get("_seller_seq_no")), toSeller.getLong("to_id"));
        // convers_item_id points to a conversation record in the item table. Its first item is the
        // messaged post, and its tag is Price, matching the radio button checked in messageRow0.
        JSONObject thread = StubServer.store().find(MessageTags.ITEMS, "_seq_no", toSeller.getLong("convers_item_id"));
        assertEquals(sale.get("_seq_no"), thread.getJSONArray("item_arry").getJSONObject(0).getString("_seq_no"));
        assertEquals("Price", thread.getString("tag"));

        inbox.findViewById(R.id.fab1).performClick();
        // fab1 opens the buy request list. There the receiver is the row's _cust_seq_no rather
        // than a seller number.
        HashMap<String, String> buy = messageRow0(Rows.next(inbox, IFPOAllBuyItemListActivity.class), "I can supply this");
        assertEquals(Long.parseLong(buy.get("_cust_seq_no")), held("I can supply this").getLong("to_id"));
    }

    @Test
    public void infoButtonOpensTheSellersProfile() throws Exception {
        signIn(newUser("C"));
        IFPOAllSaleItemListActivity sellers = Robolectric.buildActivity(IFPOAllSaleItemListActivity.class).setup().get();
        RecyclerView list = listOf(sellers);
        HashMap<String, String> row = ((CustomItemMsgListAdapter) list.getAdapter()).getItemAt(0);
        // The seller is found among the server's users by the row's _cust_seq_no.
        JSONObject seller = StubServer.store().userBySeq(Long.parseLong(row.get("_cust_seq_no")));

        ShadowToast.reset();
        Rows.view(list, 0, R.id.btn_info).performClick();
        FPOProfileActivity profile = Rows.next(sellers, FPOProfileActivity.class);
        assertEquals(seller.getString("cust_name"), ((TextView) profile.findViewById(R.id.cust_name)).getText().toString());
        assertEquals(seller.getString("mob_no"), ((TextView) profile.findViewById(R.id.cust_mobile)).getText().toString());
        // Name and mobile come from the server's user record, while the address shown comes from
        // the row itself.
        assertEquals(row.get("address"), ((TextView) profile.findViewById(R.id.cust_address)).getText().toString());
        // The users' sync reloads the seller's record: exactly one user matches its number.
        waitUntil("the users' sync", () -> "1".equals(ShadowToast.getTextOfLatestToast()));
        // After the sync, the local database holds more than one all_user_data record.
        assertTrue(db.getNOSQLDataDynQryCount("key1", new JSONObject().put("type", "all_user_data")) > 1);
    }
}
