/*
 * Selector that parses each scan record into an LeScanRecord and accepts the device only when that
 * record reports a Capicola device. The device and signal strength play no part.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import android.bluetooth.BluetoothDevice;

import com.google.googlex.pancetta.mobilehost.core.model.LeScanRecord;

import javax.inject.Inject;

/**
 * SetupPairFragment.Selector which only passes Capicola devices.
 */
public class SetupPairCapicolaSelector implements SetupPairFragment.Selector {
  @Inject public SetupPairCapicolaSelector() {}

  @Override public boolean select(
      BluetoothDevice unusedDevice, int unusedRssi, byte[] scanRecordBytes) {
    LeScanRecord scanRecord = new LeScanRecord(scanRecordBytes);
    return scanRecord.isCapicolaDevice();
  }
}
