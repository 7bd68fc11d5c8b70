/*
 * A started service that takes a BleDeviceRecord from each check request, connects to that device
 * over GATT, reads its device information, and compares it with the record. When they differ, it
 * writes the updated record to the database inside a background transaction before finishing.
 * State for each address lives in three places that removeDeviceAddress clears together: an FSM
 * that moves from 0 to 1 when a check starts and to 2 once discovery succeeds, a status that is
 * broadcast locally after each change, and the pending record. One ServiceDiscoveryContext is
 * created on the first check and registered with the GATT callback and request observer managers,
 * and its callbacks drive each check forward. The service stops itself once no FSM is running;
 * onDestroy marks unfinished devices as failed, broadcasts, and then broadcasts an empty status
 * list.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.services;

import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.android.libraries.bluetoothle.android.os.ParcelInt;
import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.android.libraries.bluetoothle.app.DeviceAddressFsms;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattCharacteristicWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperCallbackManager;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperRequestObserverManager;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaService;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.deviceinformation.DeviceInformationServiceContext;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.model.BluetoothGatts;
import com.google.googlex.pancetta.mobilehost.core.model.DiscoveredBleDevice;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.model.BleDevicesTableCheckServiceStatus;
import com.google.googlex.pancetta.mobilehost.lib.studykit.resources.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Connects to Bluetooth Low Energy devices in our database and verifies or
 * updates their device information.
 */
public class BleDevicesTableCheckService extends AbstractPancettaService {

  private static final String TAG = BleDevicesTableCheckService.class.getSimpleName();

  /**
   * Set by startCheck; it is the only action onStartCommand acts on.
   */
  private static final String ACTION_CHECK =
      "com.google.googlex.pancetta.mobilehost.core.normal.services.BleDevicesTableCheckService.ACTION_CHECK";

  /**
   * Action of the local broadcasts that carry the status array under EXTRA_STATUS.
   */
  private static final String ACTION_ON_GET_STATUS =
      "com.google.googlex.pancetta.mobilehost.core.normal.services.BleDevicesTableCheckService.ACTION_ON_GET_STATUS";

  private static final String EXTRA_STATUS = "status";
  private static final String EXTRA_BLE_DEVICE_RECORD = "bleDeviceRecord";

  @Inject
  BluetoothAdapterWrapper adapterWrapper;
  @Inject
  SystemClockWrapper systemClockWrapper;
  @Inject
  EnqueueingLocalBroadcastManager localBroadcastManager;
  @Inject
  BleDevicesTable bleDevicesTable;
  @Inject
  BluetoothGattWrapperRequestObserverManager gattWrapperRequestObserverManager;
  @Inject
  BluetoothGattWrapperCallbackManager gattWrapperCallbackManager;
  @Inject
  Database database;
  @Inject
  SystemWrapper systemWrapper;

  /**
   * Stays null until the first check; one instance serves every device, and onDestroy unregisters
   * it and sets it back to null.
   */
  private ServiceDiscoveryContext discoveryContext;

  // FSM states: 0 idle, 1 discovering device information, 2 checking the database record.
  private final DeviceAddressFsms fsms = new DeviceAddressFsms(0);

  /**
   * One status per address under check, created in connectGatt; sendStatusBroadcast sends the
   * whole map every time.
   */
  private final Map<String, BleDevicesTableCheckServiceStatus> bleDevicesTableCheckServiceStatuses =
      new HashMap<String, BleDevicesTableCheckServiceStatus>();

  /**
   * Records waiting to be compared, keyed by address; gattFsmComplete looks one up when discovery
   * for that address finishes.
   */
  private final Map<String, BleDeviceRecord> checkBleDeviceRecords =
      new LinkedHashMap<String, BleDeviceRecord>();

  /**
   * Starts to check the given {@code bleDeviceRecord} against the device
   * information read from the device over GATT.
   */
  public static void startCheck(Context context, BleDeviceRecord bleDeviceRecord) {
    // The record travels as a parcelable extra and onStartCheck reads it back.
    Intent intent = new Intent(context, BleDevicesTableCheckService.class)
        .setAction(ACTION_CHECK)
        .putExtra(EXTRA_BLE_DEVICE_RECORD, bleDeviceRecord);

    ComponentName componentName = context.startService(intent);
    // startService returns null when the service cannot be found, so this throws instead of
    // failing silently.
    Preconditions.checkNotNull(componentName);
  }

