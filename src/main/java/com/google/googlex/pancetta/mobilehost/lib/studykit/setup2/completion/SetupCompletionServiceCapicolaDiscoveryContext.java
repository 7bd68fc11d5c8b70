/*
 * Runs the last setup step for the device named by the scan record. It connects over GATT, has the
 * device's time set through the BLE time service, then reconnects and writes a connection-interval
 * configuration through the file service. A small state machine (idle, connecting, setting time,
 * configuring) is shared by the GATT hooks and a local broadcast receiver, and decides which hook
 * acts. A completed time status moves the state to configuring and reconnects, and the finished
 * configuration write reports success to the listener. Errors go through one path that either
 * schedules a reconnect or reports failure.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion;

import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.android.libraries.bluetoothle.bluetooth.BluetoothScanRecord;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattCharacteristicWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperCallbackManager;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperRequestObserverManager;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.primitives.Bytes;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.assignednumbers.PancettaUuids;
import com.google.googlex.pancetta.mobilehost.core.blefileservice.BleFileServiceClient;
import com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService;
import com.google.googlex.pancetta.mobilehost.core.deviceinformation.DeviceInformationServiceContext;
import com.google.googlex.pancetta.mobilehost.core.model.BleTimeServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.model.BluetoothGatts;
import com.google.googlex.pancetta.mobilehost.core.model.DiscoveredBleDevice;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * {@link DeviceInformationServiceContext} subclass for the final step of discovery/setup.
 *
 *   - Sets the time on the Capicola instance.
 *   - Configures the BLE connection intervals of the Capicola instance.
 */
public class SetupCompletionServiceCapicolaDiscoveryContext extends DeviceInformationServiceContext {
  private static final String TAG =
      SetupCompletionServiceCapicolaDiscoveryContext.class.getSimpleName();

  /**
   * Ok is raised once the interval configuration write finishes, even when that write reports an
   * error. Status carries each user-facing progress string, and Failed carries the error when no
   * retry is scheduled.
   */
  public interface Listener {
    void onSetupCompletionServiceCapicolaDiscoveryContextOk(
        SetupCompletionServiceCapicolaDiscoveryContext setupCompletionServiceCapicolaDiscoveryContext);

    void onSetupCompletionServiceCapicolaDiscoveryContextStatus(
        SetupCompletionServiceCapicolaDiscoveryContext setupCompletionServiceCapicolaDiscoveryContext,
        String status);

    void onSetupCompletionServiceCapicolaDiscoveryContextFailed(
        SetupCompletionServiceCapicolaDiscoveryContext setupCompletionServiceCapicolaDiscoveryContext,
        BluetoothGattErrorState bluetoothGattErrorState);
  }

  protected final Listener listener;
  private final EnqueueingLocalBroadcastManager localBroadcastManager;
  private final BluetoothScanRecord bluetoothScanRecord;
  private final DiscoveredBleDevice discoveredBleDevice;
  private final BluetoothGattWrapperRequestObserverManager gattWrapperRequestObserverManager;
  private final BluetoothGattWrapperCallbackManager gattWrapperCallbackManager;

  /**
   * Starts idle. connectGatt moves it to connecting, a found time service moves it to setting
   * time, a completed time status moves it to configuring, and close returns it to idle.
   */
  private final Fsm fsm = new Fsm(STATE_IDLE);
  private static final int STATE_IDLE = 0;
  private static final int STATE_CONNECTING = 1;
  private static final int STATE_SETTING_TIME = 2;
  private static final int STATE_CONFIGURING_BLE = 3;

  /**
   * Five little-endian bytes: the command id 0x07, then two 16-bit values, giving {0x07, 0x06,
   * 0x00, 0x06, 0x00}. This is the payload handed to the file service client.
   */
  private final byte[] bleConnectionIntervals;
  /**
   * The payload prefixed with {4, 1}, seven bytes {4, 1, 0x07, 0x06, 0x00, 0x06, 0x00}. Only a
   * written characteristic whose value equals this exactly counts as the interval write.
   */
  private final byte[] configureBleConnectionIntervals;

