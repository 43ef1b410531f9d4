/*
 * Moves hotels between Hotel objects and rows stored through HotelsApi. Writes copy each hotel's
 * plain fields into ContentValues and turn its list fields (gallery, facilities, route) into JSON
 * strings with ZoMapper. Reads rebuild Hotel objects from a cursor by reversing that mapping. The
 * async methods run these queries in an AsyncTask and pass the result to an
 * OnQueryCompleteListener from onPostExecute, on the UI thread. The list tasks also replace the
 * in-memory list that getSavedHotels returns. The column names used for writing and reading must
 * match each other and the table.
 */
package com.app.zorooms.database.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.app.zorooms.data.objects.Hotels;
import com.app.zorooms.database.HotelsApi;
import com.app.zorooms.database.OnQueryCompleteListener;
import com.zalneria.exceptions.MapperException;
import com.zalneria.mapper.ZoMapper;

import java.util.ArrayList;

public class HotelsHelper {
	
	private HotelsApi provider;
	/**
	 * Created on the first getInstance call; later calls ignore their context and return this same
	 * object.
	 */
	private static HotelsHelper mHelper;
	
	/**
	 * Starts empty and is replaced, not appended to, by the result of the last list task to
	 * finish; getSavedHotels returns this same reference.
	 */
	private ArrayList<Hotels.Hotel> hotels;
	
