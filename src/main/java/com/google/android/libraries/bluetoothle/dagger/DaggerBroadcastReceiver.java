package com.google.android.libraries.bluetoothle.dagger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.ObjectGraph;

/**
 * Base class for broadcast receivers that wishes to be injected using dagger.
 */
public abstract class DaggerBroadcastReceiver extends BroadcastReceiver {
  private ObjectGraph objectGraph;

  @Override
  public void onReceive(Context context, Intent intent) {
    // Assumes the app's application class extends DaggerApplication; otherwise this cast throws
    // ClassCastException.
    DaggerApplication application = (DaggerApplication) context.getApplicationContext();
    // A fresh graph is built on each broadcast, since a receiver instance lives only for one
    // onReceive.
    objectGraph = application.getObjectGraph().plus(getModules());
    objectGraph.inject(this);
  }

  /**
   * A list of modules to use for the individual broadcast receiver graph. Subclasses of {@link com.google.android.libraries.bluetoothle.dagger.DaggerBroadcastReceiver}
   * can override this to provide additional modules provided.
   */
  protected Object[] getModules() {
    return new Object[0];
  }
}
