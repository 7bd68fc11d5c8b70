/*
 * Supplies EncryptedSensorDataFramesV0Table instances to the Dagger graph. attach asks the linker
 * for the Database binding, getDependencies reports it for graph validation, and get builds a
 * table from the resolved Database. attach must run before get, because get reads the field that
 * attach sets.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import com.google.android.libraries.bluetoothle.database.Database;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class EncryptedSensorDataFramesV0Table$$InjectAdapter extends Binding<EncryptedSensorDataFramesV0Table> implements Provider<EncryptedSensorDataFramesV0Table> {
  private Binding<Database> database;

  public EncryptedSensorDataFramesV0Table$$InjectAdapter() {
    // The false argument marks this binding as not singleton, so each get call builds a new table.
    super("com.google.googlex.pancetta.mobilehost.core.normal.database.EncryptedSensorDataFramesV0Table", "members/com.google.googlex.pancetta.mobilehost.core.normal.database.EncryptedSensorDataFramesV0Table", false, EncryptedSensorDataFramesV0Table.class);
  }

  @Override
  public void attach(Linker linker) {
    database = (Binding<Database>) linker.requestBinding("com.google.android.libraries.bluetoothle.database.Database", EncryptedSensorDataFramesV0Table.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(database);
  }

  @Override
  public EncryptedSensorDataFramesV0Table get() {
    // database.get() is called here on each request rather than cached, so whatever scoping the
    // Database binding has decides which instance each table receives.
    EncryptedSensorDataFramesV0Table result = new EncryptedSensorDataFramesV0Table(database.get());
    return result;
  }
}
