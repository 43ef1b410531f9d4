/*
 * Checks the ZoCash page for two cases. In the first, the landing screen runs to its end and saves
 * the ZoCash policy, then a user signs in and opens the page. In the second, a guest opens the
 * page without that launch step. The Pages helpers set the user, build Home and open the page.
 */
package com.app.zorooms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ZoCash page shows the user's balance and the ZoCash policy that verifyApp saved. */
@RunWith(RobolectricTestRunner.class)
public class ZoCashPageTest {

    @Test
    public void showsBalanceAndThePolicySavedAtLaunch() throws Exception {
        Pages.user(null, null);
        shadowOf(Pages.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // Waits for the landing screen to finish, so its launch work, which saves the policy, is
        // done before a user is set.
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return landing.isFinishing();
            }
        });
        Pages.user("meera@example.com", "meera1234");
        View page = Pages.open(Pages.home(null), HomeActivity.PAGE_ZO_CASH).getView();
        assertEquals("Rs. 100", Pages.text(page, R.id.zo_cash_balance));
        assertEquals("What is ZoCash?", Pages.text(page, R.id.zo_cash_policy_title));
        assertEquals(true, Pages.text(page, R.id.zo_cash_policy_description).startsWith("ZoCash is money in your account"));
    }

    @Test
    public void guestWithoutSavedPolicySeesNeither() throws Exception {
        // This test never runs the landing screen, so no policy is saved before the page opens.
        Pages.user(null, null);
        View page = Pages.open(Pages.home(null), HomeActivity.PAGE_ZO_CASH).getView();
        assertEquals(View.GONE, page.findViewById(R.id.zo_cash_balance_container).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.zo_cash_policy_title).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.zo_cash_policy_description).getVisibility());
    }
}
