package com.google.googlex.pancetta.mobilehost.core.normal.database;

import com.google.android.libraries.bluetoothle.database.Database;

import javax.inject.Inject;

/** Table of registered sensor IDs for the mobile hosted application. */
public class RegisteredSensorDeviceIdsTable
    extends AbstractRegisteredSensorDeviceIdsTable<BleDevicesTable> {
  @Inject
  public RegisteredSensorDeviceIdsTable(Database database, BleDevicesTable bleDevicesTable) {
    // Fixes the table name; the foreign key in createTable points at the injected BleDevicesTable.
    super(database, bleDevicesTable, "RegisteredSensorDeviceIds");
  }
}
