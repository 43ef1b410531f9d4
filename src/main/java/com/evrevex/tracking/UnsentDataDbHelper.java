package com.evrevex.tracking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The store of events that could not be sent: table unsentdata in c26Analytics.db. The senders
 * read it, post its rows and delete them by _id.
 */
class UnsentDataDbHelper extends SQLiteOpenHelper {

	static final String TABLE_NAME = "unsentdata";

	private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "EVENT_CATEGORY TEXT, "
			+ "EVENT_ACTION TEXT, "
			+ "EVENT_LABEL TEXT, "
			+ "EVENT_VALUE TEXT, "
			+ "EVENT_TIME TEXT"
			+ ")";

	public UnsentDataDbHelper(Context context) {
		super(context, Util.DATABASE_NAME, null, Util.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	/**
	 * A new version starts with an empty store.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
