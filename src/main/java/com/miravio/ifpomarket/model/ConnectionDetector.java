package com.miravio.ifpomarket.model;

import android.content.Context;

import com.miravio.ifpomarket.util.Util;

/**
 * Tells whether the device has a network connection.
 */
public class ConnectionDetector {

    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        return Util.isNetworkAvailable(context);
    }
}
