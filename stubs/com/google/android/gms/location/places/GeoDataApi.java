package com.google.android.gms.location.places;

import android.util.Log;

import com.app.zorooms.network.RequestApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Stand-in for Play services' GeoDataApi (play-services-places is not served, and the Places API it
 * called was shut down in 2019): asks the Places web service's autocomplete and details endpoints
 * (through RequestApi.rewrite, so the stub server when one is set) in the background. A query gets
 * the predictions of the reply inside the bounds; a lookup by id gets the place's name and
 * coordinates, or an error status when the id is unknown or the call fails.
 */
public final class GeoDataApi {
    private static final String TAG = "GeoDataApi";
    private static final String AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";
    private static final String DETAILS_URL = "https://maps.googleapis.com/maps/api/place/details/json";
    /** CommonStatusCodes.SUCCESS and CommonStatusCodes.ERROR. */
    private static final int SUCCESS = 0;
    private static final int ERROR = 13;

    /** filter is an AutocompleteFilter in the real API; the code passes null. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, final String query, final LatLngBounds bounds, Object filter) {
        // The client and filter are ignored: the web service is called whatever the client's
        // state, and no filter narrows the predictions, unlike the Play services call, which goes
        // through the client and applies the filter.
        return new PendingResult<>(new Callable<AutocompletePredictionBuffer>() {
            @Override
            public AutocompletePredictionBuffer call() {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                try {
                    // The bounds go out as a location restriction, so they must be non-null and
                    // the web service keeps only predictions inside them, whereas the Play
                    // services call accepts null bounds and uses them only to bias results.
                    JSONObject reply = get(AUTOCOMPLETE_URL + "?input=" + URLEncoder.encode(query, "UTF-8")
                            + "&locationrestriction=" + URLEncoder.encode("rectangle:" + bounds.southwest.latitude + ","
                            + bounds.southwest.longitude + "|" + bounds.northeast.latitude + "," + bounds.northeast.longitude, "UTF-8"));
                    JSONArray list = reply.optJSONArray("predictions");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        final String placeId = list.getJSONObject(i).getString("place_id");
                        final String description = list.getJSONObject(i).getString("description");
                        predictions.add(new AutocompletePrediction() {
                            @Override
                            public String getPlaceId() {
                                return placeId;
                            }

                            @Override
                            public String getDescription() {
                                return description;
                            }
                        });
                    }
                    String status = reply.optString("status");
                    return new AutocompletePredictionBuffer(new Status(status.equals("OK") || status.equals("ZERO_RESULTS")
                            ? SUCCESS : ERROR), predictions);
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "autocomplete failed for \"" + query + "\": " + e);
                    return new AutocompletePredictionBuffer(new Status(ERROR), predictions);
                }
            }
        });
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
        // The client is ignored here too, so a lookup runs whether or not it is connected.
        return new PendingResult<>(new Callable<PlaceBuffer>() {
            @Override
            public PlaceBuffer call() {
                List<Place> places = new ArrayList<>();
                try {
                    for (String placeId : placeIds) {
                        JSONObject reply = get(DETAILS_URL + "?place_id=" + URLEncoder.encode(placeId, "UTF-8"));
                        if (!reply.optString("status").equals("OK")) {
                            Log.e(TAG, "no place " + placeId + ": " + reply.optString("status"));
                            return new PlaceBuffer(new Status(ERROR), Collections.<Place>emptyList());
                        }
                        JSONObject result = reply.getJSONObject("result");
                        final String name = result.getString("name");
                        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                        final LatLng latLng = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
                        places.add(new Place() {
                            @Override
                            public CharSequence getName() {
                                return name;
                            }

                            @Override
                            public LatLng getLatLng() {
                                return latLng;
                            }
                        });
                    }
                    return new PlaceBuffer(new Status(SUCCESS), places);
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "place details failed: " + e);
                    return new PlaceBuffer(new Status(ERROR), Collections.<Place>emptyList());
                }
            }
        });
    }

    private static JSONObject get(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(RequestApi.rewrite(url)).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            connection.disconnect();
        }
    }
}
