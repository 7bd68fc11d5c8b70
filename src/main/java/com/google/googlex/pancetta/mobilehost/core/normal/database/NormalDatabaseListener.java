/*
 * In onCreatedOpened, inserts the initial settings rows into the given database, then the host
 * settings with the mobile host id. The id is kept as a Lazy and only resolved inside that
 * callback.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.database.Database;
import com.google.googlex.pancetta.mobilehost.core.host.HostSettingsTable;
import com.google.googlex.pancetta.mobilehost.core.host.MobileHostId;

import dagger.Lazy;

import javax.inject.Inject;

/**
 * A {@link Database.Listener} for the normal configuration.
 */
public class NormalDatabaseListener implements Database.Listener {

  private final Lazy<String> mobileHostId;

  @Inject
  public NormalDatabaseListener(@MobileHostId Lazy<String> mobileHostId) {
    this.mobileHostId = mobileHostId;
  }

  @Override
  public void onCreatedOpened(SQLiteDatabase db) {
    SettingsTable.insertInitialData(db);
    HostSettingsTable.insertInitialData(db, mobileHostId.get());
  }
}
