/*
 * Wraps a query cursor over the BLE devices table and turns its current row into a
 * BleDeviceRecord. wrap builds the wrapper, and if the constructor throws it closes the underlying
 * cursor before the exception propagates, so the caller owns a cursor only once wrap returns. The
 * constructor looks up every column index once, and getBleDeviceRecord then reads whatever row the
 * caller has moved to using those indexes. Both methods are package-private, so only code in this
 * package wraps or reads these cursors.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;

public class BleDeviceRecordCursor extends CursorWrapper {

  /**
   * This is the same cursor the wrapper delegates to, and row reads go to it directly.
   */
  private final Cursor cursor;

  /**
   * Column indexes are resolved once in the constructor so that reading each row skips the name
   * lookups.
   */
  private final int colDeviceAddress;
  private final int colDeviceName;
  private final int colManufacturerName;
  private final int colModelNumber;
  private final int colSerialNumber;
  private final int colHardwareRevision;
  private final int colFirmwareRevision;
  private final int colSoftwareRevision;
  private final int colSystemId;
  private final int colStatusMessage;
  private final int colStatusTimeMillis;
  private final int colSensorSampleDownloadMillis;
  private final int colSensorSampleUploadMillis;
  private final int colIsEnabled;

  private BleDeviceRecordCursor(Cursor cursor) {
    super(cursor);

    this.cursor = Preconditions.checkNotNull(cursor);

    // getColumnIndexOrThrow throws IllegalArgumentException for a column the query did not select,
    // so the projection must include all fourteen columns below.
    this.colDeviceAddress = cursor.getColumnIndexOrThrow("deviceAddress");
    this.colDeviceName = cursor.getColumnIndexOrThrow("deviceName");
    this.colManufacturerName = cursor.getColumnIndexOrThrow("manufacturerName");
    this.colModelNumber = cursor.getColumnIndexOrThrow("modelNumber");
    this.colSerialNumber = cursor.getColumnIndexOrThrow("serialNumber");
    this.colHardwareRevision = cursor.getColumnIndexOrThrow("hardwareRevision");
    this.colFirmwareRevision = cursor.getColumnIndexOrThrow("firmwareRevision");
    this.colSoftwareRevision = cursor.getColumnIndexOrThrow("softwareRevision");
    this.colSystemId = cursor.getColumnIndexOrThrow("systemId");
    this.colStatusMessage = cursor.getColumnIndexOrThrow("statusMessage");
    this.colStatusTimeMillis = cursor.getColumnIndexOrThrow("statusTimeMillis");
    // The stored columns lastDownloadedSensorSampleMillis and lastUploadedSensorSampleMillis feed
    // the download and upload millis fields.
    this.colSensorSampleDownloadMillis = cursor.getColumnIndexOrThrow("lastDownloadedSensorSampleMillis");
    this.colSensorSampleUploadMillis = cursor.getColumnIndexOrThrow("lastUploadedSensorSampleMillis");
    this.colIsEnabled = cursor.getColumnIndexOrThrow("isEnabled");
  }

  static BleDeviceRecordCursor wrap(Cursor cursor) {
    // success stays false if the constructor throws, and the finally block then closes the cursor.
    // On success, ownership passes to the returned wrapper.
    boolean success = false;
    try {
      final BleDeviceRecordCursor instance = new BleDeviceRecordCursor(cursor);
      success = true;
      return instance;
    } finally {
      if (!success) {
        cursor.close();
      }
    }
  }

  /**
   * Reads only the current row, so the caller must first position the cursor, for example with
   * moveToNext.
   */
  BleDeviceRecord getBleDeviceRecord() {
    final String deviceAddress = cursor.getString(this.colDeviceAddress);
    final String deviceName = cursor.getString(this.colDeviceName);
    final String manufacturerName = cursor.getString(this.colManufacturerName);
    final String modelNumber = cursor.getString(this.colModelNumber);
    final String serialNumber = cursor.getString(this.colSerialNumber);
    final String hardwareRevision = cursor.getString(this.colHardwareRevision);
    final String firmwareRevision = cursor.getString(this.colFirmwareRevision);
    final String softwareRevision = cursor.getString(this.colSoftwareRevision);
    // systemId is the only blob column.
    final byte[] systemId = cursor.getBlob(colSystemId);
    final String statusMessage = cursor.getString(this.colStatusMessage);
    final long statusTimeMillis = cursor.getLong(this.colStatusTimeMillis);
    final long sensorSampleDownloadMillis = cursor.getLong(this.colSensorSampleDownloadMillis);
    final long sensorSampleUploadMillis = cursor.getLong(this.colSensorSampleUploadMillis);
    // isEnabled is stored as an integer, and any nonzero value reads as true.
    final boolean isEnabled = cursor.getInt(this.colIsEnabled) != 0;

    return new BleDeviceRecord(deviceAddress, deviceName, manufacturerName, modelNumber,
        serialNumber, hardwareRevision, firmwareRevision, softwareRevision, systemId, statusMessage,
        statusTimeMillis, sensorSampleDownloadMillis, sensorSampleUploadMillis, isEnabled);
  }
}
