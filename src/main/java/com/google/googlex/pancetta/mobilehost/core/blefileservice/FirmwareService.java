package com.google.googlex.pancetta.mobilehost.core.blefileservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.bluetoothle.android.os.ParcelInt;
import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.android.libraries.bluetoothle.app.BluetoothGattServiceDiscoveryContext;
import com.google.android.libraries.bluetoothle.app.DeviceAddressFsms;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattCharacteristicWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapper;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaServiceDiscoveryService;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.model.FirmwareServiceStatus;
import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * An {@link android.app.Service} that writes firmware images to Bluetooth devices and broadcasts
 * the write status to interested receivers.
 */
public class FirmwareService extends AbstractPancettaServiceDiscoveryService {

  private static final String TAG = FirmwareService.class.getSimpleName();

  /**
   * The {@link android.content.Intent} action that starts writing firmware to a device.
   */
  private static final String ACTION_WRITE =
      "com.google.googlex.pancetta.mobilehost.core.blefileservice.FirmwareService.ACTION_WRITE";

  /**
   * The {@link android.content.Intent#getAction()} of local broadcasts sent by {@link
   * FirmwareService} to inform {@link android.content.BroadcastReceiver}s of the current {@link
   * FirmwareServiceStatus}.
   *
   * @see #EXTRA_STATUS
   */
  private static final String ACTION_ON_GET_STATUS =
      "com.google.googlex.pancetta.mobilehost.core.blefileservice.FirmwareService.ACTION_ON_GET_STATUS";

  /**
   * The extras key of {@link #ACTION_ON_GET_STATUS} broadcasts in which the value is an array of
   * {@link FirmwareServiceStatus} with an entry for each Bluetooth device being written.
   */
  private static final String EXTRA_STATUS = "status";

  @Inject EnqueueingLocalBroadcastManager localBroadcastManager;
  @Inject SystemClockWrapper systemClockWrapper;
  @Inject NormalDeviceStatusWidgetServiceController normalDeviceStatusWidgetServiceController;

  /**
   * The FSMs by Bluetooth device address. States: 0 idle, 1 connecting, 2 writing firmware bytes,
   * 3 committing firmware.
   */
  private final DeviceAddressFsms fsms = new DeviceAddressFsms(0);

  /**
   * A mapping from Bluetooth device address to the firmware image that was passed to {@link
   * #startWriteFirmware(android.content.Context, String, byte[])}.  Each call to {@link
   * #connectGatt(String)} starts a new status for the image at offset 0.
   */
  private final Map<String, byte[]> firmwareImages = new HashMap<String, byte[]>();

  /**
   * A mapping from Bluetooth device address to the current {@link ServiceStatus}.
   */
  private final Map<String, ServiceStatus> serviceStatuses = new HashMap<String, ServiceStatus>();

  /**
   * The elapsed realtime clock {@code long} at which the next status broadcast is allowed to happen
   * (used to implement {@link #sendThrottledStatusBroadcast()}).
   */
  private long nextStatusBroadcastElapsedRealtime;

  /**
   * The elapsed realtime clock {@code long} at which the next status log is allowed to happen (used
   * to implement {@link #sendThrottledStatusBroadcast()}).
   */
  private long nextStatusLogElapsedRealtime;

  /**
   * Starts writing the {@code firmwareBytes} to the specified Bluetooth device.  This method may be
   * called multiple times to write firmware to different devices.
   */
  public static void startWriteFirmware(
      Context context,
      String deviceAddress,
      byte[] firmwareBytes) {
    Log.ifmt(TAG, "startWriteFirmware: deviceAddress=[%s]", deviceAddress);
    Intent intent = newFirmwareServiceIntent(context, ACTION_WRITE, deviceAddress)
        .putExtra("firmwareBytes", firmwareBytes);
    ComponentName componentName = context.startService(intent);
    // startService returns null when no matching service exists, so a missing or unresolvable
    // service fails here rather than silently dropping the write.
    Preconditions.checkNotNull(componentName);
  }

