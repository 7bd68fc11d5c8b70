/*
 * Supplies NormalDatabaseConfigurator to the Dagger graph with its nine dependencies: the
 * Database, its Listener, and seven table objects. attach resolves one binding per field through
 * the linker, getDependencies reports all nine so the graph can be validated, and get passes the
 * resolved instances to the constructor. attach must complete before get, because get dereferences
 * every field attach sets. A new dependency of the configurator needs a field, a requestBinding
 * line, a getDependencies entry and a constructor argument kept in step.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import com.google.android.libraries.bluetoothle.database.Database;
import com.google.googlex.pancetta.mobilehost.core.host.HostSettingsTable;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NormalDatabaseConfigurator$$InjectAdapter extends Binding<NormalDatabaseConfigurator> implements Provider<NormalDatabaseConfigurator> {
  /**
   * Each field holds the binding for one constructor parameter, filled by attach and read by get.
   */
  private Binding<Database> database;
  private Binding<Database.Listener> databaseListener;
  private Binding<SettingsTable> settingsTable;
  private Binding<HostSettingsTable> hostSettingsTable;
  private Binding<BleDevicesTable> bleDevicesTable;
  private Binding<HrmDevicesTable> hrmDevicesTable;
  private Binding<EncryptedSensorDataFramesV0Table> encryptedSensorDataFramesV0Table;
  private Binding<SensorSamplesTable> sensorSamplesTable;
  private Binding<CachedSensorSamplesTable> cachedSensorSamplesTable;

  public NormalDatabaseConfigurator$$InjectAdapter() {
    // false marks the binding as not singleton, so each get call constructs a new configurator.
    super("com.google.googlex.pancetta.mobilehost.core.normal.database.NormalDatabaseConfigurator", "members/com.google.googlex.pancetta.mobilehost.core.normal.database.NormalDatabaseConfigurator", false, NormalDatabaseConfigurator.class);
  }

  @Override
  public void attach(Linker linker) {
    database = (Binding<Database>) linker.requestBinding("com.google.android.libraries.bluetoothle.database.Database", NormalDatabaseConfigurator.class, getClass().getClassLoader());
    // The key uses the binary name with a dollar sign, the form Dagger uses to name the nested
    // Listener type.
    databaseListener = (Binding<Database.Listener>) linker.requestBinding("com.google.android.libraries.bluetoothle.database.Database$Listener", NormalDatabaseConfigurator.class, getClass().getClassLoader());
    settingsTable = (Binding<SettingsTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable", NormalDatabaseConfigurator.class, getClass().getClassLoader());
    // HostSettingsTable is the only table requested from the host package rather than from this
    // one.
    hostSettingsTable = (Binding<HostSettingsTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.host.HostSettingsTable", NormalDatabaseConfigurator.class, getClass().getClassLoader());
    bleDevicesTable = (Binding<BleDevicesTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable", NormalDatabaseConfigurator.class, getClass().getClassLoader());
    hrmDevicesTable = (Binding<HrmDevicesTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable", NormalDatabaseConfigurator.class, getClass().getClassLoader());
    encryptedSensorDataFramesV0Table = (Binding<EncryptedSensorDataFramesV0Table>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.EncryptedSensorDataFramesV0Table", NormalDatabaseConfigurator.class, getClass().getClassLoader());
    sensorSamplesTable = (Binding<SensorSamplesTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTable", NormalDatabaseConfigurator.class, getClass().getClassLoader());
    cachedSensorSamplesTable = (Binding<CachedSensorSamplesTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable", NormalDatabaseConfigurator.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All nine bindings go into getBindings and none into injectMembersBindings, because every
    // dependency arrives through the constructor.
    getBindings.add(database);
    getBindings.add(databaseListener);
    getBindings.add(settingsTable);
    getBindings.add(hostSettingsTable);
    getBindings.add(bleDevicesTable);
    getBindings.add(hrmDevicesTable);
    getBindings.add(encryptedSensorDataFramesV0Table);
    getBindings.add(sensorSamplesTable);
    getBindings.add(cachedSensorSamplesTable);
  }

  @Override
  public NormalDatabaseConfigurator get() {
    // Arguments must follow the constructor's parameter order; swapping two of the same type would
    // compile and inject the wrong table.
    NormalDatabaseConfigurator result = new NormalDatabaseConfigurator(database.get(), databaseListener.get(), settingsTable.get(), hostSettingsTable.get(), bleDevicesTable.get(), hrmDevicesTable.get(), encryptedSensorDataFramesV0Table.get(), sensorSamplesTable.get(), cachedSensorSamplesTable.get());
    return result;
  }
}
