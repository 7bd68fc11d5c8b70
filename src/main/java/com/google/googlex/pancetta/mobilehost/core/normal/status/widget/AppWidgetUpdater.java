/*
 * Renders the device-status home-screen and lock-screen widgets as RemoteViews. A widget update
 * request reads the first stored BLE device record on a background thread. Back on the main thread
 * it chooses the not-set-up layout or the status layout for each widget category. The status part
 * comes from a widget state built from the Bluetooth adapter state, falling back to a default sync
 * state. Each state fixes a button or spinner, a progress bar, a text and a click PendingIntent.
 * init must run before any update, because the context, widget manager, clock, toggle and listener
 * are only set there, and destroy drops any update still pending.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.status.widget;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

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
import com.google.common.primitives.Ints;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.inject.Inject;

/**
 * Updates AppWidgets.
 */
class AppWidgetUpdater {
  /**
   * Tag for logging and debugging.
   */
  private static final String TAG = AppWidgetUpdater.class.getSimpleName();

  // AppWidget states.
  private static final int STATE_BLUETOOTH_OFF = 1;
  /**
   * Both adapter transition states (turning on and turning off) map to this value in
   * getWidgetState. It shows the enabling-Bluetooth text, and its click still sends the
   * enable-Bluetooth intent.
   */
  private static final int STATE_BLUETOOTH_ON = 2;
  private static final int STATE_BLUETOOTH_CONNECTING = 3;
  /**
   * This state and STATE_NETWORK_UPLOADING show a progress bar. The two-argument
   * setRemoteViewsWidgetState overload refuses them, so callers must pass real progress values.
   */
  private static final int STATE_BLUETOOTH_DOWNLOADING = 4;
  private static final int STATE_NETWORK_UPLOADING = 5;
  private static final int STATE_KIOSK_FIRMWARE = 6;
  private static final int STATE_KIOSK_PROBLEM = 7;
  private static final int STATE_KIOSK_SYNC = 8;
  private static final int STATE_KIOSK_SYNC_COMPLETE = 9;

  private final SystemWrapper systemWrapper;
  private final BleDevicesTable bleDevicesTable;
  private final BluetoothAdapterWrapper bluetoothAdapterWrapper;
  private final MainServiceController mainService;
  private final NormalDeviceStatusWidgetService.Resources resources;
  /**
   * These fields stay null until init is called. Every update path dereferences context and
   * appWidgetManager, so calling an update before init throws NullPointerException.
   */
  private Context context;
  private AppWidgetManager appWidgetManager;
  private ClockAppWidget clockAppWidget;
  private BluetoothToggle bluetoothToggle;
  private Listener listener;
  /**
   * True from the moment an update is requested until its background query finishes and the views
   * are applied. destroy clears it so a late result is thrown away.
   */
  private boolean updatingAppWidget;

  /**
   * Get an instance of an {@link AppWidgetUpdater}. Intended to be injected.
   */
  @Inject
  AppWidgetUpdater(SystemWrapper systemWrapper, BleDevicesTable bleDevicesTable,
      BluetoothAdapterWrapper bluetoothAdapterWrapper, MainServiceController mainService,
      NormalDeviceStatusWidgetService.Resources resources) {

    // Each dependency is checked at construction, so a missing binding fails here with
    // NullPointerException and not later inside an update.
    this.systemWrapper = checkNotNull(systemWrapper);
    this.bleDevicesTable = checkNotNull(bleDevicesTable);
    this.bluetoothAdapterWrapper = checkNotNull(bluetoothAdapterWrapper);
    this.mainService = checkNotNull(mainService);
    this.resources = checkNotNull(resources);
  }

  /**
   * Initialize an instance of {@link AppWidgetUpdater}. Must be called before use.
   */
  void init(Context context, AppWidgetManager appWidgetManager, ClockAppWidget clockAppWidget,
      BluetoothToggle bluetoothToggle, Listener listener) {

    // Kept apart from the constructor because these Android objects come from the caller at
    // runtime and cannot be injected.
    this.context = checkNotNull(context);
    this.appWidgetManager = checkNotNull(appWidgetManager);
    this.clockAppWidget = checkNotNull(clockAppWidget);
    this.bluetoothToggle = checkNotNull(bluetoothToggle);
    this.listener = checkNotNull(listener);
  }

