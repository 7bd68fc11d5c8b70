package com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Formats parts of the date.
 */
public final class DateTimeFormatter {
  /**
   * The application context to use to get locale information.
   */
  private Context context;

  /**
   * Constructor.
   *
   * @param context The application context to use to get locale information.
   */
  public DateTimeFormatter(Context context) {
    this.context = context;
  }

  /**
   * Retrieves a date description in relative form, e.g., "yesterday, 5:00 PM" or
   * "in 45 minutes".
   *
   * @param timeMillis The time of the date to describe.
   * @return The relative time description, taking the system's locale into account.
   */
  public final String getRelativeDateTimeString(long timeMillis) {
    // Times less than a day away show in day units; beyond two days, a plain date and time is
    // shown instead of the relative form.
    return DateUtils.getRelativeDateTimeString(context, timeMillis, DateUtils.DAY_IN_MILLIS,
        2 * DateUtils.DAY_IN_MILLIS, 0).toString();
  }

  /**
   * Gets the time string representing the specified date.
   *
   * e.g., 5:00 pm.
   *
   * @param time The date for which to get the formatted time.
   * @return The time string.
   */
  final String getTimeString(DateTime time) {
    return DateFormat.getTimeFormat(context).format(time.toDate());
  }

  /**
   * Gets a relative date string in words.
   *
   * e.g., today, yesterday, Jan 15, 1/15/13.
   *
   * @param time The date to format.
   * @param currentTimeMillis The current date and time.
   * @return The relative date string.
   */
  final String getRelativeDateString(DateTime time, long currentTimeMillis) {
    // Check if we want to show the word "today" or "yesterday," or the date.
    Locale locale = context.getResources().getConfiguration().locale;

    // Today is checked before yesterday and the current year, so the most specific word wins.
    if (Dates.isToday(time, currentTimeMillis)) {
      return context.getString(R.string.relative_day_today);

    } else if (Dates.isYesterday(time, currentTimeMillis)) {
      return context.getString(R.string.relative_day_yesterday);

    } else if (Dates.isThisYear(time, currentTimeMillis)) {
      // Format the date as MMM DD if we're still in the current calendar year.
      return new SimpleDateFormat("MMM d", locale).format(time.toDate());

    } else {
      // We can't shorten the date, so let's just display the whole date.
      return java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, locale).format(
          time.toDate());
    }
  }
}
