/*
 * Injectable singleton that adds no members of its own and inherits all of its assigned-number
 * handling from MoreBluetoothAssignedNumbers.
 */
package com.google.googlex.pancetta.mobilehost.core.assignednumbers;

import com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.MoreBluetoothAssignedNumbers;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The assigned numbers for Pancetta Bluetooth GATT extensions.
 */

@Singleton
public class PancettaAssignedNumbers extends MoreBluetoothAssignedNumbers {

  @Inject
  public PancettaAssignedNumbers() {
    super();
  }
}