  /**
   * De-initialize an instance of this class.
   */
  void destroy() {
    // Cause the result of any pending asynchronous update to be ignored.
    updatingAppWidget = false;
  }

  /**
   * Gets whether an AppWidget is currently waiting in an asynchronous update.
   */
  boolean isUpdatingAppWidget() {
    // Lets the caller tell whether a listener callback is still due, for example before it stops
    // itself.
    return updatingAppWidget;
  }

  /**
   * Handle a request to update the AppWidget.
   */
  void onUpdateAppWidget(final int[] appWidgetIds) {
    Log.vfmt(TAG, "onUpdateAppWidget: appWidgetIds=%s", Arrays.toString(appWidgetIds));
    // Set before the task starts, so isUpdatingAppWidget is already true while the database query
    // runs.
    updatingAppWidget = true;
    new AsyncTask<Void, Void, BleDeviceRecord>() {
      @Override
      protected BleDeviceRecord doInBackground(Void... unusedParams) {
        // Only the first record is used. An empty table yields null, which updateAppWidget treats
        // as a kiosk that has not been set up.
        BleDeviceRecord[] bleDeviceRecordArray = bleDevicesTable.getAllBleDeviceRecords();
        return bleDeviceRecordArray.length > 0 ? bleDeviceRecordArray[0] : null;
      }

      @Override
      protected void onPostExecute(BleDeviceRecord bleDeviceRecord) {
        // onPostExecute runs on the main thread. If destroy ran while the query was in flight, the
        // flag is false and the views, the flag and the listener are all left alone. If a second
        // request starts before the first finishes, both results are applied, and the first one to
        // finish clears the flag.
        if (updatingAppWidget) {
          updateAppWidget(appWidgetIds, bleDeviceRecord);
          updatingAppWidget = false;
          listener.onAppWidgetUpdated();
        }
      }
    }.execute();
  }

  /**
   * Updates the AppWidget.
   */
  private void updateAppWidget(int[] appWidgetIds, BleDeviceRecord bleDeviceRecord) {
    // With no record, every requested ID gets the not-set-up layout, whatever host category it
    // reports.
    if (bleDeviceRecord == null) {
      // The kiosk has not yet been set up, so show the "not setup" layout.
      RemoteViews remoteViews =
          new RemoteViews(context.getPackageName(), resources.layoutNormalDeviceStatusWidgetNotSetup());
      appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    } else {
      // The kiosk has already been set up, so show the normal status layout.
      Collection<Integer> homeAppWidgetIds = new ArrayList<Integer>();
      Collection<Integer> keyguardAppWidgetIds = new ArrayList<Integer>();
      // IDs are split by host category so that each group gets one RemoteViews and one
      // updateAppWidget call.
      for (int appWidgetId : appWidgetIds) {
        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // A missing category option gives -1. That matches neither case, so the widget is skipped
        // and keeps its old views.
        int appWidgetCategory = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
        switch (appWidgetCategory) {
          case AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN: {
            homeAppWidgetIds.add(appWidgetId);
            break;
          }
          case AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD: {
            keyguardAppWidgetIds.add(appWidgetId);
            break;
          }
          default: {
            // Nothing to do for other categories or an invalid value.
            break;
          }
        }
      }

      if (!homeAppWidgetIds.isEmpty() || !keyguardAppWidgetIds.isEmpty()) {
        if (!homeAppWidgetIds.isEmpty()) {
          // HOME_SCREEN widget.
          RemoteViews remoteViews =
              new RemoteViews(context.getPackageName(), resources.layoutNormalDeviceStatusWidget());
          // The click area is made visible explicitly because setRemoteViewsWidgetState later
          // attaches the state's PendingIntent to it.
          remoteViews.setViewVisibility(resources.idNormalDeviceStatusWidgetClick(), View.VISIBLE);
          setRemoteViews(remoteViews);
          // Set after setRemoteViews, so the info frame always opens the info intent, separate
          // from the state-dependent click area.
          remoteViews.setOnClickPendingIntent(
              resources.idNormalDeviceStatusWidgetInfoButtonFrame(), getPendingShowInfoIntent());
          // Ints.toArray turns the boxed IDs back into the int[] that AppWidgetManager takes. Each
          // home ID gets the same views.
          appWidgetManager.updateAppWidget(Ints.toArray(homeAppWidgetIds), remoteViews);
        }
        if (!keyguardAppWidgetIds.isEmpty()) {
          // KEYGUARD widget, which also shows the clock.
          RemoteViews remoteViews =
              new RemoteViews(context.getPackageName(), resources.layoutNormalDeviceStatusWidget());
          remoteViews.setViewVisibility(resources.idNormalDeviceStatusWidgetClick(), View.VISIBLE);
          // The clock is made visible only in the lock-screen copy; the home-screen views never
          // set its visibility.
          remoteViews.setViewVisibility(resources.idNormalDeviceStatusWidgetClock(), View.VISIBLE);
          long nowMillis = systemWrapper.currentTimeMillis();
          // Uses the injected SystemWrapper's time, not the system clock directly, so the time
          // shown depends on that wrapper.
          clockAppWidget.setRemoteViews(nowMillis, remoteViews);
          setRemoteViews(remoteViews);
          remoteViews.setOnClickPendingIntent(
              resources.idNormalDeviceStatusWidgetInfoButtonFrame(), getPendingShowInfoIntent());
          appWidgetManager.updateAppWidget(Ints.toArray(keyguardAppWidgetIds), remoteViews);
        }
      }
    }
  }

