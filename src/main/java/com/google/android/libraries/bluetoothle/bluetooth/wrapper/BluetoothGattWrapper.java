/*
 * Serializes GATT operations on a wrapped BluetoothGatt and copies successful results into the
 * gatt object's own service database. Each queued request runs a Callable on executorService that
 * blocks on the single-permit requestPermit. It then posts the real GATT call to handler, records
 * a request counter in a pending list or per-key map, and may schedule a timeout. Results come
 * back through the package-private onX methods, which dequeue the oldest pending counter, update
 * the cache, release the permit and report whether a request matched. Disconnect, close and
 * notification toggles bypass the permit, and connection state starts at STATE_CONNECTING and only
 * moves away from it.
 */
package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

import static com.google.android.libraries.bluetoothle.bluetooth.BluetoothGattStrings.fromCharacteristic;
import static com.google.android.libraries.bluetoothle.bluetooth.BluetoothGattStrings.fromDescriptor;
import static com.google.android.libraries.bluetoothle.bluetooth.BluetoothGattStrings.fromGatt;
import static com.google.android.libraries.bluetoothle.common.base.MorePreconditions.checkMainThread;
import static com.google.common.base.Preconditions.checkNotNull;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.bluetooth.BluetoothGattCharacteristicPath;
import com.google.common.base.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

/**
 * Public accessor for a wrapped {@link BluetoothGatt} instance:
 *
 * <ul>
 *   <li>Gatt read/write operations are serialized.</li>
 *   <li>Successfully read, written or changed values are copied into the cached GATT database.</li>
 * </ul>
 */
public class BluetoothGattWrapper {
  private static final String TAG = BluetoothGattWrapper.class.getSimpleName();

  private final BluetoothGatt gatt;
  private final long id;
  private final BluetoothDeviceWrapper deviceWrapper;
  private final ExecutorService executorService;
  private final BluetoothGattCallbackForwarder gattCallbackForwarder;
  private final long responseTimeoutMillis;

  /**
   * One permit, so at most one queued request is outstanding: it is taken on an executor thread
   * before dispatch and given back only when an onX method dequeues a matching counter.
   */
  private final Semaphore requestPermit = new Semaphore(1);
  /**
   * The no-argument Handler binds to the Looper of the thread that constructs the wrapper, so
   * every GATT call and timeout posted here runs on that thread.
   */
  private final Handler handler = new Handler();

  /**
   * Starts as CONNECTING; changeGattConnectionState refuses to set CONNECTING again, so the first
   * transition out of it happens at most once.
   */
  private int gattConnectionState = BluetoothProfile.STATE_CONNECTING;
  /**
   * Starts as a failure so getGattServiceDiscoverySuccessful is false until a discovery result
   * with GATT_SUCCESS is dequeued.
   */
  private int serviceDiscoveryStatus = BluetoothGatt.GATT_FAILURE;
  /**
   * Counters in the order requests were issued; onServicesDiscovered removes the oldest, and a
   * non-empty list means discovery is in progress.
   */
  private final List<Integer> pendingServiceDiscoveries = new ArrayList<>();
  /**
   * Keyed by getCharacteristicKey, so requests on the same service and characteristic UUIDs share
   * one FIFO list of counters.
   */
  private final Map<String, List<Integer>> pendingCharacteristicReads = new HashMap<>();
  private final Map<String, List<Integer>> pendingCharacteristicWrites = new HashMap<>();
  /**
   * Keyed by getDescriptorKey, which adds the descriptor UUID to the characteristic key.
   */
  private final Map<String, List<Integer>> pendingDescriptorReads = new HashMap<>();
  private final Map<String, List<Integer>> pendingDescriptorWrites = new HashMap<>();
  /**
   * These two lists are only dequeued, by onReliableWriteCompleted and onReadRemoteRssi.
   */
  private final List<Integer> pendingReliableWrites = new ArrayList<>();
  private final List<Integer> pendingRemoteRssiReads = new ArrayList<>();
  /**
   * Paths with notifications enabled; the LinkedHashSet keeps enable order and ignores a repeated
   * enable of the same path.
   */
  private final Collection<BluetoothGattCharacteristicPath> characteristicNotificationPaths =
      new LinkedHashSet<>();

