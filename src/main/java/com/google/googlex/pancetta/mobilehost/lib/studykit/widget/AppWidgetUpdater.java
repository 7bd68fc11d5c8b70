/*
 * Renders the device status app widgets. onUpdateAppWidget loads the first stored BLE device
 * record on a background task, then updateAppWidget shows either a not-set-up layout or a status
 * layout. The status layout is built per host category, with home screen and lock screen handled
 * separately and the lock screen also showing a clock. getWidgetState turns the Bluetooth adapter
 * state into a numeric widget state, and setRemoteViewsWidgetState turns that state into an icon,
 * colour, text, progress bar and click intent. init must run before any update, and destroy bumps
 * a generation counter so that tasks still in flight drop their results.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.inject.Inject;

/**
 * Updates the device status app widgets on the home screen and the lock screen.
 */
class AppWidgetUpdater {

  /**
   * Called on completion of each update task that was not invalidated by destroy(), after
   * pendingUpdateCount has already been decremented.
   */
  interface Listener {
    void onAppWidgetUpdated();
  }

  private static final String TAG = AppWidgetUpdater.class.getSimpleName();

  /**
   * Constructor-injected dependencies, guaranteed non-null by the constructor's checks.
   */
  private final SystemWrapper systemWrapper;
  private final BleDevicesTable bleDevicesTable;
  private final BluetoothAdapterWrapper bluetoothAdapterWrapper;
  private final MainServiceController mainService;

  /**
   * Set only by init(). An update or render before init() dereferences these null fields and
   * fails.
   */
  private Context context;
  private AppWidgetManager appWidgetManager;
  private ClockAppWidget clockAppWidget;
  private BluetoothToggle bluetoothToggle;
  private Listener listener;

  /**
   * Number of update tasks started since the last destroy() that have not yet completed; an
   * update is running while it is above zero.
   */
  private int pendingUpdateCount;

  // Incremented by destroy() so tasks started before teardown are ignored.
  private int updateGeneration;

  /**
   * Each dependency is passed through checkNotNull, so a null argument throws NullPointerException
   * at construction.
   */
  @Inject
  AppWidgetUpdater(
      SystemWrapper systemWrapper,
      BleDevicesTable bleDevicesTable,
      BluetoothAdapterWrapper bluetoothAdapterWrapper,
      MainServiceController mainService) {
    this.systemWrapper = Preconditions.checkNotNull(systemWrapper);
    this.bleDevicesTable = Preconditions.checkNotNull(bleDevicesTable);
    this.bluetoothAdapterWrapper = Preconditions.checkNotNull(bluetoothAdapterWrapper);
    this.mainService = Preconditions.checkNotNull(mainService);
  }

  /**
   * Must be called before onUpdateAppWidget or setRemoteViews, since both read context,
   * appWidgetManager, clockAppWidget and listener.
   */
  void init(Context thatContext, AppWidgetManager thatAppWidgetManager,
      ClockAppWidget thatClockAppWidget, BluetoothToggle thatBluetoothToggle,
      Listener thatListener) {
    this.context = Preconditions.checkNotNull(thatContext);
    this.appWidgetManager = Preconditions.checkNotNull(thatAppWidgetManager);
    this.clockAppWidget = Preconditions.checkNotNull(thatClockAppWidget);
    this.bluetoothToggle = Preconditions.checkNotNull(thatBluetoothToggle);
    this.listener = Preconditions.checkNotNull(thatListener);
  }

  /**
   * Background queries are not cancelled. Because updateGeneration changes, their onPostExecute
   * skips the view update, the decrement and the listener call; resetting the count keeps
   * isUpdatingAppWidget false afterwards.
   */
  void destroy() {
    pendingUpdateCount = 0;
    updateGeneration++;
  }

  boolean isUpdatingAppWidget() {
    return pendingUpdateCount > 0;
  }

