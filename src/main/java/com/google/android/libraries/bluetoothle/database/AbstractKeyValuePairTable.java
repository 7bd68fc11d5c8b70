/*
 * Stores string settings as rows of key and value in a table whose key column is unique, so each
 * key has at most one row. insertStringSetting seeds a row through a database handle it is given.
 * After that, getStringSetting reads the row and updateStringSetting rewrites it. Both throw
 * IllegalStateException when the key has no row.
 */
package com.google.android.libraries.bluetoothle.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Preconditions;

/**
 * A table of settings: one row per key, seeded when the database is created.
 */
public abstract class AbstractKeyValuePairTable extends AbstractDatabaseTable {

  private static final String[] SELECT_VALUE = {"value"};
  private static final String WHERE_KEY = "key = ?";

  protected AbstractKeyValuePairTable(Database database, String tableName) {
    super(database, tableName);
  }

  @Override
  public void createTable(SQLiteDatabase db) {
    db.execSQL(String.format(
        "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT UNIQUE NOT NULL, %s TEXT)",
        tableName, "_id", "key", "value"));
  }

  protected String getStringSetting(String key) {
    Cursor cursor = openDatabase().query(tableName, SELECT_VALUE, WHERE_KEY, new String[] {key},
        NO_GROUP_BY, NO_HAVING, NO_ORDER_BY);
    // Closing in finally frees the cursor even when the check below throws for a missing key.
    try {
      Preconditions.checkState(cursor.moveToNext(), "No setting: %s", key);
      return cursor.getString(0);
    } finally {
      cursor.close();
    }
  }

  /**
   * Updates the row that {@link #insertStringSetting} seeded for the key.
   */
  protected void updateStringSetting(String key, String value) {
    ContentValues values = new ContentValues();
    values.put("value", value);
    int updated = openDatabase().update(tableName, values, WHERE_KEY, new String[] {key});
    // When this fails the update has already run, but it matched no row, so nothing changed; the
    // unique key keeps the count at 0 or 1.
    Preconditions.checkState(updated == 1, "No setting: %s", key);
  }

  /**
   * Takes the database being created instead of calling openDatabase, since it runs from
   * createTable while the helper is still opening that database. A repeated key breaks the unique
   * constraint, and insertOrThrow then throws.
   */
  protected static void insertStringSetting(SQLiteDatabase db, String tableName, String key,
      String value) throws IllegalArgumentException {
    ContentValues values = new ContentValues();
    values.put("key", key);
    values.put("value", value);
    db.insertOrThrow(tableName, null, values);
  }
}
