/*
 * Dagger binding that builds AboutFragment with its no-argument constructor and fills its injected
 * Resources field. The linker must call attach before get or injectMembers, since r stays null
 * until then; getDependencies reports r as a members dependency so the graph can resolve it.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.about;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<AboutFragment>} which also injects its members.
 */
public final class AboutFragment$$InjectAdapter extends Binding<AboutFragment> implements MembersInjector<AboutFragment>, Provider<AboutFragment> {
  private Binding<AboutFragment.Resources> r;

  public AboutFragment$$InjectAdapter() {
    // Arguments: provider key, members-injection key, not a singleton, and the class being bound.
    super("com.google.googlex.pancetta.mobilehost.core.normal.about.AboutFragment", "members/com.google.googlex.pancetta.mobilehost.core.normal.about.AboutFragment", false, AboutFragment.class);
  }

  /**
   * Used internally to link bindings/provider together.
   */
  @Override
  public void attach(Linker linker) {
    r = (Binding<AboutFragment.Resources>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.about.AboutFragment$Resources", AboutFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally to link bindings/provider together.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(r);
  }

  @Override
  public AboutFragment get() {
    AboutFragment result = new AboutFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AboutFragment object) {
    // Each call asks the Resources binding for a value and assigns it to the fragment's field.
    object.r = r.get();
  }

}
