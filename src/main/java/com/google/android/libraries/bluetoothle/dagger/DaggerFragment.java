package com.google.android.libraries.bluetoothle.dagger;

import android.app.Activity;
import android.app.Fragment;

import dagger.ObjectGraph;

/**
 * Base class for fragments that wishes to be injected using dagger.
 */
public abstract class DaggerFragment extends Fragment {
  private ObjectGraph objectGraph;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Runs on attach, so fields are injected before onCreate and the fragment's view callbacks.
    DaggerApplication application = (DaggerApplication) activity.getApplication();
    objectGraph = application.getObjectGraph().plus(getModules());
    objectGraph.inject(this);
  }

  @Override
  public void onDetach() {
    // Releases the graph on detach, so a re-attach builds a new one.
    objectGraph = null;
    super.onDetach();
  }

  /**
   * A list of modules to use for the individual fragment graph. Subclasses of {@link com.google.android.libraries.bluetoothle.dagger.DaggerFragment}
   * can override this to provide additional modules provided.
   */
  protected Object[] getModules() {
    return new Object[0];
  }
}
