/*
 * Covers confirmations that need no card payment, for a guest booking through Trip. Pay-at-hotel
 * starts PhoneVerificationActivity; the test enters the OTP the local server last sent to the
 * number, and the verification's result leads to the booking details. A coupon that removes the
 * whole price turns the pay button into "Confirm", which books directly. A hotel that takes no
 * payment on site hides the pay-at-hotel card. shownBooking reads the booking that the payment
 * screen hands to BookingDetailsActivity.
 */
package com.app.zorooms.booking;

import static com.app.zorooms.booking.Trip.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.app.zorooms.BookingDetailsActivity;
import com.app.zorooms.Jobs;
import com.app.zorooms.PhoneVerificationActivity;
import com.app.zorooms.R;
import com.app.zorooms.data.objects.BookingHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Paying at the hotel, confirmed by OTP; a booking with nothing to pay confirms at once. */
@RunWith(RobolectricTestRunner.class)
public class PayAtHotelTest {

    @Before
    public void setUp() {
        Trip.guest();
    }

    /**
     * The history flag defaults to true here, so the check passes only if the payment screen sends
     * the extra explicitly as false.
     */
    private static BookingHistory.Booking shownBooking(PaymentDetailsActivity payment) throws Exception {
        ShadowActivity.IntentForResult details = Trip.started(payment);
        assertEquals(BookingDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        assertFalse(details.intent.getBooleanExtra("from.booking.history", true));
        return details.intent.getParcelableExtra("booking");
    }

    @Test
    public void payAtHotelIsConfirmedByTheOtpSentToTheGuest() throws Exception {
        Trip.choose("Bengaluru", 101, 60, 1, 1);
        PaymentDetailsActivity payment = Trip.payment("Kiran Das", "kiran@example.com", "9000000003");
        payment.findViewById(R.id.payAtHotelContainer).performClick();
        payment.findViewById(R.id.pay_now_button).performClick();

        ShadowActivity.IntentForResult start = Trip.started(payment);
        assertEquals(32, start.requestCode);
        // With the SMS permission the screen asks for nothing on its way.
        shadowOf((Application) Trip.app()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        PhoneVerificationActivity verification = Trip.start(PhoneVerificationActivity.class, start.intent);
        assertEquals("Enter the OTP we have sent to +91 9000000003 to confirm your booking.", text(verification, R.id.verification_desc));
        ((EditText) verification.findViewById(R.id.otp)).setText(Jobs.server().lastOtp("9000000003"));
        verification.findViewById(R.id.verify_button).performClick();
        Trip.answer(payment, start, verification);

        BookingHistory.Booking booking = shownBooking(payment);
        // The booking code is "ZO" followed by the booking id the payment screen passed to
        // verification; with pay-at-hotel nothing is paid yet.
        assertEquals("ZO" + start.intent.getStringExtra("booking.id"), booking.code);
        assertEquals("CONFIRMED", booking.status);
        assertEquals(0, booking.paid, 0);
    }

    @Test
    public void nothingToPayIsConfirmedAtOnce() throws Exception {
        Trip.choose("Bengaluru", 101, 61, 1, 1);
        PaymentDetailsActivity payment = Trip.payment("Kiran Das", "kiran@example.com", "9000000004");
        ((CheckBox) payment.findViewById(R.id.have_coupon)).setChecked(true);
        ((EditText) payment.findViewById(R.id.promo_code)).setText("FREESTAY");
        payment.findViewById(R.id.apply_button).performClick();
        Trip.priced(payment);
        // The coupon covers the whole room price, so the price drops to Rs. 0 and the booking's
        // discount later equals that full price, 1499.
        assertEquals("Rs. 0", text(payment, R.id.price));
        assertEquals("Confirm", text(payment, R.id.pay_now_button));
        // Nothing to pay, so no mode is offered.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.cardsOverlay).getVisibility());
        payment.findViewById(R.id.pay_now_button).performClick();

        BookingHistory.Booking booking = shownBooking(payment);
        assertEquals("CONFIRMED", booking.status);
        assertEquals(1499, booking.discount, 0);
    }

    @Test
    public void aHotelThatTakesNoPaymentThereOffersNoPayAtHotel() throws Exception {
        // Hotel 104 takes no payment on site, so only the card option stays visible.
        Trip.choose("Bengaluru", 104, 62, 1, 1);
        PaymentDetailsActivity payment = Trip.payment("Kiran Das", "kiran@example.com", "9000000005");
        assertEquals(View.GONE, payment.findViewById(R.id.payAtHotelCard).getVisibility());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.cardsCard).getVisibility());
    }
}
