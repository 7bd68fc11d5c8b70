/*
 * Dagger binding that builds BleTimeService with its no-argument constructor and fills its three
 * injected fields, handing the fields declared on its ancestor to a separate parent adapter. The
 * linker must call attach before get or injectMembers, because attach resolves the bindings those
 * methods read. getDependencies reports the same bindings so the object graph can check them.
 * Every step passes through to the parent adapter as well.
 */
package com.google.googlex.pancetta.mobilehost.core.bletime;

import com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.MoreBluetoothAssignedNumbers;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_bletime_BleTimeService;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Property/field injection for {@link BleTimeService}.
 * Inherits injections from ancestor
 * {@link com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaServiceDiscoveryService}.
 */
public final class BleTimeService$$InjectAdapter
  extends Binding<BleTimeService>
  implements MembersInjector<BleTimeService>, Provider<BleTimeService> {
  /**
   * These three bindings stay null until attach resolves them by class-name key.
   */
  private Binding<com.google.android.libraries.bluetoothle.java.lang.SystemWrapper> systemWrapper;
  private Binding<MoreBluetoothAssignedNumbers> assignedNumbers;
  private Binding<EnqueueingLocalBroadcastManager> localBroadcastManager;
  /**
   * Handles the injected members declared on the ancestor service class.
   */
  private AbstractPancettaServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_bletime_BleTimeService nextInjectableAncestor;

  public BleTimeService$$InjectAdapter() {
    // Registers both a provide key and a members key for BleTimeService. The false argument marks
    // the binding as not a singleton.
    super("com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService", "members/com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService", false, BleTimeService.class);
    nextInjectableAncestor = new AbstractPancettaServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_bletime_BleTimeService();
  }

  @Override
  public void attach(Linker linker) {
    // The ancestor's bindings are resolved first, in step with the order that injectMembers later
    // follows.
    nextInjectableAncestor.attach(linker);
    systemWrapper = (Binding<com.google.android.libraries.bluetoothle.java.lang.SystemWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.java.lang.SystemWrapper", BleTimeService.class, getClass().getClassLoader());
    assignedNumbers = (Binding<MoreBluetoothAssignedNumbers>) linker.requestBinding("com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.MoreBluetoothAssignedNumbers", BleTimeService.class, getClass().getClassLoader());
    localBroadcastManager = (Binding<EnqueueingLocalBroadcastManager>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager", BleTimeService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(systemWrapper);
    injectMembersBindings.add(assignedNumbers);
    injectMembersBindings.add(localBroadcastManager);
    // The ancestor is given null for the provision set, so only its member dependencies are
    // collected.
    nextInjectableAncestor.getDependencies(null, injectMembersBindings);
  }

  @Override
  public BleTimeService get() {
    // BleTimeService has no constructor injection, so a plain instance is built and then filled
    // field by field.
    BleTimeService result = new BleTimeService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BleTimeService object) {
    object.systemWrapper = systemWrapper.get();
    object.assignedNumbers = assignedNumbers.get();
    object.localBroadcastManager = localBroadcastManager.get();
    // This class's own fields are set before the ancestor's fields.
    nextInjectableAncestor.injectMembers(object);
  }

}
