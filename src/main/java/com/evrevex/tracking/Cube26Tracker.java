/*
 * Stores the debug flag and app id in shared preferences, then queues one event through
 * SendAnalyticsData. When the stored history flag says earlier sends failed, it also starts a
 * SendHistoryAnalyticsData task to resend them. send queues a caller-built event the same way.
 */
package com.evrevex.tracking;

import android.content.Context;
import android.util.Log;

/**
 * Entry point for the tracking library: registers the application and
 * sends activation/engagement events, plus any previously unsent events.
 */
public class Cube26Tracker {
	
	public static void init(Context context, String appId, boolean userDebugFlag){
		
		try{
			Util.setUserDebugValue(context, userDebugFlag);
			Util.setApplicationId(context, appId);
			EventDTO event = new EventDTO();
			
			String currentEventAction = "";
			
			// The first init finds no activation flag, so it sends "activated" and sets the flag;
			// every later init sends "app_engagement".
			if(Util.getAppActivationFromSharedPref(context)){
				currentEventAction = "app_engagement";
			}else{
				currentEventAction = "activated";
				Util.setAppActivatedInSharedPref(context, true);
			}
			
			event.setEventAction(currentEventAction);
			// The category is read back from preferences, so the app id written just above must be
			// stored first.
			event.setEventCategory(Util.getAppIdFromSharedPref(context));
			event.setEventLabel(Util.getAppName(context));
			event.setEventValue(Util.getAppVersion(context));
			
			SendAnalyticsData anal = new SendAnalyticsData(context, event);
			anal.execute("");
			
			if(Util.getAnalyticHistoryAvlFromSharedPref(context)){
				SendHistoryAnalyticsData histSender = new SendHistoryAnalyticsData(context);
				histSender.execute("");
			}
			
		}catch(Exception e){
			if(Util.getUserDebugFromSharedPref(context)){
				Log.d("Tracker-Analytics", "Some exception in starting tracker analytics");
			}
		}
	}
	
	public static void send(Context context, EventDTO event){
		
		try{
			SendAnalyticsData anal = new SendAnalyticsData(context, event);
			anal.execute("");
			
		}catch(Exception e){
			if(Util.getUserDebugFromSharedPref(context)){
				Log.d("Tracker-Analytics", "Some exception in sending tracker analytics");
			}
		}
	}
	
}