  protected SetupCompletionServiceCapicolaDiscoveryContext(
      Context context,
      BluetoothAdapterWrapper bluetoothAdapterWrapper,
      SystemClockWrapper systemClockWrapper,
      EnqueueingLocalBroadcastManager localBroadcastManager,
      BluetoothScanRecord bluetoothScanRecord,
      DiscoveredBleDevice discoveredBleDevice,
      BluetoothGattWrapperRequestObserverManager gattWrapperRequestObserverManager,
      BluetoothGattWrapperCallbackManager gattWrapperCallbackManager,
      Listener listener) {
    super(context, bluetoothAdapterWrapper, systemClockWrapper);
    // Every collaborator is required, so a null argument throws here rather than in a later
    // callback.
    this.localBroadcastManager = Preconditions.checkNotNull(localBroadcastManager);
    this.bluetoothScanRecord = Preconditions.checkNotNull(bluetoothScanRecord);
    this.discoveredBleDevice = Preconditions.checkNotNull(discoveredBleDevice);
    this.gattWrapperRequestObserverManager =
        Preconditions.checkNotNull(gattWrapperRequestObserverManager);
    this.gattWrapperCallbackManager = Preconditions.checkNotNull(gattWrapperCallbackManager);
    this.listener = Preconditions.checkNotNull(listener);
    bleConnectionIntervals = ByteBuffer.allocate(1 + // command id
        2 + // initialConnectionIntervalMin
        2) // initialConnectionIntervalMax
        .order(ByteOrder.LITTLE_ENDIAN)
        .put((byte) 0x07) // command id
        .putShort((short) 0x0006)
        .putShort((short) 0x0006)
        .array();
    // File service write request header followed by the configuration payload.
    configureBleConnectionIntervals = Bytes.concat(
        new byte[] {4, 1},
        bleConnectionIntervals);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Registers this context's observer and callback with the shared managers. onDestroy
    // unregisters both in reverse order before calling the superclass.
    gattWrapperRequestObserverManager.registerGattWrapperRequestObserver(
        getGattWrapperRequestObserver());
    gattWrapperCallbackManager.registerGattWrapperCallback(getGattWrapperCallback());
  }

  @Override
  public void onDestroy() {
    gattWrapperCallbackManager.unregisterGattWrapperCallback(getGattWrapperCallback());
    gattWrapperRequestObserverManager.unregisterGattWrapperRequestObserver(
        getGattWrapperRequestObserver());
    super.onDestroy();
  }

  BluetoothGattErrorState connectGatt() {
    // Only the idle branch registers the time-status receiver, so it is registered once per cycle
    // and close can unregister it once. From connecting or configuring the state is left as is, so
    // a retry during configuring reconnects and configures again.
    if (fsm.is(STATE_IDLE)) {
      fsm.set(STATE_CONNECTING);
      localBroadcastManager.registerReceiver(
          timeSetReceiver,
          new IntentFilter(
              "com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService.ACTION_ON_GET_STATUS"));
    } else if (fsm.is(STATE_SETTING_TIME)) {
      // A time service error retries from the connecting step, so the time is set again.
      fsm.set(STATE_CONNECTING);
    }
    status(R.string.normal_ble_status_connecting);
    return connectGatt(bluetoothScanRecord.getDeviceAddress());
  }

  @Override
  protected void close() {
    // Teardown runs only while a cycle is active, which keeps the receiver from being unregistered
    // twice; the superclass close runs in every case.
    if (!fsm.is(STATE_IDLE)) {
      BleTimeService.stopService(context);
      localBroadcastManager.unregisterReceiver(timeSetReceiver);
      BluetoothGattWrapper gattWrapper = getGattWrapper(bluetoothScanRecord.getDeviceAddress());
      if (gattWrapper != null) {
        gattWrapper.close();
      }
      status(R.string.normal_ble_status_closed);
      // Back to idle, so the next connectGatt registers the receiver again and restarts from the
      // time step.
      fsm.set(STATE_IDLE);
    }
    super.close();
  }

