package com.app.zorooms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.CurrentBookingManager;
import com.app.zorooms.data.DataManager;
import com.app.zorooms.data.objects.Cities;
import com.app.zorooms.database.helpers.CitiesHelper;
import com.app.zorooms.dialogfragments.LocationSearchDialog;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.utils.AppUtils;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the hotel jobs' tests share: the seed data in the database as the first launch puts it there,
 * a search run as BookingFragment runs it, the results and a hotel's details opened as the app opens
 * them, and finding views by text.
 */
public final class HotelSearch {

    private HotelSearch() {
    }

    /** The app after its first launch: sync.json in the database, no booking in progress. */
    public static Context seeded() throws Exception {
        Jobs.server();
        final Context app = RuntimeEnvironment.getApplication();
        // The booking manager is a singleton that outlives a test's application.
        CurrentBookingManager.getInstance(app).destroyInstance();
        final boolean[] done = new boolean[1];
        DataManager.fillLocalDataInDB(app, new DataManager.OnFileCopiedListener() {
            @Override
            public void onFileCopied() {
                done[0] = true;
            }
        });
        Jobs.idleUntil(() -> done[0]);
        AppPreferences.saveFirstTimeLaunch(app, false);
        return app;
    }

    /** Searches the city for the nights from check-in days from today, as BookingFragment does. */
    public static void search(String cityName, int inDays, int nights, Integer... rooms) throws Exception {
        Context app = seeded();
        Cities.City city = null;
        for (Cities.City each : CitiesHelper.getInstance(app).getAllCitiesFromDatabase()) {
            if (each.name.equals(cityName)) {
                city = each;
            }
        }
        final int before = Jobs.server().requests().size();
        Date checkIn = AppUtils.addDays(new Date(), inDays);
        Date checkOut = AppUtils.addDays(checkIn, nights);
        CurrentBookingManager.getInstance(app).setData(checkIn, checkOut, new ArrayList<>(Arrays.asList(rooms)), city);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        final boolean[] done = new boolean[1];
        RequestApi.getInstance().performSearch(city, format.format(checkIn), format.format(checkOut),
                CurrentBookingManager.getInstance(app).getOccupancyArray(), new AppRequestListener() {
                    @Override
                    public <T> void onRequestStarted(BaseRequest<T> request) {
                    }

                    @Override
                    public <T> void onRequestCompleted(BaseRequest<T> request) {
                        done[0] = true;
                    }

                    @Override
                    public <T> void onRequestFailed(BaseRequest<T> request) {
                        throw new AssertionError("search failed: " + request.getErrorResponse());
                    }
                }, app);
        // setData also asks Uber whether rides run in the city and to it: wait for those replies too.
        Jobs.idleUntil(() -> done[0] && Jobs.server().requests().subList(before, Jobs.server().requests().size())
                .toString().split("/v1/estimates/").length > 2);
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The results screen, opened as BookingFragment opens it after a search. */
    public static HotelListingActivity listing(String cityName, int inDays, int nights, Integer... rooms) throws Exception {
        search(cityName, inDays, nights, rooms);
        HotelListingActivity listing = Robolectric.buildActivity(HotelListingActivity.class).setup().get();
        settle();
        return listing;
    }

    /** Taps the hotel's card in the results and opens the screen the tap starts. */
    public static HotelDetailActivity details(HotelListingActivity listing, String hotel) {
        RecyclerView list = (RecyclerView) listing.findViewById(R.id.hotel_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.hotel_name)).getText().toString().equals(hotel)) {
                list.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(listing).getNextStartedActivity();
        HotelDetailActivity details = Robolectric.buildActivity(HotelDetailActivity.class, intent).setup().get();
        settle();
        return details;
    }

    /** Opens the location search from the results' locality bar and types the query. */
    public static ListView searchLocation(HotelListingActivity listing, String query) throws Exception {
        listing.findViewById(R.id.locality_query).performClick();
        settle();
        Dialog dialog = ((LocationSearchDialog) listing.getSupportFragmentManager()
                .findFragmentByTag(LocationSearchDialog.class.getName())).getDialog();
        final EditText queryView = (EditText) dialog.findViewById(R.id.search_query);
        Jobs.idleUntil(() -> queryView.isEnabled());
        queryView.setText(query);
        settle();
        return (ListView) dialog.findViewById(R.id.search_results);
    }

    /** Lets posted work, frames and short animations run, as a moment passing for the user. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown view under root whose text is the given one. */
    public static View withText(View root, String text) {
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
