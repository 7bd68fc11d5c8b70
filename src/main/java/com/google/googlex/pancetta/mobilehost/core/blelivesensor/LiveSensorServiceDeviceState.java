/*
 * Drives one remote Bluetooth LE sensor through a polling state machine held in fsm, with polls
 * timed by a main-looper Handler. startFsm moves a stopped device to waiting. pollRunnable then
 * asks the service to connect, and each later deviceGattFsm call advances one step: discovery, the
 * optional body sensor location read, one CCCD write per call to enable notifications, and one
 * characteristic read per call, then back to waiting for the next poll. Values reaching
 * onDataCharacteristicChanged are decoded, broadcast when flag 2 is set and queued for
 * writeSensorSamples when flag 1 is set. stop, destroy and onError shut the machine down or
 * restart it.
 */
package com.google.googlex.pancetta.mobilehost.core.blelivesensor;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.android.libraries.bluetoothle.bluetooth.BluetoothGattCharacteristicPath;
import com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.BluetoothUuids;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothDeviceWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattCharacteristicWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattDescriptorWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapper;
import com.google.android.libraries.bluetoothle.common.primitives.MoreInts;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.model.BleHeartRateMeasurement;
import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

public class LiveSensorServiceDeviceState {
  private static final String TAG = LiveSensorServiceDeviceState.class.getSimpleName();

  /**
   * Only descriptors with this UUID are accepted. The first byte of its value holds the
   * notification and indication enable bits that this class sets and clears.
   */
  static final UUID BLUETOOTH_SIG_CCCD_UUID =
      BluetoothUuids.newUuid16(0x2902);

  final protected LiveSensorService liveSensorService;
  protected final String deviceAddress;
  private final String deviceName;

  protected LiveSensorServiceDeviceState(LiveSensorService liveSensorService,
      String deviceAddress, String deviceName) {
    this.liveSensorService = liveSensorService;
    this.deviceAddress = deviceAddress;
    this.deviceName = deviceName;
  }

  String getDeviceName() {
    return deviceName;
  }

  /**
   * Set by the Dagger members injector after construction, so these four fields are still null
   * while the constructor runs.
   */
  @Inject
  BluetoothAdapterWrapper adapterWrapper;

  @Inject
  EnqueueingLocalBroadcastManager localBroadcastManager;

  @Inject
  SystemWrapper systemWrapper;

  @Inject
  CharacteristicDecoder.Factory[] characteristicDecoderFactories;

  /** The underlying FSM representing our GATT device state. */
  final Fsm fsm = new Fsm(FSM_ZERO);

  /** The currently known Body Sensor Location code, as cached from above. */
  private byte[] bodySensorLocation;

  /** The currently known Heart Rate value, or null if none. */
  private BleHeartRateMeasurement heartRateMeasurement;
  /**
   * Long.MIN_VALUE until the first measurement is stored; after that, the system time at which the
   * latest one arrived.
   */
  private long heartRateMeasurementTimeMillis = Long.MIN_VALUE;

  /** The current error state. By default, it's null. It may be set via onError. */
  private BluetoothGattErrorState gattErrorState = null;

  BluetoothGattErrorState getGattErrorState() {
    return gattErrorState;
  }

  /**
   * True iff we should send a reconnect broadcast the next time onDiscoveryComplete() runs.
   */
  private boolean sendReconnectBroadcast = false;

  /**
   * Start command flags, which specify the features the user wants to enable,
   * such as recording or live broadcasting results. A zero value
   * means we have been stopped.
   */
  private int flags;

  /**
   * Counts errors since the body sensor location step last ran; enterStateWaiting uses it to
   * lengthen the restart delay.
   */
  private int consecutiveErrorCount;

