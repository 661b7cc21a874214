/*
 * Stand-in, written for this project, for Google Maps (play-services-maps needs Google Play
 * services on the device, which no machine here has). A marker on the map: its position, title,
 * picture and whether it can be dragged; remove takes it off its map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    LatLng position;
    final boolean draggable;
    private String title;
    private BitmapDescriptor icon;
    private final List<Marker> map;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        position = options.position;
        draggable = options.draggable;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        map.remove(this);
    }
}
