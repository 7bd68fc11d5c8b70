/*
 * Dagger 1 binding for SetupPairHrmSelector. The false flag makes it non-singleton, so each get
 * constructs a new selector, and it requests no other bindings.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Binding for SetupPairHrmSelector.
 */
public final class SetupPairHrmSelector$$InjectAdapter
    extends Binding<SetupPairHrmSelector> implements Provider<SetupPairHrmSelector> {

  public SetupPairHrmSelector$$InjectAdapter() {
    super("com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairHrmSelector",
        "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2"
            + ".SetupPairHrmSelector",
        false, SetupPairHrmSelector.class);
  }

  @Override
  public SetupPairHrmSelector get() {
    SetupPairHrmSelector result = new SetupPairHrmSelector();
    return result;
  }
}
