/*
 * Provides SetupPairFragmentCapicolaSelectorFactory by calling its no-argument constructor. With
 * no injected fields, this binding needs no attach and has no dependencies. Because it is not a
 * singleton, each get builds a new factory, and with it a new selector that parses scan records.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code @Inject} annotated constructors.
 */
public final class SetupPairFragmentCapicolaSelectorFactory$$InjectAdapter extends Binding<SetupPairFragmentCapicolaSelectorFactory> implements Provider<SetupPairFragmentCapicolaSelectorFactory> {
  public SetupPairFragmentCapicolaSelectorFactory$$InjectAdapter() {
    super("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragmentCapicolaSelectorFactory", "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragmentCapicolaSelectorFactory", false, SetupPairFragmentCapicolaSelectorFactory.class);
  }
  @Override
  public SetupPairFragmentCapicolaSelectorFactory get() {
    SetupPairFragmentCapicolaSelectorFactory result = new SetupPairFragmentCapicolaSelectorFactory();
    return result;
  }
}
