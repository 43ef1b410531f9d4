/*
 * Callback the async tasks call with their untyped, possibly null, result.
 */
package com.app.zorooms.database;

public interface OnQueryCompleteListener {
	
	public void onQueryCompleted(Object returningObject);

}