  /**
   * Sends an {@code Intent} to stop the normal mode BLE check service.
   */
  public static boolean stopService(Context context) {
    Intent intent = new Intent(context, BleDevicesTableCheckService.class);
    // stopService returns true only if a running service was stopped.
    boolean stopped = context.stopService(intent);
    Log.ifmt(TAG, "stopService: stopped=%s", stopped);
    return stopped;
  }

  @Override
  public void onDestroy() {
    Log.i(TAG, "onDestroy");

    // Both callbacks are unregistered before the context is destroyed, so no later GATT event
    // reaches it.
    if (discoveryContext != null) {
      gattWrapperCallbackManager.unregisterGattWrapperCallback(discoveryContext.getGattWrapperCallback());

      gattWrapperRequestObserverManager.unregisterGattWrapperRequestObserver(
          discoveryContext.getGattWrapperRequestObserver());

      discoveryContext.onDestroy();
      discoveryContext = null;
    }

    // One timestamp is shared by every error state set in this loop.
    long currentTimeMillis = systemWrapper.currentTimeMillis();

    for (Map.Entry<String, Fsm> entry : fsms.getFsms()) {
      Fsm fsm = entry.getValue();

      // An FSM that is not in state 0 means that device's check never finished, so it is recorded
      // as a GATT_FAILURE.
      if (!fsm.is(0)) {
        String deviceAddress = entry.getKey();

        Log.wfmt(TAG, "onDestroy: abnormal termination: deviceAddress=[%s] fsm=[%s]",
            deviceAddress, fsm);

        // The FSM's current state is attached to the error, so listeners can see which step the
        // check stopped at.
        BluetoothGattErrorState gattErrorState = new BluetoothGattErrorState(
            40,
            BluetoothGatt.GATT_FAILURE,
            ParcelInt.valueOf(fsm.get()));

        setGattErrorState(deviceAddress, gattErrorState, currentTimeMillis);
      }
    }

    // Ensure that the statuses were sent after the abnormal terminations above.
    if (!bleDevicesTableCheckServiceStatuses.isEmpty()) {
      // Skipped when no device was being checked, so that only the clearing broadcast below is
      // sent.
      sendStatusBroadcast();
    }

    checkBleDeviceRecords.clear();
    bleDevicesTableCheckServiceStatuses.clear();
    fsms.reset();

    // On success and also abnormal termination, clear all current statuses.
    sendStatusBroadcast();

    // Runs after the broadcasts, which still need the injected broadcast manager.
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String action = intent.getAction();

    if (ACTION_CHECK.equals(action)) {
      onStartCheck(intent);
    } else {
      Log.wfmt(TAG, "Ignoring unknown intent: action=[%s]", action);
    }

    // Checked after every command, so an ignored or duplicate request with nothing running stops
    // the service at once, while a started check keeps its FSM at 1 and the service alive.
    if (maybeStopSelf()) {
      Log.i(TAG, "No running FSMs; stopping");
    }

    // If the process is killed, the system does not recreate the service until the next
    // startService call.
    return START_NOT_STICKY;
  }

  private void onStartCheck(Intent intent) {
    BleDeviceRecord bleDeviceRecord = intent.getParcelableExtra(EXTRA_BLE_DEVICE_RECORD);
    String deviceAddress = bleDeviceRecord.getDeviceAddress();
    Fsm fsm = fsms.getFsm(deviceAddress);

    // A second request for an address that is already being checked is dropped, and the first
    // check continues.
    if (!fsm.is(0)) {
      Log.wfmt(TAG, "onStartCheck: ignoring intent; already running: deviceAddress=[%s] fsm=[%s]",
          deviceAddress, fsm);

      return;
    }

    // State 1 is set before connecting, because discoverDeviceInformation checks for it and
    // acceptGattWrapper passes GATT events only for FSMs in state 1.
    fsm.set(1);
    checkBleDeviceRecords.put(deviceAddress, bleDeviceRecord);

    discoverDeviceInformation(deviceAddress, fsm);
  }

  private void discoverDeviceInformation(String deviceAddress, Fsm fsm) {
    fsm.checkState(1);

    // Created and registered once so that GATT callbacks reach it; later checks reuse it until
    // onDestroy.
    if (discoveryContext == null) {
      discoveryContext = new ServiceDiscoveryContext();
      discoveryContext.onCreate();

      gattWrapperRequestObserverManager.registerGattWrapperRequestObserver(
          discoveryContext.getGattWrapperRequestObserver());

      gattWrapperCallbackManager.registerGattWrapperCallback(discoveryContext.getGattWrapperCallback());
    }

    connectGatt(deviceAddress);
  }

