/*
 * Supplies BluetoothAdapterWrapperService instances to Dagger and fills their injected fields.
 * attach looks up the two field bindings by key through the Linker, and getDependencies reports
 * them as member-injection dependencies. get and injectMembers then copy each binding's current
 * value into the service's package-visible fields. attach must run before get or injectMembers,
 * because both dereference the binding fields that attach sets.
 */
package com.google.android.libraries.bluetoothle.bluetooth.service;

import android.support.v4.content.LocalBroadcastManager;

import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code BluetoothAdapterWrapperService}s dependencies.
 */
public final class BluetoothAdapterWrapperService$$InjectAdapter extends Binding<BluetoothAdapterWrapperService>
    implements MembersInjector<BluetoothAdapterWrapperService>, Provider<BluetoothAdapterWrapperService> {
  /**
   * Stays null until attach resolves it.
   */
  private Binding<BluetoothAdapterWrapper> adapterWrapper;
  private Binding<LocalBroadcastManager> localBroadcastManager;

  public BluetoothAdapterWrapperService$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get builds a new service.
    super("com.google.android.libraries.bluetoothle.bluetooth.service.BluetoothAdapterWrapperService",
        "members/com.google.android.libraries.bluetoothle.bluetooth.service.BluetoothAdapterWrapperService",
        false, BluetoothAdapterWrapperService.class);
  }

  @Override
  public void attach(Linker linker) {
    adapterWrapper = (Binding<BluetoothAdapterWrapper>) linker.requestBinding(
        "com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper",
        BluetoothAdapterWrapperService.class, getClass().getClassLoader());
    localBroadcastManager = (Binding<LocalBroadcastManager>) linker.requestBinding(
        "android.support.v4.content.LocalBroadcastManager",
        BluetoothAdapterWrapperService.class, getClass().getClassLoader());
  }

  /**
   * Both bindings go into injectMembersBindings because they feed fields, not constructor
   * arguments. getBindings stays empty because the constructor takes none.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(adapterWrapper);
    injectMembersBindings.add(localBroadcastManager);
  }

  @Override
  public BluetoothAdapterWrapperService get() {
    BluetoothAdapterWrapperService result = new BluetoothAdapterWrapperService();
    // The no-argument constructor leaves both fields null, so the object is only usable after this
    // call.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BluetoothAdapterWrapperService object) {
    // Writes the fields directly, which works only because they are package-visible in the same
    // package.
    object.adapterWrapper = adapterWrapper.get();
    object.localBroadcastManager = localBroadcastManager.get();
  }
}
