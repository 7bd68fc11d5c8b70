/*
 * Shows the platform date picker dialog, seeded from the values newInstance stores in the
 * arguments, and passes the chosen date to the target fragment. The month is 1-based on both
 * sides: onCreateDialog subtracts one before giving it to the dialog, and onDateSet adds one back.
 * The caller must set a target fragment that implements DateTimePickerDialogListener, or the
 * picked date is dropped.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.DatePicker;

/**
 * A fragment for picking a date.
 */
public class DatePickerFragment extends DialogFragment implements
    DatePickerDialog.OnDateSetListener {

  private static final String TAG = DatePickerFragment.class.getSimpleName();

  private static final String YEAR_KEY = TAG + "Year";

  private static final String MONTH_KEY = TAG + "Month";

  private static final String DAY_KEY = TAG + "Day";

  private static final String MAX_DATE_MILLIS = TAG + "MaxDateMillis";

  /**
   * Creates a new date picker.
   *
   * @param year The starting year.
   * @param monthOfYear The starting month.
   * @param dayOfMonth The starting day of the month.
   * @param maxDateMillis The maximum allowed date.
   * @return The newly constructed date picker.
   */
  public static DatePickerFragment newInstance(int year, int monthOfYear, int dayOfMonth,
      long maxDateMillis) {
    DatePickerFragment fragment = new DatePickerFragment();
    Bundle arguments = new Bundle();
    arguments.putInt(YEAR_KEY, year);
    arguments.putInt(MONTH_KEY, monthOfYear);
    arguments.putInt(DAY_KEY, dayOfMonth);
    arguments.putLong(MAX_DATE_MILLIS, maxDateMillis);
    // Keeping the values in the arguments instead of fields lets onCreateDialog read them again
    // when the fragment is re-created.
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle arguments = getArguments();
    int year = arguments.getInt(YEAR_KEY);
    int monthOfYear = arguments.getInt(MONTH_KEY);
    int dayOfMonth = arguments.getInt(DAY_KEY);
    long maxDateMillis = arguments.getLong(MAX_DATE_MILLIS);

    // DatePickerDialog counts months from zero, so a caller's month 3 opens the dialog on its
    // month 2.
    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year,
        monthOfYear - 1, dayOfMonth);
    DatePicker picker = datePickerDialog.getDatePicker();
    // Dates after this limit can't be picked in the dialog.
    picker.setMaxDate(maxDateMillis);
    return datePickerDialog;
  }

  @Override
  public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
    Fragment fragment = getTargetFragment();

    // The instanceof check is also false when no target fragment is set.
    if (fragment instanceof DateTimePickerDialogListener) {
      ((DateTimePickerDialogListener) fragment).onDatePicked(year, monthOfYear + 1, dayOfMonth);
    }
  }
}
