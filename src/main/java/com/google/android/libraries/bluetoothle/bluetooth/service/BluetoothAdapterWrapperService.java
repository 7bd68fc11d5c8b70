/*
 * Keeps the injected BluetoothAdapterWrapper referenced while this service runs, and relays
 * adapter state broadcasts to it. onCreate takes a reference and registers a local receiver for
 * ACTION_STATE_CHANGED. onDestroy unregisters first and then releases, so no state change reaches
 * a wrapper after its last reference is dropped. Each intent is checked for both state extras
 * before the previous and new states go to onAdapterStateChange.
 */
package com.google.android.libraries.bluetoothle.bluetooth.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.dagger.DaggerService;
import com.google.common.base.Preconditions;

import javax.inject.Inject;

/**
 * Service hosting a {@link BluetoothAdapterWrapper} held with a reference count taken from
 * within {@link #onCreate()} and released within {@link #onDestroy()}.
 */
public class BluetoothAdapterWrapperService extends DaggerService {
  private static final String TAG = BluetoothAdapterWrapperService.class.getSimpleName();

  @Inject BluetoothAdapterWrapper adapterWrapper;
  @Inject LocalBroadcastManager localBroadcastManager;

  /**
   * Anonymous receiver that delegates to the private onReceive, so the handling stays in this
   * class.
   */
  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      BluetoothAdapterWrapperService.this.onReceive(context, intent);
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
    Log.v(TAG, "onCreate");

    // Paired with the release in onDestroy; an extra release would trip the wrapper's underflow
    // check.
    adapterWrapper.acquire();
    localBroadcastManager.registerReceiver(receiver, newIntentFilter());
  }

  @Override
  public void onDestroy() {
    Log.v(TAG, "onDestroy");

    // Unregistering before release stops broadcasts arriving while the wrapper may be closing.
    localBroadcastManager.unregisterReceiver(receiver);
    adapterWrapper.release();

    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Not bindable
    return null;
  }

  private void onReceive(Context context, Intent intent) {
    if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
      // Any action other than the one in newIntentFilter is rejected with an exception rather than
      // ignored.
      throw new IllegalArgumentException(String.format("Unhandled intent: action=[%s]", intent.getAction()));
    }

    // Parse state from intent
    Preconditions.checkArgument(intent.hasExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE),
        "Missing extra: %s", BluetoothAdapter.EXTRA_PREVIOUS_STATE);
    Preconditions.checkArgument(intent.hasExtra(BluetoothAdapter.EXTRA_STATE),
        "Missing extra: %s", BluetoothAdapter.EXTRA_STATE);
    // The STATE_OFF defaults never apply, because the checks above throw IllegalArgumentException
    // when either extra is absent.
    int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);
    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);

    // Notify adapter wrapper
    adapterWrapper.onAdapterStateChange(previousState, state);
  }

  private IntentFilter newIntentFilter() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    return intentFilter;
  }
}
