/*
 * Holds the column names and schema of the hotels table, plus the two static hooks a database
 * helper calls to create it or, on any version change, drop and rebuild it. The column constants
 * are shared with queries elsewhere, so renaming one changes both the schema and every lookup
 * built from it.
 */
package com.app.zorooms.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class HotelsTable {

	// Database table
	public static final String TABLE_NAME = "hotels";
	/**
	 * Declared as integer primary key, so in SQLite it is the rowid alias and must be unique per
	 * row.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_LOCALITY = "locality";
	/**
	 * Coordinates are kept as text columns, so readers must parse them into numbers themselves.
	 */
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_CITY = "city";
	/**
	 * Price is the only integer column besides the id; name is the only column declared not null.
	 */
	public static final String COLUMN_PRICE = "price";
	public static final String COLUMN_ADDRESS_1 = "address1";
	public static final String COLUMN_ADDRESS_2 = "address2";
	public static final String COLUMN_STREET = "street";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_CONTACT_CC= "contact_cc";
	public static final String COLUMN_HOTEL_FACILITY= "hotel_facility";
	public static final String COLUMN_ROOM_FACILITY= "room_facility";
	public static final String COLUMN_FOOD_FACILITY= "food_facility";
	public static final String COLUMN_ROUTE= "route";
	public static final String COLUMN_GALLERY_ARRAY= "gallery";
	
	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " integer primary key, " // _ID 0
			+ COLUMN_NAME + " text not null, " // NAME 1
			+ COLUMN_LOCALITY + " text, " // LOCALITY 2
			+ COLUMN_LATITUDE + " text, " // LATITUDE 3 
			+ COLUMN_LONGITUDE + " text, " // LONGITUDE 4
			+ COLUMN_CITY + " text, " // CITY 5
			+ COLUMN_PRICE + " integer, " // PRICE 6
			+ COLUMN_ADDRESS_1 + " text, " // ADDRESS_1 7
			+ COLUMN_ADDRESS_2 + " text, " // ADDRESS_2 8
			+ COLUMN_STREET + " text, " // STREET 9
			+ COLUMN_DESCRIPTION + " text, " // DESCRIPTION 10
			+ COLUMN_CONTACT_CC + " text, " // CONTACT_CC 11
			+ COLUMN_HOTEL_FACILITY + " text, " // HOTEL_FACILITY 12
			+ COLUMN_ROOM_FACILITY + " text, " //ROOM_FACILITY 13
			+ COLUMN_FOOD_FACILITY + " text, " // FOOD_FACILITY 14
			+ COLUMN_ROUTE + " text, " // ROUTE 15
			+ COLUMN_GALLERY_ARRAY + " text" // GALLERY_ARRAY 16
			+ ");";

	public static void onCreate(SQLiteDatabase database) {
		// Runs the create statement, which has no IF NOT EXISTS clause and so fails if the table
		// is already present.
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(HotelsTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// Upgrades keep no data: the table is dropped and recreated empty whatever the two version
		// numbers are.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}
}
