/*
 * Drives the booking details screen with bookings that the stub server returns. One booking is
 * created and then cancelled. Seed booking 901 is used for the invoice, dialling, directions and
 * hotel links. setUp calls Trip.guest and then signs in. Each booking is fetched with getBooking
 * and passed to the screen in the same extras a history row uses. Trip.Reply is awaited so that
 * each asynchronous request gives back its finished request object.
 */
package com.app.zorooms;

import static com.app.zorooms.booking.Trip.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.app.zorooms.booking.Trip;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.data.objects.BookingHistory;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.network.requests.BookingRequest;
import com.app.zorooms.network.requests.CreateBookingRequest;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A booking's details; cancel it, email the invoice, call, directions, a ride. */
@RunWith(RobolectricTestRunner.class)
public class BookingDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        Trip.guest();
        Jobs.signIn(Trip.app(), "asha@example.com", "asha1234");
    }

    /**
     * The cast expects getBooking to complete with a BookingRequest whose data carries the
     * booking. The listener's await hands back that request.
     */
    private static BookingHistory.Booking booking(String id) throws Exception {
        Trip.Reply reply = new Trip.Reply();
        RequestApi.getInstance().getBooking(id, reply, Trip.app());
        return ((BookingRequest) reply.await()).getData().booking;
    }

    /** Opened as a row of the booking history opens it. */
    private static BookingDetailsActivity open(BookingHistory.Booking booking) {
        // The two extras match how the history list opens this screen. The first test relies on
        // this when it reads the result that back sets.
        return Trip.start(BookingDetailsActivity.class, new Intent(Trip.app(), BookingDetailsActivity.class)
                .putExtra("booking", booking).putExtra("from.booking.history", true));
    }

    @Test
    public void aConfirmedBookingIsShownAndCancelled() throws Exception {
        // Two nights in a single room at Rs 1999, with nothing left to pay: confirmed at once.
        Trip.Reply created = new Trip.Reply();
        // Check-in is 70 days from today and check-out 72, formatted with Trip.APP_DATE. That
        // gives the two nights, and check-in stays more than two days away, which the ride check
        // below needs. The rooms string and the FREESTAY code are passed as they stand.
        RequestApi.getInstance().createBooking("103", Trip.APP_DATE.format(Trip.day(70)), Trip.APP_DATE.format(Trip.day(72)), "[0,1,0]",
                "Asha Rao", "asha@example.com", "9876543210", "+91", "FREESTAY", false, false, created, Trip.app());
        // The new id is used three times: to fetch the booking, in the expected "ZO" code, and in
        // the result extra checked after cancelling.
        String id = ((CreateBookingRequest) created.await()).getBookingId();
        final BookingDetailsActivity details = open(booking(id));
        assertEquals("YOUR BOOKING IS CONFIRMED.", text(details, R.id.success_message));
        assertEquals("Hotel Indigo Leaf", text(details, R.id.hotel_name));
        assertEquals("ZO" + id, text(details, R.id.booking_code));
        assertEquals(new SimpleDateFormat("dd MMMM, yyyy").format(Trip.day(72)), text(details, R.id.check_out_date));
        // Two nights at Rs 1999 give Rs. 3998. With nothing left to pay, the payable amount is Rs.
        // 0.
        assertEquals("Rs. 3998", text(details, R.id.amount));
        assertEquals("Rs. 0", text(details, R.id.payable_amount));
        assertEquals("asha@example.com, 9876543210", text(details, R.id.guest_email_id));

        // Check-in is more than two days away: the ride button tells about rides.
        Jobs.idleUntil(() -> details.findViewById(R.id.get_uber).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.get_uber).performClick();
        assertEquals(details.getString(R.string.uber_book_message), Trip.dialogMessage());

        details.findViewById(R.id.cancel_booking).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cancel request goes to the server, so the screen's state is checked only after the
        // "Booking cancelled" toast.
        Jobs.idleUntil(() -> "Booking cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("THIS BOOKING HAS BEEN CANCELLED.", text(details, R.id.success_message));
        assertEquals(View.GONE, details.findViewById(R.id.cancel_booking).getVisibility());
        details.onBackPressed();
        // The string id is parsed to compare it with the int extra. -1 is the default, so a
        // missing extra fails the check.
        assertEquals(Integer.parseInt(id), shadowOf(details).getResultIntent().getIntExtra("cancelled.booking", -1));
    }

    @Test
    public void invoiceCallDirectionsAndTheHotel() throws Exception {
        BookingHistory.Booking booking = booking("901");
        BookingDetailsActivity details = open(booking);
        // Seed booking 901 offers no cancel button.
        assertEquals(View.GONE, details.findViewById(R.id.cancel_booking).getVisibility());
        details.findViewById(R.id.email_invoice).performClick();
        Jobs.idleUntil(() -> "Invoice sent to your email".equals(ShadowToast.getTextOfLatestToast()));
        // The stub server keeps the emails it sends, so the invoice can be looked for in the
        // user's latest email.
        assertTrue(Jobs.server().lastEmail("asha@example.com").contains("Invoice for booking ZO901"));

        // The device is made to report telephony before the phone number is tapped.
        shadowOf(details.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        details.findViewById(R.id.hotel_phone).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The expected number is "+91" followed by the hotel's contact_cc field, as it stands.
        assertEquals("tel:+91" + booking.hotel.contact_cc, dial.getDataString());
        details.findViewById(R.id.map_image).performClick();
        // Directions open a driving route to the hotel's latitude and longitude.
        assertEquals("http://maps.google.com/maps?daddr=" + booking.hotel.latitude + "," + booking.hotel.longitude + "&mode=driving",
                shadowOf(details).getNextStartedActivity().getDataString());
        details.findViewById(R.id.hotel_name).performClick();
        // The hotel name opens the hotel's screen with its id. Here that is 103, the same hotel as
        // the booking created in the first test.
        assertEquals(103, shadowOf(details).getNextStartedActivity().getIntExtra("hotel.id", -1));

        // With the session gone the server refuses; the error offers a retry.
        UserManager.getInstance(Trip.app()).setUser(null);
        details.findViewById(R.id.email_invoice).performClick();
        Jobs.idleUntil(() -> "Sign in to see this booking".equals(Trip.dialogMessage()));
        // The retry is the dialog's positive button, which must be visible.
        assertEquals(View.VISIBLE, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }
}
