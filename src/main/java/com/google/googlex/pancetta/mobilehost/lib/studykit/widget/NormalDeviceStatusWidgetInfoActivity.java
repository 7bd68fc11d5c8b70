/*
 * Shows a ProfileFragment in its frame under the info title; newStartIntent builds the explicit
 * intent that opens it.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaActivity;
import com.google.googlex.pancetta.mobilehost.lib.studykit.profile.ProfileFragment;

/**
 * Opened from the app widget's info button: shows the devices and their sync status.
 */
public class NormalDeviceStatusWidgetInfoActivity extends AbstractPancettaActivity {

  /**
   * Package-private, so only classes in this package build this intent.
   */
  static Intent newStartIntent(Context context) {
    return new Intent(context, NormalDeviceStatusWidgetInfoActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.normal_device_status_widget_info);
    setTitle(R.string.normal_device_status_widget_info_title);
    // A recreated activity gets its fragment back from the saved state.
    if (savedInstanceState == null) {
      // ProfileFragment is given the id of the frame it is added to.
      getFragmentManager().beginTransaction()
          .add(R.id.normal_device_status_widget_info_frame,
              ProfileFragment.newInstance(R.id.normal_device_status_widget_info_frame))
          .commit();
    }
  }
}
