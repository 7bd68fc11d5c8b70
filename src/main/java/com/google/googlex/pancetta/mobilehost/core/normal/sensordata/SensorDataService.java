/*
 * Runs a started Android service that downloads sensor data frames from BLE devices, keeping one
 * state machine per device address plus a status object per device. startRead and startShutdown
 * send intents; onStartCommand moves the device's Fsm out of state 0 or marks it for shutdown.
 * Each frame comes back as a local broadcast from SensorDataFrameService. It is parsed and stored
 * in SQLite on an AsyncTask, and onPostExecute then requests the next frame or finishes the
 * device. The service stops itself once no Fsm is running, broadcasting status and updating widget
 * progress along the way.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.sensordata;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.primitives.UnsignedBytes.toInt;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.util.Arrays.copyOfRange;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.android.libraries.bluetoothle.android.os.ParcelInt;
import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.android.libraries.bluetoothle.app.DeviceAddressFsms;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaService;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.blefileservice.SensorDataFrameService;
import com.google.googlex.pancetta.mobilehost.core.model.SensorDataFrameV0;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.EncryptedSensorDataFramesV0Table;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorDataServiceStatus;
import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Downloads sensor data from devices and stores it in SQLite.
 */
public class SensorDataService extends AbstractPancettaService {

  private static final String TAG = SensorDataService.class.getSimpleName();

  /**
   * Start reading sensor data from a device.
   */
  public static void startRead(Context context, String deviceAddress) {
    // Validates in the caller so a bad address throws there, rather than being logged and dropped
    // later in onStartRead.
    checkArgument(BluetoothAdapter.checkBluetoothAddress(deviceAddress),
        "Invalid argument: deviceAddress=[%s]", deviceAddress);
    Intent intent = newIntent(context)
        .setAction("com.google.googlex.pancetta.mobilehost.core.normal.sensordata.SensorDataService.ACTION_READ")
        .putExtra("deviceAddress", deviceAddress);
    ComponentName component = context.startService(intent);
    // startService returns null when the service component cannot be found, which checkNotNull
    // turns into a NullPointerException.
    checkNotNull(component);
  }

  /**
   * Shutdown gracefully.
   */
  public static void startShutdown(Context context, String deviceAddress) {
    checkArgument(BluetoothAdapter.checkBluetoothAddress(deviceAddress),
        "Invalid argument: deviceAddress=[%s]", deviceAddress);
    Intent intent = newIntent(context)
        .setAction("com.google.googlex.pancetta.mobilehost.core.normal.sensordata.SensorDataService.ACTION_SHUTDOWN")
        .putExtra("deviceAddress", deviceAddress);
    // A shutdown for a device that is not running still starts the service; onStartShutdown then
    // only broadcasts status, and onStartCommand stops the service again if nothing runs.
    ComponentName component = context.startService(intent);
    checkNotNull(component);
  }

  /**
   * Stops the service. Just calls {@link Context#stopService(Intent)}.
   */
  public static boolean stopService(Context context) {
    // stopService returns false when the service was not running; when it was, onDestroy performs
    // the per-device cleanup.
    boolean stopped = context.stopService(newIntent(context));
    Log.vfmt(TAG, "stopService: stopped=%s", stopped);
    return stopped;
  }

  private static Intent newIntent(Context context) {
    // The intent carries no action because the component alone identifies the service for both
    // starting and stopping.
    return new Intent(context, SensorDataService.class);
  }

