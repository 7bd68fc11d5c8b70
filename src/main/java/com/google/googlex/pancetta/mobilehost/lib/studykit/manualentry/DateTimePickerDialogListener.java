package com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry;

/**
 * Listens for date time events from an external dialog.
 */
interface DateTimePickerDialogListener {
  /**
   * The time was picked.
   *
   * @param hourOfDay The hour of the day.
   * @param minute The minute.
   */
  void onTimePicked(int hourOfDay, int minute);

  /**
   * The date was picked.
   *
   * @param year The year.
   * @param monthOfYear The 1-indexed month.
   * @param dayOfMonth The day of the month.
   */
  void onDatePicked(int year, int monthOfYear, int dayOfMonth);
}
