package com.google.android.libraries.bluetoothle.dagger;

import android.app.IntentService;

/**
 * Base class for intent services that wishes to be injected using dagger.
 */
public abstract class DaggerIntentService extends IntentService {
  protected DaggerIntentService() {
    // Passes a null worker thread name to IntentService.
    super(null);
  }
}
