package com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry.weight.WeightUnits;

/**
 * User interface component for entering body weight manually.
 */
public final class BodyWeightEntryFragment extends ManualEntryFragment implements
    AdapterView.OnItemSelectedListener {
  private static final String TAG = BodyWeightEntryFragment.class.getSimpleName();

  /**
   * The bundle keys carry the class name as a prefix so they do not collide with keys saved by the
   * superclass.
   */
  private static final String UNIT_KEY = TAG + "Unit";

  private static final String WEIGHT_IN_KG_KEY = TAG + "WeightInKg";

  private DigitsKeyListener numberDecimalKeyListener;

  /**
   * The weight unit currently being used by the displayed weight.
   */
  private int unit;

  /**
   * The {@link Spinner} used to pick weight units.
   */
  private Spinner unitSpinner;

  /**
   * Holds the weight in the selected unit, or the pounds part of the weight in stone mode.
   */
  private EditText weightInputDefault;

  /**
   * The number stones.
   */
  private EditText weightInputStone;

  /**
   * Displays the units (e.g. pounds or kilograms) used in {@link #weightInputDefault}.
   */
  private TextView weightUnitDefault;

  /**
   * Displays the stones unit.
   */
  private TextView weightUnitStone;

  /**
   * Formats and parses weight values for the current locale.
   */
  private WeightFormatter weightFormatter;

  /**
   * The value of the weight in kilograms.
   */
  private float weightInKg;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    weightFormatter = new WeightFormatter(locale, false);
    char separator = weightFormatter.getDecimalSeparator();
    String number = "0123456789";
    // The allowed keys are the ten digits plus the locale's decimal separator, so a comma-decimal
    // locale gets ',' instead of '.'.
    String decimalPermittedKeys = new StringBuilder(number.length() + 1).append(number)
        .append(separator)
        .toString();
    numberDecimalKeyListener = DigitsKeyListener.getInstance(decimalPermittedKeys);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Activity activity = getActivity();
    activity.getActionBar().setTitle(R.string.body_weight_entry_weight_label);

    View view = inflater.inflate(R.layout.body_weight_entry_fragment, container, false);
    unitSpinner = (Spinner) view.findViewById(R.id.body_weight_unit_spinner);
    weightInputStone = (EditText) view.findViewById(R.id.body_weight_input_stone);
    weightUnitStone = (TextView) view.findViewById(R.id.body_weight_unit_stone);
    weightInputDefault = (EditText) view.findViewById(R.id.body_weight_input_default);
    weightUnitDefault = (TextView) view.findViewById(R.id.body_weight_unit_default);
    weightInputDefault.requestFocus();
    weightInputDefault.setKeyListener(numberDecimalKeyListener);

    ArrayAdapter<CharSequence> unitSpinnerAdapter =
        ArrayAdapter.createFromResource(activity, R.array.body_weight_unit_labels,
        R.layout.spinner_item);
    unitSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    unitSpinner.setAdapter(unitSpinnerAdapter);
    unitSpinner.setOnItemSelectedListener(this);

    if (savedInstanceState == null) {
      // Add these before loading the value from the database in case the UI thread is really busy.
      // If the user enters a value and we didn't do this, we could overwrite the user's input.
      addTextChangedListeners(weightInputDefault, weightInputStone);

      new AsyncTask<Void, Void, SensorSample>() {
        @Override
        protected SensorSample doInBackground(Void... unusedParams) {
          return cachedSensorSamplesTable.getWeight();
        }

        @Override
        protected void onPostExecute(SensorSample weight) {
          // A stored sample fills in both the unit and the weight unless the user has already
          // typed something. Without a stored sample or user input, the locale default unit is
          // used and the weight is zero.
          if (weight != null) {
            if (!userInputChanged) {
              unit = (int) weight.getExtraData();
              weightInKg = WeightConverter.gramsToKilograms(weight.getPresentedLongValue());
            }
          } else if (!userInputChanged) {
            // If the units aren't loaded, the user hasn't entered anything, so set to a default
            // unit.
            unit = WeightUnits.fromLocale(locale);
            weightInKg = 0;
          }

          // Still valid?
          if (isAdded()) {
            removeTextChangedListeners(weightInputDefault, weightInputStone);
            // A zero weight leaves the fields blank instead of showing 0.
            displayWeight(weightInKg != 0);
            addTextChangedListeners(weightInputDefault, weightInputStone);
            // Make sure we set the unit spinner after the weight is displayed so we don't trigger
            // deleting the text in the views and listening for text changes.
            unitSpinner.setSelection(unit);
          }
        }
      }.execute();
    } else {
      // Unit and weight are read back here; the field text is refreshed later in
      // onViewStateRestored.
      unit = savedInstanceState.getInt(UNIT_KEY);
      weightInKg = savedInstanceState.getFloat(WEIGHT_IN_KG_KEY);
      unitSpinner.setSelection(unit);
    }

    initializeDateTime(view);

    return view;
  }


  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    if (savedInstanceState != null) {
      // Refresh the data inside the view if the user used a different language as there are locale
      // specific items in the view (e.g. decimal separator).
      if (locale.getLanguage().equals(savedInstanceState.getString(LOCALE_KEY))) {
        displayWeight(false);
      } else {
        displayWeight(weightInKg != 0);
      }

      addTextChangedListeners(weightInputDefault, weightInputStone);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The values are written before calling super so they are in the bundle together with the
    // superclass's state.
    outState.putInt(UNIT_KEY, unit);
    outState.putFloat(WEIGHT_IN_KG_KEY, weightInKg);
    super.onSaveInstanceState(outState);
  }

  @Override
  void onSave() {
    float weight = weightFormatter.asFloat(weightInputDefault);

    // Unit 2 is stone mode; for example, 10 stones and 7 pounds gives 7 / 14 + 10 = 10.5 stones,
    // which is checked against the 128 limit.
    if (unit == 2) {
      // In stone mode, weightInputDefault is in pounds and weightInputStone is stones.
      // Convert the pounds to stones and add them to the stones amount.
      float stones = weightFormatter.asFloat(weightInputStone);
      weight = weight / 14.0F + stones;
    }

    String errorMessage = validateNumber(weight, 0, getMaxWeight());
    if (!errorMessage.isEmpty()) {
      showErrorDialog(errorMessage);
    } else {
      // The value that gets logged comes from weightInKg, which afterTextChanged keeps current,
      // and not from the local weight used for validation.
      int weightInGrams = WeightConverter.kilogramsToGrams(weightInKg);

      // We're ready to log the weight.
      SensorSample weightSample = SensorSamplesTable.createWeightSample(timeMillis,
          weightInGrams, unit);
      cacheAndUploadSensorSample(weightSample);
    }
  }

  @Override
  String validateNumber(float numberEntered, int min, int max) {
    // The lower bound is exclusive, the upper bound inclusive.
    if (numberEntered <= min || numberEntered > max) {
      return getString(R.string.value_out_of_bounds_exclusive_inclusive, min, max);
    }

    return "";
  }

  /**
   * Gets the maximum weight supported for the current {@link #unit}.
   *
   * @return The maximum weight possible.
   */
  private int getMaxWeight() {
    // Units 0, 1 and 2 are pounds, kilograms and stone, in that order, which must match the
    // spinner's label array. Any other value throws.
    switch (unit) {
      case 0:
        return 1800;

      case 1:
        return 800;

      case 2:
        return 128;

      default:
        throw new IllegalArgumentException("Invalid unit: " + unit);
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    if (parent != unitSpinner) {
      return;
    }

    // The spinner position is used directly as the unit code.
    int newSpinnerUnit = position;

    if (unit != newSpinnerUnit) {
      weightInputDefault.removeTextChangedListener(this);
      weightInputStone.removeTextChangedListener(this);
      // Clearing the filters first stops the old unit's maximum from cutting off text written in
      // the new unit, since a pounds value can be larger than the kilogram limit.
      InputFilter[] noInputFilters = {};
      weightInputDefault.setFilters(noInputFilters);
      weightInputStone.setFilters(noInputFilters);
      // The weight is shown again only if some text was entered; in stone mode the stones field
      // alone counts. The check must run before unit changes.
      boolean setText = !isEmpty(weightInputDefault)
          || (unit == 2 && !isEmpty(weightInputStone));
      unit = newSpinnerUnit;
      displayWeight(setText);
      addTextChangedListeners(weightInputDefault, weightInputStone);
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    // No-op.
  }

  @Override
  public void afterTextChanged(Editable editable) {
    super.afterTextChanged(editable);
    // weightInKg is recomputed after every edit, so a later unit change converts from what the
    // user typed last.
    weightInKg = getWeightInKg();
  }

  /**
   * Gets the weight, in kilograms, that the user entered in the respective weight unit.
   * For example, if {@link #unit} is pounds, this function will convert {@link #weightInputDefault}
   * to kilograms.
   *
   * @return The weight in kilograms.
   */
  private float getWeightInKg() {
    float result = weightFormatter.asFloat(weightInputDefault);

    switch (unit) {
      case 0:
        result = WeightConverter.poundsToKilograms(result);
        break;

      case 1:
        // No-op.
        break;

      case 2:
        // Any fractional part typed in the stones field is dropped.
        int stone = (int) weightFormatter.asFloat(weightInputStone);
        result = WeightConverter.stonePoundsToKilograms(stone, result);
        break;

      default:
        throw new IllegalArgumentException("Invalid unit: " + unit);
    }

    return result;
  }

  /**
   * Displays the weight on screen in the correct unit.
   *
   * @param setText Whether to display the actual weight or blankness in the weight text views.
   */
  private void displayWeight(boolean setText) {
    switch (unit) {
      case 0:
        displayWeightPound(setText);
        break;

      case 1:
        displayWeightKg(setText);
        break;

      case 2:
        displayWeightStone(setText);
        break;

      default:
        throw new IllegalArgumentException("Invalid unit: " + unit);
    }

    // The cursor goes to the end of the main field, since setText would otherwise leave it at the
    // start.
    setCursorToEnd(weightInputDefault);
  }

  /**
   * Displays the weight in pounds.
   *
   * @param setText Whether to display the actual weight or blankness in the weight text views.
   */
  private void displayWeightPound(boolean setText) {
    if (setText) {
      float weightLb = WeightConverter.kilogramsToPounds(weightInKg);
      weightInputDefault.setText(weightFormatter.asString(weightLb));
    }

    setInputFilters(weightInputDefault, 1800);
    weightUnitDefault.setText(R.string.unit_pounds_short);
    weightUnitDefault
        .setContentDescription(getString(R.string.unit_pounds_long));
    weightInputStone.setVisibility(View.GONE);
    // Clearing the hidden stones field keeps a stale stones value out of the next stone-mode check
    // in onItemSelected.
    weightInputStone.setText("");
    weightUnitStone.setVisibility(View.GONE);
  }

  /**
   * Displays the weight in kilograms.
   *
   * @param setText Whether to display the actual weight or blankness in the weight text views.
   */
  private void displayWeightKg(boolean setText) {
    if (setText) {
      weightInputDefault.setText(weightFormatter.asString(weightInKg));
    }

    setInputFilters(weightInputDefault, 800);
    weightUnitDefault.setText(R.string.unit_kilograms_short);
    weightUnitDefault.setContentDescription(getString(R.string.unit_kilograms_long));
    weightInputStone.setVisibility(View.GONE);
    weightInputStone.setText("");
    weightUnitStone.setVisibility(View.GONE);
  }

  /**
   * Displays the weight in stones, which are displayed as pounds in the user interface.
   *
   * @param setText Whether to display the actual weight or blankness in the weight text views.
   */
  private void displayWeightStone(boolean setText) {
    if (setText) {
      // Pounds are kept to two decimal places, so the pounds part stays below 14, as the 13.99
      // filter limit expects.
      Pair<Integer, Float> stonePounds = WeightConverter.kilogramsToStonePounds(weightInKg, 2);
      weightInputStone.setText(weightFormatter.asString(stonePounds.first.intValue()));
      weightInputDefault.setText(weightFormatter.asString(stonePounds.second.floatValue()));
    }

    setInputFilters(weightInputStone, 128);
    setInputFilters(weightInputDefault, 13.99F);
    weightUnitDefault.setText(R.string.unit_pounds_short);
    weightUnitDefault.setContentDescription(getString(R.string.unit_pounds_long));
    weightInputStone.setVisibility(View.VISIBLE);
    weightUnitStone.setVisibility(View.VISIBLE);
  }

  /**
   * Limits input for editing text.
   *
   * @param view The edit text view whose input needs to be filtered.
   * @param maxValue The maximum value to allow for {@code view}.
   */
  @Override
  void setInputFilters(EditText view, float maxValue) {
    view.setFilters(new InputFilter[] {
        new InputFilter.LengthFilter(7),
        view != weightInputStone ? numberDecimalKeyListener : numberKeyListener,
        new WeightInputFilter(maxValue, weightFormatter)
    });
  }
}
