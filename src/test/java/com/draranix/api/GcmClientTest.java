/*
 * Exercises the push client against the test server. Expected requests are regular expressions
 * matched against the server's request log, counting only entries after the index saved in setUp.
 * A GCM message is simulated as an ordered broadcast, which the receiver turns into a service
 * start that the test then runs by hand through GcmIntentService. Notifications are looked up in
 * the shadow NotificationManager by their nudge_id, and their content and delete intents are
 * replayed to test opening and dismissal, each event being checked as a tracking request.
 */
package com.draranix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.app.zorooms.HomeActivity;
import com.app.zorooms.Jobs;
import com.app.zorooms.LandingActivity;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.services.GcmIntentServiceTest;
import com.draranix.api.auth.DraranixCredentials;
import com.draranix.notification.GcmIntentService;
import com.draranix.notification.ReceiverActivity;
import com.draranix.resource.DraranixActivity;
import com.draranix.resource.DraranixSubscriber;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The push subscriber client subscribes the signed-in user, tracks activities, and shows,
 * opens and dismisses its notifications, reporting each event.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmClientTest {

    /**
     * The same uid is used to sign in, to subscribe and as the subscriber_uid of delivered
     * messages.
     */
    private static final String UID = "asha@example.com";
    private Application app;
    private NotificationManager notifications;
    /**
     * This marks where the current test's requests begin in the shared server log. It is static so
     * the static received method can read it.
     */
    private static int seen;

    @Before
    public void setUp() throws Exception {
        seen = Jobs.server().requests().size();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        GcmIntentServiceTest.newProcess();
    }

    private static void await(final String request) throws Exception {
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received(request);
            }
        });
    }

    private static boolean received(String request) {
        List<String> requests = Jobs.server().requests();
        for (String r : requests.subList(seen, requests.size())) {
            // The pattern is a regex, so callers escape braces and may use \d. (?s) lets the dot
            // cross line breaks in request bodies, and the surrounding .* allow a match anywhere
            // in the entry.
            if (r.matches("(?s).*" + request + ".*")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchSubscribesTheSignedInUserAndTracksHome() throws Exception {
        Jobs.signIn(app, UID, "asha1234");
        AppPreferences.saveFirstTimeLaunch(app, false);
        final LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // The contact value is left open, because the registration id is only known once
        // registration has finished.
        String put = "PUT /api.push-service.example/201507/subscribers/\\d+.json .*\"uid\":\"" + UID
                + "\".*\"contact_type\":\"android_registration_id\",\"contact_value\":\"";
        await(put);
        // The id is read back from the library's preferences, and the check below requires it to
        // appear exactly, closed by the quote, in the same PUT.
        String registration = app.getSharedPreferences("com.draranix.gcmclient.prefs", 0)
                .getString("draranix::registration_id", "");
        assertTrue(received(put + registration + "\""));

        // This waits until the landing screen starts its next activity. It then builds
        // HomeActivity from that intent, and opening it should track "Android Home".
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(landing).peekNextStartedActivity() != null;
            }
        });
        Robolectric.buildActivity(HomeActivity.class, shadowOf(landing).getNextStartedActivity()).setup();
        await("POST /api.push-service.example/201507/activities.json .*\"event\":\"Android Home\".*\"uid\":\"" + UID);
    }

    @Test
    public void activityInAnIndianScriptReachesTheServerWhole() throws Exception {
        final GcmClient client = GcmClient.getClient(new DraranixCredentials("key", "secret"), app);
        client.initialize(UID);
        // Tracking waits until the subscriber is ready after initialize.
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return client.isSubscriberReady();
            }
        });
        DraranixActivity activity = new DraranixActivity("Android Hotel");
        // The property holds Devanagari characters, and the expected pattern contains the same
        // characters. The request must therefore reach the server with the characters themselves,
        // not with escapes or replacement characters.
        activity.setProperties(new JSONObject().put("Hotel", "\u0906\u0936\u093e Residency"));
        client.track(activity);
        await("POST /api.push-service.example/201507/activities.json .*\"Hotel\":\"\u0906\u0936\u093e Residency\"");
    }

    @Test
    public void contactWithoutTypeFromTheServerMatchesNothing() throws Exception {
        // This contact has a value but no contact_type, so it matches no type until a contact with
        // the type is added.
        DraranixSubscriber subscriber = new DraranixSubscriber(new JSONObject(
                "{\"uid\":\"" + UID + "\",\"contacts\":[{\"contact_value\":\"r-1\"}]}"));
        assertFalse(subscriber.hasContact("android_registration_id", "r-1"));
        subscriber.addContact("android_registration_id", "r-1");
        assertTrue(subscriber.hasContact("android_registration_id", "r-1"));
    }

    /** GCM delivers a message: the receiver hands it to the library's service. */
    private void deliver(Intent message) {
        // The ordered broadcast reaches the receiver only when the main looper runs. The receiver
        // then starts the service, which this method builds and runs synchronously.
        app.sendOrderedBroadcast(message, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
    }

    private static Intent message(String type, String uid) {
        // nudge_id becomes the notification id and message_uid is reported in events. from and
        // subscriber_uid must match the configured sender and the initialized uid, as the last
        // test shows.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.app.zorooms")
                .putExtra("notification_type", type).putExtra("from", "YOUR_GCM_SENDER_ID")
                .putExtra("subscriber_uid", uid).putExtra("nudge_id", "7").putExtra("message_uid", "msg-77")
                .putExtra("notification_key", "key-asha").putExtra("notification_title", "Rooms in Goa")
                .putExtra("notification_text", "From 999 a night")
                .putExtra("launch_activity", HomeActivity.class.getName());
    }

    @Test
    public void notificationIsShownOpenedAndDismissed() throws Exception {
        GcmClient.getClient(new DraranixCredentials("key", "secret"), app).initialize(UID);
        deliver(message("draranix::new", UID));
        // The notification id 7 is the message's nudge_id.
        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("Rooms in Goa", shadowOf(notification).getContentTitle());
        assertEquals("From 999 a night", shadowOf(notification).getContentText());
        await("POST /track.draranix.com/android/message_events \\{\"message_id\":\"msg-77\",\"event\":\"delivered\"");

        // The content intent opens ReceiverActivity. It starts the activity named by
        // launch_activity, passes on message_uid, finishes itself and reports the message as
        // opened.
        ReceiverActivity receiver = Robolectric.buildActivity(ReceiverActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).create().get();
        Intent launched = shadowOf(receiver).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), launched.getComponent().getClassName());
        assertEquals("msg-77", launched.getStringExtra("message_uid"));
        assertTrue(receiver.isFinishing());
        await("POST /track.draranix.com/android/message_events \\{\"message_id\":\"msg-77\",\"event\":\"opened\"");

        // Swiped away here: the other devices are told to dismiss it too.
        ShadowLog.clear();
        // The delete intent leads to another service start. Handling it sends an upstream dismiss
        // message to the notification_key, which is logged as "send to key-asha id 1".
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowLog.getLogsForTag("GoogleCloudMessaging").size() > 0;
            }
        });
        assertTrue(ShadowLog.getLogsForTag("GoogleCloudMessaging").get(0).msg
                .matches("send to key-asha id 1: .*notification_type=draranix::dismiss.*"));

        // Dismissed on another device: it goes here as well.
        deliver(message("draranix::dismiss", UID));
        // A dismiss message for the same nudge_id removes notification 7 here.
        assertNull(shadowOf(notifications).getNotification(7));
    }

    @Test
    public void twoNotificationsEachKeepTheirOwnMessage() throws Exception {
        GcmClient.getClient(new DraranixCredentials("key", "secret"), app).initialize(UID);
        deliver(message("draranix::new", UID));
        // Android reuses a PendingIntent whose intent and request code compare equal. These checks
        // therefore catch the second message's extras showing up on the first notification.
        deliver(message("draranix::new", UID).putExtra("nudge_id", "8").putExtra("message_uid", "msg-88"));
        Notification first = shadowOf(notifications).getNotification(7);
        Notification second = shadowOf(notifications).getNotification(8);
        assertEquals("msg-77", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("message_uid"));
        assertEquals("msg-88", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("message_uid"));
        assertEquals("msg-77", shadowOf(first.deleteIntent).getSavedIntent().getStringExtra("message_uid"));
        assertEquals("msg-88", shadowOf(second.deleteIntent).getSavedIntent().getStringExtra("message_uid"));
    }

    @Test
    public void messageForAnotherSubscriberOrSenderIsDropped() throws Exception {
        GcmClient.getClient(new DraranixCredentials("key", "secret"), app).initialize(UID);
        // A message for another subscriber is dropped, and so is one from another sender. Neither
        // posts notification 7.
        deliver(message("draranix::new", "rohan@example.com"));
        deliver(message("draranix::new", UID).putExtra("from", "another-sender"));
        assertNull(shadowOf(notifications).getNotification(7));
    }
}