  /**
   * Maps each readable characteristic's UUID to its service UUID. Insertion order sets the read
   * order of every poll, and each discovery rebuilds the map.
   */
  private final Map<UUID, UUID> characteristicsToPoll =
      new LinkedHashMap<>();
  /**
   * Characteristics still to be read in the current poll. It is copied from characteristicsToPoll
   * when FSM_READING starts and drained from the front; a value arriving for a queued
   * characteristic also removes it.
   */
  private final LinkedList<UUID> characteristicsNeedingRead =
      new LinkedList<>();
  /**
   * Maps characteristic UUID to service UUID for characteristics watched through notify or
   * indicate. Unlike characteristicsToPoll, it is not cleared on rediscovery, only in the zero
   * state.
   */
  private Map<UUID, UUID> characteristicsToNotify =
      new HashMap<>();
  /**
   * Characteristics whose CCCD value, as seen in onDescriptorWritten, has an enable bit set. Its
   * difference from characteristicsToNotify decides what still needs enabling, and its order
   * decides the order of disabling.
   */
  private final Set<UUID> characteristicsNotifySet =
      new LinkedHashSet<>();
  private CharacteristicDecoder sensorDecoder;
  /**
   * Bound to the main looper, so pollRunnable runs on the main thread whichever thread posted it.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Each poll reconnects to start a new discovery round, then flushes samples past the flush age
   * even if no new data has arrived.
   */
  private final Runnable pollRunnable = new Runnable() {
    @Override public void run() {
      enterStateDiscovery();
      flushPendingSamples(false);
    }
  };
  /**
   * Filled only while the recording flag is set. Kept in arrival order, so the first element is
   * the oldest one checked by flushPendingSamples.
   */
  private final List<SensorSample> pendingSensorSamples =
      new ArrayList<>();

  BleHeartRateMeasurement getHeartRateMeasurement() {
    return heartRateMeasurement;
  }

  /**
   * The connection state is read live from the adapter on each call, while the other values are
   * cached fields, so each call returns a fresh snapshot.
   */
  LiveSensorServiceStatus getServiceStatus() {
    int connectionState = getBluetoothProfileConnectionState();
    return new LiveSensorServiceStatus(deviceAddress,
        connectionState,
        heartRateMeasurement,
        heartRateMeasurementTimeMillis,
        gattErrorState
    );
  }

  /**
   * Return the BluetoothProfile.STATE_* constant of the device.
   */
  int getBluetoothProfileConnectionState() {
    BluetoothGattWrapper gattWrapper = getGattWrapper();
    return gattWrapper != null ? gattWrapper.getGattConnectionState() :
        BluetoothProfile.STATE_DISCONNECTED;
  }

  /**
   * Returns null when the adapter has no device for this address or the device has no GATT
   * wrappers yet; the connection state then reads as disconnected.
   */
  private BluetoothGattWrapper getGattWrapper() {
    BluetoothDeviceWrapper deviceWrapper = adapterWrapper.getRemoteDeviceWrapper(deviceAddress);
    return deviceWrapper != null && deviceWrapper.hasGattWrappers() ?
        deviceWrapper.getGattWrapper() : null;
  }

  /**
   * @return True if the given characteristic is one we're interested in.
   */
  boolean acceptCharacteristic(BluetoothGattCharacteristicWrapper characteristicWrapper) {
    UUID uuid = characteristicWrapper.getUuid();
    // && binds tighter than ||, so the body sensor location check applies only in
    // FSM_READING_BODY_SENSOR_LOCATION, while polled and notified characteristics are accepted in
    // every state.
    return fsm.is(FSM_READING_BODY_SENSOR_LOCATION)
        && isBodySensorLocation(characteristicWrapper)
        || characteristicsToPoll.containsKey(uuid)
        || characteristicsToNotify.containsKey(uuid);
  }

  /**
   * @return True if the given descriptor is one that we're interested in.
   */
  boolean acceptDescriptor(BluetoothGattDescriptorWrapper descriptorWrapper) {
    // Only the CCCD of a notify-watched characteristic is accepted; it is the only descriptor this
    // class writes.
    if (!BLUETOOTH_SIG_CCCD_UUID.equals(descriptorWrapper.getUuid())) {
      return false;
    }
    BluetoothGattCharacteristicWrapper characteristicWrapper =
        descriptorWrapper.getCharacteristicWrapper();
    UUID charUuid = characteristicWrapper.getUuid();
    return characteristicsToNotify.containsKey(charUuid);
  }

  private static boolean isBodySensorLocation(
      BluetoothGattCharacteristicWrapper characteristicWrapper) {
    BluetoothGattService service = characteristicWrapper.getService();
    UUID serviceUuid = service.getUuid();
    UUID charUuid = characteristicWrapper.getUuid();
    // Both the service and the characteristic must match their 16-bit numbers, so a 0x2A38
    // characteristic in any other service is rejected.
    return BluetoothUuids.isEqualTo(serviceUuid, 0x180D)
        && BluetoothUuids.isEqualTo(charUuid, 0x2A38);
  }

