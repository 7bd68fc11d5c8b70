package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

import com.google.android.libraries.bluetoothle.common.base.MorePreconditions;
import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.LinkedHashSet;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps track of the {@link com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperRequestObserver}
 * objects, which should all be registered/unregistered on the main thread.
 */
@Singleton
public class BluetoothGattWrapperRequestObserverManager {
  /**
   * Insertion-ordered, so observers are visited in registration order, and duplicates are stored
   * only once.
   */
  private final Collection<BluetoothGattWrapperRequestObserver> gattWrapperRequestObservers = new LinkedHashSet<BluetoothGattWrapperRequestObserver>();

  @Inject
  public BluetoothGattWrapperRequestObserverManager() {}

  /**
   * Registers a gatt wrapper request observer for callbacks from wrappers.
   *
   * @param gattWrapperRequestObserver The request observer that wants to be informed of state changes in any GATT wrapper.
   */
  public void registerGattWrapperRequestObserver(BluetoothGattWrapperRequestObserver gattWrapperRequestObserver) {
    // Register, unregister and get all check the main thread, and this is what lets the plain set
    // go without synchronization.
    MorePreconditions.checkMainThread();
    Preconditions.checkNotNull(gattWrapperRequestObserver);
    gattWrapperRequestObservers.add(gattWrapperRequestObserver);
  }

  /**
   * Unregisters a gatt wrapper request observer from wrapper-wide update callbacks.
   *
   * @param gattWrapperRequestObserver The request observer to unregister.
   */
  public void unregisterGattWrapperRequestObserver(BluetoothGattWrapperRequestObserver gattWrapperRequestObserver) {
    MorePreconditions.checkMainThread();
    // Unregistering an observer that is not present is a no-op.
    gattWrapperRequestObservers.remove(gattWrapperRequestObserver);
  }

  /**
   * Gets the collection of request observers.
   * @return the set of request observers. Not to be modified.
   */
  public Collection<BluetoothGattWrapperRequestObserver> getGattWrapperRequestObservers() {
    MorePreconditions.checkMainThread();
    // This is the live set, so iterating it while registering or unregistering an observer breaks
    // the iteration.
    return gattWrapperRequestObservers;
  }
}
