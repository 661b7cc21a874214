/*
 * Checks that the runtime permission screen asks for exactly the app's permission list when it
 * opens. Once every permission is granted, the screen must go on to the sign-up/sign-in chooser.
 */
package com.miravio.ifpomarket.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.miravio.ifpomarket.AppTestCase;
import com.miravio.ifpomarket.ifpoext.IFPOMainSignupSigninActivity;
import com.miravio.ifpomarket.ifpoext.RuntimePermision;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PermissionsTest extends AppTestCase {

    @Test
    public void asksForTheAppsPermissionsAndGoesOnOnceGranted() {
        RuntimePermision screen = Robolectric.buildActivity(RuntimePermision.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(app.permission, request.requestedPermissions);
        // The permission request is recorded as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(app.permission);
        // The result array matches the request one to one, with every entry granted.
        int[] granted = new int[app.permission.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        started(screen, IFPOMainSignupSigninActivity.class);
    }
}
