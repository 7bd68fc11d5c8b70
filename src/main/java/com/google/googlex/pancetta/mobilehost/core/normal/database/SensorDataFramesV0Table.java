package com.google.googlex.pancetta.mobilehost.core.normal.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.model.SensorDataFrameV0;

import javax.inject.Inject;

/** Table of sensor data frames as of version 0. */
public class SensorDataFramesV0Table extends AbstractSensorDataFramesV0Table {
  private static final String TAG = SensorDataFramesV0Table.class.getSimpleName();

  @Inject
  SensorDataFramesV0Table(Database database) {
    // The name passed here must match the literal name used in getCreateTableSql.
    super(database, "SensorDataFramesV0");
  }

  /**
   * Returns the SQL command for creating the table named {@code SensorDataFramesV0}.
   */
  private static String getCreateTableSql() {
    // The table name is a literal rather than tableName so that the static createTheTable can use
    // it without an instance.
    return (String.format(
        "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT NOT NULL, %s BLOB NOT NULL)",
       "SensorDataFramesV0",
       "_id",
       "deviceAddress",
       "frameBytes"));
  }

  /**
   * Create the table in the specified {@link SQLiteDatabase}.
   */
  static void createTheTable(SQLiteDatabase sqliteDatabase) {
    // Static variant for callers that hold only a SQLiteDatabase and no table instance; builds the
    // same schema as createTable.
    Log.ifmt(TAG, "createTheTable");
    sqliteDatabase.execSQL(getCreateTableSql());
  }

  /**
   * Create the table in the specified {@link SQLiteDatabase}.
   */
  @Override
  public void createTable(SQLiteDatabase sqliteDatabase) {
    Log.ifmt(TAG, "createTable");
    sqliteDatabase.execSQL(getCreateTableSql());
  }

  /** Insert the specified {@link SensorDataFrameV0} into the table. */
  public void insertSensorDataFrame(SensorDataFrameV0 sensorDataFrameV0) {
    SQLiteDatabase db = openDatabase();
    db.beginTransaction();
    try {
      // Set to -1 on every call, so the ordering check below only proves the row ID is not
      // negative.
      long previousRowId = -1;
      ContentValues contentValues = newContentValues(sensorDataFrameV0);
      // insertOrThrow throws on failure instead of returning -1, so the next check is a second
      // guard.
      long rowId = db.insertOrThrow(tableName, null, contentValues);
      Preconditions.checkState(rowId != -1);
      Preconditions.checkState(rowId > previousRowId, "rowId=%s previousRowId=%s", rowId, previousRowId);

      db.setTransactionSuccessful();
    } finally {
      // Rolls back unless setTransactionSuccessful was reached, so a failed check leaves no row.
      db.endTransaction();
    }
  }
}
