/*
 * Tests the sign-in form reached from the chooser. A right password stores the user and opens the
 * dashboard for its reg_type. A stored login without reg_type still shows the form. A wrong
 * password brings the refusal toast and stores nothing. submit fills the two fields and presses
 * fab_mobile, after which each test waits for a started screen or a toast.
 */
package com.miravio.ifpomarket.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.IFPOMainSignupSigninActivity;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.CustomerTabDasboardActivity;
import com.miravio.ifpomarket.ifpoext.iFPOSignInActivity;
import com.miravio.ifpomarket.ifpoext.vendr_dashboard.VendorTabDashboardActivity;
import com.miravio.ifpomarket.util.DBUtilities;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestCase {

    private iFPOSignInActivity openSignIn() {
        IFPOMainSignupSigninActivity chooser = Robolectric.buildActivity(IFPOMainSignupSigninActivity.class).setup().get();
        chooser.findViewById(R.id.btn_signin).performClick();
                return next(chooser, iFPOSignInActivity.class);
    }

    private void submit(iFPOSignInActivity signIn, String mobile, String password) {
        ((EditText) signIn.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) signIn.findViewById(R.id.psswd)).setText(password);
        signIn.findViewById(R.id.fab_mobile).performClick();
    }

    @Test
    public void rightPasswordStoresTheUserAndOpensTheDashboardOfItsType() throws Exception {
        JSONObject vendor = newUser("V");
        iFPOSignInActivity signIn = openSignIn();
        submit(signIn, vendor.getString("mob_no"), "pass123");
        // A V user must land on the vendor dashboard, and the stored cust_obj must be this user's,
        // matched by _seq_no.
        started(signIn, VendorTabDashboardActivity.class);
        assertEquals("V", DBUtilities.getValue4Key("reg_type"));
        assertEquals("true", DBUtilities.getValue4Key("login"));
        assertEquals(vendor.getLong("_seq_no"), new JSONObject(DBUtilities.getValue4Key("cust_obj")).getLong("_seq_no"));
    }

    @Test
    public void aStoredLoginWithoutItsTypeStillOffersTheForm() throws Exception {
        JSONObject customer = newUser("C");
        // signIn stores login, cust_obj and reg_type. Removing only reg_type leaves a login
        // without a type, yet the screen must stay open rather than finish.
        signIn(customer);
        db.deleteSettingsKey("reg_type");
        iFPOSignInActivity signIn = openSignIn();
        assertFalse(signIn.isFinishing());
        submit(signIn, customer.getString("mob_no"), "pass123");
        // The server's reg_type C leads to the customer dashboard.
        started(signIn, CustomerTabDasboardActivity.class);
    }

    @Test
    public void wrongPasswordSaysNotRegisteredAndStoresNothing() throws Exception {
        JSONObject customer = newUser("C");
        iFPOSignInActivity signIn = openSignIn();
        submit(signIn, customer.getString("mob_no"), "wrong-password");
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Number Not Registered or Wrong user ID or password.", ShadowToast.getTextOfLatestToast());
        // A missing cust_obj shows that the refused sign-in wrote nothing.
        assertNull(DBUtilities.getValue4Key("cust_obj"));
    }
}
