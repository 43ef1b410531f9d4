package com.google.android.gms.maps;

/**
 * Stand-in for Play services' OnMapReadyCallback (play-services-maps is not served for this code's
 * support fragments).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
