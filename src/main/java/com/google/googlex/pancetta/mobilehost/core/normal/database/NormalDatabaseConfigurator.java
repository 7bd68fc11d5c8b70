/*
 * Registers the application's tables and listener with the shared Database and configures it once.
 * The constructor stores nine injected collaborators after null checks; configure hands getTables
 * and the listener to the Database and then calls its configure, skipping all of it when the
 * Database already reports being configured. Subclasses can override getTables to register more
 * tables.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import com.google.android.libraries.bluetoothle.database.AbstractDatabaseTable;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.googlex.pancetta.mobilehost.core.host.HostSettingsTable;

import java.util.Collection;

import javax.inject.Inject;

/**
 * A helper class for configuring application-specific database tables. This class can be
 * overridden to add additional tables, for example.
 */
public class NormalDatabaseConfigurator {

  private final Database database;
  private final Database.Listener databaseListener;
  private final SettingsTable settingsTable;
  private final HostSettingsTable hostSettingsTable;
  private final BleDevicesTable bleDevicesTable;
  private final HrmDevicesTable hrmDevicesTable;
  private final EncryptedSensorDataFramesV0Table encryptedSensorDataFramesV0Table;
  private final SensorSamplesTable sensorSamplesTable;
  private final CachedSensorSamplesTable cachedSensorSamplesTable;

  @Inject
  protected NormalDatabaseConfigurator(Database database,
      Database.Listener databaseListener,
      SettingsTable settingsTable,
      HostSettingsTable hostSettingsTable,
      BleDevicesTable bleDevicesTable,
      HrmDevicesTable hrmDevicesTable,
      EncryptedSensorDataFramesV0Table encryptedSensorDataFramesV0Table,
      SensorSamplesTable sensorSamplesTable,
      CachedSensorSamplesTable cachedSensorSamplesTable) {
    // Each argument is checked for null here, which also keeps getTables from building a list with
    // null entries.
    this.database = Preconditions.checkNotNull(database);
    this.databaseListener = Preconditions.checkNotNull(databaseListener);
    this.settingsTable = Preconditions.checkNotNull(settingsTable);
    this.hostSettingsTable = Preconditions.checkNotNull(hostSettingsTable);
    this.bleDevicesTable = Preconditions.checkNotNull(bleDevicesTable);
    this.hrmDevicesTable = Preconditions.checkNotNull(hrmDevicesTable);
    this.encryptedSensorDataFramesV0Table = Preconditions.checkNotNull(encryptedSensorDataFramesV0Table);
    this.sensorSamplesTable = Preconditions.checkNotNull(sensorSamplesTable);
    this.cachedSensorSamplesTable = Preconditions.checkNotNull(cachedSensorSamplesTable);
  }

  /**
   * Configures the database by registering and delegating to {@link #getTables()}.
   */
  public void configure() {
    // Makes repeated calls harmless: once the Database reports configured, the method returns
    // without registering anything again.
    if (!database.isConfigured()) {
      // Tables and listener are handed over before database.configure() runs, so both are already
      // in place when it does.
      database.registerTables(getTables());
      database.setListener(databaseListener);
      database.configure();
    }
  }

  /**
   * Returns the set of all non-null {@link AbstractDatabaseTable} instances used by the database.
   * This method may be overridden to return a larger set of tables.
   */
  protected Collection<AbstractDatabaseTable> getTables() {
    // ImmutableList.copyOf throws on a null element, so an override adding tables must not include
    // nulls; the seven tables here are non-null because the constructor checked them.
    return ImmutableList.copyOf(
        new AbstractDatabaseTable[] {settingsTable, hostSettingsTable, bleDevicesTable,
            hrmDevicesTable, encryptedSensorDataFramesV0Table, sensorSamplesTable,
            cachedSensorSamplesTable});
  }
}
