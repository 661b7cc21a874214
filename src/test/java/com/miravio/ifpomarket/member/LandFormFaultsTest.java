/*
 * Checks two certificate dialog cases on land screens. On a new land form, a certificate number
 * entered twice is refused with an alert and listed only once. The listed certificate, reopened
 * and saved with a new description, keeps that edit. A submitted land is handed to the desktop
 * details screen as a row whose fncng_obj_dvc JSON holds one certificate, and that screen must
 * stay open after the certificate's dialog is cancelled.
 */
package com.miravio.ifpomarket.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.member_dashbard.member_Lists.details.LandDtlsAddActivityForDesktop;
import com.miravio.ifpomarket.ifpoext.member_dashbard.new_entry.AddMemberLandActivity;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LandFormFaultsTest extends MemberTestCase {

    /**
     * Fills and saves one certificate through the add dialog; the type picker is never run, and
     * its reply is fed straight back to the form.
     */
    private void addCertificate(AddMemberLandActivity land, String number) {
        land.findViewById(R.id.add_licence).performClick();
        Dialog cert = ShadowDialog.getLatestDialog();
        cert.findViewById(R.id.certificate_typ).performClick();
        // Taking the started intent clears it from the queue and also gives receiveResult the
        // request to answer.
        Intent asked = shadowOf(land).getNextStartedActivity();
        shadowOf(land).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("certificate_object",
                "{\"certificate_typ\":\"Soil Health Card\",\"certific_typ_id\":\"CT03\"}"));
        ((EditText) cert.findViewById(R.id.certificate_no)).setText(number);
        pickDate(cert.findViewById(R.id.issue_dt));
        pickDate(cert.findViewById(R.id.validity_dt));
        cert.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void aSecondCertificateWithTheSameNumberIsRefused() throws Exception {
        member = signIn(newUser("M"));
        // The form is built directly, without the list screens, after a fresh member signs in.
        AddMemberLandActivity land = Robolectric.buildActivity(AddMemberLandActivity.class).setup().get();
        addCertificate(land, "SHC-2291");
        addCertificate(land, "SHC-2291");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        ListView certificates = land.findViewById(R.id.lvlt_amn);
        // Only the first certificate stays listed.
        assertEquals(1, certificates.getAdapter().getCount());

        // The certificate itself, reopened and saved, is no duplicate: its edit is kept.
        certificates.performItemClick(null, 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.descp)).setText("Renewed");
        edit.findViewById(R.id.btn_save).performClick();
        // The certificate is reopened only to read back the saved description.
        certificates.performItemClick(null, 0, 0);
        assertEquals("Renewed", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.descp)).getText().toString());
    }

    @Test
    public void closingACertificateOfASubmittedLandKeepsTheLandOpen() throws Exception {
        member = signIn(newUser("M"));
        HashMap<String, String> row = new HashMap<>();
        row.put("loc", "Gat No. 21, Mohadi");
        row.put("acre", "3");
        // The value joins the boundary from LandTest.FENCE, a certificate_object keyed "1" with
        // one certificate, and the position from LandTest.POINT.
        row.put("fncng_obj_dvc", "{\"wadi_drw_line_\":" + LandTest.FENCE + ",\"certificate_object\":{\"1\":{\"certificate_typ\":"
                + "\"Soil Health Card\",\"certificate_no\":\"SHC-2291\",\"issue_dt\":\"2025-6-1\",\"ts\":1}},\"wd_loc_dtls\":" + LandTest.POINT + "}");
        // The row reaches the details screen through the application object before the screen is
        // built.
        app.setStockMap(row);
        LandDtlsAddActivityForDesktop shown = Robolectric.buildActivity(LandDtlsAddActivityForDesktop.class).setup().get();
        ListView certificates = shown.findViewById(R.id.lvlt_amn);
        assertEquals(1, certificates.getAdapter().getCount());
        certificates.performItemClick(null, 0, 0);
        Dialog cert = ShadowDialog.getLatestDialog();
        cert.findViewById(R.id.btn_cancel).performClick();
        assertFalse(cert.isShowing());
        assertFalse(shown.isFinishing());
    }
}
