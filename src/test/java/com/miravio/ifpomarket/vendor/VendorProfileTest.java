/*
 * Tests the vendor profile screen's save path. The first test reaches the profile from the drawer
 * header, edits the name and address, attaches a small JPEG through the capture screen and saves.
 * It then checks the photo on the stub user, the cust_obj value in local storage and the app's
 * customer object. The second test enters another user's mobile number, expects the Please Try
 * Again toast, and checks that the screen stays open and cust_obj keeps the old mobile.
 */
package com.miravio.ifpomarket.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorDashboardActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorProfileActivity;
import com.miravio.ifpomarket.util.CapturedImageViewActivity;
import com.miravio.ifpomarket.util.DBUtilities;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class VendorProfileTest extends VendorTestCase {

    /** The drawer header opens the profile; a save sends the photo taken and stores the reply's customer as cust_obj. */
    @Test
    public void vendorEditsAndSavesProfile() throws Exception {
        JSONObject me = signInVendor();
        VendorDashboardActivity dashboard = Robolectric.buildActivity(VendorDashboardActivity.class).setup().get();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        Intent open = started(dashboard, VendorProfileActivity.class);

        VendorProfileActivity profile = Robolectric.buildActivity(VendorProfileActivity.class, open).setup().get();
        EditText name = profile.findViewById(R.id.cust_name);
        // The name field is filled from the vendor's cmpny_nm.
        assertEquals(me.getString("cmpny_nm"), name.getText().toString());
        name.setText("Green Valley Produce");
        ((EditText) profile.findViewById(R.id.cust_address)).setText("12 Market Road");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        profile.findViewById(R.id.add_profile_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A 40 by 30 bitmap compressed to JPEG at quality 90 supplies real image bytes for the
        // capture result.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        shadowOf(profile).receiveResult(started(profile, CapturedImageViewActivity.class), Activity.RESULT_OK, new Intent().putExtra("byteArray", photo.toByteArray()));
        profile.findViewById(R.id.update_profile).performClick();
        waitUntil("the save", profile::isFinishing);
        // The stub user's cust_img must equal the standard Base64 encoding of exactly the bytes
        // handed back.
        assertEquals(Base64.getEncoder().encodeToString(photo.toByteArray()), StubServer.store().userBySeq(me.getLong("_seq_no")).getString("cust_img"));

        // cust_obj is kept as JSON text in local storage and is parsed back here.
        JSONObject stored = new JSONObject(DBUtilities.getValue4Key("cust_obj"));
        assertEquals("Green Valley Produce", stored.getString("cmpny_nm"));
        assertEquals("12 Market Road", stored.getString("address"));
        // getString reads _seq_no on both sides, so the number and text forms compare alike.
        assertEquals(me.getString("_seq_no"), stored.getString("_seq_no"));
        // The app's in-memory customer must carry the new address as well.
        assertEquals("12 Market Road", app.getJoBJCustomer().getString("address"));
    }

    /** A refused save (another account's mobile) keeps the screen and the stored profile. */
    @Test
    public void refusedSaveKeepsStoredProfile() throws Exception {
        // A second user, created before the sign-in, supplies a mobile number that already belongs
        // to another account.
        JSONObject other = newUser("C");
        JSONObject me = signInVendor();
        VendorProfileActivity profile = Robolectric.buildActivity(VendorProfileActivity.class).setup().get();
        ((EditText) profile.findViewById(R.id.cust_mobile)).setText(other.getString("mob_no"));
        profile.findViewById(R.id.update_profile).performClick();
        // String.valueOf turns the latest toast's text, or null before any toast appears, into a
        // string that can be compared.
        waitUntil("the reply", () -> "Please Try Again".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(profile.isFinishing());
        // The stored profile keeps the vendor's original mobile number.
        assertEquals(me.getString("mob_no"), new JSONObject(DBUtilities.getValue4Key("cust_obj")).getString("mob_no"));
    }
}
