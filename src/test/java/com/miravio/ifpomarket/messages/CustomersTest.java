/*
 * Exercises customer browsing of FPOs and sellers, and the app's local key-value store. The first
 * test signs a customer in, sets a device position that the splash stores, then goes from the
 * inbox to the full list. There it checks name order and nearest-first order, opens one seller's
 * sale items, searches, selects two, sends a quantity message, adds one to the cart and switches
 * to buy requests. The other two tests call the db helpers directly: inserts from several threads
 * at once, and two inserts under a key containing an apostrophe.
 */
package com.miravio.ifpomarket.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMainSplashActivity;
import com.miravio.ifpomarket.ifpoext.fpolist.CustomeFPOListAdapter;
import com.miravio.ifpomarket.message.IFPOAllCutomerListActivity;
import com.miravio.ifpomarket.message.IFPOCustomerSaleBuyItemListActivity;
import com.miravio.ifpomarket.message.IFPOListChatActivity;
import com.miravio.ifpomarket.message.ItemObject;
import com.miravio.ifpomarket.message.MultiSelectCustomAdapterWithImage;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.MessageTags;
import stubserver.StubServer;

public class CustomersTest extends AppTestCase {

    /**
     * Reads the company name the adapter holds for a position, which is what the name order is
     * checked against.
     */
    private static String name(RecyclerView list, int position) throws Exception {
        return ((CustomeFPOListAdapter) list.getAdapter()).getItemAt(position).get("cmpny_nm");
    }

    /**
     * A TreeSet makes the comparison with expected names independent of row order.
     */
    private static Set<String> itemNames(RecyclerView rows) {
        Set<String> names = new TreeSet<>();
        for (ItemObject item : ((MultiSelectCustomAdapterWithImage) rows.getAdapter()).getAll()) {
            names.add(item.getItemOnlyName());
        }
        return names;
    }

    @Test
    public void fposByNameOrNearestThenOnesSaleItemsBuyRequestsMessageAndCart() throws Exception {
        JSONObject me = signIn(newUser("C"));
        // Where the user is, read by the splash at the start: Nashik, where FPO member Sunita Pawar lives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The position is set before the splash is built, because the splash reads it during
        // setup.
        deviceAt(19.99, 73.78);
        Robolectric.buildActivity(IFPOMainSplashActivity.class).setup();
        JSONObject here = new JSONObject().put("type", "current_address").put("status", "ACT");
        // A stored current_address row shows the splash has saved the position that the distance
        // sort uses later.
        waitUntil("the splash's reading of the position", () -> db.getNOSQLDataDynQryWithSort("key1", here).length() > 0);
        // Another user's post stored earlier, whose number holds Sunita's (103) inside it.
        db.insertKey5NameValue("Vegetables", "Potato", "1103", "203", "9999", "all_sales_data",
                new JSONObject().put("cat_nm", "Vegetables").put("item_nm", "Potato").put("_seq_no", 9999), 1L);

        IFPOListChatActivity inbox = Robolectric.buildActivity(IFPOListChatActivity.class).setup().get();
        inbox.findViewById(R.id.alluser).performClick();
        IFPOAllCutomerListActivity fpos = Rows.next(inbox, IFPOAllCutomerListActivity.class);
        RecyclerView list = fpos.findViewById(R.id.upcm_apnts);
        // Both conditions are needed: the adapter can hold rows before any view is bound, and
        // later steps read laid-out rows.
        waitUntil("the FPOs and customers", () -> list.getAdapter().getItemCount() >= 3 && list.getChildCount() > 0);
        // Starting at 1 compares each row with the one before it; names must be non-decreasing
        // under String.compareTo, which is case-sensitive.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            assertTrue("by name", name(list, i - 1).compareTo(name(list, i)) <= 0);
        }
        // Switches the list to nearest first, using the position stored by the splash.
        shadowOf(fpos).clickMenuItem(R.id.filter_distance);
        assertEquals("Nashik", ((CustomeFPOListAdapter) list.getAdapter()).getItemAt(0).get("dist"));
        // A sync reply (as the one started on each return to the screen) keeps the sort picked.
        fpos.sendBroadcast(new Intent("ifpo.item.list").setPackage(fpos.getPackageName()));
        // Idling the main looper delivers the broadcast before the first row is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nashik", ((CustomeFPOListAdapter) list.getAdapter()).getItemAt(0).get("dist"));
        // Rows.find gives a negative index until a row with that name is laid out, so the tap
        // waits for it.
        waitUntil("the nearest laid out", () -> Rows.find(list, R.id.name, "Sunita Pawar") >= 0);
        Rows.tap(list, Rows.find(list, R.id.name, "Sunita Pawar"));

