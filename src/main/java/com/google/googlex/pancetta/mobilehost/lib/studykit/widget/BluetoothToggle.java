/*
 * Drives the widget's Bluetooth enable action. onEnableBluetooth sets the enabling flag and
 * registers one adapter state-change receiver. It then enables an adapter that is off, or disables
 * one that is on, in a background task. While the flag is set, the receiver re-enables the adapter
 * whenever it reports off; once it reports on, the receiver unregisters itself, clears the flag
 * and passes the widget ids to the listener. An adapter that starts on is therefore cycled off and
 * back on. init must precede onEnableBluetooth, and destroy ends the cycle.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.widget;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.common.base.Preconditions;

import javax.inject.Inject;

/**
 * A controller that manages the Bluetooth adapter.
 */
class BluetoothToggle {

  /**
   * Invoked once per completed cycle, with the widget ids as looked up at that moment.
   */
  interface Listener {
    void onBluetoothAdapterEnabled(int[] appWidgetIds);
  }

  private static final String TAG = BluetoothToggle.class.getSimpleName();

  private final BluetoothAdapterWrapper bluetoothAdapterWrapper;

  private Context context;
  private Listener listener;

  private BroadcastReceiver bluetoothAdapterStateChangedReceiver;

  /**
   * True from onEnableBluetooth until the adapter is reported on or destroy() runs. The receiver
   * ignores broadcasts while it is false.
   */
  private boolean enablingBluetooth;

  @Inject
  BluetoothToggle(BluetoothAdapterWrapper bluetoothAdapterWrapper) {
    this.bluetoothAdapterWrapper = Preconditions.checkNotNull(bluetoothAdapterWrapper);
  }

  void init(Context thatContext, Listener thatListener) {
    this.context = Preconditions.checkNotNull(thatContext);
    this.listener = Preconditions.checkNotNull(thatListener);
  }

  /**
   * A repeated call only clears the flag again, because the receiver field is nulled after
   * unregistering.
   */
  void destroy() {
    enablingBluetooth = false;
    if (bluetoothAdapterStateChangedReceiver != null) {
      context.unregisterReceiver(bluetoothAdapterStateChangedReceiver);
      bluetoothAdapterStateChangedReceiver = null;
    }
  }

  boolean isEnablingBluetooth() {
    return enablingBluetooth;
  }

  void onEnableBluetooth() {
    Log.v(TAG, "onEnableBluetooth");

    enablingBluetooth = true;

    // Register a receiver to catch Bluetooth adapter changes.
    IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    // The null check keeps a single registration across repeated calls. The filter is only used
    // when a new receiver is registered.
    if (bluetoothAdapterStateChangedReceiver == null) {
      bluetoothAdapterStateChangedReceiver = getBluetoothAdapterStateChangedReceiver();
      context.registerReceiver(bluetoothAdapterStateChangedReceiver, filter);
    }

    // Enable or disable the Bluetooth adapter as appropriate.
    final int bluetoothAdapterState = bluetoothAdapterWrapper.getAdapterState();
    // The state is read before the task starts, and the task acts on that snapshot. Turning states
    // do nothing here, since the receiver handles the next broadcast. If enable or disable returns
    // false, IllegalStateException is raised on the worker thread.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        switch (bluetoothAdapterState) {
          case BluetoothAdapter.STATE_OFF:
            Preconditions.checkState(bluetoothAdapterWrapper.enable(),
                "BluetoothAdapter.enable returned false");
            break;
          case BluetoothAdapter.STATE_TURNING_OFF:
            break;
          case BluetoothAdapter.STATE_ON:
            Preconditions.checkState(bluetoothAdapterWrapper.disable(),
                "BluetoothAdapter.disable returned false");
            break;
          case BluetoothAdapter.STATE_TURNING_ON:
            break;
          default:
            Log.efmt(TAG, "Unexpected BluetoothAdapter state: %s", bluetoothAdapterState);
            break;
        }
        return null;
      }
    }.execute();
  }

  private BroadcastReceiver getBluetoothAdapterStateChangedReceiver() {
    // Tracing an adapter that starts on: disable, then TURNING_OFF is ignored, OFF triggers
    // enable, TURNING_ON is ignored, and ON triggers cleanup and the listener call.
    return new BroadcastReceiver() {
      @Override
      public void onReceive(Context receiverContext, Intent intent) {
        // Ignore changes unless this controller is enabling the adapter.
        if (enablingBluetooth) {
          // Check for the presence of the adapter state extra.
          if (!intent.hasExtra(BluetoothAdapter.EXTRA_STATE)) {
            Log.wfmt(TAG, "onBluetoothAdapterStateChanged: missing extra: %s",
                BluetoothAdapter.EXTRA_STATE);
          } else {
            // Get the new adapter state.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

            // Enable the adapter again once it is reported off.
            new AsyncTask<Void, Void, Void>() {
              @Override
              protected Void doInBackground(Void... params) {
                // Only STATE_OFF triggers enabling, and the enable call runs off the main thread.
                switch (state) {
                  case BluetoothAdapter.STATE_OFF:
                    Preconditions.checkState(bluetoothAdapterWrapper.enable(),
                        "BluetoothAdapter.enable returned false");
                    break;
                  default:
                    break;
                }
                return null;
              }

              @Override
              protected void onPostExecute(Void unusedResult) {
                // The controller may have been shut down by the time this callback is invoked.
                if (enablingBluetooth) {
                  // Perform clean-up and notify the listener if the adapter is on.
                  switch (state) {
                    case BluetoothAdapter.STATE_ON:
                      // The guard makes sure unregisterReceiver is only called for a receiver that
                      // is still registered. After cleanup the flag is false, so later broadcasts
                      // are ignored.
                      if (bluetoothAdapterStateChangedReceiver != null) {
                        context.unregisterReceiver(bluetoothAdapterStateChangedReceiver);
                        bluetoothAdapterStateChangedReceiver = null;
                      }
                      enablingBluetooth = false;
                      // The widget ids are fetched from the provider at completion time, not when
                      // enabling started.
                      int[] appWidgetIds = NormalDeviceStatusWidgetProvider.getAppWidgetIds(context);
                      listener.onBluetoothAdapterEnabled(appWidgetIds);
                      break;
                    default:
                      break;
                  }
                }
              }
            }.execute();
          }
        }
      }
    };
  }
}
