package com.google.googlex.pancetta.mobilehost.core.normal.database;

import com.google.android.libraries.bluetoothle.database.Database;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code members/com.google.googlex.pancetta.mobilehost.core.normal.database.SensorDataFramesV0Table} and its {@code Provider}.
 * Injection parameters used to create a {@code SensorDataFramesV0Table} instance.  
 */
public final class SensorDataFramesV0Table$$InjectAdapter extends Binding<SensorDataFramesV0Table> implements Provider<SensorDataFramesV0Table> {

  private Binding<Database> database;

  public SensorDataFramesV0Table$$InjectAdapter() {
    // The false flag makes this binding unscoped, so every get returns a new table.
    super("com.google.googlex.pancetta.mobilehost.core.normal.database.SensorDataFramesV0Table", "members/com.google.googlex.pancetta.mobilehost.core.normal.database.SensorDataFramesV0Table", false, com.google.googlex.pancetta.mobilehost.core.normal.database.SensorDataFramesV0Table.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override
  public void attach(Linker linker) {
    // The Database binding must be attached before get runs, or database.get() fails.
    database = (Binding<Database>) linker.requestBinding("com.google.android.libraries.bluetoothle.database.Database", SensorDataFramesV0Table.class, getClass().getClassLoader());
  }

  /**
   * Used internally to gather dependencies
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor dependency, so it belongs in getBindings.
    getBindings.add(database);
  }

  /**
   * Get an instance of the injected class.
   */
  @Override
  public SensorDataFramesV0Table get() {
    // Package-private constructor is reachable because this adapter lives in the same package.
    SensorDataFramesV0Table result = new SensorDataFramesV0Table(database.get());
    return result;
  }

}
