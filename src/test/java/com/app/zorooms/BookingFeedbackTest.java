/*
 * Tests feedback on a stay from end to end. A feedback push opens the rating dialog, rate() fills
 * it in, and Submit posts the ratings to the stub server. If the server can't be reached, the
 * feedback is kept in AppPreferences as a JSON list ("[]" when empty). When the same push comes
 * again, the kept feedback is sent instead of showing the dialog. The last two tests check that
 * feedback queued during a send stays queued, and that a recycled list row keeps the first row's
 * rating.
 */
package com.app.zorooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.objects.Feedback;
import com.app.zorooms.data.objects.FeedbackParameter;
import com.app.zorooms.dialogfragments.FeedbackDialog;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A stay's feedback with its ratings, asked for by a push; feedback the server never got is
 * kept and sent again when the push comes back. Booking 902 is rated so that 901, the stay awaiting
 * its rating, stays unrated for the booking tests that share the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingFeedbackTest {

    /**
     * The push as the app receives it. Its data JSON describes booking 902's stay and hotel, which
     * the dialog shows.
     */
    private static final Intent PUSH = new Intent().putExtra("type", "feedback").putExtra("push_notification", true)
            .putExtra("data", "{\"booking\":{\"id\":902,\"checkin\":\"2016-02-12\",\"checkout\":\"2016-02-13\",\"rooms\":1,"
                    + "\"hotel\":{\"id\":201,\"name\":\"Hotel Marol Heights\"}}}");

    @Before
    public void setUp() throws Exception {
        Pages.user("asha@example.com", "asha1234");
    }

    @Test
    public void ratesAStayFromItsPush() throws Exception {
        Pages.home(PUSH);
        View dialog = rate();
        assertEquals("Hotel Marol Heights", Pages.text(dialog, R.id.hotel_name));
        // The check-in and check-out from the push are shown as day and month, followed by the
        // room count.
        assertEquals("12 Feb - 13 Feb, 1 room(s)", Pages.text(dialog, R.id.summary));
        assertEquals(View.GONE, dialog.findViewById(R.id.cross).getVisibility());
        // rate() set the overall seek bar to 60, and the dialog shows this as 4.00 / 5.00.
        assertEquals("4.00 / 5.00", Pages.text(dialog, R.id.rating));
        int from = Jobs.server().requests().size();
        dialog.findViewById(R.id.submit_button).performClick();
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // The body follows what rate() entered. Overall is 4.0 from the seek bar. food_bev 4 and
        // wifi 3 come from rows 0 and 2. The rows left unrated send 0. The comment comes last.
        assertEquals("POST /api.hotel-app.example/booking_feedback/ {\"booking_id\":\"902\",\"overall\":\"4.0\",\"food_bev\":\"4\","
                + "\"service\":\"0\",\"wifi\":\"3\",\"facility\":\"0\",\"comment\":\"Great breakfast\"}",
                Pages.request(from, "/booking_feedback/"));
    }

    @Test
    public void keepsUnsentFeedbackAndSendsItWhenThePushComesAgain() throws Exception {
        Pages.home(PUSH);
        View dialog = rate();
        // The server can't be reached while the feedback goes out.
        String server = System.getProperty("zorooms.server");
        // The server property is swapped only for the submit. The finally block restores it, so
        // later requests and tests reach the stub server even if the wait throws.
        System.setProperty("zorooms.server", "http://127.0.0.1:1");
        try {
            dialog.findViewById(R.id.submit_button).performClick();
            Jobs.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The wait ends once the failed submit has stored the feedback and the list is
                    // no longer "[]".
                    return !AppPreferences.getPendingFeedback(Pages.app()).equals("[]");
                }
            });
        } finally {
            System.setProperty("zorooms.server", server);
        }
        assertTrue(AppPreferences.getPendingFeedback(Pages.app()).contains("\"bookingId\":902"));

        int from = Jobs.server().requests().size();
        // Opening home again with the same push should send the stored feedback. The wait ends
        // when the list is back to "[]".
        HomeActivity home = Pages.home(PUSH);
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppPreferences.getPendingFeedback(Pages.app()).equals("[]");
            }
        });
        // No feedback dialog is expected this time, because the stored feedback was sent instead.
        assertNull(home.getSupportFragmentManager().findFragmentByTag(FeedbackDialog.class.getName()));
        assertTrue(Pages.request(from, "/booking_feedback/").endsWith("\"comment\":\"Great breakfast\"}"));
    }

    @Test
    public void feedbackQueuedWhileAnotherGoesOutStaysQueued() throws Exception {
        // Booking 902's feedback is queued directly, without the dialog.
        Feedback.addToPending(Pages.app(), new Feedback(902, 4, 4, 0, 3, 0, "Great breakfast"));
        final boolean[] sent = new boolean[1];
        // The send of 902 starts here. Booking 903 is added after this call returns but before the
        // listener reports completion.
        Feedback.checkAndSubmitFeedback(Pages.app(), 902, new AppRequestListener() {
            @Override
            public <T> void onRequestStarted(BaseRequest<T> request) {
            }

            @Override
            public <T> void onRequestCompleted(BaseRequest<T> request) {
                sent[0] = true;
            }

            @Override
            public <T> void onRequestFailed(BaseRequest<T> request) {
            }
        });
        Feedback.addToPending(Pages.app(), new Feedback(903, 3, 3, 3, 3, 3, "Quiet rooms"));
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent[0];
            }
        });
        // When the send finishes, only the feedback that was sent may be removed. If the whole
        // list were rewritten, 903 would be lost.
        String pending = AppPreferences.getPendingFeedback(Pages.app());
        assertFalse(pending.contains("\"bookingId\":902"));
        assertTrue(pending.contains("\"bookingId\":903"));
    }

    @Test
    public void aRowShownAgainForAnotherParameterKeepsTheFirstOnesRating() throws Exception {
        Pages.home(PUSH);
        ListView list = (ListView) rate().findViewById(R.id.parameter_list);
        // The first row, rated 4, is recycled for the unrated second parameter.
        list.getAdapter().getView(1, list.getChildAt(0), list);
        // The first parameter must still hold its 4 after its old view has been rebound to another
        // parameter.
        assertEquals(4, ((FeedbackParameter) list.getAdapter().getItem(0)).getRating());
    }

    /** Waits for the feedback dialog the push opens, and rates the stay 4, food 4, wifi 3, with a comment. */
    private static View rate() throws Exception {
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog is read before the rating, so the wait covers the push's asynchronous
                // opening.
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Shown and drawn once, as before the user can touch it.
                return dialog != null && dialog.findViewById(R.id.hotel_name) != null
                        && dialog.findViewById(R.id.hotel_name).isAttachedToWindow();
            }
        });
        // The decor view lets findViewById reach every part of the dialog.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((SeekBar) dialog.findViewById(R.id.overall_rating_bar)).setProgress(60);
        // Detailed review shows the parameter list. Its rows appear later, so the test waits for
        // all four.
        dialog.findViewById(R.id.detailed_review).performClick();
        final ViewGroup parameters = (ViewGroup) dialog.findViewById(R.id.parameter_list);
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return parameters.getChildCount() == 4;
            }
        });
        ((RatingBar) parameters.getChildAt(0).findViewById(R.id.rating_bar)).setRating(4);
        ((RatingBar) parameters.getChildAt(2).findViewById(R.id.rating_bar)).setRating(3);
        // Leave comment reveals the suggestion field before the text is typed.
        dialog.findViewById(R.id.leave_comment).performClick();
        ((EditText) dialog.findViewById(R.id.suggestion)).setText("Great breakfast");
        return dialog;
    }
}
