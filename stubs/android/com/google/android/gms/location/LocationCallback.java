/*
 * Stand-in, written for this project, for Google Play services location (play-services-location
 * needs Google Play services on the device, which no machine here has). What hears the fixes of a
 * request.
 */
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
