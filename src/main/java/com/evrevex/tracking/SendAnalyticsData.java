package com.evrevex.tracking;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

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
 * This class will send the analytics data on issue of one single event. This class will not handle 
 * sequential sending of events. If sending fails, the event is stored in the db.
 */
class SendAnalyticsData extends AsyncTask<String, Void, Void> {

	private Context ctx = null;
	private EventDTO eventToSend;

	public SendAnalyticsData(Context ctx, EventDTO event) {
		this.ctx = ctx;
		this.eventToSend = event;
	}

	@Override
	protected Void doInBackground(String... urls) {
		Boolean isError = false;

		try {

			final String URL = com.app.zorooms.network.RequestApi.rewrite("https://collector.example/c.gif");

			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			
			postData.add(new BasicNameValuePair("user_id", Util.getDeviceId(ctx)));
			postData.add(new BasicNameValuePair("android_id", Util.getAndroidId(ctx)));
			postData.add(new BasicNameValuePair("product", Util.getAppIdFromSharedPref(ctx)));
			postData.add(new BasicNameValuePair("model", Util.getDeviceName()));
			postData.add(new BasicNameValuePair("country_code", Util.getCountryCode(ctx)));
			postData.add(new BasicNameValuePair("mcc", Util.getMccCode(ctx)));
			postData.add(new BasicNameValuePair("mnc", Util.getMncCode(ctx)));
			postData.add(new BasicNameValuePair("ver", "5"));
			
			postData.add(new BasicNameValuePair("event", eventToSend.toString()));
			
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
			
			if(Util.getUserDebugFromSharedPref(ctx)){
				Log.d("Tracker-Analytics", "The URL being hit for analytics is ::::" + URL);
			}
			httpclient.execute(httppost, responseHandler);
			httpclient.getConnectionManager().shutdown();
			
		} catch (Exception e) {
			e.printStackTrace();
			if(Util.getUserDebugFromSharedPref(ctx)){
				Log.d("Tracker-Analytics", "Exception ::" + e.getMessage());
			}
			isError = true;
		} finally {

			try {
				if (isError) {
					if(Util.getUserDebugFromSharedPref(ctx)){
						Log.d("Tracker-Analytics", "unable to send data to server, storing in db");
					}
					Util.setAnalyticsHistoryAvlInSharedPref(ctx, true);
					
					UnsentDataDbHelper mDbHelper = new UnsentDataDbHelper(ctx);
					SQLiteDatabase db = mDbHelper.getWritableDatabase();
					
					// Create a new map of values, where column names are the keys
					ContentValues values = new ContentValues();
					
					values.put("EVENT_CATEGORY", eventToSend.getEventCategory());
					values.put("EVENT_ACTION", eventToSend.getEventAction());
					values.put("EVENT_LABEL", eventToSend.getEventLabel());
					values.put("EVENT_VALUE", eventToSend.getEventValue());
					values.put("EVENT_TIME", eventToSend.getEventTime());
					
					db.insert("unsentdata", null, values);
					
					db.close();
				}
			} catch (Exception e) {}
		}

		return null;
	}

}
