/*
 * Stand-in, written for this project, for Google Maps (play-services-maps needs Google Play
 * services on the device, which no machine here has). A line on the map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    final List<LatLng> points;
    final float width;
    final int color;

    public Polyline(PolylineOptions options) {
        points = options.points;
        width = options.width;
        color = options.color;
    }
}
