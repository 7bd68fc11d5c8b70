/*
 * Provides SetupPrerequisitesFragment instances to a Dagger 1 object graph and injects their two
 * fields. attach looks up bindings for the Tracker and the fragment's Resources. getDependencies
 * reports both bindings as members-injection dependencies. get builds a fragment with the
 * no-argument constructor and fills it through injectMembers. attach must run before get or
 * injectMembers, because both binding fields stay null until then.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

import com.google.android.gms.analytics.Tracker;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SetupPrerequisitesFragment$$InjectAdapter extends Binding<SetupPrerequisitesFragment> implements Provider<SetupPrerequisitesFragment>, MembersInjector<SetupPrerequisitesFragment> {
  private Binding<Tracker> tracker;
  private Binding<SetupPrerequisitesFragment.Resources> resources;

  public SetupPrerequisitesFragment$$InjectAdapter() {
    // The provide key is the class name and the members key adds the "members/" prefix. false
    // marks the binding as not a singleton, so each get call builds a new fragment.
    super("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPrerequisitesFragment", "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPrerequisitesFragment", false, com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPrerequisitesFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    tracker = (Binding<Tracker>) linker.requestBinding("com.google.android.gms.analytics.Tracker", com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPrerequisitesFragment.class, getClass().getClassLoader());
    resources = (Binding<SetupPrerequisitesFragment.Resources>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPrerequisitesFragment$Resources", com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPrerequisitesFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go only into the members set, because construction itself takes no arguments.
    injectMembersBindings.add(tracker);
    injectMembersBindings.add(resources);
  }

  @Override
  public SetupPrerequisitesFragment get() {
    SetupPrerequisitesFragment result = new SetupPrerequisitesFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SetupPrerequisitesFragment object) {
    // The fragment's fields are package-private so this adapter can assign them directly.
    object.tracker = tracker.get();
    object.resources = resources.get();
  }

}
