/*
 * Models a subscriber record: it is built from a parsed JSON response or from a uid alone, edited
 * through setters and contact methods, and written back with toJSON. Contacts live in a list of
 * the inner SubscriberContact type. addContact and unsubscribeContact first flag any matching
 * entries inactive and then append a fresh entry, so one type and value pair can appear several
 * times and all of them are serialized. unsubscribeAll swaps the whole list for copies whose
 * status is "inactive".
 */
package com.draranix.resource;

import android.util.Log;

import com.draranix.utils.BasicUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraranixSubscriber implements DraranixConstants {
  private static final String TAG = "Ns::Subscriber";

  private String uid = null;
  private String firstName = null;
  private String lastName = null;
  private String resourceLocation = null;
  private Date signupTime = null;
  private JSONObject properties = null;
  /**
   * Starts empty and is never set to null; unsubscribeAll replaces it with a new list.
   */
  private List<SubscriberContact> contacts = new ArrayList<SubscriberContact>();


  /**
   * An inner, non-static class; only the enclosing subscriber creates or reads these entries.
   */
  private class SubscriberContact {
    private String type = null;
    private String value = null;
    private String subscriptionStatus = null;
    /**
     * Only remove sets this to false, and toJSON writes the flag only in that case.
     */
    private boolean isActive = true;

    private SubscriberContact(String type, String value) {
      this.type = type;
      this.value = value;
    }

    private SubscriberContact(String type, String value, String subscriptionStatus) {
      this.type = type;
      this.value = value;
      this.subscriptionStatus = subscriptionStatus;
    }

    /**
     * A missing status becomes "active"; a missing type or value stays null, which makes toJSON
     * emit an empty object.
     */
    private SubscriberContact(JSONObject contact) {
      try {
        if (contact != null) {
          this.type = contact.isNull(KEY_CONTACT_TYPE) ? null : contact.getString(KEY_CONTACT_TYPE);
          this.value = contact.isNull(KEY_CONTACT_VALUE) ? null : contact.getString(KEY_CONTACT_VALUE);
          this.subscriptionStatus = contact.isNull(KEY_CONTACT_SUBSCRIPTION_STATUS) ? "active" : contact.getString(KEY_CONTACT_SUBSCRIPTION_STATUS);
        }
      } catch (JSONException e) {
        Log.e(TAG, "JSON error", e);
      }
    }

    /**
     * Gives an empty object unless both type and value are non-empty; a status is added only when
     * non-empty.
     */
    private JSONObject toJSON() {
      JSONObject contact = new JSONObject();
      if (BasicUtils.isNonEmpty(type) && BasicUtils.isNonEmpty(value)) {
        try {
          contact.put(KEY_CONTACT_TYPE, type);
          contact.put(KEY_CONTACT_VALUE, value);
          if (BasicUtils.isNonEmpty(subscriptionStatus)) {
            contact.put(KEY_CONTACT_SUBSCRIPTION_STATUS, subscriptionStatus);
          }
          if (!isActive) {
            contact.put(KEY_CONTACT_IS_ACTIVE, "false");
          }
        } catch (JSONException e) {
          Log.e(TAG, "JSON error", e);
        }
      }
      return contact;
    }

    private void remove() {
      isActive = false;
    }

    public String toString() {
      return toJSON().toString();
    }
  }

  public DraranixSubscriber(String uid) {
    this.uid = uid;
  }

  /**
   * Each field is read only when present and non-null. On a JSONException the fields read before
   * the failure keep their values and the rest stay at their defaults.
   */
  public DraranixSubscriber(JSONObject subscriber) {
    try {
      if (subscriber != null) {
        this.uid = subscriber.isNull(KEY_SUBSCRIBER_ID) ? null : subscriber.getString(KEY_SUBSCRIBER_ID);
        this.firstName = subscriber.isNull(KEY_FIRST_NAME) ? null : subscriber.getString(KEY_FIRST_NAME);
        this.lastName = subscriber.isNull(KEY_LAST_NAME) ? null : subscriber.getString(KEY_LAST_NAME);
        this.resourceLocation = subscriber.isNull(KEY_SUBSCRIBER_RES_URL) ? null : subscriber.getString(KEY_SUBSCRIBER_RES_URL);
        // Becomes null when the text matches none of the formats in BasicUtils.parseDateString.
        this.signupTime = subscriber.isNull(KEY_SIGNED_UP_AT) ? null : BasicUtils.parseDateString(subscriber.getString(KEY_SIGNED_UP_AT));

        // The contacts field may hold a single object or an array of objects; any other value adds
        // no contacts.
        Object contacts = subscriber.isNull(KEY_CONTACTS) ? null : subscriber.get(KEY_CONTACTS);
        if (contacts instanceof JSONObject) {
          SubscriberContact contact = new SubscriberContact((JSONObject) contacts);
          this.contacts.add(contact);
        } else if (contacts instanceof JSONArray) {
          for (int i = 0; i < ((JSONArray) contacts).length(); i++) {
            JSONObject c = (JSONObject) ((JSONArray) contacts).get(i);
            SubscriberContact contact = new SubscriberContact(c);
            this.contacts.add(contact);
          }
        }
        // getJSONObject throws when properties is not an object; the contacts already added
        // remain.
        this.properties = subscriber.isNull(KEY_SUBSCRIBER_PROPERTIES) ? null : subscriber.getJSONObject(KEY_SUBSCRIBER_PROPERTIES);
      }
    } catch (JSONException e) {
      Log.e(TAG, "JSON error", e);
    }
  }

  public String getUid() {
    return uid;
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public Date getSignupTime() {
    return signupTime;
  }

  public void setSignupTime(Date signupTime) {
    this.signupTime = signupTime;
  }

  public JSONObject getProperties() {
    return properties;
  }

  public void setProperties(JSONObject properties) {
    this.properties = properties;
  }

  /**
   * Type and value must be non-null, since equals is called on them. The loop does not stop at the
   * first match, and entries already flagged inactive also count.
   */
  public Boolean hasContact(String type, String value) {
    Boolean hasContact = false;
    for(SubscriberContact contact: this.contacts) {
      if (type.equals(contact.type) && value.equals(contact.value)) {
        hasContact = true;
      }
    }
    return hasContact;
  }

  /**
   * The copies keep only type and value, so isActive returns to true and earlier remove flags are
   * dropped. For example, two entries become two entries whose status is "inactive".
   */
  public void unsubscribeAll() {
    List<SubscriberContact> unsubscribes = new ArrayList<SubscriberContact>();
    for(SubscriberContact contact: this.contacts) {
      unsubscribes.add(new SubscriberContact(contact.type, contact.value, "inactive"));
    }
    this.contacts = unsubscribes;
  }

  /**
   * Given an active (email, a), this flags it is_active "false" and appends (email, a) with status
   * "inactive", so toJSON then emits two entries for that address.
   */
  public void unsubscribeContact(String type, String value) {
    removeContact(type, value);
    this.contacts.add(new SubscriberContact(type, value, "inactive"));
  }

  /**
   * The new entry has no status and isActive true; older matching entries stay in the list,
   * flagged inactive.
   */
  public void addContact(String type, String value) {
    removeContact(type, value);
    this.contacts.add(new SubscriberContact(type, value));
  }

  /**
   * Nothing is deleted from the list; matches are only flagged so that toJSON writes them with
   * is_active "false".
   */
  public void removeContact(String type, String value) {
    for(SubscriberContact contact: this.contacts) {
      if (type.equals(contact.type) && value.equals(contact.value)) {
        contact.remove();
      }
    }
  }

  public String getResourceLocation() {
    return resourceLocation;
  }

  /**
   * Writes only the fields that are set, and leaves out the contacts array when the list is empty;
   * each contact adds its own JSON, which may be empty.
   */
  public JSONObject toJSON() {
    JSONObject subscriber = new JSONObject();
    try {
      if (BasicUtils.isNonEmpty(uid)) {
        subscriber.put(KEY_SUBSCRIBER_ID, uid);
      }
      if (BasicUtils.isNonEmpty(firstName)) {
        subscriber.put(KEY_FIRST_NAME, firstName);
      }
      if (BasicUtils.isNonEmpty(lastName)) {
        subscriber.put(KEY_LAST_NAME, lastName);
      }
      if (signupTime != null) {
        subscriber.put(KEY_SIGNED_UP_AT, BasicUtils.formatDate(signupTime));
      }
      if (properties != null) {
        subscriber.put(KEY_SUBSCRIBER_PROPERTIES, properties);
      }
      if (BasicUtils.isNonEmpty(contacts)) {
        JSONArray contactArray = new JSONArray();
        for (SubscriberContact contact: contacts) {
            contactArray.put(contact.toJSON());
        }
        subscriber.put(KEY_CONTACTS, contactArray);
      }
    } catch (JSONException e) {
      Log.e(TAG, "JSON error", e);
    }
    return subscriber;
  }

  /**
   * Only the uid decides validity; names, contacts and signup time are not checked.
   */
  public boolean isValid() {
    boolean valid = true;
    if (!BasicUtils.isNonEmpty(uid)) {
      valid = false;
    }
    return valid;
  }

  public String toString() {
    return toJSON().toString();
  }
}
