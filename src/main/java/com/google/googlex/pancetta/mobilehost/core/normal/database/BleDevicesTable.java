package com.google.googlex.pancetta.mobilehost.core.normal.database;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.database.Database;

import javax.inject.Inject;

/**
 * SQLite table that stores Bluetooth LE devices.
 */
public class BleDevicesTable extends AbstractBleDevicesTable {

  @Inject
  public BleDevicesTable(Database database) {
    super(database, "BleDevices");
  }

  /**
   * Schema step that adds serialNumber; existing rows get NULL there.
   */
  static void upgrade6(SQLiteDatabase db) {
    // Add the serial number column.
    final String alterSql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT",
        "BleDevices", "serialNumber");
    // Not idempotent: SQLite rejects adding a column that already exists, so this must run only
    // once, when upgrading past that version.
    db.execSQL(alterSql);
  }
}
