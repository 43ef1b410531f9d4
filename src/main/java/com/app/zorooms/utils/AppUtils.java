package com.app.zorooms.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.app.zorooms.LandingActivity;
import com.app.zorooms.utils.countrycallingcode.CountryCallingCodeDataSource;
import com.app.zorooms.utils.countrycallingcode.CountryCodeSelectorListAdapter;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers shared by the screens: validation, network and permission checks, dates, prices,
 * distances and a few view helpers.
 */
public class AppUtils {

    private static final String TAG = "ZoRooms";

    /**
     * validateMobileNumber results. They share the number space of the screens' own validation
     * codes, which use -1 to -4 and -6 for other checks and 0 for success.
     */
    private static final int MOBILE_OK = 0;
    public static final int MOBILE_WRONG_LENGTH = -5;
    public static final int MOBILE_EMPTY = -7;
    /**
     * Mobile number lengths: exactly 10 digits for India, at most 14 elsewhere (the same limits
     * CountryCodeUtils puts on the field).
     */
    private static final int DEFAULT_COUNTRY_MOBILE_LENGTH = 10;
    private static final int OTHER_COUNTRY_MOBILE_MAX_LENGTH = 14;

    /**
     * Mean earth radius in metres, for the bounds of makeCircle.
     */
    private static final double EARTH_RADIUS = 6371009;

    public static void logMessage(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when the field holds nothing but white space.
     */
    public static boolean isEditFieldEmpty(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    /**
     * Checks the mobile number against the country of the calling code in callingCodeView.
     *
     * @return 0 when valid, -7 when empty, -5 when its length doesn't fit the country (10 digits
     * for India, at most 14 for others)
     */
    public static int validateMobileNumber(EditText mobileView, EditText callingCodeView) {
        String mobile = mobileView.getText().toString().trim();
        if (mobile.length() == 0) {
            return MOBILE_EMPTY;
        }
        CountryCallingCodeDataSource dataSource = CountryCallingCodeDataSource.getInstance();
        String countryCode = dataSource.getCountryCodeByEnteredCallingCode(callingCodeView.getText().toString());
        if (dataSource.isDefaultSelectedCountryCode(countryCode)) {
            if (mobile.length() != DEFAULT_COUNTRY_MOBILE_LENGTH) {
                return MOBILE_WRONG_LENGTH;
            }
        } else if (mobile.length() > OTHER_COUNTRY_MOBILE_MAX_LENGTH) {
            return MOBILE_WRONG_LENGTH;
        }
        return MOBILE_OK;
    }

    /**
     * Lowercase hex SHA-1 of the text's UTF-8 bytes.
     */
    public static String getSHA1Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hides the soft keyboard shown for the view's window.
     */
    public static void hideKeyPad(View view, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean hasPermission(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the device can place calls.
     */
    public static boolean isTelephonyEnabled(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * The screens need the object (a hotel, the search results, the booking data) handed on by the
     * previous screen. When it is missing, as after the process was restarted, the app starts over
     * from the splash screen and the calling activity finishes.
     *
     * @return true when the object is present and the caller can go on
     */
    public static boolean requireShouldProceed(Context context, Object required) {
        if (required != null) {
            return true;
        }
        logMessage("Required data missing in " + context.getClass().getSimpleName() + ", restarting the app");
        Intent intent = new Intent(context, LandingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        return false;
    }

    /**
     * A price rounded to whole rupees, as text for the price strings.
     */
    public static String getRoundOffValue(double value) {
        return String.valueOf(Math.round(value));
    }

    /**
     * The date moved by the given number of calendar days, keeping its time of day.
     */
    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * True when both dates fall on the same calendar day.
     */
    public static boolean isDateEqual(Date first, Date second) {
        Calendar one = Calendar.getInstance();
        one.setTime(first);
        Calendar two = Calendar.getInstance();
        two.setTime(second);
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
                && one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Calendar days from one date to the other, ignoring the time of day: check-in on the 5th and
     * check-out on the 7th give 2 nights. Negative when to is before from.
     */
    public static int numberOfDays(Date from, Date to) {
        Calendar start = startOfDay(from);
        Calendar end = startOfDay(to);
        long difference = end.getTimeInMillis() - start.getTimeInMillis();
        // Rounding absorbs the hour gained or lost across a daylight-saving change.
        return (int) Math.round(difference / (24.0 * 60 * 60 * 1000));
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Distance in metres along the earth's surface.
     */
    public static double distanceBetweenTwoLocation(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

    /**
     * The bounds enclosing a circle of the given radius in metres around the centre.
     */
    public static LatLngBounds makeCircle(LatLng centre, int radius) {
        double latitudeOffset = Math.toDegrees(radius / EARTH_RADIUS);
        double longitudeOffset = Math.toDegrees(radius / (EARTH_RADIUS * Math.cos(Math.toRadians(centre.latitude))));
        LatLng southwest = new LatLng(centre.latitude - latitudeOffset, centre.longitude - longitudeOffset);
        LatLng northeast = new LatLng(centre.latitude + latitudeOffset, centre.longitude + longitudeOffset);
        return new LatLngBounds(southwest, northeast);
    }

    /**
     * A static map image of the point with a marker on it.
     */
    public static String getMapImage(String latitude, String longitude) {
        String point = latitude + "," + longitude;
        return "https://maps.googleapis.com/maps/api/staticmap?center=" + point
                + "&zoom=15&size=640x320&scale=2&markers=" + point;
    }

    /**
     * The first match of query in text, ignoring case, in bold.
     */
    public static CharSequence makeSectionOfTextBold(String text, String query) {
        return CountryCodeSelectorListAdapter.makeSectionOfTextBold(text, query);
    }

    /**
     * Toolbar opacity for a scroll position: 0 at the top, rising to 1 once the banner has
     * scrolled out of sight.
     */
    public static float getAlphaForToolbar(int scrollY, int bannerHeight) {
        return Math.min(1f, Math.max(0f, (float) scrollY / bannerHeight));
    }

    /**
     * The colour with its alpha scaled by factor (0 to 1).
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Disables every view inside the group, at any depth.
     */
    public static void disableAllChildren(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setEnabled(false);
            if (child instanceof ViewGroup) {
                disableAllChildren((ViewGroup) child);
            }
        }
    }
}
