/*
 * Creates HostSettingsTable for the Dagger graph, passing it the Database binding that attach
 * looks up. get relies on attach having run first, since database is null until then.
 * getDependencies lists that one binding for graph validation.
 */
package com.google.googlex.pancetta.mobilehost.core.host;

import com.google.android.libraries.bluetoothle.database.Database;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class HostSettingsTable$$InjectAdapter extends Binding<HostSettingsTable> implements Provider<HostSettingsTable> {
  private Binding<Database> database;

  public HostSettingsTable$$InjectAdapter() {
    super("com.google.googlex.pancetta.mobilehost.core.host.HostSettingsTable", "members/com.google.googlex.pancetta.mobilehost.core.host.HostSettingsTable", true, HostSettingsTable.class);
  }
  
  @Override
  public void attach(Linker linker) {
    database = (Binding<Database>) linker.requestBinding("com.google.android.libraries.bluetoothle.database.Database", HostSettingsTable.class, getClass().getClassLoader());
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(database);
  }
  
  @Override
  public HostSettingsTable get() {
    // The true flag given to the super constructor marks this binding as a singleton.
    HostSettingsTable result = new HostSettingsTable(database.get());
    return result;
  }

}
