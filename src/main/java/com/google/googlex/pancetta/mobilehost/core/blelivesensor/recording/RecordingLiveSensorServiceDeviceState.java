/*
 * Keeps live samples: each batch is written into the sensor samples table inside one transaction
 * on the shared database, and the service is told afterwards.
 */
package com.google.googlex.pancetta.mobilehost.core.blelivesensor.recording;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.database.Database;
import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorService;
import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorServiceDeviceState;
import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTable;

import javax.inject.Inject;

/**
 * A device state that records its samples in the sensor samples table, for upload.
 */
public class RecordingLiveSensorServiceDeviceState extends LiveSensorServiceDeviceState {

  @Inject Database database;
  @Inject HrmDevicesTable hrmDevicesTable;
  @Inject SensorSamplesTable sensorSamplesTable;

  RecordingLiveSensorServiceDeviceState(LiveSensorService liveSensorService,
      String deviceAddress, String deviceName) {
    super(liveSensorService, deviceAddress, deviceName);
  }

  /**
   * Stores the samples while the monitor is paired: those it flushes after it was deleted, or
   * after sign out, are dropped. The check and the insert are one transaction, so no delete comes
   * between them.
   */
  @Override
  protected void writeSensorSamples(SensorSample[] toWrite) {
    SQLiteDatabase db = database.open();
    db.beginTransaction();
    try {
      if (hrmDevicesTable.getBleDeviceRecord(deviceAddress) == null) {
        // Returning early ends the transaction without marking it successful, so it rolls back and
        // the service is not told.
        return;
      }
      sensorSamplesTable.insertSensorSamples(toWrite);
      // Without this mark, endTransaction rolls back. An exception from the insert skips the mark
      // and propagates after the rollback.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    // Runs only after the commit, so anything it triggers sees the new rows.
    liveSensorService.onNewSensorSamplesRecorded();
  }
}
