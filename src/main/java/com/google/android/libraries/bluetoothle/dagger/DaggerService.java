package com.google.android.libraries.bluetoothle.dagger;

import android.app.Service;

import dagger.ObjectGraph;

/**
 * Base class for services that wishes to be injected using dagger.
 */
public abstract class DaggerService extends Service {
  private ObjectGraph objectGraph;

  @Override
  public void onCreate() {
    super.onCreate();
    DaggerApplication application = (DaggerApplication) getApplication();
    // Built in onCreate, so the graph is available to onStartCommand and onBind.
    objectGraph = application.getObjectGraph().plus(getModules());
    objectGraph.inject(this);
  }

  @Override
  public void onDestroy() {
    objectGraph = null;
    super.onDestroy();
  }

  /**
   * A list of modules to use for the individual service graph. Subclasses of {@link com.google.android.libraries.bluetoothle.dagger.DaggerService}
   * can override this to provide additional modules provided.
   */
  protected Object[] getModules() {
    return new Object[0];
  }


  /**
   * Returns null before onCreate and after onDestroy.
   */
  protected ObjectGraph getObjectGraph() {
    return objectGraph;
  }
}
