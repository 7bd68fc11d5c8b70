/*
 * Selector combining others with logical OR. It asks each selector in array order and stops at the
 * first that accepts, so later selectors are not called once one passes. An empty array accepts
 * nothing.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import android.bluetooth.BluetoothDevice;

import com.google.common.base.Preconditions;

/**
 * SetupPairFragment.Selector which passes if any of the Selectors passes.
 */
public class SetupPairUnionSelector implements SetupPairFragment.Selector {
  private final SetupPairFragment.Selector[] selectors;

  public SetupPairUnionSelector(SetupPairFragment.Selector[] selectors) {
    // The array reference is kept as given, not copied, so later changes to its elements change
    // what this selector accepts.
    this.selectors = Preconditions.checkNotNull(selectors);
  }

  @Override
  public boolean select(
      BluetoothDevice device, int rssi, byte[] scanRecord) {
    for (SetupPairFragment.Selector selector : selectors) {
      if (selector.select(device, rssi, scanRecord)) {
        return true;
      }
    }
    return false;
  }
}
