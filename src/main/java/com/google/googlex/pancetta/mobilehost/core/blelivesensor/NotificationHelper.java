/*
 * Builds the ongoing service notification that summarizes the live sensor devices' connection and
 * heart-rate state. Injection supplies the main activity class and the error translator, and init
 * must then supply a Context and the device-state map before getNotification is called, because
 * every builder step reads them. getNotification sets the fixed parts: icon, color, and a tap
 * intent that relaunches the main activity. It then picks content by the number of tracked
 * devices: a connecting message for none, a name plus status for one, and per-device status lines
 * for two or more.
 */
package com.google.googlex.pancetta.mobilehost.core.blelivesensor;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.googlex.pancetta.mobilehost.core.app.Qualifiers;
import com.google.googlex.pancetta.mobilehost.core.model.BleHeartRateMeasurement;
import com.google.googlex.pancetta.mobilehost.core.model.BluetoothGattErrorStates;
import com.google.googlex.pancetta.mobilehost.lib.studykit.resources.R;

import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;

/**
 * Builds the ongoing {@link Notification} describing the state of the live sensor devices.
 */
class NotificationHelper {
  // Needed to get the icon and wire in a pending intent to launch the main activity.
  private Context context;
  // State about the connected devices.
  private Map<String, LiveSensorServiceDeviceState> deviceStates;
  // A class reference to the main activity, so a pending intent can be wired up to launch it.
  private final Class<? extends Activity> mainActivityClazz;
  // Translates BLE-level errors to user-friendly text.
  private final BluetoothGattErrorStates bluetoothGattErrorStates;

  @Inject
  NotificationHelper(@Qualifiers.ForMainActivity Class<? extends Activity> mainActivityClazz,
      BluetoothGattErrorStates bluetoothGattErrorStates) {
    this.mainActivityClazz = mainActivityClazz;
    this.bluetoothGattErrorStates = bluetoothGattErrorStates;

  }

  /**
   * Keeps the map reference itself, so each later getNotification call reflects the map's contents
   * at that moment. This must run before getNotification, which dereferences context.
   */
  void init(Context context, Map<String, LiveSensorServiceDeviceState> deviceStates) {
    this.context = context;
    this.deviceStates = deviceStates;
  }

  Notification getNotification(long nowMillis) {
    ApplicationInfo appInfo = context.getApplicationInfo();
    int iconId = appInfo.icon;

    // Create an intent that can re-launch the main activity, to be attached to the notification.
    ComponentName mainActivity = new ComponentName(context, mainActivityClazz);
    // makeRestartActivityTask clears any existing task, so a tap starts the main activity at the
    // root of a fresh task.
    Intent launchMainActivity = Intent.makeRestartActivityTask(mainActivity);
    // Request code 2 with flags 0 identifies this PendingIntent. An equal intent with the same
    // code maps to the same pending intent instead of a separate one.
    PendingIntent pendingLaunchIntent =
        PendingIntent.getActivity(context, 2, launchMainActivity, 0);

    // The time starts hidden, and the content setters turn it on only for states that need a
    // timestamp. Ongoing keeps the notification from being swiped away.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setSmallIcon(iconId)
        .setColor(context.getResources().getColor(R.color.Theme_StudyKit_Color_Primary))
        .setShowWhen(false)
        .setOngoing(true)
        .setCategory(NotificationCompat.CATEGORY_SERVICE)
        .setContentIntent(pendingLaunchIntent);

    return setContent(builder, nowMillis).build();
  }

  private NotificationCompat.Builder setContent(NotificationCompat.Builder builder, long nowMillis) {
    // Example: a map of three devices takes the default branch, where only the first device gets a
    // full status line.
    switch (deviceStates.size()) {
      case 0:
        return setContentEmpty(builder, nowMillis);
      case 1:
        return setContentSingle(builder, nowMillis);
      default:
        return setContentMultiple(builder, nowMillis);
    }
  }

  /**
   * Sets contents for the 'no devices we care about connected' case.
   */
  private NotificationCompat.Builder setContentEmpty(
      NotificationCompat.Builder builder, long nowMillis) {
    ApplicationInfo appInfo = context.getApplicationInfo();
    CharSequence appName = context.getText(appInfo.labelRes);

    // With no devices, the time is always shown. The app label stands in as the title because
    // there is no device name.
    return builder.setShowWhen(true)
        .setWhen(nowMillis)
        .setContentTitle(appName)
        .setContentText(context.getText(R.string.normal_ble_status_connecting));
  }

  /**
   * Sets contents for the 'one device we care about connected' case.
   */
  private NotificationCompat.Builder setContentSingle(
      NotificationCompat.Builder builder, long nowMillis) {
    // The size is exactly one here, so next() cannot throw.
    LiveSensorServiceDeviceState deviceState = deviceStates.values().iterator().next();

    if (shouldShowWhen(deviceState)) {
      builder.setShowWhen(true).setWhen(nowMillis);
    }

    return builder.setContentTitle(getDeviceName(deviceState))
        .setContentText(getSingleDeviceStatus(deviceState));
  }

