package com.localytics.android;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Localytics SDK (an analytics service that can't be had here): each call is
 * logged, nothing else.
 */
public final class Localytics {
    private static final String TAG = "Localytics";

    public static void tagScreen(String screen) {
        Log.i(TAG, "tagScreen " + screen);
    }

    public static void tagEvent(String event) {
        Log.i(TAG, "tagEvent " + event);
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        Log.i(TAG, "tagEvent " + event + " " + attributes);
    }

    public static void tagEvent(String event, Map<String, String> attributes, long customerValueIncrease) {
        Log.i(TAG, "tagEvent " + event + " " + attributes + " value +" + customerValueIncrease);
    }
}
