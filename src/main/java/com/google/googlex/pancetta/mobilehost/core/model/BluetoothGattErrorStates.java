/*
 * Turns a BluetoothGattErrorState into user-facing text taken from string resources through the
 * injected application Context. toShortString picks a message by the state's FSM error code. Any
 * code without its own case gets a generic message that embeds the raw GATT status. toLongString
 * has longer messages for three codes and hands every other code to toShortString, so both methods
 * throw on code 0.
 */
package com.google.googlex.pancetta.mobilehost.core.model;

import android.content.Context;

import com.google.android.libraries.bluetoothle.annotations.ApplicationContext;
import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.lib.studykit.resources.R;

import javax.inject.Inject;

/** Utilities related to {@link BluetoothGattErrorState}. */
public class BluetoothGattErrorStates {
  /**
   * Used only to look up string resources; it is never null after construction.
   */
  private final Context context;

  /**
   * Built by the generated injection adapter with the application-qualified Context, so a null
   * context fails here rather than on the first lookup.
   */
  @Inject
  public BluetoothGattErrorStates(@ApplicationContext Context context) {
    this.context = Preconditions.checkNotNull(context);
  }

  /** Returns the short string of the given {@link BluetoothGattErrorState}. */
  public String toShortString(BluetoothGattErrorState gattErrorState) {
    // Read up front but used only by the default branch, where it fills the placeholder of the
    // generic message.
    int gattStatus = gattErrorState.getGattStatus();
    String errorString;
    switch (gattErrorState.getGattFsmError()) {
    // Code 0 throws instead of giving text, so callers must not pass a state whose FSM error is 0;
    // the state's own string goes into the exception message.
    case 0:
      // Shouldn't happen, but just in case.
      throw new IllegalStateException(
          String.format("Unexpected state: gattErrorState=[%s]", gattErrorState));
    case 10:
      errorString = context.getString(R.string.normal_ble_status_adapter_disabled);
      break;
    case 20:
      errorString = context.getString(R.string.normal_ble_status_connection_failed);
      break;
    case 24:
      errorString = context.getString(R.string.normal_ble_status_descriptor_read_failed);
      break;
    case 25:
      errorString = context.getString(R.string.normal_ble_status_descriptor_write_failed);
      break;
    case 22:
      errorString = context.getString(R.string.normal_ble_status_characteristic_read_failed);
      break;
    case 23:
      errorString = context.getString(R.string.normal_ble_status_characteristic_write_failed);
      break;
    case 26:
      errorString = context.getString(R.string.normal_ble_status_reliable_write_failed);
      break;
    case 21:
      errorString = context.getString(R.string.normal_ble_status_service_discovery_failed);
      break;
    case 27:
      errorString = context.getString(R.string.normal_ble_status_rssi_read_failed);
      break;
    case 30:
      errorString = context.getString(R.string.normal_ble_status_timeout_error);
      break;
    case 40:
      errorString = context.getString(R.string.normal_ble_status_unknown_error);
      break;
    case 50:
      errorString = context.getString(R.string.normal_ble_status_restart_error);
      break;
    // Any code not listed, for example 60, ends here, and the message shows gattStatus rather than
    // the FSM code.
    default:
      errorString = context.getString(R.string.normal_setup_failed_unknown, gattStatus);
      break;
    }
    return errorString;
  }

  /** Returns the long string of the given {@link BluetoothGattErrorState}. */
  public String toLongString(BluetoothGattErrorState errorState) {
    String errorString;
    switch (errorState.getGattFsmError()) {
    case 10:
      errorString = context.getString(R.string.long_ble_status_adapter_disabled);
      break;
    case 20:
      errorString = context.getString(R.string.long_ble_status_connection_failed);
      break;
    case 30:
      errorString = context.getString(R.string.long_ble_status_timeout_error);
      break;
    // Codes other than 10, 20 and 30 reuse the short text, so a code of 0 still throws from
    // toShortString.
    default:
      errorString = toShortString(errorState);
      break;
    }
    return errorString;
  }
}
