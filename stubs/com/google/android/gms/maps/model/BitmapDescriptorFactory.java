package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' BitmapDescriptorFactory (play-services-maps is not served for this
 * code's support fragments).
 */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