  /**
   * Change a {@link RemoteViews}' state to the default AppWidget state, which is
   * {@link #STATE_KIOSK_SYNC} for now.
   */
  void setRemoteViews(RemoteViews remoteViews) {
    // The default state is used only when the adapter is on. For example, if the adapter reports
    // STATE_OFF, getWidgetState returns 1, so the widget shows the enable-Bluetooth button and
    // text in place of the sync button.
    int widgetState = getWidgetState(STATE_KIOSK_SYNC);
    setRemoteViewsWidgetState(widgetState, remoteViews);
  }


  /**
   * Change a {@link RemoteViews}' state to the specified state. Throws if state needs arguments.
   */
  void setRemoteViewsWidgetState(int widgetState, RemoteViews remoteViews) {
    // Fails with IllegalStateException, not IllegalArgumentException, for the two states whose
    // progress bar must show real values.
    checkState(widgetState != STATE_BLUETOOTH_DOWNLOADING && widgetState != STATE_NETWORK_UPLOADING,
        "widgetState %s requires progress arguments", widgetState);
    // STATE_KIOSK_FIRMWARE still passes here and shows its progress bar, so with these defaults it
    // reads 0 of 100.
    int progressCurrent = 0;
    int progressMax = 100;
    setRemoteViewsWidgetState(widgetState, progressCurrent, progressMax, remoteViews);
  }

