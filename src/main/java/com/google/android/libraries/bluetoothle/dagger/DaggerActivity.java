package com.google.android.libraries.bluetoothle.dagger;

import android.app.Activity;
import android.os.Bundle;

import dagger.ObjectGraph;

/**
 * Base class for activities that wishes to be injected using dagger.
 */
public abstract class DaggerActivity extends Activity {
  private ObjectGraph objectGraph;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DaggerApplication application = (DaggerApplication) getApplication();
    // Requires the application to be a DaggerApplication whose onCreate has already built the
    // graph; otherwise the cast or the plus call fails.
    objectGraph = application.getObjectGraph().plus(getModules());
    // Injection happens after super.onCreate, so injected fields are not yet set during the
    // superclass's onCreate.
    objectGraph.inject(this);
  }

  @Override
  protected void onDestroy() {
    // Drops the per-activity graph so it is not kept beyond destroy.
    objectGraph = null;
    super.onDestroy();
  }


  /**
   * A list of modules to use for the individual activity graph. Subclasses of {@link DaggerActivity}
   * can override this to provide additional modules provided.
   */
  protected Object[] getModules() {
    return new Object[0];
  }
}
