/*
 * Dispatches system broadcasts by action. A completed boot starts BootCompletedService. A
 * Bluetooth adapter state change is rebroadcast in-process through the LocalBroadcastManager and
 * also delivered to the widget service as a copy of the intent. Any other action is logged and
 * dropped.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.dagger.DaggerBroadcastReceiver;
import com.google.googlex.pancetta.mobilehost.core.normal.sensordata.BootCompletedService;
import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.NormalDeviceStatusWidgetService;

import javax.inject.Inject;

/**
 * Receives the system broadcasts the app listens for: boot completed starts the background
 * services, and adapter state changes are handed on locally to the adapter wrapper service and
 * to the widget service.
 */
public class NormalBroadcastReceiver extends DaggerBroadcastReceiver {
  private static final String TAG = NormalBroadcastReceiver.class.getSimpleName();

  @Inject LocalBroadcastManager localBroadcastManager;

  @Override
  public void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
    String action = intent.getAction();
    if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
      BootCompletedService.startService(context);
    } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
      localBroadcastManager.sendBroadcast(intent);
      // new Intent(intent) copies the action and extras, including the adapter state, and setClass
      // makes the copy an explicit intent for the widget service.
      context.startService(
          new Intent(intent).setClass(context, NormalDeviceStatusWidgetService.class));
    } else {
      Log.wfmt(TAG, "Ignoring unknown intent: action=[%s]", action);
    }
  }
}
