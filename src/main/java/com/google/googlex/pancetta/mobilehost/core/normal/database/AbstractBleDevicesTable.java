package com.google.googlex.pancetta.mobilehost.core.normal.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.database.AbstractDatabaseTable;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Delegates {@link BleDevicesTableInterface} methods to a 
 * {@link Database} to implement the actual storage.
 * <p>The {@link BleDevicesTableInterface} provides storage for {@link BleDeviceRecord}s.
 */
public abstract class AbstractBleDevicesTable extends AbstractDatabaseTable
implements BleDevicesTableInterface {

  /** String array to select just the device address and row id of a {@link BleDeviceRecord}. */
  private static final String[] SELECT_DEVICE_ADDRESS_AND_ID = new String[] {
      "deviceAddress",
      "_id"
  };

  /**
   * String array to select all the columns from an {@link BleDeviceRecord}.
   * The order of columns here is the order the {@link BleDeviceRecordCursor}
   * reads them in.
   */
  private static final String[] SELECT_BLE_DEVICE_RECORD = new String[] {
      "deviceAddress",
      "deviceName",
      "manufacturerName",
      "modelNumber",
      "serialNumber",
      "hardwareRevision",
      "firmwareRevision",
      "softwareRevision",
      "systemId",
      "statusMessage",
      "statusTimeMillis",
      "lastDownloadedSensorSampleMillis",
      "lastUploadedSensorSampleMillis",
      "isEnabled"
  };

  /** The tag for logging. */
  private final String tag = getClass().getSimpleName();

  /** Protected constructor for subclass use. */
  protected AbstractBleDevicesTable(Database database, String tableName) {
    super(database, tableName);
  }

  @Override
  public void createTable(SQLiteDatabase sqliteDatabase) {
    Log.ifmt(tag, "createTable");
    sqliteDatabase.execSQL(getCreateTableSql(tableName));
  }

  /**
   * Returns the {@code CREATE TABLE} SQL string for a table with the given name.
   */
  protected static String getCreateTableSql(String tableName) {
    // The _id column is an INTEGER PRIMARY KEY; deviceAddress is UNIQUE NOT NULL, so each address
    // has at most one row, which the single-row update checks depend on. The time columns and
    // isEnabled are NOT NULL, so absent values must be written as sentinels.
    return String.format("CREATE TABLE %s ("
        + "%s INTEGER PRIMARY KEY, %s TEXT UNIQUE NOT NULL, "
        + "%s TEXT, %s TEXT, %s TEXT, %s TEXT, "
        + "%s TEXT, %s TEXT, %s TEXT, %s BLOB, "
        + "%s TEXT, %s INTEGER NOT NULL, "
        + "%s INTEGER NOT NULL, %s INTEGER NOT NULL, "
        + "%s INTEGER NOT NULL)",
        tableName,
        "_id", "deviceAddress",
        "deviceName", "manufacturerName", "modelNumber", "serialNumber",
        "hardwareRevision", "firmwareRevision", "softwareRevision", "systemId",
        "statusMessage", "statusTimeMillis",
        "lastDownloadedSensorSampleMillis", "lastUploadedSensorSampleMillis", 
        "isEnabled");
  }

  public BleDeviceRecordCursor getBleDeviceRecordCursor() {
    SQLiteDatabase db = openDatabase();
    // Columns are selected in SELECT_BLE_DEVICE_RECORD order and rows ordered by _id; the caller
    // owns the returned cursor and must close it.
    return BleDeviceRecordCursor.wrap(
        db.query(
            tableName,
            SELECT_BLE_DEVICE_RECORD,
            SELECT_ALL_ROWS,
            NO_SELECTION_ARGS,
            NO_GROUP_BY, 
            NO_HAVING,
            "_id",
            // Limit
            NO_LIMIT));
  }

  @Override
  public BleDeviceRecord[] getAllBleDeviceRecords() {
    BleDeviceRecordCursor bleDeviceRecordCursor = getBleDeviceRecordCursor();
    try {
      // The array is sized from the cursor count before iterating, so it is filled exactly once
      // per row.
      final BleDeviceRecord[] bleDeviceRecords =
          new BleDeviceRecord[bleDeviceRecordCursor.getCount()];
      for (int i = 0; bleDeviceRecordCursor.moveToNext(); i++) {
        BleDeviceRecord bleDeviceRecord = bleDeviceRecordCursor.getBleDeviceRecord();
        bleDeviceRecords[i] = bleDeviceRecord;
      }
      return bleDeviceRecords;
    } finally {
      bleDeviceRecordCursor.close();
    }
  }

  /**
   * Returns the map from the {@link BleDeviceRecord#getDeviceAddress()} to the
   * {@code _id} of the {@link BleDeviceRecord} in this table.
   */
  public Map<String, Long> getBleDeviceIds(String... deviceAddresses) {
    Map<String, Long> bleDeviceIds;
    // Builds one "?" per address, e.g. three addresses give "deviceAddress IN (?,?,?)"; with none,
    // SQL "IN ()" is avoided by returning an empty map.
    if (deviceAddresses.length > 0) {
      final Character[] bindChars = new Character[deviceAddresses.length];
      Arrays.fill(bindChars, '?');
      String whereClause = String.format(
          "%s IN (%s)",
          "deviceAddress",
          Joiner.on(',').join(bindChars));
      bleDeviceIds = getBleDeviceIds(whereClause, deviceAddresses);
    } else {
      bleDeviceIds = new HashMap<>();
    }
    return bleDeviceIds;
  }

  public Long getBleDeviceId(String deviceAddress) {
    Map<String,Long> bleDeviceIds = getBleDeviceIds(deviceAddress);
    // Returns null when the address has no row.
    return bleDeviceIds.get(deviceAddress);
  }

  /**
   * Returns the row corresponding to the device at that address in the table,
   * or null if it wasn't present.
   */
  public BleDeviceRecord getBleDeviceRecord(String deviceAddress) {
    BleDeviceRecord[] records = getBleDeviceRecords(deviceAddress);
    // The UNIQUE address column means at most one record matches.
    return records.length == 0 ? null : records[0];
  }

  @Override
  public BleDeviceRecord[] getBleDeviceRecords(String... deviceAddresses) {
    Preconditions.checkNotNull(deviceAddresses);
    // An empty array would yield an invalid "IN ()" clause, so it is rejected up front.
    Preconditions.checkArgument(deviceAddresses.length != 0, "Need at least one device address");
    SQLiteDatabase db = openDatabase();
    final Character[] bindChar = new Character[deviceAddresses.length];
    Arrays.fill(bindChar, '?');
    String whereClause = String.format("%s IN (%s)", "deviceAddress", Joiner.on(',').join(bindChar));
    BleDeviceRecordCursor bleDeviceRecordCursor = BleDeviceRecordCursor.wrap(
        db.query(
            tableName,                    // The table to query
            SELECT_BLE_DEVICE_RECORD,     // The columns to return from the query
            whereClause,                  // The columns for the where clause
            deviceAddresses,              // The values for the where clause
            NO_GROUP_BY,                  // don't group the rows
            NO_HAVING,                    // don't filter by row groups
            NO_ORDER_BY,                  // don't order
            NO_LIMIT                      // no limit
        )
    );
    try {
      final BleDeviceRecord[] bleDeviceRecords = new BleDeviceRecord[bleDeviceRecordCursor.getCount()];
      for (int i = 0; bleDeviceRecordCursor.moveToNext(); i++) {
        BleDeviceRecord bleDeviceRecord = bleDeviceRecordCursor.getBleDeviceRecord();
        bleDeviceRecords[i] = bleDeviceRecord;
      }
      return bleDeviceRecords;
    } finally {
      bleDeviceRecordCursor.close();
    }
  }

  /**
   * Updates the status message and time on a {@link BleDeviceRecord}.
   */
  public void updateStatusMessage(
      String deviceAddress, String statusMessage, long statusTimeMillis) {
    Log.vfmt(tag, "updateStatusMessage: deviceAddress=[%s] statusMessage=[%s]",
        deviceAddress, statusMessage);
    ContentValues contentValues = new ContentValues();
    contentValues.put("statusMessage", statusMessage);
    contentValues.put("statusTimeMillis", statusTimeMillis);
    SQLiteDatabase db = openDatabase();
    String[] whereArgs = { deviceAddress };
    // Each single-field update demands exactly one matching row; an unknown address gives 0 and
    // throws IllegalArgumentException after the (no-op) update.
    int updated = db.update(tableName, contentValues, "deviceAddress = ?", whereArgs);
    Preconditions.checkArgument(updated == 1, "Device \"%s\" was in %s rows!",
        deviceAddress, updated);
  }

  /**
   * Updates the time on a {@link BleDeviceRecord} for the time we last downloaded
   * a sensor sample.
   */
  public void updateLastDownloadedSensorSampleMillis(
      String deviceAddress, long lastDownloadedSensorSampleMillis) {
    Log.vfmt(tag, "updateLastDownloadedSensorSampleMillis: deviceAddress=[%s] "
        + "lastDownloadedSensorSampleMillis=%s", deviceAddress, lastDownloadedSensorSampleMillis);
    ContentValues contentValues  = new ContentValues();
    contentValues.put("lastDownloadedSensorSampleMillis", lastDownloadedSensorSampleMillis);
    SQLiteDatabase db = openDatabase();
    String[] whereArgs = { deviceAddress };
    int updated = db.update(tableName, contentValues, "deviceAddress = ?", whereArgs);
    Preconditions.checkArgument(updated == 1, "Device \"%s\" was in %s rows!", 
        deviceAddress, updated);
  }

  /**
   * Updates the time on a {@link BleDeviceRecord} for the time we last uploaded
   * a sensor sample.
   */
  @Override
  public void updateLastUploadedSensorSampleMillis(
      String deviceAddress, long lastUploadedSensorSampleMillis) {
    Log.vfmt(tag, "updateLastUploadedSensorSampleMillis: deviceAddress=[%s] "
        + "lastUploadedSensorSampleMillis=%s", deviceAddress, lastUploadedSensorSampleMillis);
    ContentValues contentValues  = new ContentValues();
    contentValues.put("lastUploadedSensorSampleMillis", lastUploadedSensorSampleMillis);
    SQLiteDatabase db = openDatabase();
    String[] whereArgs = { deviceAddress };
    int updated = db.update(tableName, contentValues, "deviceAddress = ?", whereArgs);
    Preconditions.checkArgument(updated == 1, "Device \"%s\" was in %s rows!", 
        deviceAddress, updated);
  }

  /**
   * Updates the "enabled" flag on a {@link BleDeviceRecord}.
   */
  public void updateEnabled(String deviceAddress, boolean isEnabled) {
    Log.vfmt(tag, "updateEnabled: deviceAddress=[%s] isEnabled=%s", deviceAddress, isEnabled);
    ContentValues contentValues  = new ContentValues();
    contentValues.put("isEnabled", isEnabled ? 1 : 0);
    SQLiteDatabase db = openDatabase();
    String[] whereArgs = { deviceAddress };
    int updated = db.update(tableName, contentValues, "deviceAddress = ?", whereArgs);
    Preconditions.checkArgument(updated == 1, "Device \"%s\" was in %s rows!", 
        deviceAddress, updated);
  }

  public void insertBleDeviceRecord(BleDeviceRecord bleDeviceRecord) {
    Log.vfmt(tag, "insertBleDeviceRecord: bleDeviceRecord=[%s]", bleDeviceRecord);
    ContentValues contentValues = insertContentValues(bleDeviceRecord);
    SQLiteDatabase db = openDatabase();
    // insertOrThrow throws on a constraint failure such as a duplicate address; the -1 check
    // covers any other failed insert.
    Preconditions.checkState(db.insertOrThrow(tableName, null, contentValues) != -1);
  }

  public void updateBleDeviceRecords(Collection<BleDeviceRecord> bleDeviceRecords) {
    Log.vfmt(tag, "updateBleDeviceRecords: bleDeviceRecords=%s", bleDeviceRecords);
    SQLiteDatabase db = openDatabase();
    // All updates commit together; if any address matches no row, checkState throws before
    // setTransactionSuccessful and every earlier update in the batch is rolled back.
    db.beginTransaction();
    try {
      for (BleDeviceRecord bleDeviceRecord : bleDeviceRecords) {
        String deviceAddress = bleDeviceRecord.getDeviceAddress();
        ContentValues contentValues = updateContentValues(bleDeviceRecord);
        // Update a single row
        String[] whereArgs = { deviceAddress };
        int updated = db.update(tableName, contentValues, "deviceAddress = ?", whereArgs);
        Preconditions.checkState(updated == 1, "Device address %s was in %s rows!",
            deviceAddress, updated);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed, which can be less than the number of addresses when some
   * are absent.
   */
  public int deleteBleDeviceRecords(String... deviceAddresses) {
    SQLiteDatabase db = openDatabase();
    // Create a transaction around potentially multiple operations
    db.beginTransaction();
    try {
      // Delete from ble_devices table
      final int nBleDeviceRecords = deviceAddresses.length;
      // Builds one "?" per address; with an empty array the clause becomes "IN ()".
      final String whereDeviceAddressIn = String.format("%s IN (%s)", "deviceAddress",
          Joiner.on(',').join(Collections.nCopies(nBleDeviceRecords, '?')));

      final int deleted = db.delete(tableName, whereDeviceAddressIn, deviceAddresses);
      // The transaction is successful
      db.setTransactionSuccessful();
      Log.vfmt(tag, "Deleted %s rows for deviceAddresses=%s",
          deleted, Arrays.toString(deviceAddresses));
      return deleted;
    } finally {
      db.endTransaction();
    }
  }

  /* Convenience methods. */

  /**
   * Returns the map from {@link BleDeviceRecord#getDeviceAddress()} to the {@code _id} of
   * each {@link BleDeviceRecord} in this table that matches the where clause.
   */
  private Map<String, Long> getBleDeviceIds(String whereClause, String[] whereArgs) {
    SQLiteDatabase db = openDatabase();
    Cursor cursor = db.query(
        tableName,
        SELECT_DEVICE_ADDRESS_AND_ID,
        whereClause,
        whereArgs,
        NO_GROUP_BY,
        NO_HAVING, 
        "_id",
        NO_LIMIT);
    try {
      final int colDeviceAddress = cursor.getColumnIndexOrThrow("deviceAddress");
      final int colId = cursor.getColumnIndexOrThrow("_id");
      Map<String, Long> bleDeviceIds = new HashMap<>();
      while (cursor.moveToNext()) {
        String deviceAddress = cursor.getString(colDeviceAddress);
        long bleDeviceId = cursor.getLong(colId);
        Long oldBleDeviceIdValue = bleDeviceIds.put(deviceAddress, bleDeviceId);
        // A repeated address would mean the UNIQUE constraint was broken, so it fails rather than
        // silently overwriting an id.
        Preconditions.checkState(oldBleDeviceIdValue == null,
            "Old mapping: deviceAddress=[%s] id=[%s]", deviceAddress, oldBleDeviceIdValue);
      }
      return bleDeviceIds;
    } finally {
      cursor.close();
    }
  }

  private static ContentValues insertContentValues(BleDeviceRecord bleDeviceRecord) {
    // Only inserts set deviceAddress; updates match on it and leave the key unchanged.
    ContentValues contentValues = updateContentValues(bleDeviceRecord);
    contentValues.put("deviceAddress", bleDeviceRecord.getDeviceAddress());
    return contentValues;
  }

  private static ContentValues updateContentValues(BleDeviceRecord bleDeviceRecord) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("deviceName", bleDeviceRecord.getDeviceName());
    contentValues.put("manufacturerName", bleDeviceRecord.getManufacturerName());
    contentValues.put("modelNumber", bleDeviceRecord.getModelNumber());
    contentValues.put("serialNumber", bleDeviceRecord.getSerialNumber());
    contentValues.put("hardwareRevision", bleDeviceRecord.getHardwareRevision());
    contentValues.put("firmwareRevision", bleDeviceRecord.getFirmwareRevision());
    contentValues.put("softwareRevision", bleDeviceRecord.getSoftwareRevision());
    contentValues.put("systemId", bleDeviceRecord.getSystemId());
    // Without a status, Long.MAX_VALUE in the status time marks it as absent.
    if (bleDeviceRecord.hasStatus()) {
      contentValues.put("statusMessage", bleDeviceRecord.getStatusMessage());
      contentValues.put("statusTimeMillis", bleDeviceRecord.getStatusTimeMillis());
    } else {
      // The status message is left out, so on update an old message stays while its time becomes
      // Long.MAX_VALUE.
      contentValues.put("statusTimeMillis", Long.MAX_VALUE);
    }
    // If there is no last downloaded sensor message clear "lastDownloaded" as
    // it is illegal to insert null into the column.
    if (bleDeviceRecord.hasLastDownloadedSensorSampleMillis()) {
      contentValues.put("lastDownloadedSensorSampleMillis",
          bleDeviceRecord.getLastDownloadedSensorSampleMillis());
    } else {
      contentValues.put("lastDownloadedSensorSampleMillis", Long.MAX_VALUE);
    }
    // If there is no last uploaded sensor message clear "lastUploaded" as
    // it is illegal to insert null into the column.
    if (bleDeviceRecord.hasLastUploadedSensorSampleMillis()) {
      contentValues.put("lastUploadedSensorSampleMillis",
          bleDeviceRecord.getLastUploadedSensorSampleMillis());
    } else {
      contentValues.put("lastUploadedSensorSampleMillis", Long.MAX_VALUE);
    }
    // If the device is enabled we put a "1", otherwise a "0" as that is the
    // SQLite3 way of storing a boolean value.
    contentValues.put("isEnabled", bleDeviceRecord.isEnabled() ? 1 : 0);
    return contentValues;
  }
}
