/*
 * Drives LandingActivity as Robolectric builds it and checks where it goes next and what it saves.
 * The tests cover the activity each launch starts, the seed rows and policy settings of a first
 * launch, the services started in order, and the location saved once the permission is granted.
 * Each test begins from AccountJobs.fresh and the Robolectric application. launch builds the
 * activity through its whole start-up and returns the intent that AccountJobs.nextStarted gives
 * for it. The offline test clears the active network before launching, and the location test seeds
 * the location manager before the activity asks for permission.
 */
package com.app.zorooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.database.helpers.CitiesHelper;
import com.app.zorooms.database.helpers.HotelsHelper;
import com.app.zorooms.services.RegistrationIntentService;
import com.app.zorooms.services.SyncService;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Launch and location: the splash as the launcher opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    /**
     * The Robolectric application, read again in each setUp; preferences, database helpers and
     * system-service shadows are all reached through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before the application is read, so each test starts from whatever state
        // AccountJobs.fresh leaves.
        AccountJobs.fresh();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so all of
     * its launch work has run before the next intent is read.
     */
    private Intent launch() throws Exception {
        return AccountJobs.nextStarted(Robolectric.buildActivity(LandingActivity.class).setup().get());
    }

    @Test
    public void firstLaunchCopiesSeedDataSavesPoliciesAndOpensWalkThrough() throws Exception {
        // No first-launch flag is saved here, so the landing takes its first-launch path and ends
        // on the walk-through.
        Intent next = launch();
        assertEquals(WalkThroughActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppPreferences.isFirstTimeLaunch(app));
        // Expected seed counts after the copy: 4 cities and 14 hotels.
        assertEquals(4, CitiesHelper.getInstance(app).getAllCitiesFromDatabase().size());
        assertEquals(14, HotelsHelper.getInstance(app).getAllHotelsFromDatabase().size());
        // The last sync time is stored and compared as a string, not as a number.
        assertEquals("1451606400", AppPreferences.getLastSyncTime(app));
        assertTrue(AppPreferences.isReferralProgramActive(app));
        assertEquals("Cancellation and refund policy", AppPreferences.getRefundTitle(app));
        assertEquals("What is ZoCash?", AppPreferences.getZoCashPolicyTitle(app));
        assertTrue(AppPreferences.getZoCashPolicyDescription(app).startsWith("ZoCash is money"));
        // The background sync is started with the check, after the push registration.
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // getNextStartedService pops started services in order, so this second call sees the one
        // started after the registration service.
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void laterLaunchOpensHomeWithTheCheckedType() throws Exception {
        // Marking the walk-through as seen before the launch sends the landing to Home instead.
        AppPreferences.saveFirstTimeLaunch(app, false);
        Intent next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The type extra is present but empty here, whereas the offline launch leaves it out
        // altogether.
        assertEquals("", next.getStringExtra("type"));
        // Not a first launch: the database is left as it was.
        assertEquals(0, CitiesHelper.getInstance(app).getAllCitiesFromDatabase().size());
    }

    @Test
    public void offlineLaunchSkipsTheCheckAndStillOpensHome() throws Exception {
        AppPreferences.saveFirstTimeLaunch(app, false);
        // A null active network info makes the app see no connection; it is set before the
        // activity is built.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Without the check, the type extra is not put and the referral flag stays false.
        assertFalse(next.hasExtra("type"));
        assertFalse(AppPreferences.isReferralProgramActive(app));
        // No check with the server and no sync: only the push registration is started.
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Null means no service was started after the registration, so no SyncService.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void locationGrantedAtTheAskSavesItAndTheNearestCity() throws Exception {
        // Koramangala, in Bengaluru.
        setLastKnownLocation(12.9352, 77.6245);
        // Built directly rather than through launch, because the test needs the activity itself to
        // answer its permission request.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // The shadow records the last requestPermissions call, and the first permission in it must
        // be fine location.
        String[] asked = shadowOf(landing).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // A delta of 0 makes this an exact check that nothing is saved while the permission is
        // pending.
        assertEquals(0.0, AppPreferences.getUserLatitude(app), 0);
        // The user reads the question while the splash draws its first frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Granting on the application shadow makes later permission checks pass; the result
        // callback alone would not change what checkSelfPermission reports.
        shadowOf(app).grantPermissions(asked);
        // Delivers the answer the system dialog would give, with the request code the activity
        // used.
        landing.onRequestPermissionsResult(LandingActivity.MY_PERMISSIONS_REQUEST_ACCESS_LOCATION, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits until a nearest city is saved; the condition relies on -1 being the value read
        // before that.
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppPreferences.getNearestCity(app) != -1;
            }
        });
        // With a tolerance of 1e-9, the saved coordinates must match the seeded fix to nine
        // decimals.
        assertEquals(12.9352, AppPreferences.getUserLatitude(app), 1e-9);
        assertEquals(77.6245, AppPreferences.getUserLongitude(app), 1e-9);
        // City id 1 is expected as the nearest to the seeded fix.
        assertEquals(1, AppPreferences.getNearestCity(app));
    }

    /**
     * Enables GPS and sets its last known fix, timed now, so a last-known lookup on that provider
     * finds these coordinates.
     */
    private void setLastKnownLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
