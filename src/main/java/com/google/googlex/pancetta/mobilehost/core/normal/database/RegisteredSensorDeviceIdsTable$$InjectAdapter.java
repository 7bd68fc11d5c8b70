/*
 * Dagger binding that builds RegisteredSensorDeviceIdsTable by constructor injection. attach
 * resolves the Database and BleDevicesTable bindings by key. getDependencies reports both so the
 * linker can check them, and get passes their instances to the constructor. attach must run before
 * get, because until then both binding fields are null.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import com.google.android.libraries.bluetoothle.database.Database;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code members/com.google.googlex.pancetta.mobilehost.core.normal.database.RegisteredSensorDeviceIdsTable} and its {@code Provider}.
 * Injection parameters used to create a {@code RegisteredSensorDeviceIdsTable} instance.  
 */
public final class RegisteredSensorDeviceIdsTable$$InjectAdapter extends Binding<RegisteredSensorDeviceIdsTable> implements Provider<RegisteredSensorDeviceIdsTable> {

  private Binding<Database> database;
  private Binding<BleDevicesTable> bleDevicesTable;

  public RegisteredSensorDeviceIdsTable$$InjectAdapter() {
    // Passes the provider key, the members key, a false singleton flag and the class that needs
    // the binding.
    super("com.google.googlex.pancetta.mobilehost.core.normal.database.RegisteredSensorDeviceIdsTable", "members/com.google.googlex.pancetta.mobilehost.core.normal.database.RegisteredSensorDeviceIdsTable", false, com.google.googlex.pancetta.mobilehost.core.normal.database.RegisteredSensorDeviceIdsTable.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override
  public void attach(Linker linker) {
    // The key is the dependency's fully qualified class name. The requesting class is passed along
    // so a failed lookup can report who needed it.
    database = (Binding<Database>) linker.requestBinding("com.google.android.libraries.bluetoothle.database.Database", RegisteredSensorDeviceIdsTable.class, getClass().getClassLoader());
    bleDevicesTable = (Binding<BleDevicesTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable", RegisteredSensorDeviceIdsTable.class, getClass().getClassLoader());
  }

  /**
   * Used internally to gather dependencies
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are constructor arguments rather than injected fields, so they go into getBindings and
    // injectMembersBindings stays empty.
    getBindings.add(database);
    getBindings.add(bleDevicesTable);
  }

  /**
   * Get an instance of the injected class.
   */
  @Override
  public RegisteredSensorDeviceIdsTable get() {
    // Asks each binding for an instance at call time, so a new table is built on each call.
    RegisteredSensorDeviceIdsTable result = new RegisteredSensorDeviceIdsTable(database.get(), bleDevicesTable.get());
    return result;
  }

}
