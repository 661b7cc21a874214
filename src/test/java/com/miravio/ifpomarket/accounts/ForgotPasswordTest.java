/*
 * Resets a member's password through the forgot-password screen, using the OTP that StubServer
 * recorded. It then checks that the app signs in with reg_type M and that the server now accepts
 * the new password.
 */
package com.miravio.ifpomarket.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMainSignupSigninActivity;
import com.miravio.ifpomarket.ifpoext.iFPODashBoardActivity;
import com.miravio.ifpomarket.ifpoext.iFPOForgetPasswordActivity;
import com.miravio.ifpomarket.rest.RESTSignInTask;
import com.miravio.ifpomarket.util.DBUtilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ForgotPasswordTest extends AppTestCase {

    @Test
    public void resetWithOtpSetsTheNewPasswordAndSignsIn() throws Exception {
        JSONObject member = newUser("M");
        String mobile = member.getString("mob_no");
        IFPOMainSignupSigninActivity chooser = Robolectric.buildActivity(IFPOMainSignupSigninActivity.class).setup().get();
        chooser.findViewById(R.id.frg_pwd).performClick();
                iFPOForgetPasswordActivity reset = next(chooser, iFPOForgetPasswordActivity.class);

        ((EditText) reset.findViewById(R.id.mobile)).setText(mobile);
        reset.findViewById(R.id.fab_otp).performClick();
        // Waits both for the server to record an OTP and for the screen's toast, so the OTP read
        // below is the one this request produced.
        waitUntil("the OTP", () -> StubServer.lastOtp(mobile) != null && ShadowToast.getTextOfLatestToast() != null);
        ((EditText) reset.findViewById(R.id.psswd)).setText("newpass9");
        ((EditText) reset.findViewById(R.id.conform_password)).setText("newpass9");
        ((EditText) reset.findViewById(R.id.otp)).setText(StubServer.lastOtp(mobile));
        reset.findViewById(R.id.fab_mobile).performClick();

        // The dashboard starting shows that the reset also signed the user in, and the stored
        // reg_type shows it was stored for this member.
        started(reset, iFPODashBoardActivity.class);
        assertEquals("M", DBUtilities.getValue4Key("reg_type"));
        JSONObject signIn = new JSONObject().put("mob_no", mobile).put("psswd", "newpass9");
        // Signs in directly against the server with the new password; a cus object in the reply is
        // taken as acceptance.
        String reply = RESTSignInTask.execute(StubServer.baseUrl(), new JSONArray().put(signIn));
        assertTrue(new JSONObject(reply).getJSONObject("alldevgeopathrep").has("cus"));
    }
}
