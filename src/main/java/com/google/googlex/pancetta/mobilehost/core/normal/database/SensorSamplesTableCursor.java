/*
 * Wraps a query cursor over sensor sample rows and rebuilds a SensorSample from the current row.
 * wrap resolves all seven column indexes once and closes the cursor if any is missing, so
 * getSensorSample only reads by index. A NULL extraData column selects the SensorSample
 * constructor without extra data, so samples stored without it read back the same way.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;

/**
 * Cursor over sensor sample rows that resolves every column index once, when it is created.
 */
public class SensorSamplesTableCursor extends CursorWrapper {

  private final Cursor cursor;

  private final int colId;
  private final int colTimeMillis;
  private final int colDeviceAddress;
  private final int colSensorDomain;
  private final int colSensorType;
  private final int colSensorValue;
  private final int colExtraData;

  private SensorSamplesTableCursor(Cursor cursor) {
    super(cursor);
    this.cursor = Preconditions.checkNotNull(cursor);
    this.colId = cursor.getColumnIndexOrThrow("_id");
    this.colTimeMillis = cursor.getColumnIndexOrThrow("timeMillis");
    this.colDeviceAddress = cursor.getColumnIndexOrThrow("deviceAddress");
    this.colSensorDomain = cursor.getColumnIndexOrThrow("sensorDomain");
    this.colSensorType = cursor.getColumnIndexOrThrow("sensorType");
    this.colSensorValue = cursor.getColumnIndexOrThrow("sensorValue");
    this.colExtraData = cursor.getColumnIndexOrThrow("extraData");
  }

  /**
   * Takes ownership of the cursor: it is closed if wrapping fails.
   */
  static SensorSamplesTableCursor wrap(Cursor cursor) {
    // Same ownership rule as the frames cursor: the flag is set only after construction succeeds,
    // so the cursor is closed only when a column lookup threw.
    boolean success = false;
    try {
      final SensorSamplesTableCursor instance = new SensorSamplesTableCursor(cursor);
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
  public SensorSample getSensorSample() {
    final long id = cursor.getLong(colId);
    final long timeMillis = cursor.getLong(colTimeMillis);
    final String deviceAddress = cursor.getString(colDeviceAddress);
    // The domain is stored as an integer and cast back to char; a stored 83 reads back as 'S'.
    final char sensorDomain = (char) cursor.getInt(colSensorDomain);
    final int sensorType = cursor.getInt(colSensorType);
    final long sensorValue = cursor.getLong(colSensorValue);
    // NULL is checked before reading, because getLong alone could not reliably tell a missing
    // extraData apart from a stored zero.
    if (cursor.isNull(colExtraData)) {
      return new SensorSample(id, timeMillis, deviceAddress, sensorDomain, sensorType, sensorValue);
    }
    return new SensorSample(id, timeMillis, deviceAddress, sensorDomain, sensorType, sensorValue,
        cursor.getLong(colExtraData));
  }
}
