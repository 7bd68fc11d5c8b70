/*
 * A discovery-service base that pushes a StrictModes state after its superclass's onCreate and
 * pops it before its superclass's onDestroy, so every push is paired with a pop.
 */
package com.google.googlex.pancetta.mobilehost.core.app;

import com.google.android.libraries.bluetoothle.android.os.StrictModes;
import com.google.android.libraries.bluetoothle.app.AbstractServiceDiscoveryService;

import javax.inject.Inject;

public abstract class AbstractPancettaServiceDiscoveryService extends AbstractServiceDiscoveryService {
  @Inject StrictModes strictModes;

  @Override
  public void onCreate() {
    super.onCreate();
    strictModes.push();
  }

  @Override
  public void onDestroy() {
    strictModes.pop();
    super.onDestroy();
  }
}
