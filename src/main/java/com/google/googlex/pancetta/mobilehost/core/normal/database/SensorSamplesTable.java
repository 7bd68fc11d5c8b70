/*
 * Stores sensor samples in the SensorSamples table and gives batched access for uploading. Inserts
 * run in one transaction. Reads come back lowest _id first, with a row limit, through
 * SensorSamplesTableCursor. Deletes remove every row up to a given _id. A reader can take a batch,
 * keep its highest _id and delete exactly up to it. Two static factories build manually entered
 * samples under a fixed device address.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.database.Database;
import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;

import javax.inject.Inject;

/**
 * SQLite table of the sensor samples waiting to be uploaded.
 */
public class SensorSamplesTable extends AbstractSensorSamplesTable {

  /**
   * Device address of the samples entered by hand, which come from no device.
   */
  private static final String MANUAL_ENTRY_DEVICE_ADDRESS = "00:00:00:00:00:00";

  @Inject
  SensorSamplesTable(Database database) {
    super(database, "SensorSamples");
  }

  /**
   * Runs in one transaction: insertOrThrow throws on the first bad row, so
   * setTransactionSuccessful is skipped and none of the batch is kept. An empty array commits
   * nothing.
   */
  public void insertSensorSamples(SensorSample... sensorSamples) {
    final SQLiteDatabase db = openDatabase();
    db.beginTransaction();
    try {
      for (SensorSample sensorSample : sensorSamples) {
        db.insertOrThrow(tableName, null, newContentValues(sensorSample));
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Returns at most {@code maxRows} samples, oldest row first.
   */
  public SensorSamplesTableCursor getSensorSamplesCursor(int maxRows) {
    final SQLiteDatabase db = openDatabase();
    // maxRows becomes the SQL LIMIT, and with "_id ASC" the result is the maxRows rows with the
    // lowest ids; for example, maxRows 100 over ids 1 to 500 returns ids 1 to 100.
    return SensorSamplesTableCursor.wrap(db.query(tableName, SELECT_ALL_COLUMNS, SELECT_ALL_ROWS,
        NO_SELECTION_ARGS, NO_GROUP_BY, NO_HAVING, "_id ASC", Integer.toString(maxRows)));
  }

  /**
   * Deletes the samples with {@code _id <= maxRowId} and returns how many were deleted.
   */
  public int deleteSensorSamples(long maxRowId) {
    final SQLiteDatabase db = openDatabase();
    // The bound is passed as a selection argument; the return value is the number of rows removed,
    // 0 when none match.
    return db.delete(tableName, "_id <= ?", new String[] {Long.toString(maxRowId)});
  }

  /**
   * A manually entered body weight (stream item type 22), in grams, labelled with its unit.
   */
  public static SensorSample createWeightSample(long timeMillis, int weightGrams, int weightUnit) {
    // Both manual factories use sensor domain 'S'; here weightUnit fills the extra-data slot.
    return new SensorSample(timeMillis, MANUAL_ENTRY_DEVICE_ADDRESS, 'S', 22, weightGrams,
        weightUnit);
  }

  /**
   * A manually entered blood pressure (stream item type 50): systolic is the value and diastolic
   * the extra data.
   */
  public static SensorSample createBloodPressureSample(long timeMillis, int systolic,
      int diastolic) {
    return new SensorSample(timeMillis, MANUAL_ENTRY_DEVICE_ADDRESS, 'S', 50, systolic, diastolic);
  }
}