  @Override
  protected void onDiscoveringServices(BluetoothGattWrapper gattWrapper) {
    super.onDiscoveringServices(gattWrapper);
    // Progress is reported only during the first connection and only for the scan-record device;
    // the same hooks stay silent while configuring.
    if (fsm.is(STATE_CONNECTING) && acceptGattWrapper(gattWrapper)) {
      status(R.string.normal_ble_status_discovering);
    }
  }

  @Override
  protected void onReadingCharacteristic(BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper bluetoothGattCharacteristicWrapper) {
    super.onReadingCharacteristic(gattWrapper, bluetoothGattCharacteristicWrapper);
    if (fsm.is(STATE_CONNECTING) && acceptGattWrapper(gattWrapper)) {
      status(R.string.normal_ble_status_reading);
    }
  }

  @Override
  protected boolean onCharacteristicWriteOk(BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper bluetoothGattCharacteristicWrapper) {
    // The superclass gets first claim on a write result; only unclaimed writes are checked against
    // the interval configuration.
    if (super.onCharacteristicWriteOk(gattWrapper, bluetoothGattCharacteristicWrapper)) {
      return true;
    }
    if (isWritingBleConnectionIntervals(bluetoothGattCharacteristicWrapper)) {
      listener.onSetupCompletionServiceCapicolaDiscoveryContextOk(this);
      return true;
    }
    return false;
  }

  @Override
  protected boolean onCharacteristicWriteError(BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper bluetoothGattCharacteristicWrapper, int status) {
    // The interval write counts as done even when it fails, so the listener still gets Ok and the
    // error is not passed to the superclass.
    if (isWritingBleConnectionIntervals(bluetoothGattCharacteristicWrapper)) {
      listener.onSetupCompletionServiceCapicolaDiscoveryContextOk(this);
      return true;
    }
    Log.wfmt(TAG, "onCharacteristicWriteError: gattWrapper=[%s] char=[%s] status=0x%04X",
        gattWrapper, bluetoothGattCharacteristicWrapper.getUuid(), status);
    return super.onCharacteristicWriteError(gattWrapper, bluetoothGattCharacteristicWrapper,
        status);
  }

  /**
   * All four must hold: characteristic and service UUIDs, the configuring state, and written bytes
   * equal to the seven-byte header plus payload. A write to the same characteristic with other
   * content falls through to the caller's other handling.
   */
  private boolean isWritingBleConnectionIntervals(
      BluetoothGattCharacteristicWrapper bluetoothGattCharacteristicWrapper) {
    return PancettaUuids.isEqualTo(
        bluetoothGattCharacteristicWrapper.getCharacteristic().getUuid(),
        0x2100)
        && PancettaUuids.isEqualTo(
            bluetoothGattCharacteristicWrapper.getService().getUuid(),
            0x1100)
        && fsm.is(STATE_CONFIGURING_BLE)
        && Arrays.equals(configureBleConnectionIntervals,
            bluetoothGattCharacteristicWrapper.getValue());
  }

  @Override
  protected boolean gattFsmComplete(BluetoothGattWrapper gattWrapper) {
    if (super.gattFsmComplete(gattWrapper)) {
      return true;
    }

    // While connecting, a device without the current time service is closed and retried. Otherwise
    // the time is set through the separate time service, whose result comes back as a broadcast.
    if (fsm.is(STATE_CONNECTING)) {
      if (!BluetoothGatts.hasCurrentTimeService(gattWrapper)) {
        Log.v(TAG, "no current time");
        closeAndRetry(gattWrapper);
      } else {
        fsm.set(STATE_SETTING_TIME);
        setBleTime();
      }
    } else if (fsm.is(STATE_CONFIGURING_BLE)) {
      if (!BluetoothGatts.hasCapicolaGatt(gattWrapper)) {
        Log.v(TAG, "no Capicola");
        closeAndRetry(gattWrapper);
      } else {
        // While configuring, writes the five-byte payload; its result returns through
        // onCharacteristicWriteOk or onCharacteristicWriteError.
        BleFileServiceClient bleFileServiceClient = new BleFileServiceClient(gattWrapper);
        bleFileServiceClient.writeConfiguration(bleConnectionIntervals);
      }
    } else {
      // Completion while idle or setting time is left unhandled for the caller.
      return false;
    }

    return true;
  }

