package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

/** Test helper: a user's tap on a marker of a screen's map (the stand-in map draws none to tap). */
public final class MapTaps {

    private MapTaps() {
    }

    public static void tap(SupportMapFragment fragment, String title) {
        for (Marker marker : fragment.map.markers) {
            if (title.equals(marker.getTitle())) {
                fragment.map.markerClickListener.onMarkerClick(marker);
                return;
            }
        }
        throw new AssertionError("no marker " + title);
    }
}
