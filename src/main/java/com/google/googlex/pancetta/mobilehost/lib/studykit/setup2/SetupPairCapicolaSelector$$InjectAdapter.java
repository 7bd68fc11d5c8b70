/*
 * Dagger 1 binding for SetupPairCapicolaSelector, with the class name as provide key and the
 * members/ prefix as members key. It requests no other bindings, and get constructs a new instance
 * on each call.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Binding for SetupPairCapicolaSelector.
 */
public final class SetupPairCapicolaSelector$$InjectAdapter
    extends Binding<SetupPairCapicolaSelector> implements Provider<SetupPairCapicolaSelector> {

  public SetupPairCapicolaSelector$$InjectAdapter() {
    super("com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairCapicolaSelector",
        "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2"
            + ".SetupPairCapicolaSelector",
        false, SetupPairCapicolaSelector.class);
  }

  @Override
  public SetupPairCapicolaSelector get() {
    SetupPairCapicolaSelector result = new SetupPairCapicolaSelector();
    return result;
  }
}
