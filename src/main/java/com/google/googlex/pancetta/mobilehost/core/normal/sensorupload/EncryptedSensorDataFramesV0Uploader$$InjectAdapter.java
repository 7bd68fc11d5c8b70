/*
 * Lets Dagger build EncryptedSensorDataFramesV0Uploader by constructor injection. The linker calls
 * attach first, which looks up one binding per constructor parameter by its fully qualified type
 * name. getDependencies then hands those five bindings to the graph so they are linked too, and
 * get asks each for an instance and calls the constructor. The binding fields stay null until
 * attach runs, so get must not be called before linking.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import com.google.android.libraries.bluetoothle.database.Database;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTableInterface;
import com.google.googlex.pancetta.mobilehost.core.normal.database.EncryptedSensorDataFramesV0Table;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that constructs {@link EncryptedSensorDataFramesV0Uploader} through its
 * injectable constructor.
 */
public final class EncryptedSensorDataFramesV0Uploader$$InjectAdapter
    extends Binding<EncryptedSensorDataFramesV0Uploader>
    implements Provider<EncryptedSensorDataFramesV0Uploader> {
  private Binding<Database> database;
  private Binding<SettingsTable> settingsTable;
  private Binding<SensorRpcClient> sensorRpcClient;
  private Binding<BleDevicesTableInterface> bleDevicesTable;
  private Binding<EncryptedSensorDataFramesV0Table> encryptedSensorDataFramesV0Table;

  public EncryptedSensorDataFramesV0Uploader$$InjectAdapter() {
    // The first key is the one other bindings use to request this type, the second is the
    // members-injection key, and false marks the binding as not a singleton, so each get builds a
    // new uploader.
    super("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.EncryptedSensorDataFramesV0Uploader",
        "members/com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.EncryptedSensorDataFramesV0Uploader",
        false, EncryptedSensorDataFramesV0Uploader.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each key string must equal the parameter type's fully qualified name; if a type is renamed
    // or moved, no binding matches at this lookup.
    database = (Binding<Database>) linker.requestBinding(
        "com.google.android.libraries.bluetoothle.database.Database", EncryptedSensorDataFramesV0Uploader.class, getClass().getClassLoader());
    settingsTable = (Binding<SettingsTable>) linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable", EncryptedSensorDataFramesV0Uploader.class, getClass().getClassLoader());
    sensorRpcClient = (Binding<SensorRpcClient>) linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient", EncryptedSensorDataFramesV0Uploader.class, getClass().getClassLoader());
    bleDevicesTable = (Binding<BleDevicesTableInterface>) linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTableInterface", EncryptedSensorDataFramesV0Uploader.class, getClass().getClassLoader());
    encryptedSensorDataFramesV0Table = (Binding<EncryptedSensorDataFramesV0Table>) linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.core.normal.database.EncryptedSensorDataFramesV0Table", EncryptedSensorDataFramesV0Uploader.class, getClass().getClassLoader());
  }

  /**
   * Only constructor dependencies are reported, and injectMembersBindings is left untouched
   * because the uploader receives no field injection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(database);
    getBindings.add(settingsTable);
    getBindings.add(sensorRpcClient);
    getBindings.add(bleDevicesTable);
    getBindings.add(encryptedSensorDataFramesV0Table);
  }

  @Override public EncryptedSensorDataFramesV0Uploader get() {
    // Arguments follow the constructor's parameter order, and each dependency's binding decides
    // whether its get returns a shared or a fresh instance.
    EncryptedSensorDataFramesV0Uploader result = new EncryptedSensorDataFramesV0Uploader(database.get(), settingsTable.get(), sensorRpcClient.get(), bleDevicesTable.get(), encryptedSensorDataFramesV0Table.get());
    return result;
  }
}
