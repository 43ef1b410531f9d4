package com.app.zorooms.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MelneLixDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "melnelix.db";
	/**
	 * Raising this runs onUpgrade, which for hotels drops all stored rows.
	 */
	private static final int DATABASE_VERSION = 1;

	public MelneLixDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase database) {
		// All three tables are created in one pass when melnelix.db is first opened.
		HotelsTable.onCreate(database);
		CitiesTable.onCreate(database);
		LocalitiesTable.onCreate(database);
	}

	// Method is called during an upgrade of the database,
	// e.g. if you increase the database version
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		HotelsTable.onUpgrade(database, oldVersion, newVersion);
		CitiesTable.onUpgrade(database, oldVersion, newVersion);
		LocalitiesTable.onUpgrade(database, oldVersion, newVersion);
	}
}
