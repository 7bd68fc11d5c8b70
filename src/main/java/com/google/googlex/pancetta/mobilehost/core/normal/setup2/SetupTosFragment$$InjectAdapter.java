/*
 * Provides SetupTosFragment instances to a Dagger 1 object graph and injects its three fields: the
 * SensorRpcClient used for the terms-of-service fetch, the fragment's Resources, and the
 * JsonFactory used for state and page data. attach resolves all three bindings and must run before
 * get or injectMembers. get builds the fragment with the no-argument constructor, which leaves it
 * without arguments. Fragments that need an account should come from SetupTosFragment.newInstance
 * and only be injected here.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

import com.google.api.client.json.JsonFactory;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SetupTosFragment$$InjectAdapter extends Binding<SetupTosFragment> implements Provider<SetupTosFragment>, MembersInjector<SetupTosFragment> {
  private Binding<SensorRpcClient> sensorRpcClient;
  private Binding<SetupTosFragment.Resources> resources;
  private Binding<JsonFactory> jsonFactory;

  public SetupTosFragment$$InjectAdapter() {
    // false marks the binding as not a singleton, so each get call returns a fresh fragment.
    super("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupTosFragment", "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupTosFragment", false, com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupTosFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    sensorRpcClient = (Binding<SensorRpcClient>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient", com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupTosFragment.class, getClass().getClassLoader());
    resources = (Binding<SetupTosFragment.Resources>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupTosFragment$Resources", com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupTosFragment.class, getClass().getClassLoader());
    jsonFactory = (Binding<JsonFactory>) linker.requestBinding("com.google.api.client.json.JsonFactory", com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupTosFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are members-injection dependencies, because the constructor needs none of them.
    injectMembersBindings.add(sensorRpcClient);
    injectMembersBindings.add(resources);
    injectMembersBindings.add(jsonFactory);
  }

  @Override
  public SetupTosFragment get() {
    SetupTosFragment result = new SetupTosFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SetupTosFragment object) {
    // Assigns the package-private fields directly; each value is whatever the graph holds for that
    // key at call time.
    object.sensorRpcClient = sensorRpcClient.get();
    object.resources = resources.get();
    object.jsonFactory = jsonFactory.get();
  }

}
