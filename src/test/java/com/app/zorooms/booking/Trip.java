package com.app.zorooms.booking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.app.zorooms.Jobs;
import com.app.zorooms.R;
import com.app.zorooms.data.CurrentBookingManager;
import com.app.zorooms.data.DataManager;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.data.objects.Cities;
import com.app.zorooms.data.objects.HotelSearchResult;
import com.app.zorooms.database.helpers.CitiesHelper;
import com.app.zorooms.network.RequestApi;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the booking jobs' tests share: a stay chosen as a search and a hotel choice choose it, the
 * screens started as the app starts them, and plain HTTP for what a WebView would load.
 */
public final class Trip {

    public static final SimpleDateFormat APP_DATE = new SimpleDateFormat("MM/dd/yyyy");

    private Trip() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stub server and signs any earlier test's user out (the managers are singletons). */
    public static void guest() {
        Jobs.server();
        UserManager.getInstance(app()).setUser(null);
    }

    /**
     * Fills CurrentBookingManager as BookingFragment's search and a tap on a listed hotel do: the
     * local hotels from the assets, the city, dates and rooms, then the search's result for the
     * hotel. Each test takes its own days ahead, so that its bookings hold no other test's rooms.
     */
    public static void choose(String city, int hotelId, int daysAhead, int nights, Integer... occupancies) throws Exception {
        final boolean[] filled = new boolean[1];
        DataManager.fillLocalDataInDB(app(), () -> filled[0] = true);
        Jobs.idleUntil(() -> filled[0]);
        CurrentBookingManager manager = CurrentBookingManager.getInstance(app());
        for (Cities.City each : CitiesHelper.getInstance(app()).getAllCitiesFromDatabase()) {
            if (each.name.equals(city)) {
                manager.setData(day(daysAhead), day(daysAhead + nights), new ArrayList<>(Arrays.asList(occupancies)), each);
            }
        }
        Reply search = new Reply();
        RequestApi.getInstance().performSearch(manager.getCity(), APP_DATE.format(day(daysAhead)), APP_DATE.format(day(daysAhead + nights)), manager.getOccupancyArray(), search, app());
        search.await();
        for (HotelSearchResult.HotelResult result : manager.getFilteredHotel()) {
            if (result.id == hotelId) {
                manager.setHotel(result);
            }
        }
    }

    public static Date day(int daysAhead) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, daysAhead);
        return calendar.getTime();
    }

    /** The summary, started as HotelDetailActivity's Book button starts it. */
    public static BookingSummaryActivity summary() {
        return start(BookingSummaryActivity.class, new Intent(app(), BookingSummaryActivity.class).putExtra("booking.for.else", false));
    }

    /** The payment screen, reached from the summary with these guest details. */
    public static PaymentDetailsActivity payment(String name, String email, String phone) throws Exception {
        BookingSummaryActivity summary = summary();
        ((TextView) summary.findViewById(R.id.name)).setText(name);
        ((TextView) summary.findViewById(R.id.email)).setText(email);
        ((TextView) summary.findViewById(R.id.phone_no)).setText(phone);
        summary.findViewById(R.id.proceed_to_pay).performClick();
        // Robolectric lists a plain start among the starts for a result too.
        PaymentDetailsActivity payment = start(PaymentDetailsActivity.class, shadowOf(summary).getNextStartedActivityForResult().intent);
        priced(payment);
        return payment;
    }

    /** Waits for the price check: it disables the pay button while it runs. */
    public static void priced(final Activity payment) throws Exception {
        Jobs.idleUntil(() -> payment.findViewById(R.id.pay_now_button).isEnabled());
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the activity has started another for a result, and returns that start. */
    public static ShadowActivity.IntentForResult started(final Activity activity) throws Exception {
        Jobs.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Hands the finished activity's result back to the one that started it. */
    public static void answer(Activity caller, ShadowActivity.IntentForResult start, final Activity finished) throws Exception {
        Jobs.idleUntil(() -> finished.isFinishing());
        shadowOf(caller).receiveResult(start.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last; null for a progress dialog. */
    public static String dialogMessage() {
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** What a WebView would get for the URL: a GET, or a POST of the form when one is given. */
    public static String http(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The stub server's booking, as its JSON. */
    public static String serverBooking(String id) throws Exception {
        return http(RequestApi.rewrite(RequestApi.BOOKING + "?booking_id=" + id), null);
    }

    /** A listener for calls a test makes itself: it keeps the finished request. */
    public static class Reply implements AppRequestListener {
        public BaseRequest<?> request;
        public boolean failed;

        @Override
        public <T> void onRequestStarted(BaseRequest<T> started) {
        }

        @Override
        public <T> void onRequestCompleted(BaseRequest<T> completed) {
            request = completed;
        }

        @Override
        public <T> void onRequestFailed(BaseRequest<T> failure) {
            request = failure;
            failed = true;
        }

        public BaseRequest<?> await() throws Exception {
            Jobs.idleUntil(() -> request != null);
            return request;
        }
    }
}
