/*
 * Binds SetupCheckWhitelistFragment for Dagger's linker. attach looks up the bindings for the RPC
 * client, the analytics Tracker and Resources by class name, and getDependencies reports them as
 * members-injection dependencies. injectMembers copies each binding's value into the fragment's
 * package-visible fields. get builds a fragment with the no-argument constructor and runs the same
 * injection. attach must therefore run before get or injectMembers, because the three binding
 * fields are null until then.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

import com.google.android.gms.analytics.Tracker;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that provides {@link SetupCheckWhitelistFragment} and injects its {@code @Inject} fields.
 */
public final class SetupCheckWhitelistFragment$$InjectAdapter extends Binding<SetupCheckWhitelistFragment> implements MembersInjector<SetupCheckWhitelistFragment>, Provider<SetupCheckWhitelistFragment> {
  private Binding<SensorRpcClient> sensorRpcClient;
  private Binding<Tracker> tracker;
  private Binding<SetupCheckWhitelistFragment.Resources> r;

  public SetupCheckWhitelistFragment$$InjectAdapter() {
    // The class is registered under both the plain class-name key and the "members/" key, so this
    // adapter serves both provision and field injection. The false flag means it is not a
    // singleton, so each get returns a new fragment.
    super("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupCheckWhitelistFragment", "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupCheckWhitelistFragment", false, SetupCheckWhitelistFragment.class);
  }
  @Override
  public void attach(Linker linker) {
    sensorRpcClient = (Binding<SensorRpcClient>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient", SetupCheckWhitelistFragment.class, getClass().getClassLoader());
    tracker = (Binding<Tracker>) linker.requestBinding("com.google.android.gms.analytics.Tracker", SetupCheckWhitelistFragment.class, getClass().getClassLoader());
    r = (Binding<SetupCheckWhitelistFragment.Resources>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupCheckWhitelistFragment$Resources", SetupCheckWhitelistFragment.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(sensorRpcClient);
    injectMembersBindings.add(tracker);
    injectMembersBindings.add(r);
  }
  @Override
  public SetupCheckWhitelistFragment get() {
    SetupCheckWhitelistFragment result = new SetupCheckWhitelistFragment();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(SetupCheckWhitelistFragment object) {
    object.sensorRpcClient = sensorRpcClient.get();
    object.tracker = tracker.get();
    object.r = r.get();
  }
}
