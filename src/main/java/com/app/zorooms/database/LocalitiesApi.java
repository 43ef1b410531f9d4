/*
 * Localities access on its own content URI keyed by _id, adding a lookup of rows whose city column
 * equals the given name.
 */
package com.app.zorooms.database;

import android.content.Context;
import android.database.Cursor;

public class LocalitiesApi extends BaseApi {
    
    public LocalitiesApi(Context context) {
		super(context, MelneLixContentProvider.CONTENT_URI_LOCALITIES, "_id");
	}
    
    public Cursor getLocalitiesByCity(String city){
    	return filter("city = ?", new String[]{city});
    }
}
