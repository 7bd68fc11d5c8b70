package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

import com.google.android.libraries.bluetoothle.common.base.MorePreconditions;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.LinkedHashSet;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps track of the {@link com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperCallback}
 * objects, which should all be registered/unregistered on the main thread.
 */
@Singleton
public class BluetoothGattWrapperCallbackManager {
  /**
   * Insertion-ordered, so callbacks are visited in registration order, and registering the same
   * callback twice keeps only one entry.
   */
  private final Collection<BluetoothGattWrapperCallback> gattWrapperCallbacks = new LinkedHashSet<BluetoothGattWrapperCallback>();

  @Inject
  public BluetoothGattWrapperCallbackManager() {}

  /**
   * Registers a gatt wrapper callback for callbacks from wrappers.
   *
   * @param gattWrapperCallback The callback that wants to be informed of state changes in any GATT wrapper.
   */
  public void registerGattWrapperCallback(BluetoothGattWrapperCallback gattWrapperCallback) {
    // Every access runs on the main thread, so the unsynchronized set needs no locking.
    MorePreconditions.checkMainThread();
    Preconditions.checkNotNull(gattWrapperCallback);
    gattWrapperCallbacks.add(gattWrapperCallback);
  }

  /**
   * Unregisters a gatt wrapper callback from wrapper-wide update callbacks.
   *
   * @param gattWrapperCallback The callback to unregister.
   */
  public void unregisterGattWrapperCallback(BluetoothGattWrapperCallback gattWrapperCallback) {
    MorePreconditions.checkMainThread();
    // Removing a callback that was never registered, or null, leaves the set unchanged.
    gattWrapperCallbacks.remove(gattWrapperCallback);
  }

  /**
   * Gets the collection of callbacks.
   * @return the set of callbacks. Not to be modified.
   */
  public Collection<BluetoothGattWrapperCallback> getGattWrapperCallbacks() {
    MorePreconditions.checkMainThread();
    // A copy, so a callback may register or unregister while the forwarder iterates.
    return ImmutableList.copyOf(gattWrapperCallbacks);
  }
}
