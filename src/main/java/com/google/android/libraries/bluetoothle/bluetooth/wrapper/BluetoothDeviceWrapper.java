/*
 * Wraps one Android BluetoothDevice and tracks the GATT connections opened on it in a map keyed by
 * BluetoothGatt, which also serves as the lock for every read and write. connectGattWrapper hands
 * a runnable to the adapter wrapper; when no GATT wrapper exists, that runnable enqueues a
 * connection step through the adapter. The step opens GATT with a callback forwarder that shares
 * the same map, then stores a new BluetoothGattWrapper under the next id. close notifies the
 * adapter, then closes every GATT wrapper and requires that each one has removed itself from the
 * map, as gattWrapperClosed does.
 */
package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.bluetooth.BluetoothGattStrings;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/** Wraps a BluetoothDevice. */
public class BluetoothDeviceWrapper {

  private static final String TAG = BluetoothDeviceWrapper.class.getSimpleName();

  /**
   * Keyed by the BluetoothGatt each wrapper was built from, in insertion order. The same instance
   * is handed to every BluetoothGattCallbackForwarder, so all access synchronizes on it.
   */
  private final Map<BluetoothGatt, BluetoothGattWrapper> gattWrappers = new LinkedHashMap<>();

  private final BluetoothDevice device;
  private final BluetoothAdapterWrapper adapterWrapper;
  private final Supplier<ExecutorService> gattWrapperExecutorServiceSupplier;
  private final long gattWrapperTimeoutMillis;
  private final BluetoothGattWrapperRequestObserverManager gattWrapperRequestObserverManager;
  private final BluetoothGattWrapperCallbackManager gattWrapperCallbackManager;

  /**
   * Id of the most recently created GATT wrapper, or 0 before the first connection. It only
   * changes under the map lock, and getGattWrapper looks the current wrapper up by it.
   */
  private long gattWrapperId = 0L;

  BluetoothDeviceWrapper(
      BluetoothDevice device,
      BluetoothAdapterWrapper adapterWrapper,
      long gattWrapperTimeoutMillis,
      Supplier<ExecutorService> gattWrapperExecutorServiceSupplier,
      BluetoothGattWrapperRequestObserverManager gattWrapperRequestObserverManager,
      BluetoothGattWrapperCallbackManager gattWrapperCallbackManager) {

    this.device = Preconditions.checkNotNull(device);
    this.adapterWrapper = Preconditions.checkNotNull(adapterWrapper);
    this.gattWrapperExecutorServiceSupplier =
        Preconditions.checkNotNull(gattWrapperExecutorServiceSupplier);
    this.gattWrapperTimeoutMillis = gattWrapperTimeoutMillis;
    this.gattWrapperRequestObserverManager =
        Preconditions.checkNotNull(gattWrapperRequestObserverManager);
    this.gattWrapperCallbackManager = Preconditions.checkNotNull(gattWrapperCallbackManager);
  }

  void close() {

    Log.vfmt(TAG, "close");

    // The finally block closes the GATT wrappers even if the adapter notification throws.
    try {

      adapterWrapper.deviceWrapperClosed(this);

    } finally {

      Collection<BluetoothGattWrapper> closeWrappers;

      synchronized (gattWrappers) {
        // Closing a wrapper may remove it from the map, so the loop runs over a snapshot taken
        // under the lock and makes the close calls without holding it.
        closeWrappers = new ArrayList<>(gattWrappers.values());
      }

      for (BluetoothGattWrapper gattWrapper : closeWrappers) {
        Log.wfmt(TAG, "Closing GATT connection: %s", gattWrapper);
        gattWrapper.close();
      }

      synchronized (gattWrappers) {
        // Throws if any closed wrapper is still mapped.
        Preconditions.checkState(gattWrappers.isEmpty());
      }
    }
  }

