/*
 * Tests the home screen's navigation drawer and header, for a guest and for a signed-in user, and
 * signing out. setUp clears the app's singletons and turns off first launch. open() builds
 * HomeActivity with an empty "type" extra and runs the main looper for 200 ms, so work posted at
 * startup is done before the checks. The ZoCash row is read through the adapter's NavigationItem:
 * its extraInfo holds the balance text for a user and null for a guest.
 */
package com.app.zorooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.fragments.BookingFragment;
import com.app.zorooms.fragments.BookingHistoryFragment;
import com.app.zorooms.fragments.FeedbackFragment;
import com.app.zorooms.fragments.HelpFragment;
import com.app.zorooms.fragments.InviteEarnFragment;
import com.app.zorooms.fragments.OffersFragment;
import com.app.zorooms.fragments.ZoCashFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home's drawer and header, for a guest and a user; sign out.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AccountJobs.fresh();
        app = RuntimeEnvironment.getApplication();
        // First launch is turned off before any screen is built.
        AppPreferences.saveFirstTimeLaunch(app, false);
    }

    /** Opened as the splash opens it after the check with the server. */
    private HomeActivity open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("type", "")).setup().get();
        // 200 ms of main-looper time lets delayed startup messages run before anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return home;
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static String zoCashRow(HomeActivity home) {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // The adapter item at PAGE_ZO_CASH is the ZoCash row. extraInfo is the extra text shown
        // with it.
        return ((HomeActivity.NavigationItem) drawer.getAdapter().getItem(HomeActivity.PAGE_ZO_CASH)).extraInfo;
    }

    @Test
    public void drawerOpensItsSevenPages() throws Exception {
        Jobs.signIn(app, "asha@example.com", "asha1234");
        HomeActivity home = open();
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Fragment classes in drawer order, so each index equals its row's position.
        Class<?>[] pages = {BookingFragment.class, BookingHistoryFragment.class, ZoCashFragment.class,
                InviteEarnFragment.class, OffersFragment.class, FeedbackFragment.class, HelpFragment.class};
        assertEquals(pages.length, drawer.getAdapter().getCount());
        // Clicking from the last row to the first changes the page on every click and ends on
        // booking.
        for (int position = pages.length - 1; position >= 0; position--) {
            shadowOf(drawer).performItemClick(position);
            // 100 ms lets each click's fragment transaction commit before the content frame is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(pages[position], home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        }
        // Back from another page returns to booking first.
        shadowOf(drawer).performItemClick(HomeActivity.PAGE_HELP);
        home.onBackPressed();
        assertTrue(home.getCurrentFragment() instanceof BookingFragment);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void guestHeaderOffersSignInAndSignUp() throws Exception {
        HomeActivity home = open();
        assertEquals(app.getString(R.string.guest), text(home, R.id.user_name));
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_buttons).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.sign_out_button).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.user_email_id).getVisibility());
        // A guest has no balance, so the row's extra text is null.
        assertNull(zoCashRow(home));
        home.findViewById(R.id.login_button).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.sign_up_button).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.user_profile).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Booking history needs an account: the guest is sent to sign in, the page stays.
        shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(HomeActivity.PAGE_BOOKING_HISTORY);
        assertEquals(SignInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.getCurrentFragment() instanceof BookingFragment);
    }

    @Test
    public void userHeaderShowsTheAccountAndSignOutMakesAGuest() throws Exception {
        Jobs.signIn(app, "asha@example.com", "asha1234");
        // The count is taken before open(), so the awaits below only match requests made by this
        // screen.
        int sent = Jobs.server().requests().size();
        final HomeActivity home = open();
        assertEquals("Asha Rao", text(home, R.id.user_name));
        assertEquals("asha@example.com", text(home, R.id.user_email_id));
        assertEquals(View.GONE, home.findViewById(R.id.login_buttons).getVisibility());
        // The balance is shown as "250".
        assertEquals("250", zoCashRow(home));
        // The header's profile is reloaded from the server with the session.
        AccountJobs.awaitRequest(sent, "GET /api.hotel-app.example/userprofile/");
        home.findViewById(R.id.user_profile).performClick();
        assertEquals(UserProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Sign out.
        home.findViewById(R.id.sign_out_button).performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.logout_warning), ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // Sign out goes through the warning dialog. Its positive button confirms.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A few frames: the click's messages wait behind the next frame's layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(UserManager.getInstance(app).isLoggedIn());
        // The stored user data is emptied as well as the in-memory login.
        assertEquals("", AppPreferences.getUserData(app));
        assertEquals(app.getString(R.string.guest), text(home, R.id.user_name));
        assertEquals(View.GONE, home.findViewById(R.id.sign_out_button).getVisibility());
        assertNull(zoCashRow(home));
        // The logout request is sent asynchronously, so it is waited for after the header has
        // already shown the guest.
        AccountJobs.awaitRequest(sent, "POST /api.hotel-app.example/logout/");
    }
}
