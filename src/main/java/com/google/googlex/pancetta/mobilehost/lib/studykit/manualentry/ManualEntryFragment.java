/*
 * Base fragment for manual entry screens: it holds a chosen timestamp, lets the user change it
 * through date and time picker dialogs, tracks unsaved edits and saves a sensor sample. onCreate
 * sets timeMillis from the clock or the saved bundle, a subclass passes its inflated layout to
 * initializeDateTime, and onResume rebuilds dateTime from timeMillis and shows it. Picker
 * callbacks update both dateTime and timeMillis, and onPause clears dateTime, so timeMillis is the
 * state that outlives pauses and restarts. Closing asks before discarding only when
 * userInputChanged is set.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.libraries.bluetoothle.dagger.DaggerFragment;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.app.AlertDialogFragment;
import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;
import com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostService;

import java.util.Locale;

import javax.inject.Inject;

import org.joda.time.DateTime;

/**
 * An abstract base class for manual entry fragments. Provides handling for field
 * validation and common user fields among entry fragments. Allows subclasses
 * to enable menu option handling for saving entries and launches the appropriate
 * date or time picker upon user action.
 */
public abstract class ManualEntryFragment extends DaggerFragment
        implements DialogInterface.OnClickListener, TextWatcher, View.OnClickListener,
        DateTimePickerDialogListener {

  private static final String TAG = ManualEntryFragment.class.getSimpleName();

  /**
   * Bundle keys are prefixed with the class's simple name.
   */
  private static final String TIME_MILLIS_KEY = TAG + "TimeMillis";
  static final String LOCALE_KEY = TAG + "Locale";
  private static final String MAX_DATE_MILLIS_KEY = TAG + "MaxDateMillis";

  /**
   * Captured in onCreate and used for every dialog and back-stack pop.
   */
  private FragmentManager fragmentManager;
  /**
   * Upper bound for the date picker: the creation time at first, then the end of the current day
   * each time the date picker opens.
   */
  private long maxDateMillis;

  /**
   * The chosen instant in epoch milliseconds; it is saved across restarts and dateTime is rebuilt
   * from it.
   */
  long timeMillis = 0;

  @Inject SensorSamplesTable sensorSamplesTable;
  @Inject CachedSensorSamplesTable cachedSensorSamplesTable;
  @Inject SystemWrapper systemWrapper;

  // The locale of the current configuration.
  Locale locale;

  private DateTimeFormatter dateTimeFormatter;
  private EditText timeView;
  private EditText dateView;
  private View timeClicker;
  private View dateClicker;

  // the date and time this fragment represents
  private DateTime dateTime;

  /**
   * Set by any picker choice or text edit; decides whether onClose shows the discard dialog.
   */
  boolean userInputChanged;

  /**
   * The default instance accepts only the digits 0 to 9, with no sign or decimal point.
   */
  DigitsKeyListener numberKeyListener = DigitsKeyListener.getInstance();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without this, onCreateOptionsMenu is never called and the save and close items never appear.
    setHasOptionsMenu(true);

    fragmentManager = this.getFragmentManager();

    Configuration currentConfig = getResources().getConfiguration();
    locale = currentConfig.locale;

    dateTimeFormatter = new DateTimeFormatter(getActivity());

    // A fresh start uses the current clock for both values; a restore reads them back (getLong
    // gives 0 for a missing key).
    if (savedInstanceState == null) {
      timeMillis = systemWrapper.currentTimeMillis();
      maxDateMillis = timeMillis;
    } else {
      timeMillis = savedInstanceState.getLong(TIME_MILLIS_KEY);
      maxDateMillis = savedInstanceState.getLong(MAX_DATE_MILLIS_KEY);
    }
  }

  /**
   * Subclasses with date and time fields must call this before onResume, otherwise timeView stays
   * null and nothing is displayed. Each text field and its separate clicker view open the same
   * picker.
   */
  final void initializeDateTime(View inflatedView) {
    Preconditions.checkNotNull(inflatedView);

    timeView = (EditText) inflatedView.findViewById(R.id.time);
    timeClicker = inflatedView.findViewById(R.id.manual_entry_time_clicker);
    dateView = (EditText) inflatedView.findViewById(R.id.date);
    dateClicker = inflatedView.findViewById(R.id.manual_entry_date_clicker);

    timeView.setOnClickListener(this);
    timeClicker.setOnClickListener(this);
    dateView.setOnClickListener(this);
    dateClicker.setOnClickListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    Activity activity = getActivity();

    View view = activity.getCurrentFocus();
    if (view != null) {
      InputMethodManager imm =
          (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    // Screens that never called initializeDateTime skip this. The zone comes from
    // Dates.getTimeZone for that instant.
    if (timeView != null) {
      dateTime = new DateTime(timeMillis, Dates.getTimeZone(timeMillis));
      displayTime();
      displayDate();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putLong(TIME_MILLIS_KEY, timeMillis);
    outState.putString(LOCALE_KEY, locale.getLanguage());
    outState.putLong(MAX_DATE_MILLIS_KEY, maxDateMillis);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onPause() {
    Activity activity = getActivity();
    View view = activity.getCurrentFocus();
    if (view != null) {
      InputMethodManager imm =
          (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // currentDateTime() falls back to timeMillis if a picker result arrives while dateTime is
    // null.
    dateTime = null;
    super.onPause();
  }

  @Override
  public final void onClick(View view) {
    // Matched by identity against the four views registered in initializeDateTime; other views are
    // ignored.
    if (view == timeView || view == timeClicker) {
      showTimePickerDialog();
    } else if (view == dateView || view == dateClicker) {
      showDatePickerDialog();
    }
  }

  private final void showTimePickerDialog() {
    TimePickerFragment timePickerDialog =
        TimePickerFragment.newInstance(dateTime.getHourOfDay(), dateTime.getMinuteOfHour());
    timePickerDialog.setTargetFragment(this, /*requestCode=*/0);
    timePickerDialog.show(fragmentManager, /*tag=*/null);
  }

  private final void showDatePickerDialog() {
    long today = systemWrapper.currentTimeMillis();

    // the max value for the date picker dialog is the end of today
    maxDateMillis = new DateTime(today, dateTime.getZone())
        .plusDays(1)
        .withTimeAtStartOfDay()
        .getMillis() - 1;

    DatePickerFragment datePickerDialog =
        DatePickerFragment.newInstance(dateTime.getYear(), dateTime.getMonthOfYear(),
            dateTime.getDayOfMonth(), maxDateMillis);
    datePickerDialog.setTargetFragment(this, /*requestCode=*/0);
    datePickerDialog.show(fragmentManager, /*tag=*/null);
  }

  @Override
  public final void onTimePicked(int hourOfDay, int minute) {
    // Keeps the date and zeroes seconds and millis: picking 9:05 on 14:30:42 gives 09:05:00.000 on
    // the same day.
    dateTime = currentDateTime().withTime(hourOfDay, minute, 0, 0);
    timeMillis = dateTime.getMillis();
    userInputChanged = true;
    // When not resumed, onResume shows the new value from timeMillis instead.
    if (isResumed()) {
      displayTime();
    }
  }

  @Override
  public final void onDatePicked(int year, int month, int day) {
    // withDate keeps the time of day. Dates that Dates.isAfterDay reports as after maxDateMillis
    // are dropped, leaving all state and userInputChanged unchanged.
    DateTime candidateDateTime = currentDateTime().withDate(year, month, day);
    if (!Dates.isAfterDay(candidateDateTime, maxDateMillis)) {
      dateTime = candidateDateTime;
      timeMillis = dateTime.getMillis();
      userInputChanged = true;
      if (isResumed()) {
        displayDate();
      }
    }
  }

  private DateTime currentDateTime() {
    return dateTime != null ? dateTime : new DateTime(timeMillis, Dates.getTimeZone(timeMillis));
  }

  private final void displayTime() {
    timeView.setText(dateTimeFormatter.getTimeString(dateTime));
  }

  private final void displayDate() {
    // Text is relative to the clock at display time, so it is recomputed on each resume.
    dateView.setText(
        dateTimeFormatter.getRelativeDateString(dateTime, systemWrapper.currentTimeMillis()));
  }

  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.manual_entry_menu, menu);

    ActionBar actionBar = getActivity().getActionBar();
    // Shows the home button as a close icon; onOptionsItemSelected routes home to onClose.
    actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.manual_entry_save) {
      onSave();
    } else if (id == android.R.id.home) {
      onClose();
    } else {
      return super.onOptionsItemSelected(item);
    }
    // True marks the save and home items as handled; other items go to the superclass.
    return true;
  }

  /**
   * Called when the save menu option is selected.
   */
  abstract void onSave();

  /**
   * With changes, it shows a discard dialog that targets this fragment, and its positive button
   * reaches onClick(DialogInterface, int) below; with none, it pops the back stack at once.
   */
  public void onClose() {
    if (userInputChanged) {
      AlertDialogFragment dialog = AlertDialogFragment.builder(getActivity())
          .setTitle(R.string.discard_changes_dialog_title)
          .setPositiveButtonText(R.string.alert_dialog_discard)
          .setNegativeButtonText(R.string.alert_dialog_cancel)
          .build();
      dialog.setTargetFragment(this, 0);
      dialog.show(fragmentManager, null);
    } else {
      fragmentManager.popBackStack();
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Only discard pops; the cancel button just dismisses the dialog.
    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        fragmentManager.popBackStack();
        break;
    }
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // Do nothing.
  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Do nothing.
  }

  @Override public void afterTextChanged(Editable s) {
    // A programmatic setText on a watched field also ends here, so detaching with
    // removeTextChangedListeners first keeps it from counting as a user edit.
    userInputChanged = true;
  }

  /**
   * Returns true if the text of the given view is empty.
   */
  static boolean isEmpty(TextView editText) {
    return TextUtils.isEmpty(editText.getText());
  }

  /**
   * Displays a dialog that gives an error message and disappears on user response.
   */
  void showErrorDialog(String errorStr) {
    AlertDialogFragment.builder(getActivity())
        .setErrorMessage(errorStr)
        .setPositiveButtonText(R.string.alert_dialog_ok)
        .show(fragmentManager, null);
  }

  abstract String validateNumber(float value, int min, int max);

  abstract void setInputFilters(EditText editText, float maxValue);

  void cacheAndUploadSensorSample(final SensorSample sensorSample) {
    // Both inserts run off the main thread; onPostExecute runs on the main thread after they
    // finish, so the upload starts only once the sample is stored, and then the screen closes.
    new AsyncTask<Void, Void, Void>() {
      @Override protected Void doInBackground(Void... params) {
        sensorSamplesTable.insertSensorSamples(sensorSample);
        cachedSensorSamplesTable.upsertSensorSample(sensorSample);
        return null;
      }
      @Override protected void onPostExecute(Void result) {
        SensorPostService.startReadHighPriority(getActivity());
        fragmentManager.popBackStack();
      }
    }.execute();
  }

  void addTextChangedListeners(EditText... editTexts) {
    for (EditText editText : editTexts) {
      // This fragment is the watcher, so each edit sets userInputChanged through afterTextChanged.
      editText.addTextChangedListener(this);
    }
  }

  void removeTextChangedListeners(EditText... editTexts) {
    for (EditText editText : editTexts) {
      editText.removeTextChangedListener(this);
    }
  }

  /**
   * Moves the cursor to the end of the text field.
   */
  static void setCursorToEnd(EditText editText) {
    // The text length as the selection index puts the cursor after the last character.
    editText.setSelection(editText.length());
  }
}
