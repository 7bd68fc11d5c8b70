package com.google.googlex.pancetta.mobilehost.lib.studykit.activity;

import android.app.Fragment;
import android.os.AsyncTask;

import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.lib.studykit.profile.ProfileFragment;

/**
 * NormalActivity shows the drawer-navigated screens, such as the profile
 * screen, and reloads the BLE and HRM device records when the profile's
 * device list changes.
 */
public class NormalActivity extends CoreActivity implements
    ProfileFragment.DeviceListChangedListener {
  public NormalActivity() {
    // The value 1 is passed to CoreActivity as is; getFragmentAtDrawerPosition also only handles
    // position 1.
    super(1);
  }

  @Override
  public void onAttachFragment(Fragment fragment) {
    super.onAttachFragment(fragment);
    // Only ProfileFragment gets this activity as its device list listener; other fragments are
    // left alone.
    if (fragment instanceof ProfileFragment) {
      ((ProfileFragment) fragment).setDeviceListChangedListener(this);
    }
  }

  @Override
  protected Fragment getFragmentAtDrawerPosition(int position) {
    switch (position) {
      case 1:
        return ProfileFragment.newInstance(R.id.normal_activity_frame);
      default:
        // Positions other than 1 yield no fragment.
        return null;
    }
  }

  @Override
  public void onDeviceListChanged() {
    // TODO: Monitor Uri for changes to automatically do this rather than requiring the fragment to tell us.

    new AsyncTask<Void, Void, Void>() {
      // Results are held in fields so the background thread can hand them to onPostExecute, which
      // runs on the UI thread.
      private BleDeviceRecord[] bleDeviceRecords;
      private BleDeviceRecord[] hrmDeviceRecords;

      @Override
      protected Void doInBackground(Void... params) {
        // TODO: handle possible exceptions
        bleDeviceRecords = bleDevicesTable.getAllBleDeviceRecords();
        hrmDeviceRecords = hrmDevicesTable.getAllBleDeviceRecords();
        return null; // signature specifies Void
      }

      @Override
      protected void onPostExecute(Void result) {
        // Both setters run on the UI thread, after both table reads have finished.
        setBleDeviceRecords(bleDeviceRecords);
        setHrmDeviceRecords(hrmDeviceRecords);
      }
    }.execute();
  }
}
