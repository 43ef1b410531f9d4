/*
 * Opens the offers page from Home's drawer against the stub server and checks the list, an offer's
 * dialog and copying its coupon, then how a missing expiry and a lost connection are shown. setUp
 * starts the server and signs out any user left from an earlier test. Pages.home marks the
 * walk-through as seen and builds Home, and Pages.open taps the drawer item and waits until the
 * page has a view. The tests treat a non-null adapter as the sign that the offers have arrived, so
 * they wait for it with Jobs.idleUntil before reading rows, and wait again for the dialog after a
 * row is tapped.
 */
package com.app.zorooms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.app.zorooms.data.objects.Offers;
import com.app.zorooms.fragments.OffersFragment;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The offers page, an offer's details, copying its coupon. */
@RunWith(RobolectricTestRunner.class)
public class OffersPageTest {

    @Before
    public void setUp() throws Exception {
        // A null email means nobody is signed in, so the page loads as a guest.
        Pages.user(null, null);
    }

    @Test
    public void listsCurrentOffersAndCopiesACoupon() throws Exception {
        HomeActivity home = Pages.home(null);
        // Pages.open returns the current fragment cast to the type asked for; a wrong page index
        // fails at this assignment with a ClassCastException.
        OffersFragment page = Pages.open(home, HomeActivity.PAGE_OFFERS);
        final ListView list = (ListView) page.getView().findViewById(R.id.offers_list);
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // The expired MONSOON15 is not on offer.
        assertEquals(2, list.getAdapter().getCount());
        // Binds row 0 with no convert view, so the text read comes fresh from the first offer.
        View card = list.getAdapter().getView(0, null, list);
        assertEquals("20% off your stay", Pages.text(card, R.id.offer_title));
        assertEquals("Valid till 31 December, 2030", Pages.text(card, R.id.valid_till));
        assertEquals("ZOFIRST", Pages.text(card, R.id.use_code));

        // Taps the second row, which opens that offer's details as a dialog;
        // ShadowDialog.getLatestDialog stays null until the dialog shows.
        shadowOf(list).performItemClick(1);
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Flat Rs 300 off", Pages.text(dialog, R.id.offer_title));
        assertEquals("Valid on bookings of Rs 2000 or more. One coupon per booking.", Pages.text(dialog, R.id.offer_details));
        // Tapping the code copies it to the clipboard and shows a toast, and both are checked
        // below.
        dialog.findViewById(R.id.coupon_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FLAT300", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Coupon code copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOfferWithNoExpiryHidesItsValidTillLine() throws Exception {
        final ListView list = (ListView) Pages.open(Pages.home(null), HomeActivity.PAGE_OFFERS).getView().findViewById(R.id.offers_list);
        Jobs.idleUntil(() -> list.getAdapter() != null);
        ((Offers.Offer) list.getAdapter().getItem(1)).expire = null;
        // Clearing expire on the adapter's own item and then binding row 1 again shows that a row
        // with no expiry hides valid_till.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.valid_till).getVisibility());
        // The dialog for the same item is built from the now-null expiry, so its valid_till line
        // is hidden too.
        shadowOf(list).performItemClick(1);
        Jobs.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Flat Rs 300 off", Pages.text(dialog, R.id.offer_title));
        assertEquals(View.GONE, dialog.findViewById(R.id.valid_till).getVisibility());
    }

    @Test
    public void offlineShowsTheConnectionNotice() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Pages.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Cleared before Home is built, so the page sees no network from its first load.
        shadowOf(cm).setActiveNetworkInfo(null);
        OffersFragment page = Pages.open(Pages.home(null), HomeActivity.PAGE_OFFERS);
        ListView list = (ListView) page.getView().findViewById(R.id.offers_list);
        // Checked at once, with no wait for the server: the list's empty view carries the
        // connection notice.
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertEquals("Please check your internet connection.", Pages.text(page.getView(), R.id.null_description));
    }
}