  /**
   * Closing first drops the state to idle and unregisters the receiver, so a scheduled retry
   * starts a full new cycle through connectGatt. A code 40 error with GATT_FAILURE is then passed
   * to the shared retry-or-fail decision.
   */
  private void closeAndRetry(BluetoothGattWrapper gattWrapper) {
    close();
    BluetoothGattErrorState bluetoothGattErrorState =
        new BluetoothGattErrorState(40, BluetoothGatt.GATT_FAILURE);
    onGattErrorState(gattWrapper, bluetoothGattErrorState);
  }

  /**
   * Always reports the error as handled. Unless the superclass handles it, an error with code 40
   * that carries a ParcelUuid extra goes to the retry-or-fail decision, and any other error only
   * disconnects.
   */
  @Override
  protected boolean gattFsmError(BluetoothGattWrapper gattWrapper,
      BluetoothGattErrorState bluetoothGattErrorState) {
    if (!super.gattFsmError(gattWrapper, bluetoothGattErrorState)) {
      if (bluetoothGattErrorState.getGattFsmError() == 40 &&
          bluetoothGattErrorState.getExtra() instanceof ParcelUuid) {
        onGattErrorState(gattWrapper, bluetoothGattErrorState);
      } else {
        gattWrapper.disconnect();
      }
    }
    return true;
  }

  /**
   * Hands the time write to BleTimeService by the discovered device's address; the outcome arrives
   * later through timeSetReceiver.
   */
  private void setBleTime() {
    Log.vfmt(TAG, "setBleTime: discoveredBleDevice=[%s]",
        discoveredBleDevice.getDeviceAddress());
    fsm.checkState(STATE_SETTING_TIME);
    status(R.string.normal_setup_completion_status_setting_time);
    BleTimeService.setTime(context, discoveredBleDevice.getDeviceAddress());
  }

  /**
   * A broadcast may hold statuses for several devices, and only the first entry matching the
   * discovered device is handled. For entries A then B with B discovered, A is logged as ignored,
   * B is processed, and later entries are not examined.
   */
  private void onBleTimeServiceOnGetStatus(Intent intent) {
    fsm.checkState(STATE_SETTING_TIME);
    BleTimeServiceStatus[] bleTimeServiceStatuses =
        (BleTimeServiceStatus[]) intent.getParcelableArrayExtra("status");

    String discoveredDeviceAddress = discoveredBleDevice.getDeviceAddress();

    for (BleTimeServiceStatus bleTimeServiceStatus : bleTimeServiceStatuses) {
      String deviceAddress = bleTimeServiceStatus.getDeviceAddress();

      if (discoveredDeviceAddress.equals(deviceAddress)) {
        onBleTimeServiceStatus(bleTimeServiceStatus);
        break;
      }

      Log.vfmt(TAG, "onBleTimeServiceOnGetStatus: ignoring: discoveredBleDevice=[%s] "
          + "deviceAddress=[%s]",
          discoveredDeviceAddress, deviceAddress);
    }
  }

  /**
   * An error in the status goes to the retry-or-fail path without a GATT wrapper. Otherwise any
   * message is shown, and only a completed status advances to configuring; incomplete statuses
   * keep the state at setting time for later broadcasts.
   */
  private void onBleTimeServiceStatus(
      BleTimeServiceStatus bleTimeServiceStatus) {
    fsm.checkState(STATE_SETTING_TIME);
    String deviceAddress = bleTimeServiceStatus.getDeviceAddress();
    BluetoothGattErrorState bluetoothGattErrorState = bleTimeServiceStatus.getGattErrorState();
    if (bluetoothGattErrorState != null) {
      onGattErrorState(deviceAddress, bluetoothGattErrorState, null);
    } else {
      String statusMessage = bleTimeServiceStatus.getStatusMessage();
      if (!Strings.isNullOrEmpty(statusMessage)) {
        status(statusMessage);
      }

      boolean completed = bleTimeServiceStatus.getCompleted();
      if (completed) {
        fsm.set(STATE_CONFIGURING_BLE);
        configureBleConnectionIntervals(deviceAddress);
      }
    }
  }

