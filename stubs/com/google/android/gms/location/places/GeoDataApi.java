package com.google.android.gms.location.places;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for Play services' GeoDataApi (play-services-places is not served, and the Places API it
 * called was shut down in 2019): it holds no places, so a query gets no predictions and a lookup
 * by id finds no place.
 */
public final class GeoDataApi {
    private static final String TAG = "GeoDataApi";
    /** CommonStatusCodes.SUCCESS and CommonStatusCodes.ERROR. */
    private static final int SUCCESS = 0;
    private static final int ERROR = 13;

    /** filter is an AutocompleteFilter in the real API; the code passes null. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, Object filter) {
        Log.d(TAG, "no predictions for \"" + query + "\"");
        return new PendingResult<>(new AutocompletePredictionBuffer(new Status(SUCCESS),
                Collections.<AutocompletePrediction>emptyList()));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        Log.d(TAG, "no place found for " + Arrays.toString(placeIds));
        return new PendingResult<>(new PlaceBuffer(new Status(ERROR), Collections.<Place>emptyList()));
    }
}
