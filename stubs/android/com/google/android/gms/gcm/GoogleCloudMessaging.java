/*
 * Stand-in, written for this project, for Google Cloud Messaging (com.google.android.gms.gcm, no
 * longer served). No push service is reached: register() hands back a registration token made on
 * the device, which the app stores and sends to its backend as before.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    public String register(String senderId) {
        return senderId + ":" + context.getPackageName() + ":" + UUID.randomUUID();
    }
}
