/*
 * Runs as a short-lived started service that performs the updates of the device status app widget.
 * Callers use static helpers, which build explicit intents carrying a private action and start the
 * service. onStartCommand then dispatches on the action to a handler, which draws a fresh
 * RemoteViews and applies it as a partial update to the widget ids. Longer work is handed to the
 * injected AppWidgetUpdater and BluetoothToggle, which report back through listener callbacks.
 * After each command and after those callbacks, the service stops itself once none of its busy
 * conditions holds.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.widget;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.RemoteViews;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaService;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import java.util.Arrays;

import javax.inject.Inject;

/**
 * Serves as the listener for both helpers it initializes in onCreate, so their completion
 * callbacks return here to refresh the views and retry stopping.
 */
public class NormalDeviceStatusWidgetService extends AbstractPancettaService
    implements AppWidgetUpdater.Listener, BluetoothToggle.Listener {
  private static final String TAG = NormalDeviceStatusWidgetService.class.getSimpleName();

  /**
   * Private actions carry the class's full name as a prefix. Only the adapter action and its extra
   * reuse the platform's Bluetooth broadcast strings.
   */
  private static final String ACTION_UPDATE_APPWIDGET =
      "com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetService.ACTION_UPDATE_APPWIDGET";
  private static final String EXTRA_APPWIDGET_IDS = "appWidgetIds";

  private static final String ACTION_SET_CLOCK =
      "com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetService.ACTION_SET_CLOCK";

  private static final String ACTION_SHOW_INFO =
      "com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetService.ACTION_SHOW_INFO";

  private static final String ACTION_ENABLE_BLUETOOTH =
      "com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetService.ACTION_ENABLE_BLUETOOTH";

  private static final String ACTION_BLUETOOTH_ADAPTER_STATE_CHANGED =
      "android.bluetooth.adapter.action.STATE_CHANGED";
  private static final String EXTRA_BLUETOOTH_ADAPTER_STATE =
      "android.bluetooth.adapter.extra.STATE";

  private static final String ACTION_SET_WIDGET_STATE =
      "com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetService.ACTION_SET_WIDGET_STATE";
  private static final String EXTRA_SET_WIDGET_STATE_STATUS = "status";
  private static final String EXTRA_PROGRESS_CURRENT = "progressCurrent";
  private static final String EXTRA_PROGRESS_MAX = "progressMax";

  private static final String ACTION_STOP_MAIN_SERVICE =
      "com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetService.ACTION_STOP_MAIN_SERVICE";

  /**
   * Starts the service instead of updating views inline. checkNotNull throws when startService
   * returns null, which happens when the service cannot be found.
   */
  public static void setWidgetState(Context context, int widgetState) {
    Log.vfmt(TAG, "setWidgetState: widgetState=%s", widgetState);
    Intent intent = newIntent(context, ACTION_SET_WIDGET_STATE)
        .putExtra(EXTRA_SET_WIDGET_STATE_STATUS, widgetState);
    ComponentName componentName = context.startService(intent);
    Preconditions.checkNotNull(componentName);
  }

  /**
   * Works like the two-argument form but also carries progress counts. onStartSetWidgetState reads
   * them only for states 4, 5 and 6.
   */
  public static void setWidgetState(Context context, int widgetState, int progressCurrent,
      int progressMax) {
    Log.vfmt(TAG, "setWidgetState: widgetState=%s progressCurrent=%s progressMax=%s", widgetState,
        progressCurrent, progressMax);
    Intent intent = newIntent(context, ACTION_SET_WIDGET_STATE)
        .putExtra(EXTRA_SET_WIDGET_STATE_STATUS, widgetState)
        .putExtra(EXTRA_PROGRESS_CURRENT, progressCurrent)
        .putExtra(EXTRA_PROGRESS_MAX, progressMax);
    ComponentName componentName = context.startService(intent);
    Preconditions.checkNotNull(componentName);
  }

  /**
   * Reads the widget ids at call time and sends them in the intent, so onStartUpdateAppWidget
   * works on this snapshot instead of querying again.
   */
  public static void updateAppWidget(Context context) {
    int[] appWidgetIds = NormalDeviceStatusWidgetProvider.getAppWidgetIds(context);
    Log.vfmt(TAG, "updateAppWidget: appWidgetIds=%s", Arrays.toString(appWidgetIds));
    Intent intent = newUpdateAppWidgetIntent(context, appWidgetIds);
    ComponentName componentName = context.startService(intent);
    Preconditions.checkNotNull(componentName);
  }

  public static Intent newUpdateAppWidgetIntent(Context context, int[] appWidgetIds) {
    return newIntent(context, ACTION_UPDATE_APPWIDGET)
        .putExtra(EXTRA_APPWIDGET_IDS, appWidgetIds);
  }

  /*package*/
  static Intent newSetClockIntent(Context context) {
    // Package-private builders for the widget's own actions. Each one returns an explicit intent
    // aimed at this service.
    return newIntent(context, ACTION_SET_CLOCK);
  }

  /*package*/
  static Intent newEnableBluetoothIntent(Context context) {
    return newIntent(context, ACTION_ENABLE_BLUETOOTH);
  }

  /*package*/
  static Intent newShowInfoIntent(Context context) {
    return newIntent(context, ACTION_SHOW_INFO);
  }

  /*package*/
  static Intent newStopMainServiceIntent(Context context) {
    return newIntent(context, ACTION_STOP_MAIN_SERVICE);
  }

  /**
   * These fields must be set by the time super.onCreate() returns, because onCreate uses them
   * right after that call.
   */
  @Inject
  AppWidgetUpdater appWidgetUpdater;
  @Inject
  ClockAppWidget clockAppWidget;
  @Inject
  BluetoothToggle bluetoothToggle;
  @Inject
  SystemWrapper systemWrapper;
  @Inject
  BleDevicesTable bleDevicesTable;
  @Inject
  MainServiceController mainServiceController;

  /**
   * Obtained in onCreate and cleared in onDestroy. Every handler that pushes views dereferences
   * it.
   */
  private AppWidgetManager appWidgetManager = null;
  /**
   * One of the busy conditions checked by isRunning, and onDestroy resets it.
   */
  private boolean isSettingSyncing;

  @Override
  public void onCreate() {
    super.onCreate();
    Log.i(TAG, "onCreate");
    appWidgetManager = AppWidgetManager.getInstance(this);
    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    // Passing this service as the listener routes onAppWidgetUpdated back here when an update
    // finishes.
    appWidgetUpdater.init(this, appWidgetManager, clockAppWidget, bluetoothToggle, this);
    clockAppWidget.init(this, alarmManager);
    // The service acts as both context and listener, so onBluetoothAdapterEnabled is delivered
    // here.
    bluetoothToggle.init(this, this);
  }

  @Override
  public void onDestroy() {
    Log.i(TAG, "onDestroy");
    isSettingSyncing = false;
    // The helpers are destroyed before appWidgetManager is cleared. The listener callbacks below
    // dereference that field.
    bluetoothToggle.destroy();
    appWidgetUpdater.destroy();
    appWidgetManager = null;
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Releases a wake lock if a WakefulBroadcastReceiver started this intent. For other intents
    // the call does nothing and returns false.
    WakefulBroadcastReceiver.completeWakefulIntent(intent);
    String action = intent.getAction();
    if (ACTION_UPDATE_APPWIDGET.equals(action)) {
      onStartUpdateAppWidget(intent);
    } else if (ACTION_SET_CLOCK.equals(action)) {
      onStartSetClock();
    } else if (ACTION_SHOW_INFO.equals(action)) {
      onStartShowInfo();
    } else if (ACTION_ENABLE_BLUETOOTH.equals(action)) {
      onStartEnableBluetooth();
    } else if (ACTION_BLUETOOTH_ADAPTER_STATE_CHANGED.equals(action)) {
      onStartBluetoothAdapterStateChanged(intent);
    } else if (ACTION_SET_WIDGET_STATE.equals(action)) {
      onStartSetWidgetState(intent);
    } else if (ACTION_STOP_MAIN_SERVICE.equals(action)) {
      // Stops the main service through its controller. Whether this service stops is still decided
      // by maybeStopSelf below.
      mainServiceController.stopService(this);
    } else {
      Log.wfmt(TAG, "onStartCommand: ignoring unknown intent: action=[%s]", action);
    }
    // Runs after every command. Quick actions end the service at once, while a busy updater or
    // Bluetooth enable keeps it alive until a callback calls maybeStopSelf again.
    maybeStopSelf();
    // If the process is killed, the service is not recreated until a new intent arrives.
    return START_NOT_STICKY;
  }

  private void onStartUpdateAppWidget(Intent intent) {
    // A request that arrives during an update is dropped, not queued.
    if (appWidgetUpdater.isUpdatingAppWidget()) {
      Log.w(TAG, "onStartUpdateAppWidget: appWidgetUpdater already running");
      return;
    }
    if (!intent.hasExtra(EXTRA_APPWIDGET_IDS)) {
      Log.wfmt(TAG, "onStartUpdateAppWidget: missing extra: %s", EXTRA_APPWIDGET_IDS);
      return;
    }
    // Uses the ids carried in the intent, without querying the provider again.
    int[] appWidgetIds = intent.getIntArrayExtra(EXTRA_APPWIDGET_IDS);
    appWidgetUpdater.onUpdateAppWidget(appWidgetIds);
  }

  private void onStartSetClock() {
    int[] appWidgetIds = NormalDeviceStatusWidgetProvider.getAppWidgetIds(this);
    long nowMillis = systemWrapper.currentTimeMillis();
    RemoteViews remoteViews = getRemoteViews();
    clockAppWidget.setRemoteViews(nowMillis, remoteViews);
    // A partial update changes only the views set on remoteViews. The rest of each widget's layout
    // stays as it was.
    appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
  }

  private void onStartShowInfo() {
    Log.v(TAG, "onStartShowInfo");
    // NEW_TASK is required to start an activity from a service context. CLEAR_TASK replaces any
    // existing task, so the info screen opens fresh.
    Intent startActivityIntent = NormalDeviceStatusWidgetInfoActivity.newStartIntent(this)
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(startActivityIntent);
  }

  private void onStartEnableBluetooth() {
    // Repeated requests are ignored while an enable is already in progress.
    if (bluetoothToggle.isEnablingBluetooth()) {
      Log.w(TAG, "onStartEnableBluetooth: bluetoothToggle already running");
      return;
    }
    int[] appWidgetIds = NormalDeviceStatusWidgetProvider.getAppWidgetIds(this);
    RemoteViews remoteViews = getRemoteViews();

    // Show the new state on the widget before enabling Bluetooth.
    appWidgetUpdater.setRemoteViewsWidgetState(2, remoteViews);
    appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);

    // If this leaves isEnablingBluetooth true, maybeStopSelf keeps the service running, and
    // onBluetoothAdapterEnabled retries the stop later.
    bluetoothToggle.onEnableBluetooth();
  }

  private void onStartBluetoothAdapterStateChanged(Intent intent) {
    // The adapter state value is never read. Only the presence of the extra is checked before
    // redrawing.
    if (!intent.hasExtra(EXTRA_BLUETOOTH_ADAPTER_STATE)) {
      Log.wfmt(TAG, "onStartBluetoothAdapterStateChanged: missing extra: %s",
          EXTRA_BLUETOOTH_ADAPTER_STATE);
      return;
    }

    // Refresh the widget views for the new adapter state.
    RemoteViews remoteViews = getRemoteViews();
    int[] appWidgetIds = NormalDeviceStatusWidgetProvider.getAppWidgetIds(this);
    appWidgetUpdater.setRemoteViews(remoteViews);
    appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
  }

  private void onStartSetWidgetState(Intent intent) {
    // Validate extras.
    if (!intent.hasExtra(EXTRA_SET_WIDGET_STATE_STATUS)) {
      Log.wfmt(TAG, "onStartSetWidgetState: missing extra: %s", EXTRA_SET_WIDGET_STATE_STATUS);
      return;
    }
    // The default of 8 cannot come from a missing extra, since presence was just checked. An extra
    // of another type would still fall back to it.
    int widgetState = intent.getIntExtra(EXTRA_SET_WIDGET_STATE_STATUS, 8);
    int[] appWidgetIds = NormalDeviceStatusWidgetProvider.getAppWidgetIds(this);
    // A progress of 0 of 100 applies to every state other than 4, 5 and 6. It also applies to
    // those states when either progress extra is missing.
    int progressCurrent = 0;
    int progressMax = 100;
    switch (widgetState) {
      case 4:
      case 5:
      case 6: {
        if (!intent.hasExtra(EXTRA_PROGRESS_CURRENT)) {
          Log.wfmt(TAG, "onStartSetWidgetState: missing extra: %s", EXTRA_PROGRESS_CURRENT);
          // break leaves the switch with the defaults, so the state is still drawn with 0 of 100
          // progress.
          break;
        }
        if (!intent.hasExtra(EXTRA_PROGRESS_MAX)) {
          Log.wfmt(TAG, "onStartSetWidgetState: missing extra: %s", EXTRA_PROGRESS_MAX);
          break;
        }
        // Example: setWidgetState(context, 5, 30, 120) arrives here and draws state 5 at 30 of
        // 120.
        progressCurrent = intent.getIntExtra(EXTRA_PROGRESS_CURRENT, 0);
        progressMax = intent.getIntExtra(EXTRA_PROGRESS_MAX, 100);
        break;
      }
    }

    RemoteViews remoteViews = getRemoteViews();
    int checkedWidgetState = getCheckedWidgetState(widgetState);
    appWidgetUpdater.setRemoteViewsWidgetState(checkedWidgetState, progressCurrent,
        progressMax, remoteViews);
    appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
  }

  /**
   * Lets the app widget updater recompute the states 7 and 8; other states are returned as given.
   */
  private int getCheckedWidgetState(int widgetState) {
    // Example: state 9 passes through unchanged, while 7 is replaced by whatever
    // appWidgetUpdater.getWidgetState(7) returns.
    switch (widgetState) {
      case 7:
      case 8: {
        widgetState = appWidgetUpdater.getWidgetState(widgetState);
        break;
      }
      default:
        break;
    }
    return widgetState;
  }

  private RemoteViews getRemoteViews() {
    // Builds a fresh RemoteViews on every call, so each partial update carries only the changes
    // made to it.
    return new RemoteViews(getPackageName(), R.layout.normal_device_status_widget);
  }

  @Override
  public void onAppWidgetUpdated() {
    // Called when appWidgetUpdater finishes. It retries the stop that was skipped while the
    // updater was busy.
    maybeStopSelf();
  }

  /**
   * Redraws only the ids handed over by bluetoothToggle, without a fresh query, and then retries
   * stopping.
   */
  @Override
  public void onBluetoothAdapterEnabled(int[] appWidgetIds) {
    Log.vfmt(TAG, "onBluetoothAdapterEnabled: appWidgetIds=%s", Arrays.toString(appWidgetIds));
    RemoteViews remoteViews = getRemoteViews();
    appWidgetUpdater.setRemoteViews(remoteViews);
    appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
    maybeStopSelf();
  }

  private boolean isRunning() {
    // Each check is read live, so the result can change between calls as the helpers finish.
    return isSettingSyncing || bluetoothToggle.isEnablingBluetooth()
        || appWidgetUpdater.isUpdatingAppWidget();
  }

  /**
   * Stops the service as soon as no busy condition holds, and returns whether stopSelf was called.
   */
  private boolean maybeStopSelf() {
    boolean stopping;
    if (!isRunning()) {
      stopSelf();
      stopping = true;
    } else {
      stopping = false;
    }
    return stopping;
  }

  private static Intent newIntent(Context context, String action) {
    // The intent names this service directly, so the action only selects a handler inside
    // onStartCommand and needs no intent filter.
    return new Intent(context, NormalDeviceStatusWidgetService.class).setAction(action);
  }
}
