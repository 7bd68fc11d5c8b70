/*
 * Supplies SetupFragment instances to the Dagger graph and fills their tracker and r fields from
 * bindings the linker resolves, so attach must run before get or injectMembers.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

import com.google.android.gms.analytics.Tracker;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection adapter for {@link SetupFragment}.
 */
public final class SetupFragment$$InjectAdapter extends Binding<SetupFragment>
    implements MembersInjector<SetupFragment>, Provider<SetupFragment> {
  private Binding<Tracker> tracker;
  private Binding<SetupFragment.Resources> r;

  public SetupFragment$$InjectAdapter() {
    // The false flag means each get call builds a new fragment instead of reusing one.
    super(
        "com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupFragment",
        "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupFragment",
		false,
        SetupFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    tracker = (Binding<Tracker>)linker.requestBinding(
        "com.google.android.gms.analytics.Tracker",
        SetupFragment.class,
        getClass().getClassLoader());
    r = (Binding<SetupFragment.Resources>)linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupFragment$Resources",
        SetupFragment.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go in the members set because they feed field injection, not a constructor.
    injectMembersBindings.add(tracker);
    injectMembersBindings.add(r);
  }

  @Override
  public SetupFragment get() {
    SetupFragment result = new SetupFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SetupFragment object) {
    // Fields are set in place, so fragments created elsewhere can be injected too.
    object.tracker = tracker.get();
    object.r = r.get();
  }
}
