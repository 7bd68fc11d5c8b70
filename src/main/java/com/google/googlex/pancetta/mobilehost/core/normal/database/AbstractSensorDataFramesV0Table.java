package com.google.googlex.pancetta.mobilehost.core.normal.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.database.AbstractDatabaseTable;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.model.SensorDataFrameV0;

/**
 * <p>Uses a {@link Database} to implement the actual storage
 * for {@link SensorDataFrameV0}s.
 */
public abstract class AbstractSensorDataFramesV0Table extends AbstractDatabaseTable {
  /** Protected constructor for subclass use. */
  protected AbstractSensorDataFramesV0Table(Database database, String tableName) {
    super(database, tableName);
  }

  public SensorDataFramesV0TableCursor getSensorDataFramesV0Cursor(int nrows) {
    // nrows becomes the SQL LIMIT text, so e.g. 50 returns at most the 50 lowest _id rows.
    String limit = Integer.toString(nrows);
    SQLiteDatabase db = openDatabase();
    return SensorDataFramesV0TableCursor.wrap(
        db.query(
            tableName,
            SELECT_ALL_COLUMNS,
            SELECT_ALL_ROWS,
            NO_SELECTION_ARGS,
            NO_GROUP_BY, 
            NO_HAVING,
            "_id ASC",
            // Limit
            limit));
  }

  /**
   * Deletes all {@link SensorDataFrameV0}s in the table with <code>_id <= maxRowId</code>.
   * @return the number of rows actually deleted
   */
  public int deleteSensorDataFrames(long maxRowId) {
    // -1 is the id of a frame never stored, so it cannot bound a delete.
    Preconditions.checkState(maxRowId != -1);
    SQLiteDatabase db = openDatabase();
    // Deleting by _id <= maxRowId removes every row up to and including the last one read, given
    // rows are read in ascending _id order.
    return db.delete(tableName, "_id <= ?", new String[] { Long.toString(maxRowId) });
  }

  /**
   * Deletes all {@link SensorDataFrameV0}s in the table for the given device address.
   * @return the number of rows actually deleted
   */
  public int deleteSensorDataFrames(String deviceAddress) {
    SQLiteDatabase db = openDatabase();
    return db.delete(tableName, "deviceAddress = ?", new String[] { deviceAddress });
  }

  /**
   * Returns this {@link SensorDataFrameV0} as {@link ContentValues}.
   * @throws IllegalArgumentException if the argument was not new and had a row _id already.
   */
  static ContentValues newContentValues(SensorDataFrameV0 sensorDataFrameV0) {
    // Only new frames (id -1) may be turned into insert values; _id is never put, so the database
    // assigns it.
    Preconditions.checkArgument(
        sensorDataFrameV0.getId() == -1,
        "Should not have a row ID: %s", sensorDataFrameV0.getId());
    ContentValues contentValues = new ContentValues();
    contentValues.put("deviceAddress", sensorDataFrameV0.getDeviceAddress());
    contentValues.put("frameBytes", sensorDataFrameV0.getFrameBytes());
    return contentValues;
  }
}
