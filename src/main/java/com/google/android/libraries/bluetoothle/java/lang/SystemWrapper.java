package com.google.android.libraries.bluetoothle.java.lang;

import javax.inject.Inject;

/**
 * A wrapper around {@link System}.
 * 
 * <p>This is a lightweight wrapper around static methods in {@link System}, so that callers can
 * be given a mock {@link SystemWrapper} instead.
 */
public class SystemWrapper {

  /**
   * Injectable no-argument constructor, so a dependency-injection graph can supply this wrapper
   * and tests can swap in a mock.
   */
  @Inject
  public SystemWrapper() {}

  /**
   * Wall-clock time in milliseconds since the epoch; it can jump if the system clock is changed.
   */
  public long currentTimeMillis() {
    return System.currentTimeMillis();
  }
}
