/*
 * Turns an intent handed to HomeActivity into an in-app action. It reads a JSON string from the
 * "data" extra and a kind from the "type" extra, with the extras bundle as a fallback for each,
 * and records whether the launch came from a push with the analytics tracker. It then branches on
 * the type, compared case-insensitively. Depending on the type it shows a feedback or offer
 * dialog, shows a toast, switches a home page, starts a detail activity or opens a browser, or
 * starts a city search on the booking screen once the city list has loaded. Apart from the
 * tracking, nothing happens unless both extras are present and the data parses as a JSON object.
 */
package com.app.zorooms.utils;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.app.zorooms.BookingDetailsActivity;
import com.app.zorooms.HomeActivity;
import com.app.zorooms.HotelDetailActivity;
import com.app.zorooms.R;
import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.data.objects.BookingHistory;
import com.app.zorooms.data.objects.Cities;
import com.app.zorooms.data.objects.Feedback;
import com.app.zorooms.database.OnQueryCompleteListener;
import com.app.zorooms.database.helpers.CitiesHelper;
import com.app.zorooms.dialogfragments.FeedbackDialog;
import com.app.zorooms.dialogfragments.OfferDialog;
import com.app.zorooms.fragments.BookingFragment;
import com.zalneria.exceptions.MapperException;
import com.zalneria.mapper.ZoMapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stateless holder of type constants and one static entry point; all state it touches lives in
 * the activity, preferences and helpers it calls.
 */
public class PushNotificationManager {

    /**
     * These are the accepted values of the "type" extra; because matching uses equalsIgnoreCase,
     * "Offer" and "OFFER" select the same branch.
     */
    public static final String NOTIFICATION_TYPE_FEEDBACK = "feedback";
    public static final String NOTIFICATION_TYPE_OFFER = "offer";
    public static final String NOTIFICATION_TYPE_ERROR = "error";
    public static final String NOTIFICATION_TYPE_SIGN_IN = "sign_in";
    public static final String NOTIFICATION_TYPE_SIGN_UP = "sign_up";
    public static final String NOTIFICATION_TYPE_REFERRAL = "referral";
    public static final String NOTIFICATION_TYPE_BOOKING_HISTORY = "booking_history";
    public static final String NOTIFICATION_TYPE_APP_FEEDBACK = "app_feedback";
    public static final String NOTIFICATION_TYPE_PROMOTION = "promotion";
    public static final String NOTIFICATION_TYPE_WEB = "web";

    /**
     * Each of these types reads its own keys from the data object: "hotelId", "bookingId", or
     * "city" with optional dates and occupancy.
     */
    public static final String NOTIFICATION_TYPE_PROPERTY = "property";
    public static final String NOTIFICATION_TYPE_BOOKING = "booking";
    public static final String NOTIFICATION_TYPE_SELECT_CITY = "city";

