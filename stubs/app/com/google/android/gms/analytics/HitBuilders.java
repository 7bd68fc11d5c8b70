// Stand-in for Google Play services analytics' HitBuilders (not served): builds the hit
// parameter maps that Tracker.send takes.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
  protected static class HitBuilder<T extends HitBuilder<T>> {
    private final Map<String, String> map = new HashMap<String, String>();

    @SuppressWarnings("unchecked")
    public T set(String key, String value) {
      // A null key is stored here, unlike Google Analytics, whose set skips a null key and logs a
      // warning.
      map.put(key, value);
      return (T) this;
    }

    public Map<String, String> build() {
      return new HashMap<String, String>(map);
    }
  }

  public static class EventBuilder extends HitBuilder<EventBuilder> {
    public EventBuilder(String category, String action) {
      set("&t", "event");
      set("&ec", category);
      set("&ea", action);
    }

    public EventBuilder setLabel(String label) {
      return set("&el", label);
    }
  }

  public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
    public AppViewBuilder() {
      set("&t", "screenview");
    }
  }
}
