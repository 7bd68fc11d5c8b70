/*
 * Supplies BluetoothGattWrapperRequestObserverManager to the Dagger object graph by calling its
 * no-argument constructor.
 */
package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperRequestObserverManager}
 */
public final class BluetoothGattWrapperRequestObserverManager$$InjectAdapter
    extends Binding<BluetoothGattWrapperRequestObserverManager> implements Provider<BluetoothGattWrapperRequestObserverManager> {

  public BluetoothGattWrapperRequestObserverManager$$InjectAdapter() {
    // The true singleton flag lets the graph hand out one manager, so observers registered through
    // it are the same set that getGattWrapperRequestObservers returns to any other holder of the
    // manager.
    super(
        "com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperRequestObserverManager",
        "members/com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperRequestObserverManager",
        true,
        BluetoothGattWrapperRequestObserverManager.class);
  }

  @Override
  public BluetoothGattWrapperRequestObserverManager get() {
    return new BluetoothGattWrapperRequestObserverManager();
  }
}
