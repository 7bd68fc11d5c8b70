/*
 * Dagger 1 binding that builds SetupCheckWhitelistFragment and fills its two injected fields. The
 * linker must call attach first, which resolves the SensorRpcClient and Tracker bindings by key.
 * getDependencies then reports both as members-injection dependencies, and get or injectMembers
 * read them, so neither may run before attach.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import com.google.android.gms.analytics.Tracker;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding for SetupCheckWhitelistFragment.
 */
public final class SetupCheckWhitelistFragment$$InjectAdapter extends Binding<SetupCheckWhitelistFragment>
    implements MembersInjector<SetupCheckWhitelistFragment>, Provider<SetupCheckWhitelistFragment> {
  /**
   * Null until attach assigns it.
   */
  private Binding<SensorRpcClient> sensorRpcClient;
  private Binding<Tracker> tracker;

  public SetupCheckWhitelistFragment$$InjectAdapter() {
    // The provide key is the class name and the members key adds the members/ prefix; false makes
    // the binding non-singleton, so each get builds a new fragment.
    super("com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupCheckWhitelistFragment",
        "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2"
            + ".SetupCheckWhitelistFragment",
        false, SetupCheckWhitelistFragment.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    sensorRpcClient =
        (Binding<SensorRpcClient>) linker.requestBinding(
            "com.google.googlex.pancetta.mobilehost.core.normal"
                + ".sensorupload.SensorRpcClient",
            SetupCheckWhitelistFragment.class, getClass().getClassLoader());
    tracker =
        (Binding<Tracker>) linker.requestBinding("com.google.android.gms.analytics.Tracker",
            SetupCheckWhitelistFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go in the members set rather than the provider set because they are field injections,
    // not constructor arguments.
    injectMembersBindings.add(sensorRpcClient);
    injectMembersBindings.add(tracker);
  }

  @Override
  public SetupCheckWhitelistFragment get() {
    // Uses the no-argument constructor and then fills the fields, so get returns a fully injected
    // fragment.
    SetupCheckWhitelistFragment result = new SetupCheckWhitelistFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SetupCheckWhitelistFragment object) {
    object.sensorRpcClient = sensorRpcClient.get();
    object.tracker = tracker.get();
  }
}