  /**
   * Each call adds one to the pending count, and only that task's onPostExecute removes it. For
   * example, two quick calls give a count of 2, which returns to 0 once both finish without an
   * intervening destroy().
   */
  void onUpdateAppWidget(final int[] appWidgetIds) {
    Log.vfmt(TAG, "onUpdateAppWidget: appWidgetIds=%s", Arrays.toString(appWidgetIds));

    pendingUpdateCount++;
    // The generation is captured now so that the callback can tell whether destroy() ran in
    // between.
    final int generation = updateGeneration;

    new AsyncTask<Void, Void, BleDeviceRecord>() {
      @Override
      protected BleDeviceRecord doInBackground(Void... unusedParams) {
        // The database read runs in doInBackground, off the caller's thread. Only the first record
        // matters, and an empty table yields null, which selects the not-set-up layout.
        BleDeviceRecord[] bleDeviceRecordArray = bleDevicesTable.getAllBleDeviceRecords();
        return bleDeviceRecordArray.length > 0 ? bleDeviceRecordArray[0] : null;
      }

      @Override
      protected void onPostExecute(BleDeviceRecord bleDeviceRecord) {
        // destroy() may have been called before this callback.
        if (generation == updateGeneration) {
          // Views are pushed before the decrement and the listener call, so the listener sees this
          // update as finished.
          updateAppWidget(appWidgetIds, bleDeviceRecord);
          pendingUpdateCount--;
          listener.onAppWidgetUpdated();
        }
      }
    }.execute();
  }

  // Updates the app widgets once the BLE device record, if any, has been loaded.
  private void updateAppWidget(int[] appWidgetIds, BleDeviceRecord bleDeviceRecord) {
    // With no device record, every id gets the not-set-up layout, whatever its host category.
    if (bleDeviceRecord == null) {
      RemoteViews remoteViews = new RemoteViews(
          context.getPackageName(), R.layout.normal_device_status_widget_not_setup);
      appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    } else {
      Collection<Integer> homeAppWidgetIds = new ArrayList<Integer>();
      Collection<Integer> keyguardAppWidgetIds = new ArrayList<Integer>();
      for (int appWidgetId : appWidgetIds) {
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // A missing category option reads as -1. That value, and any category other than home
        // screen or keyguard, falls into default, so those ids receive no update in this branch.
        int widgetCategory = options.getInt(
            AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
        switch (widgetCategory) {
          case AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN:
            homeAppWidgetIds.add(appWidgetId);
            break;
          case AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD:
            keyguardAppWidgetIds.add(appWidgetId);
            break;
          default:
            break;
        }
      }
      // When no id matched a known category, nothing is pushed.
      if (!homeAppWidgetIds.isEmpty() || !keyguardAppWidgetIds.isEmpty()) {
        if (!homeAppWidgetIds.isEmpty()) {
          // Update the home screen app widget.
          RemoteViews remoteViews = new RemoteViews(
              context.getPackageName(), R.layout.normal_device_status_widget);
          // The home screen variant shows the click area but leaves the clock view as the layout
          // defines it. One RemoteViews is shared by all home ids.
          remoteViews.setViewVisibility(R.id.normal_device_status_widget_click, View.VISIBLE);
          setRemoteViews(remoteViews);
          remoteViews.setOnClickPendingIntent(
              R.id.normal_device_status_widget_info_button_frame, getPendingShowInfoIntent());
          // Ints.toArray turns the collected Integer ids back into the int[] that updateAppWidget
          // expects.
          appWidgetManager.updateAppWidget(Ints.toArray(homeAppWidgetIds), remoteViews);
        }
        if (!keyguardAppWidgetIds.isEmpty()) {
          // Update the lock screen app widget.
          RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
              R.layout.normal_device_status_widget);
          remoteViews.setViewVisibility(R.id.normal_device_status_widget_click, View.VISIBLE);
          // The lock screen variant also shows the clock, filled from systemWrapper's current time
          // before the status views are set.
          remoteViews.setViewVisibility(R.id.normal_device_status_widget_clock, View.VISIBLE);
          long curTimeMillis = systemWrapper.currentTimeMillis();
          clockAppWidget.setRemoteViews(curTimeMillis, remoteViews);
          setRemoteViews(remoteViews);
          remoteViews.setOnClickPendingIntent(
              R.id.normal_device_status_widget_info_button_frame, getPendingShowInfoIntent());
          appWidgetManager.updateAppWidget(Ints.toArray(keyguardAppWidgetIds), remoteViews);
        }
      }
    }
  }