    /**
     * The activity must be a live HomeActivity, since its fragment manager shows dialogs and its
     * pages are switched directly. Every branch finishes before this returns, except the city
     * branch, which finishes in a callback.
     */
    public static void handleIntent(final HomeActivity activity, final Intent intent) {
        String data = intent.getStringExtra("data");
        if (data == null && intent.getExtras() != null) {
            data = intent.getExtras().getString("data");
        }
        String type = intent.getStringExtra("type");
        if (type == null && intent.getExtras() != null) {
            type = intent.getExtras().getString("type");
        }
        // The launch source is recorded before the data is checked, so a plain launch with no
        // extras still counts as "direct".
        boolean isPushNotification = intent.getBooleanExtra("push_notification", false);
        if(!isPushNotification){
            if(intent.getExtras() != null){
                isPushNotification = intent.getBooleanExtra("push_notification", false);
            }
        }
        if(!isPushNotification) {
            LocalyticsTracker.getInstance().addEventValue("App Launch", "Source", "direct");
        } else{
            LocalyticsTracker.getInstance().addEventValue("App Launch", "Source", "push notification");
        }
        // Sends the pending "App Launch" event once per call, carrying the Source value set just
        // above.
        LocalyticsTracker.getInstance().pushPendingEventWithName("App Launch");
        AppUtils.logMessage("DATA :: " + data);
        // Both extras are required; text that is not a JSON object throws JSONException, which is
        // swallowed at the end, so such a push does nothing.
        if (data != null && type != null) {
            try {
                final JSONObject dataObject = new JSONObject(data);
                if (type.equalsIgnoreCase(NOTIFICATION_TYPE_FEEDBACK)) {
                    // Feedback is asked only of a logged-in user. The "booking" object is mapped
                    // into a Booking, and a missing key throws JSONException, which ends handling.
                    if (UserManager.getInstance(activity).isLoggedIn()) {
                        BookingHistory.Booking booking = ZoMapper.getInstance().map(dataObject.getJSONObject("booking").toString(), BookingHistory.Booking.class);
                        // Going by the branch below, the dialog is shown only when this returns
                        // false for the booking's id; a true result leaves the screen unchanged.
                        boolean isFeedbackPending = Feedback.checkAndSubmitFeedback(activity, booking.id, null);
                        if (!isFeedbackPending) {
                            FeedbackDialog dialog = new FeedbackDialog();
                            dialog.setBooking(booking, true);
                            dialog.setOnFeedbackSubmissionListener(new FeedbackDialog.OnFeedbackSubmissionListener() {
                                @Override
                                public void onSubmitFeedback(Feedback instance) {
                                    Toast.makeText(activity.getApplicationContext(), R.string.feedback_submitted, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onActuallySubmitFeedback(Feedback instance) {
                                }

                                @Override
                                public void onSubmitError(Feedback instance) {
                                    // A submission that fails is stored as pending feedback
                                    // instead of being dropped.
                                    Feedback.addToPending(activity.getApplicationContext(), instance);
                                }
                            });
                            dialog.show(activity.getSupportFragmentManager(), FeedbackDialog.class.getName());
                        }
                    }
                } else if (type.equalsIgnoreCase(NOTIFICATION_TYPE_OFFER)) {
                    // The tag lookup keeps a second offer dialog from stacking on top of one
                    // already showing.
                    if (activity != null && activity.getSupportFragmentManager().findFragmentByTag(OfferDialog.class.getName()) == null) {
                        String offerId = dataObject.optString("offer_id", "NA");
                        String currentOfferId = AppPreferences.getCurrentOfferId(activity.getApplicationContext());
                        // The offer is shown unless it is one-time and its id matches the saved
                        // one. Example: is_one_time true with offer_id "42" and saved id "42" is
                        // skipped, while is_one_time false is shown every time. A missing offer_id
                        // becomes "NA", so one-time offers without ids all count as the same
                        // offer.
                        if (!dataObject.optBoolean("is_one_time", false) || !currentOfferId.equalsIgnoreCase(offerId)) {
                            OfferDialog dialog = new OfferDialog();
                            dialog.setData(dataObject.optString("title"), dataObject.optString("sub_title"), dataObject.optString("description"), dataObject.optString("image"));
                            dialog.show(activity.getSupportFragmentManager(), OfferDialog.class.getName());
                            // The id is saved after showing, so the next one-time push carrying
                            // the same id is suppressed.
                            AppPreferences.saveCurrentOfferId(activity.getApplicationContext(), offerId);
                        }
                    }
                } else if (type.equalsIgnoreCase(NOTIFICATION_TYPE_ERROR)) {
                    String errorMessage = dataObject.optString("message");
                    if (errorMessage != null && activity != null) {
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } else if (type.equalsIgnoreCase(NOTIFICATION_TYPE_SIGN_IN)) {
                    activity.performLogin();
                } else if (type.equalsIgnoreCase(NOTIFICATION_TYPE_SIGN_UP)) {
                    activity.performSignUp();
                } else if (type.equalsIgnoreCase(NOTIFICATION_TYPE_REFERRAL)) {
                    // These types switch the home screen to a fixed page; only booking history
                    // also requires a login.
                    activity.selectItem(HomeActivity.PAGE_REFERRAL);
                } else if (type.equalsIgnoreCase(NOTIFICATION_TYPE_BOOKING_HISTORY)) {
                    if (UserManager.getInstance(activity).isLoggedIn()) {
                        activity.selectItem(HomeActivity.PAGE_BOOKING_HISTORY);
                    }
                } else if (type.equalsIgnoreCase(NOTIFICATION_TYPE_APP_FEEDBACK)) {
                    activity.selectItem(HomeActivity.PAGE_APP_FEEDBACK);
                } else if (type.equalsIgnoreCase(NOTIFICATION_TYPE_PROMOTION)) {
                    activity.selectItem(HomeActivity.PAGE_OFFERS);
                } else if (type.equalsIgnoreCase(NOTIFICATION_TYPE_SELECT_CITY)) {
                    // Acts only when the booking screen is current at the moment the push is
                    // handled.
                    if(activity.getCurrentFragment() instanceof BookingFragment &&  dataObject.optString("city") != null) {
                        // The city list is cached only once loaded, which on a cold start is
                        // after this push arrives: load it, then look the city up. A city not
                        // found leaves the screen unchanged.
                        final CitiesHelper citiesHelper = CitiesHelper.getInstance(activity.getApplicationContext());
                        citiesHelper.fetchAllCitiesAsync(new OnQueryCompleteListener() {
                            @Override
                            public void onQueryCompleted(Object cities) {
                                Cities.City selectedCity = citiesHelper.getCity(dataObject.optString("city"));
                                // The user may have left the booking screen while the cities loaded.
                                if(selectedCity != null && activity.getCurrentFragment() instanceof BookingFragment){
                                    // Defaults are check-in today and check-out one day later;
                                    // they stay when the pushed dates are absent or fail to parse.
                                    Date checkInDate = new Date();
                                    Date checkOutDate = AppUtils.addDays(new Date(), 1);

                                    if(dataObject.optString("checkInDate") != null && dataObject.optString("checkOutDate") != null){
                                        // The pushed dates must be year-month-day separated by
                                        // dashes; any other shape throws ParseException and the
                                        // defaults stay.
                                        SimpleDateFormat inputCheckInDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        try {
                                            // Both dates are taken only when both parse, so a
                                            // check-in is never kept with the default check-out.
                                            Date parsedCheckInDate = inputCheckInDateFormat.parse(dataObject.optString("checkInDate"));
                                            checkOutDate = inputCheckInDateFormat.parse(dataObject.optString("checkOutDate"));
                                            checkInDate = parsedCheckInDate;
                                        } catch (ParseException e) {
                                        }
                                    }
                                    ArrayList<Integer> occupancy = new ArrayList<Integer>();

                                    JSONArray array = dataObject.optJSONArray("occupancy");
                                    // Entries are kept in order, so [2, 1] stays [2, 1]. Arrays
                                    // with more than four entries are ignored entirely, and an
                                    // entry that is not an int is skipped on its own.
                                    if(array != null && array.length() <= 4){
                                        for(short i = 0; i< array.length(); i++){
                                            try {
                                                occupancy.add(array.getInt(i));
                                            } catch (JSONException e) {
                                            }
                                        }
                                    }
                                    // Guarantees the search at least one entry: a missing, empty
                                    // or oversized array becomes [1].
                                    if(occupancy.size() == 0){
                                        occupancy.add(1);
                                    }
                                    ((BookingFragment)activity.getCurrentFragment()).setDetailAndSearch(selectedCity, checkInDate, checkOutDate, occupancy);
                                }
                            }
                        });
                    }
                } else if (type.equalsIgnoreCase(NOTIFICATION_TYPE_PROPERTY)) {
                    // A missing "hotelId" gives 0 through optInt, and that 0 is passed on as the
                    // id.
                    Intent hotelIntent = new Intent(activity, HotelDetailActivity.class);
                    hotelIntent.putExtra("hotel.id", dataObject.optInt("hotelId"));
                    activity.startActivity(hotelIntent);
                } else if (type.equalsIgnoreCase(NOTIFICATION_TYPE_BOOKING)) {
                    Intent bookingIntent = new Intent(activity, BookingDetailsActivity.class);
                    // As with the hotel, a missing "bookingId" is sent as 0.
                    bookingIntent.putExtra("booking.id", dataObject.optInt("bookingId"));
                    activity.startActivity(bookingIntent);
                } else if (type.equalsIgnoreCase(NOTIFICATION_TYPE_WEB)) {
                    // The explicit null fallback makes a missing "url" skip the branch instead of
                    // opening an empty address.
                    String url = dataObject.optString("url", null);
                    if (url != null) {
                        if( !(url.startsWith("http://") || url.startsWith("https://"))) {
                            url = "http://" + url;
                        }
                        Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(i);
                    }
                }
            } catch (JSONException ignored) {
            } catch (MapperException e) {
                e.printStackTrace();
            }
        }
    }
}
