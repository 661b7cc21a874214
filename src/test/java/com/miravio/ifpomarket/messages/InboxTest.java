/*
 * Tests the message inbox: send() posts messages straight to the StubServer endpoint, then a user
 * is signed in and the screens are walked from conversations to per-item threads to the one-to-one
 * chat. rowsOf and openThread are the shared steps; each waits for the adapter and laid-out
 * children to reach an exact count before any row is read. The tests cover a message and its reply
 * seen from both sides, the inbox search by sender name, and a searched thread opening its own
 * conversation.
 */
package com.miravio.ifpomarket.messages;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.message.IFPOListChatActivity;
import com.miravio.ifpomarket.message.IFPOListChatWithItemActivity;
import com.miravio.ifpomarket.message.MessageOneToOneActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.MessageTags;
import stubserver.StubServer;

public class InboxTest extends AppTestCase {

    /**
     * Waits for an adapter with exactly count items and exactly that many laid-out children, since
     * Rows.text and Rows.tap read laid-out rows.
     */
    private static RecyclerView rowsOf(AppCompatActivity screen, int listId, int count) {
        RecyclerView list = screen.findViewById(listId);
        waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.getChildCount() == count);
        return list;
    }

    /** The signed-in user's way to a thread: inbox, the conversation with `other`, its one thread. */
    private MessageOneToOneActivity openThread(String other, int messages) {
        // Built fresh on each call, so it lists the conversations of whoever is signed in at that
        // moment.
        IFPOListChatActivity inbox = Robolectric.buildActivity(IFPOListChatActivity.class).setup().get();
        RecyclerView conversations = rowsOf(inbox, R.id.inbox_lv, 1);
        assertEquals(other, Rows.text(conversations, 0, R.id.name));
        Rows.tap(conversations, 0);
        // Each hop reads the intent the previous screen started, so the taps must happen in this
        // order.
        IFPOListChatWithItemActivity threads = Rows.next(inbox, IFPOListChatWithItemActivity.class);
        RecyclerView items = rowsOf(threads, R.id.inbox_lv, 1);
        // openThread assumes the conversation's single thread is the Tomato item tagged Price,
        // matching what send() posts.
        assertEquals("Tomato", Rows.text(items, 0, R.id.name));
        assertEquals("Price", Rows.text(items, 0, R.id.msg_content));
        Rows.tap(items, 0);
        MessageOneToOneActivity chat = Rows.next(threads, MessageOneToOneActivity.class);
        rowsOf(chat, R.id.lst_msgs, messages);
        return chat;
    }

    @Test
    public void aMessageReachesTheSellersInboxAndTheReplyReachesTheBuyer() throws Exception {
        JSONObject seller = newUser("V");
        JSONObject buyer = newUser("C");
        // The message is posted before either user is signed in, so the inbox loads it from the
        // server.
        send(buyer, seller, 501, "Tomato", "Is the tomato fresh?");
        // The server's conversation id is read back from the stored conversation row.
        String conversation = StubServer.store().find(MessageTags.CONVERSATIONS, "from_id", buyer.getLong("_seq_no"))
                .getString("convers_id");
        // A thread of another conversation stored earlier, whose number holds this one's inside it.
        db.insertKey2NameValue("9999", conversation + "0", "conver_item_id", new JSONObject().put("_seq_no", 9999)
                .put("convers_id", conversation + "0").put("item_arry", "[{\"item_nm\":\"Potato\"}]").put("updt_dt", ""), 1L);

        signIn(seller);
        MessageOneToOneActivity chat = openThread(buyer.getString("cust_name"), 1);
        RecyclerView messages = chat.findViewById(R.id.lst_msgs);
        assertEquals("Tomato", chat.getSupportActionBar().getTitle().toString());
        assertEquals("Is the tomato fresh?", Rows.text(messages, 0, R.id.msg_rec_body));
        // The received row's to_nm shows the buyer's _seq_no, not the buyer's name.
        assertEquals(buyer.getString("_seq_no"), Rows.text(messages, 0, R.id.to_nm));
        ((EditText) chat.findViewById(R.id.msg_bdy)).setText("Yes, picked today");
        ShadowToast.reset();
        chat.findViewById(R.id.msg_snd).performClick();
        // The reply is sent through the app, so the wait ends when it appears as the second
        // laid-out row.
        waitUntil("the reply", () -> messages.getChildCount() == 2);
        assertEquals("Message Sent Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Yes, picked today", Rows.text(messages, 1, R.id.msg_sent_body));

        // Signing in as the buyer shows the same two messages with sides swapped: the first is
        // sent, the second received.
        signIn(buyer);
        RecyclerView buyersView = openThread(seller.getString("cmpny_nm"), 2).findViewById(R.id.lst_msgs);
        assertEquals("Is the tomato fresh?", Rows.text(buyersView, 0, R.id.msg_sent_body));
        assertEquals("Yes, picked today", Rows.text(buyersView, 1, R.id.msg_rec_body));
    }

    @Test
    public void theInboxSearchFindsASenderByTheNameItsRowShows() throws Exception {
        JSONObject buyer = newUser("C");
        // One sender is found in the store by mobile number and the other is a new user, giving
        // the buyer two conversations.
        send(StubServer.store().userByMobile("9876500002"), buyer, 501, "Tomato", "Fresh tomatoes today");
        send(newUser("V"), buyer, 503, "Onion", "Onions in stock");
        signIn(buyer);
        IFPOListChatActivity inbox = Robolectric.buildActivity(IFPOListChatActivity.class).setup().get();
        RecyclerView conversations = rowsOf(inbox, R.id.inbox_lv, 2);
        SearchView search = (SearchView) ((Toolbar) inbox.findViewById(R.id.app_bar)).getMenu().findItem(R.id.mnu_srch).getActionView();
        waitUntil("Suresh Jadhav's conversation alone", () -> {
            // The query is submitted again only while more than one row remains, because a refresh
            // can bring every row back.
            if (conversations.getAdapter().getItemCount() != 1) search.setQuery("suresh", true);
            return conversations.getAdapter().getItemCount() == 1 && Rows.find(conversations, R.id.name, "Suresh Jadhav") == 0;
        });
    }

    /** The buyer's message about an item, from a list's panel, as the app sends it. */
    private void send(JSONObject from, JSONObject to, long post, String itemNm, String body) throws Exception {
        // The item carries id, category and name, as a list's panel attaches it.
        JSONObject item = new JSONObject().put("_seq_no", post).put("cat_nm", "Vegetables").put("item_nm", itemNm);
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.baseUrl()
                + "/resources/CommonCmplxDataSrv").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            // ws_tag selects insert_message_data; the tag Price is what openThread later expects
            // as the thread's content.
            out.write(new JSONObject().put("tenant_id", app.getString(R.string.tenant)).put("ws_tag", "insert_message_data")
                    .put("from_id", from.getLong("_seq_no")).put("to_id", to.getLong("_seq_no"))
                    .put("item_arry", new JSONArray().put(item)).put("msg_body", body)
                    .put("tag", "Price").toString().getBytes("UTF-8"));
        }
        // Only the status code is checked; the response body is not read.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void aSearchedThreadOpensItsOwnConversation() throws Exception {
        JSONObject seller = newUser("V");
        JSONObject buyer = newUser("C");
        send(buyer, seller, 501, "Tomato", "Is the tomato fresh?");
        // A second item between the same two users gives the seller one conversation with two
        // threads.
        send(buyer, seller, 503, "Onion", "Are the onions dry?");
        signIn(seller);
        IFPOListChatActivity inbox = Robolectric.buildActivity(IFPOListChatActivity.class).setup().get();
        // The seller has exactly one conversation, so row 0 opens its thread list.
        Rows.tap(rowsOf(inbox, R.id.inbox_lv, 1), 0);
        IFPOListChatWithItemActivity threads = Rows.next(inbox, IFPOListChatWithItemActivity.class);
        RecyclerView items = rowsOf(threads, R.id.inbox_lv, 2);

        // The search leaves the onion's thread, and a tap on it opens that thread.
        SearchView search = (SearchView) ((Toolbar) threads.findViewById(R.id.app_bar)).getMenu().findItem(R.id.mnu_srch).getActionView();
        waitUntil("the onion's thread alone", () -> {
            // A sync reply rebuilds the list unfiltered, so the search is sent again until it holds.
            if (items.getAdapter().getItemCount() != 1) search.setQuery("oni", true);
            return items.getAdapter().getItemCount() == 1 && Rows.find(items, R.id.name, "Onion") == 0;
        });
        // With the filter holding, row 0 is the onion's thread.
        Rows.tap(items, 0);
        MessageOneToOneActivity chat = Rows.next(threads, MessageOneToOneActivity.class);
        // The title and the only message show the tap opened the onion's thread and not the
        // tomato's.
        assertEquals("Onion", chat.getSupportActionBar().getTitle().toString());
        assertEquals("Are the onions dry?", Rows.text(rowsOf(chat, R.id.lst_msgs, 1), 0, R.id.msg_rec_body));
    }
}
