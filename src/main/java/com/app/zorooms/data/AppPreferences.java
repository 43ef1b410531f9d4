package com.app.zorooms.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and session data, in one private SharedPreferences file. Strings
 * default to "" (nothing stored), except the pending feedback list, which defaults to an empty
 * JSON list because Feedback maps it straight into a list.
 */
public class AppPreferences {

    private static final String PREFERENCES_NAME = "com.app.zorooms.preferences";

    private static final String KEY_FIRST_TIME_LAUNCH = "first_time_launch";
    private static final String KEY_USER_LATITUDE = "user_latitude";
    private static final String KEY_USER_LONGITUDE = "user_longitude";
    private static final String KEY_NEAREST_CITY = "nearest_city";
    private static final String KEY_LAST_SYNC_TIME = "last_sync_time";
    private static final String KEY_USER_DATA = "user_data";
    private static final String KEY_BOOKING_DATA = "booking_data";
    private static final String KEY_PENDING_FEEDBACK = "pending_feedback";
    private static final String KEY_REFERRAL_DATA = "referral_data";
    private static final String KEY_REFERRAL_PROGRAM_ACTIVE = "referral_program_active";
    private static final String KEY_REFUND_TITLE = "refund_title";
    private static final String KEY_REFUND_DESCRIPTION = "refund_description";
    private static final String KEY_ZO_CASH_POLICY_TITLE = "zo_cash_policy_title";
    private static final String KEY_ZO_CASH_POLICY_DESCRIPTION = "zo_cash_policy_description";
    private static final String KEY_CURRENT_OFFER_ID = "current_offer_id";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    private static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * True until the first launch has finished and saveFirstTimeLaunch(false) has been called.
     */
    public static boolean isFirstTimeLaunch(Context context) {
        return getPreferences(context).getBoolean(KEY_FIRST_TIME_LAUNCH, true);
    }

    public static void saveFirstTimeLaunch(Context context, boolean firstTimeLaunch) {
        getPreferences(context).edit().putBoolean(KEY_FIRST_TIME_LAUNCH, firstTimeLaunch).apply();
    }

    /**
     * Coordinates are kept as the raw bits of the double, so no precision is lost. 0 means no
     * location has been saved.
     */
    public static void saveUserLatitude(Context context, double latitude) {
        getPreferences(context).edit().putLong(KEY_USER_LATITUDE, Double.doubleToRawLongBits(latitude)).apply();
    }

    public static double getUserLatitude(Context context) {
        return Double.longBitsToDouble(getPreferences(context).getLong(KEY_USER_LATITUDE, Double.doubleToRawLongBits(0)));
    }

    public static void saveUserLongitude(Context context, double longitude) {
        getPreferences(context).edit().putLong(KEY_USER_LONGITUDE, Double.doubleToRawLongBits(longitude)).apply();
    }

    public static double getUserLongitude(Context context) {
        return Double.longBitsToDouble(getPreferences(context).getLong(KEY_USER_LONGITUDE, Double.doubleToRawLongBits(0)));
    }

    /**
     * The id of the city nearest to the user, or -1 when none has been found yet.
     */
    public static void saveNearestCity(Context context, int cityId) {
        getPreferences(context).edit().putInt(KEY_NEAREST_CITY, cityId).apply();
    }

    public static int getNearestCity(Context context) {
        return getPreferences(context).getInt(KEY_NEAREST_CITY, -1);
    }

    /**
     * The server timestamp of the last sync; "" before the first one.
     */
    public static void saveLastSyncTime(Context context, String lastSyncTime) {
        saveString(context, KEY_LAST_SYNC_TIME, lastSyncTime);
    }

    public static String getLastSyncTime(Context context) {
        return getString(context, KEY_LAST_SYNC_TIME, "");
    }

    /**
     * The signed-in user as JSON; "" when nobody is signed in.
     */
    public static void saveUserData(Context context, String userData) {
        saveString(context, KEY_USER_DATA, userData);
    }

    public static String getUserData(Context context) {
        return getString(context, KEY_USER_DATA, "");
    }

    /**
     * The current booking as JSON; "" when there is none. A null value removes the entry, which
     * then reads back as "".
     */
    public static void saveBookingData(Context context, String bookingData) {
        saveString(context, KEY_BOOKING_DATA, bookingData);
    }

    public static String getBookingData(Context context) {
        return getString(context, KEY_BOOKING_DATA, "");
    }

    /**
     * The feedback not yet accepted by the server, as a JSON list; "[]" when none is stored.
     * Saving "" (as sign-out does) clears the entry, so it reads back as "[]".
     */
    public static void savePendingFeedback(Context context, String pendingFeedback) {
        if (pendingFeedback == null || pendingFeedback.length() == 0) {
            getPreferences(context).edit().remove(KEY_PENDING_FEEDBACK).apply();
        } else {
            saveString(context, KEY_PENDING_FEEDBACK, pendingFeedback);
        }
    }

    public static String getPendingFeedback(Context context) {
        return getString(context, KEY_PENDING_FEEDBACK, "[]");
    }

    public static void saveReferralData(Context context, String referralData) {
        saveString(context, KEY_REFERRAL_DATA, referralData);
    }

    public static void saveReferralProgramActive(Context context, boolean active) {
        getPreferences(context).edit().putBoolean(KEY_REFERRAL_PROGRAM_ACTIVE, active).apply();
    }

    public static boolean isReferralProgramActive(Context context) {
        return getPreferences(context).getBoolean(KEY_REFERRAL_PROGRAM_ACTIVE, false);
    }

    public static void saveRefundTitle(Context context, String title) {
        saveString(context, KEY_REFUND_TITLE, title);
    }

    public static String getRefundTitle(Context context) {
        return getString(context, KEY_REFUND_TITLE, "");
    }

    public static void saveRefundDescription(Context context, String description) {
        saveString(context, KEY_REFUND_DESCRIPTION, description);
    }

    public static String getRefundDescription(Context context) {
        return getString(context, KEY_REFUND_DESCRIPTION, "");
    }

    public static void saveZoCashPolicyTitle(Context context, String title) {
        saveString(context, KEY_ZO_CASH_POLICY_TITLE, title);
    }

    /**
     * Read by the ZoCash page.
     */
    public static String getZoCashPolicyTitle(Context context) {
        return getString(context, KEY_ZO_CASH_POLICY_TITLE, "");
    }

    public static void saveZoCashPolicyDescription(Context context, String description) {
        saveString(context, KEY_ZO_CASH_POLICY_DESCRIPTION, description);
    }

    public static String getZoCashPolicyDescription(Context context) {
        return getString(context, KEY_ZO_CASH_POLICY_DESCRIPTION, "");
    }

    /**
     * The id of the last one-time offer shown; "" when none has been shown.
     */
    public static void saveCurrentOfferId(Context context, String offerId) {
        saveString(context, KEY_CURRENT_OFFER_ID, offerId);
    }

    public static String getCurrentOfferId(Context context) {
        return getString(context, KEY_CURRENT_OFFER_ID, "");
    }
}
