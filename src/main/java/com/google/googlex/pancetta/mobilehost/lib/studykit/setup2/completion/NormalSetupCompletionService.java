/*
 * Runs the setup tasks that NormalSetupCompletionFragment asks for. startService sends an
 * ACTION_START intent; onStartStartDemarshalIntent reads its extras and checks that each task has
 * what it needs, and executeTask runs the task ids in turn. Task 0 connects to the next scanned
 * BLE device through serviceDiscoveryContext with a one-minute timeout, tasks 1 and 2 make RPC
 * calls off the main thread, and task 3 writes the account, the discovered devices and the TOS
 * version to local storage. Discovery callbacks and RpcAsyncTask advance with nextTask. A failure
 * records a status for the current task, broadcasts ACTION_ON_START_ERROR and calls signOut.
 * Devices found by task 0 wait in two collections until task 3 saves them.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.libraries.bluetoothle.android.os.ParcelInt;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.android.libraries.bluetoothle.app.BluetoothGattServiceDiscoveryContext;
import com.google.android.libraries.bluetoothle.bluetooth.BluetoothScanRecord;
import com.google.android.libraries.bluetoothle.common.base.MorePreconditions;
import com.google.api.client.http.HttpResponseException;
import com.google.common.base.Strings;
import com.google.googlex.pancetta.mobilehost.core.common.Bundles;
import com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.model.DiscoveredBleDevice;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;
import com.google.googlex.pancetta.mobilehost.core.rpc.RpcException;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.R;
import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController;

import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

/**
 * Normal mode MobileHost setup completion service.
 */
