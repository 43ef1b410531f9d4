package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' GoogleMap (play-services-maps is not served for this code's support
 * fragments, and Play services is a host program): a map that keeps its markers and its camera,
 * drawn by SupportMapFragment as a plain view.
 */
public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    /** For tests: the markers placed so far. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** For tests: the point the camera is centred on. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }
}
