// Stand-in for the Google services framework settings reader (com.google.android.gsf, not
// served): reads the named setting from the system's secure settings.
package com.google.android.gsf;

import android.content.ContentResolver;
import android.provider.Settings;

public class Gservices {
  public static long getLong(ContentResolver resolver, String key, long defaultValue) {
    String value = Settings.Secure.getString(resolver, key);
    if (value == null) {
      return defaultValue;
    }
    try {
      return Long.parseLong(value);
    } catch (NumberFormatException e) {
      // The library's reader gives the default for a value that is not decimal, but this stub
      // retries it as hex.
      try {
        // android_id is stored as hex digits
        return Long.parseUnsignedLong(value, 16);
      } catch (NumberFormatException e2) {
        return defaultValue;
      }
    }
  }
}
