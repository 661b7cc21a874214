/*
 * Adds a crop tied to a land. One approved land is seeded, the crop list shows no approved crop,
 * and the add form's land field opens a picker whose first row fills it. The crop type spinner,
 * once loaded and set, starts the crop master picker. The rest of the form is then filled and
 * saved, and the stored crops record must be Pending and carry the land's location and the chosen
 * season. After approval and a pause and resume, the list counts one crop whose details show the
 * picked name and the land.
 */
package com.miravio.ifpomarket.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.GetMasterItemsListAdapter;
import com.miravio.ifpomarket.ifpoext.member_dashbard.FPOMemberDetailsActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.MemberCropListActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.details.SelectedCropDisplayActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry.AddMemberCropWithLandActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry.SelectLandListActviity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CropTest extends MemberTestCase {

    @Test
    public void memberAddsACropOnOneOfItsLandsAndTheCropListKeepsShowingCrops() throws Exception {
        FPOMemberDetailsActivity details = openDetails().get();
        // Seeded as Approved, this land is the picker's row at index 0.
        seed("lands", "Approved", "loc", "Gat No. 9, Mohadi", "acre", "2", "lnd_typ", "Irrigated");
        details.findViewById(R.id.crt_crops).performClick();
        ActivityController<MemberCropListActivity> listScreen = nextScreen(details, MemberCropListActivity.class);
        MemberCropListActivity list = listScreen.get();
        waitUntil("no approved crop yet", () -> text(list, R.id.tot_count).startsWith("Total : 0"));
        shadowOf(list).clickMenuItem(R.id.add_land);
        AddMemberCropWithLandActivity form = next(list, AddMemberCropWithLandActivity.class);

        form.findViewById(R.id.land_nm).performClick();
        pick(form, SelectLandListActviity.class, R.id.rv_land, 0);
        // The label joins the land's loc with its acre in brackets, so this loc with acre 2 gives
        // the text checked here.
        assertEquals("Gat No. 9, Mohadi (2 Acre)", text(form, R.id.land_nm));
        // The land picker's reply went out while the crop list waited behind: the list still shows crops.
        assertEquals("Total : 0", text(list, R.id.tot_count).substring(0, 9));

        Spinner type = form.findViewById(R.id.crp_type);
        // Index 0 alone is not enough; waiting for more than one entry makes selection index 1
        // valid.
        waitUntil("the crop types", () -> type.getAdapter().getCount() > 1);
        type.setSelection(1);
        // Peeking leaves the started picker in the queue for pick to take.
        waitUntil("the crop picker", () -> shadowOf(form).peekNextStartedActivity() != null);
        pick(form, GetMasterItemsListAdapter.class, R.id.recycler_view, 0);
        String cropName = text(form, R.id.crp_nm);
        // Index 2 on the season spinner must come out as Rabi in the stored record.
        for (int s : new int[]{R.id.crp_sesn, R.id.crp_purps, R.id.crp_prdctn, R.id.unit_type}) {
            ((Spinner) form.findViewById(s)).setSelection(2);
        }
        pickDate(form.findViewById(R.id.crp_srng_dt));
        pickDate(form.findViewById(R.id.crp_hrvst_dt));
        ((TextView) form.findViewById(R.id.crp_sowng_area)).setText("1.5");
        ((TextView) form.findViewById(R.id.crp_expctd_yld)).setText("30");
        form.findViewById(R.id.btn_save).performClick();
        waitUntil("the FPO's answer", form::isFinishing);
        // Only the first 16 characters of the toast, the sending message, are checked.
        assertEquals("Sent to Sahyadri", ShadowToast.getTextOfLatestToast().substring(0, 16));
        JSONObject sent = records("crops").get(0);
        assertEquals("Pending", sent.getString("status"));
        assertEquals("Gat No. 9, Mohadi", sent.getString("loc"));
        assertEquals("Rabi", sent.getString("crp_sesn"));

        fpoApproves();
        listScreen.pause().resume();
        waitUntil("the approved crop", () -> text(list, R.id.tot_count).startsWith("Total : 1"));
        tapRow(list.findViewById(R.id.rv_land), 0);
        SelectedCropDisplayActivity shown = next(list, SelectedCropDisplayActivity.class);
        assertEquals(cropName, text(shown, R.id.crp_nm));
        assertEquals("Gat No. 9, Mohadi", text(shown, R.id.loc));
    }
}
