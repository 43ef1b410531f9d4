/*
 * Static helpers for an analytics component. They read device and network facts (model,
 * identifiers, SIM country, MCC and MNC, time zone, app version and label), check package and
 * service state, and keep an app id and three boolean flags in the app's default SharedPreferences
 * under the key constants below. The stored debug flag is read back by the package lookups in
 * isPackageSystemApp and getOwnPackageName, and their error logging only happens when it is true.
 * Every method takes a Context, except getDeviceName, getCurrentTimeInMillis and getTimeZone.
 */
package com.evrevex.tracking;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

class Util {

  protected final static String API_URL_ANALYTICS = "https://collector.example/c.gif";
  protected final static String APP_ANALYTICS_VERSION = "5";

  protected final static String TAGC26 = "Cube26-Analytics";
  protected final static String APP_ID_KEY = "com.evrevex.APP.ID.KEY";
  protected final static String APP_ACTIVATION_KEY = "com.evrevex.APP.ACTIVATION.KEY";
  protected final static String ANALYTICS_HISTORY_KEY = "com.evrevex.ANALYTICS.HISTORY.KEY";
  protected final static String USER_DEBUG_KEY = "com.evrevex.USER.DEBUG.KEY";
  protected final static boolean USER_DEBUG_DEFAULT_VALUE = false;

  protected final static String DATABASE_NAME = "c26Analytics.db";
  protected final static int DATABASE_VERSION = 1;

  protected final static int timeoutConnection = 10000;
  protected final static int timeoutSocket = 5000;

  /**
   * Not final, unlike most constants here, so this value and UPDATE_START_DIFF can be reassigned
   * at runtime and are shared by the whole process.
   */
  protected static int UPDATE_FREQUENCY = 1800000; //half an Hour
  protected static int UPDATE_START_DIFF = 60000; //1 minute

