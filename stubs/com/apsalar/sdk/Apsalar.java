package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Stand-in for the Apsalar SDK (an analytics service that can't be had here): each call is logged,
 * nothing else.
 */
public final class Apsalar {
    private static final String TAG = "Apsalar";

    public static void startSession(Context context, String apiKey, String secret) {
        Log.i(TAG, "startSession " + apiKey);
    }

    public static void setFBAppId(String appId) {
        Log.i(TAG, "setFBAppId " + appId);
    }

    public static void unregisterApsalarReceiver() {
        Log.i(TAG, "unregisterApsalarReceiver");
    }

    public static void event(String name, Object... args) {
        Log.i(TAG, "event " + name + " " + Arrays.toString(args));
    }

    public static void eventJSON(String name, JSONObject attributes) {
        Log.i(TAG, "event " + name + " " + attributes);
    }
}