  /**
   * Stops {@link FirmwareService}.
   *
   * @return the result of {@link Context#stopService(Intent)}.
   */
  public static boolean stopService(Context context) {
    Intent intent = newFirmwareServiceIntent(context);
    boolean stopped = context.stopService(intent);
    Log.ifmt(TAG, "stopService: stopped=%s", stopped);
    return stopped;
  }

  @Override public void onCreate() {
    super.onCreate();
    Log.i(TAG, "onCreate");
    // Both throttle deadlines start at the creation time, so the first throttled broadcast and the
    // first log after onCreate go out immediately.
    nextStatusLogElapsedRealtime = nextStatusBroadcastElapsedRealtime =
        systemClockWrapper.elapsedRealtime();
  }

  @Override
  public void onDestroy() {
    Log.ifmt(TAG, "onDestroy: deviceAddresses=%s", serviceStatuses.keySet());
    for (Map.Entry<String, Fsm> entry : fsms.getFsms()) {
      Fsm fsm = entry.getValue();
      // Only devices still mid-write get an error recorded; idle entries keep whatever status they
      // already have.
      if (!fsm.is(0)) {
        String deviceAddress = entry.getKey();
        // The current FSM state is stored in the error so receivers can tell how far the write got
        // before the service died.
        BluetoothGattErrorState gattErrorState = new BluetoothGattErrorState(
            40,
            BluetoothGatt.GATT_FAILURE,
            ParcelInt.valueOf(fsm.get()));
        setGattErrorState(deviceAddress, gattErrorState);
      }
    }
    // The pending error statuses must be broadcast before serviceStatuses is cleared, or receivers
    // would never see them.
    if (!serviceStatuses.isEmpty()) {
      sendStatusBroadcast();
      logStatus();
    }
    serviceStatuses.clear();
    fsms.reset();
    // This second broadcast carries an empty status array, telling receivers that no device is
    // being written any more.
    sendStatusBroadcast();
    super.onDestroy();
  }

  @Override protected BluetoothGattServiceDiscoveryContext getServiceDiscoveryContext() {
    return new ServiceDiscoveryContext();
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    String action = intent.getAction();
    if (ACTION_WRITE.equals(action)) {
      onStartWrite(intent, flags, startId);
    } else {
      Log.wfmt(TAG, "onStartCommand: ignoring unknown intent: action=[%s]", action);
    }
    // Runs after every command, including ignored or rejected ones, so a start that leaves no
    // running FSM stops the service at once.
    if (maybeStopSelf()) {
      Log.i(TAG, "onStartCommand: no running FSMs; stopping");
    }
    // Not sticky: the firmware bytes live only in the intent, so a restart without it could not
    // resume the write.
    return Service.START_NOT_STICKY;
  }

  private void onStartWrite(Intent intent, int flags, int startId) {
    String deviceAddress = intent.getStringExtra("deviceAddress");
    if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
      Log.wfmt(TAG, "onStartWrite: illegal argument: deviceAddress=[%s]", deviceAddress);
      return;
    }

    byte[] firmwareBytes = intent.getByteArrayExtra("firmwareBytes");
    if (firmwareBytes == null) {
      Log.w(TAG, "onStartWrite: illegal argument: no firmwareBytes");
      return;
    }

    Fsm fsm = fsms.getFsm(deviceAddress);
    // A second write request for a device that is still running is dropped; the first image keeps
    // going.
    if (!fsm.is(0)) {
      Log.wfmt(
          TAG,
          "onStartWrite: already running: deviceAddress=[%s] fsm=[%s]",
          deviceAddress,
          fsm);
      return;
    }

