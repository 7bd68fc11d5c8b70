/*
 * Supplies BleDevicesTableCheckService instances to the Dagger object graph and fills their
 * injected fields. The Linker calls attach first, which resolves one Binding per injected field by
 * its type-name key and also attaches the adapter for the AbstractPancettaService ancestor.
 * getDependencies then reports all of those bindings as members-injection dependencies, and the
 * ancestor adds its own. get builds the service with its no-argument constructor and passes it to
 * injectMembers, which sets this class's fields and then lets the ancestor adapter set the
 * inherited ones. attach must run before get or injectMembers, because every binding field stays
 * null until then.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.services;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperCallbackManager;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperRequestObserverManager;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_normal_services_BleDevicesTableCheckService;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation which injects the dependencies of type
 * {@code BleDevicesTableCheckService} and its members.
 */
public final class BleDevicesTableCheckService$$InjectAdapter extends Binding<BleDevicesTableCheckService> implements MembersInjector<BleDevicesTableCheckService>, Provider<BleDevicesTableCheckService> {
  /**
   * Each binding field below is set in attach and read in injectMembers, and stays null until the
   * Linker attaches this adapter.
   */
  private Binding<BluetoothAdapterWrapper> adapterWrapper;
  private Binding<SystemClockWrapper> systemClockWrapper;
  private Binding<EnqueueingLocalBroadcastManager> localBroadcastManager;
  private Binding<BleDevicesTable> bleDevicesTable;
  private Binding<BluetoothGattWrapperRequestObserverManager> gattWrapperRequestObserverManager;
  private Binding<BluetoothGattWrapperCallbackManager> gattWrapperCallbackManager;
  private Binding<Database> database;
  private Binding<SystemWrapper> systemWrapper;
  /**
   * Adapter for the AbstractPancettaService superclass; attach, getDependencies and injectMembers
   * each forward to it, so inherited injected fields are handled along with this class's own.
   */
  private com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_normal_services_BleDevicesTableCheckService nextInjectableAncestor;

  /** Creates a binding for Dagger. */
  public BleDevicesTableCheckService$$InjectAdapter() {
    // The provide key is the fully qualified class name, and the members key is the same name with
    // the members/ prefix; false means the binding is not a singleton, so each get call builds a
    // new service.
    super("com.google.googlex.pancetta.mobilehost.core.normal.services.BleDevicesTableCheckService", "members/com.google.googlex.pancetta.mobilehost.core.normal.services.BleDevicesTableCheckService", false, BleDevicesTableCheckService.class);
    // Created in the constructor so that it exists before attach forwards to it.
    nextInjectableAncestor = new com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_normal_services_BleDevicesTableCheckService();
  }

  /** Used to link the dependency graph. */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key is a fully qualified type name; the service class is passed as the requester, and
    // this adapter's class loader is used to look the binding up.
    nextInjectableAncestor.attach(linker);
    adapterWrapper = (Binding<BluetoothAdapterWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper", BleDevicesTableCheckService.class, getClass().getClassLoader());
    systemClockWrapper = (Binding<SystemClockWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper", BleDevicesTableCheckService.class, getClass().getClassLoader());
    localBroadcastManager = (Binding<EnqueueingLocalBroadcastManager>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager", BleDevicesTableCheckService.class, getClass().getClassLoader());
    bleDevicesTable = (Binding<BleDevicesTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable", BleDevicesTableCheckService.class, getClass().getClassLoader());
    gattWrapperRequestObserverManager = (Binding<BluetoothGattWrapperRequestObserverManager>) linker.requestBinding("com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperRequestObserverManager", BleDevicesTableCheckService.class, getClass().getClassLoader());
    gattWrapperCallbackManager = (Binding<BluetoothGattWrapperCallbackManager>) linker.requestBinding("com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperCallbackManager", BleDevicesTableCheckService.class, getClass().getClassLoader());
    database = (Binding<Database>) linker.requestBinding("com.google.android.libraries.bluetoothle.database.Database", BleDevicesTableCheckService.class, getClass().getClassLoader());
    systemWrapper = (Binding<SystemWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.java.lang.SystemWrapper", BleDevicesTableCheckService.class, getClass().getClassLoader());
  }

  /** Adds the bindings of the member fields this binding depends on. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into injectMembersBindings and none into getBindings, because the service
    // receives its dependencies through fields rather than through its constructor.
    injectMembersBindings.add(adapterWrapper);
    injectMembersBindings.add(systemClockWrapper);
    injectMembersBindings.add(localBroadcastManager);
    injectMembersBindings.add(bleDevicesTable);
    injectMembersBindings.add(gattWrapperRequestObserverManager);
    injectMembersBindings.add(gattWrapperCallbackManager);
    injectMembersBindings.add(database);
    injectMembersBindings.add(systemWrapper);
    // The ancestor receives null in place of the get-bindings set and adds to the same members
    // set.
    nextInjectableAncestor.getDependencies(null, injectMembersBindings);
  }

  /** Returns the fully provisioned instance satisfying the contract for {@code Provider<BleDevicesTableCheckService>}. */
  @Override
  public BleDevicesTableCheckService get() {
    // The fields are set only after construction, so the service's constructor cannot use them.
    BleDevicesTableCheckService result = new BleDevicesTableCheckService();
    injectMembers(result);
    return result;
  }

  /** Injects the members of {@code object} with dependencies corresponding to this {@code Binding<BleDevicesTableCheckService>}. */
  @Override
  public void injectMembers(BleDevicesTableCheckService object) {
    // Each value comes from the attached binding's get, so whether it is a shared or a new
    // instance depends on that binding.
    object.adapterWrapper = adapterWrapper.get();
    object.systemClockWrapper = systemClockWrapper.get();
    object.localBroadcastManager = localBroadcastManager.get();
    object.bleDevicesTable = bleDevicesTable.get();
    object.gattWrapperRequestObserverManager = gattWrapperRequestObserverManager.get();
    object.gattWrapperCallbackManager = gattWrapperCallbackManager.get();
    object.database = database.get();
    object.systemWrapper = systemWrapper.get();
    // This class's fields are set first, then the ancestor adapter sets the inherited ones.
    nextInjectableAncestor.injectMembers(object);
  }
}