  public void connectGattWrapper(Context context, boolean autoConnect) {

    adapterWrapper.onConnectGattWrapper(
        new Runnable() {

          @Override
          public void run() {

            // Fast path: if a connection already exists, only confirm that the current id still
            // resolves, and skip queueing.
            synchronized (gattWrappers) {

              if (hasGattWrappers()) {
                checkGattWrapper();
                return;
              }
            }

            enqueueConnection(
                new Runnable() {

                  @Override
                  public void run() {

                    // Checked again because the queued step can run later, after another queued
                    // connect has already added a wrapper.
                    synchronized (gattWrappers) {

                      if (hasGattWrappers()) {

                        checkGattWrapper();

                      } else {

                        BluetoothGattCallbackForwarder gattCallbackForwarder =
                            new BluetoothGattCallbackForwarder(
                                gattWrappers, gattWrapperRequestObserverManager, gattWrapperCallbackManager);

                        ExecutorService executorService = gattWrapperExecutorServiceSupplier.get();

                        BluetoothGatt gatt =
                            device.connectGatt(context, autoConnect, gattCallbackForwarder);

                        // A null return from connectGatt fails here, before any id is used or
                        // anything is stored.
                        Preconditions.checkNotNull(gatt);

                        // Incremented before construction, so the first wrapper gets id 1 and one
                        // created after it is closed gets 2.
                        gattWrapperId++;

                        BluetoothGattWrapper gattWrapper =
                            new BluetoothGattWrapper(
                                gatt,
                                gattWrapperId,
                                BluetoothDeviceWrapper.this,
                                executorService,
                                gattCallbackForwarder,
                                gattWrapperTimeoutMillis);

                        // A freshly opened GATT connection must report STATE_CONNECTING, or the
                        // wrapper is never stored.
                        Preconditions.checkState(
                                gattWrapper.getGattConnectionState() == BluetoothProfile.STATE_CONNECTING ,
                            "Unexpected connection state: %s",
                            gattWrapper.getGattConnectionState());

                        BluetoothGattWrapper removedGattWrapper = gattWrappers.put(gatt, gattWrapper);

                        Preconditions.checkState(hasGattWrappers());
                        // Null means this BluetoothGatt was not already mapped, so no older
                        // wrapper was silently replaced.
                        Preconditions.checkState(removedGattWrapper == null);

                        Log.vfmt(TAG, "New gattWrapper: %s", gattWrapper);
                      }
                    }
                  }
                });
          }
        });
  }

  private void checkGattWrapper() {

    BluetoothGattWrapper gattWrapper = getGattWrapper();

    Preconditions.checkNotNull(gattWrapper);

    Log.vfmt(TAG, "Have gattWrapper: %s", gattWrapper);
  }

  void enqueueConnection(Runnable connect) {
    adapterWrapper.enqueueConnection(connect);
  }

  void nextConnection() {
    adapterWrapper.nextConnection();
  }

  public boolean hasGattWrappers() {
    synchronized (gattWrappers) {
      return !gattWrappers.isEmpty();
    }
  }

  public BluetoothGattWrapper getGattWrapper() {

    synchronized (gattWrappers) {
      // Only the wrapper with the latest id counts as current. If that one was closed, this throws
      // even when older wrappers remain in the map.
      return getGattWrapperById(gattWrapperId);
    }
  }

  public BluetoothGattWrapper getGattWrapperById(long id) {

    synchronized (gattWrappers) {

      for (BluetoothGattWrapper gattWrapper : gattWrappers.values()) {
        if (gattWrapper.getId() == id) {
          return gattWrapper;
        }
      }

      // Throws instead of returning null when the id is absent. The message includes the requested
      // id, the current id and the whole map.
      throw new IllegalStateException(
          String.format(
              "Could not find current gattWrapper: id=%s gattWrapperId=%s gattWrappers=%s",
              id, gattWrapperId, gattWrappers));
    }
  }

  public String getAddress() {
    return device.getAddress();
  }

  void gattWrapperClosed(BluetoothGattWrapper gattWrapper) {

    BluetoothGattWrapper removedGattWrapper;

    synchronized (gattWrappers) {
      // Removal is by the BluetoothGatt key. The check then requires that the mapped value was
      // this exact wrapper, so a missing or different entry throws.
      removedGattWrapper = gattWrappers.remove(gattWrapper.getGatt());
    }

    Preconditions.checkState(
        removedGattWrapper == gattWrapper,
        "removedGattWrapper=[%s] gattWrapper=[%s]",
        removedGattWrapper,
        gattWrapper);
  }

  @Override
  public String toString() {
    return BluetoothGattStrings.fromDevice(device);
  }
}
