/*
 * Drives SignUpActivity against the stub server: the form, the country-code picker dialog, the
 * local check on the mobile, the server's refusal of a taken email, and sign-up from a returned
 * token. fill types all four fields. pickCountry taps the code field, looks up the
 * SelectCountryCodeDialog by its class-name tag, searches, and taps the single match, idling the
 * looper between steps so the dialog and its filtered list can update. A successful sign-up goes
 * on to verify the mobile and sends the picked code in the request body, and a verified token
 * account closes the screen.
 */
package com.app.zorooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.zorooms.data.UserManager;
import com.app.zorooms.utils.countrycallingcode.SelectCountryCodeDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign up with the country-code picker; Facebook sign-up from the token on.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private SignUpActivity screen;

    @Before
    public void setUp() throws Exception {
        AccountJobs.fresh();
        screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    private EditText field(int id) {
        return (EditText) screen.findViewById(id);
    }

    private void fill(String name, String email, String password, String mobile) {
        field(R.id.name).setText(name);
        field(R.id.email).setText(email);
        field(R.id.password).setText(password);
        field(R.id.phone_no).setText(mobile);
    }

    /** Opens the picker from the code field, searches, and taps the only country found. */
    private void pickCountry(String query) {
        // Tapping the code field shows the picker as a dialog fragment tagged with its class name.
        screen.findViewById(R.id.phone_code).performClick();
        // Idles for 100 ms so the fragment transaction commits and the dialog exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog picker = ((SelectCountryCodeDialog) screen.getSupportFragmentManager()
                .findFragmentByTag(SelectCountryCodeDialog.class.getName())).getDialog();
        ((EditText) picker.findViewById(R.id.search_query)).setText(query);
        // The filter follows the text change, so idling lets the list update before its rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView countries = (ListView) picker.findViewById(R.id.countryCode_list);
        // The query must match exactly one country, because pickCountry taps row 0.
        assertEquals(1, countries.getAdapter().getCount());
        // The row shows the country's flag from the assets.
        assertNotNull(((ImageView) countries.getAdapter().getView(0, null, countries).findViewById(R.id.flagImageView)).getDrawable());
        // Picking the row sets the code field and closes the dialog, which is checked after the
        // next idle.
        shadowOf(countries).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(picker.isShowing());
    }

    @Test
    public void signUpWithAPickedCountryCodeGoesToVerifyTheMobile() throws Exception {
        // The field starts with +91.
        assertEquals("+91", field(R.id.phone_code).getText().toString());
        // The request count before sign-up, so awaitRequest looks only at the requests that
        // follow.
        int sent = Jobs.server().requests().size();
        // Nine digits, accepted here because the code is changed to +971 before submitting; with
        // +91 the same number is refused, as indianMobileMustHaveTenDigits shows.
        fill("Kavya Nair", "kavya@example.com", "kavya1234", "501234567");
        pickCountry("emirates");
        assertEquals("+971", field(R.id.phone_code).getText().toString());
        screen.findViewById(R.id.sign_up_button).performClick();
        Intent next = AccountJobs.nextStarted(screen);
        assertEquals(PhoneVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("501234567", next.getStringExtra("phone.number"));
        // The picked code is sent as countryCodeMobile in the JSON body.
        assertTrue(AccountJobs.awaitRequest(sent, "POST /api.hotel-app.example/usersignup/").contains("\"countryCodeMobile\":\"+971\""));
        assertNotNull(Jobs.server().lastOtp("501234567"));
        assertEquals("Kavya Nair", UserManager.getInstance(screen).getUser().name);
        // The stored user keeps the picked code.
        assertEquals("+971", UserManager.getInstance(screen).getUser().countryCodeMobile);
    }

    @Test
    public void cyprusAndGuyanaGetTheirOwnCallingCodes() {
        // Each pick replaces the code; the second search runs in a newly opened picker.
        pickCountry("cyprus");
        assertEquals("+357", field(R.id.phone_code).getText().toString());
        pickCountry("guyana");
        assertEquals("+592", field(R.id.phone_code).getText().toString());
    }

    @Test
    public void indianMobileMustHaveTenDigits() {
        // The same nine digits as the sign-up test, but with the default +91 code the local check
        // refuses them.
        fill("Kavya Nair", "kavya.nair@example.com", "kavya1234", "501234567");
        screen.findViewById(R.id.sign_up_button).performClick();
        // The error is set on the mobile field, and nobody is signed in.
        assertEquals(screen.getString(R.string.mobile_must_ten), field(R.id.phone_no).getError().toString());
        assertFalse(UserManager.getInstance(screen).isLoggedIn());
    }

    @Test
    public void takenEmailShowsTheServersMessage() throws Exception {
        // The email belongs to a seed account, so the server refuses the sign-up with its own
        // message.
        fill("Asha R", "asha@example.com", "secret12", "9000000001");
        screen.findViewById(R.id.sign_up_button).performClick();
        assertEquals("An account with this email already exists", AccountJobs.awaitAlert());
        assertFalse(UserManager.getInstance(screen).isLoggedIn());
    }

    @Test
    public void facebookSignUpOfAVerifiedAccountClosesTheScreen() throws Exception {
        // The token returned here leads to a verified account, so the screen finishes instead of
        // going on to verify.
        AccountJobs.facebookReturns(screen, "FB-TOKEN-ASHA");
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(screen.getString(R.string.sign_up_successful), ShadowToast.getTextOfLatestToast());
        assertEquals("asha@example.com", UserManager.getInstance(screen).getUser().email);
    }
}
