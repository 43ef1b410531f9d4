/*
 * Gathers Localytics event attributes in memory, grouped by event name, until a push call sends
 * them. The addEventValue overloads turn each value into a String and store it under its event.
 * pushPendingEventWithName and pushLTVPendingEventWithName then tag that event and discard its
 * attributes. setEventName and pushPendingEvent let one piece of code name the current event and
 * another send it later. sendScreen and sendEventwithName go straight to Localytics and skip the
 * pending map.
 */
package com.app.zorooms.utils;

import com.localytics.android.Localytics;

import java.util.Date;
import java.util.HashMap;

public class LocalyticsTracker {
  /**
   * Created on the first getInstance call; the private constructor keeps other code from making a
   * second copy.
   */
  private static LocalyticsTracker mInstance;
  /**
   * Maps an event name to that event's attribute name/value pairs. It stays null until the first
   * addEventValue and goes back to null once the last pending event is pushed.
   */
  private HashMap<String, HashMap<String, String>> mEventMap;
  /**
   * Set by setEventName and read by pushPendingEvent, which clears it after sending.
   */
  private String mEventName;
  private LocalyticsTracker() {}

  /**
   * Not synchronized; the instance is built lazily on first use and then reused.
   */
  public static LocalyticsTracker getInstance()
  {
    if (mInstance == null)
    {
      mInstance = new LocalyticsTracker ();
    }
    return mInstance;
  }

  /**
   * Attribute values. VALUE_YES and VALUE_NO are what the boolean addEventValue overload stores.
   */
  public static final String NA = "NA";
  public static final String VALUE_YES = "Yes";
  public static final String VALUE_NO = "No";
  public static final String HELP = "help";
  public static final String SHARE = "share";
  public static final String BOOKING_HISTORY = "booking history";
  public static final String BOOK_NOW = "book now";
  public static final String DEEP_LINK = "deep link";
  public static final String PUSH_NOTIFICATION = "push notification";
  public static final String FACEBOOK = "Facebook";
  public static final String CALL = "call";
  public static final String DIRECT = "direct";
  public static final String RESTAURANT = "restaurant";
  public static final String SUCCESS = "success";
  public static final String FAIL = "fail";
  public static final String ABANDONED = "abandoned";

