package com.draranix.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.draranix.api.auth.DraranixCredentials;
import com.draranix.resource.DraranixSubscriber;
import com.draranix.utils.BasicUtils;

import java.io.IOException;

/**
 * GCM Client class to register and receive GCM notifications for Draranix subscribers.
 * <p/>
 * Use {@link #getClient(com.draranix.api.auth.DraranixCredentials, android.content.Context)} to get the instance client.
 * <p/>
 * Invoke {@link #initialize(String)} or {@link #initialize(com.draranix.resource.DraranixSubscriber)} to register your user for GCM
 * notifications.
 */
public class GcmClient extends SubscriberClient {

    private static final String TAG = "Ns::GcmClient";
    private static GcmClient client = null;

    private String registrationId = null;
    private Context context = null;
    private GoogleCloudMessaging gcm = null;

    private GcmClient(DraranixCredentials credentials, Context context, String host) {
        super(credentials, host);
        this.context = context;
    }

    /**
     * Returns the instance of GcmClient.
     *
     * @param credentials the draranix credentials
     * @param context     application context
     * @return gcm client
     */
    public static GcmClient getClient(DraranixCredentials credentials, Context context) {
        return getClient(credentials, context, "https://api.push-service.example/201507");
    }

    /**
     * Returns instance of GcmClient pointing to the specified DraraNix API host.
     *
     * @param credentials the draranix credentials
     * @param context     application context
     * @param host        API endpoint
     * @return gcm client
     */
    public static GcmClient getClient(DraranixCredentials credentials, Context context, String host) {
        // Only the first call creates the instance; later calls return it unchanged and ignore
        // their credentials, context and host.
        if (client == null) {
            client = new GcmClient(credentials, context, host);
        }
        return client;
    }

    /**
     * Reads versionCode so a stored registration ID can be tied to the build that obtained it.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    @Override
    public void initialize(String uid) {
        initialize(new DraranixSubscriber(uid));
    }

    @Override
    public void initialize(DraranixSubscriber subscriber) {
        // Without credentials this is a silent no-op: no GCM instance is made and nothing is
        // registered.
        if (credentialsPresent) {
            super.initialize(subscriber);
            gcm = GoogleCloudMessaging.getInstance(context);
            registerForNotifications();
        }
    }

    /**
     * Unregisters app from subscriber.
     *
     * @return status of unregistration
     */
    public boolean clearRegistration() {

        // Started before the preferences are wiped. The background task uses the in-memory
        // registrationId, not the stored one, so clearing the keys below does not affect what it
        // removes. Always returns true whatever that task's outcome.
        sendDraranixUnRegistrationInBackground();

        final SharedPreferences prefs = getAppPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // These four keys must match the ones written elsewhere in this class, or stale values
        // survive the clear.
        editor.remove("draranix::registration_id");
        editor.remove("draranix::app_version");
        editor.remove("draranix::subscriber_uid");
        editor.remove("draranix::registration_sent");
        editor.commit();

        Log.i(TAG, "Cleared all registration data on the application");
        return true;
    }

    /**
     * Registers device with Draranix for receiving GCM notifications. Ensures
     * that the device is registered with GCM and the registration happens
     * only if either the subscriber or app version changes.
     *
     * @return true if registration was initiated successfully, false otherwise.
     */
    private boolean registerForNotifications() {

        boolean initiateSuccess = false;

        if (checkPlayServices()) {

            boolean subUidChanged = false;
            String existingSubuid = getStoredSubscriberUid(context);

            // A non-empty new uid that differs from the stored one is persisted and forces a fresh
            // GCM registration. An empty uid falls back to the stored one and never counts as a
            // change.
            if (BasicUtils.isNonEmpty(subscriberUid)) {
                if (!subscriberUid.equals(existingSubuid)) {
                    subUidChanged = true;
                    storeSubscriberUid(context, subscriberUid);
                }
            } else {
                subscriberUid = existingSubuid;
            }

            // With no uid either passed in or stored, nothing is registered and false is returned.
            if (BasicUtils.isNonEmpty(subscriberUid)) {

                registrationId = getStoredRegistrationId(context);

                // getStoredRegistrationId never returns null; empty means there is no ID or the
                // app version changed.
                if (registrationId.isEmpty() || subUidChanged) {
                    registerAndSendInBackground();
                } else {
                    sendRegistrationInBackground();
                }
                initiateSuccess = true;
            }
        }
        return initiateSuccess;
    }

