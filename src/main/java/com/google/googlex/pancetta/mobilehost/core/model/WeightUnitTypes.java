package com.google.googlex.pancetta.mobilehost.core.model;

/** Static helper functions for converting weight unit type strings from JSON
 * into integer values.
 */
public class WeightUnitTypes {
  /**
   * Maps JSON unit names to codes: pound 1, kilogram 2, stone 3; null, "WEIGHT_UNIT_TYPE_UNKNOWN"
   * and any other string all give 0.
   */
  public static int fromString(String jsonUnitType) {
    if (jsonUnitType != null) {
      switch (jsonUnitType) {
        case "WEIGHT_UNIT_TYPE_KILOGRAM":  return 2;
        case "WEIGHT_UNIT_TYPE_POUND":     return 1;
        case "WEIGHT_UNIT_TYPE_STONE":     return 3;
        case "WEIGHT_UNIT_TYPE_UNKNOWN":   
        default:
          return 0;
      }
    }
    return 0;
  }
}