  /**
   * Attribute names passed as the attribute argument of addEventValue.
   */
  public static final String KEY_ROOM_TAPPED_POSITION = "Room Tapped Position";
  public static final String KEY_HOTEL_ROOM_NAME = "Hotel/Room Name";
  public static final String KEY_SOURCE = "Source";
  public static final String KEY_USER_CURRENT_LOCATION = "User current location";
  public static final String KEY_BOOKING_ID = "Booking id";
  public static final String KEY_CUSTOMER_EMAIL = "Customer email address";
  public static final String KEY_CUSTOMER_PHONE_NUMBER = "Customer phone number";
  public static final String KEY_USER_EMAIL = "User email";
  public static final String KEY_USER_PHONE_NUMBER = "User phone number";
  public static final String KEY_ZOCASH_AMOUNT = "Zo Cash Amount";
  public static final String KEY_COUPON = "Coupon";
  public static final String KEY_NET_PRICE = "Net Price";
  public static final String KEY_GROSS_PRICE = "Gross Price";
  public static final String KEY_CURRENT_LOCATION = "Current Location";
  public static final String KEY_PAYMENT_METHOD = "Payment Method";
  public static final String KEY_SEARCHES_MADE = "Searches Made";
  public static final String KEY_RATE_APP_TAPPED = "Rate app tapped";
  public static final String KEY_TAAPED_OFFER = "Tapped Offer";
  public static final String KEY_OFFER_DISPLAYED = "Offers Displayed";
  public static final String KEY_TAPPED_EXISTING_ACCOUNT = "Tapped Existing Account";
  public static final String KEY_BOOKINGS_COMPLETED = "Bookings Completed";
  public static final String KEY_USE_ZOCASH_CHECKED = "Use Zo Cash Checked";
  public static final String KEY_CITY = "City";
  public static final String KEY_RESULTS_POSITION = "Results Position";
  public static final String KEY_COUPON_BOX_CHECKED = "Coupon Box Checked";
  public static final String KEY_TAPPED_REFERRAL_CODE = "Tapped Referral Code";
  public static final String KEY_TAPPED_LOGIN_BUTTON = "Tapped Login button";
  public static final String KEY_TAPPED_SIGNUP_BUTTON = "Tapped Signup button";
  public static final String KEY_PHOTOS_VIEWED = "Photos Viewed";
  public static final String KEY_PHOTOS_AVAILABLE = "Photos Available";
  public static final String KEY_ROOMS_VIEWED = "Rooms Viewed";
  public static final String KEY_RESTAURANT_VIEWED = "Restaurants Viewed";
  public static final String KEY_TC_VIEWED = "T&C viewed";
  public static final String KEY_FAQ_VIEWED = "FAQ viewed";
  public static final String KEY_BOOKING_INFO_VIEWED = "Booking Info Viewed";
  public static final String KEY_LOGINTYPE = "Login Type";
  public static final String KEY_DISCOUNT_AMOUNT = "Discount amount";
  public static final String KEY_DISCOUNT_CODE_USED = "Discount code used";
  public static final String KEY_TOTAL_VALUE_BOOKINGS = "Total value of bookings";
  public static final String KEY_PRICE_SORTED = "Price Sorted";
  public static final String KEY_TAPPED_APPLY_BUTTON = "Tapped Apply button";
  public static final String KEY_PRICE_SORT_ORDER = "Price Sort Order";
  public static final String KEY_TOTAL_TRAVELLERS = "Total Travellers";
  public static final String KEY_REVENUE = "Revenue";
  public static final String KEY_LTV = "LTV";
  public static final String KEY_SCROLLED = "Scrolled";
  public static final String KEY_TAPPED_CALL = "Tapped Call";
  public static final String KEY_LOCALITY_FILTERED = "Locality Filtered";
  public static final String KEY_PRICE = "Price";
  public static final String KEY_SUGGESTION_ENTERED = "Suggestion Entered";
  public static final String KEY_CHECKIN_SET = "Check in set";
  public static final String KEY_CHECKOUT_SET = "Check out set";
  public static final String KEY_CITY_SET = "City Set";
  public static final String KEY_AMOUNT_INFO_VIEWED = "Amount Info Viewed";
  public static final String KEY_COUPON_APPLY_TAPPED = "Coupon Apply Tapped";
  public static final String KEY_SENT = "Sent";
  public static final String KEY_PASSWORD_ENTERED = "Password Entered";
  public static final String KEY_PHONE_ENTERED = "Phone Entered";
  public static final String KEY_OTP_ENTERED = "OTP entered";
  public static final String KEY_COUPON_ENTERED = "Coupon Entered";
  public static final String KEY_ROOM_DETAILS_VIEWED = "Room Details Viewed";
  public static final String KEY_FOOD_DETAILS_VIEWED = "Food Details Viewed";
  public static final String KEY_ROUTE_DETAILS_VIEWED = "Route Details Viewed";
  public static final String KEY_NAME_ENTERED = "Name Entered";
  public static final String KEY_EMAIL_ENTERED = "Email Entered";
  public static final String KEY_STATUS = "Status";
  public static final String KEY_ERROR_MESSAGE = "Error Message";
  public static final String KEY_REALISED_REVENUE = "Realised Revenue";
  public static final String KEY_COUPON_STATUS = "Coupon Status";
  public static final String KEY_TAPPED_NAVIGATE_AWAY = "Tapped to navigate away";
  public static final String KEY_VERIFICATION_STATUS = "Verification status";
  public static final String KEY_CHECKIN = "Check in";
  public static final String KEY_CHECKOUT = "Check out";
  public static final String KEY_PERCENTAGE_PHOTOS_VIEWED = "Percentage Photos Viewed";
  public static final String KEY_TIME_SPENT_IN_SECONDS = "Time spent in seconds";
  public static final String KEY_PHOTOS_VIEWED_FULL_SCREEN = "Photos Viewed Full Screen";
  public static final String KEY_NAVIGATE_BOOKING = "Navigated to booking";
  public static final String KEY_ROOMS = "Rooms";
  public static final String KEY_TOTAL_DAYS = "Total Days";
  public static final String KEY_RESULT_COUNT = "Result Count";
  public static final String KEY_SHARE_ICON_TAPPED = "Share Icon Tapped";
  public static final String KEY_SIGNUP_TYPE = "Sign Up Type";
  /**
   * Short lowercase keys, unlike the spaced, capitalised keys above.
   */
  public static final String KEY_LATITUDE = "lat";
  public static final String KEY_LONGITUDE = "lon";

