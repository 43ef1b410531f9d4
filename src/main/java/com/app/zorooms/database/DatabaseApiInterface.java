/*
 * Declares the table operations BaseApi carries out: single and bulk inserts, id-based update and
 * delete, full or filtered queries returning cursors, clear and row count.
 */
package com.app.zorooms.database;

import android.content.ContentValues;
import android.database.Cursor;

public interface DatabaseApiInterface {

	public abstract int insert(ContentValues cv);

	public abstract Cursor getAll();

	public abstract void delete(int id);

	public abstract void update(ContentValues cv, int id);

	public abstract void clear();

	public abstract int count();

	public abstract Cursor filter(String where, String[] whereArgs);

	public abstract int insertBulk(ContentValues[] values);

}
