/*
 * Shared names for the REST paths, contact types, JSON field keys, service endpoints and
 * preference keys. The resource classes implement this interface so they can use the names without
 * qualification. Some keys repeat the same text: KEY_SUBSCRIBER and KEY_ACTIVITY_SUBSCRIBER are
 * both "subscriber", and both properties keys are "properties".
 */
package com.draranix.resource;

public interface DraranixConstants {
  public static final String SUBSCRIBER_CREATE_PATH = "/subscribers.json";
  /**
   * The %s is meant for a uid through String.format, so "abc" gives "/subscribers.json?uid=abc".
   */
  public static final String SUBSCRIBER_FIND_PATH = SUBSCRIBER_CREATE_PATH + "?uid=%s";
  public static final String ACTIVITY_CREATE_PATH = "/activities.json";

  public static final String CONTACT_TYPE_PHONE = "phone";
  public static final String CONTACT_TYPE_EMAIL = "email";
  public static final String CONTACT_TYPE_ANDROID_REGISTRATION_ID = "android_registration_id";

  public static final String KEY_SUBSCRIBER = "subscriber";
  public static final String KEY_CONTACTS = "contacts";
  public static final String KEY_CONTACT_TYPE = "contact_type";
  public static final String KEY_CONTACT_VALUE = "contact_value";
  /**
   * DraranixSubscriber writes this key only for a deactivated contact, with the string "false"
   * rather than a boolean.
   */
  public static final String KEY_CONTACT_IS_ACTIVE = "is_active";
  /**
   * DraranixSubscriber reads a missing status as "active" and writes "inactive" when
   * unsubscribing.
   */
  public static final String KEY_CONTACT_SUBSCRIPTION_STATUS = "subscription_status";

  public static final String KEY_ACTIVITY_SUBSCRIBER = "subscriber";
  public static final String KEY_ACTIVITY_NAME = "event";
  /**
   * DraranixActivity writes this value in the UTC millisecond format from BasicUtils.formatDate.
   */
  public static final String KEY_ACTIVITY_TIMESTAMP = "timestamp";
  public static final String KEY_ACTIVITY_PROPERTIES = "properties";
  public static final String KEY_ACTIVITY = "activity";

  public static final String KEY_SUBSCRIBER_ID = "uid";
  public static final String KEY_FIRST_NAME = "first_name";
  public static final String KEY_LAST_NAME = "last_name";
  public static final String KEY_SIGNED_UP_AT = "signed_up_at";
  public static final String KEY_SUBSCRIBER_PROPERTIES = "properties";
  public static final String KEY_SUBSCRIBER_RES_URL = "href";

  public static final String REST_API_ENDPOINT = "https://api.vendor.example/201507";
  public static final String TRACK_API_ENDPOINT = "https://track.vendor.example/android/message_events";
  public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
  public static final String SHARED_PREFS_NAME = "com.draranix.gcmclient.prefs";

  /**
   * Preference key names, each with the same "draranix::" prefix.
   */
  public static final String SHARED_PROP_SUBSCRIBER_UID = "draranix::subscriber_uid";
  public static final String SHARED_PROP_REGISTRATION_ID = "draranix::registration_id";
  public static final String SHARED_PROP_REGISTRATION_SENT = "draranix::registration_sent";
  public static final String SHARED_PROP_APP_VERSION = "draranix::app_version";

}
