/*
 * Robolectric tests of GcmIntentService and of how HomeActivity routes a tapped notification.
 * push(Bundle) hands a message to a new service instance and returns the notification posted under
 * NOTIFICATION_ID. push(type, data) wraps the JSON payload that most tests use. open() takes the
 * notification's saved content intent and either builds HomeActivity with it or gives it to the
 * existing one as a new intent. started() and dialog() then read the activity that was launched or
 * the dialog that was shown. The home field keeps one activity across the open() calls of a test,
 * and tests set it to null to act out a later, fresh launch. newProcess() and logged() are public
 * static so RegistrationIntentServiceTest can reuse them.
 */
package com.app.zorooms.services;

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
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.app.zorooms.AccountJobs;
import com.app.zorooms.BaseActivity;
import com.app.zorooms.BookingDetailsActivity;
import com.app.zorooms.HomeActivity;
import com.app.zorooms.HotelDetailActivity;
import com.app.zorooms.HotelListingActivity;
import com.app.zorooms.Jobs;
import com.app.zorooms.SignInActivity;
import com.app.zorooms.SignUpActivity;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.objects.Feedback;
import com.app.zorooms.dialogfragments.FeedbackDialog;
import com.app.zorooms.dialogfragments.OfferDialog;
import com.app.zorooms.fragments.BookingFragment;
import com.app.zorooms.fragments.BookingHistoryFragment;
import com.app.zorooms.fragments.FeedbackFragment;
import com.app.zorooms.fragments.InviteEarnFragment;
import com.app.zorooms.fragments.OffersFragment;
import com.draranix.api.GcmClient;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * A push message becomes a notification, and opening it routes by its type.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    private Application app;
    /**
     * Null until the first open(); JUnit makes a new instance for each test, so every test starts
     * without an activity.
     */
    private ActivityController<HomeActivity> home;

    /**
     * The app's singletons outlive a test in this JVM: clear them, and the push clients, as a new
     * process would start.
     */
    public static void newProcess() throws Exception {
        // Clears the app's singletons first, then the static push client fields.
        AccountJobs.fresh();
        Field client = GcmClient.class.getDeclaredField("client");
        client.setAccessible(true);
        // The static field "client" is cleared by reflection, which is why the target object
        // passed is null.
        client.set(null, null);
        BaseActivity.mGcmClient = null;
    }

    @Before
    public void setUp() throws Exception {
        // Runs before the preference is saved, so the reset cannot undo it; the saved flag marks
        // the walk-through as seen, so HomeActivity opens directly.
        newProcess();
        Jobs.server();
        app = RuntimeEnvironment.getApplication();
        AppPreferences.saveFirstTimeLaunch(app, false);
    }

    /** Hands the message to the service as Play services would; returns the notification posted. */
    private Notification push(Bundle bundle) {
        // Each call sets up a new service, as Play services would for a new message.
        Robolectric.setupService(GcmIntentService.class).onMessageReceived("sender", bundle);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when nothing has been posted under that id. An earlier notification stays there
        // until it is cancelled, which is why the bad-payload case cancels all first.
        return shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    private Notification push(String type, String data) throws Exception {
        Bundle bundle = new Bundle();
        // The payload travels as a JSON string under "message", with title, message, type and a
        // nested data object; for example push("property", "{\"hotelId\":101}").
        bundle.putString("message", new JSONObject().put("title", "Weekend deal").put("message", "Stay two nights")
                .put("type", type).put("data", new JSONObject(data)).toString());
        return push(bundle);
    }

    /** Taps the notification: HomeActivity opens with it, or gets it as a new intent when open. */
    private HomeActivity open(String type, String data) throws Exception {
        // The saved intent is what tapping the notification would send.
        Intent intent = shadowOf(push(type, data).contentIntent).getSavedIntent();
        if (home == null) {
            // setup() runs the activity through create, start and resume with the tapped intent.
            home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        } else {
            // An activity that is already open gets the tap through onNewIntent.
            home.newIntent(intent);
        }
        return home.get();
    }

    private String started() {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // launch only once; it throws if nothing was started.
        return shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName();
    }

    private DialogFragment dialog(Class<?> type) {
        // Idling the main looper commits pending fragment transactions before the lookup; dialogs
        // are found by their class name as tag.
        shadowOf(app.getMainLooper()).idle();
        return (DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    @Test
    public void pushOpensTheHotelItNames() throws Exception {
        Notification notification = push("property", "{\"hotelId\":101}");
        assertEquals("Weekend deal", shadowOf(notification).getContentTitle());
        assertEquals("Stay two nights", shadowOf(notification).getContentText());

        open("property", "{\"hotelId\":101}");
        Intent hotel = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(HotelDetailActivity.class.getName(), hotel.getComponent().getClassName());
        assertEquals(101, hotel.getIntExtra("hotel.id", 0));
        // The launch is also logged under the Localytics tag with its source.
        assertTrue(logged("Localytics", "tagEvent App Launch {Source=push notification}"));
    }

    @Test
    public void bundleTitleStandsInForAMissingOneAndABadPayloadShowsNothing() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Zo Rooms news");
        bundle.putString("message", "{\"message\":\"Rooms from 999\"}");
        // The payload has no title, so the bundle's own "title" is used.
        assertEquals("Zo Rooms news", shadowOf(push(bundle)).getContentTitle());
        bundle.putString("message", "{\"title\":\"Goa\"}");
        // The payload has no "message", so the whole raw payload string becomes the text.
        assertEquals(bundle.getString("message"), shadowOf(push(bundle)).getContentText());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        bundle.putString("message", "Rooms from 999");
        // Text that is not JSON posts nothing, so the cleared slot stays empty.
        assertNull(push(bundle));
    }

    @Test
    public void pagesAndAccountScreensByType() throws Exception {
        // A guest has no booking history.
        assertFalse(open("booking_history", "{}").getCurrentFragment() instanceof BookingHistoryFragment);
        Jobs.signIn(app, "asha@example.com", "asha1234");
        assertTrue(open("booking_history", "{}").getCurrentFragment() instanceof BookingHistoryFragment);
        assertTrue(open("referral", "{}").getCurrentFragment() instanceof InviteEarnFragment);
        assertTrue(open("promotion", "{}").getCurrentFragment() instanceof OffersFragment);
        assertTrue(open("app_feedback", "{}").getCurrentFragment() instanceof FeedbackFragment);
        // Sign in opens over the booking page.
        assertTrue(open("sign_in", "{}").getCurrentFragment() instanceof BookingFragment);
        // Besides the booking page, the sign_in push starts SignInActivity.
        assertEquals(SignInActivity.class.getName(), started());
        open("sign_up", "{}");
        assertEquals(SignUpActivity.class.getName(), started());
    }

    @Test
    public void bookingWebAndErrorPushes() throws Exception {
        open("booking", "{\"bookingId\":901}");
        Intent booking = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(BookingDetailsActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals(901, booking.getIntExtra("booking.id", 0));

        open("web", "{\"url\":\"www.example.com/monsoon\"}");
        assertEquals("http://www.example.com/monsoon", shadowOf(home.get()).getNextStartedActivity().getDataString());

        open("error", "{\"message\":\"Your payment did not go through\"}");
        // An error push shows its message as a toast.
        assertEquals("Your payment did not go through", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneTimeOfferShowsOnce() throws Exception {
        String offer = "{\"offer_id\":\"MONSOON\",\"is_one_time\":true,\"title\":\"Monsoon sale\",\"description\":\"15% off\"}";
        open("offer", offer);
        // The shown offer's id is saved to preferences, and those outlive the activity.
        assertEquals("MONSOON", AppPreferences.getCurrentOfferId(app));
        assertTrue(dialog(OfferDialog.class).getDialog().isShowing());
        // The app is opened again later with the same offer.
        home = null;
        open("offer", offer);
        assertNull(dialog(OfferDialog.class));
    }

    @Test
    public void feedbackPushAsksSignedInUserUnlessItsFeedbackIsPending() throws Exception {
        String booking = "{\"booking\":{\"id\":901,\"hotel\":{\"id\":101,\"name\":\"Hotel Silver Oak Residency\"},"
                + "\"checkin\":\"2024-05-10\",\"checkout\":\"2024-05-12\",\"rooms\":1}}";
        open("feedback", booking);
        // Not signed in yet, so no feedback dialog.
        assertNull(dialog(FeedbackDialog.class));

        Jobs.signIn(app, "asha@example.com", "asha1234");
        open("feedback", booking);
        // Signed in, the dialog shows and cannot be dismissed by cancelling.
        assertFalse(dialog(FeedbackDialog.class).isCancelable());

        // Feedback kept unsent for this booking is sent instead of asking again.
        home = null;
        Feedback.addToPending(app, new Feedback(902, 4.5f, 4, 5, 3, 4, "Clean rooms"));
        // Booking 902 already has feedback pending, so it is sent and no dialog is shown; the wait
        // ends once the pending list is empty ("[]").
        open("feedback", booking.replace("901", "902"));
        assertNull(dialog(FeedbackDialog.class));
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppPreferences.getPendingFeedback(app).equals("[]");
            }
        });
    }

    @Test
    public void cityPushSearchesThatCity() throws Exception {
        AccountJobs.copySeedData(app);
        // The city, dates and occupancy from the push become the search request's query, checked
        // below as one exact string.
        open("city", "{\"city\":\"Mumbai\",\"checkInDate\":\"2030-01-10\",\"checkOutDate\":\"2030-01-13\",\"occupancy\":[2,1,3]}");
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in place, so started() can still take
                // it afterwards.
                return shadowOf(home.get()).peekNextStartedActivity() != null;
            }
        });
        assertEquals(HotelListingActivity.class.getName(), started());
        assertTrue(Jobs.server().requests().contains("GET /api.hotel-app.example/search/?city=Mumbai"
                + "&checkin=01%2F10%2F2030&checkout=01%2F13%2F2030&room_count=%5B1%2C1%2C2%5D "));
    }

    /** True when a message of the tag's log holds every part. */
    public static boolean logged(String tag, String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
