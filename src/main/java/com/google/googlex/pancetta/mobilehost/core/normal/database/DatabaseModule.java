/*
 * Supplies the database file name, the schema version, and three interface bindings. Each of the
 * last three provider methods returns its injected concrete object unchanged, so requests for
 * DatabaseOpenHelper, Database.Listener and BleDevicesTableInterface receive
 * NormalDatabaseOpenHelper, NormalDatabaseListener and BleDevicesTable. complete=false lets those
 * parameters be satisfied by bindings from other modules.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import com.google.android.libraries.bluetoothle.database.Database;
import com.google.android.libraries.bluetoothle.database.DatabaseName;
import com.google.android.libraries.bluetoothle.database.DatabaseOpenHelper;
import com.google.android.libraries.bluetoothle.database.DatabaseSchemaVersion;
import com.google.googlex.pancetta.mobilehost.core.host.HostModule;

import dagger.Module;
import dagger.Provides;

/**
 * Provides database components in the normal environment.
 */
@Module(includes = HostModule.class, complete=false, library=true)
public class DatabaseModule {

  @DatabaseName
  @Provides
  /*package*/ String provideDatabaseName() {
    return "pancetta_normal.db";
  }

  @DatabaseSchemaVersion
  @Provides
  /*package*/ int provideDatabaseSchemaVersion() {
    // The int is boxed to Integer by the matching binding in the module adapter.
    return 17;
  }

  @Provides
  /*package*/ DatabaseOpenHelper provideDatabaseOpenHelper(
      NormalDatabaseOpenHelper normalDatabaseOpenHelper) {
    return normalDatabaseOpenHelper;
  }

  @Provides
  /*package*/ Database.Listener provideDatabaseListener(NormalDatabaseListener normalDatabaseListener) {
    return normalDatabaseListener;
  }

  @Provides
  /*package*/ BleDevicesTableInterface provideBleDevicesTableInterface(BleDevicesTable bleDevicesTable) {
    return bleDevicesTable;
  }
}
