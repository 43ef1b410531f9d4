package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' PlaceBuffer (play-services-places is not served, and the Places API
 * it called is shut down): the places a lookup found, with the lookup's status.
 */
public final class PlaceBuffer implements Result {
    private final Status status;
    private final List<Place> places;

    PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = new ArrayList<>(places);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public Place get(int position) {
        return places.get(position);
    }

    public void release() {
        places.clear();
    }
}
