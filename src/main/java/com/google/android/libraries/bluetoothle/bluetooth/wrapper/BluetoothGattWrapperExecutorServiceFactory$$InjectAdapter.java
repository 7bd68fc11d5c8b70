/*
 * Supplies BluetoothGattWrapperExecutorServiceFactory to the Dagger object graph by calling its
 * no-argument constructor.
 */
package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperExecutorServiceFactory}
 */
public final class BluetoothGattWrapperExecutorServiceFactory$$InjectAdapter
    extends Binding<BluetoothGattWrapperExecutorServiceFactory> implements Provider<BluetoothGattWrapperExecutorServiceFactory> {

  public BluetoothGattWrapperExecutorServiceFactory$$InjectAdapter() {
    // Unlike the manager bindings, the singleton flag is false here; the factory holds no state,
    // so separate instances behave the same.
    super(
        "com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperExecutorServiceFactory",
        "members/com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperExecutorServiceFactory",
        false,
        BluetoothGattWrapperExecutorServiceFactory.class);
  }

  @Override
  public BluetoothGattWrapperExecutorServiceFactory get() {
    // Nothing to inject: the factory's only constructor takes no arguments.
    return new BluetoothGattWrapperExecutorServiceFactory();
  }
}
