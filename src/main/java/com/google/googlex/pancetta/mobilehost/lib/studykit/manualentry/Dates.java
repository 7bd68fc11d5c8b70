package com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Contains utility functions for interacting with dates.
 */
public final class Dates {

  /**
   * Gets a {@link DateTimeZone} for the specified time.
   *
   * @param timeMillis The date and time for which to get the time zone.
   * @return The time zone.
   */
  public static DateTimeZone getTimeZone(long timeMillis) {
    // Joda cannot convert every zone ID, so this falls back to a fixed offset. That offset does
    // not follow later daylight saving changes.
    TimeZone timeZone = TimeZone.getDefault();
    DateTimeZone dateTimeZone;

    try {
      dateTimeZone = DateTimeZone.forTimeZone(timeZone);
    } catch (IllegalArgumentException ex) {
      // The time zone returned from Java's standard library isn't supported by Joda Time.
      // Fall back to the fixed offset in effect at the specified time.
      dateTimeZone = DateTimeZone.forOffsetMillis(timeZone.getOffset(timeMillis));
    }

    return dateTimeZone;
  }

  /**
   * Checks if the specified time refers to today.
   *
   * @param time The time to check.
   * @param currentTimeMillis The current time.
   * @return Whether {@code time} refers to today.
   */
  public static boolean isToday(DateTime time, long currentTimeMillis) {
    // Make sure that we get dates with the same chronology for comparison.
    DateTimeZone zone = time.getChronology().getZone();
    DateTime today = (new DateTime(currentTimeMillis, zone)).withTimeAtStartOfDay();

    // The range is half-open, [start of today, start of tomorrow), so midnight belongs to the day
    // that begins at it.
    return time.isBefore(today.plusDays(1)) && (time.isAfter(today) || time.isEqual(today));
  }

  /**
   * Checks if the specified time refers to yesterday.
   *
   * @param time The time to check.
   * @param currentTimeMillis The current time.
   * @return Whether {@code time} refers to yesterday.
   */
  public static boolean isYesterday(DateTime time, long currentTimeMillis) {
    // Make sure that we get dates with the same chronology for comparison.
    DateTimeZone zone = time.getChronology().getZone();
    DateTime today = (new DateTime(currentTimeMillis, zone)).withTimeAtStartOfDay();
    DateTime yesterday = today.minusDays(1);

    // The range is [start of yesterday, start of today).
    return time.isBefore(today) && (time.isAfter(yesterday) || time.isEqual(yesterday));
  }

  /**
   * Checks whether the specified time falls on a day after today.
   *
   * @param time The time to check.
   * @param currentTimeMillis The current time.
   * @return Whether {@code time} is at or after the start of tomorrow.
   */
  public static boolean isAfterDay(DateTime time, long currentTimeMillis) {
    // Make sure that we get dates with the same chronology for comparison.
    DateTimeZone zone = time.getChronology().getZone();
    // Adding the day before taking the start of day keeps the result correct on days that are not
    // 24 hours long.
    DateTime tomorrow = (new DateTime(currentTimeMillis, zone)).plusDays(1).withTimeAtStartOfDay();

    return !(time.isBefore(tomorrow));
  }

  /**
   * Checks whether the specified time occurs during the current calendar year.
   *
   * @param time The time to check.
   * @param currentTimeMillis The current time.
   * @return Whether {@code time} takes place during the current calendar year.
   */
  public static boolean isThisYear(DateTime time, long currentTimeMillis) {
    // Both years are taken in the zone of time, so the result does not depend on the device's
    // default zone.
    return time.getYear() == (new DateTime(currentTimeMillis,
        time.getChronology().getZone())).getYear();
  }
}
