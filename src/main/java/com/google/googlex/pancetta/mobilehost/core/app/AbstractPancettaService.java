/*
 * An Android service base that turns on a StrictModes state while it is alive, with binding
 * refused.
 */
package com.google.googlex.pancetta.mobilehost.core.app;

import android.content.Intent;
import android.os.IBinder;

import com.google.android.libraries.bluetoothle.android.os.StrictModes;
import com.google.android.libraries.bluetoothle.dagger.DaggerService;

import javax.inject.Inject;

public abstract class AbstractPancettaService extends DaggerService {
  @Inject StrictModes strictModes;

  @Override
  public void onCreate() {
    super.onCreate();
    strictModes.push();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null refuses every bind request, so the service is only usable when started.
    return null;
  }

  @Override
  public void onDestroy() {
    strictModes.pop();
    super.onDestroy();
  }
}
