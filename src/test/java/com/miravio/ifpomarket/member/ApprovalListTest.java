/*
 * Runs each submission kind (lands, crops, livestock and bank accounts) through one loop over the
 * member's approval screen. For each kind a Pending record is seeded and the kind's list is opened
 * from the one shared member details screen. Its approval screen must then list exactly that
 * record, show its status and open the matching details screen. The FPO then approves, and pausing
 * and resuming the approval screen must turn the row to Approved. Row i of kinds and row i of
 * records describe the same kind, so both tables must keep the same order.
 */
package com.miravio.ifpomarket.member;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.member_dashbard.FPOMemberDetailsActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.added_entry.MembeLandApprovalActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.MemberBankAccListActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.MemberCropListActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.MemberLandListActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.MemberLiveStockListActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.details.BankSelectedItemDisplayActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.details.LandDtlsAddActivityForDesktop;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.details.LiveStockSelectedActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.details.SelectedCropDisplayActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ApprovalListTest extends MemberTestCase {

    @Test
    public void eachKindsSubmissionsShowTheirStatusAndOpenTheirDetails() throws Exception {
        FPOMemberDetailsActivity details = openDetails().get();
        // Each row holds the details button id, the list screen class, the approval screen's
        // expected title, the seeded key value, the details screen class and the view that must
        // show that value; for example, the crops row clicks crt_crops, expects "Crops List", then
        // expects "Onion" in crp_nm of SelectedCropDisplayActivity.
        Object[][] kinds = {
                {R.id.crt_lands, MemberLandListActivity.class, "Lands List", "Gat No. 21, Mohadi", LandDtlsAddActivityForDesktop.class, R.id.loc},
                {R.id.crt_crops, MemberCropListActivity.class, "Crops List", "Onion", SelectedCropDisplayActivity.class, R.id.crp_nm},
                {R.id.crt_live_stocks, MemberLiveStockListActivity.class, "Live Stock List", "Murrah Buffalo", LiveStockSelectedActivity.class, R.id.anml_nm},
                {R.id.crt_bnk, MemberBankAccListActivity.class, "Bank Account List", "60123456789", BankSelectedItemDisplayActivity.class, R.id.bank_acc}};
        // Each row starts with the table name, followed by three field and value pairs; the value
        // at index 2 must equal the key value in the matching kinds row.
        String[][] records = {
                {"lands", "loc", "Gat No. 21, Mohadi", "acre", "3", "lnd_typ", "Rainfed"},
                {"crops", "crp_nm", "Onion", "crp_type", "Vegetables", "crp_hrvst_dt", "2025-12-1"},
                {"live_stocks", "anml_nm", "Murrah Buffalo", "livestock_category", "Buffalo", "animal_quantity", "2"},
                {"bank_account", "bnk_acc_no", "60123456789", "bnk_nm", "Bank of Maharashtra", "bnk_brnch_nm", "Nashik"}};
        for (int i = 0; i < kinds.length; i++) {
            Object[] k = kinds[i];
            // copyOfRange with 1 and 7 keeps indexes 1 to 6, which are the three pairs without the
            // table name.
            seed(records[i][0], "Pending", java.util.Arrays.copyOfRange(records[i], 1, 7));
            details.findViewById((Integer) k[0]).performClick();
            @SuppressWarnings("unchecked")
            Activity list = next(details, (Class<Activity>) k[1]);
            // All four list screens share this button id and open the same approval screen, told
            // apart only by its title.
            list.findViewById(R.id.show_land_list).performClick();
            // The controller, not only the activity, is kept so the screen can be paused and
            // resumed after approval.
            ActivityController<MembeLandApprovalActivity> screen = nextScreen(list, MembeLandApprovalActivity.class);
            MembeLandApprovalActivity approvals = screen.get();
            assertEquals(k[2], approvals.getSupportActionBar().getTitle());
            RecyclerView rows = approvals.findViewById(R.id.recycler_view);
            // Earlier kinds' records stay seeded, so a count of exactly one shows that only this
            // kind's record is listed.
            waitUntil("the submission", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
            tapRow(rows, 0);
            assertEquals("Pending", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.stats));
            @SuppressWarnings("unchecked")
            Activity shown = next(approvals, (Class<Activity>) k[4]);
            assertEquals(k[3], text(shown, (Integer) k[5]));

            fpoApproves();
            screen.pause().resume();
            // The holder can be missing while the list reloads, hence the null check before the
            // status is read.
            waitUntil("the FPO's approval", () -> rows.findViewHolderForAdapterPosition(0) != null
                    && text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.stats).equals("Approved"));
        }
    }
}
