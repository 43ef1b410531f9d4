/*
 * Hotel access on the hotels URI keyed by HotelsTable.COLUMN_ID, adding city and id lookups built
 * on filter with bound arguments.
 */
package com.app.zorooms.database;

import android.content.Context;
import android.database.Cursor;

public class HotelsApi extends BaseApi {

    public HotelsApi(Context context) {
		super(context, MelneLixContentProvider.CONTENT_URI_HOTELS, HotelsTable.COLUMN_ID);
	}
    
    public Cursor getHotelsByCity(String city){
    	return filter("city = ?", new String[]{city});
    }
    
    public Cursor getHotelById(int id){
    	return filter("_id = ?", new String[]{""+id});
    }
    
}
