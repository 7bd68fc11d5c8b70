package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.common.base.MorePreconditions;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Wrapper for {@link BluetoothAdapter}, notified about adapter state within
 * {@link com.google.android.libraries.bluetoothle.bluetooth.service.BluetoothAdapterWrapperService}.
 *
 * <p>This class acts as the root of a Bluetooth stack rooted at this instance of Bluetooth.
 *
 * <p>Only one LE scan is ever active at a time; results of scans started through
 * {@link #startLeScan()} are forwarded to every callback registered with
 * {@link BluetoothAdapterWrapperLeScanCallbackManager}. Before GATT connections, a short
 * pre-connection scan is run if none has completed since the adapter state last changed.
 *
 * <p>Most methods must be called from the main thread.
 */
@Singleton
public class BluetoothAdapterWrapper {
  private static final String TAG = BluetoothAdapterWrapper.class.getSimpleName();

  /**
   * The time to wait before stopping LE scanning when starting an LE scan to prime connections following
   * {@link #onConnectGattWrapper(Runnable)}.
   */
  private static final long ON_CONNECT_GATT_WRAPPER_COMPLETER_DELAY_MILLIS
      = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
      ? 3_000
      : 250;

  private final BluetoothAdapter adapter;
  private final long gattWrapperTimeoutMillis;
  private final Supplier<ExecutorService> gattWrapperExecutorServiceSupplier;
  private final BluetoothGattWrapperRequestObserverManager gattWrapperRequestObserverManager;
  private final BluetoothGattWrapperCallbackManager gattWrapperCallbackManager;
  private final BluetoothAdapterWrapperLeScanCallbackManager leScanCallbackManager;

  /**
   * refCount counts acquire() minus release() calls, and close() runs when it returns to 0.
   * connectionPermits stays within 0..1, so at most one queued connection runs at a time.
   */
  private int refCount;
  private int connectionPermits = 1;
  private final Deque<Runnable> connectionRunnables = new LinkedList<>();
  private final Map<String, BluetoothDeviceWrapper> deviceWrappers = new HashMap<>();
  /**
   * Created on the constructing thread, which checkMainThread requires to be the main thread, so
   * posted scan results and the stopper run there.
   */
  private final Handler handler = new Handler();

  private BluetoothAdapter.LeScanCallback leScanCallback;
  private final Object leScanCallbackLock = new Object();
  /**
   * Stops with the no-op callback used by the pre-connection scan; stopLeScan clears the tracked
   * callback either way.
   */
  private final Runnable leScanStopper = new Runnable() {
    @Override
    public void run() {
      stopLeScan(leScanNoopCallback);
    }
  };

  /**
   * The Bluetooth GATT wrappers to connect after the next LE scan completes.
   */
  private final Collection<Runnable> onConnectGattWrapperRunnables = new ArrayList<>();

  /**
   * Have we done an LE scan since the Bluetooth adapter last came up?
   */
  private boolean haveLeScanned;

  /**
   * {@link BluetoothAdapter.LeScanCallback} passed to {@link #adapter} by {@link #startLeScan()}.
   */
  private final BluetoothAdapter.LeScanCallback leScanBroadcastCallback = new BluetoothAdapter.LeScanCallback() {
    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
      // Results may arrive off the main thread; posting moves delivery to the main thread, where
      // getLeScanCallbacks must be called.
      handler.post(new Runnable() {
        @Override
        public void run() {
          for (BluetoothAdapter.LeScanCallback leScanCallback : leScanCallbackManager.getLeScanCallbacks()) {
            leScanCallback.onLeScan(device, rssi, scanRecord);
          }
        }
      });
    }
  };

  /**
   * A no-op {@link BluetoothAdapter.LeScanCallback} that is only used while preparing for connections following
   * {@link #onConnectGattWrapper(Runnable)}.
   */
  private final BluetoothAdapter.LeScanCallback leScanNoopCallback = new BluetoothAdapter.LeScanCallback() {
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
      // no-op
    }
  };

  @Inject
  public BluetoothAdapterWrapper(BluetoothAdapter adapter,
                                 @BluetoothGattWrapperTimeoutMillis long gattWrapperTimeoutMillis,
                                 @BluetoothGattWrapperExecutorServiceSupplier Supplier<ExecutorService> gattWrapperExecutorServiceSupplier,
                                 BluetoothGattWrapperRequestObserverManager gattWrapperRequestObserverManager,
                                 BluetoothGattWrapperCallbackManager gattWrapperCallbackManager,
                                 BluetoothAdapterWrapperLeScanCallbackManager leScanCallbackManager) {
    MorePreconditions.checkMainThread();

    this.adapter = Preconditions.checkNotNull(adapter);
    this.gattWrapperTimeoutMillis = gattWrapperTimeoutMillis;
    this.gattWrapperExecutorServiceSupplier = Preconditions.checkNotNull(gattWrapperExecutorServiceSupplier);
    this.gattWrapperRequestObserverManager = Preconditions.checkNotNull(gattWrapperRequestObserverManager);
    this.gattWrapperCallbackManager = Preconditions.checkNotNull(gattWrapperCallbackManager);
    this.leScanCallbackManager = Preconditions.checkNotNull(leScanCallbackManager);
  }

  /**
   * Acquires a reference to this instance of Bluetooth.
   */
  public void acquire() {
    MorePreconditions.checkMainThread();

    refCount++;
    Log.vfmt(TAG, "acquire: refCount=%s", refCount);
  }

  /**
   * Releases a reference from this instance of Bluetooth, closing it if it was held last.
   *
   * @throws IllegalStateException If release underflow occurs
   */
  public void release() {
    MorePreconditions.checkMainThread();

    // A release without a matching acquire fails and leaves refCount unchanged.
    Preconditions.checkState(refCount > 0, "release underflow: refCount=%s", refCount);
    refCount--;
    Log.vfmt(TAG, "release: refCount=%s", refCount);

    // The instance stays usable after the last release: a later acquire counts up again from 0.
    if (refCount == 0) {
      close();
    }
  }

  private void close() {
    Log.v(TAG, "close");

    // Stop receiving new LE scan results
    synchronized (leScanCallbackLock) {
      // Stops whichever callback started the current scan, so pending pre-connection runnables
      // also run here.
      if (isLeScanning()) {
        stopLeScan(leScanCallback);
      }
    }

    // Close device wrappers
    Collection<BluetoothDeviceWrapper> closeWrappers;
    // Copied so the lock is not held, nor the map iterated, while wrappers close. Each close must
    // remove its own entry, e.g. through deviceWrapperClosed, or the check below fails.
    synchronized (deviceWrappers) {
      closeWrappers = new ArrayList<>(deviceWrappers.values());
    }
    for (BluetoothDeviceWrapper deviceWrapper : closeWrappers) {
      Log.vfmt(TAG, "Closing device: %s", deviceWrapper);
      deviceWrapper.close();
    }
    synchronized (deviceWrappers) {
      Preconditions.checkState(deviceWrappers.isEmpty());
    }

    // We've successfully triggered closure of all child Bluetooth resources.
    Log.v(TAG, "closed");
  }

  /**
   * Invokes {@link BluetoothAdapter#getState()}.
   */
  public int getAdapterState() {
    int adapterState = adapter.getState();
    // Any state other than STATE_ON makes the next connection run a fresh pre-connection scan.
    if (adapterState != BluetoothAdapter.STATE_ON) {
      haveLeScanned = false;
    }
    return adapterState;
  }

  /**
   * Invokes {@link BluetoothAdapter#enable()}.
   */
  public boolean enable() {
    return adapter.enable();
  }

  /**
   * Invokes {@link BluetoothAdapter#disable()}.
   */
  public boolean disable() {
    return adapter.disable();
  }

  /**
   * Invokes {@link BluetoothAdapter#startDiscovery()}.
   */
  public boolean startDiscovery() {
    return adapter.startDiscovery();
  }

  /**
   * Invokes {@link BluetoothAdapter#cancelDiscovery()}.
   */
  public boolean cancelDiscovery() {
    return adapter.cancelDiscovery();
  }

  /**
   * Invokes {@link BluetoothAdapter#isDiscovering()}.
   */
  public boolean isDiscovering() {
    return adapter.isDiscovering();
  }

  /**
   * Does this Bluetooth adapter have an active LE scan?
   */
  public boolean isLeScanning() {
    synchronized (leScanCallbackLock) {
      return leScanCallback != null;
    }
  }

  /**
   * Invokes {@link BluetoothAdapter#startLeScan(BluetoothAdapter.LeScanCallback)} using
   * {@link #leScanBroadcastCallback}, forwarding any scan results to all registered
   * {@link BluetoothAdapter.LeScanCallback} instances.
   *
   * @return Was the LE scan successfully started?
   */
  public boolean startLeScan() {
    return startLeScan(leScanBroadcastCallback);
  }

  /**
   * Invokes {@link BluetoothAdapter#stopLeScan(BluetoothAdapter.LeScanCallback)} using
   * {@link #leScanBroadcastCallback}.
   */
  public void stopLeScan() {
    stopLeScan(leScanBroadcastCallback);
  }

  /**
   * Runs {@code runnable} right away if a connection permit is available, otherwise queues it
   * until {@link #nextConnection()} hands a permit over.
   *
   * @param runnable Runnable to run when there is no other connection
   */
  void enqueueConnection(Runnable runnable) {
    MorePreconditions.checkMainThread();

    // Example: A takes the permit (1 to 0) and runs, then B queues. A's nextConnection runs B with
    // the count still 0, and B's nextConnection finds the queue empty and restores 1.
    if (connectionPermits > 0) {
      connectionPermits--;
      Log.vfmt(TAG, "... acquired connection permit: connectionPermits=%s", connectionPermits);
      runnable.run();
    } else {
      Preconditions.checkState(connectionPermits == 0, "invalid connectionPermits=%s", connectionPermits);
      Log.v(TAG, "waiting for connection permit ...");
      connectionRunnables.addLast(runnable);
    }
  }

  /**
   * Passes the connection permit to the next queued connection, or releases it if none is waiting.
   */
  void nextConnection() {
    MorePreconditions.checkMainThread();

    // A waiting runnable inherits the current permit, so the count stays 0 on hand-off.
    Runnable runnable = connectionRunnables.pollFirst();
    if (runnable != null) {
      Log.vfmt(TAG, "reused connection permit: connectionPermits=%s", connectionPermits);
      Preconditions.checkState(connectionPermits >= 0 && connectionPermits < 1,
          "invalid connectionPermits=%s", connectionPermits);

      runnable.run();
    } else {
      connectionPermits++;
      Log.vfmt(TAG, "released connection permit: connectionPermits=%s", connectionPermits);
      Preconditions.checkState(connectionPermits > 0 && connectionPermits <= 1,
          "overflow connectionPermits=%s", connectionPermits);
    }
  }

  /**
   * Checks for remote device wrapper
   *
   * @return Does this Bluetooth adapter contain a wrapper for {@code address}?
   */
  public boolean hasRemoteDeviceWrapper(String address) {
    synchronized (deviceWrappers) {
      return deviceWrappers.containsKey(address);
    }
  }

  /**
   * Remote device wrapper access
   *
   * @return The remote-device wrapper for {@code address}
   */
  public BluetoothDeviceWrapper getRemoteDeviceWrapper(String address) {
    synchronized (deviceWrappers) {
      BluetoothDeviceWrapper deviceWrapper = deviceWrappers.get(address);
      if (deviceWrapper == null) {
        // getRemoteDevice throws IllegalArgumentException for an invalid address, leaving the map
        // unchanged.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        Preconditions.checkNotNull(device);

        deviceWrapper = new BluetoothDeviceWrapper(device, this, gattWrapperTimeoutMillis,
            gattWrapperExecutorServiceSupplier, gattWrapperRequestObserverManager, gattWrapperCallbackManager);

        // The map holds at most one wrapper per address; lookup and insert share the lock, so put
        // never replaces an entry.
        BluetoothDeviceWrapper removed = deviceWrappers.put(address, deviceWrapper);
        Preconditions.checkState(removed == null);
      }

      return deviceWrapper;
    }
  }

  /**
   * Runs {@code onConnectGattWrapperComplete} once an LE scan has completed, starting a
   * pre-connection scan if none has completed and none is running.
   */
  void onConnectGattWrapper(Runnable onConnectGattWrapperComplete) {
    MorePreconditions.checkMainThread();

    // haveLeScanned is cleared by onAdapterStateChange and by getAdapterState seeing a state other
    // than STATE_ON.
    if (haveLeScanned) {
      // If we've done a scan since getting here, there's no more we need to do to pre-connect
      onConnectGattWrapperComplete.run();
    } else {
      // This gatt wrapper still needs to run after an LE scan. Make sure at least one is initiated
      onConnectGattWrapperRunnables.add(onConnectGattWrapperComplete);

      // A scan already running, broadcast or pre-connection, runs the queued runnable when it
      // stops. No second scan is started, since startLeScan refuses while one is active.
      if (isLeScanning()) {
        Log.v(TAG, "onConnectGattWrapper: waiting for scan to complete");
      } else {
        Log.v(TAG, "onConnectGattWrapper: starting pre-connection scan");
        boolean scanStarted = startLeScan(leScanNoopCallback);
        if (!scanStarted) {
          Log.w(TAG, "onConnectGattWrapper: failed to start scan. Is BluetoothAdapter enabled?");
        }

        // Make sure we stop the pre-connection scan
        handler.postDelayed(leScanStopper, ON_CONNECT_GATT_WRAPPER_COMPLETER_DELAY_MILLIS);
      }
    }
  }

  /**
   * Notifies the adapter that the specified device wrapper has been closed.
   */
  void deviceWrapperClosed(BluetoothDeviceWrapper deviceWrapper) {
    synchronized (deviceWrappers) {
      // Requires the exact instance stored for that address; closing a wrapper that was never
      // stored or was already removed fails.
      BluetoothDeviceWrapper removedDeviceWrapper = deviceWrappers.remove(deviceWrapper.getAddress());
      Preconditions.checkState(removedDeviceWrapper == deviceWrapper);
    }
  }

  /**
   * Internal callback from the Bluetooth adapter service.
   */
  public void onAdapterStateChange(int previousState, int state) {
    Log.vfmt(TAG, "onAdapterStateChange: previousState=%s state=%s", previousState, state);
    // Any transition, including one to STATE_ON, makes the next connection scan first.
    haveLeScanned = false;
  }

  /**
   * Core implementation of {@link #startLeScan()} that starts an LE scan with any given callback
   * holding {@link #leScanCallbackLock}.
   *
   * @param callback Callback to notify with any LE scan results
   * @return Was the LE scan started?
   */
  private boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
    synchronized (leScanCallbackLock) {
      // Only one scan at a time: callers must stop the current one first or check isLeScanning.
      Preconditions.checkState(!isLeScanning(), "Already scanning!");

      // When the adapter is not on, returns false without setting leScanCallback, so isLeScanning
      // stays false.
      if (adapter.getState() != BluetoothAdapter.STATE_ON) {
        Log.wfmt(TAG, "adapter not on; state=%s", adapter.getState());
        return false;
      } else {
        boolean started = adapter.startLeScan(callback);
        if (started) {
          // Track callback
          leScanCallback = callback;
        } else {
          Log.w(TAG, "startLeScan returned false");
        }
        return started;
      }
    }
  }

  /**
   * Core implementation of {@link #stopLeScan()} that stops an LE scan with any given callback
   * holding {@link #leScanCallbackLock}.
   *
   * @param callback Callback on which any scan was started for stopping
   */
  private void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
    synchronized (leScanCallbackLock) {
      // Set only if a scan was actually running; stopping while idle still runs pending runnables
      // below.
      if (isLeScanning()) {
        // Record that a scan has completed
        haveLeScanned = true;
      }

      // Unregister from future LE scan callbacks
      leScanCallback = null;

      adapter.stopLeScan(callback);

      // Runs and clears all pending runnables on every stop, in insertion order.
      connectGattWrappers();
    }
  }

  /**
   * Runs any pending pre-connection runnables.
   */
  private void connectGattWrappers() {
    if (!onConnectGattWrapperRunnables.isEmpty()) {
      Log.vfmt(TAG, "connectGattWrappers: pending=%s", onConnectGattWrapperRunnables.size());

      for (Runnable runnable : onConnectGattWrapperRunnables) {
        runnable.run();
      }

      onConnectGattWrapperRunnables.clear();
    }
  }
}
