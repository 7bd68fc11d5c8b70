/*
 * Defines the SQLite table of encrypted sensor data frames, with an integer primary key, a
 * required millisecond timestamp, a device address and the frame bytes. insertSensorDataFrame
 * takes column values from the inherited newContentValues, adds timeMillis, and writes the row
 * inside its own committed transaction. The CREATE TABLE text is built identically by
 * createTheTable7 and getCreateTableSql; createTable uses the latter.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.model.SensorDataFrameV0;

import javax.inject.Inject;

/**
 * The table containing encrypted {@link SensorDataFrameV0} data.
 */
public class EncryptedSensorDataFramesV0Table extends AbstractSensorDataFramesV0Table {

  private static final String TAG = EncryptedSensorDataFramesV0Table.class.getSimpleName();

  @Inject
  EncryptedSensorDataFramesV0Table(Database database) {
    // This name becomes the inherited tableName used by insertSensorDataFrame, so it must stay
    // equal to the table name in both CREATE TABLE strings below.
    super(database, "EncryptedSensorDataFramesV0");
  }

  static void createTheTable7(SQLiteDatabase db) {
    db.execSQL(
        String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INTEGER NOT NULL, %s TEXT NOT "
                + "NULL, %s BLOB NOT NULL)",
            "EncryptedSensorDataFramesV0",
            "_id",
            "timeMillis",
            "deviceAddress",
            "frameBytes"));
  }

  @Override
  public void createTable(SQLiteDatabase db) {
    Log.ifmt(TAG, "createTable");
    // Runs the CREATE TABLE for this table against the db handed in, not against openDatabase().
    db.execSQL(getCreateTableSql());
  }

  /**
   * Inserts a row describing the specified {@code dataFrame}. The row is inserted as part of a
   * transaction and the transaction is committed before this method returns.
   */
  public void insertSensorDataFrame(long basetimestampMillis, SensorDataFrameV0 dataFrame) {

    SQLiteDatabase database = openDatabase();
    database.beginTransaction();
    try {
      long previousRowId = -1;
      ContentValues values = newContentValues(dataFrame);
      // Stored after newContentValues fills the row, so this timestamp replaces any timeMillis
      // value already in values.
      values.put("timeMillis", basetimestampMillis);
      // insertOrThrow throws SQLException instead of returning -1 on failure; the finally block
      // then ends the transaction without marking it successful, so nothing is written.
      long rowId = database.insertOrThrow(tableName, null, values);
      Preconditions.checkState(rowId != -1);
      Preconditions.checkState(rowId > previousRowId, "rowId=%s previousRowId=%s", rowId, previousRowId);

      // Only reached when the insert and both checks pass; without this call endTransaction rolls
      // the insert back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  private static String getCreateTableSql() {
    return String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INTEGER NOT NULL, %s TEXT "
            + "NOT NULL, %s BLOB NOT NULL)",
        "EncryptedSensorDataFramesV0",
        "_id",
        "timeMillis",
        "deviceAddress",
        "frameBytes");
  }
}
