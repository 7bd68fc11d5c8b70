package com.google.googlex.pancetta.mobilehost.core.common;

public class MoreLongMath {

  /**
   * Rounds {@code val} up to the next multiple of {@code interval}
   * (for non-negative {@code val} and positive {@code interval}).
   */
  public static long ceiling(long val, long interval) {
    // Example: val 10, interval 4 gives (10 + 3) / 4 = 3, times 4 = 12; an exact multiple such as
    // 8 stays 8. A val within interval - 1 of Long.MAX_VALUE overflows.
    return ((val + interval - 1) / interval) * interval;
  }
}
