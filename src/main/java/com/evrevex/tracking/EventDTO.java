package com.evrevex.tracking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracking event. A new event is stamped with the current time (epoch milliseconds); events
 * read back from the unsent store get their stored time through setEventTime.
 */
public class EventDTO {

	private String eventCategory;
	private String eventAction;
	private String eventLabel;
	private String eventValue;
	private String eventTime;

	public EventDTO() {
		eventTime = Util.getCurrentTimeInMillis();
	}

	public String getEventCategory() {
		return eventCategory;
	}

	public void setEventCategory(String eventCategory) {
		this.eventCategory = eventCategory;
	}

	public String getEventAction() {
		return eventAction;
	}

	public void setEventAction(String eventAction) {
		this.eventAction = eventAction;
	}

	public String getEventLabel() {
		return eventLabel;
	}

	public void setEventLabel(String eventLabel) {
		this.eventLabel = eventLabel;
	}

	public String getEventValue() {
		return eventValue;
	}

	public void setEventValue(String eventValue) {
		this.eventValue = eventValue;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	/**
	 * The wire form of the event: a JSON object, sent alone as "event" or, for a list of events,
	 * joined by List.toString() into the JSON array sent as "events". Null fields are left out.
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("event_category", eventCategory);
			json.put("event_action", eventAction);
			json.put("event_label", eventLabel);
			json.put("event_value", eventValue);
			json.put("event_time", eventTime);
		} catch (JSONException e) {
			// put only throws for a null key or a non-finite number; neither occurs here.
		}
		return json.toString();
	}
}
