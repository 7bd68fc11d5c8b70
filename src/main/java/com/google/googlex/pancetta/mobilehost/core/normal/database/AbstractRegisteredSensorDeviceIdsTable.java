/*
 * Stores sensor device IDs, each linked to a row of a BLE devices table, and deletes them by
 * device address. The table is passed in through the constructor and supplies both the foreign-key
 * target in createTable and the address-to-row-ID lookup in the delete method.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.database.AbstractDatabaseTable;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/** Table of registered sensor IDs for the mobile hosted application. */
public abstract class AbstractRegisteredSensorDeviceIdsTable<
        T extends AbstractBleDevicesTable>
    extends AbstractDatabaseTable
        implements RegisteredSensorDeviceIdsTableInterface {
  private static final String[] COLS_SENSOR_DEVICE_ID = { "sensorDeviceId" };

  /**
   * Taken from the runtime class, so a subclass logs under its own simple name.
   */
  private final String tag = getClass().getSimpleName();
  private final T bleDevicesTable;

  protected AbstractRegisteredSensorDeviceIdsTable(
      Database database, T bleDevicesTable, String tableName) {
    super(database, tableName);
    // Failing fast on null here lets createTable and the delete method use the table without
    // checks.
    this.bleDevicesTable = Preconditions.checkNotNull(bleDevicesTable);
  }

  /**
   * Each sensor ID is unique and points at an _id of the BLE devices table. When SQLite's
   * foreign-key enforcement is on, deleting or renumbering that row deletes or updates the
   * matching rows here.
   */
  @Override
  public void createTable(SQLiteDatabase sqliteDatabase) {
    Log.ifmt(tag, "createTable");

    // Create table.
    sqliteDatabase.execSQL(String.format(
        "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT UNIQUE NOT NULL, %s INTEGER REFERENCES %s(%s) ON UPDATE CASCADE ON DELETE CASCADE)",
        tableName, "_id", "sensorDeviceId", "bleDeviceId", bleDevicesTable.getTableName(),
        "_id"));
  }

  /**
   * Looks up the row IDs for the given addresses, then deletes every sensor row whose bleDeviceId
   * is one of them, all inside one transaction.
   */
  public void deleteSensorDeviceIdsByDeviceAddresses(String... deviceAddresses) {
    SQLiteDatabase db = openDatabase();
    // If any step throws, setTransactionSuccessful is skipped, so endTransaction in the finally
    // block rolls the delete back.
    db.beginTransaction();
    try {
      // Get a set of all bleDeviceIds for which to delete sensor device IDs.
      Collection<Long> bleDeviceIds = bleDevicesTable.getBleDeviceIds(
          deviceAddresses)
          .values();
      int nBleDeviceIds = bleDeviceIds.size();
      // Builds one placeholder per ID. For IDs 5 and 9 this gives "bleDeviceId IN (?,?)" with the
      // arguments {"5","9"}.
      String whereDeviceIdIn = String.format(
          "%s IN (%s)",
          "bleDeviceId",
          Joiner.on(',').join(Collections.nCopies(nBleDeviceIds, '?')));
      // The whereArgs of delete are strings, so each Long is converted. Their order follows the
      // collection's iteration, which an IN test does not depend on.
      String[] bleDeviceIdStrings = new String[nBleDeviceIds];
      int bleDeviceIdNo = 0;
      for (Long bleDeviceId : bleDeviceIds) {
        bleDeviceIdStrings[bleDeviceIdNo++] = bleDeviceId.toString();
      }

      int deleted = db.delete(
          tableName, whereDeviceIdIn, bleDeviceIdStrings);
      db.setTransactionSuccessful();
      Log.vfmt(
          tag,
          "Deleted %s rows for deviceAddresses=%s",
          deleted,
          Arrays.toString(deviceAddresses));
    } finally {
      db.endTransaction();
    }
  }
}