	public HotelsHelper(Context context){
		provider=new HotelsApi(context);
		initData();
	}
	/**
	 * The context passed on the first call is the one the provider is built from.
	 */
	public static HotelsHelper getInstance(Context context){
		if(mHelper==null)
			mHelper=new HotelsHelper(context);
		return mHelper;
	}
	private void initData(){
		hotels=new ArrayList<Hotels.Hotel>();
	}
	public ArrayList<Hotels.Hotel> getSavedHotels(){
		return hotels;
	}
	/**
	 * The saved list is replaced before the listener is called, so the listener can read it
	 * through getSavedHotels.
	 */
	public void getHotelsByCityAsync( String city,OnQueryCompleteListener listener){
		new GetHotelsByCityTask(city, listener).execute();
	}
	/**
	 * This path leaves the saved list alone, and the listener gets null when no row has the id.
	 */
	public void getHotelByIdAsync(int id,OnQueryCompleteListener listener){
		new GetHotelByIdTask(id, listener).execute();
	}
	/**
	 * Builds one ContentValues per hotel, at the same index as in the list; an empty list yields
	 * an empty array for insertBulk. Returns whatever insertBulk returns.
	 */
	public int updateHotelsInDatabase(ArrayList<Hotels.Hotel> hotels){
		ContentValues cv[]=new ContentValues[hotels.size()];
		for(int i=0;i<hotels.size();i++){
			cv[i]=new ContentValues();
			cv[i].put("_id", hotels.get(i).id);
			cv[i].put("name", hotels.get(i).name);
			cv[i].put("locality", hotels.get(i).locality);
			cv[i].put("latitude", hotels.get(i).latitude);
			cv[i].put("longitude", hotels.get(i).longitude);
			cv[i].put("city", hotels.get(i).city);
			cv[i].put("price", hotels.get(i).price);
			cv[i].put("address1", hotels.get(i).address1);
			cv[i].put("address2", hotels.get(i).address2);
			cv[i].put("description", hotels.get(i).description);
			cv[i].put("contact_cc", hotels.get(i).contact_cc);
			cv[i].put("street", hotels.get(i).street);
			
			// All five conversions run before any of their values are put, so if one throws (for
			// example the room facility list), the stack trace is printed and the row is still
			// written without any of the five JSON columns.
			try {
				String galleryArray=ZoMapper.getInstance().convertToJsonString(hotels.get(i).hotel_gallery);
				String hotelFacilityArray=ZoMapper.getInstance().convertToJsonString(hotels.get(i).facility);
				String roomFacilityArray=ZoMapper.getInstance().convertToJsonString(hotels.get(i).room_facility);
				String foodFacilityArray=ZoMapper.getInstance().convertToJsonString(hotels.get(i).food_facility);
				String routeArray=ZoMapper.getInstance().convertToJsonString(hotels.get(i).route);
				
				cv[i].put("gallery", galleryArray);
				cv[i].put("hotel_facility", hotelFacilityArray);
				cv[i].put("room_facility", roomFacilityArray);
				cv[i].put("food_facility", foodFacilityArray);
				cv[i].put("route", routeArray);
			} catch (MapperException e) {
				e.printStackTrace();
			}

		}
		
		// The provider receives the whole array in one call rather than one insert per hotel.
		return provider.insertBulk(cv);
	}
	public void deleteHotelInDatabase(int id){
		provider.delete(id);
	}
	/**
	 * Single-hotel counterpart of the bulk write, with the same columns; returns the result of
	 * provider.insert.
	 */
	public int updateHotelInDatabase(Hotels.Hotel hotel){
		ContentValues cv=new ContentValues();
		cv.put("_id", hotel.id);
		cv.put("name", hotel.name);
		cv.put("locality", hotel.locality);
		cv.put("latitude", hotel.latitude);
		cv.put("longitude", hotel.longitude);
		cv.put("city", hotel.city);
		cv.put("price", hotel.price);
		cv.put("address1", hotel.address1);
		cv.put("address2", hotel.address2);
		cv.put("description", hotel.description);
		cv.put("contact_cc", hotel.contact_cc);
		cv.put("street", hotel.street);
		// As in the bulk write, a failed conversion drops all five JSON columns from this row but
		// still inserts the plain fields.
		try {
			String galleryArray=ZoMapper.getInstance().convertToJsonString(hotel.hotel_gallery);
			String hotelFacilityArray=ZoMapper.getInstance().convertToJsonString(hotel.facility);
			String roomFacilityArray=ZoMapper.getInstance().convertToJsonString(hotel.room_facility);
			String foodFacilityArray=ZoMapper.getInstance().convertToJsonString(hotel.food_facility);
			String routeArray=ZoMapper.getInstance().convertToJsonString(hotel.route);
			
			cv.put("gallery", galleryArray);
			cv.put("hotel_facility", hotelFacilityArray);
			cv.put("room_facility", roomFacilityArray);
			cv.put("food_facility", foodFacilityArray);
			cv.put("route", routeArray);
		} catch (MapperException e) {
			e.printStackTrace();
		}
		return provider.insert(cv);
		
	}
	/**
	 * The cursor is read and closed by createListFromCursor, so it is not used again here.
	 */
	public ArrayList<Hotels.Hotel> getAllHotelsFromDatabase(){
		Cursor cursor=provider.getAll();
		return createListFromCursor(cursor);
	}
	public ArrayList<Hotels.Hotel> getHotelsByCity(String city){
		Cursor cursor=provider.getHotelsByCity(city);
		return createListFromCursor(cursor);	
	}
	/**
	 * Returns null when the cursor is empty; if several rows come back, only the first is read.
	 */
	public Hotels.Hotel getHotelsById(int id){
		
		Cursor cursor=provider.getHotelById(id);
		Hotels.Hotel hotel=null;
		// The row count is checked before moveToFirst, so an empty result skips all column reads.
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			hotel=new Hotels.Hotel();
			
			hotel.id=cursor.getInt(cursor.getColumnIndex("_id"));
			hotel.name=cursor.getString(cursor.getColumnIndex("name"));
			hotel.locality=cursor.getString(cursor.getColumnIndex("locality"));
			hotel.latitude=cursor.getString(cursor.getColumnIndex("latitude"));
			hotel.longitude=cursor.getString(cursor.getColumnIndex("longitude"));
			hotel.city=cursor.getString(cursor.getColumnIndex("city"));
			hotel.price=cursor.getInt(cursor.getColumnIndex("price"));
			hotel.address1=cursor.getString(cursor.getColumnIndex("address1"));
			hotel.address2=cursor.getString(cursor.getColumnIndex("address2"));
			hotel.street=cursor.getString(cursor.getColumnIndex("street"));
			hotel.description=cursor.getString(cursor.getColumnIndex("description"));
			hotel.contact_cc=cursor.getString(cursor.getColumnIndex("contact_cc"));
			String galleryArray=cursor.getString(cursor.getColumnIndex("gallery"));
			String hotelFacilityArray=cursor.getString(cursor.getColumnIndex("hotel_facility"));
			String roomFacilityArray=cursor.getString(cursor.getColumnIndex("room_facility"));
			String foodFacilityArray=cursor.getString(cursor.getColumnIndex("food_facility"));
			String routeArray=cursor.getString(cursor.getColumnIndex("route"));
			
			// The lists are decoded in the order facility, room, food, route, gallery. If route
			// fails, the three facility lists are already set, while route and gallery keep
			// whatever the new Hotel left in them.
			try {
				hotel.facility=ZoMapper.getInstance().mapToArrayList(hotelFacilityArray, Hotels.Facility.class);
				hotel.room_facility=ZoMapper.getInstance().mapToArrayList(roomFacilityArray, Hotels.Facility.class);
				hotel.food_facility=ZoMapper.getInstance().mapToArrayList(foodFacilityArray, Hotels.Facility.class);
				hotel.route=ZoMapper.getInstance().mapToArrayList(routeArray, String.class);
				hotel.hotel_gallery=ZoMapper.getInstance().mapToArrayList(galleryArray, Hotels.HotelGallery.class);
			} catch (MapperException e) {
				e.printStackTrace();
			}
			
		}
		// Closed on both the found and the empty path before returning.
		cursor.close();
		return hotel;
	}
	/**
	 * moveToFirst runs before the count check; on an empty cursor it only returns false, and the
	 * empty list is returned. Otherwise each row becomes one Hotel until moveToNext returns false.
	 */
	private ArrayList<Hotels.Hotel> createListFromCursor(Cursor cursor){
		cursor.moveToFirst();
		ArrayList<Hotels.Hotel> hotels=new ArrayList<Hotels.Hotel>();
		if(cursor.getCount()>0){
			do{
				Hotels.Hotel hotel=new Hotels.Hotel();
				
				hotel.id=cursor.getInt(cursor.getColumnIndex("_id"));
				hotel.name=cursor.getString(cursor.getColumnIndex("name"));
				hotel.locality=cursor.getString(cursor.getColumnIndex("locality"));
				hotel.latitude=cursor.getString(cursor.getColumnIndex("latitude"));
				hotel.longitude=cursor.getString(cursor.getColumnIndex("longitude"));
				hotel.city=cursor.getString(cursor.getColumnIndex("city"));
				hotel.price=cursor.getInt(cursor.getColumnIndex("price"));
				hotel.address1=cursor.getString(cursor.getColumnIndex("address1"));
				hotel.address2=cursor.getString(cursor.getColumnIndex("address2"));
				hotel.street=cursor.getString(cursor.getColumnIndex("street"));
				hotel.description=cursor.getString(cursor.getColumnIndex("description"));
				hotel.contact_cc=cursor.getString(cursor.getColumnIndex("contact_cc"));
				String galleryArray=cursor.getString(cursor.getColumnIndex("gallery"));
				String hotelFacilityArray=cursor.getString(cursor.getColumnIndex("hotel_facility"));
				String roomFacilityArray=cursor.getString(cursor.getColumnIndex("room_facility"));
				String foodFacilityArray=cursor.getString(cursor.getColumnIndex("food_facility"));
				String routeArray=cursor.getString(cursor.getColumnIndex("route"));
				
				// Same decode order and failure handling as the by-id read: fields decoded before
				// a failure stay set.
				try {
					hotel.facility=ZoMapper.getInstance().mapToArrayList(hotelFacilityArray, Hotels.Facility.class);
					hotel.room_facility=ZoMapper.getInstance().mapToArrayList(roomFacilityArray, Hotels.Facility.class);
					hotel.food_facility=ZoMapper.getInstance().mapToArrayList(foodFacilityArray, Hotels.Facility.class);
					hotel.route=ZoMapper.getInstance().mapToArrayList(routeArray, String.class);
					hotel.hotel_gallery=ZoMapper.getInstance().mapToArrayList(galleryArray, Hotels.HotelGallery.class);
				} catch (MapperException e) {
					e.printStackTrace();
				}
				
				// The hotel is added even when JSON decoding failed, so list fields may be
				// incomplete.
				hotels.add(hotel);
			}while(cursor.moveToNext());
		}
		// The cursor is closed here, so callers must not read from it afterwards.
		cursor.close();
		return hotels;
	}
