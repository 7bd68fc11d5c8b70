/*
 * Runs a setup-completion sequence against one scanned BLE device and reports progress, failure or
 * success to a Listener. The first connectGatt call moves the state machine from idle to
 * discovering and registers for time-service broadcasts. When the inherited GATT sequence finishes
 * reading device information, gattFsmComplete builds the DiscoveredBleDevice and asks
 * BleTimeService to set the device time. A completed time status moves to configuring and
 * reconnects, and the next completion writes the connection-interval configuration, whose write
 * callback reports success. GATT errors are retried or reported as failures, and close() undoes
 * the registration and resets to idle.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattCharacteristicWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.primitives.Bytes;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.assignednumbers.PancettaUuids;
import com.google.googlex.pancetta.mobilehost.core.blefileservice.BleFileServiceClient;
import com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService;
import com.google.googlex.pancetta.mobilehost.core.deviceinformation.DeviceInformationServiceContext;
import com.google.googlex.pancetta.mobilehost.core.model.BleTimeServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.model.DiscoveredBleDevice;
import com.google.googlex.pancetta.mobilehost.core.model.ScannedBluetoothDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

/**
 * Discovers the device information of a scanned device, sets its time and
 * then configures its BLE connection intervals.
 */
public class SetupCompletionServiceDiscoveryContext
    extends DeviceInformationServiceContext {

  private static final String TAG =
      SetupCompletionServiceDiscoveryContext.class.getSimpleName();

  // States of fsm.
  private static final int STATE_IDLE = 0;
  private static final int STATE_DISCOVERING = 1;
  private static final int STATE_SETTING_TIME = 2;
  private static final int STATE_CONFIGURING = 3;

  /**
   * All callbacks pass this context so one listener can serve several contexts.
   */
  public interface Listener {
    void onSetupCompletionServiceDiscoveryContextStatus(
        SetupCompletionServiceDiscoveryContext serviceDiscoveryContext, String status);

    void onSetupCompletionServiceDiscoveryContextFailed(
        SetupCompletionServiceDiscoveryContext serviceDiscoveryContext,
        BluetoothGattErrorState gattErrorState);

    void onSetupCompletionServiceDiscoveryContextOk(
        SetupCompletionServiceDiscoveryContext serviceDiscoveryContext);
  }

  protected final Listener listener;

  /**
   * Set on the first connectGatt call and kept until close; every later address check and
   * reconnect uses it.
   */
  protected ScannedBluetoothDevice scannedBleDevice;
  /**
   * Null until discovery completes; getDiscoveredBleDevice refuses to return it before then.
   */
  protected DiscoveredBleDevice discoveredBleDevice;

  private final EnqueueingLocalBroadcastManager localBroadcastManager;
  private final SetupCompletionService.Resources r;
  private final BroadcastReceiver timeSetReceiver =
      new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
          final String action = intent.getAction();
          // Status broadcasts that arrive in any state other than setting time are dropped, so a
          // late broadcast after close or after configuring begins has no effect.
          if ("com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService.ACTION_ON_GET_STATUS"
              .equals(action)) {
            if (fsm.is(STATE_SETTING_TIME)) {
              onBleTimeServiceOnGetStatus(intent);
            }
          } else {
            Log.vfmt(TAG, "Ignoring unknown action: %s", action);
          }
        }
      };

  private final Fsm fsm = new Fsm(STATE_IDLE);
  /**
   * Payload handed to the file service client while configuring.
   */
  private final byte[] bleConnectionIntervals;
  /**
   * Expected value of the configuration characteristic after the write, used to recognise the
   * intervals write in the write callbacks.
   */
  private final byte[] configureBleConnectionIntervals;

  protected SetupCompletionServiceDiscoveryContext(
      Context context,
      BluetoothAdapterWrapper bluetoothAdapterWrapper,
      EnqueueingLocalBroadcastManager localBroadcastManager,
      SetupCompletionService.Resources r,
      Listener listener) {
    super(context, bluetoothAdapterWrapper);
    this.localBroadcastManager = Preconditions.checkNotNull(localBroadcastManager);
    this.r = Preconditions.checkNotNull(r);
    this.listener = Preconditions.checkNotNull(listener);

    {
      final byte slaveLatency = 7;
      final short timeout = (short) 6;
      // Five little-endian bytes: the latency byte followed by the same short twice, giving {7, 6,
      // 0, 6, 0}.
      bleConnectionIntervals =
          ByteBuffer
              .allocate(5)
              .order(ByteOrder.LITTLE_ENDIAN)
              .put(slaveLatency)
              .putShort(timeout)
              .putShort(timeout)
              .array();
    }
    // Two prefix bytes ahead of the payload, giving {4, 1, 7, 6, 0, 6, 0}.
    configureBleConnectionIntervals =
        Bytes.concat(new byte[] { 4, 1 }, bleConnectionIntervals);
  }

  /**
   * Starts the discovery on the first call and connects to the scanned
   * device.  Returns the initial GATT state.
   */
  BluetoothGattErrorState
      connectGatt(ScannedBluetoothDevice thatScannedBleDevice) {
    // Later calls, such as retries, skip the setup and reuse the stored device, so the receiver is
    // registered only once per run.
    if (fsm.is(STATE_IDLE)) {
      // This is the first call.
      fsm.set(STATE_DISCOVERING);
      scannedBleDevice = Preconditions.checkNotNull(thatScannedBleDevice);

      // BLE TIME
      localBroadcastManager.registerReceiver(
          timeSetReceiver,
          new IntentFilter(
              "com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService.ACTION_ON_GET_STATUS"));
    }

    status(r.stringNormalBleStatusConnecting());

    // Delegates to the inherited address-based overload, which returns the GATT state that callers
    // check with isOk.
    return connectGatt(scannedBleDevice.getDeviceAddress());
  }

  @Override
  protected void close() {
    // Work is undone only if a run was started; scannedBleDevice is non-null here because leaving
    // idle requires connectGatt to have stored it.
    if (!fsm.is(STATE_IDLE)) {
      // BLE TIME
      BleTimeService.stopService(context);
      localBroadcastManager.unregisterReceiver(timeSetReceiver);

      final String deviceAddress = scannedBleDevice.getDeviceAddress();
      final BluetoothGattWrapper gattWrapper = getGattWrapper(deviceAddress);
      if (gattWrapper != null) {
        gattWrapper.close();
      }

      status(r.stringNormalBleStatusClosed());
      // Reset last so a later connectGatt starts a fresh run and registers the receiver again.
      fsm.set(STATE_IDLE);
    }
    super.close();
  }

  protected DiscoveredBleDevice getDiscoveredBleDevice()
      throws IllegalStateException {
    // Valid only after discovery, that is while setting time or configuring; after close the state
    // is idle and this throws.
    Preconditions.checkState(fsm.any(STATE_SETTING_TIME, STATE_CONFIGURING),
        "Device information discovery has not completed.");
    return discoveredBleDevice;
  }

  @Override
  protected void onDiscoveringServices(BluetoothGattWrapper gattWrapper) {
    super.onDiscoveringServices(gattWrapper);
    // Progress statuses are reported only during discovery and only for this device's connection.
    if (fsm.is(STATE_DISCOVERING)
        && acceptGattWrapper(gattWrapper)) {
      status(r.stringNormalBleStatusDiscovering());
    }
  }

  @Override
  protected void onReadingCharacteristic(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper characteristicWrapper) {
    super.onReadingCharacteristic(gattWrapper, characteristicWrapper);
    if (fsm.is(STATE_DISCOVERING)
        && acceptGattWrapper(gattWrapper)) {
      status(r.stringNormalBleStatusReading());
    }
  }

  @Override
  protected boolean onCharacteristicWriteOk(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper characteristicWrapper) {
    // A write the superclass does not handle is success only if it is the intervals write; any
    // other unhandled write returns false.
    if (!super.onCharacteristicWriteOk(gattWrapper, characteristicWrapper)) {
      if (isWritingBleConnectionIntervals(characteristicWrapper)) {
        listener.onSetupCompletionServiceDiscoveryContextOk(this);
      } else {
        return false;
      }
    }

    return true;
  }

  @Override
  protected boolean onCharacteristicWriteError(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper characteristicWrapper,
      int status) {
    // Any write other than the intervals write is logged and left to the superclass.
    if (!isWritingBleConnectionIntervals(characteristicWrapper)) {
      Log.wfmt(
          tag, "onCharacteristicWriteError: gattWrapper=[%s] char=[%s] "
          + "status=0x%04X",
          gattWrapper, characteristicWrapper.getUuid(), status);
      return super.onCharacteristicWriteError(
          gattWrapper, characteristicWrapper, status);
    }

    // A failed intervals write is still reported as success, ending setup the same way as a
    // successful write.
    listener.onSetupCompletionServiceDiscoveryContextOk(this);
    return true;
  }

  // True if the characteristic is the write of the BLE connection intervals
  // configuration made while configuring.
  private boolean isWritingBleConnectionIntervals(
      BluetoothGattCharacteristicWrapper characteristicWrapper) {
    // Both the characteristic and its service must be Pancetta UUIDs with the given assigned
    // numbers, the state must be configuring and the value must match byte for byte.
    final UUID charUuid = characteristicWrapper.getCharacteristic().getUuid();
    if (PancettaUuids.isPancettaUuid(charUuid)
        && PancettaUuids.getAssignedNumber(charUuid) == 8448) {
      final UUID serviceUuid =
          characteristicWrapper.getService().getUuid();
      if (PancettaUuids.isPancettaUuid(serviceUuid)
          && PancettaUuids.getAssignedNumber(serviceUuid) == 4352
          && fsm.is(STATE_CONFIGURING)) {
        return Arrays.equals(configureBleConnectionIntervals,
            characteristicWrapper.getValue());
      }
    }
    return false;
  }

  @Override
  protected boolean gattFsmComplete(BluetoothGattWrapper gattWrapper) {
    // Returns false only when the superclass does not handle completion and the state is idle or
    // setting time.
    if (!super.gattFsmComplete(gattWrapper)) {
      if (fsm.is(STATE_DISCOVERING)) {
        discoveredBleDevice =
            DiscoveredBleDevice.fromScannedBleDevice(scannedBleDevice,
                modelNumberString, hardwareRevisionString,
                firmwareRevisionString, serialNumberString);
        fsm.set(STATE_SETTING_TIME);

        // The state is set before the call because setBleTime checks it.
        setBleTime();
      } else if (fsm.is(STATE_CONFIGURING)) {
        // Completion in the configuring state follows the reconnect made by
        // configureBleConnectionIntervals, so the write goes over that new connection.
        final BleFileServiceClient bleFileServiceClient =
            new BleFileServiceClient(gattWrapper);
        bleFileServiceClient.writeConfiguration(bleConnectionIntervals);
      } else {
        return false;
      }
    }
    return true;
  }

  @Override
  protected boolean gattFsmError(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattErrorState gattErrorState) {
    // Unhandled errors are always consumed: this error code with a ParcelUuid extra goes to
    // retry-or-fail, and any other is handled by disconnecting.
    if (!super.gattFsmError(gattWrapper, gattErrorState)) {
      if ((gattErrorState.getGattFsmError() == 40)
          && (gattErrorState.getExtra() instanceof ParcelUuid)) {
        onGattErrorState(gattWrapper, gattErrorState);
      } else {
        gattWrapper.disconnect();
      }
    }
    return true;
  }

  // BLE TIME
  private void setBleTime() {
    Log.vfmt(TAG, "setBleTime: discoveredBleDevice=[%s]",
        discoveredBleDevice.getDeviceAddress());
    fsm.checkState(STATE_SETTING_TIME);

    // Status.
    status(r.stringNormalSetupCompletionStatusSettingTime());

    // The result arrives later as a broadcast handled by timeSetReceiver.
    BleTimeService.setTime(
        context, discoveredBleDevice.getDeviceAddress());
  }

  // BLE TIME
  private void onBleTimeServiceOnGetStatus(Intent intent) {
    fsm.checkState(STATE_SETTING_TIME);

    // Each broadcast may carry statuses for several devices; only the first whose address matches
    // the discovered device is handled, and the others are logged and skipped.
    BleTimeServiceStatus[] bleTimeServiceStatuses =
        (BleTimeServiceStatus[]) intent.getParcelableArrayExtra("status");
    for (BleTimeServiceStatus bleTimeServiceStatus : bleTimeServiceStatuses) {
      final String deviceAddress = bleTimeServiceStatus.getDeviceAddress();
      if (discoveredBleDevice.getDeviceAddress().equals(deviceAddress)) {
        onBleTimeServiceStatus(bleTimeServiceStatus);
        break;
      }
      Log.vfmt(TAG, "onBleTimeServiceOnGetStatus: ignoring: "
          + "discoveredBleDevice=[%s] deviceAddress=[%s]",
          discoveredBleDevice.getDeviceAddress(), deviceAddress);
    }
  }

  // BLE TIME
  private void onBleTimeServiceStatus(
      BleTimeServiceStatus bleTimeServiceStatus) {
    fsm.checkState(STATE_SETTING_TIME);

    final String deviceAddress = bleTimeServiceStatus.getDeviceAddress();

    final BluetoothGattErrorState gattErrorState =
        bleTimeServiceStatus.getGattErrorState();
    // A status carrying a GATT error goes to retry-or-fail with no wrapper; a status message is
    // shown even when the run is not yet complete.
    if (gattErrorState != null) {
      onGattErrorState(deviceAddress, gattErrorState, null);
    } else {
      final String statusMessage = bleTimeServiceStatus.getStatusMessage();
      if (!Strings.isNullOrEmpty(statusMessage)) {
        status(statusMessage);
      }
      final boolean completed = bleTimeServiceStatus.getCompleted();
      // Only a completed status moves on; earlier statuses just report progress and leave the
      // state at setting time.
      if (completed) {
        fsm.set(STATE_CONFIGURING);
        configureBleConnectionIntervals(deviceAddress);
      }
    }
  }

  private void configureBleConnectionIntervals(String deviceAddress) {
    Log.vfmt(TAG, "configureBleConnectionIntervals: deviceAddress=[%s]",
        deviceAddress);
    fsm.checkState(STATE_CONFIGURING);

    // Status.
    status(r.stringNormalSetupCompletionStatusConfiguringBle());

    // Reconnect; the configuration is written once the GATT FSM completes.
    final BluetoothGattErrorState gattErrorState =
        connectGatt(deviceAddress);
    // A connection that cannot start goes to retry-or-fail straight away instead of waiting for a
    // GATT callback.
    if (!gattErrorState.isOk()) {
      onGattErrorState(deviceAddress, gattErrorState, null);
    }
  }

  @Override
  protected boolean acceptGattWrapper(BluetoothGattWrapper gattWrapper) {
    final String deviceAddress = gattWrapper.getAddress();
    // Filters shared GATT callbacks so only the connection to the scanned device drives this
    // context.
    return deviceAddress.equals(scannedBleDevice.getDeviceAddress());
  }

  /**
   * Resolves a string resource so both overloads end in the same log line and listener callback.
   */
  private void status(int resId) {
    status(context.getString(resId));
  }

  private void status(String status) {
    Log.ifmt(TAG, "status: %s", status);
    listener.onSetupCompletionServiceDiscoveryContextStatus(
        this, status);
  }

  private void onGattErrorState(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattErrorState gattErrorState) {
    onGattErrorState(
        gattWrapper.getAddress(), gattErrorState, gattWrapper);
  }

  /**
   * The wrapper is null when the error comes from the time service or a failed connection start,
   * so the superclass retry decision gets no connection object then.
   */
  private void onGattErrorState(
      String deviceAddress,
      BluetoothGattErrorState gattErrorState,
      BluetoothGattWrapper gattWrapper) {
    if (shouldRetryConnectGatt(
        deviceAddress, gattErrorState.getGattFsmError(), gattWrapper)) {
      Log.ifmt(TAG, "onGattErrorState: gattErrorState=[%s] (retrying)",
          gattErrorState);
      // The delay comes from the inherited retry-delay logic for this error state.
      postRetryConnectGatt(
          deviceAddress, getRetryDelayMillis(gattErrorState));
    } else {
      // Give up.
      Log.wfmt(TAG, "onGattErrorState: gattErrorState=[%s]",
          gattErrorState);
      // Once retries are refused the listener gets the last error state; the run stays out of idle
      // until close.
      listener.onSetupCompletionServiceDiscoveryContextFailed(
          this, gattErrorState);
    }
  }

  @Override
  protected void postRetryConnectGatt(
      String deviceAddress, long delayMillis) {
    // After scheduling, a retrying status is shown so the user sees why progress paused.
    super.postRetryConnectGatt(deviceAddress, delayMillis);

    // Status.
    status(r.stringNormalSetupCompletionStatusRetrying());
  }

  @Override
  protected void retryConnectGatt(String deviceAddress) {
    // Retries are only expected for the stored device; any other address throws
    // IllegalArgumentException.
    Preconditions.checkArgument(
        scannedBleDevice.getDeviceAddress().equals(deviceAddress),
        "scannedBleDevice=[%s] deviceAddress=[%s]", scannedBleDevice,
        deviceAddress);

    // Goes through the device overload so a connecting status is shown again; the receiver is not
    // registered again because the state is not idle.
    BluetoothGattErrorState gattErrorState =
        connectGatt(scannedBleDevice);
    if (!gattErrorState.isOk()) {
      onGattErrorState(deviceAddress, gattErrorState, null);
    }
  }
}
