/*
 * Stand-in, written for this project, for Google Play services location (play-services-location
 * needs Google Play services on the device, which no machine here has). The fixes one update
 * brings.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
