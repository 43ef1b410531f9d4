/*
 * Drives PhoneVerificationActivity against the stub server for a newly signed-up account. open
 * grants the SMS permission and builds the screen with the mobile in the phone.number extra.
 * resend taps the resend link and waits for the sent-OTP toast, so that the server's last code is
 * the one the tests read. The tests then type that code, a different one or none at all. They also
 * broadcast SMS messages as raw PDUs and check that a message from another sender leaves the field
 * empty while the app's sender fills it.
 */
package com.app.zorooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * OTP: verify, resend, and the SMS read into the field. Each test signs up a new account with
 * an unverified mobile, so that the seed accounts stay as they are.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationActivityTest {

    /**
     * The mobile of the account made in setUp; the server's lastOtp and lastSms are looked up by
     * it.
     */
    private String mobile;
    private PhoneVerificationActivity screen;
    private EditText otp;

    @Before
    public void setUp() throws Exception {
        AccountJobs.fresh();
        mobile = AccountJobs.newAccount(RuntimeEnvironment.getApplication(), false);
    }

    /** Opened as sign-in and sign-up open it, after they have had the OTP sent. */
    private void open() {
        // Granted before the activity is built, so the screen is created with the SMS permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        // The phone.number extra carries the mobile that the description and the OTP lookups use.
        screen = Robolectric.buildActivity(PhoneVerificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneVerificationActivity.class)
                        .putExtra("phone.number", mobile)).setup().get();
        otp = (EditText) screen.findViewById(R.id.otp);
    }

    private void resend() throws Exception {
        // The tests read lastOtp only after this returns, so the code they type is the one the
        // server last sent.
        screen.findViewById(R.id.resend_code).performClick();
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the success toast instead of a fixed time, because the reply from the
                // stub server takes real time.
                return screen.getString(R.string.successfully_sent_otp).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void resentOtpVerifiesTheMobile() throws Exception {
        open();
        // The description is formatted with the mobile from the extra.
        assertEquals(screen.getString(R.string.verify_phone_description, mobile),
                ((TextView) screen.findViewById(R.id.verification_desc)).getText().toString());
        resend();
        // Types the code the server last sent for this mobile.
        otp.setText(Jobs.server().lastOtp(mobile));
        screen.findViewById(R.id.verify_button).performClick();
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Finishing is the sign that verification succeeded; the result the screen set is
                // read below.
                return screen.isFinishing();
            }
        });
        assertEquals(screen.getString(R.string.number_verified), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result carries number.verified set to true.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("number.verified", false));
    }

    @Test
    public void wrongOtpShowsTheServersMessage() throws Exception {
        open();
        resend();
        // Picks a code sure to differ from the real one: 1001 when the real code is 1000,
        // otherwise 1000.
        otp.setText(Jobs.server().lastOtp(mobile).equals("1000") ? "1001" : "1000");
        screen.findViewById(R.id.verify_button).performClick();
        assertEquals("The OTP is not correct", AccountJobs.awaitAlert());
        // A refused code keeps the screen open for another try.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emptyOtpIsRefused() {
        open();
        // No code is typed, so the tap is refused with an error on the field and no request is
        // awaited.
        screen.findViewById(R.id.verify_button).performClick();
        assertEquals(screen.getString(R.string.otp_can_not_empty), otp.getError().toString());
    }

    @Test
    public void otpSmsFromTheAppsSenderFillsTheField() throws Exception {
        open();
        resend();
        // A message from another sender must leave the field empty, even though it holds a
        // four-digit number.
        receiveSms("VM-OFFERS", "Your OTP for another app is 4321");
        assertEquals("", otp.getText().toString());
        // The server's own SMS text from the app's sender; afterwards the field must hold the code
        // the server recorded.
        receiveSms("VM-ZOROOM", Jobs.server().lastSms(mobile));
        assertEquals(Jobs.server().lastOtp(mobile), otp.getText().toString());
        assertEquals(screen.getString(R.string.otp_received), ShadowToast.getTextOfLatestToast());
    }

    /** Broadcasts an SMS as the phone delivers it: a GSM SMS-DELIVER PDU from an alphanumeric sender. */
    private static void receiveSms(String sender, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The packed result begins with a byte holding its septet count, which the address field
        // does not take.
        byte[] address = GsmAlphabet.stringToGsm7BitPacked(sender);
        // No service centre; SMS-DELIVER; the sender's length in semi-octets, alphanumeric.
        pdu.write(new byte[]{0, 4, (byte) ((sender.length() * 7 + 3) / 4), (byte) 0xD0});
        // Skips that count byte. The length byte written before it counts semi-octets rounded up:
        // for the nine-character VM-ZOROOM, (9*7+3)/4 = 16.
        pdu.write(address, 1, address.length - 1);
        // Protocol 0, GSM 7-bit, a time stamp, then the text with its length in septets.
        pdu.write(new byte[]{0, 0, 0x51, 0x20, 0x71, 0x21, 0, 0, 0});
        // Written whole this time, so its leading septet count serves as the text length.
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(text));
        // Sent as the platform's SMS-received broadcast, with the PDU in the pdus extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}));
        // Runs the receiver on the main looper so the field is filled before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