  private void connectGatt(String deviceAddress) {
    // A fresh status replaces any earlier one for the address, including when retryConnectGatt
    // calls back in here.
    BleDevicesTableCheckServiceStatus bleDevicesTableCheckServiceStatus =
        new BleDevicesTableCheckServiceStatus(deviceAddress);

    bleDevicesTableCheckServiceStatuses.put(deviceAddress, bleDevicesTableCheckServiceStatus);

    // Returns at once; an ok state only means the connection was started, and progress arrives
    // later through the context's callbacks.
    BluetoothGattErrorState gattErrorState = discoveryContext.connectGatt(deviceAddress);
    long currentTimeMillis = systemWrapper.currentTimeMillis();

    if (gattErrorState.isOk()) {
      setStatusMessage(deviceAddress, getString(R.string.normal_ble_status_connecting),
          currentTimeMillis);

      sendStatusBroadcast();
    } else {
      // A failed connect reports the error for every address with a status, not only this one,
      // and removes them all.
      Collection<String> deviceAddresses =
          new ArrayList<>(bleDevicesTableCheckServiceStatuses.keySet());
      // The key set is copied first because onError removes each address from the status map while
      // it loops over the list.
      onError(deviceAddresses, gattErrorState, currentTimeMillis);
    }
  }

  private void checkDiscoveredBleDevice(final String deviceAddress, final Fsm fsm,
      final BleDeviceRecord checkBleDeviceRecord, final DiscoveredBleDevice discoveredBleDevice,
      long currentTimeMillis) {

    // Reached only after gattFsmComplete has moved the FSM to state 2.
    fsm.checkState(2);

    // Any field difference, for example a changed firmware revision alone, takes the update branch
    // instead of completing at once.
    if (discoveredBleDevice.equals(checkBleDeviceRecord.asDiscoveredBleDevice())) {
      onCheckComplete(deviceAddress, fsm, checkBleDeviceRecord, currentTimeMillis);
    } else {
      // Discovered device information is different; update the database.

      setStatusMessage(deviceAddress, getString(R.string.normal_ble_devices_table_updating),
          currentTimeMillis);

      sendStatusBroadcast();

      // Update the database off the main thread.
      AsyncTask<Void, Void, Void> updateBleDeviceRecords = new AsyncTask<Void, Void, Void>() {

        // Built once, when the task is created, so the database write and onPostExecute use the
        // same record.
        private final BleDeviceRecord updatedBleDeviceRecord =
            checkBleDeviceRecord.newUpdateDiscoveredBleDevice(discoveredBleDevice);

        @Override
        protected Void doInBackground(Void... params) {
          // endTransaction in finally commits only if setTransactionSuccessful was reached;
          // otherwise the update is rolled back.
          SQLiteDatabase database = BleDevicesTableCheckService.this.database.open();
          database.beginTransaction();
          try {
            bleDevicesTable.updateBleDeviceRecords(Collections.singleton(updatedBleDeviceRecord));
            database.setTransactionSuccessful();
          } finally {
            database.endTransaction();
          }

          return null;
        }

        @Override
        protected void onPostExecute(Void v) {
          // Runs on the main thread after the write; if the FSM has left state 2 in the meantime,
          // for example because onDestroy reset the FSMs, completion is skipped.
          if (fsm.is(2)) {
            onCheckComplete(deviceAddress, fsm, updatedBleDeviceRecord, systemWrapper.currentTimeMillis());
          }
        }
      };

      updateBleDeviceRecords.execute();
    }
  }

  private void onCheckComplete(String deviceAddress, Fsm fsm, BleDeviceRecord bleDeviceRecord,
      long currentTimeMillis) {

    Log.ifmt(TAG,
        "onCheckComplete: deviceAddress=[%s] serialNumber=[%s] modelNumber=[%s] hardwareRevision=[%s] firmwareRevision=[%s]",
        deviceAddress,
        bleDeviceRecord.getSerialNumber(),
        bleDeviceRecord.getModelNumber(),
        bleDeviceRecord.getHardwareRevision(),
        bleDeviceRecord.getFirmwareRevision());

    fsm.checkState(2);

    // The final record is stored in the status so that the broadcast sent in
    // removeDeviceAddressAndMaybeStopSelf carries it before the address is removed.
    setBleDeviceRecord(deviceAddress, bleDeviceRecord, currentTimeMillis);

    removeDeviceAddressAndMaybeStopSelf(deviceAddress);
  }

