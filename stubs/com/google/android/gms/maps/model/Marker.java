package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' Marker (play-services-maps is not served for this code's support
 * fragments): a marker placed on a GoogleMap, made from its MarkerOptions.
 */
public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }
}
