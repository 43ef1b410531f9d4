/*
 * Moves localities between Locality objects and rows stored through LocalitiesApi, using the
 * columns id, name, city, latitude and longitude. The same column names are used for writing
 * ContentValues and for reading cursors. getInstance returns one lazily created shared instance.
 * The async all-localities and by-city reads run in an AsyncTask, store their result as the list
 * getSavedLocalities returns, then pass it to the listener on the UI thread.
 */
package com.app.zorooms.database.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.app.zorooms.data.objects.Localities;
import com.app.zorooms.database.LocalitiesApi;
import com.app.zorooms.database.OnQueryCompleteListener;

import java.util.ArrayList;

public class LocalitiesHelper {
	private LocalitiesApi provider;
	/**
	 * Built on the first getInstance call; later calls reuse it and ignore their context.
	 */
	private static LocalitiesHelper mHelper;
	
	/**
	 * Starts empty and is replaced by the result of whichever async read finishes last.
	 */
	private ArrayList<Localities.Locality> localities;
	
	public LocalitiesHelper(Context context){
		provider=new LocalitiesApi(context);
		initData();
	}
	public static LocalitiesHelper getInstance(Context context){
		if(mHelper==null)
			mHelper=new LocalitiesHelper(context);
		return mHelper;
	}
	private void initData(){
		localities=new ArrayList<Localities.Locality>();
	}
	public ArrayList<Localities.Locality> getSavedLocalities(){
		return localities;
	}
	public void getAllLocalitiesAsync(OnQueryCompleteListener listener){
		new GetDataTask(listener).execute();
	}
	public void getAllLocalitiesByCityAsync( String city,OnQueryCompleteListener listener){
		new GetLocalitiesByCityTask(city, listener).execute();
	}
	/**
	 * One ContentValues per locality, in list order; an empty list yields an empty array. Returns
	 * the result of insertBulk.
	 */
	public int updateLocalitiesInDatabase(ArrayList<Localities.Locality> localities){
		ContentValues cv[]=new ContentValues[localities.size()];
		for(int i=0;i<localities.size();i++){
			cv[i]=new ContentValues();
			cv[i].put("_id", localities.get(i).id);
			cv[i].put("name", localities.get(i).name);
			cv[i].put("city", localities.get(i).city);
			cv[i].put("latitude", localities.get(i).latitude);
			cv[i].put("longitude", localities.get(i).longitude);
		}
		
		return provider.insertBulk(cv);
	}
	public void deleteLocalityInDatabase(int id){
		provider.delete(id);
	}
	/**
	 * Single-row counterpart of the bulk write; returns the result of provider.insert.
	 */
	public int updateLocalityInDatabase(Localities.Locality locality){
		ContentValues cv=new ContentValues();
		cv.put("_id", locality.id);
		cv.put("name", locality.name);
		cv.put("city", locality.city);
		cv.put("latitude", locality.latitude);
		cv.put("longitude", locality.longitude);
		
		return provider.insert(cv);
		
	}
	public ArrayList<Localities.Locality> getAllLocalitiesFromDatabase(){
		Cursor cursor=provider.getAll();
		return createListFromCursor(cursor);
	}
	public ArrayList<Localities.Locality> getAllLocalitiesByCity( String city){
		Cursor cursor=provider.getLocalitiesByCity(city);
		return createListFromCursor(cursor);
		
	}
	/**
	 * Reads every row into a new list and closes the cursor; an empty cursor yields an empty list.
	 */
	private ArrayList<Localities.Locality> createListFromCursor(Cursor cursor){
		cursor.moveToFirst();
		ArrayList<Localities.Locality> localities=new ArrayList<Localities.Locality>();
		if(cursor.getCount()>0){
			do{
				Localities.Locality locatity=new Localities.Locality();
				locatity.id=cursor.getInt(cursor.getColumnIndex("_id"));
				locatity.name=cursor.getString(cursor.getColumnIndex("name"));
				locatity.city=cursor.getString(cursor.getColumnIndex("city"));
				locatity.latitude=cursor.getString(cursor.getColumnIndex("latitude"));
				locatity.longitude=cursor.getString(cursor.getColumnIndex("longitude"));
				
				localities.add(locatity);
				
			}while(cursor.moveToNext());
		}
		cursor.close();
		return localities;
	}
	
	/**
	 * Loads all localities off the UI thread and saves the result as the shared list.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<Localities.Locality>> {
		
		private OnQueryCompleteListener listener;
		
		public GetDataTask(OnQueryCompleteListener listener){
			this.listener=listener;
		}

		@Override
		protected ArrayList<Localities.Locality> doInBackground(Void... params) {
			return getAllLocalitiesFromDatabase();
		}
		
		@Override
		protected void onPostExecute(ArrayList<Localities.Locality> result) {
			// Assigned in onPostExecute, so the shared field is only written on the UI thread.
			localities=result;
			if(listener!=null)
				listener.onQueryCompleted(result);
			super.onPostExecute(result);
		}
		
	}
	/**
	 * Runs the bulk write in the background; the listener receives null rather than the row count.
	 */
	private class InsertDataTask extends AsyncTask<Void, Void, Integer>{

		private ArrayList<Localities.Locality> localities;
		private OnQueryCompleteListener listener;

		public InsertDataTask(ArrayList<Localities.Locality> localities,
				OnQueryCompleteListener listener) {
			this.localities = localities;
			this.listener = listener;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return updateLocalitiesInDatabase(localities);
		}
		@Override
		protected void onPostExecute(Integer result) {
			
			if(listener!=null)
				listener.onQueryCompleted(null);
			super.onPostExecute(result);
		}
	}
/**
 * Loads the localities of one city off the UI thread.
 */
private class GetLocalitiesByCityTask extends AsyncTask<Void, Void, ArrayList<Localities.Locality>> {
		
		private OnQueryCompleteListener listener;
		private String city;
		
		public GetLocalitiesByCityTask( String city,OnQueryCompleteListener listener){
			this.listener=listener;
			this.city=city;
		}

		@Override
		protected ArrayList<Localities.Locality> doInBackground(Void... params) {
			return getAllLocalitiesByCity(city);
		}
		
		@Override
		protected void onPostExecute(ArrayList<Localities.Locality> result) {
			// Shares the field with the all-localities task, so a by-city result can replace a
			// full list or the other way round.
			localities=result;
			if(listener!=null)
				listener.onQueryCompleted(result);
			super.onPostExecute(result);
		}
		
	}
}
