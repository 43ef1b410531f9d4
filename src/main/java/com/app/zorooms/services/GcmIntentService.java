/*
 * Receives push messages from Google Cloud Messaging and turns each one with a non-empty bundle
 * into a system notification. onMessageReceived reads the bundle's "message" entry as JSON. Its
 * title and message override the bundle values, and any image it names is loaded synchronously
 * through the shared image loader. sendNotification then posts a notification that opens
 * HomeActivity with the payload's type and data as extras. Every notification uses the same id, so
 * a new push replaces the one still shown.
 */
package com.app.zorooms.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.app.zorooms.HomeActivity;
import com.app.zorooms.R;
import com.google.android.gms.gcm.GcmListenerService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends GcmListenerService {
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    public static final String TAG = "GCM";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        if (!data.isEmpty()) {
            // The bundle title (or the app name) stands in for a payload without its own.
            String title = data.getString("title", getString(R.string.app_name));
            String message = data.getString("message", "");
            JSONObject jobj;
            Bitmap image = null;
            String type = null;
            String pushData = null;
            try {
                // The "message" entry must hold JSON text. Plain text, or the empty default when
                // the entry is absent, throws JSONException, which is caught silently, so that
                // push shows no notification.
                jobj = new JSONObject(data.getString("message", ""));
                if (jobj.has("title"))
                    title = jobj.optString("title");
                if (jobj.has("message"))
                    message = jobj.optString("message");
                if (jobj.optString("image") != null) {
                    String uri = jobj.optString("image");
                    // loadImageSync blocks this callback until the image is fetched and decoded. A
                    // null result makes sendNotification use the text-only layout.
                    image = ImageLoader.getInstance().loadImageSync(uri);
                }
                if (jobj.optString("type") != null)
                    type = jobj.optString("type");
                if (jobj.optString("data") != null)
                    pushData = jobj.optString("data");
                sendNotification(title, message, image, type, pushData);
            } catch (JSONException e) {

            }
        }
        Log.i(TAG, "Received: " + data.toString());

    }

    /**
     * image selects a big-picture or a big-text layout; type and data pass through unchanged as
     * extras for HomeActivity.
     */
    private void sendNotification(String title, String msg, Bitmap image, String type, String data) {
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, HomeActivity.class);
        notificationIntent.putExtra("type", type);
        notificationIntent.putExtra("data", data);
        notificationIntent.putExtra("push_notification", true);
        // SINGLE_TOP with CLEAR_TOP delivers the intent to an existing HomeActivity instead of
        // stacking a new copy. NEW_TASK is required because a service, not an activity, starts it.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every push and
        // replaces its extras with the latest type and data.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder;
        if (image == null) {
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification_zo)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.drawable.img_zo))
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(msg))
                    .setContentText(msg);
        } else {
            // Differs from the text branch only in the expanded view: it shows the image, with the
            // title as its big title and the message as its summary.
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification_zo)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.drawable.img_zo))
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(image)
                            .setBigContentTitle(title)
                            .setSummaryText(msg))
                    .setContentText(msg);
        }
        mBuilder.setContentIntent(contentIntent);
        final Notification n = mBuilder.build();

        // The lights are set on the built Notification. Assigning flags replaces every flag bit
        // the builder set, keeping only lights and auto-cancel.
        n.ledARGB = 0xfff04f27;
        n.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_ID, n);
    }

}
