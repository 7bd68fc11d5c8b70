/*
 * Dagger binding for MoreBluetoothAssignedNumbers that hands out instances through its no-argument
 * constructor.
 */
package com.google.android.libraries.bluetoothle.bluetooth.assignednumbers;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class MoreBluetoothAssignedNumbers$$InjectAdapter extends Binding<MoreBluetoothAssignedNumbers> implements Provider<MoreBluetoothAssignedNumbers> {

  public MoreBluetoothAssignedNumbers$$InjectAdapter() {
    // The class is registered under its provide key and its members key, with the singleton flag
    // set to true.
    super("com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.MoreBluetoothAssignedNumbers", "members/com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.MoreBluetoothAssignedNumbers", true, MoreBluetoothAssignedNumbers.class);
  }

  @Override
  public MoreBluetoothAssignedNumbers get() {
    // The class has no injected fields, so a plain constructor call is enough here.
    MoreBluetoothAssignedNumbers result = new MoreBluetoothAssignedNumbers();
    return result;
  }

}
