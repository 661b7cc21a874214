/*
 * requestAppPermissions picks one of three paths: all granted, explain first, or ask straight
 * away. The system's answer comes back through onRequestPermissionsResult, which calls the same
 * onPermissionsGranted with the request code passed in.
 */
package com.miravio.ifpomarket.ifpoext;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for a set of permissions, explaining why when the user has refused before, and calls
 * onPermissionsGranted once all of them are granted.
 */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {

    public abstract void onPermissionsGranted(int requestCode);

    public void requestAppPermissions(final String[] requestedPermissions, final int stringId, final int requestCode) {
        // granted starts true and is ANDed, so one missing permission makes it false.
        // showRationale is ORed, so one earlier refusal is enough for the dialog. An empty array
        // counts as all granted.
        boolean granted = true;
        boolean showRationale = false;
        for (String permission : requestedPermissions) {
            granted &= ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else if (showRationale) {
            // The dialog has only Grant; if it is dismissed, no request is made and
            // onPermissionsGranted is not called.
            new AlertDialog.Builder(this).setMessage(stringId)
                    .setPositiveButton("Grant", (dialog, which) ->
                            ActivityCompat.requestPermissions(this, requestedPermissions, requestCode))
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays mean the request was interrupted. That case, and any single denied result
        // below, ends without a callback, as there is no denial hook.
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        onPermissionsGranted(requestCode);
    }
}