  // monotonic counter incremented for each request, used to match responses and timeouts
  private int pendingRequestCounter;

  /**
   * A responseTimeoutMillis of Long.MAX_VALUE disables all response timeouts; see
   * maybePostResponseTimeoutHandler.
   */
  BluetoothGattWrapper(
      BluetoothGatt gatt,
      long id,
      BluetoothDeviceWrapper deviceWrapper,
      ExecutorService executorService,
      BluetoothGattCallbackForwarder gattCallbackForwarder,
      long responseTimeoutMillis) {
    // save the wrapped BluetoothGatt instance
    this.gatt = checkNotNull(gatt);

    // save globally unique ID
    this.id = id;

    // save the device wrapper
    this.deviceWrapper = checkNotNull(deviceWrapper);

    // save the executor service for deferring work
    this.executorService = checkNotNull(executorService);

    // save the overridden or default callback
    this.gattCallbackForwarder = checkNotNull(gattCallbackForwarder);

    // save the timeout duration
    this.responseTimeoutMillis = responseTimeoutMillis;
  }

  /**
   * The nested try/finally blocks make every later step run even if an earlier one throws; an
   * exception from an earlier step still propagates once the finally blocks finish.
   */
  public void close() {
    Log.vfmt(TAG, "close: gatt=[%s]", this);

    // connection state has to change from main thread
    checkMainThread();

    // Ensure local cleanup even if other cleanup fails.
    try {
      deviceWrapper.gattWrapperClosed(this);
    } finally {
      try {
        // A null token removes every posted runnable, including pending timeouts and GATT calls
        // not yet dispatched.
        handler.removeCallbacksAndMessages(null);
      } finally {
        try {
          // Interrupts callables blocked in requestPermit.acquire, so their futures complete with
          // InterruptedException instead of dispatching after close.
          executorService.shutdownNow();
        } finally {
          try {
            // close GATT database
            gatt.close();
          } catch (NullPointerException e) {
            // Rethrowing this exception would prevent us from notifying the state
            // change in the finally block.
            Log.wfmt(TAG, e, "close: gatt=[%s] exception=[%s]", this, e);
          } finally {
            // clear the GATT service database
            refresh();

            // set appropriate state
            gattCallbackForwarder.onClosing(this);
            // If the state was still CONNECTING, this also triggers deviceWrapper.nextConnection.
            changeGattConnectionState(BluetoothProfile.STATE_DISCONNECTED);
          }
        }
      }
    }
  }

  /**
   * Runs directly on the calling thread without taking the permit, and leaves pending request
   * counters in place.
   */
  public void disconnect() {
    Log.vfmt(TAG, "disconnect: gatt=[%s]", this);

    // gatt methods must be called from the main thread
    checkMainThread();

    // disconnect requests are exempt from the queue

    gatt.disconnect();

    // clear the GATT service database
    refresh();

    // set appropriate state
    gattCallbackForwarder.onDisconnecting(this);
    changeGattConnectionState(BluetoothProfile.STATE_DISCONNECTING);
  }

  /**
   * The status argument is ignored; a newState of STATE_CONNECTING makes changeGattConnectionState
   * throw IllegalArgumentException.
   */
  void onConnectionStateChange(int status, int newState) {
    // Connect requests are exempt from the queue.
    changeGattConnectionState(newState);
  }

