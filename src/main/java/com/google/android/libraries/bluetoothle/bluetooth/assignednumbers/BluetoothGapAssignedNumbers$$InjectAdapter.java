/*
 * Dagger binding supplying BluetoothGapAssignedNumbers; get() calls the no-argument constructor
 * directly, as there are no dependencies to inject.
 */
package com.google.android.libraries.bluetoothle.bluetooth.assignednumbers;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class BluetoothGapAssignedNumbers$$InjectAdapter extends Binding<BluetoothGapAssignedNumbers> implements Provider<BluetoothGapAssignedNumbers> {
  public BluetoothGapAssignedNumbers$$InjectAdapter() {
    // False marks the binding non-singleton, so Dagger caches nothing and each get() makes a new
    // instance.
    super("com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.BluetoothGapAssignedNumbers", "members/com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.BluetoothGapAssignedNumbers", false, BluetoothGapAssignedNumbers.class);
  }

   @Override public BluetoothGapAssignedNumbers get() {
    BluetoothGapAssignedNumbers result = new BluetoothGapAssignedNumbers();
    return result;
  }

}