  protected final static String SERVER_FLAG_OFF = "off";
  protected final static int UNSENT_DATA_CHECK_LIMIT = 5;
  /**
   * Mutable static counter starting at zero. Nothing in this class changes it, so any counting is
   * done by callers.
   */
  protected static int ANALYTICS_DATA_SENT_COUNT = 0;
  /**
   * Compares fully qualified class names against every running service. The package that owns a
   * service is not checked, so any running service with that class name counts. Passing
   * Integer.MAX_VALUE asks for the whole list with no cap.
   */
  protected static boolean isServiceRunning(Class<? > serviceClass, Context context) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    for (ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE)) {
      if (serviceClass.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  protected static String getDeviceName() {
    String modelName = Build.MODEL;
    // Turns a null model into an empty string so callers never get null from this method.
    if (modelName == null) modelName = "";
    return modelName;
  }

  /**
   * The active network info is null when there is no default network. Only a non-null network that
   * reports connected gives true.
   */
  protected static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = connectivityMgr.getActiveNetworkInfo();

    if (netInfo != null && netInfo.isConnected()) {
      return true;
    } else
      return false;
  }

  protected static boolean isPackageSystemApp(Context context, String packageName) {
    PackageManager pm = context.getPackageManager();
    boolean isSystemApp = false;
    ApplicationInfo ai;
    try {
      ai = pm.getApplicationInfo(packageName, 0);
      // Tests the FLAG_SYSTEM bit. A package that cannot be found falls through to false, and the
      // error is logged only when the stored debug flag is on.
      if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
        isSystemApp = true;
      }
    } catch (PackageManager.NameNotFoundException e) {
      if (Util.getUserDebugFromSharedPref(context)) {
        Log.e(TAGC26, "Error while checking app for system flag.");
      }
    }

    return isSystemApp;

  }

  protected static String getDeviceId(Context context) {
    // Delegates entirely to TelephonyInfo.getImeis. The format of the returned string is decided
    // there.
    return TelephonyInfo.getImeis(context);
  }

  protected static String getAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(),
      Settings.Secure.ANDROID_ID);
  }

  protected static String getCountryCode(Context context) {

    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String countryCode = tm.getSimCountryIso();

    // A null or empty SIM country ISO, for example when no SIM is present, falls back to the fixed
    // code "in".
    if (countryCode == null || countryCode.equalsIgnoreCase("")) {
      countryCode = "in";
    }
    return countryCode;
  }

  protected static boolean isAppAlreadyInstalled(String packageName, Context context) {
    PackageManager pm = context.getPackageManager();
    boolean app_installed = false;
    try {
      // The returned PackageInfo is discarded. Only whether the lookup throws matters, so an
      // unknown package gives false.
      pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      app_installed = true;
    } catch (PackageManager.NameNotFoundException e) {
      app_installed = false;
    }
    return app_installed;
  }

  protected static String getOwnPackageName(Context ctx) {
    String packageName = null;
    try {
      PackageInfo pInfo = null;
      // Looks up this app's own package info by its own name. If anything throws, the method
      // returns null rather than an empty string.
      pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

      packageName = pInfo.packageName;
    } catch (Exception e) {
      if (Util.getUserDebugFromSharedPref(ctx)) {
        Log.e(TAGC26, "Exception ::" + e.getMessage());
      }
    }
    return packageName;
  }

  protected static String getCurrentTimeInMillis() {
    // Epoch milliseconds do not depend on the zone, so the UTC calendar gives the same number as
    // System.currentTimeMillis, returned as a decimal string.
    return String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis());
  }

  protected static boolean getUserDebugFromSharedPref(Context ctx) {
    SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    return mSharedPrefs.getBoolean(USER_DEBUG_KEY, USER_DEBUG_DEFAULT_VALUE);
  }

  protected static void setUserDebugValue(Context ctx, boolean userDebugVal) {
    SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    SharedPreferences.Editor editor = mSharedPrefs.edit();
    editor.putBoolean(USER_DEBUG_KEY, userDebugVal);
    // commit writes synchronously on the calling thread, and its success result is ignored. The
    // other setters below follow the same pattern.
    editor.commit();
  }

  protected static String getTimeZone() {
    // Passing false asks for the standard-time short name, so the name does not switch during
    // daylight saving.
    return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
  }

  protected static String getAppVersion(Context context) {
    String appversionString = "";
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      // Stays an empty string if the lookup fails, but becomes null if the package declares no
      // versionName.
      appversionString = pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    return appversionString;
  }

  protected static String getMccCode(Context context) {
    int mccInt;
    TelephonyManager tel =
      (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // The operator string is MCC followed by MNC, e.g. "310260" gives substring(0, 3) = "310" and
    // then 310. An empty or shorter string makes substring throw, which yields 0.
    String networkOperator = tel.getNetworkOperator();
    if (networkOperator != null) {
      try {
        mccInt = Integer.parseInt(networkOperator.substring(0, 3));
      } catch (Exception e) {
        mccInt = 0;
      }
    } else {
      mccInt = 0;
    }
    return String.valueOf(mccInt);
  }

  protected static String getMncCode(Context context) {
    int mncInt;
    TelephonyManager tel =
      (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String networkOperator = tel.getNetworkOperator();
    if (networkOperator != null) {
      try {
        // Everything after the first three digits is the MNC, e.g. "310260" gives "260" and then
        // 260. parseInt drops leading zeros, so "23403" gives 3. A string of three or fewer
        // characters throws, which yields 0.
        mncInt = Integer.parseInt(networkOperator.substring(3));
      } catch (Exception e) {
        mncInt = 0;
      }

    } else {
      mncInt = 0;
    }
    return String.valueOf(mncInt);
  }

  protected static boolean getAnalyticHistoryAvlFromSharedPref(Context ctx) {
    SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    // Defaults to false until setAnalyticsHistoryAvlInSharedPref has stored a value.
    // getAppActivationFromSharedPref below behaves the same way.
    return mSharedPrefs.getBoolean(ANALYTICS_HISTORY_KEY, false);
  }

  protected static void setAnalyticsHistoryAvlInSharedPref(Context ctx, boolean historyAvl) {
    SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    SharedPreferences.Editor editor = mSharedPrefs.edit();
    editor.putBoolean(ANALYTICS_HISTORY_KEY, historyAvl);
    editor.commit();
  }

  protected static boolean getAppActivationFromSharedPref(Context ctx) {
    SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    return mSharedPrefs.getBoolean(APP_ACTIVATION_KEY, false);
  }

  protected static void setAppActivatedInSharedPref(Context ctx, boolean activated) {
    SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    SharedPreferences.Editor editor = mSharedPrefs.edit();
    editor.putBoolean(APP_ACTIVATION_KEY, activated);
    editor.commit();
  }

  protected static String getAppIdFromSharedPref(Context ctx) {
    SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    // Returns an empty string, not null, until setApplicationId has stored an id.
    return mSharedPrefs.getString(APP_ID_KEY, "");
  }

  protected static void setApplicationId(Context ctx, String appId) {
    SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    SharedPreferences.Editor editor = mSharedPrefs.edit();
    editor.putString(APP_ID_KEY, appId);
    editor.commit();
  }

  protected static String getAppName(Context context) {
    final PackageManager lPackageManager = context.getPackageManager();
    ApplicationInfo lApplicationInfo = null;
    try {
      // Looks up the app's own ApplicationInfo by its package name. If the lookup fails, the label
      // falls back to "Unknown".
      lApplicationInfo = lPackageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
    } catch (final PackageManager.NameNotFoundException e) {}
    return (String) (lApplicationInfo != null ? lPackageManager.getApplicationLabel(lApplicationInfo) : "Unknown");
  }

}
