/*
 * Accepts every scanned device, ignoring signal strength and scan record.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

import android.bluetooth.BluetoothDevice;

/**
 * Selects every Bluetooth device for {@link SetupPairFragment}.
 */
public class SetupPairAllSelector implements SetupPairFragment.Selector {
  @Override public boolean select(
      BluetoothDevice btDevice,
      int rssi,
      byte[] scanRecord) {
    return true;
  }
}
