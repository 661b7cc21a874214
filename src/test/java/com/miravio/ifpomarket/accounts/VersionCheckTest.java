/*
 * Checks the signup chooser's version check against the app entry in the stub server's master
 * data. With the entry as served, the version reply arrives and no dialog appears. After the entry
 * is set to a newer, forced version, an update dialog with the expected message must appear. A
 * finally block restores ver 1.32 and force 0, so the shared stub store stays as the other tests
 * expect.
 */
package com.miravio.ifpomarket.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.TextView;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.ifpoext.IFPOMainSignupSigninActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class VersionCheckTest extends AppTestCase {

    @Test
    public void aForcedNewerVersionAsksToUpdateAndTheSameVersionDoesNot() throws Exception {
        Robolectric.buildActivity(IFPOMainSignupSigninActivity.class).setup();
        // The progress view turning GONE is taken as the sign that the version reply has been
        // handled.
        waitUntil("the version reply", () -> app.getProg().getVisibility() == android.view.View.GONE);
        assertNull(ShadowDialog.getLatestDialog());

        JSONObject published = StubServer.store().master().getJSONObject("app");
        published.put("ver", "1.40").put("force", 1);
        try {
            Robolectric.buildActivity(IFPOMainSignupSigninActivity.class).setup();
            waitUntil("the update prompt", () -> ShadowDialog.getLatestDialog() != null);
        } finally {
            published.put("ver", "1.32").put("force", 0);
        }
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Your Application Is Out Of Date.\nDo You Want To Upadte?",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
    }
}
