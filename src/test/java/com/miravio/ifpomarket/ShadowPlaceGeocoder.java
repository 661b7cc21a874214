package com.miravio.ifpomarket;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test helper: the geocoding service the address forms ask for a typed place's position
 * (Geocoder.getFromLocationName, which Robolectric's own shadow leaves unanswered), and the
 * address books for the current position's address. Tests set what it finds.
 */
@Implements(Geocoder.class)
public class ShadowPlaceGeocoder {
    public static List<Address> found = new ArrayList<>();

    /** The next lookups find one place, at that position. */
    public static void finds(double lat, double lon) {
        Address place = new Address(Locale.getDefault());
        place.setLatitude(lat);
        place.setLongitude(lon);
        found = Collections.singletonList(place);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return found;
    }

    /** Whether the last lookup of a position's address was made on the main thread. */
    public static boolean onMainThread;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
        return found;
    }
}