  /**
   * Runs the GATT FSM as it currently stands.
   *
   * @param gattWrapper An active Bluetooth GATT connection.
   * @return True if a GATT operation was started and the FSM is waiting for its result,
   *         false otherwise.
   */
  boolean deviceGattFsm(BluetoothGattWrapper gattWrapper) {
    boolean returnValue = true;
    // Cleared on every run, so a stored error shows in the status only until the next FSM step.
    gattErrorState = null;
    // Each call starts at most one GATT operation, and the fall-through cases skip any step that
    // has nothing to do. Example: with no body sensor location, nothing left to enable and two
    // polled characteristics, a call in FSM_DISCOVERY falls through to FSM_READING and issues the
    // first read.
    switch (fsm.get()) {
      case FSM_DISCOVERY:
        fsm.set(FSM_READING_BODY_SENSOR_LOCATION);
        // passthrough to FSM_READING_BODY_SENSOR_LOCATION:

      case FSM_READING_BODY_SENSOR_LOCATION:
        if (readingBodySensorLocation(gattWrapper)) {
          break; // This is the normal path.
        }
        fsm.set(FSM_SETTING_NOTIFICATIONS);
        // passthrough to FSM_SETTING_NOTIFICATIONS:

      case FSM_SETTING_NOTIFICATIONS:
        if (setNotifications(gattWrapper)) {
          break; // This is another potentially non-taken normal path.
        }
        enterStateReading();
        // passthrough to FSM_READING
        //
      case FSM_READING:
        if (readNextSensor(gattWrapper)) {
          break; // This is the normal path.
        }
        // Nothing is left to read, so the FSM goes back to waiting, which schedules the next poll
        // unless all data arrives by notification.
        enterStateWaiting();
        returnValue = false;
        break;

      case FSM_ZERO:
        returnValue = false;
        break;

      case FSM_WAITING:
        returnValue = false;
        break;

      case FSM_DISABLING_NOTIFICATIONS:
        // One characteristic is disabled per call; when none is left, the FSM shuts down and asks
        // the service to stop.
        if (!disableCharacteristicNotifications(gattWrapper)) {
          enterStateZero();
          returnValue = false;
        }
        break;

      default:
        returnValue = false;
        break;
    }

    return returnValue;
  }

