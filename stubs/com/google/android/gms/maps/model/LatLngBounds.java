package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' LatLngBounds (play-services-maps is not served for this code's
 * support fragments): the box between a south-west and a north-east corner.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