public class NormalSetupCompletionService extends SetupCompletionService 
    implements SetupCompletionServiceDiscoveryContext.Listener {

  private static final String TAG =
      NormalSetupCompletionService.class.getSimpleName();

  /** Used to schedule the main service post-registration. */
  @Inject MainServiceController mainService;

  /**
   * Assigned by NormalSetupCompletionService$$InjectAdapter, which is why these fields are
   * package-private.
   */
  @Inject SensorRpcClient sensorRpcClient;
  @Inject HostConfiguration hostConfiguration;
  @Inject BleDevicesTable bleDevicesTable;
  @Inject HrmDevicesTable hrmDevicesTable;
  @Inject SettingsTable settingsTable;
  @Inject NormalDeviceStatusWidgetServiceController normalDeviceStatusWidgetServiceController;

  /** The BLE device context. */
  private SetupCompletionServiceDiscoveryContext serviceDiscoveryContext;
  /** The scanned BLE devices. */
  private BluetoothScanRecord[] scannedBleDevices;
  /** The current position in scannedBleDevices. */
  private int scannedBleDevicesPos;
  /** The discovered BLE devices. */
  private final Collection<DiscoveredBleDevice> discoveredBleDevices =
      new ArrayList<DiscoveredBleDevice>();
  /** The discovered heart rate monitors. */
  private final Collection<DiscoveredBleDevice> discoveredHrmDevices =
      new ArrayList<DiscoveredBleDevice>();
  /** The Account to register. */
  private String account;
  /** The TOS version the user just read. */
  private String acceptedTosVersion;
  /** Used to schedule the BLE setup timeout. */
  private final Handler handler = new Handler();

  /**
   * Sends the service an intent to start.
   */
  public static void startService(
      Context context,
      int[] tasks,
      String account,
      String acceptedTosVersion,
      BluetoothScanRecord[] scannedBleDevices,
      boolean signOutOnFailure) {
    Log.i(TAG, "startService");
    // Apart from "tasks", each extra is read back in onStartStartDemarshalIntent under the same
    // key.
    Intent intent = new Intent(context, NormalSetupCompletionService.class)
        .setAction("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_START")
        .putExtra("tasks", tasks)
        .putExtra("account", account)
        .putExtra("acceptedTos", acceptedTosVersion)
        .putExtra("scannedBleDevices", scannedBleDevices)
        .putExtra("signOutOnFailure", signOutOnFailure);
    ComponentName result = context.startService(intent);
    // Context.startService returns null when the service cannot be found, so that case throws
    // NullPointerException here instead of passing unnoticed.
    checkNotNull(result);
  }

  /**
   * Sends the service an intent to stop.
   */
  public static boolean stopService(Context context) {
    Intent intent = new Intent(context, NormalSetupCompletionService.class);
    // True only if a running instance was stopped.
    boolean result = context.stopService(intent);
    Log.ifmt(TAG, "stopService: stopped=%s", result);
    return result;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The cast relies on discoveryContext being the object made by getServiceDiscoveryContext,
    // which builds this type.
    serviceDiscoveryContext = (SetupCompletionServiceDiscoveryContext) discoveryContext;
  }

  @Override
  public void onDestroy() {
    // If we're destroyed in the middle of running tasks.
    if (fsm.is(1)) {
      // The BLE form is used whenever devices were scanned, which keeps sendBleErrorBroadcast's
      // check true; it carries the current fsm state as its value.
      if (scannedBleDevices.length > 0) {
        BluetoothGattErrorState error = new BluetoothGattErrorState(
            40,
            BluetoothGatt.GATT_FAILURE,
            ParcelInt.valueOf(fsm.get()));
        fail(error);
      } else {
        String details;
        // The detail names the first of account, TOS version and fsm state that is set. For
        // example, no account and TOS version "x" give "acceptedTosVersion=[x]".
        if (account != null) {
          details = String.format("accountName=[%s]", account);
        } else if (!Strings.isNullOrEmpty(acceptedTosVersion)) {
          details = String.format("acceptedTosVersion=[%s]", acceptedTosVersion);
        } else {
          details = String.format("fsm=[%s]", fsm);
        }
        fail(details);
      }
    }

    serviceDiscoveryContext.close();
    // Only task 3 saves discovered devices, so a run destroyed before it keeps none of them.
    discoveredBleDevices.clear();
    discoveredHrmDevices.clear();

    super.onDestroy();
  }

  @Override
  protected BluetoothGattServiceDiscoveryContext getServiceDiscoveryContext() {
    // this is passed both as the Context and as the Listener, so the context reports back through
    // the three delegate methods below.
    return new SetupCompletionServiceDiscoveryContext(
        this, adapterWrapper, systemClockWrapper, localBroadcastManager,
        gattWrapperRequestObserverManager, gattWrapperCallbackManager, this);
  }

  @Override
  protected void initializeStatusTitles() {
    // Titles line up with taskIds, the format is picked by task id, and task 0 titles take the
    // scanned devices in order. Example: taskIds [0, 0, 1, 3] give the first device's name, the
    // second device's name, the account, then format 3 as is. scannedBleDevices and account must
    // already be set.
    String[] statusTitleFormats =
        getResources().getStringArray(R.array.normal_setup_completion_titles);
    statusTitles = new String[taskIds.length];
    int scannedBleDeviceNo = 0;
    for (int pos = 0; pos < taskIds.length; ++pos) {
      int taskId = taskIds[pos];
      switch (taskId) {
      case 0:
        String deviceName = printableDeviceName(scannedBleDevices[scannedBleDeviceNo]);
        statusTitles[pos] = String.format(statusTitleFormats[taskId], deviceName);
        scannedBleDeviceNo++;
        break;
      case 1:
        statusTitles[pos] = String.format(statusTitleFormats[taskId], account);
        break;
      case 2:
      case 3:
        statusTitles[pos] = statusTitleFormats[taskId];
        break;
      default:
        Log.wfmt(TAG, "onStartStart: ignoring unrecognized task: %s", taskId);
        break;
      }
    }
  }

  /**
   * Falls back to the device address when the name is null or empty.
   */
  private String printableDeviceName(BluetoothScanRecord thatScannedBleDevice) {
    String deviceName = thatScannedBleDevice.getDeviceName();
    if (Strings.isNullOrEmpty(deviceName)) {
      deviceName = thatScannedBleDevice.getDeviceAddress();
    }
    return deviceName;
  }
  
  @Override
  protected boolean executeTask(int task) {
    // Returns false only for ids other than 0 to 3.
    boolean result = true;
    switch (task) {
    case 0:
      taskSetupBle();
      // The position moves as soon as the connection starts, not when it finishes, so the next
      // task 0 uses the next scan record; completion arrives later through the delegate methods.
      scannedBleDevicesPos++;
      break;
    case 1:
      taskRegisterUser();
      break;
    case 2:
      taskAcceptTos();
      break;
    case 3:
      taskSaveLocalConfiguration();
      break;
    default:
      result = false;
      break;
    }
    return result;
  }

  private void taskSetupBle() {
    BluetoothScanRecord thatScannedBleDevice = scannedBleDevices[scannedBleDevicesPos];
    // A connection that fails at once ends the run; otherwise the result comes through the
    // delegate methods, racing a 60,000 ms timeout.
    BluetoothGattErrorState error = serviceDiscoveryContext.connectGatt(thatScannedBleDevice);
    if (!error.isOk()) {
      fail(error);
    } else {
      // Remembers the task position so a timeout for an earlier task is ignored.
      final int bleTaskIdsPos = taskIdsPos;

      handler.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              // The timeout acts only while fsm is in state 1 and the same task is still current.
              // Example: a device at position 0 succeeds and nextTask moves taskIdsPos to 1; when
              // the timer fires it sees 1 != 0 and does nothing.
              if (fsm.is(1) && taskIdsPos == bleTaskIdsPos) {
                BluetoothGattErrorState error =
                    new BluetoothGattErrorState(30, BluetoothGatt.GATT_FAILURE);
                // Going through the failure callback also closes the discovery context before
                // failing.
                onSetupCompletionServiceDiscoveryContextFailed(serviceDiscoveryContext, error);
              }
            }
          },
          60*1000);
    }
  }

  /**
   * The delegate method for DiscoveryContext.
   */
  @Override
  public void onSetupCompletionServiceDiscoveryContextStatus(
      SetupCompletionServiceDiscoveryContext thatServiceDiscoveryContext,
      String status) {
    // Callbacks are dropped outside fsm state 1, so a late report after failure or completion
    // changes nothing; checkArgument throws IllegalArgumentException for any context other than
    // this service's.
    if (fsm.is(1)) {
      checkArgument(serviceDiscoveryContext == thatServiceDiscoveryContext);
      update(status);
    }
  }

  /**
   * The delegate method for DiscoveryContext.
   */
  @Override
  public void onSetupCompletionServiceDiscoveryContextFailed(
      SetupCompletionServiceDiscoveryContext thatServiceDiscoveryContext,
      BluetoothGattErrorState error) {
    if (fsm.is(1)) {
      checkArgument(serviceDiscoveryContext == thatServiceDiscoveryContext);
      serviceDiscoveryContext.close();
      fail(error);
    }
  }

  /**
   * The delegate method for DiscoveryContext.
   */
  @Override
  public void onSetupCompletionServiceDiscoveryContextOk(
      SetupCompletionServiceDiscoveryContext thatServiceDiscoveryContext) {
    if (fsm.is(1)) {
      checkArgument(serviceDiscoveryContext == thatServiceDiscoveryContext);
      // The discovered device is kept so task 3 can write it to the local tables; type 2 is a
      // heart rate monitor.
      if (serviceDiscoveryContext.getDiscoveredBleDeviceType() == 2) {
        discoveredHrmDevices.add(serviceDiscoveryContext.getDiscoveredBleDevice());
      } else {
        discoveredBleDevices.add(serviceDiscoveryContext.getDiscoveredBleDevice());
      }
      serviceDiscoveryContext.close();
      nextTask();
    }
  }

  private void taskRegisterUser() {
    checkNotNull(account);
    // The RPC runs on the thread pool, and RpcAsyncTask's main-thread callbacks either fail the
    // run or call nextTask; asyncTask holds the running task.
    asyncTask = new RpcAsyncTask("taskRegisterUser") {
      @Override
      protected void doRpcInBackground() throws RpcException {
        sensorRpcClient.unregisteredSensorRegisterUser(account);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void taskAcceptTos() {
    checkNotNull(account);
    checkNotNull(acceptedTosVersion);
    asyncTask = new RpcAsyncTask("taskAcceptTos") {
      @Override
      protected void doRpcInBackground() throws RpcException {
        sensorRpcClient.unregisteredSensorAcceptTos(account, true, acceptedTosVersion);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  protected void taskSaveLocalConfiguration() {
    // Task 3 writes whatever the earlier tasks collected; see writeLocalConfiguration.
    asyncTask = new NormalLocalConfigurationTask().execute();
  }

  @Override
  protected boolean onStartStartDemarshalIntent(Intent intent) {
    // Reads every extra first, then checks each task id. The first missing extra is reported
    // through onStartStartExtraError and stops the start with false. Tasks 1 and 2 both need an
    // account and a non-empty TOS version. Example: taskIds [0, 3] with no scanned devices report
    // "scannedBleDevices".
    Bundle extras = intent.getExtras();
    scannedBleDevices =
        Bundles.getParcelableArray(extras, "scannedBleDevices", BluetoothScanRecord.class);
    account = intent.getStringExtra("account");
    acceptedTosVersion = intent.getStringExtra("acceptedTos");
    // signOutOnFailure is not declared in this class; it is set here from the intent and is false
    // when the extra is absent.
    signOutOnFailure = intent.getBooleanExtra("signOutOnFailure", false);

    // Unknown ids are only logged here; executeTask later returns false for them.
    for (int task : taskIds) {
      switch (task) {
      case 0:
        if (scannedBleDevices.length == 0) {
          onStartStartExtraError("scannedBleDevices");
          return false;
        }
        break;
      case 1:
        if (account == null) {
          onStartStartExtraError("account");
          return false;
        }
        if (Strings.isNullOrEmpty(acceptedTosVersion)) {
          onStartStartExtraError("acceptedTos");
          return false;
        }
        break;
      case 2:
        if (account == null) {
          onStartStartExtraError("account");
          return false;
        }
        if (Strings.isNullOrEmpty(acceptedTosVersion)) {
          onStartStartExtraError("acceptedTos");
          return false;
        }
        break;
      case 3:
        // No extras are required for the local configuration task.
        break;
      default:
        Log.wfmt(TAG, "onStartStart: ignoring unrecognized task: %s", task);
        break;
      }
    }
    return true;
  }

  private void fail(BluetoothGattErrorState error) {
    // The status is stored before the broadcast so that putStatusExtras includes it.
    statusStatuses[taskIdsPos] = error.toString();
    sendBleErrorBroadcast(error);
    signOut();
  }

  private void fail(RpcException rpcException) {
    // The message comes from getRpcExceptionString and is stored before the broadcast for the same
    // reason.
    statusStatuses[taskIdsPos] = getRpcExceptionString(rpcException);
    sendRpcErrorBroadcast(rpcException);
    signOut();
  }

  /**
   * Completes service setup tasks and starts the main service.
   */
  @Override
  protected void ok() {
    // Kick off the scheduler on success.
    mainService.schedule(this);
    // The stored devices change which layout the status widget shows.
    normalDeviceStatusWidgetServiceController.updateAppWidget(this);
    super.ok();
  }

  /**
   * Prefers an HTTP cause, shown as status code and message such as "404 Not Found"; any other
   * cause gives its toString, and no cause gives the exception's own toString.
   */
  private String getRpcExceptionString(RpcException rpcException) {
    String rpcExceptionString;
    Throwable rpcExceptionCause = rpcException.getCause();
    if (rpcExceptionCause instanceof HttpResponseException) {
      HttpResponseException rpcHttpResponseException =
          (HttpResponseException) rpcExceptionCause;
      rpcExceptionString =
          String.format("%s %s",
              rpcHttpResponseException.getStatusCode(),
              rpcHttpResponseException.getStatusMessage());
    } else if (rpcExceptionCause != null) {
      rpcExceptionString = rpcExceptionCause.toString();
    } else {
      rpcExceptionString = rpcException.toString();
    }
    return rpcExceptionString;
  }

  private void sendBleErrorBroadcast(BluetoothGattErrorState error) {
    // Holds for each caller: onDestroy checks the array first, and the other BLE errors come from
    // task 0, which demarshalling requires to have scanned devices.
    checkArgument(scannedBleDevices.length > 0);
    checkNotNull(error);
    // The gattErrorState extra here and rpcException below are the extras
    // NormalSetupCompletionFragment looks for to end setup as failed.
    Intent intent = new Intent("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_ON_START_ERROR")
        .putExtra("scannedBleDevices", scannedBleDevices)
        .putExtra("gattErrorState", error);
    putStatusExtras(intent);
    localBroadcastManager.sendBroadcast(intent);
  }

  private void sendRpcErrorBroadcast(RpcException rpcException) {
    // Holds because RPC errors come only from tasks 1 and 2, which demarshalling requires to have
    // an account and a non-empty TOS version.
    checkNotNull(account);
    checkNotNull(acceptedTosVersion);
    checkNotNull(rpcException);
    Intent intent = new Intent("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_ON_START_ERROR")
        .putExtra("account", account)
        .putExtra("acceptedTos", acceptedTosVersion)
        .putExtra("rpcException", rpcException);
    putStatusExtras(intent);
    localBroadcastManager.sendBroadcast(intent);
  }

  /**
   * Abstract asynchronous task for rpc operations.
   * Just fails the service on exceptions.
   */
  private abstract class RpcAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Written in doInBackground and read in onPostExecute or onCancelled; AsyncTask makes the
     * background write visible to those main-thread callbacks.
     */
    private RpcException rpcException;
    private final String name;

    RpcAsyncTask(String name) {
      this.name = checkNotNull(name);
    }

    @Override
    protected Void doInBackground(Void... params) {
      try {
        doRpcInBackground();
        // Cleared on success so that only this run's outcome is seen.
        rpcException = null;
      } catch (RpcException e) {
        rpcException = e;
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // Advances only while fsm is in state 1 and no failure was dispatched, and clears the
      // asyncTask reference before moving on.
      if (fsm.is(1) && !checkAndDispatchFailure()) {
        asyncTask = null;
        nextTask();
      }
    }

    @Override
    protected void onCancelled(Void result) {
      Log.vfmt(TAG, "%s: cancelled", name);
      // A cancelled task still reports a destroy or RPC failure but never advances.
      if (fsm.is(1) && !checkAndDispatchFailure()) {
        asyncTask = null;
      }
    }

    /**
     * Check for failure.
     */
    private boolean checkAndDispatchFailure() {
      // Failure handling touches service state, so it must run on the main thread.
      MorePreconditions.checkMainThread();
      // A destroyed service fails with "destroyed" even when the RPC succeeded.
      if (isDestroyed) {
        fail("destroyed");
      } else if (rpcException != null) {
        fail(rpcException);
      } else {
        return false;
      }
      return true;
    }

    /**
     * Does the RPC operation.
     */
    protected abstract void doRpcInBackground() throws RpcException;
  }

  /**
   * Normal local configuration task.
   */
  protected class NormalLocalConfigurationTask extends
      SaveLocalConfigurationAsyncTask {
    @Override
    protected void writeLocalConfiguration() {
      // Each part is written only if its data is present, and BLE devices are stored enabled.
      if (account != null) {
        hostConfiguration.setAccountName(account);
      }
      for (DiscoveredBleDevice discoveredBleDevice : discoveredBleDevices) {
        BleDeviceRecord bleDeviceRecord =
            BleDeviceRecord.enabledFromDiscoveredBleDevice(discoveredBleDevice);
        bleDevicesTable.insertBleDeviceRecord(bleDeviceRecord);
      }
      // A monitor starts with recording off; its switch on the profile screen turns it on.
      for (DiscoveredBleDevice discoveredHrmDevice : discoveredHrmDevices) {
        hrmDevicesTable.insertBleDeviceRecord(
            BleDeviceRecord.disabledFromDiscoveredBleDevice(discoveredHrmDevice));
      }
      if (!Strings.isNullOrEmpty(acceptedTosVersion)) {
        settingsTable.setAcceptedCapicolaTosVersion(acceptedTosVersion);
      }
    }
  }

}
