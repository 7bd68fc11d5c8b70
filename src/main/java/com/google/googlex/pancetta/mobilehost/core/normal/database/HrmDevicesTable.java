/*
 * Declares the HrmDevices table listing BLE heart rate monitors, passing only the database and the
 * table name to AbstractBleDevicesTable. createTheTable11 creates it with a unique required
 * deviceAddress, nullable descriptive text columns, and three required integer millisecond
 * columns.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.database.Database;

import javax.inject.Inject;

/**
 * A database table listing the BLE Heart Rate Monitors to which the mobile host may connect.
 */
public class HrmDevicesTable extends AbstractBleDevicesTable {

  @Inject
  public HrmDevicesTable(Database database) {
    super(database, "HrmDevices");
  }

  static void createTheTable11(SQLiteDatabase db) {
    // UNIQUE NOT NULL on deviceAddress makes a second row with the same address, or a row without
    // one, fail to insert.
    db.execSQL(String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT UNIQUE NOT NULL, %s"
            + " TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER NOT NULL, %s INTEGER "
            + "NOT NULL, %s INTEGER NOT NULL)",
        "HrmDevices",
        "_id",
        "deviceAddress",
        "deviceName",
        "modelNumber",
        "serialNumber",
        "hardwareRevision",
        "firmwareRevision",
        "statusMessage",
        "statusTimeMillis",
        "lastDownloadedSensorSampleMillis",
        "lastUploadedSensorSampleMillis"));
  }
}
