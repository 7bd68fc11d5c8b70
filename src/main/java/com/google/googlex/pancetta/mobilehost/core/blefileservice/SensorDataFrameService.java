/*
 * Runs one state machine per device address to connect over GATT and drive a BLE file service
 * client that reads an encrypted sensor data frame, consumes it, or consumes it and reads the next
 * one. Results and failures go out as local broadcasts. A static start method sends an intent, and
 * its action moves the device's Fsm from UNKNOWN to READ, CONSUME or CONSUME_AND_READ and opens a
 * GATT connection. When the connection is ready, gattFsm creates or rebinds the device's state and
 * issues the command for the current state. A completed control write moves a READ state to its
 * READ_DATA form and starts a data read; each data read appends one chunk until the frame looks
 * complete or EOF is reached. The fsms and deviceStates maps are shared by every callback and are
 * emptied on error or destroy.
 */
package com.google.googlex.pancetta.mobilehost.core.blefileservice;

import static android.bluetooth.BluetoothAdapter.checkBluetoothAddress;
import static com.google.android.libraries.bluetoothle.android.util.Log.i;
import static com.google.android.libraries.bluetoothle.android.util.Log.v;
import static com.google.android.libraries.bluetoothle.android.util.Log.vfmt;
import static com.google.android.libraries.bluetoothle.android.util.Log.wfmt;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static java.nio.ByteOrder.LITTLE_ENDIAN;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.bluetoothle.android.os.ParcelInt;
import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.android.libraries.bluetoothle.app.BluetoothGattServiceDiscoveryContext;
import com.google.android.libraries.bluetoothle.app.DeviceAddressFsms;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.MoreBluetoothAssignedNumbers;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattCharacteristicWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapper;
import com.google.common.io.BaseEncoding;
import com.google.common.primitives.Bytes;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaServiceDiscoveryService;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.assignednumbers.PancettaUuids;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Reads {@code SensorDataFrame}s from a remote device via the BLE File Service.
 */