/**
 * Reads every hotel on the background thread and, once done, makes that list the saved list.
 */
private class GetDataTask extends AsyncTask<Void, Void, ArrayList<Hotels.Hotel>>{

		private OnQueryCompleteListener listener;

		public GetDataTask(OnQueryCompleteListener listener) {
			this.listener = listener;
		}

		@Override
		protected ArrayList<Hotels.Hotel> doInBackground(Void... params) {
			
			return getAllHotelsFromDatabase();
		}
		
		@Override
		protected void onPostExecute(ArrayList<Hotels.Hotel> result) {
			// onPostExecute runs on the UI thread, so the shared field is written there rather
			// than from doInBackground.
			hotels=result;
			if(listener!=null)
				listener.onQueryCompleted(result);
			super.onPostExecute(result);
		}
	}
	/**
	 * Runs the bulk write on the background thread; the count it returns is not passed on.
	 */
	private class InsertDataTask extends AsyncTask<Void, Void, Integer>{

		private ArrayList<Hotels.Hotel> hotels;
		private OnQueryCompleteListener listener;

		public InsertDataTask(ArrayList<Hotels.Hotel> hotels,
				OnQueryCompleteListener listener) {
			this.hotels = hotels;
			this.listener = listener;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return updateHotelsInDatabase(hotels);
		}
		@Override
		protected void onPostExecute(Integer result) {
			
			// The listener is called with null instead of the inserted row count.
			if(listener!=null)
				listener.onQueryCompleted(null);
			super.onPostExecute(result);
		}
	}
	/**
	 * Loads the hotels of one city off the UI thread and stores them as the saved list.
	 */
	private class GetHotelsByCityTask extends AsyncTask<Void, Void, ArrayList<Hotels.Hotel>>{

		private OnQueryCompleteListener listener;
		private String city;

		public GetHotelsByCityTask( String city,
				OnQueryCompleteListener listener) {
			this.listener = listener;
			this.city = city;
		}

		@Override
		protected ArrayList<Hotels.Hotel> doInBackground(Void... params) {
			
			return getHotelsByCity(city);
		}
		
		@Override
		protected void onPostExecute(ArrayList<Hotels.Hotel> result) {
			// This replaces any list stored earlier by another task; whichever task finishes last
			// decides what getSavedHotels returns.
			hotels=result;
			if(listener!=null)
				listener.onQueryCompleted(result);
			super.onPostExecute(result);
		}
	}
	/**
	 * Loads one hotel off the UI thread and hands it to the listener without touching the saved
	 * list.
	 */
	private class GetHotelByIdTask extends AsyncTask<Void, Void, Hotels.Hotel>{

		private OnQueryCompleteListener listener;
		private int id;

		public GetHotelByIdTask(int id,
				OnQueryCompleteListener listener) {
			this.listener = listener;
			this.id = id;
		}

		@Override
		protected Hotels.Hotel doInBackground(Void... params) {
			
			return getHotelsById(id);
		}
		
		@Override
		protected void onPostExecute(Hotels.Hotel result) {
			if(listener!=null)
				listener.onQueryCompleted( result);
			super.onPostExecute(result);
		}
	}

}
