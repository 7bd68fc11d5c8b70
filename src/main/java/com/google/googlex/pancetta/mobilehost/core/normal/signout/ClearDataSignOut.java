/*
 * Signs out by wiping local user data on a background thread, then calls back on the main thread.
 * One database transaction clears the stored account name, deletes every row of the six user
 * tables and re-seeds the Settings defaults. The Settings getters that parse numbers keep working
 * after sign-out because of that re-seeding.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.signout;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.android.libraries.bluetoothle.database.AbstractDatabaseTable;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.EncryptedSensorDataFramesV0Table;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;

import javax.inject.Inject;

/**
 * Forgets the account and deletes the user's devices, samples, frames and settings.
 */
public class ClearDataSignOut implements SignOut {
  private final Database database;
  private final HostConfiguration hostConfiguration;
  /**
   * Only the table names are used, to delete all rows directly through the database.
   */
  private final AbstractDatabaseTable[] userTables;

  @Inject
  public ClearDataSignOut(Database database,
      HostConfiguration hostConfiguration,
      SettingsTable settingsTable,
      BleDevicesTable bleDevicesTable,
      HrmDevicesTable hrmDevicesTable,
      EncryptedSensorDataFramesV0Table encryptedSensorDataFramesV0Table,
      SensorSamplesTable sensorSamplesTable,
      CachedSensorSamplesTable cachedSensorSamplesTable) {
    this.database = database;
    this.hostConfiguration = hostConfiguration;
    this.userTables = new AbstractDatabaseTable[] {settingsTable, bleDevicesTable,
        hrmDevicesTable, encryptedSensorDataFramesV0Table, sensorSamplesTable,
        cachedSensorSamplesTable};
  }

  @Override
  public void executeSignOut(final Runnable onSignedOut) {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        clearData();
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        // Runs on the main thread only after clearData has returned, so the callback sees the data
        // already cleared.
        onSignedOut.run();
      }
    }.execute();
  }

  private void clearData() {
    SQLiteDatabase db = database.open();
    db.beginTransaction();
    try {
      hostConfiguration.clearAccountName();
      for (AbstractDatabaseTable table : userTables) {
        // A null where clause deletes every row of the table.
        db.delete(table.getTableName(), null, null);
      }
      // Settings go back to the values of a new install.
      SettingsTable.insertInitialData(db);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
