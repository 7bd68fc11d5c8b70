/*
 * Injects the storage tables and clock wrapper into a ManualEntryFragment through Dagger's Binding
 * and MembersInjector contract. attach asks the Linker for one binding per dependency, keyed by
 * its fully qualified class name. getDependencies reports those bindings so the graph can check
 * and link them. injectMembers then copies each binding's value into the fragment's
 * package-visible fields, so attach must run first or the binding fields are still null.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry;

import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTable;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding to provide Dagger dependency injection for ManualEntryFragment
 */
public final class ManualEntryFragment$$InjectAdapter extends Binding<ManualEntryFragment>
        implements MembersInjector<ManualEntryFragment> {
  private Binding<CachedSensorSamplesTable> cachedSensorSamplesTable;
  private Binding<SensorSamplesTable> sensorSamplesTable;
  private Binding<SystemWrapper> systemWrapper;

  public ManualEntryFragment$$InjectAdapter() {
    // A null provide key means this binding only injects members and never constructs the
    // fragment; it is not a singleton, and the fragment class is recorded as the requirer for
    // error messages.
    super(null,
        "members/com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry.ManualEntryFragment",
        false, ManualEntryFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    // The casts are unchecked: the linker returns Binding<?> for the requested key string.
    cachedSensorSamplesTable = (Binding<CachedSensorSamplesTable>) linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable",
        ManualEntryFragment.class, getClass().getClassLoader());
    sensorSamplesTable = (Binding<SensorSamplesTable>) linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTable",
        ManualEntryFragment.class, getClass().getClassLoader());
    systemWrapper = (Binding<SystemWrapper>) linker.requestBinding(
        "com.google.android.libraries.bluetoothle.java.lang.SystemWrapper",
        ManualEntryFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // They go into the members-injection set, not getBindings, because they fill fields rather
    // than constructor arguments.
    injectMembersBindings.add(cachedSensorSamplesTable);
    injectMembersBindings.add(sensorSamplesTable);
    injectMembersBindings.add(systemWrapper);
  }

  @Override
  public void injectMembers(ManualEntryFragment object) {
    // get() is called again for every fragment injected, so the scope of each result depends on
    // how its binding is declared.
    object.cachedSensorSamplesTable = cachedSensorSamplesTable.get();
    object.sensorSamplesTable = sensorSamplesTable.get();
    object.systemWrapper = systemWrapper.get();
  }
}
