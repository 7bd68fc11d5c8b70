package com.google.android.libraries.bluetoothle.dagger;

import android.app.Application;

import com.google.common.collect.ObjectArrays;

import dagger.ObjectGraph;

/**
 * Base class for applications that wishes to be injected using dagger.
 */
public class DaggerApplication extends Application {
  private ObjectGraph objectGraph;

  @Override
  public void onCreate() {
    super.onCreate();

    // The application module comes first, and subclass modules are appended after it.
    Object[] modules = ObjectArrays.concat(new DaggerApplicationModule(this), getModules());

    objectGraph = ObjectGraph.create(modules);

    // Injects the application's own fields after the graph exists; subclasses see them only after
    // super.onCreate returns.
    objectGraph.inject(this);
  }

  public ObjectGraph getObjectGraph() {
    return objectGraph;
  }

  /**
   * Override this to provide additional ObjectGraph modules for the application object graph.
   */
  protected Object[] getModules() {
    return new Object[0];
  }
}