public class SensorDataFrameService
    extends AbstractPancettaServiceDiscoveryService {
  private static final String TAG = SensorDataFrameService.class.getSimpleName();

  // Fsm state
  private static final int SENSOR_DATA_FRAME_STATE_UNKNOWN = 0;
  /**
   * In READ the service issues a load at the current frame length and waits for the control write;
   * in READ_DATA it waits for the data characteristic value. The CONSUME_AND_READ pair repeats
   * this after discarding the current frame.
   */
  private static final int SENSOR_DATA_FRAME_STATE_READ = 1;
  private static final int SENSOR_DATA_FRAME_STATE_READ_DATA = 2;
  /**
   * CONSUME returns to UNKNOWN once a control write with opcode 2 completes.
   */
  private static final int SENSOR_DATA_FRAME_STATE_CONSUME = 4;
  private static final int SENSOR_DATA_FRAME_STATE_CONSUME_AND_READ = 5;
  private static final int SENSOR_DATA_FRAME_STATE_CONSUME_AND_READ_DATA = 6;

  // Assigned number of the encrypted data characteristic
  private static final int BLE_FILE_SERVICE_DATA = 8466;

  // Size of the offset that prefixes each encrypted data characteristic value
  private static final int OFFSET_SIZE_BYTES = 2;

  // Intent actions
  private static final String ACTION_READ =
      "com.google.googlex.pancetta.mobilehost.core.blefileservice"
          + ".SensorDataFrameService.ACTION_READ";
  private static final String ACTION_CONSUME =
      "com.google.googlex.pancetta.mobilehost.core.blefileservice"
          + ".SensorDataFrameService.ACTION_CONSUME";
  private static final String ACTION_CONSUME_AND_READ =
      "com.google.googlex.pancetta.mobilehost.core.blefileservice"
          + ".SensorDataFrameService.ACTION_CONSUME_AND_READ";

  /**
   * Used both for completed reads and for errors in any state other than CONSUME; an error intent
   * carries EXTRA_GATT_ERROR_STATE in place of the frame.
   */
  public static final String ACTION_ON_READ =
      "com.google.googlex.pancetta.mobilehost.core.blefileservice"
          + ".SensorDataFrameService.ACTION_ON_READ";
  /**
   * Sent when a consume completes, and for errors that occur while the fsm is in CONSUME.
   */
  public static final String ACTION_ON_CONSUMED =
      "com.google.googlex.pancetta.mobilehost.core.blefileservice"
          + ".SensorDataFrameService.ACTION_ON_CONSUMED";

  // Intent extras
  private static final String EXTRA_DEVICE_ADDRESS = "deviceAddress";

  public static final String EXTRA_GATT_ERROR_STATE =
      "gattErrorState";

  /**
   * Holds the gathered frame bytes after the 2-byte offset prefix has been stripped from every
   * chunk.
   */
  public static final String EXTRA_ENCRYPTED_SENSOR_DATA_FRAME =
      "encryptedSensorDataFrame";

  @Inject MoreBluetoothAssignedNumbers assignedNumbers;

  @Inject EnqueueingLocalBroadcastManager localBroadcastManager;

  /**
   * Holds one Fsm per device address, each starting at UNKNOWN. UNKNOWN means idle: starts are
   * accepted only from it, and acceptGattWrapper drops callbacks for it.
   */
  private final DeviceAddressFsms fsms = new DeviceAddressFsms(SENSOR_DATA_FRAME_STATE_UNKNOWN);
  /**
   * Keyed by device address. An entry is created lazily in gattFsm when the connection is ready,
   * reused on later connections, and removed by onError.
   */
  private final Map<String, SensorDataFrameServiceDeviceState> deviceStates = new HashMap<>();

  /**
   * Result is broadcast as {@link #ACTION_ON_READ}.
   */
  public static void startReadSensorDataFrame(Context context, String deviceAddress) {
    startOperation(context, ACTION_READ, deviceAddress);
  }

  /**
   * Result is broadcast as {@link #ACTION_ON_READ}.
   */
  public static void startConsumeAndReadNextSensorDataFrame(Context context, String deviceAddress) {
    startOperation(context, ACTION_CONSUME_AND_READ, deviceAddress);
  }

  private static void startOperation(Context context, String action, String deviceAddress) {
    // The address is checked on the caller's side, so a bad address throws here instead of only
    // being logged inside the service.
    checkArgument(BluetoothAdapter.checkBluetoothAddress(deviceAddress),
        "Invalid Bluetooth Address: deviceAddress=[%s]", deviceAddress);
    final Intent intent = newSensorDataFrameServiceIntent(context)
        .setAction(action)
        .putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);
    final ComponentName component = context.startService(intent);
    // startService returns null when the service component can't be found, so the failure surfaces
    // immediately to the caller.
    checkNotNull(component);
  }

  public static boolean stopService(Context context) {
    final Intent intent = newSensorDataFrameServiceIntent(context);
    final boolean stopped = context.stopService(intent);
    vfmt(TAG, "stopService: stopped=%s", stopped);
    return stopped;
  }

  @Override
  public void onDestroy() {
    v(TAG, "onDestroy");
    // Every device still in the middle of an operation gets an error broadcast, and the state it
    // was in is carried inside the error state.
    for (Map.Entry<String, Fsm> entry : fsms.getFsms()) {
      final Fsm fsm = entry.getValue();
      if (!fsm.is(SENSOR_DATA_FRAME_STATE_UNKNOWN)) {
        final String deviceAddress = entry.getKey();
        final BluetoothGattErrorState gattErrorState =
            new BluetoothGattErrorState(40,
                BluetoothGatt.GATT_FAILURE, ParcelInt.valueOf(fsm.get()));
        sendErrorBroadcast(deviceAddress, fsm, gattErrorState);
      }
    }
    // The maps are cleared only after the broadcasts, because sendErrorBroadcast reads each fsm's
    // state to choose the action.
    deviceStates.clear();
    fsms.reset();
    super.onDestroy();
  }

  @Override
  protected BluetoothGattServiceDiscoveryContext getServiceDiscoveryContext() {
    return new ServiceDiscoveryContext();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    final String action = intent.getAction();
    if (ACTION_CONSUME_AND_READ.equals(action)) {
      onStartConsumeAndRead(intent);
    } else if (ACTION_READ.equals(action)) {
      onStartRead(intent);
    } else if (ACTION_CONSUME.equals(action)) {
      onStartConsume(intent);
    } else {
      wfmt(TAG, "Ignoring unknown intent: action=[%s]", action);
    }
    // stop self if all fsms are off
    if (maybeStopSelf()) {
      i(TAG, "No running FSMs; stopping");
    }
    // If the process is killed, the system does not restart the service, so any in-flight
    // operation is lost without a broadcast.
    return START_NOT_STICKY;
  }

  private void onStartConsumeAndRead(Intent intent) {

    // check for valid deviceAddress
    final String deviceAddress = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
    if (!checkBluetoothAddress(deviceAddress)) {
      wfmt(TAG, "Illegal argument: deviceAddress=[%s]", deviceAddress);
      return;
    }

    // check if already running
    final Fsm fsm = fsms.getFsm(deviceAddress);
    // A second request for a busy device is dropped with only a log line, and no broadcast answers
    // it.
    if (!fsm.is(SENSOR_DATA_FRAME_STATE_UNKNOWN)) {
      wfmt(TAG, "Already running: deviceAddress=[%s] fsm=[%s]", deviceAddress, fsm);
      return;
    }

    // start FSM
    fsm.transition(
        SENSOR_DATA_FRAME_STATE_UNKNOWN,
        SENSOR_DATA_FRAME_STATE_CONSUME_AND_READ);
    // The actual commands wait until gattFsm reports the connection is ready; here the fsm only
    // records which operation to run.
    connectGatt(deviceAddress);
  }

  private void onStartRead(Intent intent) {

    // check for valid deviceAddress
    final String deviceAddress = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
    if (!checkBluetoothAddress(deviceAddress)) {
      wfmt(TAG, "Illegal argument: deviceAddress=[%s]", deviceAddress);
      return;
    }

    // check if already running
    final Fsm fsm = fsms.getFsm(deviceAddress);
    if (!fsm.is(SENSOR_DATA_FRAME_STATE_UNKNOWN)) {
      wfmt(TAG, "Already running: deviceAddress=[%s] fsm=[%s]", deviceAddress, fsm);
      return;
    }

    // start FSM
    fsm.transition(
        SENSOR_DATA_FRAME_STATE_UNKNOWN,
        SENSOR_DATA_FRAME_STATE_READ);
    connectGatt(deviceAddress);
  }

  private void onStartConsume(Intent intent) {

    // check for valid deviceAddress
    final String deviceAddress = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
    if (!checkBluetoothAddress(deviceAddress)) {
      wfmt(TAG, "Illegal argument: deviceAddress=[%s]", deviceAddress);
      return;
    }

    // check if already running
    final Fsm fsm = fsms.getFsm(deviceAddress);
    if (!fsm.is(SENSOR_DATA_FRAME_STATE_UNKNOWN)) {
      wfmt(TAG, "Already running: deviceAddress=[%s] fsm=[%s]", deviceAddress, fsm);
      return;
    }

    // start FSM
    fsm.transition(
        SENSOR_DATA_FRAME_STATE_UNKNOWN,
        SENSOR_DATA_FRAME_STATE_CONSUME);
    connectGatt(deviceAddress);
  }

  private void connectGatt(String deviceAddress) {
    final BluetoothGattErrorState gattErrorState = discoveryContext.connectGatt(deviceAddress);
    // A connect that fails at once is reported immediately instead of through gattFsmError.
    if (!gattErrorState.isOk()) {
      onConnectGattError(gattErrorState);
    }
  }

  private void onConnectGattError(BluetoothGattErrorState gattErrorState) {
    checkNotNull(gattErrorState);

    // all queued operations are invalid. Post error broadcasts
    for (Map.Entry<String, Fsm> entry : new ArrayList<>(fsms.getFsms())) {
      final String deviceAddress = entry.getKey();
      final Fsm fsm = entry.getValue();
      onError(deviceAddress, fsm, gattErrorState);
    }
  }

  // ==== FSM transitions ====

  private void loadSensorData(
      String deviceAddress,
      Fsm fsm,
      SensorDataFrameServiceDeviceState deviceState) {
    fsm.checkState(
        SENSOR_DATA_FRAME_STATE_CONSUME_AND_READ,
        SENSOR_DATA_FRAME_STATE_READ);
    final BleFileServiceClient bleFileServiceClient =
        deviceState.getBleFileServiceClient();
    final byte[] encryptedSensorDataFrame = deviceState.getEncryptedSensorDataFrame();
    // The offset is the number of frame bytes gathered so far; for example, it is 0 on the first
    // load and 36 after two 20-byte values that each lose 2 prefix bytes.
    final int offset = encryptedSensorDataFrame.length;
    vfmt(TAG, "loadSensorData: %s offset=%s", deviceAddress, offset);
    // The read continues when a control write completes with opcode 1 or 3 while the device is in
    // a READ state.
    bleFileServiceClient.loadSensorData(offset);
  }

  private void readEncryptedSensorData(
      Fsm fsm,
      SensorDataFrameServiceDeviceState deviceState) {
    fsm.checkState(
        SENSOR_DATA_FRAME_STATE_CONSUME_AND_READ_DATA,
        SENSOR_DATA_FRAME_STATE_READ_DATA);
    final BleFileServiceClient bleFileServiceClient =
        deviceState.getBleFileServiceClient();
    bleFileServiceClient.readEncryptedSensorData();
  }

  private void consumeSensorDataFrame(
      Fsm fsm,
      SensorDataFrameServiceDeviceState deviceState) {
    vfmt(TAG, "consumeSensorDataFrame");
    fsm.checkState(
        SENSOR_DATA_FRAME_STATE_CONSUME);
    final BleFileServiceClient bleFileServiceClient =
        deviceState.getBleFileServiceClient();
    bleFileServiceClient.consumeSensorDataFrame();
  }

  private void consumeAndReadNextSensorDataFrame(
      Fsm fsm,
      SensorDataFrameServiceDeviceState deviceState) {
    vfmt(TAG, "consumeAndReadNextSensorDataFrame");
    fsm.checkState(
        SENSOR_DATA_FRAME_STATE_CONSUME_AND_READ);
    // The gathered bytes are cleared so the next frame is assembled from offset 0, which matches
    // the 0 passed to the client below.
    deviceState.resetData();
    final BleFileServiceClient bleFileServiceClient =
        deviceState.getBleFileServiceClient();
    bleFileServiceClient.consumeAndReadNextSensorDataFrame(0);
  }

  // ==== GATT callbacks ====

  private void onControlCharacteristicWrite(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper characteristicWrapper) {
    // Layout of the written control value: byte 0 must be 1, byte 1 is the opcode, and for opcodes
    // 1 and 3 the next two bytes are an unsigned little-endian offset.
    final ByteBuffer value = ByteBuffer
        .wrap(characteristicWrapper.getValue())
        .order(LITTLE_ENDIAN);
    // only handle values whose first byte is 1
    if (value.get() != 1) {
      return;
    }

    // dispatch based on opcode
    final String deviceAddress = gattWrapper.getAddress();
    final Fsm fsm = fsms.getFsm(deviceAddress);
    final SensorDataFrameServiceDeviceState deviceState = deviceStates.get(deviceAddress);
    final byte opcode = value.get();
    switch (opcode) {
    case 1:
      // fall through
    case 3:
      // When the device is in neither READ state, a write with opcode 1 or 3 is ignored.
      if (fsm.any(
          SENSOR_DATA_FRAME_STATE_CONSUME_AND_READ,
          SENSOR_DATA_FRAME_STATE_READ)) {
        // get controlCharacteristicOffset
        final int controlCharacteristicOffset = value.getShort() & 0xffff;
        deviceState.setControlCharacteristicOffset(controlCharacteristicOffset);

        // check that the offset matches the data read so far
        final byte[] encryptedSensorDataFrame =
            deviceState.getEncryptedSensorDataFrame();
        final int sensorDataFrameLength = encryptedSensorDataFrame.length;
        // A mismatch throws instead of broadcasting an error, so the gathered frame length and the
        // offset in the control write must always agree.
        checkState(sensorDataFrameLength == controlCharacteristicOffset,
            "sensorDataFrameLength=%s controlCharacteristicOffset=%s",
            sensorDataFrameLength,
            controlCharacteristicOffset);

        // transition and start read
        if (fsm.is(SENSOR_DATA_FRAME_STATE_CONSUME_AND_READ)) {
          fsm.set(SENSOR_DATA_FRAME_STATE_CONSUME_AND_READ_DATA);
          readEncryptedSensorData(fsm, deviceState);
        } else if (fsm.is(SENSOR_DATA_FRAME_STATE_READ)) {
          fsm.set(SENSOR_DATA_FRAME_STATE_READ_DATA);
          readEncryptedSensorData(fsm, deviceState);
        } else {
          throw new IllegalStateException(String.format("Illegal state: fsm=[%s]", fsm));
        }
      }
      break;
    case 2:
      if (fsm.is(SENSOR_DATA_FRAME_STATE_CONSUME)) {
        // reset controlCharacteristicOffset
        final int initialValue = Integer.MIN_VALUE;
        deviceState.setControlCharacteristicOffset(initialValue);
        onConsumeCompleted(deviceAddress);
        // reset fsm
        fsm.set(SENSOR_DATA_FRAME_STATE_UNKNOWN);
      }
      break;
    default:
      break;
    }
  }

  private void onEncryptedDataCharacteristicRead(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper characteristicWrapper) {

    // check that the value holds at least the offset
    final UUID characteristicUuid = characteristicWrapper.getUuid();
    final byte[] valueBytes = characteristicWrapper.getValue();
    final int valueBytesLength = valueBytes.length;
    checkNotNull(valueBytes);
    // Every value must carry at least its 2-byte offset; a value of exactly 2 bytes adds nothing
    // to the frame.
    checkArgument(valueBytesLength >= OFFSET_SIZE_BYTES,
        "Unexpected length! valueBytesLength=%s", valueBytesLength);

    // get the deviceState in case of an early return
    final String deviceAddress = gattWrapper.getAddress();
    final Fsm fsm = fsms.getFsm(deviceAddress);
    final SensorDataFrameServiceDeviceState deviceState = deviceStates.get(deviceAddress);

    // get previously accepted value
    byte[] encryptedDataCharacteristicValue = deviceState.getEncryptedDataCharacteristicValue();
    // check state
    fsm.checkState(
        SENSOR_DATA_FRAME_STATE_CONSUME_AND_READ_DATA,
        SENSOR_DATA_FRAME_STATE_READ_DATA);

    // if we haven't yet found data, check if we are ready to accept some,
    // based on the offset sent vs the characteristic value's offset
    if (encryptedDataCharacteristicValue == null) {
      // The first value of a round is accepted only if its prefix equals the offset from the
      // control write; for example, after 36 gathered bytes it must begin with 0x24 0x00.
      final ByteBuffer buf = ByteBuffer.wrap(valueBytes).order(LITTLE_ENDIAN);
      final int characteristicValueOffset = buf.getShort() & 0xffff;
      final int controlCharacteristicOffset = deviceState.getControlCharacteristicOffset();
      if (characteristicValueOffset != controlCharacteristicOffset) {
        wfmt(TAG, "Ignoring late or unknown characteristic: char=[%s] value=[%s]",
            assignedNumbers.characteristicAsLongString(characteristicUuid),
            BaseEncoding.base16().encode(valueBytes));
        BluetoothGattErrorState gattErrorState =
            new BluetoothGattErrorState(22,
                BluetoothGatt.GATT_FAILURE);
        // A mismatched offset fails the whole device operation and removes its state, rather than
        // retrying the read.
        onError(deviceAddress, fsm, gattErrorState);
        return;
      } else {
        // reset read failure count
        deviceState.resetEncryptedReadFailures();
        // we'll take it!
        encryptedDataCharacteristicValue = valueBytes;
        // The accepted value is kept so that any repeat delivery within this round can be compared
        // against it.
        deviceState.setEncryptedDataCharacteristicValue(valueBytes);
      }
    } else { // data has previously been found
      // Any later value in the same round must be byte-for-byte identical to the accepted one; a
      // difference throws.
      if (!Arrays.equals(encryptedDataCharacteristicValue, valueBytes)) {
        throw new IllegalStateException(String.format(
            "encryptedDataCharacteristicValue=[%s] valueBytes=[%s]",
            BaseEncoding.base16().encode(encryptedDataCharacteristicValue),
            BaseEncoding.base16().encode(valueBytes)));
      }
    }

    // strip the offset
    byte[] encryptedSensorDataFrame = deviceState.getEncryptedSensorDataFrame();
    // For example, a 20-byte value contributes 18 bytes to the frame.
    encryptedDataCharacteristicValue = Arrays.copyOfRange(
        encryptedDataCharacteristicValue,
        OFFSET_SIZE_BYTES,
        encryptedDataCharacteristicValue.length);
    // append to sensorDataFrame
    encryptedSensorDataFrame = Bytes.concat(
        encryptedSensorDataFrame,
        encryptedDataCharacteristicValue);
    deviceState.setEncryptedSensorDataFrame(encryptedSensorDataFrame);

    // see if we've got it all
    final boolean couldContainEncryptedSensorDataFrame =
        SensorDataFrame.couldContainEncryptedSensorDataFrame(encryptedSensorDataFrame);
    final boolean eof = deviceState.encryptedDataCharacteristicsEof();
    // The accepted value is cleared in both outcomes, so the next round's first value is matched
    // against the next control offset.
    deviceState.resetEncryptedDataCharacteristicValues();

    // Either a frame that could be complete or EOF ends the read; at EOF, whatever bytes have been
    // gathered are broadcast as they are.
    if (couldContainEncryptedSensorDataFrame || eof) {
      // The frame is broadcast before the data is reset and the fsm is set back to UNKNOWN.
      onReadCompleted(deviceAddress, encryptedSensorDataFrame);
      // Clears the gathered frame so the next read starts from offset 0.
      deviceState.resetData();
      // reset fsm
      fsm.set(SENSOR_DATA_FRAME_STATE_UNKNOWN);
    } else { // we need to read and load more
      // update fsm
      switch (fsm.get()) {
      // Each DATA state steps back to its load state, so the operation keeps its read-only or
      // consume-and-read flavour across rounds.
      case SENSOR_DATA_FRAME_STATE_READ_DATA:
        fsm.set(SENSOR_DATA_FRAME_STATE_READ);
        break;
      case SENSOR_DATA_FRAME_STATE_CONSUME_AND_READ_DATA:
        fsm.set(SENSOR_DATA_FRAME_STATE_CONSUME_AND_READ);
        break;
      default:
        throw new IllegalStateException(String.format("Illegal state: fsm=[%s]", fsm));
      }
      // The next load requests data starting at the new frame length, and the cycle repeats until
      // the frame is complete.
      loadSensorData(deviceAddress, fsm, deviceState);
    }
  }

  private void onReadCompleted(String deviceAddress, byte[] encryptedSensorDataFrame) {
    vfmt(TAG, "onReadCompleted: deviceAddress=[%s] encryptedSensorDataFrame=%s",
        deviceAddress, encryptedSensorDataFrame != null);
    checkArgument(encryptedSensorDataFrame != null,
        "encryptedSensorDataFrame may not be null");
    final Intent intent = new Intent(ACTION_ON_READ)
        .putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress)
        .putExtra(EXTRA_ENCRYPTED_SENSOR_DATA_FRAME, encryptedSensorDataFrame);
    localBroadcastManager.sendBroadcast(intent);
  }

  private void onConsumeCompleted(String deviceAddress) {
    vfmt(TAG, "onConsumeCompleted: deviceAddress=[%s]", deviceAddress);
    final Intent intent = new Intent(ACTION_ON_CONSUMED)
        .putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);
    localBroadcastManager.sendBroadcast(intent);
  }

  private void onError(
      String deviceAddress,
      Fsm fsm,
      BluetoothGattErrorState gattErrorState) {
    wfmt(TAG, "onError: deviceAddress=[%s] fsm=[%s] gattErrorState=[%s]",
        deviceAddress, fsm, gattErrorState);
    sendErrorBroadcast(deviceAddress, fsm, gattErrorState);
    // Removing the device's state means the next ready connection for this address builds a fresh
    // BleFileServiceClient and starts with an empty frame.
    deviceStates.remove(deviceAddress);
    fsms.resetAndRemove(deviceAddress);
  }

  private void sendErrorBroadcast(
      String deviceAddress,
      Fsm fsm,
      BluetoothGattErrorState gattErrorState) {
    // Only the CONSUME state maps to ACTION_ON_CONSUMED; every other state, including both DATA
    // states and UNKNOWN, reports through ACTION_ON_READ.
    final String action =
        (fsm.is(SENSOR_DATA_FRAME_STATE_CONSUME)) ? ACTION_ON_CONSUMED : ACTION_ON_READ;
    final Intent errorIntent = new Intent(action)
        .putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress)
        .putExtra(EXTRA_GATT_ERROR_STATE, gattErrorState);
    localBroadcastManager.sendBroadcast(errorIntent);
  }

  // ==== Helper Methods ====

  private boolean maybeStopSelf() {
    // The service stops only when no Fsm is running, so one active device keeps it alive for all
    // devices.
    final boolean stopSelf = !fsms.anyRunning();
    if (stopSelf) {
      stopSelf();
    }
    return stopSelf;
  }

  private static Intent newSensorDataFrameServiceIntent(Context context) {
    return new Intent(context, SensorDataFrameService.class);
  }

  /**
   * Handle GATT callbacks as a result of calls to GATT methods
   */
  private class ServiceDiscoveryContext
      extends BleFileServiceDiscoveryContext {
    private ServiceDiscoveryContext() {
      super(SensorDataFrameService.this, SensorDataFrameService.this.adapterWrapper,
          SensorDataFrameService.this.systemClockWrapper);
    }

    @Override
    protected boolean onCharacteristicRead(
        BluetoothGattWrapper gattWrapper,
        BluetoothGattCharacteristicWrapper characteristicWrapper,
        int status) {
      // Only BLE_FILE_SERVICE_DATA reads on active devices reach the base handler; other
      // characteristics and idle devices return true without it.
      if (acceptGattWrapper(gattWrapper) && acceptCharacteristic(characteristicWrapper)) {
        switch (PancettaUuids.getAssignedNumber(characteristicWrapper.getUuid())) {
        case BLE_FILE_SERVICE_DATA:
          return super.onCharacteristicRead(gattWrapper, characteristicWrapper, status);
        default:
          return true;
        }
      }
      return true;
    }

    @Override
    protected boolean onCharacteristicReadOk(
        BluetoothGattWrapper gattWrapper,
        BluetoothGattCharacteristicWrapper characteristicWrapper) {
      // The read is processed here only when the base class returns false; a true from the base
      // leaves the value unprocessed by this service.
      if (!super.onCharacteristicReadOk(gattWrapper, characteristicWrapper)) {
        final UUID charUuid = characteristicWrapper.getUuid();
        switch (PancettaUuids.getAssignedNumber(charUuid)) {
        case BLE_FILE_SERVICE_DATA:
          onEncryptedDataCharacteristicRead(gattWrapper, characteristicWrapper);
          break;
        default:
          // Any other characteristic that reaches this point throws.
          throw new IllegalArgumentException(
              String.format("Unexpected characteristic: %s", charUuid));
        }
      }
      return true;
    }

    @Override
    protected boolean onCharacteristicWrite(
        BluetoothGattWrapper gattWrapper,
        BluetoothGattCharacteristicWrapper characteristicWrapper,
        int status) {
      // Only writes to the file service control characteristic on active devices reach the base
      // handler and, through it, onControlCharacteristicWriteOk.
      if (acceptGattWrapper(gattWrapper) && isFileServiceControlCharacteristic(characteristicWrapper)) {
        return super.onCharacteristicWrite(gattWrapper, characteristicWrapper, status);
      } else {
        return true;
      }
    }

    @Override
    protected boolean onCharacteristicWriteOk(
        BluetoothGattWrapper gattWrapper,
        BluetoothGattCharacteristicWrapper characteristicWrapper) {
      if (!super.onCharacteristicWriteOk(gattWrapper, characteristicWrapper)) {
        onControlCharacteristicWrite(gattWrapper, characteristicWrapper);
      }
      return true;
    }

    @Override
    protected boolean gattFsm(BluetoothGattWrapper gattWrapper) {
      // This runs only for active devices, and only when the base gattFsm returns false.
      if (acceptGattWrapper(gattWrapper) && !super.gattFsm(gattWrapper)) {

        // get state info
        final String deviceAddress = gattWrapper.getAddress();
        final Fsm fsm = fsms.getFsm(deviceAddress);
        SensorDataFrameServiceDeviceState deviceState =
            deviceStates.get(deviceAddress);
        // The first ready connection creates the state; a later one, such as after
        // retryConnectGatt, rebinds the existing client to the new gatt wrapper and keeps the
        // bytes already gathered.
        if (deviceState == null) {
          deviceState = new SensorDataFrameServiceDeviceState(new BleFileServiceClient(gattWrapper));
          deviceStates.put(deviceAddress, deviceState);
        } else {
          deviceState.getBleFileServiceClient().init(gattWrapper);
        }

        // dispatch commands based on fsm state
        switch (fsm.get()) {
        // Each state reissues its pending command, so a reconnect resumes the step in progress;
        // the DATA states read again instead of reloading.
        case SENSOR_DATA_FRAME_STATE_READ:
          loadSensorData(deviceAddress, fsm, deviceState);
          break;
        case SENSOR_DATA_FRAME_STATE_CONSUME_AND_READ:
          consumeAndReadNextSensorDataFrame(fsm, deviceState);
          break;
        case SENSOR_DATA_FRAME_STATE_CONSUME:
          consumeSensorDataFrame(fsm, deviceState);
          break;
        case SENSOR_DATA_FRAME_STATE_READ_DATA:
          // fall through
        case SENSOR_DATA_FRAME_STATE_CONSUME_AND_READ_DATA:
          readEncryptedSensorData(fsm, deviceState);
          break;
        default:
          // acceptGattWrapper has already filtered out UNKNOWN, so this case only handles an
          // unlisted state value, and it is the one path here that returns false.
          return false;
        }
        return true;
      }
      return true;
    }

    @Override
    protected boolean gattFsmError(
        BluetoothGattWrapper gattWrapper,
        BluetoothGattErrorState gattErrorState) {
      if (acceptGattWrapper(gattWrapper) && !super.gattFsmError(gattWrapper, gattErrorState)) {
        final String deviceAddress = gattWrapper.getAddress();
        final Fsm fsm = fsms.getFsm(deviceAddress);
        // The outer onError is called explicitly so the call reaches the service's
        // broadcast-and-remove logic.
        SensorDataFrameService.this.onError(deviceAddress, fsm, gattErrorState);
      }
      return true;
    }

    @Override
    protected void retryConnectGatt(String deviceAddress) {
      // Retries go through connectGatt, so a reconnect that fails immediately fails every device
      // through onConnectGattError.
      SensorDataFrameService.this.connectGatt(deviceAddress);
    }

    private boolean acceptGattWrapper(BluetoothGattWrapper gattWrapper) {
      final String deviceAddress = gattWrapper.getAddress();
      final Fsm fsm = fsms.getFsm(deviceAddress);
      // A device counts as active when its fsm is anywhere but UNKNOWN, which includes devices
      // with no entry yet only if getFsm starts them somewhere else.
      return !fsm.is(SENSOR_DATA_FRAME_STATE_UNKNOWN);
    }
  }
}
