/*
 * Keeps running session counters in a private SharedPreferences file: searches made, rooms viewed,
 * bookings completed, and the summed value of bookings. Each update reads the current value
 * through its getter, adds to it and writes it back with commit. Getters return 0 for a key never
 * written, and clear empties the whole file, resetting all four counters together.
 */
package com.app.zorooms.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionSummary {
	
	/**
	 * Name of the preferences file used by every method; the four keys below are stored only
	 * there.
	 */
	private static final String KEY = "zo.rooms.session.key";
	
	private static final String KEY_SEARCHES_MADE = "Searches.Made";
	private static final String KEY_ROOMS_VIEWED = "Rooms.Viewed";
	private static final String KEY_BOOKINGS_COMPLETED = "Bookings.Completed";
	private static final String KEY_TOTAL_VALUE_BOOKINGS = "Total.value.of.bookings";
	
	
	public static void clear(Context context){
		SharedPreferences pref = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		// commit writes synchronously, so the counters are emptied on disk before this returns.
		editor.commit();
	}
	
	/**
	 * A read then a write: a stored 3 becomes 4, and on a fresh file the first call stores 1.
	 */
	public static void searchesMadeIncremented(Context context){
		SharedPreferences pref = context.getSharedPreferences(KEY,  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		int value = getSearchesMade(context);
		value++;
		editor.putInt(KEY_SEARCHES_MADE, value);
		editor.commit();
	}
	
	public static int getSearchesMade(Context context){
		SharedPreferences pref = context.getSharedPreferences(KEY,  Context.MODE_PRIVATE);
		return pref.getInt(KEY_SEARCHES_MADE, 0);
	}
	
	
	public static void roomsViewedIncremented(Context context){
		SharedPreferences pref = context.getSharedPreferences(KEY,  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		int value = getRoomsViewed(context);
		value++;
		editor.putInt(KEY_ROOMS_VIEWED, value);
		editor.commit();
	}
	
	public static int getRoomsViewed(Context context){
		SharedPreferences pref = context.getSharedPreferences(KEY,  Context.MODE_PRIVATE);
		return pref.getInt(KEY_ROOMS_VIEWED, 0);
	}
	
	
	/**
	 * The same read-then-write as the other counters, reading through geBookingCompleted.
	 */
	public static void bookingCompletedIncremented(Context context){
		SharedPreferences pref = context.getSharedPreferences(KEY,  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		int value = geBookingCompleted(context);
		value++;
		editor.putInt(KEY_BOOKINGS_COMPLETED, value);
		editor.commit();
	}
	
	public static int geBookingCompleted(Context context){
		SharedPreferences pref = context.getSharedPreferences(KEY,  Context.MODE_PRIVATE);
		return pref.getInt(KEY_BOOKINGS_COMPLETED,0);
	}
	/**
	 * Adds rather than replaces: a stored 500 and a value of 250 leave 750. A negative value
	 * lowers the total.
	 */
	public static void saveTotalValueOfBookings(Context context, int value){
		SharedPreferences pref = context.getSharedPreferences(KEY,  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		int oldValue = geTotalValueOfBookings(context);
		value = value + oldValue;
		editor.putInt(KEY_TOTAL_VALUE_BOOKINGS, value);
		editor.commit();
	}
	
	public static int geTotalValueOfBookings(Context context){
		SharedPreferences pref = context.getSharedPreferences(KEY,  Context.MODE_PRIVATE);
		return pref.getInt(KEY_TOTAL_VALUE_BOOKINGS, 0);
	}

}
