package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Play services' Place (play-services-places is not served, and the Places API it
 * called is shut down).
 */
public interface Place {
    CharSequence getName();

    LatLng getLatLng();
}
