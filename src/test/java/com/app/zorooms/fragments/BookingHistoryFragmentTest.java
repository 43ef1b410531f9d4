/*
 * Robolectric tests of the booking history page that HomeActivity's drawer opens. Each test first
 * sets up a user, either by signing in or by changing the session token. Then history() opens the
 * page and waits for its request to end. Rows are read by building fresh adapter views with row(),
 * and position() finds a booking's index by id, so the checks do not depend on list order. The
 * tests cover the rows and opening one for a result, the empty state with its book-now button, and
 * the error state for a rejected session.
 */
package com.app.zorooms.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.zorooms.BookingDetailsActivity;
import com.app.zorooms.HomeActivity;
import com.app.zorooms.Jobs;
import com.app.zorooms.R;
import com.app.zorooms.adapters.BookingHistoryAdapter;
import com.app.zorooms.booking.Trip;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.data.objects.BookingHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The booking history, and opening one booking from it. */
@RunWith(RobolectricTestRunner.class)
public class BookingHistoryFragmentTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one begins from the state Trip.guest() sets; tests that
        // need an account sign in after it.
        Trip.guest();
    }

    /** Home, then the drawer's booking history page; waits until its request has ended. */
    private static HomeActivity history() throws Exception {
        // A returning user: the walk-through was seen.
        AppPreferences.saveFirstTimeLaunch(Trip.app(), false);
        // The preference is saved before the launch so that HomeActivity finds it when it starts.
        final HomeActivity home = Trip.start(HomeActivity.class, new Intent(Trip.app(), HomeActivity.class));
        // Clicks the drawer row at the index HomeActivity.PAGE_BOOKING_HISTORY, which swaps the
        // content to the history page.
        shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(HomeActivity.PAGE_BOOKING_HISTORY);
        // The page's request shows the progress bar from the start until it ends.
        Jobs.idleUntil(() -> home.findViewById(R.id.progress_bar) != null && home.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // Reached only once the progress bar exists and is GONE, so the list, the empty state or
        // the error texts are already filled in.
        return home;
    }

    private static String row(ListView list, int position, int id) {
        // Passing no recycled view makes the adapter build a new row from its current data, so a
        // read after the data changes shows the new text even if the ListView has not laid out
        // again.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int position(ListView list, int bookingId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are cast to BookingHistory.Booking and their id is unboxed for
            // the == comparison with the int argument.
            if (((BookingHistory.Booking) list.getAdapter().getItem(i)).id == bookingId) {
                return i;
            }
        }
        // Fails the test right here with the missing id, instead of returning -1 and failing later
        // in getView.
        throw new AssertionError("no booking " + bookingId);
    }

    @Test
    public void theHistoryListsTheStaysAndOpensOne() throws Exception {
        Jobs.signIn(Trip.app(), "asha@example.com", "asha1234");
        HomeActivity home = history();
        ListView list = (ListView) home.findViewById(R.id.history_list);
        assertTrue(list.getAdapter() instanceof BookingHistoryAdapter);
        int stay = position(list, 901);
        assertEquals("Hotel Indigo Leaf", row(list, stay, R.id.hotel_name));
        assertEquals("ZO901", row(list, stay, R.id.booking_code));
        assertEquals("08 Jan - 10 Jan", row(list, stay, R.id.stay_dates));
        assertEquals("Checked out", row(list, stay, R.id.booking_status));
        assertEquals("Cancelled", row(list, position(list, 902), R.id.booking_status));

        // Clicks with the view built for that row, its position and an id equal to the position,
        // as the ListView would.
        list.performItemClick(list.getAdapter().getView(stay, null, list), stay, stay);
        // The booking is opened for a result, so it shows up among the started-for-result intents.
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BookingDetailsActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(901, ((BookingHistory.Booking) open.intent.getParcelableExtra("booking")).id.intValue());
        assertTrue(open.intent.getBooleanExtra("from.booking.history", false));
        // The details screen reports a cancellation back, and the row follows it.
        shadowOf(home).receiveResult(open.intent, Activity.RESULT_OK, new Intent().putExtra("cancelled.booking", 901));
        // Reads the same index again; the status text now comes from the data updated by the
        // result.
        assertEquals("Cancelled", row(list, stay, R.id.booking_status));
    }

    @Test
    public void noBookingsOffersToBookOne() throws Exception {
        Jobs.signIn(Trip.app(), "meera@example.com", "meera1234");
        HomeActivity home = history();
        assertEquals(home.getString(R.string.no_booking_history), ((TextView) home.findViewById(R.id.null_title)).getText().toString());
        home.findViewById(R.id.book_now_button).performClick();
        // The book-now button replaces the content frame with BookingFragment; the wait ends once
        // that fragment is in place.
        Jobs.idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BookingFragment);
    }

    @Test
    public void anExpiredSessionShowsTheServersMessage() throws Exception {
        Jobs.signIn(Trip.app(), "asha@example.com", "asha1234");
        // The token is replaced before the page opens, so the history request is sent with it. The
        // page then shows the network_error title and the server's message as its description.
        UserManager.getInstance(Trip.app()).getUser().sessionToken = "expired";
        HomeActivity home = history();
        assertEquals(home.getString(R.string.network_error), ((TextView) home.findViewById(R.id.null_title)).getText().toString());
        assertEquals("Please sign in first", ((TextView) home.findViewById(R.id.null_description)).getText().toString());
    }
}