  /**
   * Uses the address-based connect rather than the no-argument connectGatt, so the state stays at
   * configuring and the receiver is not registered again. An immediate connect error goes to the
   * retry-or-fail path.
   */
  private void configureBleConnectionIntervals(String deviceAddress) {
    Log.vfmt(TAG, "configureBleConnectionIntervals: deviceAddress=[%s]", deviceAddress);
    fsm.checkState(STATE_CONFIGURING_BLE);
    status(R.string.normal_setup_completion_status_configuring_ble);
    BluetoothGattErrorState bluetoothGattErrorState = connectGatt(deviceAddress);
    if (!bluetoothGattErrorState.isOk()) {
      onGattErrorState(deviceAddress, bluetoothGattErrorState, null);
    }
  }

  @Override
  protected boolean acceptGattWrapper(BluetoothGattWrapper gattWrapper) {
    // GATT callbacks for any other address are rejected; the match is exact string equality.
    return gattWrapper.getAddress().equals(bluetoothScanRecord.getDeviceAddress());
  }

  /**
   * Resolves the resource string and forwards it through the string overload, so every status is
   * logged and reported the same way.
   */
  private void status(int messageResId) {
    status(context.getString(messageResId));
  }

  private void status(String message) {
    Log.ifmt(TAG, "status: %s", message);
    listener.onSetupCompletionServiceCapicolaDiscoveryContextStatus(this, message);
  }

  private void onGattErrorState(BluetoothGattWrapper gattWrapper,
      BluetoothGattErrorState bluetoothGattErrorState) {
    onGattErrorState(gattWrapper.getAddress(), bluetoothGattErrorState, gattWrapper);
  }

  private void onGattErrorState(String deviceAddress,
      BluetoothGattErrorState bluetoothGattErrorState, BluetoothGattWrapper gattWrapper) {
    // shouldRetryConnectGatt decides from the address, the error code and the wrapper whether to
    // retry. The wrapper is null when the error came from the time service. A retry is scheduled
    // after getRetryDelayMillis; otherwise failure goes to the listener.
    int gattFsmError = bluetoothGattErrorState.getGattFsmError();

    if (shouldRetryConnectGatt(deviceAddress, gattFsmError, gattWrapper)) {
      Log.ifmt(TAG, "onGattErrorState: gattErrorState=[%s] (retrying)",
          bluetoothGattErrorState);
      postRetryConnectGatt(deviceAddress,
          getRetryDelayMillis(bluetoothGattErrorState));
    } else {
      Log.wfmt(TAG, "onGattErrorState: gattErrorState=[%s]", bluetoothGattErrorState);
      listener.onSetupCompletionServiceCapicolaDiscoveryContextFailed(this,
          bluetoothGattErrorState);
    }
  }

  @Override
  protected void postRetryConnectGatt(String deviceAddress, long delayMillis) {
    // Adds a retrying status after the superclass posts the reconnect.
    super.postRetryConnectGatt(deviceAddress, delayMillis);
    status(R.string.normal_setup_completion_status_retrying);
  }

  @Override
  protected void retryConnectGatt(String deviceAddress) {
    // Retries are valid only for the scan-record device; another address throws
    // IllegalArgumentException.
    Preconditions.checkArgument(
        bluetoothScanRecord.getDeviceAddress().equals(deviceAddress),
        "bluetoothScanRecord=[%s] deviceAddress=[%s]", bluetoothScanRecord, deviceAddress);
    // The no-argument connectGatt re-enters the state machine, and a failed start goes back
    // through the error path.
    BluetoothGattErrorState bluetoothGattErrorState = connectGatt();
    if (!bluetoothGattErrorState.isOk()) {
      onGattErrorState(deviceAddress, bluetoothGattErrorState, null);
    }
  }

  /**
   * Registered in connectGatt from idle and removed in close. Other actions are only logged, and a
   * status broadcast outside setting time is dropped, so late results after a close or state
   * change have no effect.
   */
  private final BroadcastReceiver timeSetReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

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
}
