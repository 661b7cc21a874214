/*
 * Walks a member through adding a bank account, starting from a list that must show no approved
 * account. The form is opened from the list's menu, filled and saved, and the first stored
 * bank_account record must be Pending and hold every entered value. Once the FPO approves and the
 * list is paused and resumed, the count reaches one and the row opens a details screen showing the
 * account.
 */
package com.miravio.ifpomarket.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.member_dashbard.FPOMemberDetailsActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.MemberBankAccListActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.details.BankSelectedItemDisplayActivity;
import com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry.AddMemberBankAccActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class BankAccountTest extends MemberTestCase {

    @Test
    public void memberAddsABankAccountAndSeesItOnceApproved() throws Exception {
        FPOMemberDetailsActivity details = openDetails().get();
        details.findViewById(R.id.crt_bnk).performClick();
        ActivityController<MemberBankAccListActivity> listScreen = nextScreen(details, MemberBankAccListActivity.class);
        MemberBankAccListActivity list = listScreen.get();
        waitUntil("no approved account yet", () -> text(list, R.id.tot_count).startsWith("Total : 0"));
        // The bank list's add item uses the same add_land id as the other lists.
        shadowOf(list).clickMenuItem(R.id.add_land);
        AddMemberBankAccActivity form = next(list, AddMemberBankAccActivity.class);

        ((Spinner) form.findViewById(R.id.acc_typ_type)).setSelection(1);
        // Each view id name equals the record's key, so this one table drives both the filling
        // below and the check after saving.
        String[][] fields = {{"bnk_acc_no", "31457826901"}, {"bnk_nm", "State Bank of India"}, {"bnk_brnch_nm", "Dindori"},
                {"ifsc_code", "SBIN0001473"}, {"micr_code", "422002018"}};
        for (String[] f : fields) {
            ((TextView) form.findViewById(form.getResources().getIdentifier(f[0], "id", form.getPackageName()))).setText(f[1]);
        }
        form.findViewById(R.id.btn_save).performClick();
        // The form finishing is the sign that the save and the FPO's reply are done.
        waitUntil("the FPO's answer", form::isFinishing);
        JSONObject sent = records("bank_account").get(0);
        assertEquals("Pending", sent.getString("status"));
        // Selection index 1 on the account type spinner must be stored as Savings.
        assertEquals("Savings", sent.getString("acc_typ_type"));
        for (String[] f : fields) {
            assertEquals(f[1], sent.getString(f[0]));
        }

        fpoApproves();
        listScreen.pause().resume();
        waitUntil("the approved account", () -> text(list, R.id.tot_count).startsWith("Total : 1"));
        // The bank list's rows also sit in the view with id rv_land.
        tapRow(list.findViewById(R.id.rv_land), 0);
        BankSelectedItemDisplayActivity shown = next(list, BankSelectedItemDisplayActivity.class);
        assertEquals("31457826901", text(shown, R.id.bank_acc));
        assertEquals("State Bank of India", text(shown, R.id.bnk_nm));
        assertEquals("SBIN0001473", text(shown, R.id.bnk_ifsc));
        assertEquals("Savings", text(shown, R.id.acc_typ));
    }
}
