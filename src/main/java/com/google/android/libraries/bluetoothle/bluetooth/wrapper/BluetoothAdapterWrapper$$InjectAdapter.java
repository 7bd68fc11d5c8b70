/*
 * Builds the singleton BluetoothAdapterWrapper for Dagger through constructor injection. attach
 * resolves six bindings by key, and getDependencies lists all of them as get-time dependencies.
 * get then calls each binding once and passes the values to the constructor. attach must run
 * before get, since get dereferences every binding field.
 */
package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

import android.bluetooth.BluetoothAdapter;

import com.google.common.base.Supplier;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

/**
 * A binding for {@link BluetoothAdapterWrapper}.
 */
public final class BluetoothAdapterWrapper$$InjectAdapter extends Binding<BluetoothAdapterWrapper> implements Provider<BluetoothAdapterWrapper> {
  private Binding<BluetoothAdapter> adapter;
  /**
   * Holds a boxed Long; get unboxes it, so a null value would throw NullPointerException.
   */
  private Binding<Long> gattWrapperTimeoutMillis;
  private Binding<Supplier<ExecutorService>> gattWrapperExecutorServiceSupplier;
  private Binding<BluetoothGattWrapperRequestObserverManager> gattWrapperRequestObserverManager;
  private Binding<BluetoothGattWrapperCallbackManager> gattWrapperCallbackManager;
  private Binding<BluetoothAdapterWrapperLeScanCallbackManager> leScanCallbackManager;

  public BluetoothAdapterWrapper$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching @Singleton on the class, so every
    // injection point shares one wrapper.
    super("com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper",
      "members/com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper", true,
      BluetoothAdapterWrapper.class);
  }

  @Override
  public void attach(Linker linker) {
    adapter = (Binding<BluetoothAdapter>) linker.requestBinding("android.bluetooth.BluetoothAdapter",
      BluetoothAdapterWrapper.class, getClass().getClassLoader());
    // The key carries the BluetoothGattWrapperTimeoutMillis qualifier before the type. Only a Long
    // provided under that qualifier matches; a plain Long binding does not.
    gattWrapperTimeoutMillis = (Binding<Long>) linker.requestBinding(
      "@com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperTimeoutMillis()/java.lang.Long",
      BluetoothAdapterWrapper.class, getClass().getClassLoader());
    // The qualified key includes the full generic type, so the provider must bind exactly
    // Supplier<ExecutorService> under the BluetoothGattWrapperExecutorServiceSupplier qualifier.
    gattWrapperExecutorServiceSupplier = (Binding<Supplier<ExecutorService>>) linker.requestBinding(
        "@com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperExecutorServiceSupplier()/com.google.common.base.Supplier<java.util.concurrent.ExecutorService>",
        BluetoothAdapterWrapper.class, getClass().getClassLoader());
    gattWrapperRequestObserverManager = (Binding<BluetoothGattWrapperRequestObserverManager>) linker.requestBinding(
        "com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperRequestObserverManager",
        BluetoothAdapterWrapper.class, getClass().getClassLoader());
    gattWrapperCallbackManager = (Binding<BluetoothGattWrapperCallbackManager>) linker.requestBinding(
        "com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperCallbackManager",
        BluetoothAdapterWrapper.class, getClass().getClassLoader());
    leScanCallbackManager = (Binding<BluetoothAdapterWrapperLeScanCallbackManager>) linker.requestBinding(
      "com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapperLeScanCallbackManager",
      BluetoothAdapterWrapper.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(adapter);
    getBindings.add(gattWrapperTimeoutMillis);
    getBindings.add(gattWrapperExecutorServiceSupplier);
    getBindings.add(gattWrapperRequestObserverManager);
    getBindings.add(gattWrapperCallbackManager);
    getBindings.add(leScanCallbackManager);
  }

  @Override
  public BluetoothAdapterWrapper get() {
    // Argument order must match the @Inject constructor. That constructor calls
    // MorePreconditions.checkMainThread and null-checks each object argument, so a null from any
    // binding fails here.
    BluetoothAdapterWrapper result = new BluetoothAdapterWrapper(adapter.get(), gattWrapperTimeoutMillis.get(),
        gattWrapperExecutorServiceSupplier.get(), gattWrapperRequestObserverManager.get(),
        gattWrapperCallbackManager.get(), leScanCallbackManager.get());
    return result;
  }
}