  private boolean readingBodySensorLocation(BluetoothGattWrapper gattWrapper) {
    fsm.checkState(FSM_READING_BODY_SENSOR_LOCATION);
    // Reaching this step after a connection resets the backoff, so the next error-driven restart
    // in enterStateWaiting starts from a short delay again.
    consecutiveErrorCount = 0;
    // Runs first so that the checks below see the rebuilt characteristicsToPoll and
    // characteristicsToNotify.
    onDiscoveryComplete(gattWrapper);

    // If the heart rate measurement is watched, ask for the body sensor location.
    if (characteristicsToNotify.containsKey(BluetoothSigHrmDecoder.BLUETOOTH_SIG_HRM_CHAR_UUID) ||
        characteristicsToPoll.containsKey(BluetoothSigHrmDecoder.BLUETOOTH_SIG_HRM_CHAR_UUID)) {
      BluetoothGattService heartRateService =
          gattWrapper.getService(BluetoothSigHrmDecoder.BLUETOOTH_SIG_HRM_SERVICE_UUID);
      if (heartRateService != null) {
        // Read the Body Sensor Location discovered characteristic:
        UUID bodySensorLocationCharacteristicUuid =
            BluetoothUuids.newUuid16(0x2A38);
        BluetoothGattCharacteristic bodySensorLocationCharacteristic = heartRateService.getCharacteristic(
            bodySensorLocationCharacteristicUuid);
        if (bodySensorLocationCharacteristic != null) {
          // The value is handled by onDataCharacteristicChanged, which stores it and moves the FSM
          // on to FSM_SETTING_NOTIFICATIONS.
          gattWrapper.readCharacteristic(bodySensorLocationCharacteristic);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * State codes for fsm. isRunning treats FSM_ZERO as stopped and every other value as running.
   */
  final static int FSM_ZERO = 0; // Last state.
  final static int FSM_WAITING = 1;
  final static int FSM_DISCOVERY = 2;
  final static int FSM_READING_BODY_SENSOR_LOCATION = 3;
  final static int FSM_SETTING_NOTIFICATIONS = 4;
  final static int FSM_READING = 5;
  final static int FSM_DISABLING_NOTIFICATIONS = 6;

  /** True if we're running for ANY purpose. */
  boolean isRunning() {
    return !fsm.is(FSM_ZERO);
  }

  /**
   * Start the Fsm, or react to the request to start the fsm with specific
   * features.
   */
  void startFsm(int startCommandFlags) {
    Preconditions.checkArgument(
        startCommandFlags != 0, String.format("Bad start command: %x", startCommandFlags));
    // Flags accumulate. Example: with flags 1, startFsm(2) gives 3, and an FSM that is already
    // running keeps its state and only gains the new feature. A zero command fails with
    // IllegalArgumentException.
    flags |= startCommandFlags;

    // Restart if stopped or stopping:
    if (fsm.any(FSM_ZERO, FSM_DISABLING_NOTIFICATIONS)) {
      // Starting from FSM_DISABLING_NOTIFICATIONS cancels the pending stop;
      // characteristicsNotifySet is left as it is.
      enterStateWaiting();
    }
  }

  void stop(int stopCommandFlags) {
    // Clears only the given bits. Example: flags 3 with stop(1) leaves 2 and keeps running; a
    // later stop(2) leaves 0 and starts stopping.
    flags = flags & ~stopCommandFlags;
    if (flags == 0) {
      enterStateStopping();
    }
  }

  /**
   * Forces an immediate and final shutdown of the FSM, wiping out all state.
   */
  void destroy() {
    if (fsm.is(FSM_ZERO)) {
      return;
    }
    flags = 0;
    // The forced flush hands every queued sample to writeSensorSamples before the state is wiped.
    flushPendingSamples(true);

    if (fsm.is(FSM_WAITING)) {
      handler.removeCallbacks(pollRunnable);
    }
    // Unlike stop, destroy skips the CCCD writes: the connection is closed at once and
    // maybeStopSelf is not called.
    fsm.set(FSM_DISABLING_NOTIFICATIONS);
    enterStateZeroNoStop();
  }

  /**
   * Schedules the non-immediate end of the FSM. A current execution, if any, will be allowed
   * to finish first.
   */
  private void enterStateStopping() {
    flushPendingSamples(true);

    if (fsm.is(FSM_WAITING)) {
      handler.removeCallbacks(pollRunnable);
    }
    fsm.set(FSM_DISABLING_NOTIFICATIONS);
    // If nothing is enabled, or there is no live connection to write on, the FSM goes straight to
    // the zero state. Otherwise a reconnect lets the FSM_DISABLING_NOTIFICATIONS branch of
    // deviceGattFsm clear the CCCDs one write at a time.
    if (characteristicsNotifySet.isEmpty()
        || getBluetoothProfileConnectionState() != BluetoothProfile.STATE_CONNECTED) {
      enterStateZero();
    } else {
      liveSensorService.connectGatt(deviceAddress);
    }
  }

  /**
   * Final shutdown of the FSM.
   */
  private void enterStateZeroNoStop() {
    // Closing the GATT connection ends the session, and the clears below drop every watch list, so
    // the next start rediscovers from scratch.
    BluetoothGattWrapper gattWrapper = getGattWrapper();
    if (gattWrapper != null) {
      gattWrapper.close();
    }

    flushPendingSamples(true);
    characteristicsNeedingRead.clear();
    characteristicsToPoll.clear();
    characteristicsToNotify.clear();
    characteristicsNotifySet.clear();
    // A poll still posted would reconnect from the zero state.
    handler.removeCallbacks(pollRunnable);
    fsm.set(FSM_ZERO);
  }

  /**
   * Used when the session truly ends. The restart path in onError calls enterStateZeroNoStop
   * instead, so the service is not asked to stop.
   */
  private void enterStateZero() {
    enterStateZeroNoStop();
    liveSensorService.maybeStopSelf();
  }

  /** Waits for the next poll. */
  private void enterStateWaiting() {
    // Read before the transition, which overwrites the state.
    boolean startingUp = fsm.is(FSM_ZERO);
    fsm.transition(MoreInts.asArray(FSM_ZERO, FSM_READING, FSM_DISABLING_NOTIFICATIONS), FSM_WAITING);
    // Any earlier poll is cancelled, so at most one is ever posted.
    handler.removeCallbacks(pollRunnable);
    if (startingUp) {
      // The restart delay grows by 500 ms per consecutive error, up to 10 s: 0 errors give 0 ms, 3
      // give 1500 ms, and 20 or more give 10000 ms.
      handler.postDelayed(pollRunnable, Math.min(10000, consecutiveErrorCount * 500));
    } else if (!characteristicsToPoll.isEmpty() || characteristicsToNotify.isEmpty()) {
      // Poll again unless all data arrives by notification:
      handler.postDelayed(pollRunnable, 1000L);
    }
  }

  private void enterStateDiscovery() {
    fsm.transition(FSM_WAITING, FSM_DISCOVERY);
    // Every poll reconnects and rediscovers, so characteristicsToPoll follows the device's current
    // services.
    liveSensorService.connectGatt(deviceAddress);
  }

  private void enterStateReading() {
    fsm.transition(FSM_SETTING_NOTIFICATIONS, FSM_READING);
    // Each poll re-reads every polled characteristic, in characteristicsToPoll order.
    characteristicsNeedingRead.clear();
    characteristicsNeedingRead.addAll(characteristicsToPoll.keySet());
  }

  private boolean setNotifications(BluetoothGattWrapper gattWrapper) {
    // Sets.difference returns a live view; a characteristic stays in it until onDescriptorWritten
    // adds it to characteristicsNotifySet.
    Set<UUID> charsToNotifyDiff =
        Sets.difference(characteristicsToNotify.keySet(), characteristicsNotifySet);

    // Returns after the first element, so only one CCCD write is started per call. Example: with
    // {A, B} to notify and {A} already enabled, only B is written.
    for (UUID charUuid : charsToNotifyDiff) {
      UUID serviceUuid = characteristicsToNotify.get(charUuid);
      configureCharacteristicNotifications(gattWrapper, serviceUuid, charUuid, true);
      return true;
    }
    return false;
  }

  private boolean disableCharacteristicNotifications(
      BluetoothGattWrapper gattWrapper) {

    // A characteristic no longer found on the device is skipped but stays in the set; the first
    // one still present gets a single disabling write.
    for (UUID charUuid : characteristicsNotifySet) {
      UUID serviceUuid = characteristicsToNotify.get(charUuid);
      BluetoothGattCharacteristicWrapper gattCharacteristicWrapper =
          getCharacteristicWrapper(gattWrapper, charUuid, serviceUuid);
      if (gattCharacteristicWrapper != null) {
        configureCharacteristicNotifications(gattWrapper, serviceUuid, charUuid, false);
        return true;
      }
    }
    return false;
  }

  private void configureCharacteristicNotifications(
      BluetoothGattWrapper gattWrapper,
      UUID serviceUuid, UUID charUuid, boolean enable) {

    BluetoothGattCharacteristicWrapper characteristicWrapper =
        getCharacteristicWrapper(gattWrapper, charUuid, serviceUuid);

    Preconditions.checkState(
        characteristicWrapper != null, "Characteristic gone? [%s]", characteristicWrapper);

    int notifyOrIndicate = BluetoothGattCharacteristic.PROPERTY_NOTIFY
        | BluetoothGattCharacteristic.PROPERTY_INDICATE;

    Preconditions.checkState(
        (characteristicWrapper.getProperties() & notifyOrIndicate) != 0,
        "characteristic [%s] does not support notifications. Properties=%04X",
        characteristicWrapper, characteristicWrapper.getProperties());

    BluetoothGattDescriptorWrapper cccdWrapper =
        characteristicWrapper.getDescriptor(BLUETOOTH_SIG_CCCD_UUID);
    byte[] value = cccdWrapper.getValue();
    // The value is cloned before its bits change, so the descriptor's own cached array is not
    // modified in place.
    byte[] valueMod = null;
    if (value != null) {
      valueMod = value.clone();
    }
    if (enable) {
      // Notification is preferred when both are supported; indication is used only when notify is
      // missing.
      if (characteristicWrapper.hasProperty(BluetoothGattCharacteristic.PROPERTY_NOTIFY)) {
        if (valueMod != null) {
          valueMod[0] |= BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0];
        } else {
          valueMod = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        }
      } else if (characteristicWrapper.hasProperty(BluetoothGattCharacteristic.PROPERTY_INDICATE)) {
        if (valueMod != null) {
          valueMod[0] |= BluetoothGattDescriptor.ENABLE_INDICATION_VALUE[0];
        } else {
          valueMod = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        }
      }
    } else {
      // Disabling clears both enable bits in the first byte and keeps any other bits of the cached
      // value.
      if (valueMod != null) {
        valueMod[0] &= ~(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0]
            | BluetoothGattDescriptor.ENABLE_INDICATION_VALUE[0]);
      } else {
        valueMod = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
      }
    }
    BluetoothGattDescriptor cccdDescriptor = cccdWrapper.getDescriptor();
    cccdDescriptor.setValue(valueMod);
    gattWrapper.writeDescriptor(cccdDescriptor);
    // setCharacteristicNotification switches delivery in the local Android stack, separately from
    // the CCCD write to the remote device.
    gattWrapper.setCharacteristicNotification(characteristicWrapper.getCharacteristic(), enable);
  }

  private boolean readNextSensor(BluetoothGattWrapper gattWrapper) {
    fsm.checkState(FSM_READING);
    // Characteristics that have vanished are removed from characteristicsToPoll and the loop moves
    // on. One call issues at most one read and returns false only once the queue is empty.
    while (!characteristicsNeedingRead.isEmpty()) {
      UUID charUuid = characteristicsNeedingRead.removeFirst();
      BluetoothGattCharacteristicWrapper characteristicWrapper =
          getCharacteristicWrapper(gattWrapper, charUuid,
              characteristicsToPoll.get(charUuid));
      if (characteristicWrapper != null) {
        gattWrapper.readCharacteristic(characteristicWrapper.getCharacteristic());
        return true;
      }
      Log.ifmt(TAG, "Lost the characteristic: charUUID=%s, serviceUUID=%s",
          charUuid,
          characteristicsToPoll.get(charUuid));
      characteristicsToPoll.remove(charUuid);
    }
    return false;
  }

  private BluetoothGattCharacteristicWrapper getCharacteristicWrapper(
      BluetoothGattWrapper gattWrapper, UUID charUuid, UUID serviceUuid){
    BluetoothGattCharacteristicWrapper characteristicWrapper;
    // The result is null when either the service or the characteristic is missing from the current
    // discovery.
    BluetoothGattService service = gattWrapper.getService(serviceUuid);
    characteristicWrapper = null;
    if (service != null) {
      BluetoothGattCharacteristic characteristic =
          service.getCharacteristic(charUuid);
      if (characteristic != null) {
        characteristicWrapper =
            BluetoothGattCharacteristicWrapper.wrap(characteristic);
      }
    }
    return characteristicWrapper;
  }

  /**
   * Rebuilds the sensor decoder and the characteristics to watch after service discovery.
   * @param gattWrapper The current GATT connection.
   */
  void onDiscoveryComplete(BluetoothGattWrapper gattWrapper) {
    characteristicsToPoll.clear();

    // A new decoder is built on each discovery from the current service list and decides which
    // characteristic paths are watched.
    sensorDecoder = new CharacteristicDecoder(deviceAddress,
        gattWrapper.getServices(), characteristicDecoderFactories);
    for (BluetoothGattCharacteristicPath charPath :
      sensorDecoder.getCharacteristicsToWatch().keySet()) {
      setupCharToWatch(gattWrapper, charPath);
    }
    // A reconnect broadcast flagged by onError is sent once, on the first discovery after that
    // error.
    if (sendReconnectBroadcast) {
      sendReconnectBroadcast = false;
      sendReconnectBroadcast();
    }
  }

  private void setupCharToWatch(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicPath charPath) {
    UUID serviceUuid = charPath.getServiceUuid();
    UUID charUuid = charPath.getCharacteristicUuid();

    BluetoothGattCharacteristicWrapper characteristicWrapper =
        getCharacteristicWrapper(gattWrapper, charUuid, serviceUuid);

    // Read takes priority: a characteristic with both the read and notify properties is polled and
    // never subscribed.
    if (characteristicWrapper.hasProperty(BluetoothGattCharacteristic.PROPERTY_READ)) {
      characteristicsToPoll.put(characteristicWrapper.getUuid(), serviceUuid);
      return;
    }
    if (characteristicWrapper.hasProperty(BluetoothGattCharacteristic.PROPERTY_NOTIFY
        | BluetoothGattCharacteristic.PROPERTY_INDICATE)) {
      BluetoothGattDescriptorWrapper cccd =
          characteristicWrapper.getDescriptor(BLUETOOTH_SIG_CCCD_UUID);
      // Without a CCCD there is nothing to write, so the characteristic is not watched at all.
      if (cccd == null) {
        Log.wfmt(TAG,
            "Characteristic [%s] wants notifications, but no CCCD! properties=0x%02X",
            characteristicWrapper, characteristicWrapper.getProperties());
      } else {
        characteristicsToNotify.put(characteristicWrapper.getUuid(), serviceUuid);
      }
      return;
    }
    Log.wfmt(TAG,
        "Can't watch characteristic [%s] as it doesn't support read or notify properties=0x%02X",
        characteristicWrapper, characteristicWrapper.getProperties());
  }

  void onDataCharacteristicChanged(BluetoothGattCharacteristicWrapper characteristicWrapper) {
    // Only the body sensor location step and the waiting and reading states use incoming values;
    // in every other state they are dropped.
    switch (fsm.get()) {
      case FSM_READING_BODY_SENSOR_LOCATION:
        if (isBodySensorLocation(characteristicWrapper)) {
          // The raw value is kept so that later heart rate measurements are wrapped with it.
          bodySensorLocation = characteristicWrapper.getValue();
          BluetoothGattCharacteristicPath hrmPath =
              new BluetoothGattCharacteristicPath(deviceAddress,
                  BluetoothSigHrmDecoder.BLUETOOTH_SIG_HRM_SERVICE_UUID,
                  BluetoothSigHrmDecoder.BLUETOOTH_SIG_HRM_CHAR_UUID);
          Collection<CharacteristicDecoder.Decoder> decoders =
              sensorDecoder.getCharacteristicsToWatch().get(hrmPath);
          for (CharacteristicDecoder.Decoder decoder : decoders) {
            if (decoder instanceof BluetoothSigHrmDecoder) {
              BluetoothSigHrmDecoder hrmDecoder = (BluetoothSigHrmDecoder) decoder;
              hrmDecoder.setBodySensorLocation(bodySensorLocation);
            }
          }
          // Moving on here means the next deviceGattFsm call goes straight to setting
          // notifications.
          fsm.set(FSM_SETTING_NOTIFICATIONS);
        }
        break;

      case FSM_WAITING:
      case FSM_READING:
        UUID charUuid = characteristicWrapper.getUuid();
        long now = systemWrapper.currentTimeMillis();
        // A value that arrives by notification also counts as the pending read, so that
        // characteristic is not read again in this poll.
        characteristicsNeedingRead.remove(charUuid);
        // A 0x2A37 value also updates the cached measurement and its time, which the status and
        // the notification report.
        if (BluetoothUuids.isEqualTo(charUuid, 0x2A37)) {
          heartRateMeasurement =
              BleHeartRateMeasurement.wrap(characteristicWrapper.getValue(), bodySensorLocation);
          heartRateMeasurementTimeMillis = now;
          liveSensorService.showNotification();
          // The status is sent only while live broadcasting, but the notification is refreshed
          // every time.
          if ((flags & 2) != 0) { // live broadcasting
            liveSensorService.sendStatus();
          }
        }

        SensorSample[] decodedSensorSamples = sensorDecoder.decode(now, characteristicWrapper);
        if (decodedSensorSamples.length > 0) {
          if ((flags & 2) != 0) { // live broadcasting
            broadcastSensorSamples(decodedSensorSamples);
          }
          if ((flags & 1) != 0) { // recording
            Collections.addAll(pendingSensorSamples, decodedSensorSamples);
          }
        }
        // Checked after every value, so the queue is written once its oldest sample passes the
        // flush age.
        flushPendingSamples(false);
        break;

      default:
        break;
    }
  }

  void onDescriptorWritten(BluetoothGattDescriptorWrapper descriptorWrapper) {
    switch (fsm.get()) {
      case FSM_SETTING_NOTIFICATIONS:
      case FSM_DISABLING_NOTIFICATIONS:
        BluetoothGattCharacteristicWrapper characteristicWrapper =
            descriptorWrapper.getCharacteristicWrapper();
        UUID charUuid = characteristicWrapper.getUuid();
        byte[] value = descriptorWrapper.getValue();
        // Membership follows the first byte of the descriptor value: either enable bit adds the
        // characteristic, and neither bit removes it.
        if ((value[0] & BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0]) != 0
            || (value[0] & BluetoothGattDescriptor.ENABLE_INDICATION_VALUE[0]) != 0) {
          characteristicsNotifySet.add(charUuid);
        } else {
          characteristicsNotifySet.remove(charUuid);
        }
        break;
      default:
        break;
    }
  }

  /**
   * The error handler for GATT transactions. Records the error, reports the status, and
   * either schedules a retry (if still running) or shuts the FSM down.
   */
  protected void onError(BluetoothGattErrorState error) {
    gattErrorState = error;
    liveSensorService.sendStatusAndShowNotification();
    consecutiveErrorCount++;
    // Computed before the state changes below, which reset fsm.
    boolean wasRunning = isRunning() && flags != 0;
    int gattFsmError = error.getGattFsmError();
    // A running FSM with flags set restarts after any error except code 50. It is zeroed without
    // stopping the service and then waits from FSM_ZERO, so the error backoff applies. For code
    // 50, or an FSM that was not running, it shuts down and asks the service to stop.
    if (wasRunning && gattFsmError != 50) {
      enterStateZeroNoStop();
      enterStateWaiting();
    } else {
      enterStateZero();
    }
    // Error code 20 sets the flag, which stays set until the next discovery sends the broadcast.
    sendReconnectBroadcast = error.getGattFsmError() == 20
        || sendReconnectBroadcast;
    // Sent a second time so that the reported status shows the state after the restart or
    // shutdown.
    liveSensorService.sendStatusAndShowNotification();
  }

  private void sendReconnectBroadcast() {
    Intent intent = new Intent(
        LiveSensorServiceDeviceState.class.getCanonicalName() + ".ACTION_ON_RECONNECT")
        .putExtra("deviceAddress", deviceAddress);
    localBroadcastManager.sendBroadcast(intent);
    Log.d(TAG, "sendReconnectBroadcast");
  }

  /**
   * Hands the pending sensor samples to writeSensorSamples once the oldest of them
   * is older than the flush delay.
   *
   * @param force true if pendingSensorSamples must be flushed regardless of
   *              the age of its samples.
   */
  private void flushPendingSamples(boolean force) {
    if (!pendingSensorSamples.isEmpty()) {
      long now = systemWrapper.currentTimeMillis();
      long oldestPending = pendingSensorSamples.get(0).getTimeMillis();
      // Example: with the oldest sample at 10000 ms, a flush happens once now passes 14000; at now
      // = 14000 exactly it waits. Every queued sample is written, not only the old ones.
      if (force || oldestPending + 4000L < now) {
        SensorSample[] toWrite = pendingSensorSamples.toArray(
            new SensorSample[pendingSensorSamples.size()]);
        // Cleared before writeSensorSamples runs, so the hook receives the only copy of these
        // samples.
        pendingSensorSamples.clear();
        writeSensorSamples(toWrite);
      }
    }
  }

  /** To be overridden by subclasses that record samples. */
  protected void writeSensorSamples(@SuppressWarnings("unused") SensorSample[] toWrite) {}

  /**
   * Each decoded batch goes out as one intent, and only while the live broadcasting flag is set.
   */
  private void broadcastSensorSamples(SensorSample[] sensorSamples) {
    Intent readProgressIntent = new Intent(
        LiveSensorService.class.getCanonicalName() + ".ACTION_ON_NEW_SAMPLES")
        .putExtra("sensorSamples", sensorSamples);
    localBroadcastManager.sendBroadcast(readProgressIntent);
  }
}