  void setRemoteViews(RemoteViews remoteViews) {
    // Determine the widget state from the state of the Bluetooth adapter, defaulting to "sync".
    int widgetState = getWidgetState(8);
    // Passing 8 means that an adapter that is on shows state 8, with a start-service click. An
    // adapter that is off, or in an unrecognised state, shows 1, and a turning adapter shows 2, so
    // this path never yields states 3 to 7 or 9.
    setRemoteViewsWidgetState(widgetState, remoteViews);
  }

  // Must not be called for the downloading (4) and uploading (5) states, which require
  // progress arguments.
  void setRemoteViewsWidgetState(int widgetState, RemoteViews remoteViews) {
    Preconditions.checkState(widgetState != 4 &&
        widgetState != 5,
        "widgetState %s requires progress arguments", widgetState);
    // A fixed range of 0 of 100 is passed. State 6 also shows a progress bar, so through this
    // overload it appears empty.
    setRemoteViewsWidgetState(widgetState, 0, 100, remoteViews);
  }

  void setRemoteViewsWidgetState(int widgetState, int progress, int maxProgress,
      RemoteViews remoteViews) {
    // Each state from 1 to 9 fixes six settings. States 1 and 2 offer enabling Bluetooth, states 3
    // to 6 show a spinner with a stop-service click, and states 7 to 9 show a button with a
    // start-service click. Any other value throws IllegalArgumentException before a view is
    // touched.
    Log.vfmt(TAG, "setRemoteViewsWidgetState: widgetState=%s", widgetState);

    boolean showButton;
    int iconResId;
    int textColorResId;
    int textResId;
    boolean showProgressBar;
    PendingIntent pendingClickIntent;

    switch (widgetState) {
      case 1:
        showButton = true;
        iconResId = R.drawable.ic_bluetooth_disabled_grey600_24dp;
        textColorResId = R.color.normal_device_status_widget_text_enable_bluetooth;
        textResId = R.string.normal_device_status_widget_text_enable_bluetooth;
        showProgressBar = false;
        pendingClickIntent = getPendingEnableBluetoothIntent();
        break;
      case 2:
        showButton = true;
        iconResId = R.drawable.ic_bluetooth_searching_grey600_24dp;
        textColorResId = R.color.normal_device_status_widget_text_bluetooth_enabling;
        textResId = R.string.normal_device_status_widget_text_bluetooth_enabling;
        showProgressBar = false;
        pendingClickIntent = getPendingEnableBluetoothIntent();
        break;
      case 3:
        showButton = false;
        iconResId = R.drawable.ic_sync_grey600_24dp;
        textColorResId = R.color.normal_device_status_widget_text_sync;
        textResId = R.string.normal_device_status_widget_text_bluetooth_connecting;
        showProgressBar = false;
        pendingClickIntent = getPendingStopMainServiceIntent();
        break;
      case 4:
        showButton = false;
        iconResId = R.drawable.ic_sync_grey600_24dp;
        textColorResId = R.color.normal_device_status_widget_text_sync;
        textResId = R.string.normal_device_status_widget_text_bluetooth_downloading;
        showProgressBar = true;
        pendingClickIntent = getPendingStopMainServiceIntent();
        break;
      case 5:
        showButton = false;
        iconResId = R.drawable.ic_sync_grey600_24dp;
        textColorResId = R.color.normal_device_status_widget_text_sync;
        textResId = R.string.normal_device_status_widget_text_network_uploading;
        showProgressBar = true;
        pendingClickIntent = getPendingStopMainServiceIntent();
        break;
      case 6:
        showButton = false;
        iconResId = R.drawable.ic_sync_grey600_24dp;
        textColorResId = R.color.normal_device_status_widget_text_sync;
        textResId = R.string.normal_device_status_widget_text_updating_firmware;
        showProgressBar = true;
        pendingClickIntent = getPendingStopMainServiceIntent();
        break;
      case 7:
        showButton = true;
        iconResId = R.drawable.ic_sync_problem_red_grey600_24dp;
        textColorResId = R.color.normal_device_status_widget_text_sync_problem;
        textResId = R.string.normal_device_status_widget_text_sync_problem;
        showProgressBar = false;
        pendingClickIntent = getPendingStartMainServiceIntent();
        break;
      case 8:
        showButton = true;
        iconResId = R.drawable.ic_sync_grey600_24dp;
        textColorResId = R.color.normal_device_status_widget_text_sync;
        textResId = R.string.normal_device_status_widget_text_sync;
        showProgressBar = false;
        pendingClickIntent = getPendingStartMainServiceIntent();
        break;
      case 9:
        showButton = true;
        iconResId = R.drawable.ic_sync_success;
        textColorResId = R.color.normal_device_status_widget_text_sync_complete;
        textResId = R.string.normal_device_status_widget_text_sync_complete;
        showProgressBar = false;
        pendingClickIntent = getPendingStartMainServiceIntent();
        break;
      default:
        throw new IllegalArgumentException(
            String.format("Illegal argument: widgetState=%s", widgetState));
    }

    int buttonResId = R.id.normal_device_status_widget_button;
    int spinnerResId = R.id.normal_device_status_widget_spinner;
    // The button and the spinner are mutually exclusive. When the button is shown, its icon is
    // tinted with the same colour resource as the text through the ImageView setColorFilter
    // method.
    if (showButton) {
      remoteViews.setViewVisibility(buttonResId, View.VISIBLE);
      remoteViews.setViewVisibility(spinnerResId, View.GONE);
      // Set the image.
      remoteViews.setImageViewResource(buttonResId, iconResId);
      int color = context.getResources().getColor(textColorResId);
      // Adjust the color.
      remoteViews.setInt(buttonResId, "setColorFilter", color);
    } else {
      remoteViews.setViewVisibility(buttonResId, View.GONE);
      remoteViews.setViewVisibility(spinnerResId, View.VISIBLE);
    }

    int progressBarResId = R.id.normal_device_status_widget_progress_bar;
    if (showProgressBar) {
      remoteViews.setViewVisibility(progressBarResId, View.VISIBLE);
      // The bar is determinate. For example, progress 30 with maxProgress 60 draws it half full.
      remoteViews.setProgressBar(progressBarResId, maxProgress, progress, false);
    } else {
      remoteViews.setViewVisibility(progressBarResId, View.GONE);
    }

    // Set the text.
    remoteViews.setTextViewText(R.id.normal_device_status_widget_text,
        context.getString(textResId));

    // Set the click intent.
    remoteViews.setOnClickPendingIntent(R.id.normal_device_status_widget_click, pendingClickIntent);
  }

