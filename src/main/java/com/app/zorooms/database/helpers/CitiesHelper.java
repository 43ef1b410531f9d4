/*
 * Keeps an in-memory list of cities and moves city rows between that list, the cities provider and
 * background AsyncTasks. fetchAllCitiesAsync reads every row off the UI thread and replaces the
 * cached list in onPostExecute, the only place the cache is filled, so getCity and getCityAsync
 * find nothing until that task has finished. The lookup, insert and nearest-city tasks report to
 * an OnQueryCompleteListener from onPostExecute. getNearestCity reads the database directly and
 * asks HotelsHelper for hotels when several cities qualify.
 */
package com.app.zorooms.database.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.app.zorooms.data.objects.Cities;
import com.app.zorooms.data.objects.Hotels;
import com.app.zorooms.database.CitiesApi;
import com.app.zorooms.database.OnQueryCompleteListener;
import com.app.zorooms.utils.AppUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class CitiesHelper {

	/**
	 * Shared instance created on the first getInstance call with the Context passed then; Contexts
	 * passed later are ignored.
	 */
	private static CitiesHelper mHelper;
	private CitiesApi provider;
	/**
	 * Cache that starts empty and is replaced only by GetDataTask.
	 */
	private ArrayList<Cities.City> cities;

	public CitiesHelper(Context context) {
		provider = new CitiesApi(context);
		initData();
	}

	public static CitiesHelper getInstance(Context context) {
		if (mHelper == null)
			mHelper = new CitiesHelper(context);
		return mHelper;
	}

	private void initData() {
		cities = new ArrayList<Cities.City>();
	}

	public ArrayList<Cities.City> getSavedCities() {
		return cities;
	}
	
	/**
	 * Case-insensitive linear search of the cache; returns null when no name matches, and cityName
	 * must be non-null.
	 */
	public Cities.City getCity(String cityName){
		for(Cities.City city : cities){
			if(cityName.equalsIgnoreCase(city.name))
				return city;
		}
		return null;
	}

	public class GetDataTask extends AsyncTask<Void, Void, ArrayList<Cities.City>> {

		private OnQueryCompleteListener listener;

		public GetDataTask(OnQueryCompleteListener listener) {
			this.listener = listener;
		}

		@Override
		protected ArrayList<Cities.City> doInBackground(Void... params) {
			return getAllCitiesFromDatabase();
		}

		@Override
		protected void onPostExecute(ArrayList<Cities.City> allCities) {
			// The cache is replaced before the listener is notified, so the listener already sees
			// the new list through getSavedCities.
			cities = allCities;
			if (listener != null) {
				listener.onQueryCompleted(allCities);
			}
			super.onPostExecute(allCities);
		}
	}
	
	public class GetCityTask extends AsyncTask<Void, Void, Cities.City> {

		private OnQueryCompleteListener listener;
		private String cityName;

		public GetCityTask(String cityName, OnQueryCompleteListener listener) {
			this.listener = listener;
			this.cityName = cityName;
		}

		@Override
		protected Cities.City doInBackground(Void... params) {
			// Searches the in-memory cache, not the database.
			return getCity(cityName);
		}

		@Override
		protected void onPostExecute(Cities.City city) {
			if (listener != null) {
				listener.onQueryCompleted(city);
			}
			super.onPostExecute(city);
		}
	}
	
	private class GetNearestCityTask extends AsyncTask<Void, Void, Cities.City>{

		private OnQueryCompleteListener listener;
		private double latitude, longitude;
		private Context context;
		
		public GetNearestCityTask(Context context, double lat, double lng,
				OnQueryCompleteListener listener) {
			this.listener = listener;
			this.context = context;
			this.latitude = lat;
			this.longitude = lng;
		}
		
		@Override
		protected Cities.City doInBackground(Void... params) {
			return getNearestCity(context, latitude, longitude);
		}
		
		@Override
		protected void onPostExecute(Cities.City city) {
			if (listener != null) {
				listener.onQueryCompleted(city);
			}
			super.onPostExecute(city);
		}
		
	}

	public class InsertDataTask extends AsyncTask<Void, Void, Integer> {

		private ArrayList<Cities.City> cities;
		private OnQueryCompleteListener listener;

		public InsertDataTask(ArrayList<Cities.City> cities,
				OnQueryCompleteListener listener) {
			this.cities = cities;
			this.listener = listener;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return updateCitiesInDatabase(this.cities);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (listener != null) {
				// The inserted count is dropped, and listeners always receive null.
				listener.onQueryCompleted(null);
			}
			super.onPostExecute(result);
		}
	}

	public void fetchAllCitiesAsync(OnQueryCompleteListener listener) {
		new GetDataTask(listener).execute();
	}

	public void getNearestCityAsync(Context context, double lat, double lng,
			OnQueryCompleteListener listener) {
		new GetNearestCityTask(context, lat, lng, listener).execute();
	}

	public void getCityAsync(String cityname, OnQueryCompleteListener listener) {
		new GetCityTask(cityname, listener).execute();
	}

	public int updateCitiesInDatabase(ArrayList<Cities.City> cities) {
		// Builds one ContentValues per city in list order and sends them all in a single
		// bulkInsert; an empty list sends an empty array.
		ContentValues cv[] = new ContentValues[cities.size()];
		for (int i = 0; i < cities.size(); i++) {
			cv[i] = new ContentValues();
			cv[i].put("_id", cities.get(i).id);
			cv[i].put("name", cities.get(i).name);
			cv[i].put("state", cities.get(i).state);
			cv[i].put("latitude", cities.get(i).latitude);
			cv[i].put("longitude", cities.get(i).longitude);
			cv[i].put("description", cities.get(i).description);
		}
		return provider.insertBulk(cv);
	}

	public void deleteCityInDatabase(int id) {
		provider.delete(id);
	}

	public int updateCityInDatabase(Cities.City city) {
		ContentValues cv = new ContentValues();
		cv.put("_id", city.id);
		cv.put("name", city.name);
		cv.put("state", city.state);
		cv.put("latitude", city.latitude);
		cv.put("longitude", city.longitude);
		cv.put("description", city.description);
		// Goes through insert, so the result is the row id parsed from the returned URI rather
		// than an updated-row count.
		return provider.insert(cv);
	}

	public ArrayList<Cities.City> getAllCitiesFromDatabase() {
		Cursor c = provider.getAll();

		c.moveToFirst();
		ArrayList<Cities.City> cities = new ArrayList<Cities.City>();
		// Checking getCount after moveToFirst lets an empty cursor yield an empty list instead of
		// reading from an invalid row.
		if (c.getCount() > 0) {
			do {
				Cities.City city = new Cities.City();
				// getColumnIndex returns -1 for an absent column, so each of these named columns
				// must exist in the table behind the URI.
				city.id = c.getInt(c
						.getColumnIndex("_id"));
				city.name = c.getString(c
						.getColumnIndex("name"));
				city.state = c.getString(c
						.getColumnIndex("state"));
				city.latitude = c.getString(c
						.getColumnIndex("latitude"));
				city.longitude = c.getString(c
						.getColumnIndex("longitude"));
				city.description = c.getString(c
						.getColumnIndex("description"));
				cities.add(city);
			} while (c.moveToNext());
		}
		c.close();
		return cities;
	}
	
	public Cities.City getNearestCity(Context context, double lat, double lng){
		ArrayList<Cities.City> allcities = getAllCitiesFromDatabase();
		ArrayList<Cities.City> nearestcitylist = new ArrayList<Cities.City>();
		LatLng currentLoc = new LatLng(lat, lng);
		// Cities within 50 km of the given location
		for(Cities.City city : allcities){
			// City coordinates are parsed from their text form, and a null or non-numeric value
			// throws here.
			LatLng location = new LatLng(Double.parseDouble(city.latitude), Double.parseDouble(city.longitude));
			double distance = AppUtils.distanceBetweenTwoLocation(location, currentLoc);
			// The distance divided by 1000 must be under 50, e.g. 42,000 gives 42 and is kept,
			// while 50,000 gives 50 and is dropped.
			if((distance/1000) < 50)
				nearestcitylist.add(city);
		}
		
		Cities.City nearestCity = null;
		// No candidate yields null, and a single candidate is returned without consulting hotels.
		if(nearestcitylist.size() == 0){
			nearestCity = null;
		}else if(nearestcitylist.size() == 1){
			nearestCity = nearestcitylist.get(0);
		}else{
			// Several candidates: pick the city owning the closest hotel
			double leastDistance = Integer.MAX_VALUE;
			// Candidates are ranked by their closest hotel rather than by the city's own point; if
			// no candidate city has any hotel, nearestCity stays null.
			for(Cities.City city : nearestcitylist){
				ArrayList<Hotels.Hotel> hotelsinCity = HotelsHelper.getInstance(context).getHotelsByCity(city.name);
				for(Hotels.Hotel hotel : hotelsinCity){
					LatLng location = new LatLng(Double.parseDouble(hotel.latitude), Double.parseDouble(hotel.longitude));
					double distance = AppUtils.distanceBetweenTwoLocation(location, currentLoc);
					// The strict comparison keeps the earlier city when two hotels are equally
					// close.
					if(leastDistance > distance){
						leastDistance = distance;
						nearestCity = city;
					}
				}	
			}
		}
		return nearestCity;
	}

}
