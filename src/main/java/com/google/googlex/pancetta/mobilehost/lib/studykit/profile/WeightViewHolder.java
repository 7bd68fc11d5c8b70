/*
 * Profile row that shows the most recent body weight sample and its relative time, and opens the
 * weight entry screen when clicked. bindView loads the sample from the cached samples table on a
 * background thread and formats it on the UI thread. The stored grams value is converted to
 * kilograms, then shown in the unit recorded with the sample.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.google.googlex.pancetta.mobilehost.core.common.Fragments;
import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;
import com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry.BodyWeightEntryFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry.WeightConverter;
import com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry.WeightFormatter;

/**
 * Shows the last recorded body weight value.
 */
class WeightViewHolder extends ManualEntryViewHolder {

  WeightViewHolder(ViewGroup parent,
      CachedSensorSamplesTable cachedSensorSamplesTable,
      SelectionDelegate selectionDelegate, Fragments fragments) {
    super(parent, cachedSensorSamplesTable, selectionDelegate, fragments);

    // The label never changes, so it is set once at construction rather than in bindView.
    primaryTextView.setText(R.string.profile_weight);
  }

  @Override
  public void bindView() {
    // The table read runs in doInBackground so the database is not queried on the UI thread; the
    // text views are only updated in onPostExecute.
    new AsyncTask<Void, Void, SensorSample>() {
      @Override
      protected SensorSample doInBackground(Void... params) {
        return cachedSensorSamplesTable.getWeight();
      }

      @Override
      protected void onPostExecute(SensorSample weight) {
        // A null result means no weight has been recorded yet, so the date line is left as it was.
        if (weight == null) {
          text2.setText(R.string.profile_no_record);
        } else {
          final Resources res = itemView.getResources();
          final WeightFormatter formatter = new WeightFormatter(
              res.getConfiguration().locale, true);
          // The sample stores grams, so 72500 becomes 72.5 kg before any unit conversion.
          final float weightInKg = WeightConverter.gramsToKilograms(
              weight.getPresentedLongValue());
          final String formattedWeight;

          // unit stored with the sample: 0 = pounds, 1 = kilograms, 2 = stones and pounds
          final int unit = (int) weight.getExtraData();
          switch (unit) {
            case 0:
              formattedWeight = res.getString(R.string.profile_weight_lb,
                  formatter.asString(WeightConverter.kilogramsToPounds(weightInKg)));
              break;
            case 1:
              formattedWeight = res.getString(R.string.profile_weight_kg,
                  formatter.asString(weightInKg));
              break;
            case 2:
              // The result pairs whole stones with the remaining pounds, which fill the two
              // placeholders of the stones-and-pounds string.
              final Pair<Integer, Float> weightInStones = WeightConverter.kilogramsToStonePounds(
                  weightInKg, 2);
              formattedWeight = res.getString(R.string.profile_weight_st_lb,
                  weightInStones.first, formatter.asString(weightInStones.second));
              break;
            default:
              // Any other unit code throws inside onPostExecute on the UI thread.
              throw new IllegalArgumentException("Invalid unit: " + unit);
          }

          text2.setText(formattedWeight);
          // The time shown is relative to now, computed from the sample's millisecond timestamp.
          text3.setText(dateTimeFormatter.getRelativeDateTimeString(weight.getTimeMillis()));
        }
      }
    }.execute();
  }

  @Override
  public void doOnClick(View v) {
    // A new entry fragment is created on every click and pushed onto the back stack, so Back
    // returns to the profile.
    final Fragment fragment = new BodyWeightEntryFragment();
    fragments.replaceFragmentIntoBackStack(fragment, "ManualEntryFragment");
  }
}
