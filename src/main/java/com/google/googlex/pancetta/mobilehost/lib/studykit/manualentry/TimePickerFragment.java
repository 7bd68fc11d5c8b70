/*
 * Shows a TimePickerDialog that starts at the hour and minute given to newInstance, and passes the
 * picked time to the target fragment. The starting values travel in the arguments bundle, so they
 * are kept when the dialog is recreated.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * A fragment for picking a time of day.
 */
public class TimePickerFragment extends DialogFragment implements
    TimePickerDialog.OnTimeSetListener {

  private static final String TAG = TimePickerFragment.class.getSimpleName();

  private static final String HOUR_OF_DAY_KEY = TAG + "HourOfDay";

  /**
   * Keys are prefixed with the class's simple name, as in "TimePickerFragmentMinute".
   */
  private static final String MINUTE_KEY = TAG + "Minute";

  /**
   * Creates a new time picker.
   *
   * @param hourOfDay The starting hour of the day.
   * @param minute The starting minute.
   * @return The newly constructed time picker.
   */
  public static TimePickerFragment newInstance(int hourOfDay, int minute) {
    TimePickerFragment fragment = new TimePickerFragment();
    Bundle arguments = new Bundle();
    arguments.putInt(HOUR_OF_DAY_KEY, hourOfDay);
    arguments.putInt(MINUTE_KEY, minute);
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle arguments = getArguments();
    // The dialog shows 24 hours or AM/PM according to the user's setting.
    return new TimePickerDialog(getActivity(), this, arguments.getInt(HOUR_OF_DAY_KEY),
        arguments.getInt(MINUTE_KEY), DateFormat.is24HourFormat(getActivity()));
  }

  @Override
  public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
    Fragment fragment = getTargetFragment();
    // With no target, or a target that does not implement DateTimePickerDialogListener, the picked
    // time is dropped.
    if (fragment instanceof DateTimePickerDialogListener) {
      ((DateTimePickerDialogListener) fragment).onTimePicked(hourOfDay, minute);
    }
  }
}
