package com.google.api.client.util;

import java.io.IOException;

/**
 * Back-off interface.
 */
public interface BackOff {

  /** A singleton that never backs-off. */
  public static final BackOff ZERO_BACKOFF = new BackOff() {

      // Zero means retry at once, with no wait.
      public long nextBackOffMillis() throws IOException {
        return 0;
      }
  };

  /** A singleton that always stops backing off. */
  public static final BackOff STOP_BACKOFF = new BackOff() {

      // Minus one is the sentinel telling callers to stop retrying.
      public long nextBackOffMillis() throws IOException {
        return -1L;
      }
  };

  /**
   * Returns the number of milliseconds to wait before retrying an operation or {@code -1} to
   * indicate that no retries should be made.
   */
  long nextBackOffMillis() throws IOException;
}
