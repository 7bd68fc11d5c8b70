/*
 * Drives a Bluetooth LE GATT connection for a device address from closed through connecting and
 * connected up to service discovery, and retries failed connects after a delay. connectGatt counts
 * an attempt and checks the adapter. It then either opens a new gatt, reopens a disconnected one,
 * waits on one in flight, or moves a connected one on to discovery. Results from the gatt wrapper
 * arrive through the two forwarding adapters and are split into Ok and Error hooks, whose boolean
 * tells whether work is still running. Errors go through gattFsmError, which asks
 * shouldRetryConnectGatt and then either disconnects or posts a delayed retryConnectGatt, which a
 * subclass must override. The per-address maps and the single retry handler are shared by every
 * device, connectGatt must run on the main thread, and onCreate should precede use while onDestroy
 * cancels retries.
 */
package com.google.android.libraries.bluetoothle.app;

import static com.google.android.libraries.bluetoothle.common.base.MorePreconditions.checkMainThread;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;

import com.google.android.libraries.bluetoothle.android.os.ParcelInt;
import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothDeviceWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattCharacteristicWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattDescriptorWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperCallback;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperRequestObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Context in which we can drive a {@link BluetoothGatt} connection thru all the steps up to and
 * including service discovery, i.e.: closed-&gt;connecting-&gt;connected-&gt;serviceDiscovery.
 *
 * <p>This context drives the FSM upwards, closed-&gt;connecting-&gt;connected-&gt;serviceDiscovery,
 * while a higher layer will drive read/write operations. For this reason, the default behavior for
 * things like {@link #onReadingCharacteristic} is to do nothing, and successful reads and writes
 * report that nothing is running.
 *
 * <p>Use {@link #getGattWrapperRequestObserver()} and {@link #getGattWrapperCallback()} to build a
 * {@link BluetoothGattWrapper}.
 *
 * <p>This class provides retry logic for connectGatt, and a set of bookends for all the operations
 * on underlying Android Bluetooth APIs.
 */
public abstract class BluetoothGattServiceDiscoveryContext {

  /**
   * The no-argument Handler binds to the Looper of the thread that builds this object, so posted
   * retries run on that thread. One handler serves every device address, which is why close()
   * cancels retries for all of them at once.
   */
  private final Handler retryConnectGattHandler = new Handler();

  // Attempt counters indexed by deviceAddress
  private Map<String, Integer> attemptCounters = new HashMap<>();

  // Elapsed realtime a connectGatt was initiated indexed by deviceAddress
  private Map<String, Long> connectStartElapsedRealtime = new HashMap<>();

  // Maximum time for a connect to fail, indexed by deviceAddress
  private Map<String, Long> maxConnectFailMillis = new HashMap<>();

  /**
   * Passed to BluetoothDeviceWrapper.connectGattWrapper whenever a new gatt connection is opened.
   */
  protected final Context context;
  protected final SystemClockWrapper systemClockWrapper;
  /**
   * Acquired in onCreate and released in onDestroy. It supplies the adapter state and the
   * per-address device wrappers.
   */
  protected final BluetoothAdapterWrapper adapterWrapper;
  /**
   * Compared with the per-address attempt count, which connectGatt increments before doing
   * anything else and which this class never clears. With 6, the first call stores 1 and a failure
   * retries because 1 < 6. The sixth call stores 6, and its failure stops because 6 < 6 is false.
   */
  private final int maxAttempts;
  /**
   * Built in the constructor from the runtime subclass name, so log lines name the concrete
   * context rather than this base class.
   */
  protected final String tag;

  /**
   * Forwards each request notification from the gatt wrapper to the overridable method of the same
   * name on this context. All of those methods do nothing by default.
   */
  private final BluetoothGattWrapperRequestObserver gattWrapperRequestObserver =
      new BluetoothGattWrapperRequestObserver() {
        @Override
        public void onClosing(BluetoothGattWrapper gattWrapper) {
          BluetoothGattServiceDiscoveryContext.this.onClosing(gattWrapper);
        }

        @Override
        public void onDisconnecting(BluetoothGattWrapper gattWrapper) {
          BluetoothGattServiceDiscoveryContext.this.onDisconnecting(gattWrapper);
        }

        @Override
        public void onDiscoveringServices(BluetoothGattWrapper gattWrapper) {
          BluetoothGattServiceDiscoveryContext.this.onDiscoveringServices(gattWrapper);
        }

        @Override
        public void onReadingCharacteristic(
            BluetoothGattWrapper gattWrapper,
            BluetoothGattCharacteristicWrapper characteristicWrapper) {
          BluetoothGattServiceDiscoveryContext.this.onReadingCharacteristic(
              gattWrapper, characteristicWrapper);
        }

        @Override
        public void onWritingCharacteristic(
            BluetoothGattWrapper gattWrapper,
            BluetoothGattCharacteristicWrapper characteristicWrapper) {
          BluetoothGattServiceDiscoveryContext.this.onWritingCharacteristic(
              gattWrapper, characteristicWrapper);
        }

        @Override
        public void onWritingDescriptor(
            BluetoothGattWrapper gattWrapper, BluetoothGattDescriptorWrapper descriptorWrapper) {
          BluetoothGattServiceDiscoveryContext.this.onWritingDescriptor(
              gattWrapper, descriptorWrapper);
        }
      };

  /**
   * Forwards each gatt wrapper callback to the matching method here. The boolean "running" results
   * of those methods are dropped at this point, so they matter only to subclasses that call them
   * directly.
   */
  private final BluetoothGattWrapperCallback gattWrapperCallback =
      new BluetoothGattWrapperCallback() {
        @Override
        public void onConnectionStateChange(
            BluetoothGattWrapper gattWrapper, int status, int newState) {
          BluetoothGattServiceDiscoveryContext.this.onConnectionStateChange(
              gattWrapper, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGattWrapper gattWrapper, int status) {
          BluetoothGattServiceDiscoveryContext.this.onServicesDiscovered(gattWrapper, status);
        }

        @Override
        public void onCharacteristicRead(
            BluetoothGattWrapper gattWrapper,
            BluetoothGattCharacteristicWrapper characteristicWrapper,
            int status) {
          BluetoothGattServiceDiscoveryContext.this.onCharacteristicRead(
              gattWrapper, characteristicWrapper, status);
        }

        @Override
        public void onCharacteristicWrite(
            BluetoothGattWrapper gattWrapper,
            BluetoothGattCharacteristicWrapper characteristicWrapper,
            int status) {
          BluetoothGattServiceDiscoveryContext.this.onCharacteristicWrite(
              gattWrapper, characteristicWrapper, status);
        }

        @Override
        public void onCharacteristicChanged(
            BluetoothGattWrapper gattWrapper,
            BluetoothGattCharacteristicWrapper characteristicWrapper) {
          BluetoothGattServiceDiscoveryContext.this.onCharacteristicChanged(
              gattWrapper, characteristicWrapper);
        }

        @Override
        public void onDescriptorRead(
            BluetoothGattWrapper gattWrapper,
            BluetoothGattDescriptorWrapper descriptorWrapper,
            int status) {
          BluetoothGattServiceDiscoveryContext.this.onDescriptorRead(
              gattWrapper, descriptorWrapper, status);
        }

        @Override
        public void onDescriptorWrite(
            BluetoothGattWrapper gattWrapper,
            BluetoothGattDescriptorWrapper descriptorWrapper,
            int status) {
          BluetoothGattServiceDiscoveryContext.this.onDescriptorWrite(
              gattWrapper, descriptorWrapper, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGattWrapper gattWrapper, int status) {
          BluetoothGattServiceDiscoveryContext.this.onReliableWriteCompleted(gattWrapper, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGattWrapper gattWrapper, int rssi, int status) {
          BluetoothGattServiceDiscoveryContext.this.onReadRemoteRssi(gattWrapper, rssi, status);
        }
      };

  public BluetoothGattServiceDiscoveryContext(
      Context context,
      BluetoothAdapterWrapper adapterWrapper,
      SystemClockWrapper systemClockWrapper,
      int maxAttempts) {
    // Reference arguments fail fast on null. maxAttempts is stored as given, and retryConnectGatt
    // checks it later.
    this.context = checkNotNull(context);
    this.adapterWrapper = checkNotNull(adapterWrapper);
    this.systemClockWrapper = checkNotNull(systemClockWrapper);
    this.maxAttempts = maxAttempts;

    StringBuilder sb = new StringBuilder();
    // getDeclaringClass is non-null only for a member class, so a nested subclass Foo inside Outer
    // gets the tag "Outer.Foo", and a top-level subclass gets just its simple name.
    Class<?> declaringClass = getClass().getDeclaringClass();
    if (declaringClass != null) {
      sb.append(declaringClass.getSimpleName()).append('.');
    }
    sb.append(getClass().getSimpleName());
    tag = sb.toString();
  }

  public BluetoothGattServiceDiscoveryContext(
      Context context,
      BluetoothAdapterWrapper adapterWrapper,
      SystemClockWrapper systemClockWrapper) {
    // Defaults to 6 connect attempts per device address.
    this(context, adapterWrapper, systemClockWrapper, 6);
  }

  /**
   * Returns the same instance on every call. It and getGattWrapperCallback are both needed to
   * build a BluetoothGattWrapper bound to this context.
   */
  public BluetoothGattWrapperRequestObserver getGattWrapperRequestObserver() {
    return gattWrapperRequestObserver;
  }

  public BluetoothGattWrapperCallback getGattWrapperCallback() {
    return gattWrapperCallback;
  }

  public void onCreate() {
    Log.v(tag, "onCreate");
    // Each acquire here is balanced by the release in onDestroy.
    adapterWrapper.acquire();
  }

  public void onDestroy() {
    Log.v(tag, "onDestroy");
    // Pending retries are cancelled before the adapter is released, so a retry cannot start
    // connectGatt against an adapter this context no longer holds.
    close();
    adapterWrapper.release();
  }

  /**
   * Returns the OK error state unless the adapter is not on and no retry is allowed. Connection
   * progress is otherwise reported later through the callbacks.
   */
  public BluetoothGattErrorState connectGatt(String deviceAddress) {
    checkMainThread();
    checkArgument(
        BluetoothAdapter.checkBluetoothAddress(deviceAddress),
        "Invalid BluetoothAddress: deviceAddress=[%s]",
        deviceAddress);
    // Counting happens first, so every call counts toward maxAttempts, including those from
    // retries and those that find the adapter off. It also resets the connect start time used by
    // onConnectionStateChangeError.
    onStartConnectGatt(deviceAddress);

    BluetoothGattErrorState gattErrorState = BluetoothGattErrorState.getOkInstance();

    int adapterState = adapterWrapper.getAdapterState();
    if (adapterState != BluetoothAdapter.STATE_ON) {
      Log.ifmt(
          tag, "connectGatt: BluetoothAdapter not enabled; " + "adapterState=%s", adapterState);
      // Error 10 carries the adapter state so the caller or a log can see it. getRetryDelayMillis
      // maps this code to a 5000 ms delay.
      final BluetoothGattErrorState adapterErrorState =
          new BluetoothGattErrorState(
              10,
              BluetoothGatt.GATT_FAILURE,
              ParcelInt.valueOf(adapterState));
      // No gatt wrapper exists yet, so null is passed. Only the attempt count and the error code
      // decide here.
      if (shouldRetryConnectGatt(deviceAddress, adapterErrorState.getGattFsmError(), null)) {
        Log.ifmt(
            tag,
            "connectGatt: attempts=%s gattErrorState=[%s] (retrying)",
            attemptCounters.get(deviceAddress),
            adapterErrorState);
        // A retry was scheduled, so gattErrorState stays OK and the caller is not told about the
        // disabled adapter.
        postRetryConnectGatt(deviceAddress, getRetryDelayMillis(adapterErrorState));
      } else {
        gattErrorState = adapterErrorState;
      }
    } else {
      final BluetoothDeviceWrapper deviceWrapper =
          adapterWrapper.getRemoteDeviceWrapper(deviceAddress);
      // With no gatt for this device, a new connection is opened.
      if (!deviceWrapper.hasGattWrappers()) {
        connectGattWrapper(deviceWrapper);
      } else {
        final BluetoothGattWrapper gattWrapper = deviceWrapper.getGattWrapper();
        final int gattConnectionState = gattWrapper.getGattConnectionState();
        switch (gattConnectionState) {
          // A gatt left disconnected is closed before a fresh one is opened, so the device does
          // not keep a stale gatt alongside the new one.
          case BluetoothProfile.STATE_DISCONNECTED:
            gattWrapper.close();
            connectGattWrapper(deviceWrapper);
            break;
          // A connect is already in flight. Its onConnectionStateChange will drive the next step,
          // so nothing is started here.
          case BluetoothProfile.STATE_CONNECTING:
            break;
          // Already connected, so it goes straight to service discovery.
          case BluetoothProfile.STATE_CONNECTED:
            gattFsm(gattWrapper);
            break;
          // A disconnect is in progress, and its connection-state callback will decide what
          // happens next.
          case BluetoothProfile.STATE_DISCONNECTING:
            break;
          // Any value outside the four BluetoothProfile connection states is treated as a broken
          // invariant.
          default:
            throw new IllegalStateException(
                String.format(
                    "Unexpected state: " + "gattConnectionState=[%s] gattWrapper=[%s]",
                    gattConnectionState, gattWrapper));
        }
      }
    }

    return gattErrorState;
  }

  protected void close() {
    // A null token removes every pending runnable and message on the handler, so retries for all
    // addresses are cancelled.
    retryConnectGattHandler.removeCallbacksAndMessages(null);
  }

  protected boolean shouldRetryConnectGatt(BluetoothGattWrapper gattWrapper, int gattFsmError) {
    // Uses the wrapper's own address, so the attempt count is looked up under the same key
    // connectGatt used.
    return shouldRetryConnectGatt(gattWrapper.getAddress(), gattFsmError, gattWrapper);
  }

  protected boolean shouldRetryConnectGatt(
      String deviceAddress, int gattFsmError, BluetoothGattWrapper gattWrapper) {
    // Allows a retry only while attempts < maxAttempts and the error is not 50. With maxAttempts 6
    // and 3 attempts, error 20 gives true and error 50 gives false. With 6 attempts, any error
    // gives false.
    boolean shouldRetry = false;
    int attempts = getAttempts(deviceAddress);
    // The count is only read here. Attempts are counted in onStartConnectGatt.
    shouldRetry = attempts < maxAttempts;
    if (!shouldRetry) {
      Log.wfmt(
          tag,
          "shouldRetryConnnectGatt: deviceAddress=[%s] attempts=%s " + "(no more retries)",
          deviceAddress,
          attempts);
    } else {
      switch (gattFsmError) {
          // This error is unrecoverable
        case 50:
          shouldRetry = false;
          Log.wfmt(
              tag,
              "shouldRetryConnnectGatt: deviceAddress=[%s] " + "irrecoverable BLE failure",
              deviceAddress);
          break;
      }
    }
    return shouldRetry;
  }

  private int getAttempts(String deviceAddress) {
    // An address never passed to connectGatt counts as 0 attempts.
    final Integer attemptsInteger = attemptCounters.get(deviceAddress);
    return (attemptsInteger != null ? attemptsInteger.intValue() : 0);
  }

  private void onStartConnectGatt(String deviceAddress) {
    int attempts = getAttempts(deviceAddress);
    // Increments the counter and overwrites the start time, so the failure duration measured later
    // is always from the most recent attempt.
    attemptCounters.put(deviceAddress, attempts + 1);
    long nowElapsedRealtime = systemClockWrapper.elapsedRealtime();
    connectStartElapsedRealtime.put(deviceAddress, nowElapsedRealtime);
  }

  /**
   * Calling close() first cancels every earlier retry on the shared handler, including retries for
   * other addresses, so at most one retry stays pending.
   */
  protected void postRetryConnectGatt(String deviceAddress, long retryDelayMillis) {
    Log.ifmt(
        tag,
        "retry: attempts=%s " + "retryDelayMillis=%s",
        attemptCounters.get(deviceAddress),
        retryDelayMillis);
    close();
    final Runnable retryRunnable = getRetryConnectGattRunnable(deviceAddress);
    retryConnectGattHandler.postDelayed(retryRunnable, retryDelayMillis);
  }

  /**
   * This is the {@link Runnable} which gets posted to the {@link #retryConnectGattHandler}.
   *
   * @param deviceAddress the address of the target device
   * @return a {@link Runnable} for retrying a connect operation against the given device
   */
  private Runnable getRetryConnectGattRunnable(final String deviceAddress) {
    // Captures the address so the delayed call retries the same device.
    return new Runnable() {
      @Override
      public void run() {
        retryConnectGatt(deviceAddress);
      }
    };
  }

  /**
   * This is the method which gets invoked after the scheduled number of milliseconds. Subclasses
   * must override it, e.g. to perform a new {@link #connectGatt(String)}.
   *
   * @param deviceAddress the address of the target device
   */
  protected void retryConnectGatt(String deviceAddress) {
    // With maxAttempts of 1 or less, no retry should ever be posted, so this fails with
    // IllegalStateException before the override check. An override typically calls
    // connectGatt(deviceAddress), which counts the new attempt.
    checkState(maxAttempts > 1, "retryConnectGatt: maxAttempts=%s", maxAttempts);
    throw new UnsupportedOperationException("Subclass must override!");
  }

  /**
   * Convenience method for when you don't want to think of how long to wait.
   *
   * <ul>
   *   <li>If the gattFsmError is 10, then delay 5 seconds.
   *   <li>Otherwise, delay 2 seconds.
   * </ul>
   */
  protected long getRetryDelayMillis(BluetoothGattErrorState gattErrorState) {
    // Adapter-disabled errors wait 5000 ms before retrying. Every other code, such as 20 or 50,
    // waits 2000 ms.
    return (gattErrorState.getGattFsmError() == 10 ? 5000L : 2000L);
  }

  /**
   * Returns null when the adapter has no device wrapper for the address or the device has no gatt.
   * Nothing is created, unlike connectGatt.
   */
  public BluetoothGattWrapper getGattWrapper(String deviceAddress) {
    BluetoothGattWrapper gattWrapper = null;
    if (adapterWrapper.hasRemoteDeviceWrapper(deviceAddress)) {
      final BluetoothDeviceWrapper deviceWrapper =
          adapterWrapper.getRemoteDeviceWrapper(deviceAddress);
      if (deviceWrapper.hasGattWrappers()) {
        gattWrapper = deviceWrapper.getGattWrapper();
      }
    }
    return gattWrapper;
  }

  /**
   * Hook with no default behavior. Subclasses may override it to react before a gatt is closed.
   */
  protected void onClosing(BluetoothGattWrapper gattWrapper) {}

  /**
   * Hook with no default behavior, called before a disconnect is requested.
   */
  protected void onDisconnecting(BluetoothGattWrapper gattWrapper) {}

  //
  // onConnectionStateChange
  //

  protected boolean onConnectionStateChange(
      BluetoothGattWrapper gattWrapper, int status, int newState) {
    // Only GATT_SUCCESS together with STATE_CONNECTED counts as success. GATT_SUCCESS with
    // STATE_DISCONNECTED, or any failing status, takes the error path.
    boolean isRunning = false;
    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
      isRunning = onConnectionStateChangeOk(gattWrapper);
    } else {
      isRunning = onConnectionStateChangeError(gattWrapper, status, newState);
    }
    return isRunning;
  }

  protected boolean onConnectionStateChangeOk(BluetoothGattWrapper gattWrapper) {
    // Once connected, the same routine that connectGatt uses starts service discovery.
    return gattFsm(gattWrapper);
  }

  protected boolean onConnectionStateChangeError(
      final BluetoothGattWrapper gattWrapper, int status, int newState) {
    // The address keys the timing maps and the attempt counter written by connectGatt.
    final String deviceAddress = gattWrapper.getAddress();

    // Compute max connect fail time
    Long startElapsedRealtime = connectStartElapsedRealtime.get(deviceAddress);
    Long lastMaxConnectFailMillis = maxConnectFailMillis.get(deviceAddress);
    if (startElapsedRealtime != null) {
      // For example, a start time of 1000 and a current time of 1080 give 80 ms. If the stored
      // maximum was 60, 80 replaces it, while a stored 120 would be kept.
      long connectFailMillis = systemClockWrapper.elapsedRealtime() - startElapsedRealtime;
      final boolean writeMax =
          (lastMaxConnectFailMillis == null || connectFailMillis > lastMaxConnectFailMillis);
      if (writeMax) {
        lastMaxConnectFailMillis = connectFailMillis;
        maxConnectFailMillis.put(deviceAddress, connectFailMillis);
      }
    }

    // The base shouldRetryConnectGatt treats only code 50 specially, so with code 20 the attempt
    // count alone decides.
    boolean retry = shouldRetryConnectGatt(gattWrapper, 20);
    boolean isRunning = false;
    if (retry) {
      isRunning = true;
      // Running stays true while a retry is pending. The delay is fixed at 2000 ms here rather
      // than taken from getRetryDelayMillis.
      postRetryConnectGatt(deviceAddress, 2000L);
    } else {
      // A connect that always fails within 100ms is treated as unrecoverable
      final boolean irrecoverableConnect =
          (lastMaxConnectFailMillis != null && lastMaxConnectFailMillis <= 100L);
      // The error becomes 50 if every failure since timing began ended within 100 ms. Failures of
      // 40, 70 and 90 ms give a maximum of 90, so the code is 50, but one failure of 300 ms makes
      // it 20 with newState attached.
      final BluetoothGattErrorState gattErrorState;
      if (irrecoverableConnect) {
        gattErrorState =
            new BluetoothGattErrorState(50, status);
      } else {
        gattErrorState =
            new BluetoothGattErrorState(
                20, status, ParcelInt.valueOf(newState));
      }
      // Timing state is cleared so the next connect cycle measures afresh. The attempt counter is
      // left as is.
      connectStartElapsedRealtime.remove(deviceAddress);
      maxConnectFailMillis.remove(deviceAddress);
      // The attempts are unchanged since the check above, so the base shouldRetryConnectGatt again
      // refuses, and this returns false after logging.
      isRunning = gattFsmError(gattWrapper, gattErrorState);
    }

    return isRunning;
  }

  //
  // onDiscoveringServices
  //

  protected void onDiscoveringServices(BluetoothGattWrapper gattWrapper) {}

  //
  // onServicesDiscovered
  //

  protected boolean onServicesDiscovered(BluetoothGattWrapper gattWrapper, int status) {
    boolean isRunning = false;
    if (status == BluetoothGatt.GATT_SUCCESS) {
      isRunning = onServicesDiscoveredOk(gattWrapper);
    } else {
      isRunning = onServicesDiscoveredError(gattWrapper, status);
    }
    return isRunning;
  }

  protected boolean onServicesDiscoveredOk(BluetoothGattWrapper gattWrapper) {
    // Called after discovery finishes. gattFsm returns false once the wrapper reports discovery
    // successful, so nothing more runs at this layer.
    return gattFsm(gattWrapper);
  }

  protected boolean onServicesDiscoveredError(BluetoothGattWrapper gattWrapper, int status) {
    // Discovery failure is reported as code 50, which the base shouldRetryConnectGatt never
    // retries, so by default this ends with false.
    return gattFsmError(gattWrapper, new BluetoothGattErrorState(50, status));
  }

  //
  // onReadingCharacteristic
  //

  protected void onReadingCharacteristic(
      BluetoothGattWrapper gattWrapper, BluetoothGattCharacteristicWrapper characteristicWrapper) {}

  //
  // onCharacteristicRead()
  //

  protected boolean onCharacteristicRead(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper characteristicWrapper,
      int status) {
    // Dispatches on status alone. The Ok and Error hooks below decide the running result.
    boolean isRunning = false;
    if (status == BluetoothGatt.GATT_SUCCESS) {
      isRunning = onCharacteristicReadOk(gattWrapper, characteristicWrapper);
    } else {
      isRunning = onCharacteristicReadError(gattWrapper, characteristicWrapper, status);
    }
    return isRunning;
  }

  protected boolean onCharacteristicReadOk(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper characteristicWrapper) {
    // Reads are driven by a higher layer, so a successful read leaves nothing running here.
    return false;
  }

  protected boolean onCharacteristicReadError(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper characteristicWrapper,
      int status) {
    // A failed read reports code 22 with the characteristic UUID. The retry rules can still
    // reconnect the gatt if attempts remain.
    return gattFsmError(
        gattWrapper,
        new BluetoothGattErrorState(
            22,
            status,
            new ParcelUuid(characteristicWrapper.getUuid())));
  }

  //
  // onWritingCharacteristic
  //

  protected void onWritingCharacteristic(
      BluetoothGattWrapper gattWrapper, BluetoothGattCharacteristicWrapper characteristicWrapper) {}

  //
  // onCharacteristicWrite
  //

  protected boolean onCharacteristicWrite(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper characteristicWrapper,
      int status) {
    // Same split as reads: success goes to the Ok hook, and any other status goes to the error
    // hook.
    boolean isRunning = false;
    if (status == BluetoothGatt.GATT_SUCCESS) {
      isRunning = onCharacteristicWriteOk(gattWrapper, characteristicWrapper);
    } else {
      isRunning = onCharacteristicWriteError(gattWrapper, characteristicWrapper, status);
    }
    return isRunning;
  }

  protected boolean onCharacteristicWriteOk(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper characteristicWrapper) {
    // Nothing runs at this layer after a successful write.
    return false;
  }

  protected boolean onCharacteristicWriteError(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper characteristicWrapper,
      int status) {
    // A failed characteristic write reports code 23 with the characteristic UUID.
    return gattFsmError(
        gattWrapper,
        new BluetoothGattErrorState(
            23,
            status,
            new ParcelUuid(characteristicWrapper.getUuid())));
  }

  //
  // onCharacteristicChanged
  //

  protected boolean onCharacteristicChanged(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper characteristicWrapper) {
    // Notifications are ignored by default and report nothing running.
    return false;
  }

  //
  // onDescriptorRead
  //

  protected boolean onDescriptorRead(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattDescriptorWrapper descriptorWrapper,
      int status) {
    // Success is dispatched to the Ok hook and any other status to the error hook, matching the
    // characteristic handlers.
    boolean isRunning = false;
    if (status == BluetoothGatt.GATT_SUCCESS) {
      isRunning = onDescriptorReadOk(gattWrapper, descriptorWrapper);
    } else {
      isRunning = onDescriptorReadError(gattWrapper, descriptorWrapper, status);
    }
    return isRunning;
  }

  protected boolean onDescriptorReadOk(
      BluetoothGattWrapper gattWrapper, BluetoothGattDescriptorWrapper descriptorWrapper) {
    // Nothing runs at this layer after a descriptor read.
    return false;
  }

  protected boolean onDescriptorReadError(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattDescriptorWrapper descriptorWrapper,
      int status) {
    // A failed descriptor read reports code 24 with the descriptor UUID.
    return gattFsmError(
        gattWrapper,
        new BluetoothGattErrorState(
            24,
            status,
            new ParcelUuid(descriptorWrapper.getUuid())));
  }

  //
  // onWritingDescriptor
  //

  protected void onWritingDescriptor(
      BluetoothGattWrapper gattWrapper, BluetoothGattDescriptorWrapper descriptorWrapper) {}

  //
  // onDescriptorWrite
  //

  protected boolean onDescriptorWrite(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattDescriptorWrapper descriptorWrapper,
      int status) {
    // Descriptor writes are split the same way as descriptor reads.
    boolean isRunning = false;
    if (status == BluetoothGatt.GATT_SUCCESS) {
      isRunning = onDescriptorWriteOk(gattWrapper, descriptorWrapper);
    } else {
      isRunning = onDescriptorWriteError(gattWrapper, descriptorWrapper, status);
    }
    return isRunning;
  }

  protected boolean onDescriptorWriteOk(
      BluetoothGattWrapper gattWrapper, BluetoothGattDescriptorWrapper descriptorWrapper) {
    // Nothing runs at this layer after a descriptor write.
    return false;
  }

  protected boolean onDescriptorWriteError(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattDescriptorWrapper descriptorWrapper,
      int status) {
    // A failed descriptor write reports code 25 with the descriptor UUID.
    return gattFsmError(
        gattWrapper,
        new BluetoothGattErrorState(
            25,
            status,
            new ParcelUuid(descriptorWrapper.getUuid())));
  }

  //
  // onReliableWriteCompleted
  //

  protected boolean onReliableWriteCompleted(BluetoothGattWrapper gattWrapper, int status) {
    // Reliable-write completion is dispatched on status alone, with no attribute to report.
    boolean isRunning = false;
    if (status == BluetoothGatt.GATT_SUCCESS) {
      isRunning = onReliableWriteCompletedOk(gattWrapper);
    } else {
      isRunning = onReliableWriteCompletedError(gattWrapper, status);
    }
    return isRunning;
  }

  protected boolean onReliableWriteCompletedOk(BluetoothGattWrapper gattWrapper) {
    // Nothing runs at this layer after a successful reliable write.
    return false;
  }

  protected boolean onReliableWriteCompletedError(BluetoothGattWrapper gattWrapper, int status) {
    // A failed reliable write reports code 26 with only the status.
    return gattFsmError(
        gattWrapper,
        new BluetoothGattErrorState(
            26, status));
  }

  //
  // onReadRemoteRssi
  //

  protected boolean onReadRemoteRssi(BluetoothGattWrapper gattWrapper, int rssi, int status) {
    // An RSSI read is dispatched on status. The rssi value is passed to both hooks.
    boolean isRunning = false;
    if (status == BluetoothGatt.GATT_SUCCESS) {
      isRunning = onReadRemoteRssiOk(gattWrapper, rssi);
    } else {
      isRunning = onReadRemoteRssiError(gattWrapper, rssi, status);
    }
    return isRunning;
  }

  protected boolean onReadRemoteRssiOk(BluetoothGattWrapper gattWrapper, int rssi) {
    // A successful RSSI read leaves nothing running at this layer.
    return false;
  }

  protected boolean onReadRemoteRssiError(BluetoothGattWrapper gattWrapper, int rssi, int status) {
    // A failed RSSI read reports code 27 and keeps the rssi value in the error state.
    return gattFsmError(
        gattWrapper,
        new BluetoothGattErrorState(
            27, status, ParcelInt.valueOf(rssi)));
  }

  /**
   * Drives service discovery on a connected gatt.
   *
   * <p>Starts service discovery unless it is in progress or was {@link
   * BluetoothGattWrapper#getGattServiceDiscoverySuccessful() successful} in the past.
   *
   * <p>Returns false only if service discovery already succeeded.
   */
  protected boolean gattFsm(BluetoothGattWrapper gattWrapper) {
    // Defaults to true, which covers both a discovery started just now and one already in
    // progress.
    boolean isRunning = true;
    final int gattConnectionState = gattWrapper.getGattConnectionState();
    // Callers must only use this on a connected gatt. connectGatt and onConnectionStateChangeOk
    // both reach it only in that state.
    checkState(
        gattConnectionState == BluetoothProfile.STATE_CONNECTED, "gattFsm: gattWrapper=[%s]", gattWrapper);
    if (!gattWrapper.getGattServiceDiscoveryInProgress()) {
      if (!gattWrapper.getGattServiceDiscoverySuccessful()) {
        gattWrapper.discoverServices();
      } else {
        isRunning = false;
      }
    }
    return isRunning;
  }

  protected boolean gattFsmError(BluetoothGattWrapper gattWrapper, BluetoothGattErrorState gattErrorState) {
    // Returns true while recovery is under way, either a disconnect or a scheduled retry, and
    // false once retries are refused.
    boolean isRunning = true;
    Log.wfmt(
        tag,
        "gattFsmError: gattWrapper=[%s] " + "gattErrorState=[%s]",
        gattWrapper,
        gattErrorState);
    // The error code matters here because the base rules never retry code 50.
    boolean retry = shouldRetryConnectGatt(gattWrapper, gattErrorState.getGattFsmError());
    if (retry) {
      final int gattConnectionState = gattWrapper.getGattConnectionState();
      // A connected gatt is disconnected rather than retried at once. The resulting
      // connection-state change goes through onConnectionStateChangeError, which can post the
      // retry.
      if (gattConnectionState == BluetoothProfile.STATE_CONNECTED) {
        gattWrapper.disconnect();
      } else {
        // Not connected, so the reconnect is scheduled directly after the fixed 2000 ms delay.
        postRetryConnectGatt(gattWrapper.getAddress(), 2000L);
      }
    } else {
      // No retries remain or the error is unrecoverable, so this layer stops and the caller sees
      // nothing running.
      isRunning = false;
    }
    return isRunning;
  }

  //
  // Utility
  //

  private void connectGattWrapper(BluetoothDeviceWrapper deviceWrapper) {
    Log.vfmt(tag, "connectGattWrapper: deviceWrapper=[%s]", deviceWrapper);
    // Opens a new gatt on the device with the stored Context, passing false as the flag, as
    // connectGatt does for both first connects and reconnects.
    deviceWrapper.connectGattWrapper(context, false);
  }
}
