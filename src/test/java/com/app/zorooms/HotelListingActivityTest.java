/*
 * Checks the order of hotel cards on HotelListingActivity after a search, as the price toggle, the
 * location search dialog and its current-location row change it. cards reads each name and any
 * shown distance straight from the RecyclerView's child views, so only laid-out cards count; with
 * the tall screen set in Config, the tests expect all four. rows flattens the dialog's adapter
 * into strings, keeping locality names and the toString of other items such as headings. Two tests
 * alter the returned hotel objects in place to force a tie in price or in place before sorting.
 */
package com.app.zorooms;

import static com.app.zorooms.HotelSearch.searchLocation;
import static com.app.zorooms.HotelSearch.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.objects.HotelSearchResult;
import com.app.zorooms.data.objects.Localities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The results sorted by price, and by distance from a locality or the current location
 * picked in LocationSearchDialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HotelListingActivityTest {

    /**
     * Reassigned by tests that open a fresh results screen; cards always reads the latest one.
     */
    private HotelListingActivity listing;

    /** The hotel cards' names and distances as shown, top to bottom. */
    private List<String> cards() {
        // Settling first lets a pending re-sort and relayout finish before the children are read.
        settle();
        RecyclerView list = (RecyclerView) listing.findViewById(R.id.hotel_list);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView distance = (TextView) list.getChildAt(i).findViewById(R.id.distance);
            // The distance is appended after a space only when it is shown, giving for example
            // "Hotel Indigo Leaf 0.7 km" or just the name.
            cards.add(((TextView) list.getChildAt(i).findViewById(R.id.hotel_name)).getText()
                    + (distance.isShown() ? " " + distance.getText() : ""));
        }
        return cards;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Null items are skipped; Locality items give their name and anything else its
            // toString, which is how headings such as Popular and Suggestions appear.
            if (item != null) {
                rows.add(item instanceof Localities.Locality ? ((Localities.Locality) item).name : item.toString());
            }
        }
        return rows;
    }

    @Test
    public void sortsByPriceAndByDistanceFromAChosenLocalityUntilItIsCleared() throws Exception {
        // Two days out, one night, one room entry of 1.
        listing = HotelSearch.listing("Bengaluru", 2, 1, 1);
        assertEquals("Hotels in Bengaluru", ((TextView) listing.findViewById(R.id.toolbar_title)).getText().toString());
        // The order starts cheapest first, which the single price tap below reverses.
        assertEquals(Arrays.asList("Hotel Silver Oak Residency", "Forum Comfort Inn", "Hotel Indigo Leaf", "Metro Grand Suites"), cards());
        // With no locality chosen there is nothing to measure from, so the distance sort stays
        // disabled.
        assertFalse(listing.findViewById(R.id.distance_sort).isEnabled());

        listing.findViewById(R.id.price_sort).performClick();
        assertEquals(Arrays.asList("Metro Grand Suites", "Hotel Indigo Leaf", "Forum Comfort Inn", "Hotel Silver Oak Residency"), cards());

        // A locality picked by the start of its name: the list goes nearest first.
        ListView rows = searchLocation(listing, "ind");
        // The heading comes first, and "ind" matches only Indiranagar by the start of its name.
        assertEquals(Arrays.asList("Popular", "Indiranagar"), rows(rows));
        // Position and id 1 pick Indiranagar, since position 0 is the Popular heading.
        rows.performItemClick(null, 1, 1);
        settle();
        assertEquals("Indiranagar", ((TextView) listing.findViewById(R.id.locality_query)).getText().toString());
        assertTrue(listing.findViewById(R.id.distance_sort).isSelected());
        // Nearest first from Indiranagar, from 0.7 km up to 5.6 km.
        assertEquals(Arrays.asList("Hotel Indigo Leaf 0.7 km", "Metro Grand Suites 3.7 km", "Hotel Silver Oak Residency 5.4 km", "Forum Comfort Inn 5.6 km"), cards());

        // Back to price, still showing the distances.
        listing.findViewById(R.id.price_sort).performClick();
        // This is the cheapest-first order again, now with each card keeping its distance.
        assertEquals(Arrays.asList("Hotel Silver Oak Residency 5.4 km", "Forum Comfort Inn 5.6 km", "Hotel Indigo Leaf 0.7 km", "Metro Grand Suites 3.7 km"), cards());

        // Clearing the locality goes back to the cheapest first and turns the distance sort off.
        listing.findViewById(R.id.price_sort).performClick();
        // The tap just above flips the order to dearest first, so the check below shows that
        // clearing alone restores cheapest first.
        listing.findViewById(R.id.clear_query).performClick();
        assertEquals("", ((TextView) listing.findViewById(R.id.locality_query)).getText().toString());
        assertFalse(listing.findViewById(R.id.distance_sort).isEnabled());
        // startsWith allows the card to carry a distance or not after clearing.
        assertTrue(cards().get(0).startsWith("Hotel Silver Oak Residency"));
    }

    @Test
    public void theCurrentLocationIsOfferedNearTheCityOnly() throws Exception {
        listing = HotelSearch.listing("Bengaluru", 2, 1, 1);
        // With no saved location, an empty query lists the heading and the three localities, and
        // no current-location row.
        assertEquals(Arrays.asList("Popular", "Koramangala", "Indiranagar", "MG Road"), rows(searchLocation(listing, "")));

        // Saved at launch, a location in Bengaluru: its row comes first and sorts from there.
        AppPreferences.saveUserLatitude(listing, 12.95);
        AppPreferences.saveUserLongitude(listing, 77.60);
        // A fresh search and screen are built after saving, and the new screen then offers the
        // saved point.
        listing = HotelSearch.listing("Bengaluru", 2, 1, 1);
        ListView rows = searchLocation(listing, "");
        assertEquals("Current location", rows(rows).get(0));
        // A query that matches no locality leaves the current location and no locality.
        ((EditText) rows.getRootView().findViewById(R.id.search_query)).setText("xyz");
        // Lets the filter run on the new text before the rows are read.
        settle();
        assertEquals("Current location", rows(rows).get(0));
        assertFalse(rows(rows).contains("Koramangala"));
        // Position 0 is the current-location row, which stays even when no locality matches.
        rows.performItemClick(null, 0, 0);
        settle();
        assertEquals("Current location", ((TextView) listing.findViewById(R.id.locality_query)).getText().toString());
        // Distances are measured from the saved 12.95, 77.60, nearest first.
        assertEquals(Arrays.asList("Forum Comfort Inn 1.8 km", "Hotel Silver Oak Residency 2.7 km", "Metro Grand Suites 2.9 km", "Hotel Indigo Leaf 5.1 km"), cards());
    }

    @Test
    public void aPlaceFoundByNameSortsByDistanceFromIt() throws Exception {
        listing = HotelSearch.listing("Mumbai", 2, 1, 1);
        // The order is recorded before any search, so an empty pick can be shown to leave it
        // unchanged.
        List<String> order = cards();

        // Places finds nothing by this name: a bare heading, nothing to pick, the order stays.
        final ListView none = searchLocation(listing, "Charminar");
        // The Places reply arrives asynchronously; the test waits for the heading before checking
        // that nothing else follows it.
        Jobs.idleUntil(() -> rows(none).contains("Suggestions"));
        assertEquals(Arrays.asList("Suggestions"), rows(none));
        // Back closes the dialog with no pick, so the cards must keep the recorded order.
        none.getRootView().findViewById(R.id.back_button).performClick();
        assertEquals(order, cards());

        final ListView rows = searchLocation(listing, "juhu");
        Jobs.idleUntil(() -> rows(rows).contains("Juhu Beach, Juhu Tara Road, Juhu, Mumbai"));
        // The position is looked up from rows, so the click hits the place whatever headings come
        // before it.
        rows.performItemClick(null, rows(rows).indexOf("Juhu Beach, Juhu Tara Road, Juhu, Mumbai"), 0);
        final TextView locality = (TextView) listing.findViewById(R.id.locality_query);
        // The locality bar shows only the place name, not the full address text of the row.
        Jobs.idleUntil(() -> locality.getText().toString().equals("Juhu Beach"));
        assertTrue(listing.findViewById(R.id.distance_sort).isSelected());
        // Nearest first from the picked place, from 3.9 km up to 20.0 km.
        assertEquals(Arrays.asList("Linking Road Residency 3.9 km", "Chakala Business Inn 4.1 km",
                "Hotel Marol Heights 6.2 km", "Causeway Heritage Hotel 20.0 km"), cards());
    }

    @Test
    public void hotelsAtTheSamePriceStayNearestFirst() throws Exception {
        listing = HotelSearch.listing("Bengaluru", 2, 1, 1);
        // Say the server priced Silver Oak and Indigo Leaf the same.
        for (HotelSearchResult.HotelResult result : listing.getHotels()) {
            // Ids 101 and 103 are the two hotels the comment names; both totals become 1500.0 to
            // force a price tie.
            if (result.id == 101 || result.id == 103) {
                result.total = 1500.0;
            }
        }
        ListView rows = searchLocation(listing, "ind");
        rows.performItemClick(null, 1, 1);
        settle();
        // The first price tap after the pick gives cheapest first, and the tied pair is ordered by
        // distance, 0.7 km before 5.4 km.
        listing.findViewById(R.id.price_sort).performClick();
        assertEquals("Hotel Indigo Leaf 0.7 km", cards().get(0));
        listing.findViewById(R.id.price_sort).performClick();
        // Dearest first, yet the tied pair is still Indigo Leaf before Silver Oak, so the tie
        // keeps nearest first in both directions rather than reversing.
        assertEquals(Arrays.asList("Metro Grand Suites 3.7 km", "Forum Comfort Inn 5.6 km", "Hotel Indigo Leaf 0.7 km", "Hotel Silver Oak Residency 5.4 km"), cards());
    }

    @Test
    public void hotelsAtTheSamePlaceKeepTheirOrderWhenSortedAgain() throws Exception {
        listing = HotelSearch.listing("Bengaluru", 2, 1, 1);
        // Say the server placed Forum Comfort Inn at Silver Oak's address.
        List<HotelSearchResult.HotelResult> hotels = listing.getHotels();
        // Copying index 0's coordinates onto index 1 makes both cards exactly as far from any
        // point.
        hotels.get(1).hotel.latitude = hotels.get(0).hotel.latitude;
        hotels.get(1).hotel.longitude = hotels.get(0).hotel.longitude;
        searchLocation(listing, "ind").performItemClick(null, 1, 1);
        List<String> order = cards();
        // The same locality picked again sorts again: the two equally far stay as they were.
        searchLocation(listing, "ind").performItemClick(null, 1, 1);
        // A stable sort keeps the equally distant pair in the order they already had.
        assertEquals(order, cards());
    }
}
