package com.google.android.gms.iid;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Play services' InstanceID (play-services-gcm is not served and GCM is retired): a
 * token for a sender and scope is made on the spot.
 */
public final class InstanceID {
    private static final String TAG = "InstanceID";
    private static InstanceID instance;

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    /** Declares IOException as the real one does (service unreachable); callers catch it. */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        String token = UUID.randomUUID().toString();
        Log.i(TAG, "token for " + authorizedEntity + " (" + scope + "): " + token);
        return token;
    }
}