    // The image is stored before connecting because connectGatt reads it from firmwareImages.
    firmwareImages.put(deviceAddress, firmwareBytes);
    Log.ifmt(TAG, "onStartWrite: deviceAddress=[%s]", deviceAddress);
    fsm.transition(0, 1);
    connectGatt(deviceAddress);
  }

  /**
   * Calls {@link ServiceDiscoveryContext#connectGatt(String)}; {@link
   * ServiceDiscoveryContext#retryConnectGatt(String)} calls this method, as well.
   */
  private void connectGatt(String deviceAddress) {
    // The image must already be in firmwareImages; a missing entry would throw on
    // firmwareBytes.length.
    byte[] firmwareBytes = firmwareImages.get(deviceAddress);
    FirmwareServiceStatus firmwareServiceStatus =
        FirmwareServiceStatus.createForWrite(deviceAddress, firmwareBytes.length);
    ServiceStatus serviceStatus = new ServiceStatus(firmwareServiceStatus, firmwareBytes);
    // Replacing the status on every connect, including retries, restarts progress at offset 0 with
    // a fresh client.
    serviceStatuses.put(deviceAddress, serviceStatus);
    BluetoothGattErrorState gattErrorState = discoveryContext.connectGatt(deviceAddress);
    if (!gattErrorState.isOk()) {
      onError(deviceAddress, gattErrorState);
    }
  }

  /**
   * Writes the next {@link BleFileServiceClient.Firmware#FIRMWARE_WRITE_DATA_PAYLOAD_MAXBYTES} or
   * fewer bytes of the firmware image, starting at {@link FirmwareServiceStatus#getOffset()}.
   */
  private void writeFirmwareBytes(String deviceAddress, Fsm fsm, ServiceStatus serviceStatus) {
    fsm.checkState(2);
    byte[] firmwareBytes = serviceStatus.getFirmwareBytes();
    FirmwareServiceStatus firmwareServiceStatus = serviceStatus.getFirmwareServiceStatus();
    // The offset advances only on device acknowledgement, so each slice starts where the device
    // says it stopped.
    int offset = firmwareServiceStatus.getOffset();
    // With a 10,000-byte image at offset 9,990, numBytes is 10 even if the payload limit is
    // larger.
    int numBytes = Math.min(firmwareBytes.length - offset,
        BleFileServiceClient.Firmware.FIRMWARE_WRITE_DATA_PAYLOAD_MAXBYTES);
    byte[] slice = Arrays.copyOfRange(firmwareBytes, offset, offset + numBytes);
    BleFileServiceClient client = serviceStatus.getFileServiceClient();
    client.writeFirmware(offset, slice, numBytes);
  }

  /**
   * Calls {@link BleFileServiceClient#commitFirmware()} for the specified Bluetooth {@code
   * deviceAddress}, where {@code serviceStatus} comes from {@link #serviceStatuses}.
   *
   * @see #onCommitCompleted(String, Fsm)
   */
  private void commitFirmware(String deviceAddress, Fsm fsm, ServiceStatus serviceStatus) {
    Log.ifmt(TAG, "commitFirmware: offset=%s", serviceStatus.getFirmwareServiceStatus().getOffset());
    fsm.checkState(3);
    BleFileServiceClient client = serviceStatus.getFileServiceClient();
    client.commitFirmware();
  }

  /**
   * Handles a written control characteristic value of the firmware service (first byte 2): command
   * 1 acknowledges written data and requests more, command 2 acknowledges the commit.
   */
  private void onControlCharacteristicWrite(
      BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper charWrapper) {
    ByteBuffer buffer = ByteBuffer
        .wrap(charWrapper.getValue())
        .order(ByteOrder.LITTLE_ENDIAN);
    byte service = buffer.get();
    // Writes for other services on the shared control characteristic are not ours and are ignored.
    if (service != 2) {
      return;
    }
    String deviceAddress = gattWrapper.getAddress();
    Fsm fsm = fsms.getFsm(deviceAddress);
    // Status is read without a null check; it is used only in the state 2 branch, where
    // connectGatt has stored it.
    ServiceStatus serviceStatus = serviceStatuses.get(deviceAddress);
    byte control = buffer.get();
    switch (control) {
      case 1:
        if (fsm.is(2)) {
          // Offsets are acknowledged in 16-byte blocks.
          int blockOffset = buffer.getShort() & 0xffff;
          FirmwareServiceStatus firmwareServiceStatus = serviceStatus.getFirmwareServiceStatus();
          int offset = firmwareServiceStatus.getOffset();
          // A mismatch means the ack is late or duplicated; skipping it keeps one write in flight
          // and stops the offset being counted twice.
          if (blockOffset != offset / 16) {
            Log.wfmt(
                TAG,
                "onControlCharacteristicWrite: ignoring late/unexpected blockOffset=%s offset=%s",
                blockOffset,
                offset);
            return;
          }
          // The bytes after the block offset are taken as the acknowledged length, so the offset
          // grows by what the device confirms.
          firmwareServiceStatus.incrementOffset(buffer.remaining());
          sendThrottledStatusBroadcast();
          if (firmwareServiceStatus.getOffset() < firmwareServiceStatus.getTotalBytes()) {
            writeFirmwareBytes(deviceAddress, fsm, serviceStatus);
          } else {
            // The state is set before commitFirmware, which checks that it is 3.
            fsm.set(3);
            commitFirmware(deviceAddress, fsm, serviceStatus);
          }
        }
        break;
      case 2:
        if (fsm.is(3)) {
          onCommitCompleted(deviceAddress, fsm);
        }
        break;
      default:
        Log.wfmt(TAG, "onControlCharacteristicWrite: ignoring unknown command: %s", control);
        break;
    }
  }

  /**
   * Called by {@link #onControlCharacteristicWrite(BluetoothGattWrapper,
   * BluetoothGattCharacteristicWrapper)} when committing is done for the specified {@code
   * deviceAddress}.
   *
   * @see #onError(String, BluetoothGattErrorState)
   */
  private void onCommitCompleted(String deviceAddress, Fsm fsm) {
    Log.ifmt(TAG, "onCommitCompleted: deviceAddress=[%s]", deviceAddress);
    fsm.checkState(3);
    removeDeviceAddressAndMaybeStopSelf(deviceAddress);
  }

  /**
   * Records {@code gattErrorState} for the specified {@code deviceAddress} and calls {@link
   * #removeDeviceAddressAndMaybeStopSelf(String)}.
   *
   * @see #onCommitCompleted(String, Fsm)
   */
  private void onError(String deviceAddress, BluetoothGattErrorState gattErrorState) {
    Fsm fsm = fsms.getFsm(deviceAddress);
    Log.wfmt(
        TAG,
        "onError: deviceAddress=[%s] fsm=[%s] gattErrorState=[%s]",
        deviceAddress,
        fsm,
        gattErrorState);
    setGattErrorState(deviceAddress, gattErrorState);
    removeDeviceAddressAndMaybeStopSelf(deviceAddress);
  }

  /**
   * Calls {@link FirmwareServiceStatus#setGattErrorState(com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState)}
   * on the {@code FirmwareServiceStatus} corresponding to the specified {@code deviceAddress} from
   * {@link #serviceStatuses} with the {@code gattErrorState}.
   */
  private void setGattErrorState(String deviceAddress, BluetoothGattErrorState gattErrorState) {
    ServiceStatus serviceStatus = serviceStatuses.get(deviceAddress);
    FirmwareServiceStatus firmwareServiceStatus = serviceStatus.getFirmwareServiceStatus();
    firmwareServiceStatus.setGattErrorState(gattErrorState);
  }

  /**
   * Calls {@link #sendStatusBroadcast()} and {@link #logStatus()} with throttling.  Broadcasts are
   * sent if at least 500 milliseconds have passed since the last broadcast.  Status logging happens
   * if at least 5,000 milliseconds have passed since the last log.
   */
  private void sendThrottledStatusBroadcast() {
    long now = systemClockWrapper.elapsedRealtime();
    // Using <= with now + 500 gives at most one broadcast every 500 ms during progress; final
    // broadcasts go through sendStatusBroadcast directly.
    if (nextStatusBroadcastElapsedRealtime <= now) {
      sendStatusBroadcast();
      nextStatusBroadcastElapsedRealtime = now + 500L;
    }
    if (nextStatusLogElapsedRealtime <= now) {
      logStatus();
      nextStatusLogElapsedRealtime = now + 5000L;
    }
  }

  /**
   * Sends a local broadcast of {@link #ACTION_ON_GET_STATUS} with the status of each device and
   * reports progress to the widget.
   */
  private void sendStatusBroadcast() {
    for (Map.Entry<String, ServiceStatus> entry : serviceStatuses.entrySet()) {
      String deviceAddress = entry.getKey();
      Fsm fsm = fsms.getFsm(deviceAddress);
      ServiceStatus serviceStatus = entry.getValue();
      FirmwareServiceStatus firmwareServiceStatus = serviceStatus.getFirmwareServiceStatus();
      // Only states 1 and 2 count as writing, so a device that is committing is reported as not
      // writing.
      firmwareServiceStatus.setFirmwareServiceIsWriting(isWritingFirmware(fsm));
    }
    FirmwareServiceStatus[] firmwareServiceStatusArray = getFirmwareServiceStatusArray();
    Intent intent =
        new Intent(ACTION_ON_GET_STATUS).putExtra(EXTRA_STATUS, firmwareServiceStatusArray);
    localBroadcastManager.sendBroadcast(intent);
    reportProgress();
  }

  /**
   * Reports the largest offset and largest total byte count among all devices to {@link
   * NormalDeviceStatusWidgetServiceController}.
   */
  private void reportProgress() {
    if (!serviceStatuses.isEmpty()) {
      // Starting at MIN_VALUE is safe because the map is known to be non-empty, so every value
      // gets replaced by a real one.
      int maxOffset = Integer.MIN_VALUE;
      int maxTotalBytes = Integer.MIN_VALUE;
      for (ServiceStatus serviceStatus : serviceStatuses.values()) {
        // Offset and total are maxed separately and may come from different devices, so the
        // reported pair is only approximate progress.
        maxOffset = Math.max(maxOffset, serviceStatus.getFirmwareServiceStatus().getOffset());
        maxTotalBytes =
            Math.max(maxTotalBytes, serviceStatus.getFirmwareServiceStatus().getTotalBytes());
      }
      normalDeviceStatusWidgetServiceController.setWidgetStateUpdatingFirmware(
          this,
          maxOffset,
          maxTotalBytes);
    }
  }

  private void logStatus() {
    for (ServiceStatus serviceStatus : serviceStatuses.values()) {
      FirmwareServiceStatus firmwareServiceStatus = serviceStatus.getFirmwareServiceStatus();
      Log.ifmt(
          TAG,
          "deviceAddress=[%s] offset=%s total=%s",
          firmwareServiceStatus.getDeviceAddress(),
          firmwareServiceStatus.getOffset(),
          firmwareServiceStatus.getTotalBytes());
    }
  }

  private boolean isWritingFirmware(Fsm fsm) {
    return fsm.any(1, 2);
  }

  private FirmwareServiceStatus[] getFirmwareServiceStatusArray() {
    FirmwareServiceStatus[] firmwareServiceStatusArray =
        new FirmwareServiceStatus[serviceStatuses.size()];
    int i = 0;
    for (ServiceStatus serviceStatus : serviceStatuses.values()) {
      firmwareServiceStatusArray[i++] = serviceStatus.getFirmwareServiceStatus();
    }
    return firmwareServiceStatusArray;
  }

  /**
   * Called when the specified Bluetooth {@code deviceAddress} is done.  This method does the
   * following in order:
   *
   * <ol>
   *
   *   <li>
   *
   *     Calls {@link #sendStatusBroadcast()} and {@link #logStatus()} one last time before
   *     removing the device address from {@link #serviceStatuses}.
   *
   *   </li>
   *
   *   <li>
   *
   *     Removes {@code deviceAddress} from {@link #fsms} and {@link #serviceStatuses}.
   *
   *   </li>
   *
   *   <li>
   *
   *     Calls {@link #maybeStopSelf()}.
   *
   *   </li>
   *
   * </ol>
   */
  private boolean removeDeviceAddressAndMaybeStopSelf(String deviceAddress) {
    // The final broadcast and log must run before removal, or the finishing device's last state
    // would never be sent.
    sendStatusBroadcast();
    logStatus();
    // Both the FSM and the status are dropped, so a later write to the same address starts fresh.
    fsms.resetAndRemove(deviceAddress);
    serviceStatuses.remove(deviceAddress);
    return maybeStopSelf();
  }

  /**
   * Calls {@link #stopSelf()} if and only if none of the FSMs in {@link #fsms} is running.
   *
   * @return {@code true} if it did {@link #stopSelf()}, or {@code false} if it did not.
   */
  private boolean maybeStopSelf() {
    boolean stopped;
    // stopSelf is called only when no device FSM is running, so concurrent writes to other devices
    // keep the service alive.
    if (fsms.anyRunning()) {
      stopped = false;
    } else {
      stopSelf();
      stopped = true;
    }
    return stopped;
  }

  private static Intent newFirmwareServiceIntent(Context context, String action, String deviceAddress) {
    // Fails fast in the caller's process, before an invalid address reaches the service, which
    // would only log and drop it.
    Preconditions.checkArgument(
        BluetoothAdapter.checkBluetoothAddress(deviceAddress),
        "Invalid Bluetooth Address: deviceAddress=[%s]", deviceAddress);
    return newFirmwareServiceIntent(context).setAction(action).putExtra("deviceAddress", deviceAddress);
  }

  private static Intent newFirmwareServiceIntent(Context context) {
    return new Intent(context, FirmwareService.class);
  }

  private static class ServiceStatus {

    private final FirmwareServiceStatus firmwareServiceStatus;
    private final byte[] firmwareBytes;
    /**
     * The client stays null until the first GATT setup and is reused, through init, on reconnects.
     */
    private BleFileServiceClient fileServiceClient;

    private ServiceStatus(FirmwareServiceStatus firmwareServiceStatus, byte[] firmwareBytes) {
      this.firmwareServiceStatus = Preconditions.checkNotNull(firmwareServiceStatus);
      this.firmwareBytes = firmwareBytes;
    }

    private FirmwareServiceStatus getFirmwareServiceStatus() {
      return firmwareServiceStatus;
    }

    private byte[] getFirmwareBytes() {
      Preconditions.checkNotNull(firmwareBytes);
      return firmwareBytes;
    }

    private BleFileServiceClient getFileServiceClient() {
      return fileServiceClient;
    }

    private void setFileServiceClient(BleFileServiceClient fileServiceClient) {
      this.fileServiceClient = Preconditions.checkNotNull(fileServiceClient);
    }
  }

  private class ServiceDiscoveryContext extends BleFileServiceDiscoveryContext {

    private ServiceDiscoveryContext() {
      super(FirmwareService.this, FirmwareService.this.adapterWrapper,
          FirmwareService.this.systemClockWrapper);
    }

    /**
     * Ignores devices that are not being written; otherwise delegates to the superclass.
     */
    @Override
    protected boolean onCharacteristicWrite(
        BluetoothGattWrapper gattWrapper,
        BluetoothGattCharacteristicWrapper charWrapper,
        int status) {
      // Callbacks for devices in state 0 are reported as handled so the superclass ignores them.
      return !acceptGattWrapper(gattWrapper) ||
             super.onCharacteristicWrite(gattWrapper, charWrapper, status);
    }

    /**
     * Dispatches successful writes of the file service control characteristic to {@link
     * FirmwareService#onControlCharacteristicWrite(BluetoothGattWrapper,
     * BluetoothGattCharacteristicWrapper)} when the superclass does not handle them.
     */
    @Override
    protected boolean onCharacteristicWriteOk(
        BluetoothGattWrapper gattWrapper,
        BluetoothGattCharacteristicWrapper charWrapper) {
      boolean writeStateDriverOk;
      // The superclass gets the first chance; only writes it does not handle reach the control
      // characteristic parser.
      if (super.onCharacteristicWriteOk(gattWrapper, charWrapper)) {
        writeStateDriverOk = true;
      } else if (!isFileServiceControlCharacteristic(charWrapper)) {
        writeStateDriverOk = false;
      } else {
        FirmwareService.this.onControlCharacteristicWrite(gattWrapper, charWrapper);
        writeStateDriverOk = true;
      }
      return writeStateDriverOk;
    }

    /**
     * Treats a write error on a firmware commit of the control characteristic as a completed
     * commit; other errors go to the superclass.
     */
    @Override
    protected boolean onCharacteristicWriteError(
        BluetoothGattWrapper gattWrapper,
        BluetoothGattCharacteristicWrapper charWrapper,
        int status) {
      boolean writeStateDriverOk;
      // A write error on a commit is treated as success, routed as if the device had acknowledged
      // the commit.
      if (isFileServiceControlCharacteristic(charWrapper) &&
          isFirmwareCommit(charWrapper.getValue())) {
        Log.i(tag, "onCharacteristicWriteError: committed");
        FirmwareService.this.onControlCharacteristicWrite(gattWrapper, charWrapper);
        writeStateDriverOk = true;
      } else {
        Log.wfmt(
            tag,
            "onCharacteristicWriteError: gattWrapper=[%s] char=[%s] status=0x%04X",
            gattWrapper,
            charWrapper.getUuid(),
            status);
        writeStateDriverOk = super.onCharacteristicWriteError(gattWrapper, charWrapper, status);
      }
      return writeStateDriverOk;
    }

    /**
     * Once the superclass is done, sets up the {@link BleFileServiceClient} for the device and
     * starts writing firmware bytes (state 1) or resumes committing (state 3).
     */
    @Override
    protected boolean gattFsm(BluetoothGattWrapper gattWrapper) {
      boolean gattFsmOk;
      if (!acceptGattWrapper(gattWrapper)) {
        gattFsmOk = true;
      } else if (super.gattFsm(gattWrapper)) {
        gattFsmOk = true;
      } else {
        String deviceAddress = gattWrapper.getAddress();
        Fsm fsm = fsms.getFsm(deviceAddress);
        ServiceStatus serviceStatus = serviceStatuses.get(deviceAddress);
        // On retry the existing client is rebound to the new GATT instead of being replaced.
        if (serviceStatus.getFileServiceClient() == null) {
          BleFileServiceClient client = new BleFileServiceClient(gattWrapper);
          serviceStatus.setFileServiceClient(client);
        } else {
          BleFileServiceClient client = serviceStatus.getFileServiceClient();
          client.init(gattWrapper);
        }
        switch (fsm.get()) {
          case 1:
            fsm.set(2);
            // fall through
          case 2:
            writeFirmwareBytes(deviceAddress, fsm, serviceStatus);
            gattFsmOk = true;
            break;
          // Reaching state 3 here means the link came back after the bytes were all acked, so only
          // the commit is sent again.
          case 3:
            commitFirmware(deviceAddress, fsm, serviceStatus);
            gattFsmOk = true;
            break;
          // Any other state is returned as unhandled.
          default:
            gattFsmOk = false;
            break;
        }
      }
      return gattFsmOk;
    }

    /**
     * Calls {@link FirmwareService#onError(String, BluetoothGattErrorState)} when the superclass
     * does not handle the error.
     */
    @Override
    protected boolean gattFsmError(BluetoothGattWrapper gattWrapper, BluetoothGattErrorState gattErrorState) {
      boolean gattFsmErrorOk;
      if (!acceptGattWrapper(gattWrapper)) {
        gattFsmErrorOk = true;
      } else if (super.gattFsmError(gattWrapper, gattErrorState)) {
        gattFsmErrorOk = true;
      } else {
        String deviceAddress = gattWrapper.getAddress();
        FirmwareService.this.onError(deviceAddress, gattErrorState);
        gattFsmErrorOk = true;
      }
      return gattFsmErrorOk;
    }

    @Override
    protected void retryConnectGatt(String deviceAddress) {
      // A retry goes through connectGatt, which resets progress to offset 0.
      FirmwareService.this.connectGatt(deviceAddress);
    }

    private boolean acceptGattWrapper(BluetoothGattWrapper gattWrapper) {
      String deviceAddress = gattWrapper.getAddress();
      Fsm fsm = fsms.getFsm(deviceAddress);
      // fsms.getFsm is also called for unknown addresses; the code treats such a device as idle
      // (state 0).
      return !fsm.is(0);
    }
  }
}
