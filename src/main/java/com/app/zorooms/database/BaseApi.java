/*
 * Wraps a ContentResolver around one content URI and one key column so that each table gets the
 * same insert, query, update, delete and count calls. Row-level calls build the selection "<key> =
 * ?" with the id as its only bound argument, while getAll, filter and clear pass no selection or
 * one the caller supplies. Subclasses only supply the URI and key name through the constructor,
 * and the Context given there is used for every later call.
 */
package com.app.zorooms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.app.zorooms.utils.AppUtils;

public class BaseApi implements DatabaseApiInterface{

	private final Uri contentUri;
	private final String primaryKey;
	private Context mContext;

    public BaseApi(Context context, Uri contentUri, String primaryKey) {
		mContext = context;
		this.contentUri = contentUri;
		this.primaryKey = primaryKey;
	}

	/* (non-Javadoc)
     * @see com.app.melnelix.database.DatabaseApiInterface#insert(android.content.ContentValues)
     */
	@Override
	public int insert(ContentValues cv) {
		Uri uri = mContext.getContentResolver().insert(contentUri, cv);
		AppUtils.logMessage("APP Added URI :: "+uri);
		// Returns the new row id taken from the last path segment of the URI the provider returns,
		// e.g. a URI ending in /42 gives 42; a non-numeric segment makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(uri.getLastPathSegment());
	}

	/* (non-Javadoc)
     * @see com.app.melnelix.database.DatabaseApiInterface#getAll()
     */
	@Override
	public Cursor getAll() {
		// The returned Cursor is open and must be closed by the caller.
		return mContext.getContentResolver().query(contentUri, null, null, null, null);
	}

	/* (non-Javadoc)
     * @see com.app.melnelix.database.DatabaseApiInterface#delete(int)
     */
	@Override
	public void delete(int id) {
		// The id is passed as a bound string argument rather than concatenated into the selection.
		mContext.getContentResolver().delete(contentUri, primaryKey + " = ?", new String[]{id+""});
	}

	/* (non-Javadoc)
     * @see com.app.melnelix.database.DatabaseApiInterface#update(android.content.ContentValues, int)
     */
	@Override
	public void update(ContentValues cv, int id) {
		int updatedRows = mContext.getContentResolver().update(contentUri, cv, primaryKey + " = ?", new String[]{id+""});
		// The changed-row count is only logged here and is not returned to the caller.
		AppUtils.logMessage("App Updated URI ::" + updatedRows);
	}

	/* (non-Javadoc)
     * @see com.app.melnelix.database.DatabaseApiInterface#clear()
     */
	@Override
	public void clear() {
		// A null selection removes every row behind the content URI.
		mContext.getContentResolver().delete(contentUri, null, null);;
	}

	/* (non-Javadoc)
     * @see com.app.melnelix.database.DatabaseApiInterface#count()
     */
	@Override
	public int count() {
		// Only the key column is projected because just the row count is needed, and the cursor is
		// closed before returning.
		Cursor c = mContext.getContentResolver().query(contentUri, new String[]{primaryKey}, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/* (non-Javadoc)
     * @see com.app.melnelix.database.DatabaseApiInterface#filter(java.lang.String, java.lang.String[])
     */
	@Override
	public Cursor filter(String where, String[] whereArgs) {
		return mContext.getContentResolver().query(contentUri, null, where, whereArgs, null);
	}

	/* (non-Javadoc)
     * @see com.app.melnelix.database.DatabaseApiInterface#insertBulk(android.content.ContentValues[])
     */
	@Override
	public int insertBulk(ContentValues[] values) {
		// Returns whatever count the provider's bulkInsert reports.
		int noOfRecordInserted = mContext.getContentResolver().bulkInsert(contentUri, values);
		AppUtils.logMessage("Inserted Record Count :: "+noOfRecordInserted);
		return noOfRecordInserted;
	}
}
