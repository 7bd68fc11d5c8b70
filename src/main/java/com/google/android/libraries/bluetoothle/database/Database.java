/*
 * Owns the open helper and hands it the tables and the listener once, in configure; after that the
 * setup calls all throw and open starts working. Callers must call registerTables and setListener
 * first, then configure, then open; calling open before configure throws. The first open lets the
 * helper create the file, which creates each table and then calls the listener.
 */
package com.google.android.libraries.bluetoothle.database;

import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The application's database: the tables registered with it are created by its
 * {@link DatabaseOpenHelper}, and every table opens the same writable {@link SQLiteDatabase}.
 */
@Singleton
public class Database {

  /**
   * Told when the database file has been created, after every registered table is created.
   */
  public interface Listener {
    void onCreatedOpened(SQLiteDatabase db);
  }

  private final DatabaseOpenHelper databaseOpenHelper;
  /**
   * Empty until registerTables runs, so calling configure alone gives a database with no tables.
   */
  private Collection<AbstractDatabaseTable> tables = ImmutableList.of();
  private Listener listener;
  private boolean configured;

  @Inject
  public Database(DatabaseOpenHelper databaseOpenHelper) {
    this.databaseOpenHelper = Preconditions.checkNotNull(databaseOpenHelper);
  }

  public synchronized boolean isConfigured() {
    return configured;
  }

  public synchronized void registerTables(Collection<AbstractDatabaseTable> tables) {
    Preconditions.checkState(!configured, "Already configured");
    // Copied, so later changes to the caller's collection do not reach the helper.
    this.tables = ImmutableList.copyOf(tables);
  }

  public synchronized void setListener(Listener listener) {
    Preconditions.checkState(!configured, "Already configured");
    this.listener = listener;
  }

  public synchronized void configure() {
    Preconditions.checkState(!configured, "Already configured");
    databaseOpenHelper.setConfiguration(tables, listener);
    configured = true;
  }

  /**
   * Returns the writable database; the helper keeps it open, so every caller gets the same one
   * and transactions nest.
   */
  public SQLiteDatabase open() {
    Preconditions.checkState(isConfigured(), "Not configured");
    return databaseOpenHelper.getWritableDatabase();
  }
}
