/*
 * Opens a hotel's details screen through the HotelSearch helpers with a saved user location, a
 * faked GPS fix and location permission granted or withheld. It then reads the ride estimate, the
 * product dialog and the intents that a product click starts. openDetails must run first in each
 * test, because it sets the preferences and location shadows before the activity is created, and
 * the other helpers read the activity it stores. A stay from the next day shows estimates, while a
 * stay three days out hides the estimate.
 */
package com.app.zorooms.utils;

import static com.app.zorooms.HotelSearch.settle;
import static com.app.zorooms.HotelSearch.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.zorooms.HotelDetailActivity;
import com.app.zorooms.HotelSearch;
import com.app.zorooms.Jobs;
import com.app.zorooms.R;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.dialogfragments.SelectUberDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Ride time and fare estimates on a hotel's details, the products and the ride link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class UberRideManagerTest {

    /**
     * This is the details activity created by openDetails and used by estimate and products.
     */
    private HotelDetailActivity details;

    /**
     * Silver Oak's details for a stay from the given day, the user saved at launch near Koramangala
     * and the device now at the given point, its location allowed to the app beforehand or not.
     */
    private void openDetails(int inDays, double latitude, double longitude, boolean allowed) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The saved location, 12.95 and 77.60, becomes the pickup point of the mobile-site link,
        // where 77.60 is written as 77.6.
        AppPreferences.saveUserLatitude(app, 12.95);
        AppPreferences.saveUserLongitude(app, 77.60);
        if (allowed) {
            // When permission is granted before the activity starts, it does not ask for it;
            // without the grant it starts a permission request, as farFromAnyCarThereIsNoCab
            // shows.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The provider must be enabled and hold a last known fix so the activity can read this
        // point as the device's position.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        details = HotelSearch.details(HotelSearch.listing("Bengaluru", inDays, 1, 1), "Hotel Silver Oak Residency");
    }

    private String estimate() throws Exception {
        final TextView estimate = (TextView) details.findViewById(R.id.estimated_time);
        // The estimate is filled in asynchronously, so this waits until the placeholder text is
        // replaced and then returns the final text.
        Jobs.idleUntil(() -> !estimate.getText().toString().equals("Looking for cabs…"));
        return estimate.getText().toString();
    }

    private ListView products() {
        // Clicking get_uber shows SelectUberDialog, tagged with its class name. settle lets the
        // fragment transaction finish before the lookup below.
        details.findViewById(R.id.get_uber).performClick();
        settle();
        return (ListView) ((SelectUberDialog) details.getSupportFragmentManager()
                .findFragmentByTag(SelectUberDialog.class.getName())).getDialog().findViewById(R.id.product_list);
    }

    @Test
    public void showsThePickupTimeAndTheProductsAndLinksToARide() throws Exception {
        openDetails(1, 12.95, 77.60, true);
        // The nearest car: uberGO's 180 s plus 30 s a km from the centre, 74 s here.
        assertEquals("Pickup in 4 min", estimate());
        ListView products = products();
        // The adapter holds three products, but the rows are read only after the list has laid out
        // all three children.
        assertEquals(3, products.getAdapter().getCount());
        final ListView list = products;
        Jobs.idleUntil(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("uberGO", "Pickup in 4 min", "₹80-97"), texts(products.getChildAt(0)));
        assertEquals(Arrays.asList("uberXL", "Pickup in 8 min", "₹151-189"), texts(products.getChildAt(2)));

        // Without the Uber app, the mobile site from the saved location to the hotel.
        products.performItemClick(products.getChildAt(0), 0, 0);
        // With the Uber app not installed, a click opens the mobile site, with the pickup from the
        // saved preferences and the dropoff at the hotel's coordinates. The name and address are
        // percent-encoded, so spaces become %20.
        assertEquals("https://m.uber.com/sign-up?client_id=YOUR_UBER_CLIENT_ID&product_id=0b4f8e8e-2a55-4c39-9f3b-1c5e0d0a7a01"
                + "&pickup_latitude=12.95&pickup_longitude=77.6&dropoff_latitude=12.9345&dropoff_longitude=77.619"
                + "&dropoff_nickname=Hotel%20Silver%20Oak%20Residency&dropoff_address=No.%2048,%205th%20Block",
                shadowOf(details).getNextStartedActivity().getDataString());

        // With it, the app, picking up where the user is.
        PackageInfo uber = new PackageInfo();
        // Installing the package and registering a launcher activity for it lets the activity find
        // the Uber app as installed and launchable.
        uber.packageName = "com.ubercab";
        shadowOf(details.getPackageManager()).installPackage(uber);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.ubercab";
        launcher.activityInfo.name = "com.ubercab.RootActivity";
        shadowOf(details.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.ubercab"), launcher);
        settle();
        // The dialog is opened again, so this click is handled after the app has been installed.
        products = products();
        products.performItemClick(products.getChildAt(1), 1, 1);
        Intent ride = shadowOf(details).getNextStartedActivity();
        assertEquals("com.ubercab", ride.getComponent().getPackageName());
        // The deep link names the pickup as my_location instead of coordinates, and the dropoff
        // fields use bracketed keys.
        assertEquals("uber://?action=setPickup&client_id=YOUR_UBER_CLIENT_ID&product_id=0b4f8e8e-2a55-4c39-9f3b-1c5e0d0a7a02"
                + "&pickup=my_location&dropoff[latitude]=12.9345&dropoff[longitude]=77.619"
                + "&dropoff[nickname]=Hotel%20Silver%20Oak%20Residency&dropoff[formatted_address]=No.%2048,%205th%20Block",
                ride.getDataString());
    }

    @Test
    public void farFromAnyCarThereIsNoCab() throws Exception {
        // The device is in Chennai, where no cars run; the app asks for its location first.
        openDetails(1, 13.08, 80.27, false);
        // Because permission was not granted, the activity starts the system permission request.
        // Robolectric records it as a started activity whose extra lists the permissions asked
        // for.
        Intent ask = shadowOf(details).getNextStartedActivity();
        assertTrue(Arrays.asList(ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This grants the permission and then delivers the user's answer by calling the callback
        // with the activity's request code.
        details.onRequestPermissionsResult(HotelDetailActivity.MY_PERMISSIONS_REQUEST_ACCESS_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The device point near Chennai has no car in range, so the estimate ends as "No cab
        // available".
        assertEquals("No cab available", estimate());
    }

    @Test
    public void forALaterStayItOnlyTellsThatRidesCanBeHad() throws Exception {
        openDetails(3, 12.95, 77.60, true);
        // For a stay three days out the estimate view is hidden entirely.
        assertEquals(View.GONE, details.findViewById(R.id.estimated_time).getVisibility());
        details.findViewById(R.id.get_uber).performClick();
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
