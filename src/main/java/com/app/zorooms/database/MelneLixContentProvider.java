package com.app.zorooms.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves the hotels, cities and localities tables of melnelix.db, one collection URI per table.
 * Inserts replace a row with the same _id, so the sync can write added and updated rows alike.
 */
public class MelneLixContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.app.zorooms.provider";

	private static final String PATH_HOTELS = "hotels";
	private static final String PATH_CITIES = "cities";
	private static final String PATH_LOCALITIES = "localities";

	public static final Uri CONTENT_URI_HOTELS = Uri.parse("content://" + AUTHORITY + "/" + PATH_HOTELS);
	public static final Uri CONTENT_URI_CITIES = Uri.parse("content://" + AUTHORITY + "/" + PATH_CITIES);
	public static final Uri CONTENT_URI_LOCALITIES = Uri.parse("content://" + AUTHORITY + "/" + PATH_LOCALITIES);

	private static final int HOTELS = 1;
	private static final int CITIES = 2;
	private static final int LOCALITIES = 3;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, PATH_HOTELS, HOTELS);
		URI_MATCHER.addURI(AUTHORITY, PATH_CITIES, CITIES);
		URI_MATCHER.addURI(AUTHORITY, PATH_LOCALITIES, LOCALITIES);
	}

	private MelneLixDatabaseHelper database;

	@Override
	public boolean onCreate() {
		database = new MelneLixDatabaseHelper(getContext());
		return true;
	}

	/**
	 * The table behind a collection URI; any other URI is rejected.
	 */
	private static String getTableName(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
			case HOTELS:
				return HotelsTable.TABLE_NAME;
			case CITIES:
				return CitiesTable.TABLE_NAME;
			case LOCALITIES:
				return LocalitiesTable.TABLE_NAME;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + getTableName(uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table = getTableName(uri);
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
		// Readers of this cursor hear about later writes to the same URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Returns the URI with the new row id appended; BaseApi reads the id back from its last
	 * segment.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = getTableName(uri);
		SQLiteDatabase db = database.getWritableDatabase();
		long id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	/**
	 * Writes all rows in one transaction, each replacing any row with the same _id, and returns
	 * how many were written.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		String table = getTableName(uri);
		SQLiteDatabase db = database.getWritableDatabase();
		int count = 0;
		db.beginTransaction();
		try {
			for (ContentValues value : values) {
				if (db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * A null selection deletes every row of the table.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = getTableName(uri);
		SQLiteDatabase db = database.getWritableDatabase();
		int count = db.delete(table, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = getTableName(uri);
		SQLiteDatabase db = database.getWritableDatabase();
		int count = db.update(table, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
