/*
 * Selector that accepts every scanned device, ignoring the device, signal strength and scan
 * record.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import android.bluetooth.BluetoothDevice;

import javax.inject.Inject;

/**
 * SetupPairFragment.Selector which passes everything.
 */
public class SetupPairAllSelector implements SetupPairFragment.Selector {
  @Inject public SetupPairAllSelector() {}

  @Override public boolean select(
      BluetoothDevice unusedDevice, int unusedRssi,
      byte[] unusedScanRecord) {
    // Inside a SetupPairUnionSelector, this makes the union accept every device.
    return true;
  }
}
