/*
 * Drives HotelDetailActivity under Robolectric through the HotelSearch helpers. Those helpers seed
 * the database, run a search and tap a hotel card, so the screen opens from the intent that the
 * results screen starts. Each test builds its own screen into the details field and reads views by
 * id through text, so text works only after a test has assigned that field. The cases are the
 * priced and bookable hotel, the gallery, tabs, map, call and directions, a city cleared after the
 * search, a sold-out hotel, and opening by hotel id with a known and an unknown id.
 */
package com.app.zorooms;

import static com.app.zorooms.HotelSearch.settle;
import static com.app.zorooms.HotelSearch.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.zorooms.booking.BookingSummaryActivity;
import com.app.zorooms.data.CurrentBookingManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A hotel's details, opened from its card in the results or by its id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HotelDetailActivityTest {

    /**
     * Each test assigns this field before calling text, and reassigning it (as the last test does)
     * points every later text call at the new screen.
     */
    private HotelDetailActivity details;

    private String text(int id) {
        // The cast means an id on a non-TextView throws ClassCastException, and an id absent from
        // the layout fails with a NullPointerException.
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTappedHotelsPriceAndDealAndBooksIt() throws Exception {
        // Check-in three days out for two nights, with a single room entry of 1 passed through to
        // the booking manager's room list.
        details = HotelSearch.details(HotelSearch.listing("Bengaluru", 3, 2, 1), "Hotel Silver Oak Residency");
        assertEquals("Hotel Silver Oak Residency", text(R.id.title));
        assertEquals("ZoRoom Hotel Silver Oak Residency", text(R.id.hotel_name));
        assertEquals("From Rs. 1499", text(R.id.hotel_price));
        assertEquals("Rs. 1949", text(R.id.hotel_strike_out));
        assertEquals("Deal of the day: free breakfast with every booking", text(R.id.deal));
        // The regex accepts hours 10 to 19, then two-digit minutes and seconds, followed by "
        // left"; the actual text is passed as the failure message.
        assertTrue(text(R.id.deal_time_remaining), text(R.id.deal_time_remaining).matches("1\\d:\\d\\d:\\d\\d left"));
        assertEquals("No. 48, 5th Block\n\nNear Sony World Signal", text(R.id.address));

        // 2998 is 2 × 1499, the nightly "From" price times the two nights searched.
        assertEquals("Book now for Rs. 2998", text(R.id.book_button));
        details.findViewById(R.id.book_button).performClick();
        Intent book = shadowOf(details).getNextStartedActivity();
        assertEquals(BookingSummaryActivity.class.getName(), book.getComponent().getClassName());
        // The default is true, so the assertion passes only if the extra is present and set to
        // false, not if it is missing.
        assertFalse(book.getBooleanExtra("booking.for.else", true));
    }

    @Test
    public void galleryOpensFullScreenAtThePhotoAndAmenitiesMapCallAndDirectionsWork() throws Exception {
        details = HotelSearch.details(HotelSearch.listing("Bengaluru", 3, 2, 1), "Hotel Silver Oak Residency");
        ViewPager gallery = (ViewPager) details.findViewById(R.id.photo_pager);
        assertEquals(3, gallery.getAdapter().getCount());
        // The first picture comes from the picture host: a bitmap, not the loading or failure fill.
        final ImageView first = (ImageView) gallery.getChildAt(0);
        // The drawables are compared by ConstantState because getDrawable returns a fresh instance
        // per call, while drawables from the same resource share one ConstantState.
        final Drawable.ConstantState loading = details.getResources().getDrawable(R.drawable.img_room_stub).getConstantState();
        // Waits until the first page holds a bitmap that is not the stub, so the click below hits
        // a loaded photo.
        Jobs.idleUntil(() -> first.getDrawable() instanceof BitmapDrawable && first.getDrawable().getConstantState() != loading);
        gallery.setCurrentItem(1);
        // Lets the pager's scroll to page 1 finish before the page view is clicked.
        settle();
        // The pages are added in the order they are made: 0 and 1 at first, then 2.
        gallery.getChildAt(1).performClick();
        Intent photos = shadowOf(details).getNextStartedActivity();
        // The default of -1 separates a missing extra from a real position 0.
        assertEquals(1, photos.getIntExtra("position", -1));
        // The viewer is built from the captured intent, so it must hold the same three photos and
        // start on the tapped position, 1.
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, photos).setup().get();
        ViewPager fullScreen = (ViewPager) viewer.findViewById(R.id.photo_pager);
        assertEquals(3, fullScreen.getAdapter().getCount());
        assertEquals(1, fullScreen.getCurrentItem());

        TabLayout tabs = (TabLayout) details.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        // Index 3 is the last of the four tabs.
        assertEquals("ROUTE", tabs.getTabAt(3).getText().toString());
        ViewPager amenities = (ViewPager) details.findViewById(R.id.amenities_pager);
        // containsAll ignores order and extra entries, and texts collects only shown TextViews, so
        // an amenity that is present but hidden would not count.
        assertTrue(texts(amenities.getChildAt(0)).containsAll(Arrays.asList("Free Wi-Fi", "CCTV", "Room service")));

        // A one-slot array lets the anonymous callback hand back the map, since a captured local
        // must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.hotel_on_map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Runs the posted onMapReady; without this, map[0] would still be null below.
        settle();
        assertEquals(1, map[0].getMarkers().size());
        // A delta of 0 demands exact equality of the coordinate.
        assertEquals(12.9345, map[0].getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(77.619, map[0].getCameraTarget().longitude, 0);

        // The phone tap is tested with the device reporting telephony, and ACTION_DIAL is expected
        // rather than a direct call.
        shadowOf(details.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        details.findViewById(R.id.hotel_phone).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+918041101101", call.getDataString());
        details.findViewById(R.id.direction_button).performClick();
        // The longitude 77.619 appears formatted to four decimals as 77.6190.
        assertEquals("http://maps.google.com/maps?daddr=12.9345,77.6190&mode=driving", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void opensInTheBookingFlowWithNoCitySet() throws Exception {
        HotelListingActivity listing = HotelSearch.listing("Bengaluru", 3, 2, 1);
        // The city on the shared booking manager is cleared after the search but before the
        // details open, so the price must still show with no city set.
        CurrentBookingManager.getInstance(listing).setCity(null);
        details = HotelSearch.details(listing, "Hotel Silver Oak Residency");
        assertEquals("From Rs. 1499", text(R.id.hotel_price));
    }

    @Test
    public void aSoldOutHotelCantBeBooked() throws Exception {
        // Two rooms where Hotel Ajmal Palace has one.
        details = HotelSearch.details(HotelSearch.listing("New Delhi", 3, 1, 1, 1), "Hotel Ajmal Palace");
        // One room entry above the hotel's one available room leaves the button disabled with the
        // sold-out label.
        assertFalse(details.findViewById(R.id.book_button).isEnabled());
        assertEquals("Sold out", text(R.id.book_button));
        assertEquals(View.GONE, details.findViewById(R.id.deal_container).getVisibility());
    }

    @Test
    public void openedByIdItShowsTheHotelWithoutPriceOrBooking() throws Exception {
        // Only a hotel id is passed here, with no search behind it; seeded still loads the seed
        // data the lookup reads.
        Intent intent = new Intent(HotelSearch.seeded(), HotelDetailActivity.class).putExtra("hotel.id", 203);
        details = Robolectric.buildActivity(HotelDetailActivity.class, intent).setup().get();
        // The hotel loads asynchronously, so the test waits for its title before checking the
        // hidden booking views.
        Jobs.idleUntil(() -> "Linking Road Residency".equals(text(R.id.title)));
        settle();
        assertEquals(View.GONE, details.findViewById(R.id.book_button).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.hotel_price).getVisibility());
        // Clearing first makes the null check below reflect only the photo tap.
        shadowOf(details).clearNextStartedActivities();
        ((ViewPager) details.findViewById(R.id.photo_pager)).getChildAt(0).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());

        // An id that no hotel has.
        details = Robolectric.buildActivity(HotelDetailActivity.class, intent.putExtra("hotel.id", 999)).setup().get();
        // details now holds the second screen; the test waits for it to finish, since the failed
        // lookup completes asynchronously.
        Jobs.idleUntil(() -> details.isFinishing());
        assertEquals("Hotel not found", ShadowToast.getTextOfLatestToast());
    }
}
