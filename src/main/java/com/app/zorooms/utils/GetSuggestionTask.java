package com.app.zorooms.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.app.zorooms.R;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Forward-geocodes a place name off the UI thread, limited to the given bounding box.
 */
public class GetSuggestionTask
    extends AsyncTask<String, Void, List<Address>> {

  public static final String APP_TAG = "address_task";
  OnGetAddressListener mListener;
  /* A context from the app's UI */
  private Context localContext;
  private LatLngBounds bounds;

  /**
   * A constructor for this class. Sets the context.
   *
   * @param context The app's current context
   */
  public GetSuggestionTask(Context context, OnGetAddressListener listener, LatLngBounds bounds) {
    /* Set the activity's context to this value */
    localContext = context;
    mListener = listener;
    this.bounds = bounds;
  }

  /**
   * Get a geocoding service instance, look up up to 10 addresses matching the given location
   * name within the bounds, and return them to the UI thread.
   */
  @Override
  protected List<Address> doInBackground(String... params) {

    Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());

    List<Address> addresses = null;
    // A task cancelled before it starts skips the lookup and returns null.
    if (!isCancelled()) {
      try {
        // Asks for at most 10 matches inside the box from the southwest corner to the northeast
        // corner of bounds.
        addresses = geocoder.getFromLocationName(params[0], 10, bounds.southwest.latitude,
            bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
      }
      catch (IOException ioException) {
        /* Catch network or other I/O problems. */
        Log.e(APP_TAG, localContext.getString(R.string.IO_Exception_getFromLocation));
        ioException.printStackTrace();
      }
      catch (IllegalArgumentException illegalArgumentException) {
        /* Catch incorrect latitude or longitude values */
        Log.e(APP_TAG, localContext.getString(R.string.illegal_argument_exception));
        illegalArgumentException.printStackTrace();
      }
    }
    // Null after cancellation or after either caught error, so listeners must handle a null list
    // as well as an empty one.
    return addresses;
  }

  /**
   * A method that's called once doInBackground() completes. Passes the address list
   * returned by doInBackground() to the listener, if one is set.
   */
  @Override
  protected void onPostExecute(List<Address> address) {

    // If the task was cancelled, AsyncTask calls onCancelled instead, and the listener hears
    // nothing.
    if (mListener != null) {
      mListener.OnGetAddress(address);
    }
  }

  public interface OnGetAddressListener {
    void OnGetAddress(List<Address> addresses);
  }
}
