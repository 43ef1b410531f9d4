package com.app.zorooms.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Schema plus create and upgrade steps for the cities table. Column names are the keys
 * CitiesHelper writes and reads.
 */
public class CitiesTable {

	// Database table
	public static final String TABLE_NAME = "cities";
	/**
	 * Integer primary key, so SQLite makes it an alias of rowid; the server's city id is stored
	 * in it.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_STATE = "state";
	/**
	 * Latitude and longitude are stored as text, as the server sends them.
	 */
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_DESCRIPTION = "description";

	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " integer primary key, " // _ID 0
			+ COLUMN_NAME + " text not null, " // NAME 1
			+ COLUMN_STATE + " text, " // STATE 2
			+ COLUMN_LATITUDE + " text, " // LATITUDE 3
			+ COLUMN_LONGITUDE + " text, " // LONGITUDE 4
			+ COLUMN_DESCRIPTION + " text" // DESCRIPTION 5
			+ ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(CitiesTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}
}
