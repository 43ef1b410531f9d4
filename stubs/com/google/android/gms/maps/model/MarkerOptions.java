package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' MarkerOptions (play-services-maps is not served for this code's
 * support fragments): what a marker is made from.
 */
public final class MarkerOptions {
    LatLng position;
    boolean draggable;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
