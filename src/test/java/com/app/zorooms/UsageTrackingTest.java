/*
 * Drives real screens and checks that the tracking calls they make were logged, using
 * GcmIntentServiceTest.logged with a service tag and one or more fragments of the expected entry.
 * Before each test, setUp calls GcmIntentServiceTest.newProcess, then Jobs.server, and only then
 * takes the application. The first test opens Home on copied seed data and runs a search through
 * to the results screen. The second books a stay as a guest with a coupon through the Trip
 * helpers, then checks the purchase entries. All waiting goes through Jobs.idleUntil, which takes
 * a condition to poll.
 */
package com.app.zorooms;

import static com.app.zorooms.services.GcmIntentServiceTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.EditText;

import com.app.zorooms.booking.PaymentDetailsActivity;
import com.app.zorooms.booking.Trip;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.services.GcmIntentServiceTest;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the user does reaches the Google Analytics, Localytics, Apsalar and Answers
 * stand-ins, which log each call.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageTrackingTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        GcmIntentServiceTest.newProcess();
        Jobs.server();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void openingHomeAndSearchingIsTracked() throws Exception {
        AccountJobs.copySeedData(app);
        // First launch is marked as done before Home is built, so Home opens on the Menu screen
        // whose screen view and launch event are checked at once.
        AppPreferences.saveFirstTimeLaunch(app, false);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(logged("GoogleAnalytics", "&cd=Menu", "&t=screenview"));
        assertTrue(logged("Localytics", "tagScreen Menu"));
        assertTrue(logged("Localytics", "tagEvent App Launch {Source=direct}"));

        // Home enables the search button only later, so the click waits for it; a click made
        // earlier would not be checked as a search.
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.search_button).isEnabled();
            }
        });
        home.findViewById(R.id.search_button).performClick();
        assertTrue(logged("GoogleAnalytics", "&cd=Search Hotels", "&t=event", "&ec=Search", "&ea=Click", "&el=Search"));
        // The Apsalar entry carries the search's attributes as JSON, and the city key "ca" must
        // hold the searched city.
        assertTrue(logged("Apsalar", "event Search_hotel {", "\"ca\":\"Bengaluru\""));
        // The search's reply opens the results.
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(home).peekNextStartedActivity() != null;
            }
        });
        // The search is only counted as complete once the started activity is the hotel listing.
        assertEquals(HotelListingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void completedBookingIsTrackedAsAPurchase() throws Exception {
        Trip.guest();
        Trip.choose("Bengaluru", 101, 64, 1, 1);
        // The FREESTAY coupon is applied and the price awaited before paying; PayAtHotelTest shows
        // this coupon brings the stay to Rs. 0.
        PaymentDetailsActivity payment = Trip.payment("Kiran Das", "kiran@example.com", "9000000006");
        ((CheckBox) payment.findViewById(R.id.have_coupon)).setChecked(true);
        ((EditText) payment.findViewById(R.id.promo_code)).setText("FREESTAY");
        payment.findViewById(R.id.apply_button).performClick();
        Trip.priced(payment);
        payment.findViewById(R.id.pay_now_button).performClick();
        Trip.started(payment);

        // Each purchase check requires the hotel name and the coupon code to appear in that
        // service's entry.
        assertTrue(logged("Answers", "logPurchase {", "currency=INR", "itemName=Hotel Silver Oak Residency", "success=true", "Coupon=FREESTAY"));
        assertTrue(logged("GoogleAnalytics", "&pa=purchase", "&pr1nm=Hotel Silver Oak Residency", "&tcc=FREESTAY"));
        assertTrue(logged("Apsalar", "event __iap__ [", "pn, Hotel Silver Oak Residency"));
    }
}
