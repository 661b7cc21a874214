/*
 * Adds livestock picked from the master, starting from a list that shows no approved animals. The
 * category spinner, once loaded and set, starts the animal picker. The first animal is picked,
 * quantity and breed are entered, and the saved live_stocks record must be Pending with that
 * animal, category and quantity. After approval and a pause and resume, the list counts one entry
 * whose details show the animal, count and breed.
 */
package com.miravio.ifpomarket.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.member_dashbard.FPOMemberDetailsActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.MemberLiveStockListActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.details.LiveStockSelectedActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry.AddMemberLiveStockActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry.GetMasterLiveStockListAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class LiveStockTest extends MemberTestCase {

    @Test
    public void memberAddsAnimalsPickedFromTheMasterAndSeesThemOnceApproved() throws Exception {
        FPOMemberDetailsActivity details = openDetails().get();
        details.findViewById(R.id.crt_live_stocks).performClick();
        ActivityController<MemberLiveStockListActivity> listScreen = nextScreen(details, MemberLiveStockListActivity.class);
        MemberLiveStockListActivity list = listScreen.get();
        waitUntil("no approved livestock yet", () -> text(list, R.id.tot_count).startsWith("Total : 0"));
        shadowOf(list).clickMenuItem(R.id.add_land);
        AddMemberLiveStockActivity form = next(list, AddMemberLiveStockActivity.class);

        Spinner category = form.findViewById(R.id.livestock_category);
        // More than one entry must load before selection index 1 is valid.
        waitUntil("the categories", () -> category.getAdapter().getCount() > 1);
        category.setSelection(1);
        // The category text is read back rather than hard-coded, since it comes from the loaded
        // list.
        String chosen = category.getSelectedItem().toString();
        // Peeking leaves the started animal picker in the queue for pick.
        waitUntil("the animal picker", () -> shadowOf(form).peekNextStartedActivity() != null);
        pick(form, GetMasterLiveStockListAdapter.class, R.id.recycler_view, 0);
        // The animal name is read from the form, where the picker put it.
        String animal = text(form, R.id.anml_nm);
        ((TextView) form.findViewById(R.id.animal_quantity)).setText("3");
        ((TextView) form.findViewById(R.id.breed)).setText("Gir");
        form.findViewById(R.id.btn_save).performClick();
        waitUntil("the FPO's answer", form::isFinishing);
        JSONObject sent = records("live_stocks").get(0);
        assertEquals("Pending", sent.getString("status"));
        assertEquals(animal, sent.getString("anml_nm"));
        assertEquals(chosen, sent.getString("livestock_category"));
        assertEquals("3", sent.getString("animal_quantity"));

        fpoApproves();
        listScreen.pause().resume();
        waitUntil("the approved animals", () -> text(list, R.id.tot_count).startsWith("Total : 1"));
        tapRow(list.findViewById(R.id.rv_land), 0);
        LiveStockSelectedActivity shown = next(list, LiveStockSelectedActivity.class);
        assertEquals(animal, text(shown, R.id.anml_nm));
        // The details screen shows the stored animal_quantity in no_of_anml.
        assertEquals("3", text(shown, R.id.no_of_anml));
        assertEquals("Gir", text(shown, R.id.breed));
    }
}
