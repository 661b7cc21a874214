/*
 * Stand-in, written for this project, for Google Maps (play-services-maps needs Google Play
 * services on the device, which no machine here has). A camera move: the position the camera goes
 * to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
