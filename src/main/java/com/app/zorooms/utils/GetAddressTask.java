package com.app.zorooms.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.app.zorooms.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes a latitude and longitude off the UI thread and hands one formatted address
 * string to the listener.
 */
public class GetAddressTask extends AsyncTask<Double, Void, String> {
	public static final String APP_TAG = "address_task";

	public interface OnReverseGeoCoded {
		void OnReverseGeoCodedCompleted(String latlongAddress);
	}

	OnReverseGeoCoded mListener;
	/*
     * A context from the app's UI
     */
	Context localContext;

	/**
	 * A constructor for this class. Sets the context.
	 *
	 * @param context
	 *            The app's current context
	 */
	public GetAddressTask(Context context, OnReverseGeoCoded listener) {
		// Set the activity's context to this value
		localContext = context;
		mListener = listener;
	}

	/**
	 * Get a geocoding service instance, pass latitude and longitude to it, format the returned
	 * address, and return the address to the UI thread.
	 */
	@Override
	protected String doInBackground(Double... params) {

		Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());

		List<Address> addresses = null;

		try {
			// params[0] is the latitude and params[1] the longitude. At most one match is
			// requested.
			addresses = geocoder.getFromLocation(params[0].doubleValue(),
					params[1].doubleValue(), 1);
		} catch (IOException ioException) {

			// Catch network or other I/O problems.
			Log.e(APP_TAG, localContext.getString(R.string.IO_Exception_getFromLocation));
			ioException.printStackTrace();
			// Errors still yield displayable text, so the listener gets the no-address string
			// rather than null.
			return localContext.getString(R.string.no_address_found);
		} catch (IllegalArgumentException illegalArgumentException) {
			// Catch incorrect latitude or longitude values
			Log.e(APP_TAG,
					localContext.getString(R.string.illegal_argument_exception, params[0], params[1]));
			illegalArgumentException.printStackTrace();
			return localContext.getString(R.string.no_address_found);
		}
		// If the reverse geocode returned an address
		if (addresses != null && addresses.size() > 0) {

			// Get the first address
			Address address = addresses.get(0);

			// A max address line index of 0 still means one line is present
			return localContext.getString(R.string.address_output_string,
					address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine (0) : "",
					address.getLocality(), address.getCountryName());
		} else {
			// A null or empty result list gives the same no-address text as an error.
			return localContext.getString(R.string.no_address_found);
		}
	}

	/**
	 * A method that's called once doInBackground() completes. Passes the resulting address
	 * string to the listener, if one is set.
	 */
	@Override
	protected void onPostExecute(String address) {

		// Runs on the UI thread. Without a listener the result is dropped.
		if (mListener != null)
		{
			mListener.OnReverseGeoCodedCompleted (address);
		}
	}
}
