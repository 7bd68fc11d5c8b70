/*
 * Gives Dagger the singleton BluetoothAdapterWrapperLeScanCallbackManager. The class has no
 * constructor arguments and no injected fields, so no attach or getDependencies is needed, and get
 * just calls the no-argument constructor.
 */
package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link BluetoothAdapterWrapperLeScanCallbackManager}.
 */
public final class BluetoothAdapterWrapperLeScanCallbackManager$$InjectAdapter extends Binding<BluetoothAdapterWrapperLeScanCallbackManager>
    implements Provider<BluetoothAdapterWrapperLeScanCallbackManager> {
  public BluetoothAdapterWrapperLeScanCallbackManager$$InjectAdapter() {
    // The true flag makes the binding a singleton, so all injection points share one callback set.
    super("com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapperLeScanCallbackManager",
        "members/com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapperLeScanCallbackManager", true,
        BluetoothAdapterWrapperLeScanCallbackManager.class);
  }

  @Override
  public BluetoothAdapterWrapperLeScanCallbackManager get() {
    BluetoothAdapterWrapperLeScanCallbackManager result = new BluetoothAdapterWrapperLeScanCallbackManager();
    return result;
  }
}
