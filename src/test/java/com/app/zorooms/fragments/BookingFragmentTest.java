/*
 * Drives the Home search form through its pickers and room rows, then checks what the search sends
 * and what it leaves in the booking manager. openForm builds a fresh Home over the seed data and
 * waits for an enabled search button. dialog finds a picker by its class-name tag, tapDay scrolls
 * the calendar to a month and taps a day, and rowsAre waits out the room-row animation. The tests
 * cover a full search into the listing, how the starting city is chosen, a check-out pushed past
 * the check-in, one to four rooms, and a refused or offline search.
 */
package com.app.zorooms.fragments;

import static com.app.zorooms.HotelSearch.settle;
import static com.app.zorooms.HotelSearch.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.zorooms.HomeActivity;
import com.app.zorooms.HotelListingActivity;
import com.app.zorooms.HotelSearch;
import com.app.zorooms.Jobs;
import com.app.zorooms.R;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.CurrentBookingManager;
import com.app.zorooms.data.objects.HotelSearchResult;
import com.app.zorooms.dialogfragments.DateSelectDialog;
import com.app.zorooms.dialogfragments.SelectCityDialog;
import com.app.zorooms.utils.AppUtils;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.MonthView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The search form on Home, its city and date pickers and rooms, into the results screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingFragmentTest {

    /**
     * The Home of the current test; each call to openForm replaces it, which lets a test reopen
     * the form after changing preferences.
     */
    private HomeActivity home;

    /** Home as the app opens it after the first launch, once the cities have loaded. */
    private void openForm() throws Exception {
        // Loads the seed data the form's city list needs before Home is built.
        HotelSearch.seeded();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The search button may not exist yet or may still be disabled, so one wait checks both.
        Jobs.idleUntil(() -> home.findViewById(R.id.search_button) != null && home.findViewById(R.id.search_button).isEnabled());
    }

    /**
     * Waits until a fragment tagged with the class's name has been added, then returns its dialog.
     */
    private Dialog dialog(Class<? extends DialogFragment> type) throws Exception {
        Jobs.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag(type.getName()) != null);
        return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(type.getName())).getDialog();
    }

    /** Scrolls the open date picker month by month to the date's month and taps its day. */
    private void tapDay(Date date) throws Exception {
        // The open picker is the latest dialog shown; its items are months, so getCount is the
        // number of months offered.
        CalendarPickerView calendar = (CalendarPickerView) ShadowDialog.getLatestDialog().findViewById(R.id.calendar_view);
        String month = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(date);
        String day = new SimpleDateFormat("d", Locale.getDefault()).format(date);
        // Each month is brought to the top in turn, so child 0 is that month and its title shows
        // whether it holds the date. For a date two months on, indexes 0 and 1 fail the title
        // check and index 2 is tapped.
        for (int shown = 0; shown < calendar.getCount(); shown++) {
            calendar.setSelection(shown);
            settle();
            MonthView view = (MonthView) calendar.getChildAt(0);
            if (withText(view, month) != null) {
                dayCell(view, day).performClick();
                settle();
                return;
            }
        }
        // No month in the calendar holds the date.
        throw new AssertionError("no cell for " + date);
    }

    /** Waits until the room rows' add or remove animation is over and they are rebuilt. */
    private static void rowsAre(LinearLayout rooms, int count) throws Exception {
        // The first row's guest spinner is enabled only once the rows are rebuilt, so waiting on
        // it as well as the count avoids reading half-built rows.
        Jobs.idleUntil(() -> rooms.getChildCount() == count && rooms.getChildAt(0).findViewById(R.id.no_of_people).isEnabled());
    }

    /**
     * Searches the month's views depth first for a cell of the shown month whose day text equals
     * day, skipping cells of neighbouring months that show the same number; returns null when none
     * matches.
     */
    private static CalendarCellView dayCell(View view, String day) {
        if (view instanceof CalendarCellView) {
            CalendarCellView cell = (CalendarCellView) view;
            return cell.isCurrentMonth() && cell.getDayOfMonthTextView().getText().toString().equals(day) ? cell : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarCellView found = dayCell(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Day, short month in capitals and year, in the order the form shows them.
     */
    private static String shown(Date date) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(date).toUpperCase(Locale.ENGLISH);
    }

    /**
     * Joins the form's day, month and year views with spaces, so the result compares with shown.
     */
    private String formDate(int day, int month, int year) {
        return ((TextView) home.findViewById(day)).getText() + " " + ((TextView) home.findViewById(month)).getText()
                + " " + ((TextView) home.findViewById(year)).getText();
    }

    @Test
    public void searchesTheChosenCityDatesAndRoomsAndOpensTheResults() throws Exception {
        openForm();
        // The city: typed into the picker's filter, then tapped.
        home.findViewById(R.id.city_selector).performClick();
        // Typing mum filters the list down to one city.
        Dialog cities = dialog(SelectCityDialog.class);
        ((EditText) cities.findViewById(R.id.search_query)).setText("mum");
        ListView list = (ListView) cities.findViewById(R.id.items_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("Mumbai", ((TextView) home.findViewById(R.id.city_selector)).getText().toString());

        // The dates: picking the check-in opens the check-out picker straight away.
        Date checkIn = AppUtils.addDays(new Date(), 3);
        // Both dates count from today: three and five days ahead, two nights.
        Date checkOut = AppUtils.addDays(new Date(), 5);
        home.findViewById(R.id.check_in_button).performClick();
        // The check-out picker opens as soon as the check-in is tapped, so the second tapDay finds
        // it as the latest dialog.
        dialog(DateSelectDialog.class);
        tapDay(checkIn);
        tapDay(checkOut);
        assertEquals(shown(checkIn), formDate(R.id.from_date, R.id.from_month, R.id.from_year));
        assertEquals(shown(checkOut), formDate(R.id.to_date, R.id.to_month, R.id.to_year));

        // The rooms: a second room, for two guests and an extra bed.
        LinearLayout rooms = (LinearLayout) home.findViewById(R.id.occupancy_form);
        // The first row's action button adds a room.
        rooms.getChildAt(0).findViewById(R.id.action_button).performClick();
        rowsAre(rooms, 2);
        Spinner guests = (Spinner) rooms.getChildAt(1).findViewById(R.id.no_of_people);
        guests.setSelection(2);
        settle();

        home.findViewById(R.id.search_button).performClick();
        // The listing opens only after the search returns, so the test waits for the start.
        Jobs.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HotelListingActivity.class.getName(), next.getComponent().getClassName());

        SimpleDateFormat wire = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        String sent = Jobs.server().requests().toString();
        // Dates are sent as MM/dd/yyyy with the slashes encoded as %2F, and the rooms as a list
        // encoded in the URL.
        assertTrue(sent, sent.contains("/search/?city=Mumbai&checkin=" + wire.format(checkIn).replace("/", "%2F")
                + "&checkout=" + wire.format(checkOut).replace("/", "%2F") + "&room_count=%5B1%2C1%2C1%5D"));
        // Mumbai's four hotels, each priced for two nights of a single room and a double with an
        // extra bed: Hotel Marol Heights at 2199 + (2199 + 400) + 500 a night.
        CurrentBookingManager booking = CurrentBookingManager.getInstance(home);
        assertEquals(4, booking.getFilteredHotel().size());
        for (HotelSearchResult.HotelResult result : booking.getFilteredHotel()) {
            if (result.id == 201) {
                // 2 nights × (2199 + 2599 + 500) = 2 × 5298 = 10596.
                assertEquals(2 * (2199 + 2599 + 500), result.total, 0.001);
                assertEquals("Hotel Marol Heights", result.hotel.name);
            }
        }
        assertEquals("Mumbai", booking.getCity().name);
    }

    private String city() {
        return ((TextView) home.findViewById(R.id.city_selector)).getText().toString();
    }

    @Test
    public void theFormStartsOnTheStoredNearestCityElseTheClosestElseTheFirstByName() throws Exception {
        openForm();
        // With no saved location and no stored nearest city, the first city by name is chosen.
        assertEquals("Bengaluru", city());
        // A location in Hyderabad, saved at launch.
        AppPreferences.saveUserLatitude(home, 17.40);
        AppPreferences.saveUserLongitude(home, 78.45);
        openForm();
        assertEquals("Hyderabad", city());
        // The nearest city found at launch wins over the location.
        AppPreferences.saveNearestCity(home, 3);
        openForm();
        // The stored nearest-city id wins over the Hyderabad location that is still saved.
        assertEquals("New Delhi", city());
    }

    @Test
    public void aCheckInOnOrAfterTheCheckOutMovesTheCheckOutToTheNextDay() throws Exception {
        openForm();
        // Six days ahead falls on or after the check-out the form held, so the form has to move
        // the check-out.
        Date checkIn = AppUtils.addDays(new Date(), 6);
        home.findViewById(R.id.check_in_button).performClick();
        dialog(DateSelectDialog.class);
        tapDay(checkIn);
        // The check-out picker is open on the day after; the user closes it.
        Dialog checkOutPicker = ShadowDialog.getLatestDialog();
        assertEquals("Check out on", ((TextView) checkOutPicker.findViewById(R.id.title)).getText().toString());
        // Closing the check-out picker without a tap keeps the check-out the form moved.
        checkOutPicker.findViewById(R.id.cross).performClick();
        settle();
        assertEquals(shown(checkIn), formDate(R.id.from_date, R.id.from_month, R.id.from_year));
        assertEquals(shown(AppUtils.addDays(checkIn, 1)), formDate(R.id.to_date, R.id.to_month, R.id.to_year));
    }

    @Test
    public void roomsGoFromOneToFour() throws Exception {
        openForm();
        LinearLayout rooms = (LinearLayout) home.findViewById(R.id.occupancy_form);
        // Three adds take the form from one row to four, waiting out each row's animation.
        for (int added = 1; added <= 3; added++) {
            rooms.getChildAt(0).findViewById(R.id.action_button).performClick();
            rowsAre(rooms, added + 1);
        }
        // At four rooms, the first row's add button is hidden.
        assertEquals(View.GONE, rooms.getChildAt(0).findViewById(R.id.action_button).getVisibility());
        // Removing the second room renumbers the rest.
        rooms.getChildAt(1).findViewById(R.id.action_button).performClick();
        // The former fourth room is now Room 3.
        rowsAre(rooms, 3);
        assertEquals("Room 3", ((TextView) rooms.getChildAt(2).findViewById(R.id.no_of_rooms)).getText().toString());
        ((Spinner) rooms.getChildAt(2).findViewById(R.id.no_of_people)).setSelection(1);
        settle();
        home.findViewById(R.id.search_button).performClick();
        Jobs.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        // Rooms 1 and 2 keep their default, and the renumbered third room was set to position 1,
        // which gives occupancies 1, 1, 2.
        assertEquals(Arrays.asList(1, 1, 2), CurrentBookingManager.getInstance(home).getOccupancies());
    }

    @Test
    public void aRefusedSearchShowsTheServersMessageAndRetries() throws Exception {
        openForm();
        // A stay of 35 nights, more than the server takes.
        home.findViewById(R.id.check_in_button).performClick();
        dialog(DateSelectDialog.class);
        // Check-in tomorrow and check-out 36 days ahead: 35 nights.
        tapDay(AppUtils.addDays(new Date(), 1));
        tapDay(AppUtils.addDays(new Date(), 36));
        home.findViewById(R.id.search_button).performClick();
        // The refusal comes back as an alert showing the server's message.
        Jobs.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A booking can be for at most 30 nights", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        int sent = Jobs.server().requests().size();
        // The positive button sends the same search again.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The search is sent again and refused again.
        Jobs.idleUntil(() -> ShadowDialog.getLatestDialog() != alert && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(Jobs.server().requests().size() > sent);
        // No listing is started while the search is refused.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Offline, nothing is sent: a toast asks for a connection.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.search_button).performClick();
        // The offline check happens before sending, so only a toast appears.
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
    }
}
