package com.miravio.ifpomarket.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.iFPOForgetPasswordActivity;
import com.miravio.ifpomarket.ifpoext.iFPOSignupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Under Robolectric no map becomes ready, so the FPO form stops at its Geo Tag check. */
public class FpoSignUpTest extends AppTestCase {

    @Test
    public void theFpoFormGetsItsOtpAndStatesAndWantsAGeoTagBeforeSending() {
        String mobile = StubServer.store().uniqueMobile();
        iFPOForgetPasswordActivity reset = Robolectric.buildActivity(iFPOForgetPasswordActivity.class).setup().get();
        reset.findViewById(R.id.signup).performClick();
        iFPOSignupActivity form = next(reset, iFPOSignupActivity.class);
        ((EditText) form.findViewById(R.id.mobile)).setText(mobile);
        form.findViewById(R.id.fab_otp).performClick();
        waitUntil("the OTP", () -> StubServer.lastOtp(mobile) != null);
        Spinner state = form.findViewById(R.id.state);
        Spinner dist = form.findViewById(R.id.dist);
        waitUntil("the states", () -> state.getCount() > 1);
        state.setSelection(1);
        waitUntil("the districts", () -> dist.getCount() > 1);
        dist.setSelection(1);
        ((EditText) form.findViewById(R.id.fpo_nm)).setText("Baramati Farmers FPO");
        ((EditText) form.findViewById(R.id.email)).setText("fpo@example.in");
        ((EditText) form.findViewById(R.id.address)).setText("Market yard, Baramati");
        ShadowToast.reset();
        form.findViewById(R.id.fab_mobile).performClick();
        assertEquals("Please Click on Get Geo Tag", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.store().userByMobile(mobile));
    }
}
