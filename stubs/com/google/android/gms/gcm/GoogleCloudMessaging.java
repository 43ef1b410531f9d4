package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Play services' GoogleCloudMessaging (play-services-gcm is not served and GCM is
 * retired): registration gives a token made on the spot, and an upstream message is logged, as
 * there is no GCM server to take it.
 */
public final class GoogleCloudMessaging {
    private static final String TAG = "GoogleCloudMessaging";
    public static final String INSTANCE_ID_SCOPE = "GCM";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** Declares IOException as the real one does (service unreachable); callers catch it. */
    public String register(String... senderIds) throws IOException {
        String token = UUID.randomUUID().toString();
        Log.i(TAG, "registered for " + senderIds.length + " sender(s): " + token);
        return token;
    }

    /** The type of a received message: its "message_type" extra, a plain message when absent. */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /** Declares IOException as the real one does (service unreachable); callers catch it. */
    public void send(String to, String msgId, Bundle data) throws IOException {
        Log.i(TAG, "send to " + to + " id " + msgId + ": " + data);
    }
}
