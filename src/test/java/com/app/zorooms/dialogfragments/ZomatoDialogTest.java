/*
 * Opens the nearby-restaurants dialog from a hotel's details screen. It checks the list the stub
 * server returns for the hotel's coordinates, that a tapped row opens its web link, that a
 * recreated screen brings the dialog back with its list, and the empty message when nothing is
 * near. The restaurants helper is the shared path: tap, find the dialog by its class-name tag,
 * wait for the progress bar to go, then settle the views. The tall screen qualifier gives the list
 * room to lay out all three rows, which getChildAt relies on.
 */
package com.app.zorooms.dialogfragments;

import static com.app.zorooms.HotelSearch.settle;
import static com.app.zorooms.HotelSearch.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.app.zorooms.HotelDetailActivity;
import com.app.zorooms.HotelListingActivity;
import com.app.zorooms.HotelSearch;
import com.app.zorooms.Jobs;
import com.app.zorooms.R;
import com.app.zorooms.data.objects.HotelSearchResult;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The restaurants near the hotel, from its details screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ZomatoDialogTest {

    /**
     * The details screen the current test works on; each test sets it before calling restaurants.
     */
    private HotelDetailActivity details;

    private Dialog restaurants() throws Exception {
        details.findViewById(R.id.nearby_restaurant).performClick();
        settle();
        final Dialog dialog = ((ZomatoDialog) details.getSupportFragmentManager().findFragmentByTag(ZomatoDialog.class.getName())).getDialog();
        // The list is filled once the progress bar is hidden; the settle that follows lets the
        // list lay out its rows.
        Jobs.idleUntil(() -> dialog.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        settle();
        return dialog;
    }

    @Test
    public void listsTheRestaurantsNearestFirstAndOpensOne() throws Exception {
        details = HotelSearch.details(HotelSearch.listing("Bengaluru", 3, 1, 1), "Hotel Silver Oak Residency");
        ListView list = (ListView) restaurants().findViewById(R.id.restaurants);
        // Three restaurants near the hotel, nearest first, at 0.5 Km.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("Spice Route Biryani House",
                "Biryani, Andhra, North Indian", "0.5 Km", "Rs. 700 for two", "4.5")));
        assertTrue(texts(list.getChildAt(2)).contains("St Marks Coffee Room"));
        // The request carries the hotel's latitude and longitude.
        assertTrue(Jobs.server().requests().toString().contains("/v1/search.json/near?lat=12.9345&lon=77.619"));

        // Tapping the first row starts a view intent for that restaurant's link.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://zoma.to/r/16774318", open.getDataString());
    }

    @Test
    public void keepsItsRestaurantsWhenTheScreenTurns() throws Exception {
        Intent intent = HotelSearch.details(HotelSearch.listing("Bengaluru", 3, 1, 1), "Hotel Silver Oak Residency").getIntent();
        ActivityController<HotelDetailActivity> screen = Robolectric.buildActivity(HotelDetailActivity.class, intent).setup();
        details = screen.get();
        restaurants();
        Bundle state = new Bundle();
        // Saves the state and tears the screen down as a configuration change would, then builds a
        // new one from that state; the dialog fragment is found again by its tag.
        screen.saveInstanceState(state).pause().stop().destroy();
        details = Robolectric.buildActivity(HotelDetailActivity.class, intent).setup(state).get();
        settle();
        Dialog dialog = ((ZomatoDialog) details.getSupportFragmentManager().findFragmentByTag(ZomatoDialog.class.getName())).getDialog();
        // The restored dialog's list may be filled later, so the test waits for its adapter.
        Jobs.idleUntil(() -> ((ListView) dialog.findViewById(R.id.restaurants)).getAdapter() != null);
        assertEquals(3, ((ListView) dialog.findViewById(R.id.restaurants)).getAdapter().getCount());
        // The cross button dismisses the dialog.
        dialog.findViewById(R.id.cross).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withNothingNearItSaysSo() throws Exception {
        HotelListingActivity listing = HotelSearch.listing("Bengaluru", 3, 1, 1);
        // Say the hotel stood on the city's edge, more than 5 km from any restaurant.
        for (HotelSearchResult.HotelResult result : listing.getHotels()) {
            // Moving every listed hotel's latitude to 13.1 changes the point the details screen
            // sends for its search.
            result.hotel.latitude = "13.1";
        }
        details = HotelSearch.details(listing, "Forum Comfort Inn");
        Dialog dialog = restaurants();
        // The list has no rows, and the no-restaurant view is shown instead.
        assertEquals(0, ((ListView) dialog.findViewById(R.id.restaurants)).getAdapter().getCount());
        assertTrue(dialog.findViewById(R.id.no_restaurant).isShown());
    }
}
