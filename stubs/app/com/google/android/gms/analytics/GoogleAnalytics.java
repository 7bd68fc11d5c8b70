// Stand-in for Google Play services analytics (com.google.android.gms:play-services-analytics),
// which no registry serves: the members the app calls. Hits are kept on the trackers, never sent.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
  private static GoogleAnalytics instance;

  private final List<Tracker> trackers = new ArrayList<Tracker>();
  private boolean appOptOut;

  private GoogleAnalytics() {}

  /**
   * The context is ignored here, while the library sets itself up from it.
   */
  public static synchronized GoogleAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new GoogleAnalytics();
    }
    return instance;
  }

  public synchronized Tracker newTracker(String trackingId) {
    Tracker tracker = new Tracker(this, trackingId);
    trackers.add(tracker);
    return tracker;
  }

  public synchronized void setAppOptOut(boolean optOut) {
    appOptOut = optOut;
  }

  public synchronized boolean getAppOptOut() {
    return appOptOut;
  }

  /** Nothing is sent from here: the hits stay on their trackers. */
  public void dispatchLocalHits() {}
}
