/*
 * Registers an FPO through the signup form reached from the forgot-password screen, with an OTP, a
 * state, a district, a geotagged address and a password. It then checks that the server holds the
 * geocoded position and that the new account signs in under its typed name.
 */
package com.miravio.ifpomarket.accounts;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ShadowPlaceGeocoder;
import com.miravio.ifpomarket.ifpoext.iFPOForgetPasswordActivity;
import com.miravio.ifpomarket.ifpoext.iFPOSignupActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@Config(shadows = ShadowPlaceGeocoder.class)
public class FpoSignUpTest extends AppTestCase {

    @Test
    public void theFpoFormGeotagsItsAddressAndTheNewFpoSignsIn() throws Exception {
        String mobile = StubServer.store().uniqueMobile();
        // Built directly; its signup link is the way into iFPOSignupActivity.
        iFPOForgetPasswordActivity reset = Robolectric.buildActivity(iFPOForgetPasswordActivity.class).setup().get();
        reset.findViewById(R.id.signup).performClick();
        iFPOSignupActivity form = next(reset, iFPOSignupActivity.class);
        ((EditText) form.findViewById(R.id.mobile)).setText(mobile);
        form.findViewById(R.id.fab_otp).performClick();
        // This form is awaited through the server's record of the OTP, not through a toast.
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
        // After btn_geo, the lookup of the typed address yields 18.15, 74.58, and these exact
        // values must come back from the server's record.
        ShadowPlaceGeocoder.finds(18.15, 74.58);
        form.findViewById(R.id.btn_geo).performClick();
        ((EditText) form.findViewById(R.id.psswd)).setText("pass123");
        ((EditText) form.findViewById(R.id.conform_password)).setText("pass123");
        ((EditText) form.findViewById(R.id.otp)).setText(StubServer.lastOtp(mobile));
        form.findViewById(R.id.fab_mobile).performClick();
        // The form closing is the only sign awaited that the server answered.
        waitUntil("the sign-up's answer", form::isFinishing);

        JSONObject fpo = StubServer.store().userByMobile(mobile);
        assertEquals(18.15, fpo.getDouble("lat"), 1e-9);
        assertEquals(74.58, fpo.getDouble("lon"), 1e-9);
        // signIn uses the app's own sign-in request, so this confirms that both pass123 and the
        // name typed in fpo_nm reached the server.
        assertEquals("Baramati Farmers FPO", signIn(fpo).getString("cust_name"));
    }
}