  /**
   * The returned future completes once the dispatch is posted, not when discovery finishes; the
   * permit stays held until onServicesDiscovered dequeues the request.
   */
  public Future<?> discoverServices() {
    Log.vfmt(TAG, "submit discoverServices: gatt=[%s]", this);
    return executorService.submit(
        new Callable<Void>() {
          @Override
          public Void call() throws InterruptedException {
            // we hold our permit until the discover finishes
            requestPermit.acquire();
            handler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    dispatchDiscoverServices();
                  }
                });
            return null;
          }
        });
  }

  private void dispatchDiscoverServices() {
    Log.vfmt(TAG, "discoverServices: gatt=[%s]", this);

    // remember we want a response
    final Integer requestCounter = getRequestCounter();
    // The counter is recorded before the platform call so the response, or the timeout below,
    // finds it pending; getGattServiceDiscoveryInProgress turns true from here.
    addRequestCounter(pendingServiceDiscoveries, requestCounter);

    boolean success = gatt.discoverServices();

    if (!success) {
      fail("failed", BluetoothGatt.GATT_FAILURE);
    } else {
      gattCallbackForwarder.onDiscoveringServices(this);

      // in case we don't get a response, time out
      maybePostResponseTimeoutHandler(
          new Runnable() {
            @Override
            public void run() {
              // The counter is unique per request, so a later discovery still pending on the same
              // list can't make this timeout fire for the wrong one.
              if (haveRequestCounter(pendingServiceDiscoveries, requestCounter)) {
                fail("timeout", BluetoothGatt.GATT_FAILURE);
              }
            }
          });
    }
  }

  /**
   * Reports the failure through the forwarder's onServicesDiscovered with the raw gatt, the same
   * entry point that carries platform results.
   */
  private void fail(String prefix, int status) {
    Log.wfmt(TAG, "discoverServices %s: gatt=[%s]", prefix, this);

    // instead of succeeding have a failure callback
    gattCallbackForwarder.onServicesDiscovered(gatt, status);
  }

  /**
   * Returns false for a result with nothing pending, leaving serviceDiscoveryStatus and the permit
   * untouched.
   */
  boolean onServicesDiscovered(int status) {
    boolean dequeued = false;

    if (dequeueRequestCounter(pendingServiceDiscoveries)) {
      // record success or failure for getServices
      serviceDiscoveryStatus = status;

      requestPermit.release();

      dequeued = true;
    }

    return dequeued;
  }

  /**
   * Throws IllegalStateException while discovery is pending or after the last discovery did not
   * report GATT_SUCCESS.
   */
  public List<BluetoothGattService> getServices() {
    checkMainThread();

    Preconditions.checkState(
        getGattServiceDiscoverySuccessful(),
        "This method requires that service discovery has been completed.");
    return gatt.getServices();
  }

  public BluetoothGattService getService(UUID uuid) {
    checkMainThread();
    checkNotNull(uuid);

    Preconditions.checkState(
        getGattServiceDiscoverySuccessful(),
        "This method requires that service discovery has been completed.");

    return gatt.getService(uuid);
  }

  public Future<?> readCharacteristic(final BluetoothGattCharacteristic characteristic) {
    checkNotNull(characteristic);
    // Checked on the caller's thread, so an unreadable characteristic throws
    // IllegalArgumentException before anything is queued.
    Preconditions.checkArgument(
        characteristicIsReadable(characteristic),
        "Attempting to read unreadable characteristic: characteristic=%s properties=%s",
        characteristic.getUuid(),
        characteristic.getProperties());

    return executorService.submit(
        new Callable<Void>() {
          @Override
          public Void call() throws InterruptedException {
            requestPermit.acquire();

            handler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    // remember we want a response
                    final String characteristicKey = getCharacteristicKey(characteristic);
                    final Integer requestCounter = getRequestCounter();
                    // A second read on the same key before the first answers appends its counter
                    // behind the first.
                    putRequestCounter(pendingCharacteristicReads, characteristicKey, requestCounter);

                    final boolean success = gatt.readCharacteristic(characteristic);

                    if (!success) {
                      fail("failed", BluetoothGatt.GATT_FAILURE);
                    } else {
                      gattCallbackForwarder.onReadingCharacteristic(
                          BluetoothGattWrapper.this, characteristic);

                      // in case we don't get a response, time out
                      maybePostResponseTimeoutHandler(
                          new Runnable() {
                            @Override
                            public void run() {
                              if (haveRequestCounter(
                                  pendingCharacteristicReads, characteristicKey, requestCounter)) {
                                fail("timeout", BluetoothGatt.GATT_FAILURE);
                              }
                            }
                          });
                    }
                  }

                  // Reports failure through the forwarder's onCharacteristicRead with GATT_FAILURE
                  // instead of a platform result.
                  private void fail(String prefix, int status) {
                    Log.wfmt(
                        TAG,
                        "readCharacteristic %s: gatt=[%s] char=[%s]",
                        prefix,
                        BluetoothGattWrapper.this,
                        fromCharacteristic(characteristic));

                    // instead of succeeding have a failure callback
                    gattCallbackForwarder.onCharacteristicRead(gatt, characteristic, status);
                  }
                });

            return null;
          }
        });
  }

  /**
   * No readability check is needed before caching, because readCharacteristic only accepts
   * readable characteristics.
   */
  boolean onCharacteristicRead(
      BluetoothGattCharacteristic gattCharacteristic, final int status) {
    boolean dequeued = false;

    final String gattCharacteristicKey = getCharacteristicKey(gattCharacteristic);
    if (dequeueRequestCounter(pendingCharacteristicReads, gattCharacteristicKey)) {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        updateCachedCharacteristic(gattCharacteristic);
      }

      requestPermit.release();

      dequeued = true;
    }

    return dequeued;
  }

  public Future<?> writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
    checkNotNull(characteristic);
    // Requires the WRITE or WRITE_NO_RESPONSE bit; for example properties of PROPERTY_READ alone
    // give zero after the mask and are rejected.
    Preconditions.checkArgument(
        (characteristic.getProperties()
                & (BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE))
            != 0,
        "Attempting to write unwriteable characteristic: characteristic=%s properties=%s",
        characteristic.getUuid(),
        characteristic.getProperties());

    return executorService.submit(
        new Callable<Void>() {
          @Override
          public Void call() throws InterruptedException {
            requestPermit.acquire();

            handler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    // remember we want a response
                    final String characteristicKey = getCharacteristicKey(characteristic);
                    final Integer requestCounter = getRequestCounter();
                    putRequestCounter(
                        pendingCharacteristicWrites, characteristicKey, requestCounter);

                    final boolean success = gatt.writeCharacteristic(characteristic);

                    if (!success) {
                      fail("failed", BluetoothGatt.GATT_FAILURE);
                    } else {
                      gattCallbackForwarder.onWritingCharacteristic(
                          BluetoothGattWrapper.this, characteristic);

                      // in case we don't get a response, time out
                      maybePostResponseTimeoutHandler(
                          new Runnable() {
                            @Override
                            public void run() {
                              if (haveRequestCounter(
                                  pendingCharacteristicWrites, characteristicKey, requestCounter)) {
                                fail("timeout", BluetoothGatt.GATT_FAILURE);
                              }
                            }
                          });
                    }
                  }

                  private void fail(String prefix, int status) {
                    Log.wfmt(
                        TAG,
                        "writeCharacteristic %s: gatt=[%s] char=[%s]",
                        prefix,
                        BluetoothGattWrapper.this,
                        fromCharacteristic(characteristic));

                    // instead of succeeding have a failure callback
                    gattCallbackForwarder.onCharacteristicWrite(gatt, characteristic, status);
                  }
                });

            return null;
          }
        });
  }

  /**
   * The cache is updated only for readable characteristics, because updateCachedCharacteristic
   * rejects unreadable ones with IllegalArgumentException.
   */
  boolean onCharacteristicWrite(
      BluetoothGattCharacteristic gattCharacteristic, final int status) {
    boolean dequeued = false;

    final String gattCharacteristicKey = getCharacteristicKey(gattCharacteristic);
    if (dequeueRequestCounter(pendingCharacteristicWrites, gattCharacteristicKey)) {
      if (status == BluetoothGatt.GATT_SUCCESS && characteristicIsReadable(gattCharacteristic)) {
        updateCachedCharacteristic(gattCharacteristic);
      }

      requestPermit.release();

      dequeued = true;
    }

    return dequeued;
  }

  /**
   * Not tied to any request: it neither dequeues a counter nor touches the permit, and skips
   * caching for unreadable characteristics.
   */
  void onCharacteristicChanged(BluetoothGattCharacteristic gattCharacteristic) {
    // update the cached characteristic
    if (characteristicIsReadable(gattCharacteristic)) {
      updateCachedCharacteristic(gattCharacteristic);
    }
  }

  /**
   * Caching and the permit release happen in onDescriptorReadOrWrite, and only when a pending read
   * was dequeued.
   */
  boolean onDescriptorRead(BluetoothGattDescriptor gattDescriptor, final int status) {
    boolean dequeued = false;

    final String gattDescriptorKey = getDescriptorKey(gattDescriptor);
    if (dequeueRequestCounter(pendingDescriptorReads, gattDescriptorKey)) {
      onDescriptorReadOrWrite(gattDescriptor, status);

      dequeued = true;
    }

    return dequeued;
  }

  public Future<?> writeDescriptor(final BluetoothGattDescriptor descriptor) {
    checkNotNull(descriptor);
    // Unlike the characteristic methods, no property check is made on the descriptor before
    // queueing.
    return executorService.submit(
        new Callable<Void>() {
          @Override
          public Void call() throws InterruptedException {
            requestPermit.acquire();

            handler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    // remember we want a response
                    final String descriptorKey = getDescriptorKey(descriptor);
                    final Integer requestCounter = getRequestCounter();
                    putRequestCounter(pendingDescriptorWrites, descriptorKey, requestCounter);

                    final boolean success = gatt.writeDescriptor(descriptor);

                    if (!success) {
                      fail("failed", BluetoothGatt.GATT_FAILURE);
                    } else {
                      gattCallbackForwarder.onWritingDescriptor(BluetoothGattWrapper.this, descriptor);

                      // in case we don't get a response, time out
                      maybePostResponseTimeoutHandler(
                          new Runnable() {
                            @Override
                            public void run() {
                              if (haveRequestCounter(
                                  pendingDescriptorWrites, descriptorKey, requestCounter)) {
                                fail("timeout", BluetoothGatt.GATT_FAILURE);
                              }
                            }
                          });
                    }
                  }

                  private void fail(String prefix, int status) {
                    Log.wfmt(
                        TAG,
                        "writeDescriptor %s: gatt=[%s] desc=[%s]",
                        prefix,
                        BluetoothGattWrapper.this,
                        fromDescriptor(descriptor));

                    // instead of succeeding have a failure callback
                    gattCallbackForwarder.onDescriptorWrite(gatt, descriptor, status);
                  }
                });

            return null;
          }
        });
  }

  boolean onDescriptorWrite(BluetoothGattDescriptor gattDescriptor, final int status) {
    boolean dequeued = false;

    final String gattDescriptorKey = getDescriptorKey(gattDescriptor);
    if (dequeueRequestCounter(pendingDescriptorWrites, gattDescriptorKey)) {
      onDescriptorReadOrWrite(gattDescriptor, status);

      dequeued = true;
    }

    return dequeued;
  }

  /**
   * Releases the permit on any dequeued completion, with no status check and no cache update.
   */
  boolean onReliableWriteCompleted() {
    boolean dequeued = false;

    if (dequeueRequestCounter(pendingReliableWrites)) {
      requestPermit.release();

      dequeued = true;
    }

    return dequeued;
  }

  /**
   * Never acquires the permit, so it can run while a queued request is still outstanding; the path
   * set changes only if the platform call succeeds.
   */
  public Future<?> setCharacteristicNotification(
      final BluetoothGattCharacteristic gattCharacteristic, final boolean enable) {
    checkNotNull(gattCharacteristic);

    return executorService.submit(
        new Callable<Void>() {
          @Override
          public Void call() throws InterruptedException {
            // exempt request

            handler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    // reset the notification before enabling it
                    if (enable) {
                      // Disabling first resets the notification state before enabling; the result
                      // of this call is ignored.
                      gatt.setCharacteristicNotification(gattCharacteristic, false);
                    }

                    final boolean success =
                        gatt.setCharacteristicNotification(gattCharacteristic, enable);

                    // On the handler thread, a false result throws IllegalStateException and the
                    // path set is left unchanged.
                    Preconditions.checkState(success);

                    final UUID serviceUuid = gattCharacteristic.getService().getUuid();
                    final UUID characteristicUuid = gattCharacteristic.getUuid();
                    final BluetoothGattCharacteristicPath path =
                        new BluetoothGattCharacteristicPath(
                            gatt.getDevice().getAddress(), serviceUuid, characteristicUuid);

                    if (enable) {
                      characteristicNotificationPaths.add(path);
                    } else {
                      characteristicNotificationPaths.remove(path);
                    }
                  }
                });

            return null;
          }
        });
  }

  /**
   * Returns whether a pending RSSI read was dequeued, releasing the permit if so; rssi and status
   * do not affect the outcome.
   */
  boolean onReadRemoteRssi(int rssi, final int status) {
    boolean dequeued = false;

    if (dequeueRequestCounter(pendingRemoteRssiReads)) {
      requestPermit.release();

      dequeued = true;
    }

    return dequeued;
  }

  /**
   * Any RuntimeException from the reflective call is logged and turned into false, so close and
   * disconnect continue.
   */
  private boolean refresh() {
    boolean result = false;
    try {
      result = doRefresh();
    } catch (RuntimeException exception) {
      Log.wfmt(TAG, "refresh: %s", exception);
    }
    return result;
  }

  /**
   * Looks up a public no-argument method named refresh on gatt's runtime class and returns false
   * when it is absent or the invocation fails.
   */
  private boolean doRefresh() {
    Method localMethod;
    try {
      // Use reflection to execute the refresh() method inside the class BluetoothGatt
      localMethod = gatt.getClass().getMethod("refresh");
    } catch (NoSuchMethodException e) {
      Log.vfmt(TAG, "refresh failed: %s", e);
      return false;
    }

    boolean success;
    try {
      success = (Boolean) localMethod.invoke(gatt);
      Log.vfmt(TAG, "refresh: %s", success);
    } catch (IllegalAccessException
        | IllegalArgumentException
        | InvocationTargetException exception) {
      Log.vfmt(TAG, "refresh failed: %s", exception);
      return false;
    }

    return success;
  }

  public BluetoothGatt getGatt() {
    return gatt;
  }

  public long getId() {
    return id;
  }

  public String getAddress() {
    return gatt.getDevice().getAddress();
  }

  public int getGattConnectionState() {
    checkMainThread();
    return gattConnectionState;
  }

  public boolean getGattServiceDiscoveryInProgress() {
    checkMainThread();
    // True while any discovery counter is pending, including one whose platform call returned
    // false and has not yet been dequeued.
    return !pendingServiceDiscoveries.isEmpty();
  }

  /**
   * For example, after one discovery answered with GATT_SUCCESS and none pending, this is true; a
   * second discovery makes it false until its result arrives.
   */
  public boolean getGattServiceDiscoverySuccessful() {
    checkMainThread();
    return !getGattServiceDiscoveryInProgress()
        && serviceDiscoveryStatus == BluetoothGatt.GATT_SUCCESS;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // internals
  ///////////////////////////////////////////////////////////////////////////////////////////////

  private void updateCachedCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
    // The message is built with String.format on every call, even when the check passes;
    // properties print as two hex digits.
    Preconditions.checkArgument(
        characteristicIsReadable(gattCharacteristic),
        String.format(
            "Attempting to cache unreadable characteristic: char=%s properties=0x%02X",
            gattCharacteristic.getUuid(), gattCharacteristic.getProperties()));
    // Copies the value into the characteristic that gatt returns for these service and
    // characteristic UUIDs, so later reads from gatt's service database see it.
    gatt.getService(gattCharacteristic.getService().getUuid())
        .getCharacteristic(gattCharacteristic.getUuid())
        .setValue(gattCharacteristic.getValue());
  }

  /**
   * Only the PROPERTY_READ bit counts; a write-only characteristic is treated as unreadable.
   */
  private boolean characteristicIsReadable(BluetoothGattCharacteristic gattCharacteristic) {
    return (gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0;
  }

  /**
   * The caller has already dequeued the counter; the permit is released whatever the status, but
   * the cached descriptor changes only on GATT_SUCCESS.
   */
  private void onDescriptorReadOrWrite(BluetoothGattDescriptor gattDescriptor, int status) {
    if (status == BluetoothGatt.GATT_SUCCESS) {
      // update the cached descriptor
      BluetoothGattCharacteristic gattCharacteristic = gattDescriptor.getCharacteristic();
      gatt.getService(gattCharacteristic.getService().getUuid())
          .getCharacteristic(gattCharacteristic.getUuid())
          .getDescriptor(gattDescriptor.getUuid())
          .setValue(gattDescriptor.getValue());
    }

    requestPermit.release();
  }

  /**
   * Because the initial state is CONNECTING and CONNECTING can never be set again, nextConnection
   * is called at most once per wrapper.
   */
  private void changeGattConnectionState(int newGattConnectionState) {
    Preconditions.checkArgument(
        newGattConnectionState != BluetoothProfile.STATE_CONNECTING,
        "Use enqueueConnection instead");

    if (gattConnectionState == BluetoothProfile.STATE_CONNECTING) {
      deviceWrapper.nextConnection();
    }

    gattConnectionState = newGattConnectionState;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // utilities
  ///////////////////////////////////////////////////////////////////////////////////////////////

  private void putRequestCounter(
      Map<String, List<Integer>> pendingRequests, String key, Integer requestCounter) {
    // A list is created on first use of a key and is not removed when it later empties.
    List<Integer> requestCounters = pendingRequests.get(key);
    if (requestCounters == null) {
      // create a holder for request tracking
      requestCounters = new ArrayList<>();
      pendingRequests.put(key, requestCounters);
    }
    // add counter for request tracking
    addRequestCounter(requestCounters, requestCounter);
  }

  private void addRequestCounter(
      Collection<Integer> requestCounters, Integer requestCounter) {
    requestCounters.add(requestCounter);
  }

  private boolean haveRequestCounter(
      Map<String, List<Integer>> pendingRequests, String key, Integer requestCounter) {
    Collection<Integer> requestCounters = pendingRequests.get(key);
    return requestCounters != null && haveRequestCounter(requestCounters, requestCounter);
  }

  private boolean haveRequestCounter(
      Collection<Integer> requestCounters, Integer requestCounter) {
    return requestCounters.contains(requestCounter);
  }

  /**
   * False when the key was never used or its list is empty, so callers then treat the response as
   * unsolicited.
   */
  private boolean dequeueRequestCounter(
      Map<String, List<Integer>> pendingRequests, String key) {
    boolean dequeued = false;

    List<Integer> requestCounters = pendingRequests.get(key);
    if (requestCounters != null) {
      dequeued = dequeueRequestCounter(requestCounters);
    }

    return dequeued;
  }

  /**
   * Removes the oldest counter (index 0) without comparing it to any response, so responses are
   * matched to requests purely in FIFO order.
   */
  private boolean dequeueRequestCounter(List<Integer> requestCounters) {
    boolean dequeued = false;

    if (!requestCounters.isEmpty()) {
      // dequeue the counter
      Integer removedCounter = requestCounters.remove(0);

      dequeued = true;
    }

    return dequeued;
  }

  private Integer getRequestCounter() {
    // Post-increment: the first request gets 0, the next 1; after Integer.MAX_VALUE the int wraps
    // to negative values.
    return pendingRequestCounter++;
  }

  private void maybePostResponseTimeoutHandler(Runnable timeoutRunnable) {
    // Long.MAX_VALUE disables timeouts; any other value schedules the runnable on handler after
    // that many milliseconds.
    if (responseTimeoutMillis != Long.MAX_VALUE) {
      // post the handler
      handler.postDelayed(timeoutRunnable, responseTimeoutMillis);
    }
  }

  private String getCharacteristicKey(BluetoothGattCharacteristic gattCharacteristic) {
    // get the characteristic database ID
    return String.format(
        "%s|%s",
        gattCharacteristic.getService().getUuid(), gattCharacteristic.getUuid());
  }

  private String getDescriptorKey(BluetoothGattDescriptor gattDescriptor) {
    // get the descriptor database ID
    return String.format(
        "%s|%s",
        getCharacteristicKey(gattDescriptor.getCharacteristic()), gattDescriptor.getUuid());
  }

  //////////////////////////////////////////////////////////////////////////////////////////////
  // Object methods
  //////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public int hashCode() {
    // hash on inner class
    return gatt.hashCode();
  }

  /**
   * Two wrappers are equal when their wrapped gatt objects are equal, matching hashCode.
   */
  @Override
  public boolean equals(Object object) {
    boolean equals = false;

    if (this == object) {
      equals = true;
    } else if ((object == null) || (getClass() != object.getClass())) {
      equals = false;
    } else {
      final BluetoothGattWrapper that = (BluetoothGattWrapper) object;

      // equality is based on inner class
      equals = this.gatt.equals(that.gatt);
    }

    return equals;
  }

  @Override
  public String toString() {
    // Object identity hashes print as 8 hex digits, and the connection state is the raw
    // BluetoothProfile integer.
    return String.format(
        "0x%08X id=%s gatt=[0x%08X %s] connectionState=%s",
        System.identityHashCode(this),
        id,
        System.identityHashCode(gatt),
        fromGatt(gatt),
        gattConnectionState);
  }
}
