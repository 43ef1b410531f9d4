package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Play services' GoogleAnalytics (play-services-analytics is retired along with
 * Universal Analytics): makes the Trackers that log each hit.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
