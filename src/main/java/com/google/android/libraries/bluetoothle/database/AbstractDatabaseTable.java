/*
 * Base of each table: holds the table's name and the Database it belongs to, and lets subclasses
 * reach the shared writable SQLiteDatabase through openDatabase. Each subclass writes its own
 * CREATE statement in createTable, which the open helper calls on the fresh database.
 */
package com.google.android.libraries.bluetoothle.database;

import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Preconditions;

/**
 * Base class of the tables of a {@link Database}.
 */
public abstract class AbstractDatabaseTable {

  /** Arguments for {@link SQLiteDatabase#query} that leave a clause out. */
  protected static final String[] SELECT_ALL_COLUMNS = null;
  protected static final String SELECT_ALL_ROWS = null;
  protected static final String[] NO_SELECTION_ARGS = null;
  protected static final String NO_GROUP_BY = null;
  protected static final String NO_HAVING = null;
  protected static final String NO_ORDER_BY = null;
  protected static final String NO_LIMIT = null;

  protected final String tableName;
  private final Database database;

  protected AbstractDatabaseTable(Database database, String tableName) {
    this.database = Preconditions.checkNotNull(database);
    this.tableName = Preconditions.checkNotNull(tableName);
  }

  public String getTableName() {
    return tableName;
  }

  /**
   * Throws until Database.configure has run, because Database.open checks for that first.
   */
  protected SQLiteDatabase openDatabase() {
    return database.open();
  }

  /**
   * Creates this table in a newly created database.
   */
  public abstract void createTable(SQLiteDatabase db);
}
