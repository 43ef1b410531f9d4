/*
 * Background task that resends events stored in the unsentdata table of c26Analytics.db after
 * single sends failed. It reads every row, turns each into an EventDTO string, and posts them all
 * in one "events" form field alongside the same device fields a single send uses. After a
 * successful post it deletes exactly the rows it read, by _id, and clears the history flag. If the
 * post throws, the rows and the flag are left as they were, so a later run can retry.
 */
package com.evrevex.tracking;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * This class will send the events in the db to the server.
 */
class SendHistoryAnalyticsData extends AsyncTask<String, String, String> {

	/**
	 * String forms of the rows read in this run; it is reset to an empty list before the query, so
	 * an empty table yields size zero.
	 */
	private List<String> eventsList;
	/**
	 * Comma-separated _id values of the rows read, e.g. rows 3, 7 and 9 give "3,7,9"; it is only
	 * set when the cursor has rows.
	 */
	private String eventIdsForDeletion;
	private Context mContext;

	public SendHistoryAnalyticsData(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	protected String doInBackground(String... params) {

		try{
			File dbFile = mContext.getDatabasePath("c26Analytics.db");
			// Without the database file the task does nothing and leaves the history flag set.
			if (dbFile.exists()) {
				
				if(Util.getUserDebugFromSharedPref(mContext)){
					Log.d("Tracker-Analytics", "Checking for unsent analyticsdata");
				}
				
				UnsentDataDbHelper mDbHelper = new UnsentDataDbHelper(mContext);
				SQLiteDatabase db = mDbHelper.getReadableDatabase();
				
				// Columns to read
				String[] projection = {
						"_id",
						"EVENT_CATEGORY",
						"EVENT_ACTION",
						"EVENT_LABEL",
						"EVENT_VALUE", 
						"EVENT_TIME"
				};
				
				eventsList = new ArrayList<String>();
				
				Cursor cursorEvents = db.query(
						"unsentdata",  				// The table to query
						projection,                               // The columns to return
						null,                                     // The columns for the WHERE clause
						null,                                     // The values for the WHERE clause
						null,                                     // don't group the rows
						null,                                     // don't filter by row groups
						null                                 // The sort order
						);
				
				// Both helpers rewind the cursor themselves, so the collected ids match the rows
				// turned into events.
				if(cursorEvents.moveToFirst()){
					eventsList = prepareListFromCursor(cursorEvents);
					if(Util.getUserDebugFromSharedPref(mContext)){
						Log.d("Tracker-Analytics", "Unsent Events :: " + eventsList.toString());
					}
					
					eventIdsForDeletion = prepareDeletionIdsStringFromCursor(cursorEvents);
				}
				cursorEvents.close();
				
				// List.toString gives bracketed, comma-separated text like "[a, b]", and this
				// whole text is the events payload.
				String unsentAnalyticsData = eventsList.toString();
				
				// An empty table means the flag was stale, so it is cleared and the task ends
				// here, returning "" instead of null.
				if(eventsList.size() == 0){
					Util.setAnalyticsHistoryAvlInSharedPref(mContext, false);
					db.close();
					if(Util.getUserDebugFromSharedPref(mContext)){
						Log.d("Tracker-Analytics", "No unsent data to send.");
					}
					return "";
				}


				try{
					
					List<NameValuePair> postData = new ArrayList<NameValuePair>();
					
					postData.add(new BasicNameValuePair("user_id", Util.getDeviceId(mContext)));
					postData.add(new BasicNameValuePair("android_id", Util.getAndroidId(mContext)));
					postData.add(new BasicNameValuePair("product", Util.getAppIdFromSharedPref(mContext)));
					postData.add(new BasicNameValuePair("model", Util.getDeviceName()));
					postData.add(new BasicNameValuePair("country_code", Util.getCountryCode(mContext)));
					postData.add(new BasicNameValuePair("mcc", Util.getMccCode(mContext)));
					postData.add(new BasicNameValuePair("mnc", Util.getMncCode(mContext)));
					postData.add(new BasicNameValuePair("ver", "5"));
					
					postData.add(new BasicNameValuePair("events", unsentAnalyticsData));
					
					final String URL = com.app.zorooms.network.RequestApi.rewrite("https://collector.example/c.gif");
					
					HttpParams httpParameters = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is established.
					// The default value is zero, that means the timeout is not used.
					HttpConnectionParams.setConnectionTimeout(httpParameters, Util.timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT) 
					// in milliseconds which is the timeout for waiting for data.
					HttpConnectionParams.setSoTimeout(httpParameters, Util.timeoutSocket);
					HttpClient httpclient = new DefaultHttpClient(httpParameters);
					
					HttpPost httppost = new HttpPost(URL);
					httppost.setEntity(new UrlEncodedFormEntity(postData));
					ResponseHandler<String> responseHandler = new BasicResponseHandler();

					// BasicResponseHandler throws on a non-2xx status, so a rejected post skips
					// the delete below and the stored rows stay for a later retry.
					httpclient.execute(httppost, responseHandler);
					httpclient.getConnectionManager().shutdown();
										
					if(Util.getUserDebugFromSharedPref(mContext)){
						Log.d("Tracker-Analytics", "The analytics URL for unsent data ::" + URL);
					}

					// Deleting by the collected ids, rather than clearing the table, keeps any row
					// inserted after the query for the next run.
					if(unsentAnalyticsData.length() > 0){
						String deleteLatestQuery = "delete from unsentdata where _id in(" + eventIdsForDeletion + ")";
						if(Util.getUserDebugFromSharedPref(mContext)){
							Log.e("Tracker-Analytics", "Deleted all events from unsent db.");
						}
						db.execSQL(deleteLatestQuery);
					}

					// Cleared only after a post that did not throw; a failure leaves it set, so
					// init starts this task again.
					Util.setAnalyticsHistoryAvlInSharedPref(mContext, false);

				}catch (Exception e) {
					if(Util.getUserDebugFromSharedPref(mContext)){
						Log.e("Tracker-Analytics", "Error incurred while sending unsent data :: " + e.getMessage());
					}
				}

				db.close();
			}
		}catch(Exception e){
		}

		return null;
	}

	/**
	 * Builds the id list by walking all rows from the first one; with no rows, result stays "" and
	 * the trim is skipped.
	 */
	private String prepareDeletionIdsStringFromCursor(Cursor myEventCursor) {
		String result = "";

		if(myEventCursor.moveToFirst()){
			do{ 
				String id = myEventCursor.getString(myEventCursor.getColumnIndex("_id"));
				result = result + id + ",";
			}while(myEventCursor.moveToNext());
		}

		// Drop the trailing comma
		if(result.contains(",")){
			result = result.substring(0, result.length() - 1);
		}

		return result;
	}

	/**
	 * Maps each row's columns back onto an EventDTO, so a stored event is sent in the same string
	 * form as a live one.
	 */
	private List<String> prepareListFromCursor(Cursor myEventCursor) {
		List<String> result = new ArrayList<String>();

		if(myEventCursor.moveToFirst()){
			do{
				EventDTO eventDTO = new EventDTO();
				eventDTO.setEventCategory(myEventCursor.getString(myEventCursor.getColumnIndex("EVENT_CATEGORY")));
				eventDTO.setEventAction(myEventCursor.getString(myEventCursor.getColumnIndex("EVENT_ACTION")));
				eventDTO.setEventLabel(myEventCursor.getString(myEventCursor.getColumnIndex("EVENT_LABEL")));
				eventDTO.setEventValue(myEventCursor.getString(myEventCursor.getColumnIndex("EVENT_VALUE")));
				eventDTO.setEventTime(myEventCursor.getString(myEventCursor.getColumnIndex("EVENT_TIME")));

				result.add(eventDTO.toString());
			}while(myEventCursor.moveToNext());

		}
		return result;
	}

}
