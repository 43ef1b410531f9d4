/*
 * Robolectric tests of HotelMapFragment inside a HotelListingActivity search for Bengaluru.
 * openMap() clicks the map menu item and waits for the fragment tagged "Map" to have a view whose
 * pager holds at least one card. map() gets the GoogleMap from the child SupportMapFragment, at()
 * turns a LatLng into "lat,lng" text, and card() reads the texts of the summary card the pager has
 * in view. The tests compare the markers and the camera target with the card in view, open a hotel
 * from its card, and switch back to the list. One test also checks the nearest-first order used
 * with a locality, where price sorting is turned off.
 */
package com.app.zorooms.fragments;

import static com.app.zorooms.HotelSearch.settle;
import static com.app.zorooms.HotelSearch.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.app.zorooms.HotelDetailActivity;
import com.app.zorooms.HotelListingActivity;
import com.app.zorooms.HotelSearch;
import com.app.zorooms.Jobs;
import com.app.zorooms.R;
import com.app.zorooms.data.CurrentBookingManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The results on a map, a marker for each hotel and a pager of cards that the camera follows.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelMapFragmentTest {

    /**
     * Set by each test before openMap() is called, because openMap() and the menu clicks act on
     * it.
     */
    private HotelListingActivity listing;

    private HotelMapFragment openMap() throws Exception {
        shadowOf(listing).clickMenuItem(R.id.action_map);
        // A one-element array, because the lambda can only capture effectively final locals; the
        // assignment inside the condition stores the fragment it finds.
        final HotelMapFragment[] map = new HotelMapFragment[1];
        // The && chain stops at the first false part, so the view and the pager are read only once
        // the fragment exists, and only once its view is created.
        Jobs.idleUntil(() -> (map[0] = (HotelMapFragment) listing.getSupportFragmentManager().findFragmentByTag("Map")) != null
                && map[0].getView() != null && ((ViewGroup) map[0].getView().findViewById(R.id.hotel_pager)).getChildCount() > 0);
        return map[0];
    }

    private static GoogleMap map(HotelMapFragment fragment) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.hotels_on_map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Stores the map that the async callback delivers; the callback can run later than
                // getMapAsync returns.
                map[0] = googleMap;
            }
        });
        // Runs pending work so the callback has fired before the array is read; if it has not,
        // null is returned.
        settle();
        return map[0];
    }

    private static String at(LatLng point) {
        // For example, a LatLng of 12.9345 and 77.619 gives "12.9345,77.619", the form the
        // assertions use.
        return point.latitude + "," + point.longitude;
    }

    /** The card the pager shows, as its texts. */
    private static List<String> card(HotelMapFragment fragment) {
        ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.hotel_pager);
        // The pager can keep several HotelSummaryFragments alive (neighbouring pages), so the card
        // is picked by its "position" argument matching the current item.
        for (Fragment each : fragment.getChildFragmentManager().getFragments()) {
            if (each instanceof HotelSummaryFragment && each.getArguments().getInt("position") == pager.getCurrentItem()) {
                return texts(each.getView());
            }
        }
        // An empty list when no card matches, so contains checks fail instead of throwing.
        return new ArrayList<>();
    }

    @Test
    public void showsEveryHotelAndFollowsTheCardInView() throws Exception {
        listing = HotelSearch.listing("Bengaluru", 2, 1, 1);
        HotelMapFragment fragment = openMap();
        GoogleMap map = map(fragment);
        List<String> markers = new ArrayList<>();
        for (int i = 0; i < map.getMarkers().size(); i++) {
            markers.add(at(map.getMarkers().get(i).getPosition()));
        }
        // The Bengaluru search used here gives four hotels, one marker each.
        assertEquals(4, markers.size());
        assertTrue(markers.contains("12.9345,77.619") && markers.contains("12.9755,77.6068"));
        // The cheapest first, with the camera on it.
        assertTrue(card(fragment).toString(), card(fragment).containsAll(Arrays.asList("Hotel Silver Oak Residency", "Rs. 1499", "Free breakfast")));
        assertEquals("12.9345,77.619", at(map.getCameraTarget()));

        ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.hotel_pager);
        pager.setCurrentItem(1);
        // Lets the page change reach the fragment, so both the card and the camera have moved on
        // before the checks.
        settle();
        assertTrue(card(fragment).contains("Forum Comfort Inn"));
        assertEquals("12.9372,77.6101", at(map.getCameraTarget()));

        // The card opens that hotel's details.
        for (Fragment each : fragment.getChildFragmentManager().getFragments()) {
            if (each instanceof HotelSummaryFragment && each.getArguments().getInt("position") == 1) {
                // Clicks the card of page 1, Forum Comfort Inn; this should start the details
                // screen and set hotel 102 as the current booking's hotel.
                each.getView().findViewById(R.id.hotel_card).performClick();
            }
        }
        assertEquals(HotelDetailActivity.class.getName(), shadowOf(listing).getNextStartedActivity().getComponent().getClassName());
        assertEquals(102, CurrentBookingManager.getInstance(listing).getHotel().id.intValue());

        // Switching back to the list should put the fragment tagged "List" in place.
        shadowOf(listing).clickMenuItem(R.id.action_list);
        settle();
        assertTrue(listing.getSupportFragmentManager().findFragmentByTag("List") != null);
    }

    @Test
    public void withALocalityTheMapGoesNearestFirstAndPriceSortingIsOff() throws Exception {
        listing = HotelSearch.listing("Bengaluru", 2, 1, 1);
        // Picks the suggestion at position 1 for the "MG" locality search, then lets the results
        // reload.
        HotelSearch.searchLocation(listing, "MG").performItemClick(null, 1, 1);
        settle();
        // Price sort is clicked before the map opens. With a locality, the map still puts the
        // nearest hotel first and disables the sort button, and going back to the list enables it
        // again.
        listing.findViewById(R.id.price_sort).performClick();

        HotelMapFragment fragment = openMap();
        assertTrue(card(fragment).contains("Metro Grand Suites"));
        assertEquals("12.9755,77.6068", at(map(fragment).getCameraTarget()));
        assertFalse(listing.findViewById(R.id.price_sort).isEnabled());

        shadowOf(listing).clickMenuItem(R.id.action_list);
        settle();
        assertTrue(listing.findViewById(R.id.price_sort).isEnabled());
    }
}
