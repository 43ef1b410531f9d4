/*
 * Processes the intents the receiver forwards, one at a time on the IntentService worker thread,
 * choosing an action from the "notification_type" extra and the GCM message type. "draranix::new"
 * posts a system notification after a sender and subscriber check and a delivered event.
 * "draranix::dismiss" cancels one, and "draranix::broadcast_dismissal" resends the message
 * upstream retagged as a dismiss. The "nudge_id" extra links the steps: it is the notification id,
 * the request code of both pending intents and the id cancelled later.
 */
package com.draranix.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.draranix.resource.DraranixConstants;
import com.draranix.utils.BasicUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles notifications received through GCM.
 */
public class GcmIntentService extends IntentService implements DraranixConstants {
    
    private static final String TAG = "Ns::GcmIntentService";

    /**
     * Both fields are reassigned on every post or cancel, so no state carries over between
     * intents.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    /**
     * Read by the background task in broadcastDismissal, so it must be assigned before that method
     * runs.
     */
    private GoogleCloudMessaging gcm = null;
    
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        
        // Assigning the field here, before any branch, keeps broadcastDismissal's background send
        // from reading null.
        gcm = GoogleCloudMessaging.getInstance(this);
        
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        
        String messageType = gcm.getMessageType(intent);
        String notificationType = extras.getString("notification_type");
        
        Log.d(TAG, "Received a message with type: " + messageType);
        
