/*
 * Checked exception reporting failures to obtain sensor data frames, with constructors for no
 * detail, a message, or a message plus cause.
 */
package com.google.googlex.pancetta.mobilehost.core.blefileservice;

/**
 * Indicates errors retrieving sensor data frames.
 */
public class SensorDataFrameException extends Exception {

  public SensorDataFrameException() {
    super();
  }

  public SensorDataFrameException(final String message) {
    super(message);
  }

  public SensorDataFrameException(final String message, final Throwable cause) {
    super(message, cause);
  }

}
