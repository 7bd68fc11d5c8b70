/*
 * Supplies HrmDevicesTable instances to the Dagger graph. attach requests the Database binding,
 * getDependencies reports it, and get builds a new table from it; attach has to run before get.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import com.google.android.libraries.bluetoothle.database.Database;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class HrmDevicesTable$$InjectAdapter extends Binding<HrmDevicesTable> implements Provider<HrmDevicesTable> {
  private Binding<Database> database;

  public HrmDevicesTable$$InjectAdapter() {
    super("com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable", "members/com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable", false, HrmDevicesTable.class);
  }

  @Override
  public void attach(Linker linker) {
    database = (Binding<Database>) linker.requestBinding("com.google.android.libraries.bluetoothle.database.Database", HrmDevicesTable.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(database);
  }

  @Override
  public HrmDevicesTable get() {
    // Each call builds a new HrmDevicesTable, since the binding was created with singleton set to
    // false.
    HrmDevicesTable result = new HrmDevicesTable(database.get());
    return result;
  }
}
