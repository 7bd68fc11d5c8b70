/*
 * Creates a new database file from the tables and listener that Database passes in at configure.
 * onCreate runs each table's createTable in registration order and then tells the listener.
 * Upgrades from older versions are left to subclasses through onUpgrade.
 */
package com.google.android.libraries.bluetoothle.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

/**
 * Creates the tables registered with the {@link Database}; subclasses upgrade older schemas.
 */
public abstract class DatabaseOpenHelper extends SQLiteOpenHelper {

  private Collection<AbstractDatabaseTable> tables = ImmutableList.of();
  private Database.Listener listener;

  protected DatabaseOpenHelper(Context context, String name, int version) {
    // A null cursor factory makes SQLite use its default cursors.
    super(context, name, null, version);
  }

  /*package*/ synchronized void setConfiguration(
      Collection<AbstractDatabaseTable> tables, Database.Listener listener) {
    this.tables = tables;
    this.listener = listener;
  }

  @Override
  public synchronized void onCreate(SQLiteDatabase db) {
    for (AbstractDatabaseTable table : tables) {
      table.createTable(db);
    }
    if (listener != null) {
      listener.onCreatedOpened(db);
    }
  }
}
