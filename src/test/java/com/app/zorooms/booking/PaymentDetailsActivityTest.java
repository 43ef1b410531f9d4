/*
 * Checks the payment screen's price as offers change it: a capped coupon discount and its break-up
 * dialog, ZoCash for a signed-in user, a refused coupon that clears when the code is edited, and
 * the refund-policy and missing-mode dialogs. Every test starts from the two-night stay chosen in
 * setUp, so the base price is Rs. 2998. After each coupon or ZoCash change, Trip.priced waits for
 * the new price before the screen is read.
 */
package com.app.zorooms.booking;

import static com.app.zorooms.booking.Trip.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.app.zorooms.Jobs;
import com.app.zorooms.R;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.dialogfragments.PriceBreakUpDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live price, a coupon, ZoCash, the price break-up and the refund policy. */
@RunWith(RobolectricTestRunner.class)
public class PaymentDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Signs out first, so the screen opens for a guest unless a test signs in.
        Trip.guest();
        // One single room at Rs 1499 for two nights.
        Trip.choose("Bengaluru", 101, 45, 2, 1);
    }

    /**
     * Ticks the have-a-coupon box so the code field is used, types the code and taps Apply, then
     * waits until the price check has re-enabled Pay now.
     */
    private static void coupon(PaymentDetailsActivity payment, String code) throws Exception {
        ((CheckBox) payment.findViewById(R.id.have_coupon)).setChecked(true);
        ((EditText) payment.findViewById(R.id.promo_code)).setText(code);
        payment.findViewById(R.id.apply_button).performClick();
        Trip.priced(payment);
    }

    @Test
    public void aCouponLowersTheLivePriceAndTheBreakUpShowsIt() throws Exception {
        PaymentDetailsActivity payment = Trip.payment("Kiran Das", "kiran@example.com", "9000000001");
        // Two nights of one room at 1499: 2 × 1499 = 2998.
        assertEquals("Rs. 2998", text(payment, R.id.price));
        assertEquals("Pay now", text(payment, R.id.pay_now_button));
        assertEquals("Deal of the day: free breakfast with every booking", text(payment, R.id.deal_large));
        // ZoCash is for signed-in users.
        assertEquals(View.GONE, payment.findViewById(R.id.apply_zo_cash).getVisibility());

        // 20% of 2998, capped at Rs 500.
        coupon(payment, "ZOFIRST");
        assertEquals("Applied", text(payment, R.id.apply_button));
        assertEquals("Coupon applied: you save Rs 500", text(payment, R.id.coupon_status));
        // 2998 − 500 = 2498; 20% alone would have been 599.6, so the cap decides the saving.
        assertEquals("Rs. 2498", text(payment, R.id.price));
        assertEquals("You save Rs. 500", text(payment, R.id.save_amount));

        // Tapping the price opens the break-up dialog, added as a fragment tagged with its class
        // name; the test waits until that tag is found.
        payment.findViewById(R.id.price_container).performClick();
        FragmentManager fragments = payment.getSupportFragmentManager();
        Jobs.idleUntil(() -> fragments.findFragmentByTag(PriceBreakUpDialog.class.getName()) != null);
        Dialog breakUp = ((DialogFragment) fragments.findFragmentByTag(PriceBreakUpDialog.class.getName())).getDialog();
        // The break-up repeats the screen's figures: base price, discount and price to pay.
        assertEquals("1 room for 2 nights", text(breakUp, R.id.break_up_detail));
        assertEquals("Rs. 2998", text(breakUp, R.id.initial_price));
        assertEquals("- Rs. 500", text(breakUp, R.id.discount));
        assertEquals("Rs. 2498", text(breakUp, R.id.price));
    }

    @Test
    public void zoCashComesOffTheLivePrice() throws Exception {
        // The user's ZoCash comes from the stub server and is read back rather than fixed, so the
        // assertions follow whatever the account holds.
        Jobs.signIn(Trip.app(), "asha@example.com", "asha1234");
        int cash = Integer.parseInt(UserManager.getInstance(Trip.app()).getUser().zocash);
        PaymentDetailsActivity payment = Trip.payment("Asha Rao", "asha@example.com", "9876543210");
        ((CheckBox) payment.findViewById(R.id.apply_zo_cash)).setChecked(true);
        // All of the user's ZoCash comes off the price; for example, 200 of ZoCash would leave Rs.
        // 2798.
        Trip.priced(payment);
        assertEquals("Rs " + cash + " ZoCash applied", text(payment, R.id.zo_cash_status));
        assertEquals("Rs. " + (2998 - cash), text(payment, R.id.price));
        assertEquals("ZoCash applied: Rs. " + cash, text(payment, R.id.save_amount));
    }

    @Test
    public void aRejectedCouponIsShownUntilTheCodeIsEdited() throws Exception {
        PaymentDetailsActivity payment = Trip.payment("Kiran Das", "kiran@example.com", "9000000001");
        // Apply with no code does nothing.
        coupon(payment, "");
        // The button text tracks the coupon: Apply before a check, Applied after an accepted code,
        // Invalid after a refused one.
        assertEquals("Apply", text(payment, R.id.apply_button));

        // An expired code is refused: the reason is shown and the price stays at 2998.
        coupon(payment, "MONSOON15");
        assertEquals("Invalid", text(payment, R.id.apply_button));
        assertEquals("This coupon has expired", text(payment, R.id.coupon_status));
        assertEquals("Rs. 2998", text(payment, R.id.price));

        ((EditText) payment.findViewById(R.id.promo_code)).setText("ZOFIRS");
        // Any edit of the code, even to another code, resets the button to Apply and hides the
        // status.
        assertEquals("Apply", text(payment, R.id.apply_button));
        assertEquals(View.GONE, payment.findViewById(R.id.coupon_status).getVisibility());
    }

    @Test
    public void refundPolicyAndPayingWithoutAMode() throws Exception {
        // As the launch saves them from verify_app.
        AppPreferences.saveRefundTitle(Trip.app(), "Cancellation and refund policy");
        // The screen reads the policy from preferences, so both parts are saved before it is
        // opened.
        AppPreferences.saveRefundDescription(Trip.app(), "Cancel for free up to 24 hours before check-in.");
        PaymentDetailsActivity payment = Trip.payment("Kiran Das", "kiran@example.com", "9000000001");
        payment.findViewById(R.id.cancel_refund_policies_button).performClick();
        assertEquals("Cancel for free up to 24 hours before check-in.", Trip.dialogMessage());

        payment.findViewById(R.id.pay_now_button).performClick();
        // With no payment mode picked, Pay now shows this dialog instead.
        assertEquals("Please choose a payment method.", Trip.dialogMessage());
    }
}
