// Stand-in for Google Play services analytics' Tracker (not served): keeps the hits it is given
// (with the tracker's own parameters), sends nothing, and keeps none while the app has opted out.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
  private final GoogleAnalytics analytics;
  private final Map<String, String> params = new HashMap<String, String>();
  private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

  Tracker(GoogleAnalytics analytics, String trackingId) {
    this.analytics = analytics;
    params.put("&tid", trackingId);
  }

  public synchronized void set(String key, String value) {
    params.put(key, value);
  }

  public void setScreenName(String screenName) {
    set("&cd", screenName);
  }

  public synchronized void send(Map<String, String> hit) {
    if (analytics.getAppOptOut()) {
      return;
    }
    Map<String, String> kept = new HashMap<String, String>(params);
    kept.putAll(hit);
    hits.add(kept);
  }

  /**
   * The library's Tracker has no such method; it returns a copy of the kept hits, oldest first.
   */
  public synchronized List<Map<String, String>> getHits() {
    return new ArrayList<Map<String, String>>(hits);
  }
}
