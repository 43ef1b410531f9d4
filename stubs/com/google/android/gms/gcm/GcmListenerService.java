package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Play services' GcmListenerService (play-services-gcm is not served and GCM is
 * retired): started with a com.google.android.c2dm.intent.RECEIVE intent, it hands a plain message
 * to onMessageReceived(from, data) on a background thread, then stops.
 */
public abstract class GcmListenerService extends Service {
    private static final String TAG = "GcmListenerService";
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handle(intent);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    private void handle(Intent intent) {
        String type = intent == null ? null
                : GoogleCloudMessaging.getInstance(this).getMessageType(intent);
        // Only plain messages reach a subclass, whereas the Play services class also routes
        // deleted-message, send-event and send-error types to onDeletedMessages, onMessageSent and
        // onSendError.
        if (!GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(type)) {
            Log.d(TAG, "ignored: " + intent);
            return;
        }
        Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        String from = data.getString("from");
        data.remove("from");
        data.remove("message_type");
        onMessageReceived(from, data);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