  /**
   * The errors are set for every address and sent in one broadcast before any address is removed,
   * so listeners see the failures; the service then stops if nothing else is running.
   */
  private void onError(Collection<String> deviceAddresses, BluetoothGattErrorState gattErrorState, long currentTimeMillis) {
    Preconditions.checkNotNull(gattErrorState);

    for (String deviceAddress : deviceAddresses) {
      setGattErrorState(deviceAddress, gattErrorState, currentTimeMillis);
    }

    sendStatusBroadcast();

    for (String deviceAddress : deviceAddresses) {
      removeDeviceAddress(deviceAddress);
    }

    maybeStopSelf();
  }

  /**
   * This and the two setters below expect connectGatt to have already created the status for the
   * address.
   */
  private void setBleDeviceRecord(String deviceAddress, BleDeviceRecord bleDeviceRecord, long currentTimeMillis) {
    BleDevicesTableCheckServiceStatus bleDevicesTableCheckServiceStatus =
        bleDevicesTableCheckServiceStatuses.get(deviceAddress);

    bleDevicesTableCheckServiceStatus.setBleDeviceRecord(bleDeviceRecord, currentTimeMillis);
  }

  private void setStatusMessage(String deviceAddress, String statusMessage, long currentTimeMillis) {
    BleDevicesTableCheckServiceStatus bleDevicesTableCheckServiceStatus =
        bleDevicesTableCheckServiceStatuses.get(deviceAddress);

    bleDevicesTableCheckServiceStatus.setStatusMessage(statusMessage, currentTimeMillis);
  }

  private void setGattErrorState(String deviceAddress, BluetoothGattErrorState gattErrorState, long currentTimeMillis) {
    BleDevicesTableCheckServiceStatus bleDevicesTableCheckServiceStatus =
        bleDevicesTableCheckServiceStatuses.get(deviceAddress);

    bleDevicesTableCheckServiceStatus.setGattErrorState(gattErrorState, currentTimeMillis);
  }

  /**
   * Sends every current status, not only the changed one; an empty map sends an empty array, which
   * is how onDestroy clears listeners.
   */
  private void sendStatusBroadcast() {
    BleDevicesTableCheckServiceStatus[] bleDevicesTableCheckServiceStatusArray =
        BleDevicesTableCheckServiceStatus.mapToArray(bleDevicesTableCheckServiceStatuses);

    Intent onGetStatus = new Intent(ACTION_ON_GET_STATUS)
        .putExtra(EXTRA_STATUS, bleDevicesTableCheckServiceStatusArray);

    localBroadcastManager.sendBroadcast(onGetStatus);

    logStatus();
  }

  private void logStatus() {
    for (BleDevicesTableCheckServiceStatus bleDevicesTableCheckServiceStatus : bleDevicesTableCheckServiceStatuses.values()) {
      Log.ifmt(TAG, "status: %s", bleDevicesTableCheckServiceStatus);
    }
  }

  /**
   * Broadcasting happens before removal so that the final status is still in the map when it is
   * sent.
   */
  private boolean removeDeviceAddressAndMaybeStopSelf(String deviceAddress) {
    sendStatusBroadcast();

    removeDeviceAddress(deviceAddress);

    return maybeStopSelf();
  }

  /**
   * Clears the FSM, status and pending record together, so the three structures stay in step for
   * each address.
   */
  private void removeDeviceAddress(String deviceAddress) {
    fsms.resetAndRemove(deviceAddress);
    bleDevicesTableCheckServiceStatuses.remove(deviceAddress);
    checkBleDeviceRecords.remove(deviceAddress);
  }

  /**
   * Returns true when stopSelf was called; stopSelf without a start id stops the service even if
   * later commands were delivered.
   */
  private boolean maybeStopSelf() {
    boolean stopped;

    if (fsms.anyRunning()) {
      stopped = false;
    } else {
      // We have no more devices to check.
      stopSelf();
      stopped = true;
    }

    return stopped;
  }

  /**
   * Feeds the device-information discovery events for each GATT connection back into the service;
   * the device information strings it reads are fields inherited from
   * DeviceInformationServiceContext.
   */
  private class ServiceDiscoveryContext extends DeviceInformationServiceContext {

    private ServiceDiscoveryContext() {
      // Uses the service as the context together with its injected adapter and clock, so it must
      // be created after injection, as discoverDeviceInformation does.
      super(BleDevicesTableCheckService.this,
          BleDevicesTableCheckService.this.adapterWrapper,
          BleDevicesTableCheckService.this.systemClockWrapper);
    }

