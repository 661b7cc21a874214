/*
 * Tests of the guest drawer's help pages. Each drawer entry is fired through GuestCase.drawer, the
 * Intent it started is opened with follow, and the page's texts are checked against the app's
 * string resources. The FAQ test changes the stored language through the FAQ's own dialog. It then
 * checks that the FAQ, a policy page opened afterwards and a freshly built dashboard all show
 * Hindi text.
 */
package com.miravio.ifpomarket.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.miravio.ifpomarket.R;
import com.miravio.ifpomarket.ifpoext.cust_dashboard.WithoutLoginTabDashboardActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.AboutUsActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.ContactUsActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.G2HFaqActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.PrivacyPolicyActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.RefundPolicyActivity;
import com.miravio.ifpomarket.ifpoext.privacy_policy.TermsConditonsActivity;
import com.miravio.ifpomarket.util.DBUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: help and policies from the guest drawer, and the FAQ's language choice. */
public class HelpTest extends GuestCase {

    @Test
    public void theDrawerOpensTheFivePolicyPages() {
        WithoutLoginTabDashboardActivity dashboard = dashboard();
        // Each row holds a drawer item id, the page it must open and a string resource that page
        // must show. The rows are run in order from the same dashboard.
        Object[][] pages = {{R.id.nav_privacy, PrivacyPolicyActivity.class, R.string.guest_privacy_text},
                {R.id.nav_refund, RefundPolicyActivity.class, R.string.guest_refund_text},
                {R.id.nav_cntct, ContactUsActivity.class, R.string.guest_contact_text},
                {R.id.nav_about, AboutUsActivity.class, R.string.guest_about_text},
                {R.id.nav_trms_cond, TermsConditonsActivity.class, R.string.guest_terms_text}};
        for (Object[] page : pages) {
            drawer(dashboard, (Integer) page[0]);
            // Object[] loses the Class's type argument, so the cast back to an Activity class is
            // unchecked.
            @SuppressWarnings("unchecked")
            Activity shown = follow(dashboard, (Class<? extends Activity>) page[1]);
            // The expected text is read from the app's resources rather than written out, so the
            // test follows the resource.
            assertTrue(shows(shown, app.getString((Integer) page[2])));
        }
    }

    @Test
    public void choosingHindiInTheFaqShowsTheAppInHindi() {
        WithoutLoginTabDashboardActivity dashboard = dashboard();
        drawer(dashboard, R.id.nav_trms);
        // The FAQ is built from the Intent the drawer started, and its controller is kept so later
        // checks read the same instance.
        ActivityController<G2HFaqActivity> faq = Robolectric.buildActivity(G2HFaqActivity.class, started(dashboard, G2HFaqActivity.class)).setup();
        assertTrue(shows(faq.get(), "Frequently asked questions"));
        faq.get().findViewById(R.id.language_change).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // The second language choice (index 1) is picked through the dialog's list and confirmed
        // with the positive button. The next line checks that it stored "hi".
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("hi", DBUtilities.getValue4Key("lang"));
        // Polled, because the FAQ shows the new language only after the change reaches its views.
        waitUntil("the FAQ itself in Hindi", () -> shows(faq.get(), "अक्सर पूछे जाने वाले प्रश्न"));

        // Screens opened after the change, including a newly built dashboard with its tab labels,
        // must come up in Hindi too.
        drawer(dashboard, R.id.nav_privacy);
        assertTrue(shows(follow(dashboard, PrivacyPolicyActivity.class), "गोपनीयता नीति"));
        WithoutLoginTabDashboardActivity again = dashboard();
        assertTrue(shows(again, "होम"));
        assertTrue(shows(again, "श्रेणियाँ"));
    }
}