        // An intent with no extras skips every action, but the wake lock below is still released.
        if (!extras.isEmpty()) {
            // New and dismiss types are acted on only for ordinary data messages;
            // broadcast_dismissal is checked only when the message type is something else.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                
                Log.i(TAG, "Received: " + extras.toString());
                if ("draranix::new".equalsIgnoreCase(notificationType)) {
                    // Post notification of received message.
                    sendNotification(extras);
                } else if ("draranix::dismiss".equalsIgnoreCase(notificationType)) {
                    // Cancel the Notification
                    cancelNotification(extras);
                }
            } else if ("draranix::broadcast_dismissal".equalsIgnoreCase(notificationType)) {
                // Broadcast the notification send
                broadcastDismissal(extras);
            } else {
                Log.i(TAG, "Received a message of type " + messageType + "and notification of type " + notificationType + " which we don't handle at present");
            }
        }
        
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Posts a notification.
     * 
     * @param message           The message we want to post.
     */
    private void sendNotification(Bundle message) {
        // The notification is shown only when "from" equals the expected sender id and
        // "subscriber_uid" equals the stored uid, both compared ignoring case; for example "abc"
        // matches a stored "ABC", but a missing stored uid never matches.
        String from = message.getString("from");
        String subscriberUid = message.getString("subscriber_uid");
        String storedSubscriberUid = getStoredSubscriberUid(this);
        
        if(!BasicUtils.isNonEmpty(from) || 
            !from.equalsIgnoreCase("YOUR_GCM_SENDER_ID") ||
            !(BasicUtils.isNonEmpty(subscriberUid) && 
                    BasicUtils.isNonEmpty(storedSubscriberUid) && 
                    subscriberUid.equalsIgnoreCase(storedSubscriberUid))) {
            // Returning here also skips the delivered event, so it is reported only for
            // notifications that are shown.
            return;
        }

        // Send the message delivered event
        sendNotificationDeliveredEvent(message);
        
        // We go ahead and post the notification
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // The three flags are OR-ed into one bit mask so lights, vibration and sound all use
        // system defaults.
        int defaults = 0;
        defaults |= Notification.DEFAULT_LIGHTS;
        defaults |= Notification.DEFAULT_VIBRATE;
        defaults |= Notification.DEFAULT_SOUND;
        // Pass on the bundle we received
        mBuilder = new NotificationCompat.Builder(this)
        .setSmallIcon(this.getApplicationInfo().icon)
        .setDefaults(defaults)
        .setAutoCancel(true)
        .setContentTitle(message.getString("notification_title"))
        .setContentText(message.getString("notification_text"))
        .setStyle(new NotificationCompat.BigTextStyle().bigText(message
                .getString("notification_text")));
        
        // Setup the image
        if (BasicUtils.isNonEmpty(message.getString("notification_image_url"))) {
            // The download runs synchronously on this worker thread; if it returns null, the
            // big-text style set above stays in place.
            Bitmap image = this.downloadNotificationImage(message.getString("notification_image_url"));
            if (image != null) {
                mBuilder = mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                .bigPicture(image)
                .setBigContentTitle(message.getString("notification_title"))
                .setSummaryText(message.getString("notification_text")));
            }
        }
        
        // Setup the result intent
        Intent resultIntent = new Intent(this, ReceiverActivity.class);
        
        // Create the bundle to be sent and copy all items from original message
        Bundle resultBundle = new Bundle(message);
        // ReceiverActivity gets a copy of every extra, including "launch_activity", "message_uid"
        // and "notification_key".
        resultIntent.putExtras(resultBundle);

        // "nudge_id" must be a decimal integer string, or new Integer throws
        // NumberFormatException; with FLAG_UPDATE_CURRENT a later message with the same id
        // replaces the extras of the existing pending intent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, new Integer(message.getString("nudge_id")), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        
        // Set up the delete intent
        Intent deleteIntent = new Intent(this, GcmBroadcastReceiver.class);
        Bundle deleteBundle = new Bundle(message);
        // Retagging makes a swipe-away come back through GcmBroadcastReceiver, which forwards it
        // here without aborting, where it reaches the broadcast_dismissal branch.
        deleteBundle.putString("notification_type", "draranix::broadcast_dismissal");
        deleteIntent.putExtras(deleteBundle);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(this, new Integer(message.getString("nudge_id")), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setDeleteIntent(deletePendingIntent);
        
        // Using nudge_id as the notification id lets a repeat message replace the shown
        // notification and lets cancelNotification remove it.
        mNotificationManager.notify(new Integer(message.getString("nudge_id")), mBuilder.build());
    }
    
    /**
     * Dismisses the notification for the id present in the message
     * 
     * @param   message         The GCM message bundle
     */
    private void cancelNotification(Bundle message) {
        Log.d(TAG, "Dismissing the notification");
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id with nothing showing has no effect.
        mNotificationManager.cancel(new Integer(message.getString("nudge_id")));
    }
    
    /**
     * Broadcast the dismissal of the notification
     * Use this when the notification has been dismissed by the user to broadcast a dismiss
     * to "brothers and sisters".
     * 
     * @param   message         The GCM message bundle
     */
    private void broadcastDismissal(Bundle message) {
        Log.d(TAG, "Broadcasting dismissal to brothers and sisters");
        AsyncTask<Bundle, Void, Void> dismissalTask = new AsyncTask<Bundle, Void, Void>() {
            @Override
            protected Void doInBackground(Bundle... bundles) {
                try {
                    // The copy keeps the original bundle untouched while the retagged one is sent
                    // upstream to the "notification_key" address, so devices that receive it take
                    // the dismiss branch and cancel the same nudge_id.
                    Bundle dismiss = new Bundle(bundles[0]);
                    dismiss.putString("notification_type", "draranix::dismiss");
                    String id = Integer.valueOf(new AtomicInteger().incrementAndGet()).toString();
                    gcm.send(dismiss.getString("notification_key"), id, dismiss);
                } catch (IOException e) {
                    Log.e(TAG, "Error while sending dismiss broadcast");
                }
                return null;
            }
        };
        // The two trailing nulls are extra varargs; doInBackground reads only the first element.
        dismissalTask.execute(message, null, null);
    }
    
    /**
     * Send delivery event to draranix GCM analytics dropbox
     * 
     * @param   message         The GCM message bundle
     */
    private void sendNotificationDeliveredEvent(Bundle message) {
        Log.d(TAG, "Sending the message delivered event");
        AsyncTask<Bundle, Void, Void> event = new AsyncTask<Bundle, Void, Void>() {
            @Override
            protected Void doInBackground(Bundle... bundles) {
                try {
                    // The request carries only JSON headers and no Authorization header, unlike
                    // the subscriber API calls.
                    HttpPost post = new HttpPost(com.app.zorooms.network.RequestApi.rewrite("https://track.draranix.com/android/message_events"));
                    // Add the required headers
                    // The necessary headers
                    post.addHeader("Content-Type", "application/json");
                    post.addHeader("Accept", "application/json");
                    post.addHeader("User-Agent", "Draranix::Android::RestClient");
                    
                    JSONObject postData = new JSONObject();
                    postData.put("message_id", bundles[0].getString("message_uid"));
                    postData.put("event", "delivered");
                    // The timestamp is in whole seconds, for example 12,345 ms becomes 12.
                    postData.put("timestamp", (System.currentTimeMillis() / 1000l));
                    
                    post.setEntity(new StringEntity(postData.toString()));
                    // The response is ignored, so a failed delivery report leaves the notification
                    // unaffected.
                    BasicUtils.executeRequest(post);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "HTTP encoding error: " + e);
                }
                return null;
            }
        };
        event.execute(message, null, null);
    }
    
    /**
     * Get the stored subscriber UID from the preferences
     * 
     * @param   context         The Application context to use for this functionality
     */
    private String getStoredSubscriberUid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.draranix.gcmclient.prefs", Context.MODE_PRIVATE);
        // The empty-string default makes the sender check in sendNotification fail when no uid has
        // been stored.
        return prefs.getString("draranix::subscriber_uid", "");
    }
    
    /**
     * Download the notification image via HTTP Request
     * 
     * @param   imageUrl        The to-be-downloaded image
     * @return                  The downloaded image file
     */
    private Bitmap downloadNotificationImage(String imageUrl) {
        Bitmap image = null;
        // Download the image
        try {
            // Any failure, including a bad URL, a network error or an undecodable image, is caught
            // below and yields null.
            URL url = new URL(com.app.zorooms.network.RequestApi.rewrite(imageUrl));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            image = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            Log.e(TAG, "Unable to download notification image: " + e);
        }
        
        return image;
    }
}
