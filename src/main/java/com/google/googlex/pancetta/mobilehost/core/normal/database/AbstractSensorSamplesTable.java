/*
 * Defines the shared schema and row mapping for sensor-sample tables. Subclasses pass a table
 * name, createTable runs the statement built by getCreateTableSql, and newContentValues turns an
 * unsaved SensorSample into the column values that inserts and updates write. deleteSensorSamples
 * removes every row for one device address.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.database.AbstractDatabaseTable;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;

/**
 * Base class for tables that store sensor samples.
 */
public abstract class AbstractSensorSamplesTable extends AbstractDatabaseTable {

  protected final String tag;

  /*package*/ AbstractSensorSamplesTable(Database database, String tableName) {
    super(database, tableName);
    this.tag = tableName;
  }

  @Override
  public void createTable(SQLiteDatabase db) {
    Log.ifmt(tag, "createTable");
    db.execSQL(getCreateTableSql(tableName));
  }

  /**
   * Returns the number of rows deleted, which is zero when the address has no samples.
   */
  public int deleteSensorSamples(String deviceAddress) {
    final SQLiteDatabase db = openDatabase();
    return db.delete(tableName, "deviceAddress = ?", new String[] {deviceAddress});
  }

  /**
   * extraData is the only nullable column, and _id is an INTEGER PRIMARY KEY, so SQLite assigns it
   * on insert.
   */
  protected static String getCreateTableSql(String tableName) {
    return String.format(
        "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INTEGER NOT NULL, %s TEXT NOT NULL,"
            + " %s INTEGER NOT NULL, %s INTEGER NOT NULL, %s INTEGER NOT NULL, %s INTEGER)",
        tableName, "_id", "timeMillis",
        "deviceAddress", "sensorDomain",
        "sensorType", "sensorValue",
        "extraData");
  }

  protected static ContentValues newContentValues(SensorSample sensorSample) {
    // Only unsaved samples with id -1 are accepted, because _id is left out of the values and the
    // database assigns it.
    Preconditions.checkArgument(sensorSample.getId() == -1, "Should not have a row ID: %s", sensorSample.getId());
    final ContentValues values = new ContentValues();
    values.put("timeMillis", sensorSample.getTimeMillis());
    values.put("deviceAddress", sensorSample.getDeviceAddress());
    // A domain of 'S' is stored as its code 83, the form that subclass where clauses match
    // against.
    values.put("sensorDomain", Integer.valueOf(sensorSample.getSensorDomain()));
    values.put("sensorType", sensorSample.getSensorType());
    values.put("sensorValue", sensorSample.getPresentedLongValue());
    // When there is no extra data the column is left out, so an insert stores null and an update
    // keeps the old value.
    if (sensorSample.hasExtraData()) {
      values.put("extraData", sensorSample.getExtraData());
    }
    return values;
  }
}