  public static final String KEY_LOCALITY = "Locality";
  public static final String KEY_BOOKING_DISPLAYED = "Bookings Displayed";

  //  ZO ROOMS
  public static final String ZO_ROOMS = "Zo Rooms";

  public static final String CAR = "car";
  public static final String ROOM = "room";
  public static final String LOCATION = "location";
  public static final String MAP = "map";
  /**
   * The leading space is part of the value, so anything matching it must use this constant.
   */
  public static final String NAVIGATION_MENU = " navigation menu";
  public static final String MORE = "MORE";
  public static final String SIGN_IN = "sign in";
  public static final String BACK_TO_SEARCH = "back to search";
  public static final String PRICE_SORTED_ASCENDING = "ascending";
  public static final String PRICE_SORTED_DESCENDING = "descending";

  /**
   * Event names, used both as keys into mEventMap and as the name given to Localytics.tagEvent.
   */
  public static final String DIRECTIONS = "directions";
  public static final String EVENT_LOGIN = "Log In";
  public static final String EVENT_LOCALITY_FILTER = "Locality Filter";
  public static final String EVENT_SEARCH_RESULTS = "Search Results";
  public static final String EVENT_ROOM_HOTEL = "Room/Hotel";
  public static final String EVENT_OLA_MONEY = "OLA Money";
  public static final String EVENT_PAYU_MONEY = "PayU money";
  public static final String EVENT_FEEDBACK = "Feedback";
  public static final String EVENT_EARN_ZO_CASH = "Earn ZO Cash";
  public static final String EVENT_INVITE_FRIENDS = "Invite Friends";
  public static final String EVENT_OFFERS = "Offers";
  public static final String EVENT_BOOKING_DETAILS_FROM_HISTORY = "Booking Details From History";
  public static final String EVENT_BOOKING_HISTORY = "Booking History";
  public static final String EVENT_APP_ERROR = "App Error";
  public static final String EVENT_APP_LAUNCH = "App Launch";
  public static final String EVENT_APP_CRASHED = "App Crashed";
  public static final String EVENT_HELP = "Help";
  public static final String EVENT_SEARCH = "Search";
  public static final String EVENT_SIGNUP = "Sign Up";
  public static final String EVENT_VERIFY_PHONE_OTP = "Verify Phone / OTP";
  public static final String EVENT_BOOKING_CANCELLED = "Booking Cancelled";
  public static final String EVENT_BOOKING_COMPLETED = "Booking Completed";
  /**
   * The trailing space is part of the event name, so attributes added and pushed for it must both
   * use this constant or they land under different keys.
   */
  public static final String EVENT_BOOKING_ABANDONED = "Booking Abandoned ";
  public static final String EVENT_BOOKING_SUMMARY = "Booking Summary";
  public static final String EVENT_BOOKING_DETAILS = "Booking Details";
  public static final String EVENT_SESSION_SUMMARY = "Session Summary";
  public static final int LIST_SIZE_ZERO = 0;

