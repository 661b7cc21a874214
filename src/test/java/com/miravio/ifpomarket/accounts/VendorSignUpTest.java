/*
 * Drives vendor registration from the signup chooser through the registration form, the geocoder
 * shadow and the stub server, then signs in with the new mobile and password. The chooser activity
 * built at the start is reused for sign-in once the form has finished. ShadowPlaceGeocoder is set
 * for the whole class, so the form's geotag lookup returns whatever point the test primes. A
 * second test answers the upload button's storage request with a denial and checks that the form
 * and its typed text survive.
 */
package com.miravio.ifpomarket.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ShadowPlaceGeocoder;
import com.miravio.ifpomarket.ifpoext.IFPOMainSignupSigninActivity;
import com.miravio.ifpomarket.ifpoext.iFPOSignInActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorTabDashboardActivity;
import com.miravio.ifpomarket.ifpoext.vendr_registration.VendorRegistrationActivity;
import com.miravio.ifpomarket.util.CapturedImageViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@Config(shadows = ShadowPlaceGeocoder.class)
public class VendorSignUpTest extends AppTestCase {

    @Test
    public void aSignedUpVendorSignsInAsVendor() throws Exception {
        // The number comes from the stub store, so the later lookup by mobile and the OTP query
        // both key on this registration.
        String mobile = StubServer.store().uniqueMobile();
        IFPOMainSignupSigninActivity chooser = Robolectric.buildActivity(IFPOMainSignupSigninActivity.class).setup().get();
        chooser.findViewById(R.id.btn_signup_as_vendor).performClick();
                VendorRegistrationActivity form = next(chooser, VendorRegistrationActivity.class);
        ((EditText) form.findViewById(R.id.company_nm)).setText("Krishi Seva Traders");
        ((EditText) form.findViewById(R.id.email)).setText("krishi@example.in");
        ((EditText) form.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.vendor_pincode)).setText("413102");
        ((EditText) form.findViewById(R.id.psswd)).setText("vend99");
        ((EditText) form.findViewById(R.id.conform_password)).setText("vend99");
        ((EditText) form.findViewById(R.id.address)).setText("Station road, Baramati");
        // The geocoder is primed before the geo button is clicked, so the form stores these
        // coordinates; the server record is compared against them later.
        ShadowPlaceGeocoder.finds(18.1512, 74.5771);
        form.findViewById(R.id.btn_geo).performClick();
        // Without the OTP the form is not sent (it was, and the number went unverified).
        form.findViewById(R.id.fab_mobile).performClick();
        assertFalse(form.isFinishing());
        // After this click the test waits until the stub server holds an OTP for this mobile
        // before typing it in.
        form.findViewById(R.id.fab_otp).performClick();
        Spinner state = form.findViewById(R.id.state);
        // The state list fills asynchronously; index 1 is selected only once more than one entry
        // exists, and its text is what the server record must carry.
        waitUntil("the states", () -> state.getCount() > 1);
        state.setSelection(1);
        ((EditText) form.findViewById(R.id.bank_name)).setText("Bank of Baroda");
        ((EditText) form.findViewById(R.id.ifsc_code)).setText("BARB0BARAMA");
        // Granting storage and camera up front lets the upload button go straight to its chooser
        // dialog instead of a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        form.findViewById(R.id.button_upload).performClick();
        // Item 0 of the upload dialog leads to the capture screen, whose start is checked next
        // before a three-byte image is returned as its result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The result is delivered to the form for the very intent that started the capture screen,
        // with the image in the byteArray extra.
        shadowOf(form).receiveResult(started(form, CapturedImageViewActivity.class), Activity.RESULT_OK, new Intent().putExtra("byteArray", new byte[]{1, 2, 3}));
        waitUntil("the OTP", () -> StubServer.lastOtp(mobile) != null);
        ((EditText) form.findViewById(R.id.otp)).setText(StubServer.lastOtp(mobile));
        form.findViewById(R.id.fab_mobile).performClick();
        // With the OTP typed in, the same button now submits the form and the form finishes.
        assertTrue(form.isFinishing());
        waitUntil("the vendor on the server", () -> StubServer.store().userByMobile(mobile) != null);
        JSONObject vendor = StubServer.store().userByMobile(mobile);
        // The coordinates are compared to within 1e-9, so they must reach the server exactly as
        // the geocoder shadow returned them.
        assertEquals(18.1512, vendor.getDouble("lat"), 1e-9);
        assertEquals(74.5771, vendor.getDouble("lon"), 1e-9);
        // The state, bank details and photo picked on the form were dropped.
        assertEquals(state.getSelectedItem().toString(), vendor.getString("state"));
        assertEquals("Bank of Baroda", vendor.getString("bnk_nm"));
        assertEquals("BARB0BARAMA", vendor.getString("ifsc_code"));
        // The three bytes from the capture result must arrive on the server as this cust_img
        // string.
        assertEquals("AQID", vendor.getString("cust_img"));

        // The chooser is still alive after registration, so its sign-in button is used; the
        // registered mobile and password must lead to the vendor dashboard.
        chooser.findViewById(R.id.btn_signin).performClick();
        iFPOSignInActivity signIn = next(chooser, iFPOSignInActivity.class);
        ((EditText) signIn.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) signIn.findViewById(R.id.psswd)).setText("vend99");
        signIn.findViewById(R.id.fab_mobile).performClick();
        started(signIn, VendorTabDashboardActivity.class);
    }

    /** Refusing storage on the upload button leaves the form open with what was typed (only a refused location closes it). */
    @Test
    public void refusingStorageForTheUploadKeepsTheForm() {
        IFPOMainSignupSigninActivity chooser = Robolectric.buildActivity(IFPOMainSignupSigninActivity.class).setup().get();
        chooser.findViewById(R.id.btn_signup_as_vendor).performClick();
        VendorRegistrationActivity form = next(chooser, VendorRegistrationActivity.class);
        ((EditText) form.findViewById(R.id.company_nm)).setText("Krishi Seva Traders");
        ((EditText) form.findViewById(R.id.address)).setText("Station road, Baramati");
        form.findViewById(R.id.button_upload).performClick();
        // Only the last permission request is read; its first entry must be read-storage, and each
        // requested permission is then answered as denied.
        ShadowActivity.PermissionsRequest request = shadowOf(form).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The denial is passed straight to the form's permission handler with the request's own
        // code and permission list.
        form.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertFalse("the form closed on a refused storage permission", form.isFinishing());
        // Both typed fields are read back to show that the refusal did not clear them.
        assertEquals("Krishi Seva Traders", ((EditText) form.findViewById(R.id.company_nm)).getText().toString());
        assertEquals("Station road, Baramati", ((EditText) form.findViewById(R.id.address)).getText().toString());
    }
}
