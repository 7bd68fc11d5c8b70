/*
 * Dagger 1 binding keyed by SetupPairAllSelector's class name. The selector has no injected
 * fields, so there is no attach step, and being non-singleton, get builds a new selector on each
 * call.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Binding for SetupPairAllSelector.
 */
public final class SetupPairAllSelector$$InjectAdapter extends Binding<SetupPairAllSelector>
    implements Provider<SetupPairAllSelector> {

  public SetupPairAllSelector$$InjectAdapter() {
    super("com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairAllSelector",
        "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2"
            + ".SetupPairAllSelector",
        false, SetupPairAllSelector.class);
  }

  @Override
  public SetupPairAllSelector get() {
    SetupPairAllSelector result = new SetupPairAllSelector();
    return result;
  }
}
