/*
 * Tests the booking summary a guest reaches after choosing a stay through Trip. setUp picks hotel
 * 101 in Bengaluru, 40 days ahead, for a stay shown as running to day 42 with one room. The tests
 * check the displayed stay and price, and the data bundle handed to PaymentDetailsActivity. They
 * also cover signing in from the summary, whose result fills the form, and the order in which the
 * form's fields are refused.
 */
package com.app.zorooms.booking;

import static com.app.zorooms.booking.Trip.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.app.zorooms.R;
import com.app.zorooms.SignInActivity;
import com.app.zorooms.SignUpActivity;
import com.app.zorooms.data.CurrentBookingManager;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The booking summary with the guest's details, signing in on the way. */
@RunWith(RobolectricTestRunner.class)
public class BookingSummaryActivityTest {

    @Before
    public void setUp() throws Exception {
        Trip.guest();
        Trip.choose("Bengaluru", 101, 40, 2, 1);
    }

    @Test
    public void showsTheStayAndHandsTheGuestToPayment() {
        BookingSummaryActivity summary = Trip.summary();
        SimpleDateFormat day = new SimpleDateFormat("dd MMM");
        assertEquals("Hotel Silver Oak Residency", text(summary, R.id.hotel_name));
        // The dates come from Trip.day, so the check stays right whenever it runs: day 40 is
        // check-in and day 42 is check-out.
        assertEquals(day.format(Trip.day(40)) + " - " + day.format(Trip.day(42)) + " | 1 room(s)", text(summary, R.id.summary));
        // The hotel's own policy first, then the one all hotels share, numbered.
        assertTrue(text(summary, R.id.hotel_policy).startsWith("1. Couples are welcome.\n2. Check-in from 12 noon"));
        // One single room at Rs 1499 for two nights.
        assertEquals("Proceed to pay Rs. 2998", text(summary, R.id.proceed_to_pay));

        ((EditText) summary.findViewById(R.id.name)).setText("Kiran Das");
        ((EditText) summary.findViewById(R.id.email)).setText("kiran@example.com");
        ((EditText) summary.findViewById(R.id.phone_no)).setText("9000000001");
        summary.findViewById(R.id.proceed_to_pay).performClick();

        Intent next = shadowOf(summary).getNextStartedActivity();
        assertEquals(PaymentDetailsActivity.class.getName(), next.getComponent().getClassName());
        Bundle data = next.getBundleExtra("data");
        assertEquals("Kiran Das", data.getString("name"));
        assertEquals("kiran@example.com", data.getString("email"));
        assertEquals("9000000001", data.getString("phone.number"));
        // The dialling code "+91" is added to the bundle even though no code was typed.
        assertEquals("+91", data.getString("phone.code"));
    }

    @Test
    public void aStayWithNoCitySetGoesOnToPaymentAndBack() throws Exception {
        // Clearing the booking's city must not stop the way to payment, and pressing back there
        // finishes the payment screen.
        CurrentBookingManager.getInstance(Trip.app()).setCity(null);
        PaymentDetailsActivity payment = Trip.payment("Kiran Das", "kiran@example.com", "9000000001");
        payment.onBackPressed();
        assertTrue(payment.isFinishing());
    }

    @Test
    public void signingInOnTheWayFillsTheForm() throws Exception {
        BookingSummaryActivity summary = Trip.summary();
        assertEquals(View.VISIBLE, summary.findViewById(R.id.button_containers).getVisibility());
        summary.findViewById(R.id.sign_up_button).performClick();
        ShadowActivity.IntentForResult signUp = shadowOf(summary).getNextStartedActivityForResult();
        assertEquals(SignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        // Sign-up and sign-in are both started for a result under the same request code, 48.
        assertEquals(48, signUp.requestCode);
        summary.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(summary).getNextStartedActivityForResult();
        assertEquals(48, forResult.requestCode);

        SignInActivity signIn = Trip.start(SignInActivity.class, forResult.intent);
        ((EditText) signIn.findViewById(R.id.email)).setText("asha@example.com");
        ((EditText) signIn.findViewById(R.id.password)).setText("asha1234");
        signIn.findViewById(R.id.login_button).performClick();
        // Trip.answer hands the sign-in screen's result back to the summary for that request, and
        // the summary then fills the form from the signed-in account.
        Trip.answer(summary, forResult, signIn);

        // Once the user is signed in, the sign-up and sign-in buttons are hidden.
        assertEquals(View.GONE, summary.findViewById(R.id.button_containers).getVisibility());
        assertEquals("Asha Rao", text(summary, R.id.name));
        assertEquals("asha@example.com", text(summary, R.id.email));
        assertEquals("9876543210", text(summary, R.id.phone_no));
    }

    @Test
    public void anEmptyNameABadEmailOrABadMobileStaysOnTheForm() {
        BookingSummaryActivity summary = Trip.summary();
        EditText name = (EditText) summary.findViewById(R.id.name);
        EditText email = (EditText) summary.findViewById(R.id.email);
        email.setText("kiran@example");
        ((EditText) summary.findViewById(R.id.phone_no)).setText("9000000001");
        summary.findViewById(R.id.proceed_to_pay).performClick();
        assertEquals(summary.getString(R.string.name_can_not_empty), name.getError().toString());

        name.setText("Kiran Das");
        summary.findViewById(R.id.proceed_to_pay).performClick();
        assertEquals(summary.getString(R.string.email_id_not_valid), email.getError().toString());

        email.setText("kiran@example.com");
        EditText mobile = (EditText) summary.findViewById(R.id.phone_no);
        mobile.setText("0123456789");
        summary.findViewById(R.id.proceed_to_pay).performClick();
        assertEquals(summary.getString(R.string.error_mobile_starts_with_zero), mobile.getError().toString());
        mobile.setText("90000000");
        summary.findViewById(R.id.proceed_to_pay).performClick();
        assertEquals(summary.getString(R.string.mobile_must_ten), mobile.getError().toString());
        assertNull(shadowOf(summary).getNextStartedActivity());
    }
}