  /**
   * Precedence: a non-OK GATT error wins over everything. Otherwise a connected device shows its
   * bpm, or a no-contact message if the sensor supports contact detection and reports none, or
   * else a no-heart-rate message. Any state other than connected shows the no-BLE message.
   */
  private CharSequence getSingleDeviceStatus(LiveSensorServiceDeviceState deviceState) {
    CharSequence singleDeviceStatus;

    BluetoothGattErrorState gattErrorState = deviceState.getGattErrorState();
    // A null error state is treated the same as no error.
    if (gattErrorState != null && !gattErrorState.isOk()) {
      singleDeviceStatus = bluetoothGattErrorStates.toShortString(gattErrorState);
    } else {
      switch (deviceState.getBluetoothProfileConnectionState()) {
        case BluetoothProfile.STATE_CONNECTED:
          BleHeartRateMeasurement heartRateMeasurement = deviceState.getHeartRateMeasurement();
          if (heartRateMeasurement != null) {
            if (heartRateMeasurement.hasBpm()) {
              singleDeviceStatus = context.getString(
                  R.string.live_sensor_notification_single_hrm_value_format,
                  heartRateMeasurement.getHeartRateMeasurementValue());
            } else if (heartRateMeasurement.hasSensorContactFeature() &&
                !heartRateMeasurement.hasSensorContact()) {
              singleDeviceStatus =
                  context.getText(R.string.live_sensor_notification_single_no_sensor_contact);
            } else {
              singleDeviceStatus =
                  context.getText(R.string.live_sensor_notification_single_no_hrm);
            }
          } else {
            // A connected device with no measurement yet reads the same as one whose measurement
            // carries no bpm.
            singleDeviceStatus = context.getText(R.string.live_sensor_notification_single_no_hrm);
          }
          break;
        default:
          singleDeviceStatus =  context.getText(R.string.live_sensor_notification_single_no_ble);
          break;
      }
    }
    return singleDeviceStatus;
  }

  /**
   * Sets contents for the 'two or more devices we care about connected' case.
   */
  private NotificationCompat.Builder setContentMultiple(
      NotificationCompat.Builder builder, long nowMillis) {
    // Which device counts as first follows the map's iteration order.
    Iterator<LiveSensorServiceDeviceState> iter = deviceStates.values().iterator();

    LiveSensorServiceDeviceState state = iter.next();
    // Any inspected device that needs a timestamp turns the time on, and nothing here turns it
    // back off.
    if (shouldShowWhen(state)) {
      builder.setShowWhen(true).setWhen(nowMillis);
    }
    CharSequence first = getMultipleDeviceStatus(state);
    switch (deviceStates.size()) {
      case 2: {
        state = iter.next();
        if (shouldShowWhen(state)) {
          builder.setShowWhen(true).setWhen(nowMillis);
        }
        CharSequence second = getMultipleDeviceStatus(state);
        return builder.setContentTitle(first).setContentText(second);
      }
      default: {
        // Example: four devices give num 4, so the text reports the 3 devices beyond the first.
        // Only the first device is checked for showing the time in this branch.
        int num = deviceStates.size();
        String moreSpecifics = context.getString(
            R.string.live_sensor_notification_plus_more_format, num - 1);

        return builder.setContentTitle(first).setContentText(moreSpecifics);
      }
    }
  }

  private CharSequence getMultipleDeviceStatus(LiveSensorServiceDeviceState deviceState) {
    String singleDeviceStatus;
    // Same precedence as getSingleDeviceStatus, but every message embeds the device name so the
    // two lines can be told apart.
    CharSequence deviceName = getDeviceName(deviceState);
    BluetoothGattErrorState gattErrorState = deviceState.getGattErrorState();
    if (gattErrorState != null && !gattErrorState.isOk()) {
      singleDeviceStatus = context.getString(
          R.string.live_sensor_notification_multiple_ble_error_format,
          deviceName, bluetoothGattErrorStates.toShortString(gattErrorState));
    } else {
      switch (deviceState.getBluetoothProfileConnectionState()) {
        case BluetoothProfile.STATE_CONNECTED:
          BleHeartRateMeasurement heartRateMeasurement = deviceState.getHeartRateMeasurement();
          if (heartRateMeasurement != null) {
            if (heartRateMeasurement.hasBpm()) {
              singleDeviceStatus = context.getString(
                  R.string.live_sensor_notification_multiple_hrm_value_format, deviceName,
                  heartRateMeasurement.getHeartRateMeasurementValue());
            } else if (heartRateMeasurement.hasSensorContactFeature() &&
                !heartRateMeasurement.hasSensorContact()) {
              singleDeviceStatus = context.getString(
                  R.string.live_sensor_notification_multiple_no_sensor_contact_format, deviceName);
            } else {
              singleDeviceStatus = context.getString(
                  R.string.live_sensor_notification_multiple_no_hrm_format, deviceName);
            }
          } else {
            singleDeviceStatus = context.getString(
                R.string.live_sensor_notification_multiple_no_hrm_format, deviceName);
          }
          break;
        default:
          singleDeviceStatus = context.getString(
              R.string.live_sensor_notification_multiple_no_ble_format, deviceName);
          break;
      }
    }
    return singleDeviceStatus;
  }

  private CharSequence getDeviceName(LiveSensorServiceDeviceState deviceState) {
    CharSequence name = deviceState.getDeviceName();
    // Replaces both a null and an empty name with the unnamed-device placeholder.
    if (TextUtils.isEmpty(name)) {
      name = context.getText(R.string.live_sensor_notification_unnamed_device);
    }
    return name;
  }

  /**
   * Only STATE_CONNECTED hides the time. Connecting, disconnecting, disconnected and any other
   * value show it.
   */
  private static boolean showWhen(int state) {
    switch (state) {
      case BluetoothProfile.STATE_CONNECTED:
        return false;
      default:
        return true;
    }
  }

  /**
   * Show the "when" for GATT errors and for all states except STATE_CONNECTED.
   */
  private static boolean shouldShowWhen(LiveSensorServiceDeviceState deviceState) {
    BluetoothGattErrorState gattErrorState = deviceState.getGattErrorState();
    return (gattErrorState != null && !gattErrorState.isOk()) ||
        showWhen(deviceState.getBluetoothProfileConnectionState());
  }
}
