/*
 * Dagger adapter that fills the injected fields of a MainService instance and can also build one.
 * The linker first calls attach, which resolves one binding per injected field plus the
 * superclass's adapter. It then calls getDependencies, which reports those bindings so the graph
 * can check them. After that, get or injectMembers copies each binding's value into the matching
 * field. Fields are assigned directly, so this class must stay in MainService's package.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.services;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_normal_services_MainService;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.model.BluetoothGattErrorStates;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;
import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<MainService>} used to inject
 * members on {@link MainService} instances, as well as provide instances
 * when a {@link MainService} is requested.
 */
public final class MainService$$InjectAdapter extends Binding<MainService>
    implements MembersInjector<MainService>, Provider<MainService> {
  /**
   * Injects the fields declared on the AbstractPancettaService superclass, so this adapter only
   * has to handle the fields MainService declares itself.
   */
  private AbstractPancettaService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_normal_services_MainService nextInjectableAncestor;

  public MainService$$InjectAdapter() {
    // The first string is the provide key and the "members/" string is the members-injection key.
    // Passing false means get builds a fresh instance on every call instead of reusing one.
    // MainService.class is recorded as the class that needs these bindings.
    super("com.google.googlex.pancetta.mobilehost.core.normal.services.MainService", "members/com.google.googlex.pancetta.mobilehost.core.normal.services.MainService", false, MainService.class);
    nextInjectableAncestor = new AbstractPancettaService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_normal_services_MainService();
  }

  /**
   * Each binding below stays null until attach runs. Calling get or injectMembers before attach
   * would throw a NullPointerException.
   */
  private Binding<BluetoothAdapterWrapper> adapterWrapper;
  private Binding<Database> database;
  private Binding<BleDevicesTable> bleDevicesTable;
  private Binding<HrmDevicesTable> hrmDevicesTable;
  private Binding<EnqueueingLocalBroadcastManager> localBroadcastManager;
  private Binding<SensorRpcClient> sensorRpcClient;
  private Binding<com.google.android.libraries.bluetoothle.java.lang.SystemWrapper> systemWrapper;
  private Binding<SystemClockWrapper> systemClockWrapper;
  private Binding<BluetoothGattErrorStates> gattErrorStates;
  private Binding<NormalDeviceStatusWidgetServiceController> normalDeviceStatusWidgetServiceController;
  private Binding<MainServiceController> mainServiceController;

  @Override
  public void attach(Linker linker) {
    // The superclass bindings are attached first, so the whole injection chain is resolved when
    // this method returns.
    nextInjectableAncestor.attach(linker);
    // Each key string must be the exact fully-qualified name of the field's type, or the linker
    // cannot find the binding. The adapter's own class loader is used to load that type.
    adapterWrapper = (Binding<BluetoothAdapterWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper", MainService.class, getClass().getClassLoader());
    database = (Binding<Database>) linker.requestBinding("com.google.android.libraries.bluetoothle.database.Database", MainService.class, getClass().getClassLoader());
    bleDevicesTable = (Binding<BleDevicesTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable", MainService.class, getClass().getClassLoader());
    hrmDevicesTable = (Binding<HrmDevicesTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable", MainService.class, getClass().getClassLoader());
    localBroadcastManager = (Binding<EnqueueingLocalBroadcastManager>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager", MainService.class, getClass().getClassLoader());
    sensorRpcClient = (Binding<SensorRpcClient>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient", MainService.class, getClass().getClassLoader());
    // The fully-qualified name is written out in the type because only SystemWrapper from this
    // package is used, and it is not imported.
    systemWrapper = (Binding<com.google.android.libraries.bluetoothle.java.lang.SystemWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.java.lang.SystemWrapper", MainService.class, getClass().getClassLoader());
    systemClockWrapper = (Binding<SystemClockWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper", MainService.class, getClass().getClassLoader());
    gattErrorStates = (Binding<BluetoothGattErrorStates>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.model.BluetoothGattErrorStates", MainService.class, getClass().getClassLoader());
    normalDeviceStatusWidgetServiceController = (Binding<NormalDeviceStatusWidgetServiceController>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController", MainService.class, getClass().getClassLoader());
    mainServiceController = (Binding<MainServiceController>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController", MainService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding is listed as a members-injection dependency. None goes into getBindings
    // because MainService is built with its no-argument constructor.
    injectMembersBindings.add(adapterWrapper);
    injectMembersBindings.add(database);
    injectMembersBindings.add(bleDevicesTable);
    injectMembersBindings.add(hrmDevicesTable);
    injectMembersBindings.add(localBroadcastManager);
    injectMembersBindings.add(sensorRpcClient);
    injectMembersBindings.add(systemWrapper);
    injectMembersBindings.add(systemClockWrapper);
    injectMembersBindings.add(gattErrorStates);
    injectMembersBindings.add(normalDeviceStatusWidgetServiceController);
    injectMembersBindings.add(mainServiceController);
    // Appends the superclass's field dependencies to the same set, so a single graph check covers
    // both classes.
    nextInjectableAncestor.getDependencies(null, injectMembersBindings);
  }

  @Override
  public MainService get() {
    // Builds the instance with its no-argument constructor and then fills its fields. A fresh
    // object comes back on each call.
    MainService result = new MainService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MainService object) {
    // Each field gets whatever its binding's get returns at this moment. A binding that is not a
    // singleton may therefore hand out a new object for every MainService.
    object.adapterWrapper = adapterWrapper.get();
    object.database = database.get();
    object.bleDevicesTable = bleDevicesTable.get();
    object.hrmDevicesTable = hrmDevicesTable.get();
    object.localBroadcastManager = localBroadcastManager.get();
    object.sensorRpcClient = sensorRpcClient.get();
    object.systemWrapper = systemWrapper.get();
    object.systemClockWrapper = systemClockWrapper.get();
    object.gattErrorStates = gattErrorStates.get();
    object.normalDeviceStatusWidgetServiceController = normalDeviceStatusWidgetServiceController.get();
    object.mainServiceController = mainServiceController.get();
    // Superclass fields are injected after the subclass fields. Nothing here depends on that
    // order, because the method only assigns fields and calls nothing on the object.
    nextInjectableAncestor.injectMembers(object);
  }

}
