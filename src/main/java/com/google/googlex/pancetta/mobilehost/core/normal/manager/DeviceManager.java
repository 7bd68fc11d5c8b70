/*
 * Removes paired devices together with every sample and frame held for them. It keeps the shared
 * Database and the five tables that store per-device rows. deleteDevices opens one transaction on
 * that database around the deletes in all five tables, and commits only after every delete has
 * returned. An empty address array deletes nothing.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.manager;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.database.Database;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.EncryptedSensorDataFramesV0Table;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTable;

import javax.inject.Inject;

/**
 * Manages the paired devices and the data stored for them.
 */
public class DeviceManager {

  private final Database database;
  private final BleDevicesTable bleDevicesTable;
  private final HrmDevicesTable hrmDevicesTable;
  private final SensorSamplesTable sensorSamplesTable;
  private final CachedSensorSamplesTable cachedSensorSamplesTable;
  private final EncryptedSensorDataFramesV0Table encryptedSensorDataFramesV0Table;

  @Inject
  public DeviceManager(Database database,
      BleDevicesTable bleDevicesTable,
      HrmDevicesTable hrmDevicesTable,
      SensorSamplesTable sensorSamplesTable,
      CachedSensorSamplesTable cachedSensorSamplesTable,
      EncryptedSensorDataFramesV0Table encryptedSensorDataFramesV0Table) {
    this.database = Preconditions.checkNotNull(database);
    this.bleDevicesTable = Preconditions.checkNotNull(bleDevicesTable);
    this.hrmDevicesTable = Preconditions.checkNotNull(hrmDevicesTable);
    this.sensorSamplesTable = Preconditions.checkNotNull(sensorSamplesTable);
    this.cachedSensorSamplesTable = Preconditions.checkNotNull(cachedSensorSamplesTable);
    this.encryptedSensorDataFramesV0Table =
        Preconditions.checkNotNull(encryptedSensorDataFramesV0Table);
  }

  /**
   * Deletes the devices and every sample and frame stored for them, in one transaction.
   */
  public void deleteDevices(String... deviceAddresses) {
    // Opened here so the table calls below run inside this transaction rather than committing one
    // by one.
    SQLiteDatabase db = database.open();
    db.beginTransaction();
    try {
      // The two device tables each take the whole address array in one call; the sample and frame
      // tables below are cleared one address at a time.
      bleDevicesTable.deleteBleDeviceRecords(deviceAddresses);
      hrmDevicesTable.deleteBleDeviceRecords(deviceAddresses);
      for (String deviceAddress : deviceAddresses) {
        sensorSamplesTable.deleteSensorSamples(deviceAddress);
        cachedSensorSamplesTable.deleteSensorSamples(deviceAddress);
        encryptedSensorDataFramesV0Table.deleteSensorDataFrames(deviceAddress);
      }
      // Any exception before this line skips it, so endTransaction in the finally block rolls the
      // whole deletion back.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