    @Override
    protected void onDiscoveringServices(BluetoothGattWrapper gattWrapper) {
      super.onDiscoveringServices(gattWrapper);

      // The parent still sees every event; status updates happen only for addresses whose FSM is
      // in state 1.
      if (!acceptGattWrapper(gattWrapper)) {
        return;
      }

      setStatusMessage(gattWrapper.getAddress(),
          getString(R.string.normal_ble_status_discovering), systemWrapper.currentTimeMillis());

      sendStatusBroadcast();
    }

    @Override
    protected void onReadingCharacteristic(BluetoothGattWrapper gattWrapper, BluetoothGattCharacteristicWrapper characteristicWrapper) {
      super.onReadingCharacteristic(gattWrapper, characteristicWrapper);

      if (!acceptGattWrapper(gattWrapper)) {
        return;
      }

      setStatusMessage(gattWrapper.getAddress(),
          getString(R.string.normal_ble_devices_table_checking), systemWrapper.currentTimeMillis());

      sendStatusBroadcast();
    }

    @Override
    protected boolean gattFsmComplete(BluetoothGattWrapper gattWrapper) {
      // Only events that the parent does not consume reach the device check below.
      if (super.gattFsmComplete(gattWrapper)) {
        // The parent class handled the event.
        return true;
      }

      String deviceAddress = gattWrapper.getAddress();
      Fsm fsm = fsms.getFsm(deviceAddress);

      // Outside state 1 the event is ignored, but it is still reported as handled.
      if (fsm.is(1)) {
        // A device without both the current time service and the hasCapicolaGatt service is closed
        // and passed to the error path.
        if (! BluetoothGatts.hasCurrentTimeService(gattWrapper)) {
          // Close and retry.
          Log.v(TAG, "no current time service");
          closeAndRetry(gattWrapper);
          return true;
        }
        if (! BluetoothGatts.hasCapicolaGatt(gattWrapper)) {
          // Close and retry.
          Log.v(TAG, "no Capicola service");
          closeAndRetry(gattWrapper);
          return true;
        }
        BleDeviceRecord checkBleDeviceRecord = checkBleDeviceRecords.get(deviceAddress);

        Preconditions.checkState(checkBleDeviceRecord != null,
            "GATT event for unknown deviceAddress=[%s]", deviceAddress);

        // The device name comes from the stored record; the other values are the information
        // strings collected during discovery.
        DiscoveredBleDevice discoveredBleDevice = new DiscoveredBleDevice(
            deviceAddress,
            checkBleDeviceRecord.getDeviceName(),
            manufacturerNameString,
            modelNumberString,
            serialNumberString,
            hardwareRevisionString,
            firmwareRevisionString,
            softwareRevisionString,
            systemId);

        // State 2 must be set first because checkDiscoveredBleDevice checks for it.
        fsm.set(2);

        checkDiscoveredBleDevice(deviceAddress, fsm, checkBleDeviceRecord, discoveredBleDevice, systemWrapper.currentTimeMillis());
      }

      return true;
    }
    /**
     * Closes the GATT wrapper and the context's own connection, then reports a GATT_FAILURE; if
     * the parent does not take the error, gattFsmError reports it and removes the address.
     */
    private void closeAndRetry(BluetoothGattWrapper gattWrapper) {
      gattWrapper.close();
      close();

      BluetoothGattErrorState gattErrorState = new BluetoothGattErrorState(
          40,
          BluetoothGatt.GATT_FAILURE);

      gattFsmError(gattWrapper, gattErrorState);
    }

    @Override
    protected boolean gattFsmError(BluetoothGattWrapper gattWrapper,
        BluetoothGattErrorState gattErrorState) {

      if (super.gattFsmError(gattWrapper, gattErrorState)) {
        // The parent class handled the error.
        return true;
      }

      // Unlike a failed connect, only this one address is reported and removed here.
      Collection<String> deviceAddresses = Collections.singletonList(gattWrapper.getAddress());
      onError(deviceAddresses, gattErrorState, systemWrapper.currentTimeMillis());

      return true;
    }

    @Override
    protected void retryConnectGatt(String deviceAddress) {
      BleDevicesTableCheckService.this.connectGatt(deviceAddress);
    }

    @Override
    protected boolean acceptGattWrapper(BluetoothGattWrapper gattWrapper) {
      String deviceAddress = gattWrapper.getAddress();
      Fsm fsm = fsms.getFsm(deviceAddress);
      // Guards against a missing FSM and accepts only FSMs in state 1.
      return fsm != null && fsm.is(1);
    }
  }
}
