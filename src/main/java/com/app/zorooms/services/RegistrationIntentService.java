package com.app.zorooms.services;

import android.app.IntentService;
import android.content.Intent;

import com.app.zorooms.network.RequestApi;
import com.app.zorooms.utils.AppUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import java.io.IOException;

/**
 * Gets this device's push token and registers it with the server, so that pushes reach
 * GcmIntentService. Started by LandingActivity on each launch when Play services are there.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";
    /**
     * The app's GCM project, the same placeholder the push subscriber client registers with.
     */
    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token;
        try {
            // Blocking call, made on the service's worker thread.
            token = InstanceID.getInstance(this).getToken(GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        } catch (IOException e) {
            AppUtils.logMessage("Push token not received: " + e.getMessage());
            return;
        }
        RequestApi.getInstance().sendPushToken(token, new AppRequestListener() {
            @Override
            public <T> void onRequestStarted(BaseRequest<T> request) {

            }

            @Override
            public <T> void onRequestCompleted(BaseRequest<T> request) {
                AppUtils.logMessage("Push token registered");
            }

            @Override
            public <T> void onRequestFailed(BaseRequest<T> request) {
                AppUtils.logMessage("Push token not registered");
            }
        }, this);
    }
}
