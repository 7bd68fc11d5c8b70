/*
 * Supplies BluetoothGattWrapperCallbackManager to the Dagger object graph by calling its
 * no-argument constructor.
 */
package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperCallbackManager}
 */
public final class BluetoothGattWrapperCallbackManager$$InjectAdapter
    extends Binding<BluetoothGattWrapperCallbackManager> implements Provider<BluetoothGattWrapperCallbackManager> {

  public BluetoothGattWrapperCallbackManager$$InjectAdapter() {
    // Provide key, members-injection key, singleton flag and requiring class; true lets the graph
    // reuse one manager, so every register and read call shares the same callback set.
    super(
        "com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperCallbackManager",
        "members/com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperCallbackManager",
        true,
        BluetoothGattWrapperCallbackManager.class);
  }

  @Override
  public BluetoothGattWrapperCallbackManager get() {
    return new BluetoothGattWrapperCallbackManager();
  }
}
