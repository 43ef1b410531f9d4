/*
 * Sends analytics events to the Apsalar SDK, either immediately or after collecting their values.
 * addEventValue builds one JSON object per event name in a map held by the single shared instance,
 * converting numbers and dates to strings. pushPendingEventWithName sends that object and drops
 * it. setEventName and pushPendingEvent let one part of the app name an event and another part
 * send it later. sendEventWithName and sendRevenueEvent bypass the map and call the SDK directly.
 */
package com.app.zorooms.utils;

import com.apsalar.sdk.Apsalar;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApsalarTracker {

	private static final String EVENT_REVENUE_EVENT = "__iap__";
	public static final String KEY_APSALAR_API = "ps";
	public static final String KEY_USER_ID = "uid";
	public static final String KEY_REALISED_REVENUE_BOOKED_ITINERARY = "rr";
	public static final String KEY_REVENUE_BOOKED_ITINERARY = "r";
	public static final String KEY_TAX_BOOKED_ITINERARY = "t";
	public static final String KEY_CURRENCY_CODE_TRANSACTION = "pcc";
	public static final String KEY_LATITUDE = "lat";
	public static final String KEY_LONGITUDE = "lon";
	public static final String KEY_EMAIL_ADDRESS = "em";
	public static final String KEY_FACEBOOK_ID = "fbid";
	public static final String KEY_REGISTRATION_TYPE = "rt";
	public static final String KEY_CITY_ARRIVAL = "ca";
	public static final String KEY_CITY_DEPARTURE = "cd";
	public static final String KEY_CHECKIN = "di";
	public static final String KEY_CHECKOUT = "do";
	public static final String KEY_PRODUCT_SKU = "pk";
	public static final String KEY_PRODUCT_NAME = "pn";
	public static final String KEY_QUANTITY_SELECTED_HOTEL = "pq";
	public static final String KEY_PRICE_SELECTED_HOTEL = "pp";
	public static final String KEY_DISCOUNT_CODE = "dcode";
	public static final String KEY_DISCOUNT_AMOUNT = "da";
	public static final String KEY_BOOKING_ID = "bid";
	public static final String KEY_NAME_SELECTED_HOTEL = "co";
	public static final String KEY_GENDER = "g";
	public static final String KEY_AGE = "age";
	public static final String KEY_SH1_ADDRESS1 = "sad1";
	public static final String KEY_SH1_ADDRESS2 = "sad2";
	public static final String KEY_ZIPCODE = "zc";
	public static final String KEY_SH1_EMAIL_ADDRESS = "sem";
	public static final String KEY_PAYMENT_TYPE = "cct";
	public static final String INR = "INR";
	public static final String KEY_CITY = "loc";


	/**
	 * Different Events that can be tracked using Apsalar SDK
	 */
	public static final String EVENT_LOGIN = "Login";
	public static final String EVENT_REGISTRATION_COMPLETE = "Registration_complete";
	public static final String FACEBOOK = "Facebook";
	public static final String MELNELIX = "MelneLix SignUp";
	public static final String EVENT_SEARCH_HOTEL = "Search_hotel";
	public static final String EVENT_SELECT_HOTEL = "Select_hotel";
	public static final String EVENT_ADD_PAYMENT_INFO = "Add_payment_info";
	public static final String EVENT_BOOK_HOTEL = "Book_hotel";
	public static final String EVENT_BOOKING_CANCELLED = "Booking_Cancelled";
	public static final String GUEST_USER = "Guest User";
	
	private static ApsalarTracker mInstance;
	
	private String mEventName;
	
	// Map together events called with same event-name prior to actual triggering of api call to Apsalar
	private HashMap<String, JSONObject> mEventMap;
	
	/**
	 * Created lazily on the first call, so all callers share the same pending events and cached
	 * event name.
	 */
	public static ApsalarTracker getInstance() {
		if (null == mInstance) {
			mInstance = new ApsalarTracker();
		}
		return mInstance;
	}
	
	/**
	 * Constructor for Apsalar
	 */
	private ApsalarTracker() {

	}

	/**
	 * Values for one event name accumulate in one JSON object. Putting the same key again replaces
	 * its earlier value, because JSONObject.put overwrites.
	 */
	public void addEventValue(String eventName, String key, String value) {


		if (null == mEventMap) {
			mEventMap = new HashMap<>();
		}

		JSONObject eventDetailsMap = null;
		if (mEventMap.containsKey(eventName)) {
			eventDetailsMap = mEventMap.get(eventName);	
		} else {
			eventDetailsMap = new JSONObject();
		}

		try {
			eventDetailsMap.put(key, value);
			// Putting the object back matters only for a new event; an existing object is already
			// in the map and was changed in place.
			mEventMap.put(eventName, eventDetailsMap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void addEventValue(String eventName, String key, int value) {
		addEventValue(eventName, key, String.valueOf(value));
	}
	
	public void addEventValue(String eventName, String key, Date value) {
		// Dates are sent in Date.toString() form, which depends on the default time zone.
		addEventValue(eventName, key, getDateString(value));
	}

	public void addEventValue(String eventName, String key, long value) {
		addEventValue(eventName, key, String.valueOf(value));
	}

	public void addEventValue(String eventName, String key, double value) {
		addEventValue(eventName, key, String.valueOf(value));
	}

	/**
	 * Nothing is sent while no values are pending for any event. After sending, the entry is
	 * removed, so later values for this name start a fresh object.
	 */
	public void pushPendingEventWithName(String eventName) {

		if (null != mEventMap) {
			Apsalar.eventJSON(eventName, mEventMap.get(eventName));
			mEventMap.remove(eventName);

			// The empty map is dropped and recreated by the next addEventValue.
			if (mEventMap.isEmpty()) {
				mEventMap = null;
			}
		}
		
	}

	/**
	 * Api call to send specific events to Apsalar
	 */
	public void sendEventWithName(String eventName) {
		// Sends the bare event name now, without any values collected for it, which stay pending.
		Apsalar.event(eventName);
	}
	
	/**
	 * Sending Revenue from events in app
	 */
	public void sendRevenueEvent(Object... args) {
		// The arguments are passed to the SDK unchanged under the fixed revenue event name.
		Apsalar.event(EVENT_REVENUE_EVENT, args);
	}
	
	/**
	 * @param eventName the event name to cache
	 */
	public void setEventName(String eventName) {
		this.mEventName = eventName;
	}
	
	/**
	 * Get current event name
	 */
	public String getEventName() {
		return mEventName;
	}

	/**
	 * Push the pending event for the cached event name
	 */
	public void pushPendingEvent() {
		// The cached name is cleared after the push, so a second call without a new setEventName
		// sends nothing.
		if (null != mEventName) {
			pushPendingEventWithName(mEventName);
			mEventName = null;
		}
	}

	private String getDateString (Date date) {
		return date.toString();
	}

}
