package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

import android.bluetooth.BluetoothAdapter;

import com.google.android.libraries.bluetoothle.common.base.MorePreconditions;

import java.util.Collection;
import java.util.LinkedHashSet;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Manager for {@link BluetoothAdapter.LeScanCallback} instances that receive the LE scan results
 * forwarded by {@link BluetoothAdapterWrapper}.
 */
@Singleton
public class BluetoothAdapterWrapperLeScanCallbackManager {
  /**
   * As a LinkedHashSet, it keeps one entry for a callback registered twice and forwards results in
   * registration order.
   */
  private final Collection<BluetoothAdapter.LeScanCallback> leScanCallbacks = new LinkedHashSet<>();

  @Inject
  public BluetoothAdapterWrapperLeScanCallbackManager() {
  }

  /**
   * Registers a callback to receive results of scans started through
   * {@link BluetoothAdapterWrapper#startLeScan()}.
   *
   * @param leScanCallback The callback to add
   */
  public void registerLeScanCallback(BluetoothAdapter.LeScanCallback leScanCallback) {
    MorePreconditions.checkMainThread();

    leScanCallbacks.add(leScanCallback);
  }

  /**
   * Unregisters a callback previously added with
   * {@link #registerLeScanCallback(BluetoothAdapter.LeScanCallback)}.
   *
   * @param leScanCallback The callback to remove
   */
  public void unregisterLeScanCallback(BluetoothAdapter.LeScanCallback leScanCallback) {
    MorePreconditions.checkMainThread();

    leScanCallbacks.remove(leScanCallback);
  }

  Collection<BluetoothAdapter.LeScanCallback> getLeScanCallbacks() {
    MorePreconditions.checkMainThread();

    // Returns the live set. Registering or unregistering from inside a forwarded onLeScan would
    // throw ConcurrentModificationException in the forwarding loop.
    return leScanCallbacks;
  }
}
