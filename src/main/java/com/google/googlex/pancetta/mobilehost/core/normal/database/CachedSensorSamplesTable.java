/*
 * Keeps the latest cached sensor sample for each device address, sensor domain and sensor type.
 * upsertSensorSample overwrites the matching row or inserts a new one inside a transaction.
 * getWeight and getBloodPressure each read the single cached row for a fixed domain and type
 * across all devices, returning null when none is cached. Rows use the column layout and value
 * mapping from AbstractSensorSamplesTable.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;

import javax.inject.Inject;

/**
 * SQLite table that stores sensor sample cached to be used in user interface.
 */
public class CachedSensorSamplesTable extends AbstractSensorSamplesTable {

  private static final String TAG = CachedSensorSamplesTable.class.getSimpleName();

  /*package*/ final static String WHERE_STREAM_ITEM_TYPE = String.format("%s = ? AND %s = ?",
      "sensorDomain", "sensorType");

  /**
   * Matches one device's row for a given domain and type, with arguments bound in the order
   * address, domain, type.
   */
  private final static String WHERE_ADDRESS_DOMAIN_TYPE = String.format(
      "%s = ? AND %s = ? AND %s = ?", "deviceAddress",
      "sensorDomain", "sensorType");

  @Inject
  CachedSensorSamplesTable(Database database) {
    super(database, "CachedSensorSamples");
  }

  /**
   * Either inserts or updates a sensor sample record for a sensor and stream item type defined
   * by the sensor sample provided.
   */
  public void upsertSensorSample(SensorSample sensorSample) {
    // Only domain 'S' is cached; any other domain throws IllegalArgumentException before the
    // database is opened.
    Preconditions.checkArgument(sensorSample.getSensorDomain() == 'S',
        "Unsupported sensor domain: '%s'", sensorSample.getSensorDomain());
    final SQLiteDatabase db = openDatabase();
    // The update and the fallback insert share one transaction, so either both steps commit or
    // neither does.
    db.beginTransaction();
    try {
      final ContentValues values = newContentValues(sensorSample);
      // Domain and type are bound as decimal text to match how newContentValues stores them. For
      // example, a sample with domain 'S', type 22 and address A is matched with the arguments
      // ("A", "83", "22").
      final String sensorDomainText = Integer.toString(sensorSample.getSensorDomain());
      final String sensorTypeText = Integer.toString(sensorSample.getSensorType());
      final int updateCount = db.update(tableName, values, WHERE_ADDRESS_DOMAIN_TYPE,
          new String[] {sensorSample.getDeviceAddress(), sensorDomainText, sensorTypeText});
      // A match overwrites the existing row in place, and when nothing matches a new row is
      // inserted.
      if (updateCount > 0) {
        Log.vfmt(TAG, "Updated %s row(s)", updateCount);
      } else {
        final long id = db.insertOrThrow(tableName, null, values);
        // insertOrThrow already throws on failure, and this check also rejects a row id of -1.
        Preconditions.checkState(id != -1);
        Log.v(TAG, "Inserted 1 row");
      }
      // Without this call endTransaction rolls back, so it must come after both branches inside
      // the try block.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Uses the same fixed name the constructor passes, so the two names must stay equal.
   */
  static void createTheTable16(SQLiteDatabase db) {
    final String createSql = getCreateTableSql("CachedSensorSamples");
    db.execSQL(createSql);
  }

  public SensorSample getWeight() {
    final SQLiteDatabase db = openDatabase();

    // Sensor domain 'S' (83), sensor type 22.
    final String sensorDomainText = Integer.toString(83);
    final String sensorTypeText = Integer.toString(22);
    // Using the WHERE_STREAM_ITEM_TYPE constant (without also using the device address) matches all
    // device addresses.
    final String where = WHERE_STREAM_ITEM_TYPE;
    final String[] selectionArgs = new String[] {sensorDomainText, sensorTypeText};
    final String groupBy = NO_GROUP_BY;
    final String having = NO_HAVING;
    final String orderBy = null;
    final SensorSamplesTableCursor cursor = SensorSamplesTableCursor.wrap(
        db.query(tableName, SELECT_ALL_COLUMNS, where, selectionArgs, groupBy, having, orderBy));

    try {
      // Returns null when no sample is cached.
      if (! cursor.moveToNext()) {
        return null;
      }
      // Throws IllegalStateException when more than one row matches, for example when type 22 is
      // cached for two devices.
      Preconditions.checkState(cursor.getCount() == 1, "Unexpected count: %s", cursor.getCount());
      return cursor.getSensorSample();
    } finally {
      // Runs on every exit, including the null return and a failed check.
      cursor.close();
    }
  }

  public SensorSample getBloodPressure() {
    final SQLiteDatabase db = openDatabase();

    // Sensor domain 'S' (83), sensor type 50.
    final String sensorDomainText = Integer.toString(83);
    // Same lookup as getWeight but with sensor type 50, so it also returns null when nothing
    // matches and throws when more than one row does.
    final String sensorTypeText = Integer.toString(50);
    // Using the WHERE_STREAM_ITEM_TYPE constant (without also using the device address) matches all
    // device addresses.
    final String where = WHERE_STREAM_ITEM_TYPE;
    final String[] selectionArgs = new String[] {sensorDomainText, sensorTypeText};
    final String groupBy = NO_GROUP_BY;
    final String having = NO_HAVING;
    final String orderBy = null;
    final SensorSamplesTableCursor cursor = SensorSamplesTableCursor.wrap(
        db.query(tableName, SELECT_ALL_COLUMNS, where, selectionArgs, groupBy, having, orderBy));

    try {
      if (! cursor.moveToNext()) {
        return null;
      }
      Preconditions.checkState(cursor.getCount() == 1, "Unexpected count: %s", cursor.getCount());
      return cursor.getSensorSample();
    } finally {
      cursor.close();
    }
  }

}
