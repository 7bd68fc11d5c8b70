package com.google.googlex.pancetta.mobilehost.core.normal.services;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.android.libraries.bluetoothle.app.DeviceAddressFsms;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothDeviceWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapper;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.common.base.Strings;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaService;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.blefileservice.FirmwareService;
import com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService;
import com.google.googlex.pancetta.mobilehost.core.common.MoreThrowables;
import com.google.googlex.pancetta.mobilehost.core.common.Result;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.model.BleTimeServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.model.BluetoothGattErrorStates;
import com.google.googlex.pancetta.mobilehost.core.model.FirmwareServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.model.BleDevicesTableCheckServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.MainServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorDataServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorPostServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.sensordata.SensorDataService;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostService;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;
import com.google.googlex.pancetta.mobilehost.core.rpc.RpcException;
import com.google.googlex.pancetta.mobilehost.lib.studykit.resources.R;
import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.inject.Inject;

/**
 * Top-level service that starts/stops syncing for each known device address.
 */
public class MainService extends AbstractPancettaService {

  /** Logging tag */
  private static final String TAG = MainService.class.getSimpleName();

  /**
   * Controls how long the entire process can take during normal operation.
   *
   * @see #timesliceMillis
   */
  private static final long TOTAL_BUSY_TIME_MILLIS = MINUTES.toMillis(15);

  /**
   * Smallest amount of time we'll spend syncing any particular device.
   *
   * @see #timesliceMillis
   */
  private static final long MIN_BUSY_TIME_MILLIS = SECONDS.toMillis(60);

  /**
   * How long to wait in-between device address syncs.
   */
  static final long IDLE_TIME_MILLIS = MINUTES.toMillis(15);

  /**
   * How long to wait before re-starting the sensor post service.
   */
  private static final long SENSOR_POST_SERVICE_DELAY_MILLIS = MINUTES.toMillis(15);

  /** Idle state, shared by the main FSM and the per-device FSMs. */
  private static final int IDLE = 0;

  /** Main FSM: loading device records from the database. */
  private static final int LOADING_BLE_DEVICE_DATABASE_RECORDS = 1;

  /** Main FSM: device records loaded, devices are being synced. */
  private static final int LOADED_BLE_DEVICE_DATABASE_RECORDS = 2;

  /** Main FSM: waiting on the sensor post service. */
  private static final int SENSOR_POST_SERVICE = 3;

  /** Main FSM: all devices done, waiting for the last sensor post. */
  private static final int STOPPING = 3;

  /** Device FSM: checking the device against the devices table. */
  private static final int BLE_DEVICES_TABLE_CHECK = 1;

  /** Device FSM: setting the device time. */
  private static final int BLE_TIME_SET = 2;

  /** Device FSM: device time was set. */
  private static final int BLE_TIME_SET_OK = 3;

  /** Device FSM: reading sensor data, checking firmware and posting. */
  private static final int SENSOR_DATA_SERVICE = 3;

  /** Request code of the alarm {@link PendingIntent}. */
  private static final int ALARM_REQUEST_CODE = 4369;

  /** Sensor post control FSM. */
  private final Fsm mainFsm = new Fsm(IDLE);

  /** Top-level FSMs for each device address. */
  private final DeviceAddressFsms fsms = new DeviceAddressFsms(IDLE);

  /** Each device has it's own service status. */
  private final Map<String, ServiceStatus> serviceStatuses = new LinkedHashMap<String, ServiceStatus>();

  /** Devices that have not started yet but are ready to be synced. */
  private final Map<String, BleDeviceRecord> pendingBleDeviceRecords = new LinkedHashMap<String, BleDeviceRecord>();

  @Inject
  protected EnqueueingLocalBroadcastManager localBroadcastManager;

  @Inject
  BluetoothAdapterWrapper adapterWrapper;

  @Inject
  Database database;

  @Inject
  BleDevicesTable bleDevicesTable;

  @Inject
  HrmDevicesTable hrmDevicesTable;

  @Inject
  SensorRpcClient sensorRpcClient;

  @Inject
  com.google.android.libraries.bluetoothle.java.lang.SystemWrapper systemWrapper;

  @Inject
  SystemClockWrapper systemClockWrapper;

  @Inject
  BluetoothGattErrorStates gattErrorStates;

  @Inject
  NormalDeviceStatusWidgetServiceController normalDeviceStatusWidgetServiceController;

  @Inject
  MainServiceController mainServiceController;

