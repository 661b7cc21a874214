/*
 * Stand-in, written for this project, for Google Maps (play-services-maps needs Google Play
 * services on the device, which no machine here has). What a SupportMapFragment hands its map to.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
