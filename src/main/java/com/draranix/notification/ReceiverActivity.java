package com.draranix.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.draranix.resource.DraranixConstants;
import com.draranix.utils.BasicUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a clicked notification and launches the target activity.
 */
public class ReceiverActivity extends Activity implements DraranixConstants {

    private static final String TAG = "Ns::ReceiverActivity";
    
    private GoogleCloudMessaging gcm = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        gcm = GoogleCloudMessaging.getInstance(this);

        // Get the Intent directly from what was sent
        Intent intent = getIntent();
        
        // The message came through the extras
        Bundle extras = intent.getExtras();

        Log.d(TAG, "Received message: " + extras);
        
        // Send the Broadcast Dismissal
        this.broadcastDismissal(extras);
        
        // Send the notification open event
        this.sendNotificationOpenedEvent(extras);
        
        // Create the intent to be launched
        Intent launchIntent = null;
        
        // Will we be launching using the activity ?
        boolean launchByActivity = false;
        
        try {
            if (BasicUtils.isNonEmpty(extras.getString("launch_activity"))) {
                // The intent to be launched
                launchIntent = new Intent(this, Class.forName(extras.getString("launch_activity")));
                launchByActivity = true;
            }
        } catch (ClassNotFoundException exception) {
            Log.e(TAG, "Unable to find launch activity, sending to application launch intent instead");
        }

        // If activity is not able to be created from the class, fall-back to application launch intent
        if (!launchByActivity) {
            launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());    
        }
        
        // Add the extras as intent data
        launchIntent.putExtras(extras);
        
        // Launch the activity
        startActivity(launchIntent);
        
        // Finish this
        finish();
    }

    /**
     * Broadcast the dismissal of the notification.
     * Use this when the notification has been dismissed by the user to broadcast a dismiss to "brothers and sisters".
     * 
     * @param   message         The GCM message Bundle
     */
    private void broadcastDismissal(Bundle message) {
        Log.d(TAG, "Broadcasting dismissal to brothers and sisters");
        AsyncTask<Bundle, Void, Void> dismissalTask = new AsyncTask<Bundle, Void, Void>() {
            @Override
            protected Void doInBackground(Bundle... bundles) {
                try {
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
        dismissalTask.execute(message, null, null);
    }

    /**
     * Sends the message opened event to the draranix GCM analytics dropbox
     * 
     * @param   message         The GCM message Bundle
     */
    private void sendNotificationOpenedEvent(Bundle message) {
        Log.d(TAG, "Sending the message opened event");
        AsyncTask<Bundle, Void, Void> event = new AsyncTask<Bundle, Void, Void>() {
            @Override
            protected Void doInBackground(Bundle... bundles) {
                try {
                    HttpPost post = new HttpPost(com.app.zorooms.network.RequestApi.rewrite("https://track.draranix.com/android/message_events"));
                    // Add the required headers
                    // The necessary headers
                    post.addHeader("Content-Type", "application/json");
                    post.addHeader("Accept", "application/json");
                    post.addHeader("User-Agent", "Draranix::Android::RestClient");
                    
                    JSONObject postData = new JSONObject();
                    postData.put("message_id", bundles[0].getString("message_uid"));
                    postData.put("event", "opened");
                    postData.put("timestamp", (System.currentTimeMillis() / 1000l));
                    
                    post.setEntity(new StringEntity(postData.toString()));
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

}
