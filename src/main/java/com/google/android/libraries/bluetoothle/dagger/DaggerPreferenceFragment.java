package com.google.android.libraries.bluetoothle.dagger;

import android.app.Activity;
import android.preference.PreferenceFragment;

import dagger.ObjectGraph;

/**
 * Base class for preference fragments that wishes to be injected using dagger.
 */
public class DaggerPreferenceFragment extends PreferenceFragment {
  private ObjectGraph objectGraph;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Injection happens on attach, before onCreate, so preferences set up in onCreate can use
    // injected fields.
    DaggerApplication application = (DaggerApplication) activity.getApplication();
    objectGraph = application.getObjectGraph().plus(getModules());
    objectGraph.inject(this);
  }

  @Override
  public void onDetach() {
    // Cleared on detach; the next onAttach rebuilds the graph.
    objectGraph = null;
    super.onDetach();
  }

  /**
   * A list of modules to use for the individual fragment graph. Subclasses of {@link com.google.android.libraries.bluetoothle.dagger.DaggerPreferenceFragment}
   * can override this to provide additional modules provided.
   */
  protected Object[] getModules() {
    return new Object[0];
  }
}
