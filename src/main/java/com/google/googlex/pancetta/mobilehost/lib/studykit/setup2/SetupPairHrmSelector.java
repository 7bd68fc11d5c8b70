/*
 * Selector that accepts Hrm devices but rejects Capicola ones, judged only from the parsed scan
 * record.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import android.bluetooth.BluetoothDevice;

import com.google.googlex.pancetta.mobilehost.core.model.LeScanRecord;

import javax.inject.Inject;

/**
 * SetupPairFragment.Selector which only passes non-Capicola Hrm devices.
 */
public class SetupPairHrmSelector implements SetupPairFragment.Selector {
  @Inject public SetupPairHrmSelector() {}

  @Override public boolean select(
      BluetoothDevice unusedDevice, int unusedRssi, byte[] scanRecordBytes) {
    LeScanRecord scanRecord = new LeScanRecord(scanRecordBytes);
    // Capicola is checked first, so a record that reports both kinds is rejected here, while
    // SetupPairCapicolaSelector accepts it.
    if (scanRecord.isCapicolaDevice()) {
      return false;
    }
    return scanRecord.isHrmDevice();
  }
}