  /**
   * {@link BroadcastReceiver} for receiving status updates from other services.
   */
  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      MainService.this.onReceive(context, intent);
    }
  };

  /**
   * Latest version of ToS available on the servers.
   */
  private String newTosVersionAvailable;

  /** When to next broadcast status updates. */
  private long nextStatusBroadcastElapsedRealtime;

  /** When to next log the status. */
  private long nextStatusLogElapsedRealtime;

  /** {@link Handler} used to delay {@link #sensorPostServiceRunner}. */
  protected final Handler handler = new Handler();

  /** {@link Runnable} to delay {@link SensorPostService#startRead}. */
  private final Runnable sensorPostServiceRunner = new Runnable() {
    @Override
    public void run() {
      SensorPostService.startRead(MainService.this);
    }
  };

  /**
   * Set in {@link MainDatabaseLoader#onPostExecute}.
   *
   * <p>How long each device may sync; {@link Long#MAX_VALUE} when there is a single device.
   * {@link Long#MIN_VALUE} while not yet computed, and reset to it in {@link #onDestroy}.
   */
  private long timesliceMillis = Long.MIN_VALUE;

  /**
   * Schedule this service to run using {@link AlarmManager}.
   *
   * @param context current context
   * @param clazz must be an implementation of {@link MainService}
   * @param idleTimeMillis how long in the future to fire the alarm
   */
  public static void schedule(Context context, Class<? extends MainService> clazz, long idleTimeMillis) {
    Intent startIntent = newStartIntent(context, clazz);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    long nowElapsedRealtime = SystemClock.elapsedRealtime();
    long nextElapsedRealtime = nowElapsedRealtime + idleTimeMillis;
    // FLAG_CANCEL_CURRENT together with the fixed request code replaces any earlier alarm, so at
    // most one run is ever scheduled.
    PendingIntent pendingIntent = PendingIntent.getService(
        context, ALARM_REQUEST_CODE, startIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    // ELAPSED_REALTIME_WAKEUP wakes the device and is not affected by wall-clock changes.
    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextElapsedRealtime, pendingIntent);
    Log.ifmt(TAG, "schedule: deltams=%s", nextElapsedRealtime - nowElapsedRealtime);
  }

  /**
   * Cancel the {@link PendingIntent} used by {@link #schedule} if it exists.
   *
   * @param context current context
   * @param clazz must be an implementation of {@link MainService}
   */
  public static void unschedule(Context context, Class<? extends MainService> clazz) {
    Intent startIntent = newStartIntent(context, clazz);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    PendingIntent pendingIntent = PendingIntent.getService(
        context, ALARM_REQUEST_CODE, startIntent, PendingIntent.FLAG_NO_CREATE);
    if (pendingIntent != null) {
      alarmManager.cancel(pendingIntent);
    }
    Log.ifmt(TAG, "unschedule");
  }

  /**
   * Start the service.
   */
  public static void startService(Context context, Class<? extends MainService> clazz) {
    Log.i(TAG, "startService");
    ComponentName componentName = context.startService(newStartIntent(context, clazz));
    // startService returns null when the service component cannot be found; this turns that case
    // into an exception.
    checkNotNull(componentName);
  }

  /**
   * Start the service for specific devices.
   *
   * @param deviceAddresses each must pass {@link BluetoothAdapter#checkBluetoothAddress}
   */
  public static void startServiceForDeviceAddresses(Context context,
      Class<? extends MainService> clazz, String... deviceAddresses) {
    Log.ifmt(TAG, "startServiceForDeviceAddresses: deviceAddresses=%s",
        Arrays.toString(deviceAddresses));
    for (String deviceAddress : deviceAddresses) {
      // Every address is validated before the service is started, so one bad address means nothing
      // is started.
      checkArgument(BluetoothAdapter.checkBluetoothAddress(deviceAddress),
          "Invalid argument: deviceAddress=[%s]", deviceAddress);
    }
    Intent startIntent = newStartIntent(context, clazz)
        .putExtra("deviceAddresses", deviceAddresses);
    ComponentName componentName = context.startService(startIntent);
    checkNotNull(componentName);
  }

  /**
   * Request that the service should send its status.
   */
  public static void getStatus(Context context, Class<? extends MainService> clazz) {
    Log.i(TAG, "getStatus");
    Intent intent = new Intent(context, clazz)
        .setAction("com.google.googlex.pancetta.mobilehost.core.normal.services.MainService.ACTION_GET_STATUS");
    ComponentName componentName = context.startService(intent);
    checkNotNull(componentName);
  }

  /**
   * Stop the service.
   */
  public static boolean stopService(Context context, Class<? extends MainService> clazz) {
    Intent intent = new Intent(context, clazz);
    boolean stopped = context.stopService(intent);
    Log.ifmt(TAG, "stopService: stopped=%s", stopped);
    return stopped;
  }

  public static Intent newStartIntent(Context context, Class<? extends MainService> clazz) {
    return new Intent(context, clazz)
        .setAction("com.google.googlex.pancetta.mobilehost.core.normal.services.MainService.ACTION_START");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.i(TAG, "onCreate");
    adapterWrapper.acquire();
    localBroadcastManager.registerReceiver(receiver, newIntentFilter());
    nextStatusBroadcastElapsedRealtime = systemClockWrapper.elapsedRealtime();
    nextStatusLogElapsedRealtime = nextStatusBroadcastElapsedRealtime;
  }

  @Override
  public void onDestroy() {
    Log.i(TAG, "onDestroy");

    // Stop the worker services.
    SensorPostService.stopService(this);
    // The worker services are stopped before the FSMs are reset, so their final statuses find the
    // FSMs no longer in matching states and are ignored.
    FirmwareService.stopService(this);
    SensorDataService.stopService(this);
    BleTimeService.stopService(this);
    BleDevicesTableCheckService.stopService(this);

    // Take this opportunity to set widget state.
    setWidgetState();

    // Turn off timeslicing.
    timesliceMillis = Long.MIN_VALUE;

    // Nuke any pending runners.
    handler.removeCallbacksAndMessages(null);

    // Send one last status broadcast if we actual had some running.
    if (!serviceStatuses.isEmpty()) {
      sendStatusBroadcast();
      logStatus();
    }

    // Close and dispose Gatts, and reset the FSMs.
    for (String deviceAddress : fsms.getDeviceAddresses()) {
      removeDeviceAddress(deviceAddress);
    }

    // Clean up our state.
    serviceStatuses.clear();
    pendingBleDeviceRecords.clear();
    fsms.reset();
    mainFsm.set(IDLE);

    // Stop listening for updates.
    localBroadcastManager.unregisterReceiver(receiver);
    // Balances the acquire in onCreate; the receiver is also unregistered here, so nothing arrives
    // after the FSMs were reset.
    adapterWrapper.release();

    // Send a last broadcast to let GUI know that we're idle.
    sendStatusBroadcast();
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The wake lock from a WakefulBroadcastReceiver is released before any work starts. Work after
    // this point runs without that wake lock.
    WakefulBroadcastReceiver.completeWakefulIntent(intent);
    String action = intent.getAction();
    if ("com.google.googlex.pancetta.mobilehost.core.normal.services.MainService.ACTION_START".equals(action)) {
      onStartStart(intent);
    } else if ("com.google.googlex.pancetta.mobilehost.core.normal.services.MainService.ACTION_GET_STATUS".equals(action)) {
      onStartGetStatus();
    } else {
      Log.wfmt(TAG, "Ignoring unknown intent: action=[%s]", action);
    }

    // If we don't have anything running (or about to run), then stop ourselves.
    if (maybeStopSelf()) {
      Log.i(TAG, "Nothing running; stopping");
    }

    // We want to stop sometime
    return START_NOT_STICKY;
  }

  private void onStartStart(Intent intent) {

    // So we'll pick up the next batch
    mainServiceController.schedule(this);

    // Skip if already running
    if (!mainFsm.is(IDLE)) {
      Log.wfmt(TAG, "onStartStart: already running: mainFsm=[%s]", mainFsm);
      return;
    }

    // Set up from Intent
    String[] deviceAddresses = intent.getStringArrayExtra("deviceAddresses");
    Log.ifmt(TAG, "onStartStart: deviceAddresses=%s", Arrays.toString(deviceAddresses));
    mainFsm.set(LOADING_BLE_DEVICE_DATABASE_RECORDS);

    // Dispatch to background thread
    loadBleDeviceRecords(deviceAddresses);

    // Show that we are starting-up if we really are.
    normalDeviceStatusWidgetServiceController.setWidgetStateConnecting(this);

  }

  private void onStartGetStatus() {
    Log.ifmt(TAG, "onStartGetStatus");

    // Send back any pending status broadcasts now.
    sendStatusBroadcast();
  }

  private void loadBleDeviceRecords(String... deviceAddresses) {
    MainDatabaseLoader loader = getMainDatabaseLoader();
    loader.execute(deviceAddresses);
  }

  /**
   * Hook to help test out {@link MainService#loadBleDeviceRecords}.
   */
  @SuppressWarnings("javadoc")
  protected MainDatabaseLoader getMainDatabaseLoader() {
    return new MainDatabaseLoader();
  }

  /**
   * Loads the device records and the target ToS version off the main thread.
   */
  @SuppressWarnings("rawtypes")
  protected class MainDatabaseLoader extends AsyncTask<String, Void, BleDeviceRecord[]> {

    @Override
    protected BleDeviceRecord[] doInBackground(String... deviceAddresses) {

      // Load some or all
      BleDeviceRecord[] bleDeviceRecords;
      if (deviceAddresses != null) {
        // A non-null but empty address array is rejected. A null array, meaning that the intent
        // had no addresses, loads every device.
        checkArgument(deviceAddresses.length != 0,
            "Need at least one device address to load");
        bleDeviceRecords = bleDevicesTable.getBleDeviceRecords(deviceAddresses);
      } else {
        bleDeviceRecords = bleDevicesTable.getAllBleDeviceRecords();
      }

      // Refresh expected tos version. We do this in the background so as not to block
      // the main thread.
      try {
        // The field is written on the background thread and read later on the main thread in
        // onRun. If the request fails, the previous value is kept, which is null on the first run.
        newTosVersionAvailable = sensorRpcClient.getTargetTosVersion();
      } catch (RpcException e) {
        Log.wfmt(TAG, e, "getTargetTosVersion: could not refresh new ToS version: %s", e);
        // Keep going with old value.
      }

      return bleDeviceRecords;
    }

    @Override
    protected void onPostExecute(BleDeviceRecord[] bleDeviceRecords) {
      // Results that come back while the main FSM is IDLE or stopping are dropped. This covers a
      // loader that finishes after onDestroy or after the run has ended.
      switch (mainFsm.get()) {
        case LOADING_BLE_DEVICE_DATABASE_RECORDS:
          mainFsm.set(LOADED_BLE_DEVICE_DATABASE_RECORDS);
          // fall through
        case LOADED_BLE_DEVICE_DATABASE_RECORDS:
          checkState(mainFsm.is(LOADED_BLE_DEVICE_DATABASE_RECORDS), "mainFsm=[%s]", mainFsm);
          for (BleDeviceRecord bleDeviceRecord : bleDeviceRecords) {
            String deviceAddress = bleDeviceRecord.getDeviceAddress();
            Fsm fsm = fsms.getFsm(deviceAddress);
            // A device is queued only while its FSM is IDLE and it is not already pending.
            // Duplicate addresses in one load, or a device that is mid-sync, are skipped.
            if (fsm.is(IDLE) && !pendingBleDeviceRecords.containsKey(deviceAddress)) {
              pendingBleDeviceRecords.put(deviceAddress, bleDeviceRecord);
            }
          }

          // Pick a half-way reasonable amount of time for each device.
          if (timesliceMillis == Long.MIN_VALUE && !pendingBleDeviceRecords.isEmpty()) {
            // A single device has no one to share with, so it runs without a deadline.
            // timeExceeded and startDeviceAddress both treat Long.MAX_VALUE as having no end.
            if (pendingBleDeviceRecords.size() == 1) {
              timesliceMillis = Long.MAX_VALUE;
            } else {
              // For example, 3 pending devices get 900000 / 3 = 300000 ms each. With 20 devices,
              // 45000 ms would fall below the 60000 ms floor, so each device still gets 60000 ms.
              // The total can then go past 15 minutes.
              timesliceMillis = TOTAL_BUSY_TIME_MILLIS / pendingBleDeviceRecords.size();

              // But no sync should take too short a time.
              if (timesliceMillis < MIN_BUSY_TIME_MILLIS) {
                timesliceMillis = MIN_BUSY_TIME_MILLIS;
              }
            }

            Log.vfmt(TAG, "timesliceMillis=%s", timesliceMillis);
          }

          // We'll go to the stopping state if we don't have anything to do.
          if (!runNextDeviceAddress()) {
            mainFsmStopping();
          }
          break;

        default:
          break;
      }
    }
  }

  protected void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.google.googlex.pancetta.mobilehost.core.normal.services.BleDevicesTableCheckService.ACTION_ON_GET_STATUS".equals(action)) {
      onBleDevicesTableCheckServiceOnGetStatus(intent);
    } else if ("com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService.ACTION_ON_GET_STATUS".equals(action)) {
      onBleTimeServiceOnGetStatus(intent);
    } else if ("com.google.googlex.pancetta.mobilehost.core.normal.sensordata.SensorDataService.ACTION_ON_GET_STATUS".equals(action)) {
      onSensorDataServiceOnGetStatus(intent);
    } else if ("com.google.googlex.pancetta.mobilehost.core.blefileservice.FirmwareService.ACTION_ON_GET_STATUS".equals(action)) {
      onFirmwareServiceOnGetStatus(intent);
    } else if ("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostService.ACTION_ON_GET_STATUS".equals(action)) {
      onSensorPostServiceOnGetStatus(intent);
    }
  }

  private void onBleDevicesTableCheckServiceOnGetStatus(Intent intent) {
    BleDevicesTableCheckServiceStatus[] statusArray
        = (BleDevicesTableCheckServiceStatus[]) intent.getParcelableArrayExtra("status");
    for (BleDevicesTableCheckServiceStatus status : statusArray) {
      onBleDevicesTableCheckServiceStatus(status);
    }

    // Always broadcast.
    sendStatusBroadcast();
  }

  private void onBleDevicesTableCheckServiceStatus(
      BleDevicesTableCheckServiceStatus status) {
    String deviceAddress = status.getDeviceAddress();
    Fsm fsm = fsms.getFsm(deviceAddress);
    if (!fsm.is(BLE_DEVICES_TABLE_CHECK)) {
      Log.ifmt(TAG, "onBleDevicesTableCheckServiceStatus: ignoring deviceAddress=[%s] fsm=[%s]", deviceAddress, fsm);
      return;
    }
    MainServiceStatus mainServiceStatus = getMainServiceStatus(deviceAddress);
    mainServiceStatus.setBleDevicesTableCheckServiceStatus(status);

    // Check for errors
    BluetoothGattErrorState gattErrorState = status.getGattErrorState();
    if (gattErrorState != null) {
      onBleDevicesTableCheckServiceOnCheckedError(deviceAddress, fsm, gattErrorState,
          systemWrapper.currentTimeMillis());
    } else {
      BleDeviceRecord bleDeviceRecord = status.getBleDeviceRecord();
      // A status with neither an error nor a record is treated as progress, and the FSM stays in
      // the check state.
      if (bleDeviceRecord != null) {
        onBleDevicesTableCheckServiceOnCheckedOk(deviceAddress, fsm);
      }
    }
  }

  protected void onBleDevicesTableCheckServiceOnCheckedOk(
      String deviceAddress, Fsm fsm) {
    Log.ifmt(TAG, "onBleDevicesTableCheckServiceOnCheckedOk: deviceAddress=[%s] fsm=[%s]", deviceAddress, fsm);
    fsm.transition(BLE_DEVICES_TABLE_CHECK, BLE_TIME_SET);
    BleTimeService.setTime(this, deviceAddress);
  }

  protected void onBleDevicesTableCheckServiceOnCheckedError(
      String deviceAddress, Fsm fsm, BluetoothGattErrorState gattErrorState,
      long currentTimeMillis) {
    Log.wfmt(TAG, "onBleDevicesTableCheckServiceOnCheckedError: deviceAddress=[%s] fsm=[%s] gattErrorState=[%s]", deviceAddress, fsm, gattErrorState);

    // Kick this off before we dispatch the device address.
    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        String statusMessage = gattErrorStates.toShortString(gattErrorState);
        bleDevicesTable.updateStatusMessage(deviceAddress, statusMessage, currentTimeMillis);
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        if (fsm.is(BLE_DEVICES_TABLE_CHECK)) {
          // If requeueing starts nothing, no other device is left to run, so the main FSM returns
          // to IDLE and the service may stop and schedule itself again.
          if (!requeueDeviceAddressDelayed(deviceAddress)) {
            mainMaybeStopSelfAndReschedule();
          }
        }
      }
    };
    task.execute();
  }

  private void onBleTimeServiceOnGetStatus(Intent intent) {
    BleTimeServiceStatus[] statusArray
        = (BleTimeServiceStatus[]) intent.getParcelableArrayExtra("status");
    for (BleTimeServiceStatus status : statusArray) {
      onBleTimeServiceStatus(status);
    }

    // Always broadcast.
    sendStatusBroadcast();
  }

  private void onBleTimeServiceStatus(BleTimeServiceStatus status) {
    String deviceAddress = status.getDeviceAddress();
    Fsm fsm = fsms.getFsm(deviceAddress);
    if (!fsm.is(BLE_TIME_SET)) {
      Log.ifmt(TAG, "onBleTimeServiceStatus: ignoring deviceAddress=[%s] fsm=[%s]", deviceAddress, fsm);
      return;
    }
    MainServiceStatus mainServiceStatus = getMainServiceStatus(deviceAddress);
    mainServiceStatus.setBleTimeServiceStatus(status);

    // Check for errors
    BluetoothGattErrorState gattErrorState = status.getGattErrorState();
    if (gattErrorState != null) {
      onBleTimeServiceTimeSetError(deviceAddress, fsm, gattErrorState,
          systemWrapper.currentTimeMillis());
    } else {
      boolean completed = status.getCompleted();
      // Only a completed status moves the device on; intermediate statuses just update the stored
      // status.
      if (completed) {
        onBleTimeServiceTimeSetOk(deviceAddress, fsm);
      }
    }
  }

  protected void onBleTimeServiceTimeSetOk(String deviceAddress, Fsm fsm) {
    Log.ifmt(TAG, "onBleTimeServiceTimeSetOk: deviceAddress=[%s] fsm=[%s]", deviceAddress, fsm);
    fsm.transition(BLE_TIME_SET, BLE_TIME_SET_OK);
    sendStatusBroadcast();
    // BLE_TIME_SET_OK and SENSOR_DATA_SERVICE both hold the value 3. The transition just above
    // therefore already puts the FSM in the state that onRun checks for, and every later step
    // tests for SENSOR_DATA_SERVICE. Giving either constant a different value would make this
    // checkState throw.
    onRun(deviceAddress, fsm);
  }

  private void onBleTimeServiceTimeSetError(String deviceAddress, Fsm fsm,
      BluetoothGattErrorState gattErrorState, long currentTimeMillis) {
    Log.wfmt(TAG, "onBleTimeServiceTimeSetError: deviceAddress=[%s] fsm=[%s] gattErrorState=[%s]", deviceAddress, fsm, gattErrorState);

    // Kick this off before we dispatch the device address.
    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        String statusMessage = gattErrorStates.toShortString(gattErrorState);
        bleDevicesTable.updateStatusMessage(deviceAddress, statusMessage, currentTimeMillis);
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        // The same guard as in the table check error: requeue only if the device is still waiting
        // on the time set.
        if (fsm.is(BLE_TIME_SET)) {
          if (!requeueDeviceAddressDelayed(deviceAddress)) {
            mainMaybeStopSelfAndReschedule();
          }
        }
      }
    };
    task.execute();
  }

  protected void onRun(String deviceAddress, Fsm fsm) {
    fsm.checkState(SENSOR_DATA_SERVICE);
    Log.ifmt(TAG, "onRun: deviceAddress=[%s] fsm=[%s]", deviceAddress, fsm);

    // Start posting sensor data
    SensorPostService.startRead(this);

    // Do not read sensor data if there is a ToS update pending.
    if (Strings.isNullOrEmpty(newTosVersionAvailable)) {
      SensorDataService.startRead(this, deviceAddress);
    } else {
      Log.wfmt(TAG, "skipping SensorDataService, new ToS pending=[%s]",
          newTosVersionAvailable);
      onSensorDataServiceFinished(deviceAddress);
    }
  }

  private void onSensorDataServiceOnGetStatus(Intent intent) {
    SensorDataServiceStatus[] statusArray
        = (SensorDataServiceStatus[]) intent.getParcelableArrayExtra("status");
    // An empty status array means the sensor data service has nothing running. Every device still
    // in SENSOR_DATA_SERVICE is treated as finished so that no device stays stuck.
    if (statusArray.length > 0) {
      for (SensorDataServiceStatus status : statusArray) {
        onSensorDataServiceStatus(status);
      }

      sendThrottledStatusBroadcast();
    } else {

      // See if any matching FSMs are still running.
      for (Entry<String, Fsm> entry : fsms.getFsms()) {
        if (entry.getValue().is(SENSOR_DATA_SERVICE)) {
          String deviceAddress = entry.getKey();
          onSensorDataServiceFinished(deviceAddress);
        }
      }

      sendStatusBroadcast();
    }
  }

  private void onSensorDataServiceStatus(
      SensorDataServiceStatus status) {
    String deviceAddress = status.getDeviceAddress();
    Fsm fsm = fsms.getFsm(deviceAddress);
    if (!fsm.is(SENSOR_DATA_SERVICE)) {
      Log.ifmt(TAG, "onSensorDataServiceStatus: ignoring deviceAddress=[%s] fsm=[%s]", deviceAddress, fsm);
      return;
    }
    MainServiceStatus serviceStatus = getMainServiceStatus(deviceAddress);
    serviceStatus.setSensorDataServiceStatus(status);
    int sensorDataServiceFsmState = status.getSensorDataServiceFsmState();
    switch (sensorDataServiceFsmState) {
      case 0:
        Log.ifmt(TAG, "onSensorDataServiceStatus: stopped deviceAddress=[%s]", deviceAddress);
        onSensorDataServiceFinished(deviceAddress);
        break;

      default:
        // State 0 means the sensor data service has stopped and is handled the same whether or not
        // time is up. For other states, an expired slice also asks the sensor data service to shut
        // down the device.
        if (!timeExceeded(deviceAddress)) {
          switch (sensorDataServiceFsmState) {
            // States 2 and 4 from the sensor data service end this device's sync step the same way
            // as a stop does.
            case 2:
            case 4:
              Log.ifmt(TAG, "onSensorDataServiceStatus: shutting down deviceAddress=[%s]", deviceAddress);
              onSensorDataServiceFinished(deviceAddress);
              break;

            default:
              onSensorDataServiceProgress(deviceAddress, fsm);
              break;
          }
        } else {
          Log.ifmt(TAG, "onSensorDataServiceStatus: time exceeded deviceAddress=[%s]", deviceAddress);
          onSensorDataServiceFinished(deviceAddress);
          // Finishing here first leaves the device FSM in SENSOR_DATA_SERVICE while the firmware
          // check runs. Later statuses from the shutdown are still accepted until postSensorData
          // sets the FSM to IDLE.
          SensorDataService.startShutdown(this, deviceAddress);
        }
        break;
    }
  }

  /**
   * Hook for subclasses; does nothing by default.
   */
  @SuppressWarnings("unused")
  protected void onSensorDataServiceProgress(String deviceAddress, Fsm fsm) {
    // Nothing yet
  }

  private void onSensorDataServiceFinished(String deviceAddress) {
    MainServiceStatus serviceStatus = getMainServiceStatus(deviceAddress);
    serviceStatus.clearSensorDataServiceStatus();
    sendStatusBroadcast();

    // And finally check for new firmware
    checkForNewFirmware(deviceAddress);
  }

  private void onFirmwareServiceOnGetStatus(Intent intent) {
    FirmwareServiceStatus[] statusArray
        = (FirmwareServiceStatus[]) intent.getParcelableArrayExtra("status");
    if (statusArray.length > 0) {
      for (FirmwareServiceStatus status : statusArray) {
        onFirmwareServiceStatus(status);
      }
      sendThrottledStatusBroadcast();
    } else {

      // See if any matching FSMs are still running.
      for (Entry<String, Fsm> entry : fsms.getFsms()) {
        // SENSOR_DATA_SERVICE also covers the firmware write, so an empty firmware status finishes
        // every device in that state and moves it to posting.
        if (entry.getValue().is(SENSOR_DATA_SERVICE)) {
          String deviceAddress = entry.getKey();
          onFirmwareServiceFinished(deviceAddress);
        }
      }

      sendStatusBroadcast();
    }
  }

  private void onFirmwareServiceStatus(
      FirmwareServiceStatus status) {
    String deviceAddress = status.getDeviceAddress();
    Fsm fsm = fsms.getFsm(deviceAddress);
    if (!fsm.is(SENSOR_DATA_SERVICE)) {
      Log.ifmt(TAG, "onFirmwareServiceStatus: ignoring deviceAddress=[%s] fsm=[%s]", deviceAddress, fsm);
      return;
    }
    MainServiceStatus serviceStatus = getMainServiceStatus(deviceAddress);
    serviceStatus.setFirmwareServiceStatus(status);
    boolean firmwareServiceIsWriting = status.getFirmwareServiceIsWriting();
    // Any status that is not writing ends the firmware step, whether the write succeeded or not.
    if (!firmwareServiceIsWriting) {
      Log.ifmt(TAG, "onFirmwareServiceStatus: stopped deviceAddress=[%s]", deviceAddress);
      onFirmwareServiceFinished(deviceAddress);
    }
  }

  private void onFirmwareServiceFinished(String deviceAddress) {
    MainServiceStatus serviceStatus = getMainServiceStatus(deviceAddress);
    serviceStatus.clearFirmwareServiceStatus();

    // Finally post sensor data
    postSensorData(deviceAddress);
  }

  private void onSensorPostServiceOnGetStatus(Intent intent) {

    // Ignore unless waiting on this service.
    if (!mainFsm.any(LOADED_BLE_DEVICE_DATABASE_RECORDS, SENSOR_POST_SERVICE)) {
      Log.ifmt(TAG, "onSensorPostServiceStatus: ignoring mainFsm=[%s]", mainFsm);
      return;
    }

    // See if we're done
    final SensorPostServiceStatus[] statusArray =
        (SensorPostServiceStatus[]) intent.getParcelableArrayExtra("statusStatus");

    if (statusArray.length > 0) {

      // Intermediate results
      for (SensorPostServiceStatus status : statusArray) {
        onSensorPostServiceStatus(status);
      }
      sendStatusBroadcast();

      // Per-device sync results are written in one transaction. A device address found in neither
      // table is skipped.
      AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
          final SQLiteDatabase db = database.open();
          db.beginTransaction();
          try {

            // Get a list of device records for lookup.
            Collection<String> bleDeviceAddresses = Arrays.asList(
                BleDeviceRecord.arrayToDeviceAddresses(bleDevicesTable.getAllBleDeviceRecords()));
            Collection<String> hrmDeviceAddresses = Arrays.asList(
                BleDeviceRecord.arrayToDeviceAddresses(hrmDevicesTable.getAllBleDeviceRecords()));

            long currentTimeMillis = systemWrapper.currentTimeMillis();
            String syncedMessage = getString(R.string.normal_device_status_main_service_synced);

            for (SensorPostServiceStatus status : statusArray) {
              String deviceAddress = status.getDeviceAddress();
              long statusTimeMillis;
              String statusMessage;
              long errorMessageTimeMillis = status.getErrorMessageTimeMillis();
              // An error time of Long.MAX_VALUE marks a status without an error, which is recorded
              // as synced at the current time.
              if (errorMessageTimeMillis == Long.MAX_VALUE) {
                statusTimeMillis = currentTimeMillis;
                statusMessage = syncedMessage;
              } else {
                statusTimeMillis = errorMessageTimeMillis;
                statusMessage = status.getErrorMessage();
              }

              // The BLE table is checked first, so an address present in both tables only updates
              // the BLE table.
              if (bleDeviceAddresses.contains(deviceAddress)) {
                bleDevicesTable.updateStatusMessage(deviceAddress, statusMessage, statusTimeMillis);
              } else if (hrmDeviceAddresses.contains(deviceAddress)) {
                hrmDevicesTable.updateStatusMessage(deviceAddress, statusMessage, statusTimeMillis);
              }
            }
            db.setTransactionSuccessful();
          } finally {
            db.endTransaction();
          }
          return null;
        }
      };
      task.execute();

    } else {

      for (ServiceStatus serviceStatus : serviceStatuses.values()) {
        MainServiceStatus mainServiceStatus = serviceStatus.getMainServiceStatus();
        mainServiceStatus.clearSensorPostServiceStatus();
      }

      // Search for another device that hasn't run.
      if (runNextDeviceAddress()) {
        handler.postDelayed(sensorPostServiceRunner, SENSOR_POST_SERVICE_DELAY_MILLIS);
      }

      // So GUI can stop the progress bars
      sendStatusBroadcast();

      // Posting finished while stopping
      if (mainFsm.is(STOPPING)) {
        mainMaybeStopSelfAndReschedule();
      }
    }
  }

  private void onSensorPostServiceStatus(
      SensorPostServiceStatus status) {
    String deviceAddress = status.getDeviceAddress();
    ServiceStatus serviceStatus = serviceStatuses.get(deviceAddress);
    if (serviceStatus != null) {
      MainServiceStatus mainServiceStatus = serviceStatus.getMainServiceStatus();
      mainServiceStatus.setSensorPostServiceStatus(status);
    }
  }

  /**
   * Step 1: ask the server for new firmware for the device.
   */
  private void checkForNewFirmware(final String deviceAddress) {
    Log.ifmt(TAG, "checkForNewFirmware: deviceAddress=[%s]", deviceAddress);
    // This runs on the thread pool rather than the default serial executor, so a slow firmware
    // request does not hold up the status-message writes and loaders queued by other tasks.
    new AsyncTask<Void, Void, Result<byte[], RpcException>>() {
      @Override
      protected Result<byte[], RpcException> doInBackground(Void... params) {
        BleDeviceRecord deviceRecord = bleDevicesTable.getBleDeviceRecord(deviceAddress);
        Result<byte[], RpcException> result;
        try {
          result = Result.fromResult(sensorRpcClient.sensorGetFirmware(deviceRecord));
        } catch (RpcException e) {
          result = Result.fromException(e);
        }
        return result;
      }

      @Override
      protected void onPostExecute(Result<byte[], RpcException> result) {
        Fsm fsm = fsms.getFsm(deviceAddress);
        // The result is dropped if the device left SENSOR_DATA_SERVICE while the request was in
        // flight, for example after onDestroy.
        if (!fsm.is(SENSOR_DATA_SERVICE)) {
          Log.ifmt(TAG, "checkForNewFirmware: ignoring deviceAddress=[%s] fsm=[%s]", deviceAddress, fsm);
          return;
        }
        byte[] bytes;
        try {
          bytes = result.get();
        } catch (RpcException e) {
          Log.wfmt(TAG, "Error retrieving firmware details: %s", MoreThrowables.toString(e));
          bytes = null;
        }
        // A null result, whether from an RPC error or from no firmware being offered, goes
        // straight to posting. Otherwise the firmware status callbacks continue the flow.
        if (bytes != null) {
          Log.ifmt(TAG, "Found new firmware (%d bytes)", bytes.length);
          FirmwareService.startWriteFirmware(MainService.this, deviceAddress, bytes);
        } else {
          postSensorData(deviceAddress);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Step 2: post sensor data.
   */
  private void postSensorData(String deviceAddress) {
    // The address must be a valid Bluetooth address. An invalid one throws
    // IllegalArgumentException before any FSM is touched.
    checkArgument(BluetoothAdapter.checkBluetoothAddress(deviceAddress),
        "Illegal argument: deviceAddress=[%s]", deviceAddress);
    Fsm fsm = fsms.getFsm(deviceAddress);
    if (!fsm.is(SENSOR_DATA_SERVICE)) {
      Log.ifmt(TAG, "postSensorData: ignoring deviceAddress=[%s] fsm=[%s]", deviceAddress, fsm);
      return;
    }
    // IDLE must be set before the requeue below. runNextDeviceAddress sees this device as still
    // running unless its FSM is IDLE.
    fsm.set(IDLE);

    // See if we should keep running or not
    boolean willInitiateNextSlice = timeExceeded(deviceAddress)
        ? requeueDeviceAddressImmediately(deviceAddress)
        : requeueDeviceAddressDelayed(deviceAddress);

    // Stop running if we have nothing to do next
    if (!willInitiateNextSlice) {
      Log.ifmt(TAG, "postSensorData: stopping");
      removeDeviceAddress(deviceAddress);
      mainFsmStopping();
    }
  }


  private void mainFsmStopping() {

    // Stopping/stopped?
    mainFsm.set(STOPPING);

    // Each pass will pick up any data that queued up in the background
    SensorPostService.startRead(this);
  }

  /**
   * Queue up a delayed run for the device address passed in.
   *
   * @return true if a run was started, false otherwise.
   */
  private boolean requeueDeviceAddressDelayed(final String deviceAddress) {
    // This drops the device's FSM and any pending record, so the delayed reload can add it back as
    // a fresh IDLE entry.
    removeDeviceAddress(deviceAddress);
    // The requeue counts as successful only if another device is running or was just started. When
    // this device was the only one, nothing is rescheduled here and the caller stops instead.
    if (runNextDeviceAddress()) {
      Log.ifmt(TAG, "requeueDeviceAddressDelayed: deviceAddress=[%s]", deviceAddress);
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // Reloading goes through MainDatabaseLoader, so the record is read again from the table,
          // and the ToS target version is refreshed, before the device re-enters the pending
          // queue.
          loadBleDeviceRecords(deviceAddress);
        }
      }, getIdleTimeMillis());
      return true;
    }
    return false;
  }

  /**
   * Hook for subclasses to change the delay between syncs.
   */
  protected long getIdleTimeMillis() {
    return IDLE_TIME_MILLIS;
  }

  /**
   * Queue up a run for the device address passed in.
   *
   * @return true if a run was started, false otherwise.
   */
  private boolean requeueDeviceAddressImmediately(final String deviceAddress) {
    removeDeviceAddress(deviceAddress);
    if (runNextDeviceAddress()) {
      Log.ifmt(TAG, "requeueDeviceAddressImmediately: deviceAddress=[%s]", deviceAddress);
      // Unlike the delayed form, this reloads at once. Its onPostExecute can only add the device
      // as pending while the main FSM is still LOADED_BLE_DEVICE_DATABASE_RECORDS.
      loadBleDeviceRecords(deviceAddress);
      return true;
    }
    return false;
  }

  /**
   * Closes and clears the {@link BluetoothGattWrapper} and {@link Fsm} objects associated with
   * the device address passed in.
   */
  private void removeDeviceAddress(String deviceAddress) {
    // The GATT is closed only when a remote device wrapper and a GATT wrapper already exist for
    // the address; otherwise only the FSM and the pending record are cleared.
    if (adapterWrapper.hasRemoteDeviceWrapper(deviceAddress)) {
      BluetoothDeviceWrapper deviceWrapper = adapterWrapper.getRemoteDeviceWrapper(deviceAddress);
      if (deviceWrapper.hasGattWrappers()) {
        BluetoothGattWrapper gattWrapper = deviceWrapper.getGattWrapper();
        gattWrapper.close();
      }
    }
    // resetAndRemove means a later getFsm for this address gets a new FSM, presumably starting
    // IDLE like the constructor argument of fsms.
    fsms.resetAndRemove(deviceAddress);
    pendingBleDeviceRecords.remove(deviceAddress);
  }

  /**
   * Run the next device address or no-op if we're still running (or nothing there.)
   *
   * @return true if a device is still running or a new run was started, false otherwise.
   */
  private boolean runNextDeviceAddress() {

    // Are we still going?
    if (fsms.anyRunning()) {
      Log.ifmt(TAG, "runNextDeviceAddress: still running fsms=%s pendingBleDeviceRecords=%s",
          fsms, pendingBleDeviceRecords.keySet());
      return true;
    }

    // Do we have another to start?
    Iterator<Entry<String, BleDeviceRecord>> iterator = pendingBleDeviceRecords.entrySet().iterator();
    if (iterator.hasNext()) {
      Entry<String, BleDeviceRecord> entry = iterator.next();
      // Removing the entry before starting the device keeps it from being started twice, because
      // pendingBleDeviceRecords is also read by maybeStopSelf.
      iterator.remove();
      String deviceAddress = entry.getKey();
      BleDeviceRecord bleDeviceRecord = entry.getValue();
      startDeviceAddress(deviceAddress, bleDeviceRecord);
      return true;
    } else {

      // Nothing else to do right now.
      Log.i(TAG, "runNextDeviceAddress: nothing left to do");
      return false;
    }
  }

  private void startDeviceAddress(String deviceAddress,
      BleDeviceRecord bleDeviceRecord) {

    Log.ifmt(TAG, "startDeviceAddress: starting deviceAddress=[%s] pendingBleDeviceRecords=%s",
        deviceAddress, pendingBleDeviceRecords.keySet());

    Fsm fsm = fsms.getFsm(deviceAddress);

    long now = systemClockWrapper.elapsedRealtime();
    // Adding timesliceMillis to now is skipped for Long.MAX_VALUE, because that sum would overflow
    // to a negative deadline that is already past.
    long endElapsedRealtime = timesliceMillis != Long.MAX_VALUE
        ? now + timesliceMillis
        : Long.MAX_VALUE;

    fsm.transition(IDLE, BLE_DEVICES_TABLE_CHECK);

    MainServiceStatus mainServiceStatus = new MainServiceStatus(deviceAddress);
    ServiceStatus serviceStatus = new ServiceStatus(mainServiceStatus, endElapsedRealtime);
    serviceStatuses.put(deviceAddress, serviceStatus);

    // Show that the new device has joined the team.
    sendStatusBroadcast();

    // Initiate sync by sending to BleDevicesTableCheckService
    BleDevicesTableCheckService.startCheck(this, bleDeviceRecord);
  }

  private boolean timeExceeded(String deviceAddress) {
    boolean exceeded = false;
    // When the slice is unbounded, no ServiceStatus lookup happens. Otherwise the device must have
    // a ServiceStatus, which startDeviceAddress put in place; without one this line throws a
    // NullPointerException.
    if (timesliceMillis != Long.MAX_VALUE) {
      ServiceStatus serviceStatus = serviceStatuses.get(deviceAddress);
      long endElapsedRealtime = serviceStatus.getEndElapsedRealtime();
      long nowElapsedRealtime = systemClockWrapper.elapsedRealtime();
      // Uses elapsed realtime rather than wall-clock time, so a user clock change cannot cut a
      // slice short or extend it.
      exceeded = endElapsedRealtime < nowElapsedRealtime;
    }
    return exceeded;
  }

  private void sendThrottledStatusBroadcast() {
    long nowElapsedRealtime = systemClockWrapper.elapsedRealtime();
    // Throttled broadcasts go out at most every 500 ms, and status logging at most every 5000 ms.
    // Between broadcasts the status messages are still refreshed, so the next broadcast carries
    // current text.
    if (nextStatusBroadcastElapsedRealtime <= nowElapsedRealtime) {
      sendStatusBroadcast();
      nextStatusBroadcastElapsedRealtime = nowElapsedRealtime + 500;
    } else {
      setStatusMessages();
    }

    if (nextStatusLogElapsedRealtime <= nowElapsedRealtime) {
      logStatus();
      nextStatusLogElapsedRealtime = nowElapsedRealtime + 5000;
    }
  }

  private void sendStatusBroadcast() {
    setStatusMessages();
    boolean isRunning = !mainFsm.is(IDLE);
    // While the main FSM is IDLE the broadcast carries an empty array, even if serviceStatuses
    // still holds entries.
    MainServiceStatus[] statusArray = isRunning
        ? getMainServiceStatusArray()
        : new MainServiceStatus[0];
    Intent intent = new Intent("com.google.googlex.pancetta.mobilehost.core.normal.services.MainService.ACTION_ON_GET_STATUS")
        .putExtra("running", isRunning)
        .putExtra("status", statusArray);
    localBroadcastManager.sendBroadcast(intent);
  }

  private void logStatus() {
    Log.ifmt(TAG, "status: mainFsm=[%s]", mainFsm);
    for (ServiceStatus serviceState : serviceStatuses.values()) {
      MainServiceStatus serviceStatus = serviceState.getMainServiceStatus();
      Log.ifmt(TAG, "status: %s", serviceStatus);
    }
  }

  private void setStatusMessages() {
    for (ServiceStatus serviceState : serviceStatuses.values()) {
      MainServiceStatus serviceStatus = serviceState.getMainServiceStatus();
      setStatusMessage(serviceStatus);
    }
  }

  private void setStatusMessage(MainServiceStatus serviceStatus) {
    String deviceAddress = serviceStatus.getDeviceAddress();
    Fsm fsm = fsms.getFsm(deviceAddress);
    String statusMessage;
    switch (fsm.get()) {
      // An IDLE device keeps whatever message it last had, such as an error from the table check.
      case IDLE:

        // Keep the last status message
        return;

      case BLE_DEVICES_TABLE_CHECK:
        BleDevicesTableCheckServiceStatus checkStatus = serviceStatus
            .getBleDevicesTableCheckServiceStatus();
        if (checkStatus != null
            && !Strings.isNullOrEmpty(checkStatus.getStatusMessage())) {
          statusMessage = checkStatus.getStatusMessage();
        } else {
          statusMessage = getString(R.string.normal_device_status_main_service_checking);
        }
        break;

      case BLE_TIME_SET:
        BleTimeServiceStatus timeStatus = serviceStatus.getBleTimeServiceStatus();
        if (timeStatus != null
            && !Strings.isNullOrEmpty(timeStatus.getStatusMessage())) {
          statusMessage = timeStatus.getStatusMessage();
        } else {
          statusMessage = getString(R.string.normal_device_status_main_service_setting_time);
        }
        break;

      case SENSOR_DATA_SERVICE:
        SensorDataServiceStatus sensorDataStatus = serviceStatus.getSensorDataServiceStatus();
        if (sensorDataStatus != null) {
          BluetoothGattErrorState gattErrorState = sensorDataStatus.getGattErrorState();
          if (gattErrorState != null && !gattErrorState.isOk()) {
            statusMessage = gattErrorStates.toShortString(gattErrorState);
          } else {
            statusMessage = getString(R.string.normal_device_status_main_service_syncing);
          }
        } else {
          statusMessage = getString(R.string.normal_device_status_main_service_syncing);
        }
        break;

      // Any other state, including BLE_TIME_SET_OK, shares the value of SENSOR_DATA_SERVICE and so
      // takes the syncing branch. Only values with no matching case reach this line.
      default:
        statusMessage = String.format("Unexpected state: fsm=[%s]", fsm);
        break;
    }
    serviceStatus.setStatusMessage(statusMessage);
  }

  /**
   * Creates and returns a freshly-baked array of the current status.
   */
  private MainServiceStatus[] getMainServiceStatusArray() {
    MainServiceStatus[] statusArray = new MainServiceStatus[serviceStatuses.size()];
    int i = 0;
    for (ServiceStatus serviceStatus : serviceStatuses.values()) {
      statusArray[i++] = serviceStatus.getMainServiceStatus();
    }
    return statusArray;
  }

  private MainServiceStatus getMainServiceStatus(String deviceAddress) {
    ServiceStatus serviceStatus = serviceStatuses.get(deviceAddress);
    // Throws a NullPointerException for an address that was never started. Callers reach this only
    // after their FSM state check, which implies that startDeviceAddress has run.
    return serviceStatus.getMainServiceStatus();
  }

  private void setWidgetState() {
    final MainServiceStatus[] mainServiceStatuses = getMainServiceStatusArray();
    AsyncTask<Void, Void, BleDeviceRecord[]> task = new AsyncTask<Void, Void, BleDeviceRecord[]>() {
      @Override
      protected BleDeviceRecord[] doInBackground(Void... params) {
        return bleDevicesTable.getAllBleDeviceRecords();
      }

      @Override
      protected void onPostExecute(BleDeviceRecord[] bleDeviceRecords) {
        long currentTimeMillis = systemWrapper.currentTimeMillis();
        normalDeviceStatusWidgetServiceController.setWidgetStateSyncDone(
            MainService.this, currentTimeMillis, bleDeviceRecords, mainServiceStatuses);
      }
    };
    task.execute();
  }

  /**
   * Returns the main FSM to idle, and stops and reschedules the service if nothing else runs.
   */
  private void mainMaybeStopSelfAndReschedule() {

    // Back to default state
    mainFsm.set(IDLE);

    if (maybeStopSelf()) {

      // Schedule this service to launch again
      mainServiceController.schedule(this);
    }
  }

  /**
   * Stops the service if nothing is going on, and returns false otherwise.
   */
  private boolean maybeStopSelf() {
    // The service stops only when no device FSM is running, nothing is pending and the main FSM is
    // IDLE. A load in flight, a sync or a final post keeps it alive.
    if (!fsms.anyRunning() && pendingBleDeviceRecords.isEmpty() && mainFsm.is(IDLE)) {
      stopSelf();
      return true;
    }
    return false;
  }

  /**
   * What actions this service listens for.
   */
  protected IntentFilter newIntentFilter() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.google.googlex.pancetta.mobilehost.core.normal.services.BleDevicesTableCheckService.ACTION_ON_GET_STATUS");
    filter.addAction("com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService.ACTION_ON_GET_STATUS");
    filter.addAction("com.google.googlex.pancetta.mobilehost.core.normal.sensordata.SensorDataService.ACTION_ON_GET_STATUS");
    filter.addAction("com.google.googlex.pancetta.mobilehost.core.blefileservice.FirmwareService.ACTION_ON_GET_STATUS");
    filter.addAction("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostService.ACTION_ON_GET_STATUS");
    return filter;
  }

  private static class ServiceStatus {
    private final MainServiceStatus mainServiceStatus;
    private final long endElapsedRealtime;

    private ServiceStatus(MainServiceStatus mainServiceStatus, long endElapsedRealtime) {
      // Every tracked device has a status object; the deadline is in elapsed realtime, with
      // Long.MAX_VALUE meaning no deadline.
      this.mainServiceStatus = checkNotNull(mainServiceStatus);
      this.endElapsedRealtime = endElapsedRealtime;
    }

    private MainServiceStatus getMainServiceStatus() {
      return mainServiceStatus;
    }

    private long getEndElapsedRealtime() {
      return endElapsedRealtime;
    }
  }
}
