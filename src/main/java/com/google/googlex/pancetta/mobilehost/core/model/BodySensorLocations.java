package com.google.googlex.pancetta.mobilehost.core.model;

/** Helper functions to make working with the body sensor location a little less painful. */
public class BodySensorLocations {
  /**
   * Converts bodySensorLocation to a string for easier debugging.
   *
   * One location description for each Body Sensor Location Value gleaned from the HRM service.
   *
   * @param bodySensorLocation For throwing error if invalid argument.
   * @return String for the bodySensorLocation.
   */
  public static String asString(int bodySensorLocation) {
    // Only 0 through 6 are accepted. Any other value, including reserved ones, throws instead of
    // returning a placeholder.
    switch (bodySensorLocation) {
      case 0:
        return "OTHER";
      case 1:
        return "CHEST";
      case 2:
        return "WRIST";
      case 3:
        return "FINGER";
      case 4:
        return "HAND";
      case 5:
        return "EAR_LOBE";
      case 6:
        return "FOOT";
      default:
        throw new IllegalArgumentException(String.format("Illegal bodySensorLocation: %s",
            bodySensorLocation));
    }
  }
}