  /**
   * Change a {@link RemoteViews}' state to the specified state. Requires the progress arguments.
   */
  void setRemoteViewsWidgetState(int widgetState, int progressCurrent, int progressMax, RemoteViews remoteViews) {
    Log.vfmt(TAG, "setRemoteViewsWidgetState: widgetState=%s", widgetState);
    boolean buttonVisible;
    int buttonDrawableResourceId;
    int buttonColorResourceId;
    int textStringResourceId;
    boolean progressVisible;
    PendingIntent pendingIntent;
    // Each case sets all six locals, which the compiler requires before they are read after the
    // switch. An unknown state cannot get past the default branch.
    switch (widgetState) {
      case STATE_BLUETOOTH_OFF: {
        buttonVisible = true;
        buttonDrawableResourceId = resources.drawableNormalDeviceStatusWidgetTextEnableBluetooth();
        buttonColorResourceId = resources.colorNormalDeviceStatusWidgetTextEnableBluetooth();
        textStringResourceId = resources.stringNormalDeviceStatusWidgetTextEnableBluetooth();
        progressVisible = false;
        pendingIntent = getPendingEnableBluetoothIntent();
        break;
      }
      case STATE_BLUETOOTH_ON: {
        buttonVisible = true;
        buttonDrawableResourceId = resources.drawableNormalDeviceStatusWidgetTextEnablingBluetooth();
        buttonColorResourceId = resources.colorNormalDeviceStatusWidgetTextEnablingBluetooth();
        textStringResourceId = resources.stringNormalDeviceStatusWidgetTextEnablingBluetooth();
        progressVisible = false;
        pendingIntent = getPendingEnableBluetoothIntent();
        break;
      }
      case STATE_BLUETOOTH_CONNECTING: {
        buttonVisible = false;
        buttonDrawableResourceId = resources.drawableNormalDeviceStatusWidgetTextSync();
        buttonColorResourceId = resources.colorNormalDeviceStatusWidgetTextSync();
        textStringResourceId = resources.stringNormalDeviceStatusWidgetTextBluetoothConnecting();
        progressVisible = false;
        pendingIntent = getPendingStopMainServiceIntent();
        break;
      }
      case STATE_BLUETOOTH_DOWNLOADING: {
        buttonVisible = false;
        buttonDrawableResourceId = resources.drawableNormalDeviceStatusWidgetTextSync();
        buttonColorResourceId = resources.colorNormalDeviceStatusWidgetTextSync();
        textStringResourceId = resources.stringNormalDeviceStatusWidgetTextBluetoothDownloading();
        progressVisible = true;
        pendingIntent = getPendingStopMainServiceIntent();
        break;
      }
      case STATE_NETWORK_UPLOADING: {
        buttonVisible = false;
        buttonDrawableResourceId = resources.drawableNormalDeviceStatusWidgetTextSync();
        buttonColorResourceId = resources.colorNormalDeviceStatusWidgetTextSync();
        textStringResourceId = resources.stringNormalDeviceStatusWidgetTextNetworkUploading();
        progressVisible = true;
        pendingIntent = getPendingStopMainServiceIntent();
        break;
      }
      case STATE_KIOSK_FIRMWARE: {
        buttonVisible = false;
        buttonDrawableResourceId = resources.drawableNormalDeviceStatusWidgetTextSync();
        buttonColorResourceId = resources.colorNormalDeviceStatusWidgetTextSync();
        textStringResourceId = resources.stringNormalDeviceStatusWidgetTextUpdatingFirmware();
        progressVisible = true;
        pendingIntent = getPendingStopMainServiceIntent();
        break;
      }
      case STATE_KIOSK_PROBLEM: {
        buttonVisible = true;
        buttonDrawableResourceId = resources.drawableNormalDeviceStatusWidgetTextSyncProblem();
        buttonColorResourceId = resources.colorNormalDeviceStatusWidgetTextSyncProblem();
        textStringResourceId = resources.stringNormalDeviceStatusWidgetTextSyncProblem();
        progressVisible = false;
        pendingIntent = getPendingStartMainServiceIntent();
        break;
      }
      case STATE_KIOSK_SYNC: {
        buttonVisible = true;
        buttonDrawableResourceId = resources.drawableNormalDeviceStatusWidgetTextSync();
        buttonColorResourceId = resources.colorNormalDeviceStatusWidgetTextSync();
        textStringResourceId = resources.stringNormalDeviceStatusWidgetTextSync();
        progressVisible = false;
        pendingIntent = getPendingStartMainServiceIntent();
        break;
      }
      case STATE_KIOSK_SYNC_COMPLETE: {
        buttonVisible = true;
        buttonDrawableResourceId = resources.drawableNormalDeviceStatusWidgetTextSyncComplete();
        buttonColorResourceId = resources.colorNormalDeviceStatusWidgetTextSyncComplete();
        textStringResourceId = resources.stringNormalDeviceStatusWidgetTextSyncComplete();
        progressVisible = false;
        pendingIntent = getPendingStartMainServiceIntent();
        break;
      }
      // Any value outside 1 to 9 ends here, before the RemoteViews is changed at all.
      default: {
        throw new IllegalArgumentException(String.format("Illegal argument: widgetState=%s", widgetState));
      }
    }

    int buttonResourceId = resources.idNormalDeviceStatusWidgetButton();
    int spinnerResourceId = resources.idNormalDeviceStatusWidgetSpinner();
    // The button and the spinner share a slot: exactly one is visible. The image and tint are set
    // only when the button shows, so a hidden button keeps its earlier drawable.
    if (buttonVisible) {
      remoteViews.setViewVisibility(buttonResourceId, View.VISIBLE);
      remoteViews.setViewVisibility(spinnerResourceId, View.GONE);
      remoteViews.setImageViewResource(buttonResourceId, buttonDrawableResourceId);
      int buttonColor = context.getResources().getColor(buttonColorResourceId);
      // The colour resource is resolved to an ARGB int here, because RemoteViews calls
      // ImageView.setColorFilter(int) by reflection in the host process.
      remoteViews.setInt(buttonResourceId, "setColorFilter", buttonColor);
    } else {
      remoteViews.setViewVisibility(buttonResourceId, View.GONE);
      remoteViews.setViewVisibility(spinnerResourceId, View.VISIBLE);
    }

    int progressBarResourceId = resources.idNormalDeviceStatusWidgetProgressBar();
    if (progressVisible) {
      remoteViews.setViewVisibility(progressBarResourceId, View.VISIBLE);
      // RemoteViews.setProgressBar takes max before progress; false makes the bar determinate, so
      // it draws progressCurrent out of progressMax.
      remoteViews.setProgressBar(progressBarResourceId, progressMax, progressCurrent, false);
    } else {
      remoteViews.setViewVisibility(progressBarResourceId, View.GONE);
    }

    remoteViews.setTextViewText(resources.idNormalDeviceStatusWidgetText(), context.getString(textStringResourceId));
    // The click target is the whole click area, so the state decides what a tap outside the info
    // button does.
    remoteViews.setOnClickPendingIntent(resources.idNormalDeviceStatusWidgetClick(), pendingIntent);
  }