        IFPOCustomerSaleBuyItemListActivity items = Rows.next(fpos, IFPOCustomerSaleBuyItemListActivity.class);
        RecyclerView rows = items.findViewById(R.id.upcm_apnts);
        // More than one child must be laid out because rows 0 and 1 are clicked below.
        waitUntil("her sale items", () -> rows.getAdapter().getItemCount() == 3 && rows.getChildCount() > 1);
        assertEquals(new TreeSet<>(Arrays.asList("Onion", "Tomato", "Wheat")), itemNames(rows));
        SearchView search = (SearchView) ((Toolbar) items.findViewById(R.id.app_bar)).getMenu()
                .findItem(R.id.mnu_srch).getActionView();
        search.setQuery("onion", false);
        waitUntil("the search", () -> rows.getAdapter().getItemCount() == 1);
        search.setQuery("", false);
        waitUntil("the whole list again", () -> rows.getAdapter().getItemCount() == 3 && rows.getChildCount() > 1);
        // Clicking the two rows selects them, which is why the message's item record later holds
        // two items.
        Rows.view(rows, 0, R.id.ly_item).performClick();
        Rows.view(rows, 1, R.id.ly_item).performClick();
        items.findViewById(R.id.fab_msg).performClick();
        assertEquals(View.VISIBLE, items.findViewById(R.id.ly_pwd).getVisibility());
        ((RadioButton) items.findViewById(R.id.rb_msg_quantity)).setChecked(true);
        ((EditText) items.findViewById(R.id.msg_body)).setText("Can you send 100 kg of each?");
        // Cleared so the wait below ends only on a toast raised by this send.
        ShadowToast.reset();
        items.findViewById(R.id.btn_ok).performClick();
        waitUntil("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Message Sent Successfully", ShadowToast.getTextOfLatestToast());
        // The sent message is found in the server's store by its exact body.
        JSONObject sent = StubServer.store().find(MessageTags.MESSAGES, "msg_body", "Can you send 100 kg of each?");
        assertEquals(me.getLong("_seq_no"), sent.getLong("from_id"));
        // The message goes to the seller whose row was tapped, id 103.
        assertEquals(103, sent.getLong("to_id"));
        // The message points at an item record through convers_item_id; that record's item_arry
        // lists the selected items.
        JSONArray about = StubServer.store().find(MessageTags.ITEMS, "_seq_no", sent.getLong("convers_item_id"))
                .getJSONArray("item_arry");
        assertEquals(2, about.length());

        Rows.view(rows, 0, R.id.order_item).performClick();
        // The cart checked here is the app object's in-memory array, not a server table.
        waitUntil("the cart", () -> app.getjArryCartItem() != null && app.getjArryCartItem().length() == 1);
        waitUntil("the row marked", () -> Rows.view(rows, 0, R.id.order_item_added).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, Rows.view(rows, 0, R.id.order_item).getVisibility());

        ((Spinner) items.findViewById(R.id.type)).setSelection(1);
        // Entry 1 of the type spinner with the get button loads the seller's buy requests in place
        // of sale items.
        items.findViewById(R.id.btnget).performClick();
        waitUntil("her buy requests", () -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        assertEquals(new TreeSet<>(Arrays.asList("Vermicompost")), itemNames(rows));
    }

    /** The splash's position is stored while its syncs store their rows on other threads: no row is lost or doubled. */
    @Test
    public void rowsStoredFromSeveralThreadsAtOnceAreEachKeptOnce() throws Exception {
        // Four writer threads each insert 100 rows of their own type while the main thread inserts
        // 100 current_address rows.
        Thread[] syncs = new Thread[4];
        for (int t = 0; t < syncs.length; t++) {
            String type = "sync" + t;
            syncs[t] = new Thread(() -> {
                for (int i = 0; i < 100; i++) {
                    // Keys k0 to k99 are distinct within each thread, so each type should end with
                    // exactly 100 rows.
                    db.insertKey1NameValue("k" + i, type, new JSONObject(), 1L);
                }
            });
            syncs[t].start();
        }
        for (int i = 0; i < 100; i++) {
            // Every write uses the same key with a rising lat, so the last value written is 99.
            db.insertKey1NameValue("key1", "current_address", new JSONObject().put("lat", "" + i), 1L);
        }
        for (Thread sync : syncs) {
            sync.join();
        }
        // The first row returned must carry lat 99, the last value written, so no later write was
        // lost behind an earlier one.
        assertEquals("99", db.getNOSQLDataDynQryWithSort("key1", new JSONObject().put("type", "current_address")).getJSONObject(0).getString("lat"));
        for (int t = 0; t < syncs.length; t++) {
            // Each thread's type must count exactly 100: fewer would mean rows lost, more would
            // mean rows doubled.
            assertEquals(100, db.getNOSQLDataDynQryCount("key1", new JSONObject().put("type", "sync" + t)));
        }
    }

    /** A key with an apostrophe is stored as given, so a lookup by that name finds its one row (it was stored with the quote doubled). */
    @Test
    public void aKeyWithAnApostropheIsFoundByItsName() throws Exception {
        // The same key, category and type are inserted twice, differing only in the final
        // argument.
        db.insertKey2NameValue("Lady's Finger", "Vegetables", "apostrophe", new JSONObject(), 1L);
        db.insertKey2NameValue("Lady's Finger", "Vegetables", "apostrophe", new JSONObject(), 2L);
        // A count of 1 shows that the second insert added no row and that a lookup by the plain
        // name matches the stored key.
        assertEquals(1, db.getNOSQLDataDynQryCount("key2", new JSONObject().put("type", "apostrophe").put("key1", "Lady's Finger")));
    }
}