    /**
     * Checks for Google Play Services on the device.
     *
     * @return true if supported, false otherwise.
     */
    private boolean checkPlayServices() {
        boolean supported = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Any code other than SUCCESS, including ones the user could resolve, disables
        // registration; no dialog is shown.
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i(TAG, "Google Play Services is not supported on this device.");
            supported = false;
        }
        return supported;
    }

    /**
     * Retrieves the Draranix subscriber uid from storage.
     *
     * @param context application's context.
     * @return Draranix subscriber uid.
     */
    private String getStoredSubscriberUid(Context context) {
        final SharedPreferences prefs = getAppPreferences(context);
        String subuid = prefs.getString("draranix::subscriber_uid", "");
        if (subuid.isEmpty()) {
            Log.d(TAG, "Subscriber UID not found.");
        } else {
            Log.d(TAG, "Subscriber UID found: " + subuid);
        }
        return subuid;
    }

    /**
     * Gets the current registration ID for application on GCM service.
     * <p/>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getStoredRegistrationId(Context context) {
        final SharedPreferences prefs = getAppPreferences(context);
        String registrationId = prefs.getString("draranix::registration_id", "");
        if (registrationId.isEmpty()) {
            Log.d(TAG, "Registration not found.");
            return "";
        }
        // If the app version changed since the ID was stored, the ID is discarded.
        Log.d(TAG, "Registration found: " + registrationId);
        // Integer.MIN_VALUE as the default makes a missing stored version differ from any positive
        // versionCode, so the ID is discarded.
        int registeredVersion = prefs.getInt("draranix::app_version", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, String.format("App version changed from %s to %s. Need to re-register",
                    Integer.toString(registeredVersion),
                    Integer.toString(currentVersion)));
            return "";
        }
        return registrationId;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     */
    private void registerAndSendInBackground() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean success = false;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // On IOException nothing is stored and there is no retry here; the stored ID
                    // stays empty, so the next registerForNotifications call tries again.
                    String regid = gcm.register("YOUR_GCM_SENDER_ID");
                    storeRegistrationId(context, regid);
                    registrationId = regid;
                    Log.d(TAG, "Device registered, registration ID=" + regid);
                    success = true;
                } catch (IOException ex) {
                    // If there is an error, don't just keep trying to register.
                    Log.e(TAG, "Error :" + ex.getMessage(), ex);
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean status) {
                // Runs on the main thread and starts a second task to send the ID only after GCM
                // registration succeeded.
                if (status) {
                    sendRegistrationInBackground();
                }
            }

        }.execute();
    }

    private void sendRegistrationInBackground() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                sendRegistrationToDraranix();
                return true;
            }

        }.execute();
    }

    private void sendDraranixUnRegistrationInBackground() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // Unlike registration, this does not wait for the subscriber; if it is not ready,
                // nothing is sent and false is returned.
                return sendUnregistrationToDraranix();
            }

            @Override
            protected void onPostExecute(Boolean status) {
                // won't check for failure.
                // anyways we are clearing the data.
                registrationId = null;
                clearSubscriber();
            }

        }.execute();
    }

    /**
     * Stores the subscriber uid in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param subuid  the subscriber uid.
     */
    private void storeSubscriberUid(Context context, String subuid) {
        final SharedPreferences prefs = getAppPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("draranix::subscriber_uid", subuid);
        editor.commit();
    }

    // valid only if successfully sent to draranix
    private boolean isRegistrationSent() {
        final SharedPreferences prefs = getAppPreferences(context);
        return prefs.getBoolean("draranix::registration_sent", false);
    }

    /**
     * Stores the registration ID and app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context  application's context.
     * @param regId    registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // The ID and the current versionCode are written in one commit so the version check in
        // getStoredRegistrationId stays consistent.
        final SharedPreferences prefs = getAppPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regid on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("draranix::registration_id", regId);
        editor.putInt("draranix::app_version", appVersion);
        editor.commit();

    }

    private SharedPreferences getAppPreferences(Context context) {
        // All registration keys live in this single private preferences file.
        return context.getSharedPreferences("com.draranix.gcmclient.prefs", Context.MODE_PRIVATE);
    }

    /**
     * Function registering the device registration id to draranix subscriber.
     * The operation doesn't happen if the subscriber creation fails.
     */
    private void sendRegistrationToDraranix() {

        // i doubles before each sleep, giving waits of 1000, 2000, 4000, 8000, 16000 and 32000 ms
        // (63000 ms in six sleeps) before giving up.
        int i = 500;
        // keep trying to get a valid subscriber till it's ready.
        while (!isSubscriberReady() && i < 32000) {
            i *= 2;
            long sleepTime = i;
            try {
                Log.d(TAG, "Sleeping for " + sleepTime + " seconds");
                Thread.sleep(sleepTime);
            } catch (InterruptedException ie) {
                Log.d(TAG, "AsyncTask interrupted");
            }
        }

        if (isSubscriberReady()) {

            // Skips adding the contact if the subscriber already has this ID, so the same ID is
            // not added twice.
            if (!subscriber.hasContact("android_registration_id", registrationId)) {

                subscriber.addContact("android_registration_id", registrationId);
                updateSubscriber(subscriber);
                Log.d(TAG, "Registration sent to Draranix: " + registrationId);

            } else {
                Log.d(TAG, "Registration already exists in Draranix: " + registrationId);
            }

            // The sent flag is set both after adding the contact and when it already existed.
            final SharedPreferences prefs = getAppPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("draranix::registration_sent", true);
            editor.commit();

        } else {
            Log.e(TAG, "Unable to send registration to Draranix as subscriber was not created successfully.");
        }
    }

    private Boolean sendUnregistrationToDraranix() {
        Boolean success = false;
        if (isSubscriberReady()) {
            subscriber.removeContact("android_registration_id", registrationId);
            updateSubscriber(subscriber);
            Log.d(TAG, "Un-Registration sent to Draranix: " + registrationId);
            success = true;
        }
        return success;
    }

}
