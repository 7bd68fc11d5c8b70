/*
 * Stateless type whose @Inject constructor lets Dagger create it on demand.
 */
package com.google.android.libraries.bluetoothle.bluetooth.assignednumbers;

import javax.inject.Inject;

public class BluetoothGapAssignedNumbers {

  @Inject
  public BluetoothGapAssignedNumbers() {}
}
