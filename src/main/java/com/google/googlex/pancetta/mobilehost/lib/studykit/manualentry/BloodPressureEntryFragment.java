package com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTable;

/**
 * UI for entering blood pressure data manually.
 */
public final class BloodPressureEntryFragment extends ManualEntryFragment {
  /**
   * UI element that holds the user input for the diastolic blood pressure.
   */
  private EditText diastolicInput;

  /**
   * UI element that holds the user input for the systolic blood pressure.
   */
  private EditText systolicInput;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    getActivity().getActionBar().setTitle(R.string.blood_pressure_entry_action_bar_label);

    View view = inflater.inflate(R.layout.blood_pressure_entry_fragment, container, false);

    // The diastolic field is looked up before the systolic one, but systolic is the one focused
    // and prefilled first.
    diastolicInput = (EditText) view.findViewById(R.id.blood_pressure_diastolic_input);
    systolicInput = (EditText) view.findViewById(R.id.blood_pressure_systolic_input);
    systolicInput.requestFocus();

    // The filter caps match the upper bounds that onSave validates against, so typed values cannot
    // exceed what validation accepts.
    setInputFilters(systolicInput, 270);
    setInputFilters(diastolicInput, 150);

    // Update the values if the user hasn't entered anything and this isn't a re-creation.
    if (savedInstanceState == null) {
      // Add these before loading the value from the database in case the UI thread is really busy.
      // If the user enters a value and we didn't do this, we could overwrite the user's input.
      addTextChangedListeners(systolicInput, diastolicInput);

      // The last stored reading is loaded off the UI thread and only copied into the fields if the
      // user has not typed anything by the time it arrives.
      new AsyncTask<Void, Void, SensorSample>() {
        @Override
        protected SensorSample doInBackground(Void... unusedParams) {
          return cachedSensorSamplesTable.getBloodPressure();
        }

        @Override
        protected void onPostExecute(SensorSample bloodPressureSample) {
          if (bloodPressureSample != null && !userInputChanged) {
            // Listeners are detached while the loaded values are written so the programmatic
            // setText calls do not mark the input as changed by the user.
            removeTextChangedListeners(systolicInput, diastolicInput);

            systolicInput.setText(Long.toString(bloodPressureSample.getPresentedLongValue()));
            // The stored sample keeps systolic as its presented value and diastolic in its extra
            // data, matching the order passed to createBloodPressureSample.
            diastolicInput.setText(Long.toString(bloodPressureSample.getExtraData()));

            addTextChangedListeners(systolicInput, diastolicInput);
            setCursorToEnd(systolicInput);
          }
        }
      }.execute();
    }

    initializeDateTime(view);

    return view;
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);

    // On re-creation the fields are restored by the framework, so listeners are only attached
    // after that restore to avoid counting restored text as user input.
    if (savedInstanceState != null) {
      addTextChangedListeners(systolicInput, diastolicInput);
    }
  }

  @Override
  void onSave() {
    // Empty fields read as 0, which fails the range checks, so a blank field always produces an
    // error.
    int diastolic = getIntFromView(diastolicInput);
    int systolic = getIntFromView(systolicInput);
    StringBuilder errorMessage = new StringBuilder();

    errorMessage.append(validateNumber(R.string.blood_pressure_entry_systolic, systolic, 50, 270));
    String diastolicMessage = validateNumber(R.string.blood_pressure_entry_diastolic, diastolic,
        10, 150);

    if (!diastolicMessage.isEmpty()) {
      maybeAppendBlankLine(errorMessage);
      errorMessage.append(diastolicMessage);
    }

    // This check runs even when a range error was already found, so several messages can be shown
    // together, separated by blank lines.
    if (diastolic >= systolic) {
      maybeAppendBlankLine(errorMessage);
      errorMessage.append(getString(R.string.systolic_must_be_greater_than_diastolic));
    }

    if (errorMessage.length() != 0) {
      showErrorDialog(errorMessage.toString());
    } else {
      SensorSample bloodPressureSample = SensorSamplesTable.createBloodPressureSample(timeMillis,
          systolic, diastolic);
      cacheAndUploadSensorSample(bloodPressureSample);
    }
  }

  /**
   * Returns the value in an {@link EditText} as an int.
   *
   * @param valueView The view to parse the int from.
   * @return The int value that was entered.
   */
  private int getIntFromView(EditText valueView) {
    // Integer.parseInt still throws on non-digit text, which the key listener and the
    // three-character length filter are meant to keep out.
    return isEmpty(valueView) ? 0 : Integer.parseInt(valueView.getText().toString());
  }

  /**
   * Appends two newlines if the specified builder isn't empty.
   *
   * @param builder The {@link StringBuilder} to operate on.
   */
  private void maybeAppendBlankLine(StringBuilder builder) {
    if (builder.length() != 0) {
      builder.append("\n\n");
    }
  }

  /**
   * Gets a validation error message for a field, using the name
   * and the result of {@link #validateNumber(float, int, int)}.
   *
   * @param name The ID of the string resource with the name of the field.
   * @param value The value that the user entered.
   * @param min The minimum possible value for this field (inclusive).
   * @param max The maximum possible value for this field (inclusive).
   * @return The error message to display, or an empty string if there's no error.
   */
  private String validateNumber(int name, int value, int min, int max) {
    String message = validateNumber(value, min, max);
    // For example, a systolic of 300 yields the field name followed by the bounds message for 50
    // to 270.
    return message.isEmpty() ? "" : String.format("%s %s", getString(name), message);
  }

  /**
   * Checks that the number entered is within the valid range (inclusive).
   *
   * @param valueEntered The number entered.
   * @param min The minimum possible value for the field.
   * @param max The maximum possible value for the field.
   * @return The error message describing the bounds, or an empty string if no error.
   */
  @Override
  String validateNumber(float valueEntered, int min, int max) {
    if (valueEntered < min || valueEntered > max) {
      return getString(R.string.value_out_of_bounds, min, max);
    }

    return "";
  }

  /**
   * Sets the maximum value for a view editing blood pressure.
   *
   * @param view The view to update the filters on.
   * @param bound The upper bound for the blood pressure.
   */
  @Override
  void setInputFilters(EditText view, float bound) {
    // Three characters are enough for any value up to 270; MaxValueInputFilter receives the bound
    // rounded to an int.
    view.setFilters(new InputFilter[] {
        new InputFilter.LengthFilter(3),
        numberKeyListener,
        new MaxValueInputFilter(Math.round(bound))
    });
  }
}
