/*
 * Shows the blood pressure row of the profile list and opens the blood pressure entry screen when
 * the row's other views are tapped.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.google.googlex.pancetta.mobilehost.core.common.Fragments;
import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;
import com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry.BloodPressureEntryFragment;

class BloodPressureViewHolder extends ManualEntryViewHolder {

    BloodPressureViewHolder(ViewGroup parent, CachedSensorSamplesTable cachedSensorSamplesTable,
                            SelectionDelegate selectionDelegate, Fragments fragments) {
        super(parent, cachedSensorSamplesTable, selectionDelegate, fragments);

        primaryTextView.setText(R.string.profile_blood_pressure);
    }

    @Override
    public void bindView() {
        // Reads the cached sample in the background. onPostExecute then writes the text views on
        // the UI thread, so the row's text changes some time after bindView returns.
        new AsyncTask<Void, Void, SensorSample>() {
            @Override
            protected SensorSample doInBackground(Void... params) {
                return cachedSensorSamplesTable.getBloodPressure();
            }

            @Override
            protected void onPostExecute(SensorSample bloodPressure) {
                // With no cached sample, only the second line changes and the date line is left as
                // it was.
                if (bloodPressure == null) {
                    text2.setText(R.string.profile_no_record);
                } else {
                    long systolic = bloodPressure.getPresentedLongValue();
                    // The sample stores systolic as its presented value and diastolic in its extra
                    // data, and both go into one formatted string.
                    long diastolic = bloodPressure.getExtraData();
                    Resources res = itemView.getResources();
                    text2.setText(
                            res.getString(R.string.profile_blood_pressure_value, systolic, diastolic));
                    text3.setText(
                            dateTimeFormatter.getRelativeDateTimeString(bloodPressure.getTimeMillis()));
                }
            }
        }.execute();
    }

    @Override
    public void doOnClick(View v) {
        Fragment fragment = new BloodPressureEntryFragment();
        // Each tap pushes a new entry screen onto the back stack under the same tag, so Back
        // returns to this list.
        fragments.replaceFragmentIntoBackStack(fragment, "ManualEntryFragment");
    }
}
