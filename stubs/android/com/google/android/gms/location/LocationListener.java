/*
 * Stand-in, written for this project, for Google Play services location (play-services-location
 * needs Google Play services on the device, which no machine here has). A listener of fixes (the
 * app only declares a field of it).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
