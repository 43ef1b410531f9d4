/*
 * Drives SignInActivity against the stub server's seed accounts and checks where each sign-in
 * leads. A verified user closes the screen, an unverified mobile is sent an OTP and goes to
 * verify, and an account with no mobile goes to the profile. A malformed email or a refused
 * password keeps the screen open. signIn types into the form and taps the button, and awaitFinish
 * waits with Jobs.idleUntil until the screen finishes. The token tests go through
 * AccountJobs.facebookReturns and read the request body the server got. One test checks the loader
 * drawable on its own, counting the frames it asks to draw.
 */
package com.app.zorooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;

import com.app.zorooms.data.UserManager;
import com.app.zorooms.widgets.ZoLoaderDrawable;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign in with email and password; Facebook sign-in from the token on.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /**
     * A new screen for each test, built after AccountJobs.fresh has run.
     */
    private SignInActivity screen;

    @Before
    public void setUp() throws Exception {
        AccountJobs.fresh();
        screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    private void signIn(String email, String password) {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        // Any request goes out on this tap and its reply comes later, so callers wait for the
        // outcome.
        screen.findViewById(R.id.login_button).performClick();
    }

    private void awaitFinish() throws Exception {
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    @Test
    public void theLoaderStartedTwiceStopsAtOnce() {
        ZoLoaderDrawable loader = new ZoLoaderDrawable(100, 0xff0000ff);
        // A one-element array lets the anonymous callback count invalidations.
        final int[] frames = new int[1];
        Drawable.Callback callback = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                frames[0]++;
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        };
        loader.setCallback(callback);
        // Starting twice and then stopping once must leave nothing running; the second start must
        // not leave an extra animation behind.
        loader.startAnimation();
        loader.startAnimation();
        loader.stopAnimation();
        // A frame at a time, for a second.
        for (int i = 0; i < 60; i++) {
            // Sixty steps of 16 ms give 960 ms of looper time in which a running animation would
            // invalidate.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Zero invalidations shows the single stop cancelled what both starts set going.
        assertEquals(0, frames[0]);
        // Stopping leaves the drawable's callback in place.
        assertSame(callback, loader.getCallback());
    }

    @Test
    public void verifiedUserIsSignedInAndTheScreenCloses() throws Exception {
        signIn("asha@example.com", "asha1234");
        awaitFinish();
        assertEquals(screen.getString(R.string.login_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The user that UserManager stores carries the name and the ZoCash the server returned;
        // zocash is compared as a string.
        assertEquals("Asha Rao", UserManager.getInstance(screen).getUser().name);
        assertEquals("250", UserManager.getInstance(screen).getUser().zocash);
    }

    @Test
    public void unverifiedMobileIsSentAnOtpAndGoesToVerify() throws Exception {
        signIn("rohan@example.com", "rohan1234");
        Intent next = AccountJobs.nextStarted(screen);
        assertEquals(PhoneVerificationActivity.class.getName(), next.getComponent().getClassName());
        // The mobile passed on is the account's own, and the server must hold an OTP for it.
        assertEquals("9811122233", next.getStringExtra("phone.number"));
        assertNotNull(Jobs.server().lastOtp("9811122233"));
        assertEquals(screen.getString(R.string.successfully_sent_otp), ShadowToast.getTextOfLatestToast());
        // Sign-in finishes itself as it hands over to verification.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noMobileGoesToTheProfileToAddOne() throws Exception {
        signIn("meera@example.com", "meera1234");
        assertEquals(UserProfileActivity.class.getName(), AccountJobs.nextStarted(screen).getComponent().getClassName());
        // The user is signed in even though the account has no mobile.
        assertTrue(UserManager.getInstance(screen).isLoggedIn());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        signIn("asha@example.com", "asha9999");
        assertEquals("The email or password is not correct", AccountJobs.awaitAlert());
        // A refused password stores no user.
        assertFalse(UserManager.getInstance(screen).isLoggedIn());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void malformedEmailIsRefusedBeforeSending() throws Exception {
        // Counts the requests before the tap, so any request the tap sent would show as a
        // difference.
        int sent = Jobs.server().requests().size();
        signIn("asha@example", "asha1234");
        assertEquals(screen.getString(R.string.email_id_not_valid), ((EditText) screen.findViewById(R.id.email)).getError().toString());
        // A real-time pause, since a request would reach the stub server apart from the looper;
        // the count must not have grown.
        Thread.sleep(200);
        assertEquals(sent, Jobs.server().requests().size());
        // The links below the form.
        screen.findViewById(R.id.forgot_password).performClick();
        // getNextStartedActivity pops each started intent, so each link is checked right after its
        // tap.
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.new_user).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookNewUserIsSignedUpAndSentToAddAMobile() throws Exception {
        // The request count before the token comes back, so awaitRequest searches only the
        // requests that follow.
        int sent = Jobs.server().requests().size();
        AccountJobs.facebookReturns(screen, "FB-TOKEN-VIKRAM");
        assertEquals(UserProfileActivity.class.getName(), AccountJobs.nextStarted(screen).getComponent().getClassName());
        // The token must appear in the sign-up request body the server recorded.
        assertTrue(AccountJobs.awaitRequest(sent, "POST /api.hotel-app.example/facebook-signup/").contains("FB-TOKEN-VIKRAM"));
        // The signed-up user carries the email the server returned for this token.
        assertEquals("vikram@example.com", UserManager.getInstance(screen).getUser().email);
    }

    @Test
    public void facebookTokenTheServerRefusesShowsItsMessage() throws Exception {
        AccountJobs.facebookReturns(screen, "FB-TOKEN-FORGED");
        // A refused token shows the server's message and signs nobody in.
        assertEquals("Facebook sign-in failed: the access token is not valid", AccountJobs.awaitAlert());
        assertFalse(UserManager.getInstance(screen).isLoggedIn());
    }
}
