package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

import android.bluetooth.BluetoothDevice;

import com.google.googlex.pancetta.mobilehost.core.model.LeScanRecord;

/**
 * Selects only Capicola Bluetooth devices for {@link SetupPairFragment}, based on the scan record.
 */
public class SetupPairCapicolaSelector implements SetupPairFragment.Selector {
  /**
   * Decides from the raw advertisement bytes alone; the device and rssi are ignored.
   */
  @Override public boolean select(
      BluetoothDevice btDevice,
      int rssi,
      byte[] scanRecord) {
    final LeScanRecord leScanRecord = new LeScanRecord(scanRecord);
    return leScanRecord.isCapicolaDevice();
  }
}