  /**
   * Only an adapter that is on returns the caller's default. For example, getWidgetState(8)
   * returns 8 for STATE_ON, 2 for STATE_TURNING_OFF, and 1 for STATE_OFF or an unknown value,
   * which is also logged as a warning.
   */
  int getWidgetState(int defaultWidgetState) {
    int widgetState;
    int bluetoothAdapterState = bluetoothAdapterWrapper.getAdapterState();
    switch (bluetoothAdapterState) {
      case BluetoothAdapter.STATE_ON:
        widgetState = defaultWidgetState;
        break;
      case BluetoothAdapter.STATE_TURNING_ON:
      case BluetoothAdapter.STATE_TURNING_OFF:
        widgetState = 2;
        break;
      case BluetoothAdapter.STATE_OFF:
        widgetState = 1;
        break;
      default:
        Log.wfmt(TAG, "Unrecognized bluetoothAdapterState: %s", bluetoothAdapterState);
        widgetState = 1;
        break;
    }

    return widgetState;
  }

  private PendingIntent getPendingShowInfoIntent() {
    Intent intent = NormalDeviceStatusWidgetService.newShowInfoIntent(context);
    // Every PendingIntent here uses request code 0 with FLAG_UPDATE_CURRENT. An existing
    // PendingIntent whose intent matches gets its extras replaced rather than a new one being
    // created.
    return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private PendingIntent getPendingEnableBluetoothIntent() {
    Intent intent = NormalDeviceStatusWidgetService.newEnableBluetoothIntent(context);
    return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private PendingIntent getPendingStartMainServiceIntent() {
    // Unlike the other click intents, the start intent comes from the main service controller
    // rather than from NormalDeviceStatusWidgetService.
    Intent intent = mainService.newStartIntent(context);
    return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private PendingIntent getPendingStopMainServiceIntent() {
    Intent intent = NormalDeviceStatusWidgetService.newStopMainServiceIntent(context);
    return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }
}
