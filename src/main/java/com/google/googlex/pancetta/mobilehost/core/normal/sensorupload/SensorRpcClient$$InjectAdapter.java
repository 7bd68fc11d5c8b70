/*
 * Builds SensorRpcClient instances for Dagger's object graph. The constructor registers the
 * binding keys and class, attach resolves one binding per constructor argument, getDependencies
 * reports those bindings, and get builds a client from their values. attach must run before get or
 * getDependencies, since the four binding fields stay null until then.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;
import com.google.googlex.pancetta.mobilehost.core.rpc.ApiFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SensorRpcClient$$InjectAdapter extends Binding<SensorRpcClient>
    implements
 Provider<SensorRpcClient> {
  private Binding<ApiFactory> apiFactory;
  private Binding<HostConfiguration> hostConfiguration;
  private Binding<SettingsTable> settingsTable;
  private Binding<TosNotifier> tosNotifier;

  public SensorRpcClient$$InjectAdapter() {
    super("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient", "members/com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient", false, SensorRpcClient.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each key is the fully qualified name of a constructor argument's type, requested on behalf
    // of SensorRpcClient through this adapter's class loader.
    apiFactory = (Binding<ApiFactory>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.rpc.ApiFactory", SensorRpcClient.class, getClass().getClassLoader());
    hostConfiguration = (Binding<HostConfiguration>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration", SensorRpcClient.class, getClass().getClassLoader());
    settingsTable = (Binding<SettingsTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable", SensorRpcClient.class, getClass().getClassLoader());
    tosNotifier = (Binding<TosNotifier>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.TosNotifier", SensorRpcClient.class, getClass().getClassLoader());
  }

  /**
   * Only getBindings is filled, because the client receives everything through its constructor and
   * has no injected members.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(apiFactory);
    getBindings.add(hostConfiguration);
    getBindings.add(settingsTable);
    getBindings.add(tosNotifier);
  }

  @Override public SensorRpcClient get() {
    // A new client is built on every call; this adapter keeps no instance.
    SensorRpcClient result = new SensorRpcClient(apiFactory.get(), hostConfiguration.get(), settingsTable.get(), tosNotifier.get());
    return result;
  }
}
