package com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry.weight;

import java.util.Locale;

/**
 * Used to detect the weight units to use based on locale.
 */
public class WeightUnits {

  /** Reads the country out of locale and maps it to a weight unit. */
  public static int fromLocale(Locale locale) {
    String country = locale.getCountry();

    // Countries that we know use pounds or stone.
    switch (country) {
      case "US":
      case "LR":
      case "MM":
        // US, LR and MM map to 0, GB and IE to 2, and every other country falls through to 1. An
        // empty or unknown country code also gets 1.
        return 0;
      case "GB":
      case "IE":
        return 2;
    }

    // Any other country.
    return 1;
  }
}
