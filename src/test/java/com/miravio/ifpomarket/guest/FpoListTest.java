package com.miravio.ifpomarket.guest;

import android.widget.TextView;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.WithoutLoginTabDashboardActivity;
import com.miravio.ifpomarket.message.IFPOCustomerListWithoutLogin;

import java.io.File;

import org.junit.Test;

/** Job 5: the guest list of FPOs and customers, whose rows ask to sign in. */
public class FpoListTest extends GuestCase {

    @Test
    public void theListShowsTheSellersAndARowAsksToSignIn() throws Exception {
        WithoutLoginTabDashboardActivity dashboard = dashboard();
        drawer(dashboard, R.id.nav_fpo);
        IFPOCustomerListWithoutLogin list = follow(dashboard, IFPOCustomerListWithoutLogin.class);
        waitUntil("the vendor's row", () -> shows(list, "Shree Ganesh Agro Traders"));
        // The rows fetch their pictures from the full addresses the server hands out.
        waitUntil("the vendor's picture", () -> new File(app.getFilesDir(), "user_102_thumb.png").exists());
        touch(list.findViewById(R.id.upcm_apnts), 0);
        // The prompt's bar (this window is not laid out again here, so the bar stays unshown).
        waitUntil("the sign-in prompt", () -> list.findViewById(com.google.android.material.R.id.snackbar_text) != null
                && "Please SignIn".equals(((TextView) list.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString()));
    }
}
