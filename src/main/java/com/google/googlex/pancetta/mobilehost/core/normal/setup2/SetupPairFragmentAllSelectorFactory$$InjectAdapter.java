/*
 * Provides SetupPairFragmentAllSelectorFactory by calling its no-argument constructor. With no
 * injected fields, this binding needs no attach and has no dependencies. Because it is not a
 * singleton, each get builds a new factory holding a new selector.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code @Inject} annotated constructors.
 */
public final class SetupPairFragmentAllSelectorFactory$$InjectAdapter extends Binding<SetupPairFragmentAllSelectorFactory> implements Provider<SetupPairFragmentAllSelectorFactory> {
  public SetupPairFragmentAllSelectorFactory$$InjectAdapter() {
    super("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragmentAllSelectorFactory", "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragmentAllSelectorFactory", false, SetupPairFragmentAllSelectorFactory.class);
  }
  @Override
  public SetupPairFragmentAllSelectorFactory get() {
    SetupPairFragmentAllSelectorFactory result = new SetupPairFragmentAllSelectorFactory();
    return result;
  }
}
