package com.google.android.gms.location.places;

/**
 * Stand-in for Play services' AutocompletePrediction (play-services-places is not served, and the
 * Places API it called is shut down).
 */
public interface AutocompletePrediction {
    String getPlaceId();

    String getDescription();
}
