/*
 * Drives the customer registration form from the chooser through the OTP, state and district
 * spinners, a geotagged address, a photo and submission, then checks what StubServer stored.
 * signUp fills the whole form and returns the last toast. It also asserts that the form finishes,
 * so both an accepted and a refused sign-up must close it.
 */
package com.miravio.ifpomarket.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ShadowPlaceGeocoder;
import com.miravio.ifpomarket.ifpoext.IFPOMainSignupSigninActivity;
import com.miravio.ifpomarket.ifpoext.cust_registration.CustomerRegistrationActivity;
import com.miravio.ifpomarket.util.CapturedImageViewActivity;
import com.miravio.ifpomarket.util.DBUtilities;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@Config(shadows = ShadowPlaceGeocoder.class)
public class CustomerSignUpTest extends AppTestCase {

    private CustomerRegistrationActivity open() {
        IFPOMainSignupSigninActivity chooser = Robolectric.buildActivity(IFPOMainSignupSigninActivity.class).setup().get();
        // next waits for this click to start CustomerRegistrationActivity and builds that screen
        // from the started intent.
        chooser.findViewById(R.id.btn_signup).performClick();
                return next(chooser, CustomerRegistrationActivity.class);
    }

    private String signUp(String mobile) {
        return signUp(mobile, "Asha Kulkarni");
    }

    private String signUp(String mobile, String name) {
        CustomerRegistrationActivity form = open();
        // Cleared so that the wait below only sees a toast raised after the OTP request.
        ShadowToast.reset();
        ((EditText) form.findViewById(R.id.mobile)).setText(mobile);
        form.findViewById(R.id.fab_otp).performClick();
        waitUntil("the OTP", () -> ShadowToast.getTextOfLatestToast() != null);
        Spinner state = form.findViewById(R.id.state);
        Spinner dist = form.findViewById(R.id.dist);
        // The spinners fill from server replies on other threads, and the districts only after a
        // state is chosen. Waiting for more than one entry makes sure index 1, which is then
        // selected, exists.
        waitUntil("the states", () -> state.getCount() > 1);
        state.setSelection(1);
        waitUntil("the districts", () -> dist.getCount() > 1);
        dist.setSelection(1);
        ((EditText) form.findViewById(R.id.fpo_nm)).setText(name);
        ((EditText) form.findViewById(R.id.email)).setText("asha@example.in");
        ((EditText) form.findViewById(R.id.psswd)).setText("secret1");
        ((EditText) form.findViewById(R.id.conform_password)).setText("secret1");
        ((EditText) form.findViewById(R.id.address)).setText("Main road, Baramati");
        // Set before btn_geo is clicked, so the lookup of the typed address finds this one place,
        // whose position the server record must later hold.
        ShadowPlaceGeocoder.finds(20.0123, 73.7452);
        form.findViewById(R.id.btn_geo).performClick();
        ((EditText) form.findViewById(R.id.otp)).setText(StubServer.lastOtp(mobile));
        // With these granted, the upload button goes on to its dialog. Item 0 of that dialog is
        // expected to start CapturedImageViewActivity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        form.findViewById(R.id.button_upload).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The result carries the three bytes 1, 2, 3 as the photo. In Base64 they encode to AQID,
        // the value the test expects as cust_img.
        shadowOf(form).receiveResult(started(form, CapturedImageViewActivity.class), Activity.RESULT_OK, new Intent().putExtra("byteArray", new byte[]{1, 2, 3}));
        ShadowToast.reset();
        form.findViewById(R.id.fab_mobile).performClick();
        waitUntil("the sign-up reply", () -> ShadowToast.getTextOfLatestToast() != null);
        // Checked for every call, including the refused duplicate below.
        assertEquals(true, form.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signUpWithOtpStateAndDistrictRegistersACustomerOnce() throws Exception {
        String mobile = StubServer.store().uniqueMobile();
        signUp(mobile);
        JSONObject user = StubServer.store().userByMobile(mobile);
        assertEquals("C", user.getString("reg_type"));
        assertEquals("Asha Kulkarni", user.getString("cust_name"));
        assertFalse(user.getString("dist").isEmpty());
        assertEquals(20.0123, user.getDouble("lat"), 1e-9);
        assertEquals(73.7452, user.getDouble("lon"), 1e-9);
        // The photo taken on the form reaches the server (it was dropped).
        assertEquals("AQID", user.getString("cust_img"));
        assertEquals("jpg", user.getString("f_type"));
        // The push token registered during sign-up is kept.
        assertNotNull(DBUtilities.getValue4Key("gcm"));

        // The same number a second time must be refused with this toast, so a number registers
        // only once.
        assertEquals("Number Already Registered. Please Sign In.", signUp(mobile));
    }

    /** A name typed in Hindi reaches the server as typed (it was sent as Latin-1, so as question marks). */
    @Test
    public void aNameInHindiIsRegisteredAsTyped() throws Exception {
        String mobile = StubServer.store().uniqueMobile();
        // Read back from the server's store, so the comparison covers both how the request is
        // encoded and how the server decodes it.
        signUp(mobile, "आशा कुलकर्णी");
        assertEquals("आशा कुलकर्णी", StubServer.store().userByMobile(mobile).getString("cust_name"));
    }
}