  /**
   * Forwards broadcasts into the service's own onReceive; it is registered in onCreate and
   * unregistered in onDestroy.
   */
  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      SensorDataService.this.onReceive(context, intent);
    }
  };

  /**
   * A non-stopped entry means we are running for that device.
   */
  private final DeviceAddressFsms fsms = new DeviceAddressFsms(0);

  /**
   * Assigned directly by SensorDataService$$InjectAdapter, so these fields must stay non-private
   * and are set before onCreate reads them.
   */
  @Inject EnqueueingLocalBroadcastManager localBroadcastManager;
  @Inject NormalDeviceStatusWidgetServiceController normalDeviceStatusWidgetServiceController;
  @Inject SystemClockWrapper systemClockWrapper;
  @Inject SystemWrapper systemWrapper;
  @Inject Database database;
  @Inject BleDevicesTable bleDevicesTable;
  @Inject EncryptedSensorDataFramesV0Table encryptedSensorDataFramesV0Table;

  /**
   * Download status per device address.
   */
  private final Map<String, SensorDataServiceStatus> sensorDataServiceStatuses = new HashMap<>();
  /**
   * Elapsed-realtime deadlines for the throttled broadcast and log; onCreate sets both to now so
   * the first received frame triggers both.
   */
  private long nextStatusBroadcastElapsedRealtime;
  private long nextStatusLogElapsedRealtime;

  @Override public void onCreate() {
    super.onCreate();
    Log.i(TAG, "onCreate");

    IntentFilter intentFilter = newIntentFilter();
    // Registered for the whole service lifetime so frame results for any device reach onReceive.
    localBroadcastManager.registerReceiver(receiver, intentFilter);

    long nowElapsedRealtime = systemClockWrapper.elapsedRealtime();
    nextStatusBroadcastElapsedRealtime = nowElapsedRealtime;
    nextStatusLogElapsedRealtime = nowElapsedRealtime;
  }

  @Override public void onDestroy() {
    Log.ifmt(TAG, "onDestroy: deviceAddresses=%s", sensorDataServiceStatuses.keySet());

    localBroadcastManager.unregisterReceiver(receiver);

    // The receiver is already unregistered here, so frame results still in flight no longer reach
    // this service.
    SensorDataFrameService.stopService(this);

    for (Map.Entry<String, Fsm> me : fsms.getFsms()) {
      Fsm fsm = me.getValue();
      // A device whose Fsm is not in state 0 was still downloading. Its status gets a GATT_FAILURE
      // error state that carries the Fsm state at destruction.
      if (!fsm.is(0)) {
        String deviceAddress = me.getKey();
        BluetoothGattErrorState gattErrorState = new BluetoothGattErrorState(
            40,
            BluetoothGatt.GATT_FAILURE,
            ParcelInt.valueOf(fsm.get()));
        setGattErrorState(deviceAddress, gattErrorState);
      }
    }

    // Broadcast the error state of any in-flight downloads before clearing them.
    if (!sensorDataServiceStatuses.isEmpty()) {
      sendStatusBroadcast();
      logStatus();
    }

    sensorDataServiceStatuses.clear();

    // Resetting all Fsms makes any AsyncTask still running drop its result in onPostExecute.
    fsms.reset();

    // The map is empty now, so this broadcast sends an empty status array and reportProgress
    // leaves the widget unchanged.
    sendStatusBroadcast();

    super.onDestroy();
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    // The intent is used without a null check; with START_NOT_STICKY the system does not restart
    // the service with a null intent.
    String action = intent.getAction();
    if ("com.google.googlex.pancetta.mobilehost.core.normal.sensordata.SensorDataService.ACTION_READ".equals(action)) {
      onStartRead(intent);
    } else if ("com.google.googlex.pancetta.mobilehost.core.normal.sensordata.SensorDataService.ACTION_SHUTDOWN"
        .equals(action)) {
      onStartShutdown(intent);
    } else {
      Log.wfmt(TAG, "Ignoring unknown intent: action=[%s]", action);
    }

    // Runs after every command, so an invalid, duplicate, unknown or not-running request still
    // stops the service when no device is downloading.
    if (maybeStopSelf()) {
      Log.i(TAG, "No running FSMs; stopping");
    }

    // If the process is killed, the service is not restarted, and downloads must be requested
    // again through startRead.
    return START_NOT_STICKY;
  }

  private void onStartRead(Intent intent) {
    String deviceAddress = intent.getStringExtra("deviceAddress");
    if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
      // Logged and dropped instead of thrown, so other devices' downloads keep running.
      Log.wfmt(TAG, "Illegal argument: deviceAddress=[%s]", deviceAddress);
      return;
    }

    Fsm fsm = fsms.getFsm(deviceAddress);
    // A device past state 0 is already downloading, so a second read request is ignored and its
    // status is kept.
    if (!fsm.is(0)) {
      Log.wfmt(TAG, "Already running: deviceAddress=[%s] fsm=[%s]", deviceAddress, fsm);
      return;
    }

    Log.ifmt(TAG, "onStartRead: deviceAddress=[%s]", deviceAddress);

    // State 1 marks the first frame request; a fresh status object replaces any earlier one so
    // progress starts over.
    fsm.transition(0, 1);

    SensorDataServiceStatus sensorDataServiceStatus = new SensorDataServiceStatus(deviceAddress);
    sensorDataServiceStatuses.put(deviceAddress, sensorDataServiceStatus);

    // The frame comes back asynchronously as ACTION_ON_READ through onReceive.
    SensorDataFrameService.startReadSensorDataFrame(this, deviceAddress);

    // The widget shows 0 of 100 until reportProgress has sample times to compute real numbers.
    normalDeviceStatusWidgetServiceController.setWidgetStateDownloading(this, 0, 100);
  }

  private void onStartShutdown(Intent intent) {
    String deviceAddress = intent.getStringExtra("deviceAddress");
    if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
      Log.wfmt(TAG, "Illegal argument: deviceAddress=[%s]", deviceAddress);
      return;
    }

    Fsm fsm = fsms.getFsm(deviceAddress);
    if (fsm.is(0)) {
      Log.wfmt(TAG, "onStartShutdown: not running deviceAddress=[%s] fsm=[%s]",
          deviceAddress, fsm);
      // Lets the caller see current statuses even though nothing changed.
      sendStatusBroadcast();
    } else {
      Log.ifmt(TAG, "onStartShutdown: deviceAddress=[%s] fsm=[%s]",
          deviceAddress, fsm);

      // Mark the running download for shutdown; it is finished once the next frame arrives.
      switch (fsm.get()) {
        // States 1 and 3 become 2 and 4, and 2 and 4 already have shutdown pending. Any other
        // non-zero value throws.
        case 1:
          fsm.set(2);
          break;
        case 2:
        case 4:
          break;
        case 3:
          fsm.set(4);
          break;
        default:
          throw new IllegalStateException(String.format("Illegal state: fsm=[%s]", fsm));
      }
    }
  }

  private void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.google.googlex.pancetta.mobilehost.core.blefileservice.SensorDataFrameService.ACTION_ON_READ"
        .equals(action)) {
      onSensorDataFrameServiceOnRead(intent);
    } else {
      Log.wfmt(TAG, "Ignoring intent: action=[%s]", action);
    }
  }

  private void onSensorDataFrameServiceOnRead(Intent intent) {
    String deviceAddress = intent.getStringExtra("deviceAddress");

    Fsm fsm = fsms.getFsm(deviceAddress);
    // Results for a device in state 0 are dropped, for example after an error or end of data
    // already removed it.
    if (!fsm.any(3, 1, 4, 2)) {
      Log.wfmt(TAG, "Ignoring intent: deviceAddress=[%s] fsm=[%s]", deviceAddress, fsm);
      return;
    }

    // Handle an error reading data.
    if (intent.hasExtra("gattErrorState")) {
      BluetoothGattErrorState gattErrorState =
          intent.getParcelableExtra("gattErrorState");
      checkNotNull(gattErrorState, "gattErrorState should not be null");

      Log.wfmt(TAG, "Error: deviceAddress=[%s] gattErrorState=[%s]",
          deviceAddress, gattErrorState);

      // Recorded before removal, because removeDeviceAddressAndMaybeStopSelf broadcasts before
      // dropping the status, so listeners see the error in the device's final status.
      setGattErrorState(deviceAddress, gattErrorState);

      removeDeviceAddressAndMaybeStopSelf(deviceAddress);
      return;
    }

    byte[] encryptedSensorDataFrameBytes = intent.getByteArrayExtra("encryptedSensorDataFrame");
    // Looked up on the main thread and passed into the task, so the background thread never
    // touches the status map.
    SensorDataServiceStatus sensorDataServiceStatus = sensorDataServiceStatuses.get(deviceAddress);
    // A non-empty array is a frame; an empty array ends this device's download.
    if (encryptedSensorDataFrameBytes.length > 0) {
      encryptedSensorDataFrameBytesReceived(deviceAddress, fsm, sensorDataServiceStatus,
          encryptedSensorDataFrameBytes);
    } else {
      sensorDataFrameEof(deviceAddress);
    }
  }

  private void encryptedSensorDataFrameBytesReceived(
      final String deviceAddress, final Fsm fsm, final SensorDataServiceStatus sensorDataServiceStatus,
      byte[] encryptedSensorDataFrameBytes) {
    checkArgument(encryptedSensorDataFrameBytes.length > 0,
        "Illegal argument: encryptedSensorDataFrameBytes.length=%s",
        encryptedSensorDataFrameBytes.length);

    // The first 8 bytes hold the frame's base timestamp, the rest is the ciphertext.
    final byte[] baseTimestamp = Arrays.copyOf(encryptedSensorDataFrameBytes, 8);
    // For a frame shorter than 8 bytes, copyOf pads the timestamp with zeros and copyOfRange
    // throws IllegalArgumentException because its start exceeds its end.
    final byte[] ciphertext =
        copyOfRange(encryptedSensorDataFrameBytes, 8, encryptedSensorDataFrameBytes.length);
    // Parsing and the database write run off the main thread; onPostExecute runs back on the main
    // thread, where the Fsm and status are touched.
    new AsyncTask<Void, Void, Long>() {
      @Override protected Long doInBackground(Void... unusedParams) {
        ByteBuffer baseTimestampMillisBuffer = ByteBuffer.wrap(baseTimestamp)
            .order(ByteOrder.LITTLE_ENDIAN);
        // The layout is a little-endian unsigned 16-bit year, then one unsigned byte each for
        // 1-based month, day, hour, minute, second and hundredths. For example, bytes E0 07 give
        // year 2016, and a hundredths byte of 25 adds 250 ms.
        int baseYear = baseTimestampMillisBuffer.getShort() & 0xffff;
        int baseMonth = toInt(baseTimestampMillisBuffer.get());
        int baseDay = toInt(baseTimestampMillisBuffer.get());
        int baseHour = toInt(baseTimestampMillisBuffer.get());
        int baseMinute = toInt(baseTimestampMillisBuffer.get());
        int baseSecond = toInt(baseTimestampMillisBuffer.get());
        int baseHundredths = toInt(baseTimestampMillisBuffer.get());
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() drops the current time's fields so the unset millisecond field is zero and only
        // the decoded values count.
        cal.clear();
        // Calendar months are zero-based; a month byte of 0 becomes -1, which the default lenient
        // Calendar rolls into December of the previous year.
        cal.set(baseYear, baseMonth - 1, baseDay, baseHour, baseMinute, baseSecond);
        long baseTimestampMillis = cal.getTimeInMillis() + baseHundredths * 10;
        // The eight single fields consume exactly the 8 copied bytes.
        checkState(baseTimestampMillisBuffer.remaining() == 0, "baseTimestampMillisBuffer.remaining=%s",
            baseTimestampMillisBuffer.remaining());

        SensorDataFrameV0 encryptedSensorDataFrameV0 = new SensorDataFrameV0(deviceAddress, ciphertext);

        SQLiteDatabase db = database.open();
        // The frame insert and the last-downloaded update commit together. A device missing from
        // bleDevicesTable commits nothing, but its timestamp is still returned so progress
        // advances.
        db.beginTransaction();
        try {
          if (bleDevicesTable.getBleDeviceId(deviceAddress) != null) {
            encryptedSensorDataFramesV0Table.insertSensorDataFrame(
                baseTimestampMillis, encryptedSensorDataFrameV0);
            bleDevicesTable.updateLastDownloadedSensorSampleMillis(deviceAddress, baseTimestampMillis);
          } else {
            Log.vfmt(TAG, "Skipping sensor data for deviceAddress=%s", deviceAddress);
          }
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }

        return baseTimestampMillis;
      }

      @Override protected void onPostExecute(Long baseTimestampMillis) {
        // If the Fsm was reset to 0 while the task ran, the frame is stored but not counted and no
        // further frame is requested.
        if (!fsm.is(0)) {
          sensorDataServiceStatus.onSensorSample(baseTimestampMillis);

          sensorDataFrameReceived(deviceAddress, fsm, sensorDataServiceStatus);
        }
      }
    }.execute();
  }

  private void sensorDataFrameReceived(String deviceAddress, Fsm fsm,
      SensorDataServiceStatus sensorDataServiceStatus) {
    // In states 1 or 3 the download continues. The Fsm moves to 3 and the frame service consumes
    // this frame and reads the next.
    if (fsm.any(3, 1)) {
      sendThrottledStatusBroadcast();

      fsm.set(3);
      SensorDataFrameService.startConsumeAndReadNextSensorDataFrame(this, deviceAddress);
    } else {
      // Only the shutdown states 2 and 4 may reach here, and checkState throws otherwise; shutdown
      // completes after the frame just stored.
      fsm.checkState(4, 2);
      Log.ifmt(TAG, "onReceiveSensorDataFrame: shutting down deviceAddress=[%s]",
          deviceAddress);
      sensorDataFrameEof(deviceAddress);
    }
  }

  private void sensorDataFrameEof(String deviceAddress) {
    // End of data and a completed shutdown share the same removal and broadcast path.
    removeDeviceAddressAndMaybeStopSelf(deviceAddress);
  }

  private void setGattErrorState(String deviceAddress, BluetoothGattErrorState gattErrorState) {
    // Expects a status for the address; onStartRead creates it together with leaving state 0, and
    // removal drops both together.
    SensorDataServiceStatus sensorDataServiceStatus = sensorDataServiceStatuses.get(deviceAddress);
    sensorDataServiceStatus.setGattErrorState(gattErrorState);
  }

  private void sendThrottledStatusBroadcast() {
    long nowElapsedRealtime = systemClockWrapper.elapsedRealtime();
    // Broadcasts at most every 500 ms and logs at most every 5000 ms. For example, a frame at 1000
    // broadcasts and sets the next deadline to 1500, one at 1200 skips, and one at 1600 broadcasts
    // again.
    if (nextStatusBroadcastElapsedRealtime <= nowElapsedRealtime) {
      sendStatusBroadcast();
      nextStatusBroadcastElapsedRealtime = nowElapsedRealtime + 500;
    }

    if (nextStatusLogElapsedRealtime <= nowElapsedRealtime) {
      logStatus();
      nextStatusLogElapsedRealtime = nowElapsedRealtime + 5000;
    }
  }

  private void sendStatusBroadcast() {
    // Each status is stamped with its device's current Fsm state before sending so listeners can
    // tell downloading from shutting down.
    for (Map.Entry<String, SensorDataServiceStatus> me : sensorDataServiceStatuses.entrySet()) {
      String deviceAddress = me.getKey();
      Fsm fsm = fsms.getFsm(deviceAddress);
      SensorDataServiceStatus sensorDataServiceStatus = me.getValue();
      sensorDataServiceStatus.setSensorDataServiceFsmState(fsm.get());
    }

    SensorDataServiceStatus[] sensorDataServiceStatusArray =
        SensorDataServiceStatus.mapToArray(sensorDataServiceStatuses);
    Intent onGetStatus = new Intent("com.google.googlex.pancetta.mobilehost.core.normal.sensordata.SensorDataService.ACTION_ON_GET_STATUS")
        .putExtra("status", sensorDataServiceStatusArray);
    localBroadcastManager.sendBroadcast(onGetStatus);

    // Every status broadcast also refreshes the widget progress.
    reportProgress();
  }

  private void reportProgress() {
    boolean haveProgress = false;
    // Progress spans all devices, from the earliest first sample to the latest last sample, out of
    // the span from the earliest first sample to now. For example, a first sample 10 h ago and a
    // latest sample 4 h ago give 21600 of 36000 seconds.
    long minSensorSampleTimeMillis = Long.MAX_VALUE;
    long maxSensorSampleTimeMillis = Long.MIN_VALUE;
    long currentTimeMillis = systemWrapper.currentTimeMillis();
    for (SensorDataServiceStatus sensorDataServiceStatus : sensorDataServiceStatuses.values()) {
      if (sensorDataServiceStatus.hasFirstSensorSampleTimeMillis()) {
        long firstSensorSampleTimeMillis = sensorDataServiceStatus.getFirstSensorSampleTimeMillis();
        long lastSensorSampleTimeMillis = sensorDataServiceStatus.getLastSensorSampleTimeMillis();

        minSensorSampleTimeMillis = min(minSensorSampleTimeMillis, firstSensorSampleTimeMillis);
        maxSensorSampleTimeMillis = max(maxSensorSampleTimeMillis, lastSensorSampleTimeMillis);

        haveProgress = true;
      }
    }

    // With no sample times yet, the widget keeps its previous state.
    if (haveProgress) {
      int progressCurrent = (int)
          TimeUnit.MILLISECONDS.toSeconds(maxSensorSampleTimeMillis - minSensorSampleTimeMillis);
      int progressMax = (int)
          TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis - minSensorSampleTimeMillis);
      normalDeviceStatusWidgetServiceController.setWidgetStateDownloading(
          this, progressCurrent, progressMax);
    }
  }

  private void logStatus() {
    // The pattern has no year and uses the default time zone; a device with no sample yet logs
    // null.
    DateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss");
    for (SensorDataServiceStatus sensorDataServiceStatus : sensorDataServiceStatuses.values()) {
      String dateStr = null;
      if (sensorDataServiceStatus.hasFirstSensorSampleTimeMillis()) {
        dateStr = dateFormat.format(new Date(
            sensorDataServiceStatus.getLastSensorSampleTimeMillis()));
      }

      Log.ifmt(TAG, "deviceAddress=[%s] lastSensorSampleTime=[%s]",
          sensorDataServiceStatus.getDeviceAddress(), dateStr);
    }
  }

  /**
   * Returns true if we stopped ourself.
   */
  private boolean removeDeviceAddressAndMaybeStopSelf(String deviceAddress) {
    // The broadcast comes before removal so listeners receive this device's final status,
    // including any error.
    sendStatusBroadcast();
    logStatus();

    // With the Fsm removed, late frame results for this address fail the state check in
    // onSensorDataFrameServiceOnRead.
    fsms.resetAndRemove(deviceAddress);

    sensorDataServiceStatuses.remove(deviceAddress);

    return maybeStopSelf();
  }

  /**
   * Returns true if we stopped ourself.
   */
  private boolean maybeStopSelf() {
    boolean weStopped;

    // The service stops only when no device in the Fsm map is still running.
    if (fsms.anyRunning()) {
      weStopped = false;
    } else {
      stopSelf();
      weStopped = true;
    }

    return weStopped;
  }

  private static IntentFilter newIntentFilter() {
    IntentFilter intentFilter = new IntentFilter();
    // Only frame read results are handled; onReceive logs and ignores anything else.
    intentFilter.addAction("com.google.googlex.pancetta.mobilehost.core.blefileservice.SensorDataFrameService.ACTION_ON_READ");
    return intentFilter;
  }
}
