/*
 * Holds one named event with a time and optional JSON properties, and turns it into the JSON
 * object used for an activity body. toJSON writes the name, the time formatted by
 * BasicUtils.formatDate and any properties. isValid is stricter than toJSON: it needs both a
 * non-empty name and a stored timestamp.
 */
package com.draranix.resource;

import android.util.Log;

import com.draranix.utils.BasicUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DraranixActivity implements DraranixConstants {
  private static final String TAG = "Ns::Activity";
  private String event = null;
  private Date timestamp = null;
  private JSONObject properties = null;

  /**
   * The timestamp defaults to the current instant from BasicUtils.nowDate.
   */
  public DraranixActivity(String event) {
    this(event, BasicUtils.nowDate());
  }

  public DraranixActivity(String event, Date timestamp) {
    this.event = event;
    this.timestamp = timestamp;
  }

  public String getEvent() {
    return event;
  }

  public void setEvent(String event) {
    this.event = event;
  }

  public Date getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(Date timestamp) {
    this.timestamp = timestamp;
  }

  public JSONObject getProperties() {
    return properties;
  }

  public void setProperties(JSONObject properties) {
    this.properties = properties;
  }

  /**
   * Returns an empty object, never null, when event is null or empty; a failed put is logged and
   * the partly filled object is returned.
   */
  public JSONObject toJSON() {
    JSONObject activity = new JSONObject();
    boolean nonEmpty = BasicUtils.isNonEmpty(event);
    try {
      if (nonEmpty) {
        activity.put(KEY_ACTIVITY_NAME, event);
        if (timestamp != null) {
          activity.put(KEY_ACTIVITY_TIMESTAMP, BasicUtils.formatDate(timestamp));
        } else {
          activity.put(KEY_ACTIVITY_TIMESTAMP, BasicUtils.nowString());
        }
        if (properties != null) {
          activity.put(KEY_ACTIVITY_PROPERTIES, properties);
        }
      }
    } catch (JSONException e) {
      Log.d(TAG, "JSON Error: ", e);
    }
    return activity;
  }

  /**
   * A null timestamp makes this false even though toJSON would still supply one.
   */
  public boolean isValid() {
    boolean valid = true;
    if (!BasicUtils.isNonEmpty(event)) {
      valid = false;
    }
    if (timestamp == null) {
      valid = false;
    }
    return valid;
  }

  public String toString() {
    return toJSON().toString();
  }
}
