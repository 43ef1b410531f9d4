/*
 * Tests the forgot password screen against the stub server. A known email gets a reset link by
 * email and the screen closes. An unknown email shows the server's message in an alert. An empty
 * email is refused by the field's error. setUp resets the app's singletons before building each
 * screen.
 */
package com.app.zorooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Forgot password.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    private ForgotPasswordActivity screen;
    private EditText email;

    @Before
    public void setUp() throws Exception {
        AccountJobs.fresh();
        screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        email = (EditText) screen.findViewById(R.id.email);
    }

    @Test
    public void resetLinkIsMailedAndTheScreenCloses() throws Exception {
        email.setText("asha@example.com");
        screen.findViewById(R.id.send_button).performClick();
        // Finishing is the sign of success. The toast and the email are checked only after it.
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(screen.getString(R.string.reset_link_sent), ShadowToast.getTextOfLatestToast());
        // The reset email must contain the reset-password path.
        assertTrue(Jobs.server().lastEmail("asha@example.com").contains("reset-password/"));
    }

    @Test
    public void unknownEmailShowsTheServersMessage() throws Exception {
        email.setText("nobody@example.com");
        screen.findViewById(R.id.send_button).performClick();
        assertEquals("There is no account with this email", AccountJobs.awaitAlert());
        // After the server's refusal the screen stays open, so the email can be corrected.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emptyEmailIsRefused() {
        // The email field is left empty here.
        screen.findViewById(R.id.send_button).performClick();
        assertEquals(screen.getString(R.string.email_id_can_not_empty), email.getError().toString());
        assertFalse(screen.isFinishing());
    }
}
