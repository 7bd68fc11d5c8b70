package com.google.googlex.pancetta.mobilehost.core.blefileservice;

public class SensorDataFrame {

  private static final String TAG = SensorDataFrame.class.getSimpleName();

  /**
   * A stub that always returns {@code true}.
   */
  static boolean couldContainEncryptedSensorDataFrame(byte[] bytes) {
    // Every input is reported as possibly encrypted, whatever the bytes.
    return true;
  }
}
