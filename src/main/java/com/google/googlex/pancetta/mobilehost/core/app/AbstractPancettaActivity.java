/*
 * Gives each activity a StrictModes push on create and the matching pop on destroy, so the two
 * calls stay balanced over the activity's life.
 */
package com.google.googlex.pancetta.mobilehost.core.app;

import android.os.Bundle;

import com.google.android.libraries.bluetoothle.android.os.StrictModes;
import com.google.android.libraries.bluetoothle.dagger.DaggerActivity;

import javax.inject.Inject;

public abstract class AbstractPancettaActivity extends DaggerActivity {
  @Inject StrictModes strictModes;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    strictModes.push();
  }

  @Override
  protected void onDestroy() {
    strictModes.pop();
    super.onDestroy();
  }
}
