/*
 * Dagger binding that builds SetupPrerequisitesFragment with its no-argument constructor and fills
 * its injected tracker field. The linker calls attach first to resolve the Tracker binding. get
 * and injectMembers then read that binding, so both depend on attach having run.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import com.google.android.gms.analytics.Tracker;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of dependencies for the constructor {@code
 * SetupPrerequisitesFragment()}.
 */
public final class SetupPrerequisitesFragment$$InjectAdapter
    extends Binding<SetupPrerequisitesFragment> implements Provider<SetupPrerequisitesFragment>, MembersInjector<SetupPrerequisitesFragment> {
  private Binding<Tracker> tracker;

  public SetupPrerequisitesFragment$$InjectAdapter() {
    // Registers both the plain key and the members/ key for the fragment. The false flag means it
    // is not a singleton, so each get builds a new instance.
    super("com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPrerequisitesFragment", "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPrerequisitesFragment", false, SetupPrerequisitesFragment.class);
  }

  @Override public void attach(Linker linker) {
    tracker = (Binding<Tracker>) linker.requestBinding("com.google.android.gms.analytics.Tracker", SetupPrerequisitesFragment.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(tracker);
  }

  @Override public SetupPrerequisitesFragment get() {
    SetupPrerequisitesFragment result = new SetupPrerequisitesFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(SetupPrerequisitesFragment object) {
    // Writes the package-private field directly, which is why tracker in the fragment cannot be
    // private.
    object.tracker = tracker.get();
  }

}
