/*
 * Opens the normal database under the injected file name and schema version, and brings older
 * files up to date in onUpgrade. New files get every table through the inherited onCreate.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.annotations.ApplicationContext;
import com.google.android.libraries.bluetoothle.database.DatabaseName;
import com.google.android.libraries.bluetoothle.database.DatabaseOpenHelper;
import com.google.android.libraries.bluetoothle.database.DatabaseSchemaVersion;

import javax.inject.Inject;

/**
 * Creates the normal database and upgrades older schemas with the tables' upgrade steps.
 */
public class NormalDatabaseOpenHelper extends DatabaseOpenHelper {

  private static final String TAG = NormalDatabaseOpenHelper.class.getSimpleName();

  @Inject
  public NormalDatabaseOpenHelper(@ApplicationContext Context context,
      @DatabaseName String databaseName, @DatabaseSchemaVersion int databaseSchemaVersion) {
    super(context, databaseName, databaseSchemaVersion);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.ifmt(TAG, "onUpgrade: oldVersion=%s newVersion=%s", oldVersion, newVersion);
    // Each step runs when the file predates it, in ascending order. A version 10 file gets the
    // steps for 11 and 16, a version 5 file gets all four, and a file at 16 or later gets none.
    // newVersion is only logged.
    if (oldVersion < 6) {
      BleDevicesTable.upgrade6(db);
    }
    if (oldVersion < 7) {
      EncryptedSensorDataFramesV0Table.createTheTable7(db);
    }
    if (oldVersion < 11) {
      HrmDevicesTable.createTheTable11(db);
    }
    if (oldVersion < 16) {
      CachedSensorSamplesTable.createTheTable16(db);
    }
  }
}
