/*
 * Binds the cities content URI and its _id key to the shared base operations.
 */
package com.app.zorooms.database;

import android.content.Context;

public class CitiesApi extends BaseApi {

    public CitiesApi(Context context) {
		super(context, MelneLixContentProvider.CONTENT_URI_CITIES, "_id");
	}

}
