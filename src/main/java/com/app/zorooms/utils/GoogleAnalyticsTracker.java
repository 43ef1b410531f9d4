/*
 * Package-private helpers that send Google Analytics screen views, events and timing hits through
 * the single Tracker returned by AppApplication.getTracker().
 */
package com.app.zorooms.utils;

import com.app.zorooms.AppApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class GoogleAnalyticsTracker {

  protected static void sendScreenView(String screenName) {
    Tracker t = AppApplication.getTracker();
    t.setScreenName(screenName);
    t.send(new HitBuilders.ScreenViewBuilder().build());
  }

  /**
   * A null screenName leaves the tracker's current screen name as it is, so the event is reported
   * under whatever screen was set last. Every event carries a fixed value of 1.
   */
  protected static void sendHit(String category, String action, String label, String screenName) {
    Tracker t = AppApplication.getTracker();
    if (screenName != null) {
      t.setScreenName(screenName);
    }
    t.send(new HitBuilders.EventBuilder().setCategory(category)
        .setAction(action)
        .setLabel(label)
        .setValue(1L)
        .build());
  }

  /**
   * value is the measured duration; screenName is handled the same way as in sendHit.
   */
  protected static void sendTime(String category, long value, String variable, String label, String screenName) {
    Tracker t = AppApplication.getTracker();
    if (screenName != null) {
      t.setScreenName(screenName);
    }
    t.send(new HitBuilders.TimingBuilder().setCategory(category)
        .setValue(value)
        .setVariable(variable)
        .setLabel(label)
        .build());
  }
}