  /**
   * Tags the screen at once; it does not touch the pending event map.
   */
  public static void sendScreen(String title) {
    Localytics.tagScreen(title);
  }

  /**
   * Stores an attribute for the named event; it is sent when the event is pushed.
   */
  public void addEventValue(String eventName, String attribute, String value) {
    // Built only on demand, so a null map is the sign that nothing is pending.
    if (mEventMap == null)
      mEventMap = new HashMap<String, HashMap<String, String>>();

    HashMap<String, String> eventDetailsMap;

    // Reuses an event's existing attribute map, so repeated calls build up one event. A repeated
    // attribute overwrites the old value: adding City=A and then City=B to "Search" leaves City=B.
    if (mEventMap.containsKey(eventName))
      eventDetailsMap = mEventMap.get(eventName);
    else
      eventDetailsMap = new HashMap<>();

    eventDetailsMap.put(attribute, value);
    // Needed only when a new map was just made; for an existing map it stores the same object
    // again.
    mEventMap.put(eventName, eventDetailsMap);
  }

  /**
   * The int, long and double overloads store String.valueOf of the number; for example, 2.5
   * becomes "2.5" and 3 becomes "3".
   */
  public void addEventValue(String eventName, String attribute, int value) {
    addEventValue(eventName, attribute, String.valueOf(value));
  }

  /**
   * Formats the date through getDateString, so a null Date throws a NullPointerException there.
   */
  public void addEventValue(String eventName, String attribute, Date value) {
    addEventValue(eventName, attribute, getDateString(value));
  }

  public void addEventValue(String eventName, String attribute, long value) {
    addEventValue(eventName, attribute, String.valueOf(value));
  }

  public void addEventValue(String eventName, String attribute, double value) {
    addEventValue(eventName, attribute, String.valueOf(value));
  }

  /**
   * Stores "Yes" for true and "No" for false.
   */
  public void addEventValue(String eventName, String attribute, boolean value) {
    if (value)
      addEventValue(eventName, attribute, VALUE_YES);
    else
      addEventValue(eventName, attribute, VALUE_NO);
  }

  /**
   * When mEventMap is null, nothing is sent, even for an event with no attributes. When other
   * events are pending but this one has none, tagEvent receives a null attribute map.
   */
  public void pushPendingEventWithName(String eventName) {
    if (mEventMap != null) {
      Localytics.tagEvent(eventName, mEventMap.get(eventName));
      mEventMap.remove(eventName);

      // Setting the map back to null keeps the null check above meaning "nothing pending".
      if (mEventMap.isEmpty())
        mEventMap = null;
    }
  }

    // Localytics.tagEvent(String eventName, Map<String, String> attributes, long customerValueIncrease)
  public void pushLTVPendingEventWithName(String eventName, long LTV) {
    // Same flow as pushPendingEventWithName, with LTV passed as the third argument to tagEvent.
    if (mEventMap != null) {
      Localytics.tagEvent(eventName, mEventMap.get(eventName), LTV);
      mEventMap.remove(eventName);

      if (mEventMap.isEmpty())
        mEventMap = null;
    }
  }

  /**
   * Only one name is held; a second call replaces the first without sending it.
   */
  public void setEventName(String eventName) {
    mEventName = eventName;
  }

  public String getEventName() { return mEventName; }

  /**
   * Sends the attributes stored under mEventName, then clears the name, so a second call does
   * nothing until setEventName is called again.
   */
  public void pushPendingEvent() {
    if (mEventName != null) {
      pushPendingEventWithName(mEventName);
      mEventName = null;
    }
  }

  /**
   * Sends the event with no attributes; any pending attributes stored under the same name stay in
   * the map.
   */
  public void sendEventwithName(String eventName) {
    Localytics.tagEvent(eventName);
  }

  /**
   * Uses Date's default toString format, which renders in the JVM's default time zone.
   */
  private String getDateString(Date date) {
    return date.toString();
  }
}
