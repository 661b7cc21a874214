package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/** Test helper: a user's tap on, or drag of, a marker of a screen's map (the stand-in map draws none to touch). */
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

    /** Drags the newest marker of that title to the point, as the map reports a drag to its listener. */
    public static void drag(SupportMapFragment fragment, String title, LatLng to) {
        Marker dragged = null;
        for (Marker marker : fragment.map.markers) {
            if (title.equals(marker.getTitle())) {
                dragged = marker;
            }
        }
        if (dragged == null) {
            throw new AssertionError("no marker " + title);
        }
        fragment.map.markerDragListener.onMarkerDragStart(dragged);
        try {
            java.lang.reflect.Field position = Marker.class.getDeclaredField("position");
            position.setAccessible(true);
            position.set(dragged, to);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        fragment.map.markerDragListener.onMarkerDrag(dragged);
        fragment.map.markerDragListener.onMarkerDragEnd(dragged);
    }
}
