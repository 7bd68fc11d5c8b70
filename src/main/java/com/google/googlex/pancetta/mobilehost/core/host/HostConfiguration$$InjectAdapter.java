/*
 * Builds HostConfiguration for the Dagger graph from two linked bindings: the application Context
 * qualified with ApplicationContext, and the HostSettingsTable. attach must run before get,
 * because get dereferences the bindings that attach looks up.
 */
package com.google.googlex.pancetta.mobilehost.core.host;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class HostConfiguration$$InjectAdapter extends Binding<HostConfiguration> implements Provider<HostConfiguration> {
  private Binding<Context> applicationContext;
  private Binding<HostSettingsTable> settingsTable;

  public HostConfiguration$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the Singleton annotation on
    // HostConfiguration.
    super("com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration", "members/com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration", true, HostConfiguration.class);
  }
  
  @Override
  public void attach(Linker linker) {
    applicationContext = (Binding<Context>) linker.requestBinding("@com.google.android.libraries.bluetoothle.annotations.ApplicationContext()/android.content.Context", HostConfiguration.class, getClass().getClassLoader());
    settingsTable = (Binding<HostSettingsTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.host.HostSettingsTable", HostConfiguration.class, getClass().getClassLoader());
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Reports both bindings as dependencies, so the graph can check they resolve before get is
    // called.
    getBindings.add(applicationContext);
    getBindings.add(settingsTable);
  }
  
  @Override
  public HostConfiguration get() {
    HostConfiguration result = new HostConfiguration(applicationContext.get(), settingsTable.get());
    return result;
  }

}
