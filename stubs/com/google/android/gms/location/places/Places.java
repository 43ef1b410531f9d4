package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Play services' Places (play-services-places is not served, and the Places API it
 * called is shut down): the API a GoogleApiClient is built with, and its GeoDataApi.
 */
public final class Places {
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final GeoDataApi GeoDataApi = new GeoDataApi();
}
