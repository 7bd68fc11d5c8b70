/*
 * Runs once after boot. Off the main thread, it checks whether an account name is configured and,
 * if so, reads every record in HrmDevicesTable. onPostExecute then runs on the main thread, hands
 * the records to the injected Controller to start the background services, and stops this start
 * request by its startId. With no account, nothing is started.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.sensordata;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.common.base.Strings;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaService;
import com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;

import javax.inject.Inject;

/**
 * Starts the background services after the phone has booted, if an account is set up.
 */
public class BootCompletedService extends AbstractPancettaService {

  /**
   * Starts and stops the background services.
   */
  public interface Controller {
    void startBackgroundServices(Context context, BleDeviceRecord[] hrmDeviceRecords);

    boolean stopBackgroundServices(Context context);
  }

  private static final String TAG = BootCompletedService.class.getSimpleName();

  @Inject Controller controller;
  @Inject HostConfiguration hostConfiguration;
  @Inject HrmDevicesTable hrmDevicesTable;

  public static void startService(Context context) {
    Log.i(TAG, "startService");
    ComponentName componentName =
        context.startService(new Intent(context, BootCompletedService.class));
    // startService returns null when the service cannot be found, so this throws instead of
    // failing silently.
    checkNotNull(componentName);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, final int startId) {
    new AsyncTask<Void, Void, BleDeviceRecord[]>() {
      @Override
      protected BleDeviceRecord[] doInBackground(Void... params) {
        if (Strings.isNullOrEmpty(hostConfiguration.getAccountName())) {
          // null means no account; an empty array, meaning an account but no devices, still goes
          // on to startBackgroundServices.
          return null;
        }
        return hrmDevicesTable.getAllBleDeviceRecords();
      }

      @Override
      protected void onPostExecute(BleDeviceRecord[] hrmDeviceRecords) {
        if (hrmDeviceRecords != null) {
          controller.startBackgroundServices(BootCompletedService.this, hrmDeviceRecords);
        } else {
          Log.i(TAG, "No account; nothing to start");
        }
        // Called in both branches; stopSelf(startId) stops the service only if no newer start
        // request has arrived since.
        stopSelf(startId);
      }
    }.execute();
    // START_NOT_STICKY: if the process is killed, the service is not recreated until a new start
    // request comes.
    return START_NOT_STICKY;
  }
}