  /**
   * Gets the state reflecting whether Bluetooth is on or off.
   */
  int getWidgetState(int defaultWidgetState) {
    // The state comes fresh from the adapter wrapper on every call and is not cached.
    int bluetoothAdapterState = bluetoothAdapterWrapper.getAdapterState();
    switch (bluetoothAdapterState) {
      case BluetoothAdapter.STATE_ON: {
        return defaultWidgetState;
      }
      // Both transition states give the same value, so the widget cannot tell the user whether
      // Bluetooth is turning on or off.
      case BluetoothAdapter.STATE_TURNING_OFF: {
        return STATE_BLUETOOTH_ON;
      }
      case BluetoothAdapter.STATE_TURNING_ON: {
        return STATE_BLUETOOTH_ON;
      }
      case BluetoothAdapter.STATE_OFF: {
        return STATE_BLUETOOTH_OFF;
      }
      // A state that is not recognised is logged and then treated as off, so the widget shows the
      // enable-Bluetooth button.
      default: {
        Log.wfmt(TAG, "Unrecognized bluetoothAdapterState: %s", bluetoothAdapterState);
        return STATE_BLUETOOTH_OFF;
      }
    }
  }

  private PendingIntent getPendingShowInfoIntent() {
    Intent showInfoIntent = NormalDeviceStatusWidgetService.newShowInfoIntent(context);
    // All four helpers use request code 0 and FLAG_UPDATE_CURRENT. Android matches PendingIntents
    // by request code and by the intent's action, data, type, component and categories, not by its
    // extras. Two helpers whose intents differ only in extras would share one PendingIntent, and
    // the latest extras would replace the earlier ones.
    return PendingIntent.getService(context, 0, showInfoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private PendingIntent getPendingEnableBluetoothIntent() {
    Intent enableBluetoothIntent = NormalDeviceStatusWidgetService.newEnableBluetoothIntent(context);
    return PendingIntent.getService(
        context, 0, enableBluetoothIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private PendingIntent getPendingStartMainServiceIntent() {
    // Unlike the other three, this intent comes from the injected MainServiceController, not from
    // a static factory on NormalDeviceStatusWidgetService.
    Intent startMainServiceIntent = mainService.newStartIntent(context);
    return PendingIntent.getService(
        context, 0, startMainServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private PendingIntent getPendingStopMainServiceIntent() {
    Intent stopMainServiceIntent = NormalDeviceStatusWidgetService.newStopMainServiceIntent(context);
    return PendingIntent.getService(
        context, 0, stopMainServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Interface for helper class listener events.
   */
  interface Listener {
    /**
     * Notify the listener that an AppWidget has been updated.
     */
    void onAppWidgetUpdated();
  }
}
