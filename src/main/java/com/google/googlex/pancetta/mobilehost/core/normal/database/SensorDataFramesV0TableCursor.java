/*
 * Wraps a query cursor over sensor data frame rows and turns the current row into a
 * SensorDataFrameV0. Callers get instances only through wrap, which resolves the _id,
 * deviceAddress and frameBytes column indexes once and closes the cursor if that fails. After
 * that, each read is a plain lookup by cached index.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.model.SensorDataFrameV0;

/**
 * Cursor over sensor data frame rows; the columns common to both frame tables are resolved once,
 * when it is created.
 */
public class SensorDataFramesV0TableCursor extends CursorWrapper {

  /**
   * Reads go straight to the wrapped cursor through this reference, using the cached indexes
   * below.
   */
  private final Cursor cursor;

  private final int colId;
  private final int colDeviceAddress;
  private final int colFrameBytes;

  private SensorDataFramesV0TableCursor(Cursor cursor) {
    super(cursor);
    this.cursor = Preconditions.checkNotNull(cursor);
    // getColumnIndexOrThrow throws IllegalArgumentException when the query result lacks the
    // column, and wrap then closes the cursor.
    this.colId = cursor.getColumnIndexOrThrow("_id");
    this.colDeviceAddress = cursor.getColumnIndexOrThrow("deviceAddress");
    this.colFrameBytes = cursor.getColumnIndexOrThrow("frameBytes");
  }

  /**
   * Takes ownership of the cursor: it is closed if wrapping fails.
   */
  static SensorDataFramesV0TableCursor wrap(Cursor cursor) {
    boolean success = false;
    try {
      final SensorDataFramesV0TableCursor instance = new SensorDataFramesV0TableCursor(cursor);
      // success turns true only after the constructor returns, so the finally block closes the
      // cursor just when construction threw; on success the caller owns the wrapper and must close
      // it.
      success = true;
      return instance;
    } finally {
      if (!success) {
        cursor.close();
      }
    }
  }

  /**
   * Reads the row at the current position.
   */
  public SensorDataFrameV0 getSensorDataFrameV0() {
    // The caller must first move the cursor onto a row, for example with moveToNext returning
    // true.
    return new SensorDataFrameV0(cursor.getLong(colId), cursor.getString(colDeviceAddress),
        cursor.getBlob(colFrameBytes));
  }
}
