/*
 * Dagger adapter that builds StreamUploader instances for the object graph. The linker first calls
 * attach, which looks up one binding for each constructor argument by its key string.
 * getDependencies then reports those same five bindings so the graph can be checked and linked.
 * get asks each binding for its value and passes the values to the StreamUploader constructor. get
 * relies on attach having run, since the binding fields start out null.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import com.google.android.libraries.bluetoothle.database.Database;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binds the constructor arguments with the corresponding object instances.
 */
public final class StreamUploader$$InjectAdapter extends Binding<StreamUploader> implements Provider<StreamUploader> {
  /**
   * One binding for each StreamUploader constructor argument, filled in by attach and read by get.
   */
  private Binding<Database> database;
  private Binding<SettingsTable> settingsTable;
  private Binding<SensorSamplesTable> sensorSamplesTable;
  private Binding<SensorRpcClient> sensorRpcClient;
  private Binding<HrmDevicesTable> hrmDevicesTable;

  public StreamUploader$$InjectAdapter() {
    // The first key names the type for provisioning and the second is its members-injection key;
    // NOT_SINGLETON means every get call builds a fresh StreamUploader instead of reusing one.
    super("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.StreamUploader", "members/com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.StreamUploader", NOT_SINGLETON, StreamUploader.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the fully qualified type name with no qualifier annotation, and
    // StreamUploader.class is passed as the class requesting the binding.
    database = (Binding<Database>) linker.requestBinding("com.google.android.libraries.bluetoothle.database.Database", StreamUploader.class, getClass().getClassLoader());
    settingsTable = (Binding<SettingsTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable", StreamUploader.class, getClass().getClassLoader());
    sensorSamplesTable = (Binding<SensorSamplesTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTable", StreamUploader.class, getClass().getClassLoader());
    sensorRpcClient = (Binding<SensorRpcClient>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient", StreamUploader.class, getClass().getClassLoader());
    hrmDevicesTable = (Binding<HrmDevicesTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable", StreamUploader.class, getClass().getClassLoader());
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only provision dependencies are reported, because StreamUploader is built purely through its
    // constructor.
    getBindings.add(database);
    getBindings.add(settingsTable);
    getBindings.add(sensorSamplesTable);
    getBindings.add(sensorRpcClient);
    getBindings.add(hrmDevicesTable);
  }

  /**
   * Returns the fully-injected instance.
   *
   * @return A fully injected instance of StreamUploader.
   */
  @Override
  public StreamUploader get() {
    // Argument order must match the constructor: database, settings table, samples table, RPC
    // client, HRM devices table.
    StreamUploader result = new StreamUploader(database.get(), settingsTable.get(), sensorSamplesTable.get(), sensorRpcClient.get(), hrmDevicesTable.get());
    return result;
  }

}
