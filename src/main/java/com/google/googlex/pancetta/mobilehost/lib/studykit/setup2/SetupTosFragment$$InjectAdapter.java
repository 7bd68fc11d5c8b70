/*
 * Dagger binding that builds SetupTosFragment with its no-argument constructor and fills its two
 * injected fields. attach must run before get or injectMembers, since both read the bindings it
 * resolves.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import com.google.api.client.json.JsonFactory;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of dependencies for the constructor {@code
 * SetupTosFragment()}.
 */
public final class SetupTosFragment$$InjectAdapter
    extends Binding<SetupTosFragment> implements Provider<SetupTosFragment>, MembersInjector<SetupTosFragment> {
  private Binding<SensorRpcClient> sensorRpcClient;
  private Binding<JsonFactory> jsonFactory;

  public SetupTosFragment$$InjectAdapter() {
    super("com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupTosFragment", "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupTosFragment", false, SetupTosFragment.class);
  }

  @Override public void attach(Linker linker) {
    sensorRpcClient = (Binding<SensorRpcClient>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient", SetupTosFragment.class, getClass().getClassLoader());
    jsonFactory = (Binding<JsonFactory>) linker.requestBinding("com.google.api.client.json.JsonFactory", SetupTosFragment.class, getClass().getClassLoader());
  }

  /**
   * Both go only into the members set. The no-argument constructor needs nothing, so getBindings
   * stays untouched.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(sensorRpcClient);
    injectMembersBindings.add(jsonFactory);
  }

  /**
   * Builds through the plain constructor, so the account arguments that newInstance sets are
   * absent here.
   */
  @Override public SetupTosFragment get() {
    SetupTosFragment result = new SetupTosFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Assigns the package-private fields directly. SetupTosFragment uses jsonFactory in onCreate to
   * decode its saved response, so these fields need to be filled before then.
   */
  @Override public void injectMembers(SetupTosFragment object) {
    object.sensorRpcClient = sensorRpcClient.get();
    object.jsonFactory = jsonFactory.get();
  }

}
