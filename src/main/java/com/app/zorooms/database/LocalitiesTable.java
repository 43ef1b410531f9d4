package com.app.zorooms.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Schema plus create and upgrade steps for the localities table. Column names are the keys
 * LocalitiesHelper writes and reads; city holds the city's name, not its id.
 */
public class LocalitiesTable {

	// Database table
	public static final String TABLE_NAME = "localities";
	/**
	 * Integer primary key, so SQLite makes it an alias of rowid; the server's locality id is
	 * stored in it.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_CITY = "city";
	/**
	 * Latitude and longitude are stored as text, as the server sends them.
	 */
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";

	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " integer primary key, " // _ID 0
			+ COLUMN_NAME + " text not null, " // NAME 1
			+ COLUMN_CITY + " text, " // CITY 2
			+ COLUMN_LATITUDE + " text, " // LATITUDE 3
			+ COLUMN_LONGITUDE + " text" // LONGITUDE 4
			+ ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(LocalitiesTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}
}
