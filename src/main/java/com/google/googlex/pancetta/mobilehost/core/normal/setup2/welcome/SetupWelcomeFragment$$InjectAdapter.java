/*
 * Lets Dagger's linker create SetupWelcomeFragment instances and fill their injected field. attach
 * must run first to resolve the Resources binding. getDependencies reports that binding as a
 * members-injection dependency. get builds a fragment with the no-argument constructor, then calls
 * injectMembers to copy the bound Resources into the fragment's r field.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2.welcome;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SetupWelcomeFragment$$InjectAdapter extends Binding<SetupWelcomeFragment>
    implements Provider<SetupWelcomeFragment>, MembersInjector<SetupWelcomeFragment> {
  private Binding<SetupWelcomeFragment.Resources> r;

  public SetupWelcomeFragment$$InjectAdapter() {
    // The two keys name the provision and members-injection forms of the binding, and false marks
    // it as not a singleton.
    super("com.google.googlex.pancetta.mobilehost.core.normal.setup2.welcome.SetupWelcomeFragment", "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.welcome.SetupWelcomeFragment", false, SetupWelcomeFragment.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    r = (Binding<SetupWelcomeFragment.Resources>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.setup2.welcome.SetupWelcomeFragment$Resources", SetupWelcomeFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(r);
  }

  @Override
  public SetupWelcomeFragment get() {
    SetupWelcomeFragment result = new SetupWelcomeFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SetupWelcomeFragment object) {
    // Relies on attach having run; before that r is still null here.
    object.r = r.get();
  }
}
