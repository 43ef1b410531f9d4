/*
 * Holds the fixed strings used as DraraNix screen names and attribute keys, plus three plain
 * holders for booking, payment and guest data. It sends nothing itself. Each holder's toString
 * renders its fields as a brace-wrapped, comma-separated key=value list, with string fields in
 * single quotes and numbers bare.
 */
package com.app.zorooms.utils;

import com.app.zorooms.data.objects.BookingHistory;

/**
 * Screen names, attribute keys and payload holders for DraraNix tracking.
 */
public class DraraNixTracker {

  /**
   * Attribute keys and source values. They are grouped apart from the screen names below, which
   * all begin with "Android" except the help and locality entries.
   */
  public static final String USER_DETAILS = "User Details";
  public static final String BOOKING_DETAILS = "Booking Details";
  public static final String PAYMENT_DETAILS = "Payment Details";
  public static final String NEED_HELP_CALL_US = "Need Help/Call Us";
  public static final String ZO_ROOMS = "Zo Rooms";
  public static final String FACEBOOK = "Facebook";
  public static final String SIGNUP_TYPE = "Sign Up Type";
  public static final String LOGIN_TYPE = "Login Type";
  public static final String CITY_NAME = "City Name";
  public static final String HOTEL_NAME = "Hotel Name";
  public static final String CHECK_IN = "Check In";
  public static final String CHECK_OUT = "Check Out";
  public static final String TRAVELLERS = "Travellers";
  //Activities - Android Specific
  public static final String LOG_IN_ACTIVITY = "Android Login";
  public static final String CANCEL = "Android Cancel";
  public static final String APP_PROFILE_UPDATE = "Android Profile Update";
  public static final String HOME_PAGE_ACTIVITY = "Android Home";
  /**
   * The _GUEST constants hold the same string as their non-guest partner, so guest and signed-in
   * visits report one shared screen name; changing one of a pair splits them.
   */
  public static final String HOME_PAGE_ACTIVITY_GUEST = "Android Home";
  public static final String SIGN_UP_ACTIVITY = "Android Sign Up";
  public static final String SEARCH_LOCALITY_PAGE_ACTIVITY = "Android Search Locality";
  public static final String SEARCH_LOCALITY_PAGE_ACTIVITY_GUEST = "Android Search Locality";
  public static final String SEARCH_PAGE_ACTIVITY = "Android Search";
  public static final String SEARCH_PAGE_ACTIVITY_GUEST = "Android Search";
  public static final String TRAVELLERS_ACTIVITY_GUEST = "Android Traveller";
  public static final String TRAVELLERS_ACTIVITY = "Android Traveller";
  public static final String BOOKING_PAGE_ACTIVITY = "Android Booking";
  public static final String BOOKING_PAGE_ACTIVITY_GUEST = "Android Booking";
  public static final String HOTEL_PAGE_ACTIVITY = "Android Hotel";
  public static final String HOTEL_PAGE_ACTIVITY_GUEST = "Android Hotel";
  public static final String PAYMENT_ACTIVITY = "Android Payment";
  public static final String PAYMENT_ACTIVITY_GUEST = "Android Payment";
  public static final String PAYMENT_FAILURE_ACTIVITY = "Android Payment Failure";
  public static final String PAYMENT_FAILURE_ACTIVITY_GUEST = "Android Payment Failure";
  /**
   * Equal to NEED_HELP_CALL_US, so both resolve to the same key.
   */
  public static final String NEED_HELP_CALL_US_GUEST = "Need Help/Call Us";
  public static final String VISITING_OFFERS = "Android Offers";
  public static final String VISITING_OFFERS_GUEST = "Android Offers";
  public static final String LOCALITY = "Locality";

  /**
   * Uses boxed Integer fields, so counts can be left null; toString then prints them as the word
   * null.
   */
  public static class BookingDetails {
    public String bookingDate;
    public String status;
    public Integer nights;
    public Integer adults;
    public Integer extra;
    public String checkin;
    public BookingHistory.Hotel hotel;
    public String code;
    public Integer rooms;
    public String checkout;
    public Integer id;

    /**
     * For example, status "paid", nights 2, and all other fields unset gives {bookingDate='null',
     * status='paid', nights=2, ...}; hotel is printed through its own toString.
     */
    @Override public String toString() {
      return "{" +
          "bookingDate='" + bookingDate + '\'' +
          ", status='" + status + '\'' +
          ", nights=" + nights +
          ", adults=" + adults +
          ", extra=" + extra +
          ", checkin='" + checkin + '\'' +
          ", hotel=" + hotel +
          ", code='" + code + '\'' +
          ", rooms=" + rooms +
          ", checkout='" + checkout + '\'' +
          ", id=" + id +
          '}';
    }
  }

  /**
   * Carries only the payment mode string, rendered as {paymentmode='...'}.
   */
  public static class PaymentDetails {
    public String paymentmode;

    @Override public String toString() {
      return "{" +
          "paymentmode='" + paymentmode + '\'' +
          '}';
    }
  }

  /**
   * Name, mobile and email are printed in that order inside single quotes.
   */
  public static class Guest {
    public String name;
    public String mobile;
    public String email;

    @Override public String toString() {
      return "{" +
          "name='" + name + '\'' +
          ", mobile='" + mobile + '\'' +
          ", email='" + email + '\'' +
          '}';
    }
  }

}
