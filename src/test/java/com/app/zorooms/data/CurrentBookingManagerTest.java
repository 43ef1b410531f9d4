/*
 * Drops the booking manager's singleton to stand for a process restart, either by clearing its
 * static field through reflection or through AccountJobs.fresh, then checks what getInstance reads
 * back. It covers a full search with a picked hotel (ride flags, city, occupancies, hotel and
 * results), a city set before any rooms, and saved data that cannot be parsed, which leaves a
 * manager with no city.
 */
package com.app.zorooms.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.app.zorooms.AccountJobs;
import com.app.zorooms.HotelSearch;
import com.app.zorooms.Jobs;
import com.app.zorooms.data.objects.Cities;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The booking in progress outlives the process: it is saved as it changes and read back at the
 * next start.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentBookingManagerTest {

    @Test
    public void theRideFlagsComeBackAfterARestart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The user is in Chennai: rides run in Bengaluru, but not from there to it.
        AppPreferences.saveUserLatitude(app, 13.08);
        AppPreferences.saveUserLongitude(app, 80.27);
        HotelSearch.search("Bengaluru", 1, 2, 1, 3);
        final CurrentBookingManager searched = CurrentBookingManager.getInstance(app);
        // The ride flags are set once the search has returned, so the test waits until the flag
        // for the user's own position reads false.
        Jobs.idleUntil(() -> !searched.isUberAvailableForMeInCity());
        // Picking a hotel saves the booking.
        searched.setHotel(searched.getFilteredHotel().get(2));
        int picked = searched.getHotel().id;

        // The process dies; the next start reads the saved booking.
        Field instance = CurrentBookingManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Nulling the static field drops the singleton, so the next getInstance builds a new
        // manager from the saved booking.
        instance.set(null, null);
        CurrentBookingManager booking = CurrentBookingManager.getInstance(app);
        // Both flags survive: rides run in the city, but not for this user's position.
        assertFalse(booking.isUberAvailableForMeInCity());
        assertTrue(booking.isUberAvailableInCity());
        assertEquals("Bengaluru", booking.getCity().name);
        assertEquals("[1,1,1]", booking.getOccupancyArray());
        assertEquals(picked, booking.getHotel().id.intValue());
        // The search's result list is saved as well, not only the picked hotel.
        assertEquals(4, booking.getFilteredHotel().size());
    }

    @Test
    public void aCityPickedBeforeTheRoomsComesBackAfterARestart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AccountJobs.fresh();
        Cities.City goa = new Cities.City();
        goa.name = "Goa";
        goa.latitude = "15.49";
        goa.longitude = "73.82";
        // Only a city is set here, with no dates or rooms.
        CurrentBookingManager.getInstance(app).setCity(goa);

        // A second fresh start stands for the restart; the city read afterwards must come from the
        // saved booking.
        AccountJobs.fresh();
        assertEquals("Goa", CurrentBookingManager.getInstance(app).getCity().name);
    }

    @Test
    public void anUnreadableSavedBookingStartsANewOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AccountJobs.fresh();
        // occupancies holds a word instead of a list of numbers, so the saved booking cannot be
        // read and the manager starts with no city.
        AppPreferences.saveBookingData(app, "{\"occupancies\":\"two\"}");
        assertNull(CurrentBookingManager.getInstance(app).getCity());
    }
}
