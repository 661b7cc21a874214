/*
 * Gates entry to signup/signin behind runtime permissions. On create it asks the base activity to
 * request the permission list held by MainApplication, and the button repeats that request. Once
 * permissions are granted, onPermissionsGranted opens IFPOMainSignupSigninActivity and closes this
 * screen. Devices below Android M, which grant permissions at install time, are sent straight on.
 */
package com.miravio.ifpomarket.ifpoext;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miravio.ifpomarket.R;

public class RuntimePermision extends RuntimePermissionsActivity {
/**
 * Request code passed with each request; onPermissionsGranted receives it but acts the same for
 * any code.
 */
private static final int REQUEST_PERMISSIONS = 20;
    SearchView searchView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.runtime);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startActivity(new Intent(RuntimePermision.this, IFPOMainSignupSigninActivity.class));
            finish();
        }
        final MainApplication mainApp = (MainApplication)getApplicationContext();
        super.requestAppPermissions(mainApp.permission, R.string.runtime_permissions_txt
                , REQUEST_PERMISSIONS);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-asks with the same list and request code, so a user who denied can try again.
                RuntimePermision.super.requestAppPermissions(mainApp.permission, R.string.runtime_permissions_txt
                        , REQUEST_PERMISSIONS);
            }
        });

    }


    @Override
    public void onPermissionsGranted(int requestCode) {

        startActivity(new Intent(this, IFPOMainSignupSigninActivity.class));
        finish();
    }
}
