/*
 * Routes incoming broadcasts whose "notification_type" extra starts with "draranix::" to
 * GcmIntentService, holding a wake lock until that service releases it. After forwarding,
 * "draranix::new" and "draranix::dismiss" broadcasts are aborted with RESULT_CANCELED so later
 * receivers of an ordered broadcast never see them. Other matching types, such as the
 * "draranix::broadcast_dismissal" delete intent built by GcmIntentService, are forwarded without
 * aborting, and non-matching intents get RESULT_OK and pass on.
 */
package com.draranix.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.draranix.utils.BasicUtils;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "Ns::GcmBroadcastReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (isDraranixIntent(intent)) {
            String draranixIntentType = intent.getExtras().getString("notification_type");
            // Explicitly specify that GcmIntentService will handle the intent.
            ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
            // Setting the component turns the broadcast intent into an explicit service start; the
            // wake lock stays held until GcmIntentService calls completeWakefulIntent with this
            // same intent.
            startWakefulService(context, (intent.setComponent(comp)));
            
            // Consume new and dismiss notifications so no other receiver handles them
            if ("draranix::new".equalsIgnoreCase(draranixIntentType) || "draranix::dismiss".equalsIgnoreCase(draranixIntentType)) {
                setResultCode(Activity.RESULT_CANCELED);
                abortBroadcast();
            }
        } else {
            setResultCode(Activity.RESULT_OK);
        }
    }

    /**
     * Checks whether the Intent received belongs to Draranix or no
     * @param intent
     * @return
     */
    public static boolean isDraranixIntent(Intent intent) {
        boolean belongs = false;
        if (intent != null) {
            String draranixIntentType = intent.getExtras().getString("notification_type");
            // For example, "draranix::new" matches, while "other::new", an empty string or a
            // missing extra leaves the result false.
            belongs = BasicUtils.isNonEmpty(draranixIntentType) && draranixIntentType.startsWith("draranix::"); 
        }
        return belongs;
    }
}
