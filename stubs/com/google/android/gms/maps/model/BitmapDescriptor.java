package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' BitmapDescriptor (play-services-maps is not served for this code's
 * support fragments): names the drawable a marker is drawn with.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
