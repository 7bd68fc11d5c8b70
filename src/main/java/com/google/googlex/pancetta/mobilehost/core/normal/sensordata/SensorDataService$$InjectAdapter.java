/*
 * Creates and fills SensorDataService instances for the injection graph. attach must run before
 * get or injectMembers. It asks the Linker for one Binding per injected field and lets the
 * ancestor adapter request its own. getDependencies reports the same bindings as members-injection
 * dependencies. injectMembers copies each binding's value into the matching field of the service,
 * then hands the object to the ancestor adapter. get builds a new service with the no-argument
 * constructor and injects it.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.sensordata;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_normal_sensordata_SensorDataService;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.EncryptedSensorDataFramesV0Table;
import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter for injecting into {@link SensorDataService} instances.
 */
public final class SensorDataService$$InjectAdapter extends Binding<SensorDataService>
    implements MembersInjector<SensorDataService>, Provider<SensorDataService> {
  private Binding<Database> database;
  private Binding<BleDevicesTable> bleDevicesTable;
  private Binding<EncryptedSensorDataFramesV0Table> encryptedSensorDataFramesV0Table;
  private Binding<EnqueueingLocalBroadcastManager> localBroadcastManager;
  private Binding<SystemClockWrapper> systemClockWrapper;
  private Binding<SystemWrapper> systemWrapper;
  private Binding<NormalDeviceStatusWidgetServiceController> normalDeviceStatusWidgetServiceController;
  /**
   * Covers the injected members declared above SensorDataService in its class hierarchy; attach,
   * getDependencies and injectMembers each forward to it so inherited fields go through the same
   * phases.
   */
  private AbstractPancettaService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_normal_sensordata_SensorDataService nextInjectableAncestor = new AbstractPancettaService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_normal_sensordata_SensorDataService();

  public SensorDataService$$InjectAdapter() {
    // The first key is the provider key (the class name) and the second the members-injection key.
    // The false argument is the singleton flag, so each get builds a fresh instance.
    super(
        "com.google.googlex.pancetta.mobilehost.core.normal.sensordata.SensorDataService",
        "members/com.google.googlex.pancetta.mobilehost.core.normal.sensordata.SensorDataService",
        false,
        SensorDataService.class);
  }

  @Override
  public void attach(Linker linker) {
    // The ancestor links first, so its bindings are requested before this class's own.
    nextInjectableAncestor.attach(linker);

    // Each dependency is requested by its fully qualified class name. SensorDataService.class is
    // passed as the requiring class for error messages, and this adapter's class loader is used
    // for the lookup.
    database = (Binding<Database>) linker.requestBinding(
        "com.google.android.libraries.bluetoothle.database.Database", SensorDataService.class, getClass().getClassLoader());
    bleDevicesTable = (Binding<BleDevicesTable>) linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable", SensorDataService.class, getClass().getClassLoader());
    encryptedSensorDataFramesV0Table = (Binding<EncryptedSensorDataFramesV0Table>) linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.core.normal.database.EncryptedSensorDataFramesV0Table", SensorDataService.class, getClass().getClassLoader());
    localBroadcastManager = (Binding<EnqueueingLocalBroadcastManager>) linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager", SensorDataService.class, getClass().getClassLoader());
    systemClockWrapper = (Binding<SystemClockWrapper>) linker.requestBinding(
        "com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper", SensorDataService.class, getClass().getClassLoader());
    systemWrapper = (Binding<SystemWrapper>) linker.requestBinding(
        "com.google.android.libraries.bluetoothle.java.lang.SystemWrapper", SensorDataService.class, getClass().getClassLoader());
    normalDeviceStatusWidgetServiceController = (Binding<NormalDeviceStatusWidgetServiceController>) linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController", SensorDataService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members set is filled, because construction needs no injected constructor
    // arguments.
    injectMembersBindings.add(database);
    injectMembersBindings.add(bleDevicesTable);
    injectMembersBindings.add(encryptedSensorDataFramesV0Table);
    injectMembersBindings.add(localBroadcastManager);
    injectMembersBindings.add(systemClockWrapper);
    injectMembersBindings.add(systemWrapper);
    injectMembersBindings.add(normalDeviceStatusWidgetServiceController);

    nextInjectableAncestor.getDependencies(null, injectMembersBindings);
  }

  @Override
  public SensorDataService get() {
    // Construction and injection are split so the same injectMembers path also serves objects
    // created elsewhere, such as a service instance made by the platform.
    SensorDataService result = new SensorDataService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SensorDataService object) {
    object.database = database.get();
    object.bleDevicesTable = bleDevicesTable.get();
    object.encryptedSensorDataFramesV0Table = encryptedSensorDataFramesV0Table.get();
    object.localBroadcastManager = localBroadcastManager.get();
    object.systemClockWrapper = systemClockWrapper.get();
    object.systemWrapper = systemWrapper.get();
    object.normalDeviceStatusWidgetServiceController = normalDeviceStatusWidgetServiceController.get();
    // Inherited fields are filled after this class's own, and all of them are in place before the
    // service's onCreate reads localBroadcastManager and systemClockWrapper.
    nextInjectableAncestor.injectMembers(object);
  }
}
