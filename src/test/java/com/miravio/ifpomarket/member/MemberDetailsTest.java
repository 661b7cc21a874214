/*
 * Drives the member details screen under Robolectric: a new member is signed in and the screen is
 * opened from the dashboard through the shared MemberTestCase steps. The test checks the profile,
 * pairs each record card with the list screen its click starts, and reads the financial-year
 * spinner after a pause and resume.
 */
package com.miravio.ifpomarket.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.Spinner;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.member_dashbard.FPOMemberDetailsActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.MemberBankAccListActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.MemberCropListActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.MemberLandListActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.MemberLiveStockListActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class MemberDetailsTest extends MemberTestCase {

    @Test
    public void detailsShowTheMemberCardAndFinancialYearAndOpenTheFourRecordLists() throws Exception {
        ActivityController<FPOMemberDetailsActivity> screen = openDetails();
        FPOMemberDetailsActivity details = screen.get();
        // The name and the barcode arrive asynchronously, so both are polled together; a non-null
        // drawable shows the barcode image was actually set.
        waitUntil("the profile", () -> text(details, R.id.member_name).equals(member.optString("cust_name"))
                && ((ImageView) details.findViewById(R.id.barcode_disp)).getDrawable() != null);
        assertEquals(member.getString("mob_no"), text(details, R.id.member_phone));
        assertEquals(member.getString("membr_id"), text(details, R.id.mbr_no));

        // cards and lists are parallel arrays: the loop pairs them by index, so a card added to
        // one array needs its screen at the same index in the other.
        int[] cards = {R.id.crt_lands, R.id.crt_crops, R.id.crt_live_stocks, R.id.crt_bnk};
        Class<?>[] lists = {MemberLandListActivity.class, MemberCropListActivity.class, MemberLiveStockListActivity.class,
                MemberBankAccListActivity.class};
        for (int i = 0; i < cards.length; i++) {
            details.findViewById(cards[i]).performClick();
            // getNextStartedActivity consumes the recorded intent, so each click is checked
            // against the start it caused and not an earlier one.
            assertEquals(lists[i].getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        }
        // Back from a list: the financial years the screen fetched fill its list, the current one chosen.
        waitUntil("the financial years stored", () -> db.getNOSQLDataDynQry("key1", query("financial_year_g2h"), null, null).length() == 3);
        // The wait above must come first, because the spinner is expected to hold exactly the
        // three stored years once the screen resumes.
        screen.pause().resume();
        Spinner years = details.findViewById(R.id.financial_year);
        assertEquals(3, years.getAdapter().getCount());
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0 with APRIL as 3, so any month from April on gives the current
        // year as start, and January to March give the year before.
        int start = now.get(Calendar.MONTH) >= Calendar.APRIL ? now.get(Calendar.YEAR) : now.get(Calendar.YEAR) - 1;
        // The label is the start year, a dash and the next year's last two digits zero-padded: a
        // start of 2099 gives (2099 + 1) % 100 = 0, shown as "2099-00".
        assertEquals(start + "-" + String.format("%02d", (start + 1) % 100), years.getSelectedItem());
    }
}
