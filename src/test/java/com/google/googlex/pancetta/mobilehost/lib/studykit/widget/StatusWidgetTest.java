/*
 * Checks the device status widget through the Robolectric shadow of the app widget manager, with
 * WidgetHost added as a shadow. Widgets are bound and updated by broadcast, StartedServices runs
 * the services the app starts, and the drawn views are read back by widget id. Tests store a
 * wearable record through the Dagger graph extended by TestModule. They then either set states
 * through NormalDeviceStatusWidgetServiceController or click the widget's views, and check the
 * services, activities and text that follow. Every read comes after the main looper or the
 * services have run, because the widget is redrawn by the work they carry out.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.libraries.bluetoothle.dagger.DaggerApplication;
import com.google.common.base.Supplier;
import com.google.googlex.pancetta.mobilehost.AppUser;
import com.google.googlex.pancetta.mobilehost.Participant;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.model.MainServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.services.MainService;
import com.google.googlex.pancetta.mobilehost.host.StartedServices;
import com.google.googlex.pancetta.mobilehost.host.WidgetHost;
import com.google.googlex.pancetta.mobilehost.host.ble.Wearable;
import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController;

import dagger.Module;
import dagger.ObjectGraph;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/** The status widget: added by a host, set by the services, and its buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class StatusWidgetTest {
  private static final String WEARABLE = "F0:0D:00:00:00:01";
  /**
   * Host categories: the keyguard widget shows a clock and a time that the home widget hides.
   */
  private static final int HOME = AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN;
  private static final int KEYGUARD = AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD;

  /** The table the test fills, and the controller the services call. */
  @Module(injects = {BleDevicesTable.class, NormalDeviceStatusWidgetServiceController.class},
      complete = false, library = true)
  static class TestModule {}

  private final Application context = RuntimeEnvironment.getApplication();
  private final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
  private final StartedServices services = new StartedServices();
  /**
   * The default adapter, whose shadow the tests turn on and off.
   */
  private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
  private ObjectGraph graph;

  @Before
  public void setUp() {
    // Bluetooth starts on, so the widget shows device states instead of the request to turn
    // Bluetooth on.
    shadowOf(adapter).setEnabled(true);
    graph = ((DaggerApplication) context).getObjectGraph().plus(new TestModule());
  }

  @Test
  public void anAddedWidgetShowsNotSetUpWithoutADeviceAndTheStatusWithOne() {
    // With no device stored, the widget shows only the not-set-up text.
    addWidget(1, HOME);
    assertEquals(string(R.string.normal_device_status_widget_not_setup),
        shadowOf(shadowOf(appWidgetManager).getViewFor(1)).innerText());

    // The wearable's last upload is now, so new widgets show the normal sync text.
    addWearable(System.currentTimeMillis());
    addWidget(2, HOME);
    addWidget(3, KEYGUARD);
    assertEquals(string(R.string.normal_device_status_widget_text_sync), text(2));
    assertEquals(View.GONE, view(2, R.id.normal_device_status_widget_clock).getVisibility());
    assertEquals(string(R.string.normal_device_status_widget_text_sync), text(3));
    assertEquals(View.VISIBLE, view(3, R.id.normal_device_status_widget_clock).getVisibility());
    // The keyguard widget fills in a time next to its clock.
    TextView time = (TextView) view(3, R.id.normal_device_status_widget_time);
    assertTrue(time.getText().length() > 0);
  }

  @Test
  public void theStatesTheServicesSetShowInTurn() {
    long now = System.currentTimeMillis();
    addWearable(now);
    addWidget(1, HOME);
    NormalDeviceStatusWidgetServiceController controller =
        graph.get(NormalDeviceStatusWidgetServiceController.class);

    // Each state set here is read through shown, which runs the services before reading the text.
    controller.setWidgetStateConnecting(context);
    assertEquals(string(R.string.normal_device_status_widget_text_bluetooth_connecting), shown(1));
    // 3 of 10 appears as a visible progress bar with progress 3 and max 10.
    controller.setWidgetStateDownloading(context, 3, 10);
    assertEquals(string(R.string.normal_device_status_widget_text_bluetooth_downloading), shown(1));
    ProgressBar progressBar = (ProgressBar) view(1, R.id.normal_device_status_widget_progress_bar);
    assertEquals(View.VISIBLE, progressBar.getVisibility());
    assertEquals(3, progressBar.getProgress());
    assertEquals(10, progressBar.getMax());
    controller.setWidgetStateUploading(context, 5, 10);
    assertEquals(string(R.string.normal_device_status_widget_text_network_uploading), shown(1));
    controller.setWidgetStateUpdatingFirmware(context, 1, 2);
    assertEquals(string(R.string.normal_device_status_widget_text_updating_firmware), shown(1));

    // Sync done, given the same time as the wearable's stored upload time, shows the complete text
    // and hides the bar.
    BleDeviceRecord[] records = graph.get(BleDevicesTable.class).getAllBleDeviceRecords();
    MainServiceStatus[] statuses = {new MainServiceStatus(WEARABLE)};
    controller.setWidgetStateSyncDone(context, now, records, statuses);
    assertEquals(string(R.string.normal_device_status_widget_text_sync_complete), shown(1));
    assertEquals(View.GONE, progressBar.getVisibility());
    // The same records, given a time 25 hours later, show the sync problem text instead.
    controller.setWidgetStateSyncDone(context, now + TimeUnit.HOURS.toMillis(25), records,
        statuses);
    assertEquals(string(R.string.normal_device_status_widget_text_sync_problem), shown(1));
  }

  @Test
  public void theButtonStartsOrStopsASyncAndTheInfoButtonOpensTheInfoScreen() {
    addWearable(System.currentTimeMillis());
    addWidget(1, HOME);

    // In the idle state, the click starts MainService.
    view(1, R.id.normal_device_status_widget_click).performClick();
    Intent start = shadowOf(context).getNextStartedService();
    assertEquals(new ComponentName(context, MainService.class), start.getComponent());

    // Setting connecting and running the services redraws the widget, so the next click acts on a
    // running sync.
    graph.get(NormalDeviceStatusWidgetServiceController.class).setWidgetStateConnecting(context);
    shown(1);
    view(1, R.id.normal_device_status_widget_click).performClick();
    // That click's intent goes to NormalDeviceStatusWidgetService, which the test builds and runs
    // itself; its command stops MainService.
    Intent stop = shadowOf(context).getNextStartedService();
    Robolectric.buildService(NormalDeviceStatusWidgetService.class, stop).create()
        .startCommand(0, 1);
    assertEquals(start.getComponent(), shadowOf(context).getNextStoppedService().getComponent());

    // The info button leads to NormalDeviceStatusWidgetInfoActivity once the services have run.
    view(1, R.id.normal_device_status_widget_info_button_frame).performClick();
    services.runUntilStopped();
    Intent info = shadowOf(context).getNextStartedActivity();
    assertEquals(new ComponentName(context, NormalDeviceStatusWidgetInfoActivity.class),
        info.getComponent());
    // setup() brings the info activity to resumed, but its content arrives later, so the test
    // waits for the device name.
    final Activity activity =
        Robolectric.buildActivity(NormalDeviceStatusWidgetInfoActivity.class, info).setup().get();
    services.runUntil(new Supplier<Boolean>() {
      @Override
      public Boolean get() {
        return shadowOf(activity.getWindow().getDecorView()).innerText().contains("Wearable");
      }
    });
  }

  @Test
  public void bluetoothTurnedOffShowsAndTheButtonTurnsItOn() {
    addWearable(System.currentTimeMillis());
    addWidget(1, HOME);

    // The shadow adapter is turned off, and the state broadcast is sent by hand.
    shadowOf(adapter).setEnabled(false);
    adapterStateChanged(BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF);
    assertEquals(string(R.string.normal_device_status_widget_text_enable_bluetooth), text(1));

    // With Bluetooth off, the same click turns the adapter on; the text changes back to sync only
    // after the on broadcast.
    view(1, R.id.normal_device_status_widget_click).performClick();
    services.runUntil(new Supplier<Boolean>() {
      @Override
      public Boolean get() {
        return adapter.isEnabled();
      }
    });
    assertEquals(string(R.string.normal_device_status_widget_text_bluetooth_enabling), text(1));
    adapterStateChanged(BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON);
    assertEquals(string(R.string.normal_device_status_widget_text_sync), text(1));
  }

  @Test
  public void setupAndSignOutFromTheLauncherRedrawTheWidgetAtOnce() throws Exception {
    Participant participant = new Participant(context);
    participant.user.acceptedTosVersion = null;
    try {
      // The widget is added before setup, so it first shows not set up and can only change through
      // setup's own redraw.
      addWidget(1, HOME);
      Wearable wearable = new Wearable(WEARABLE, "Wearable");
      wearable.setDeviceInformation("Maker", "SMOKY", "SN1", "HW1", "FW2", "SW1", new byte[8]);
      AppUser appUser = new AppUser(services);
      appUser.launch();
      appUser.setUp(Participant.ACCOUNT, wearable);
      // Setup has redrawn the widget with the sync text.
      assertEquals(string(R.string.normal_device_status_widget_text_sync), shown(1));

      appUser.signOut();
      services.runUntilStopped();
      // After sign-out, the widget is back to not set up.
      assertEquals(string(R.string.normal_device_status_widget_not_setup),
          shadowOf(shadowOf(appWidgetManager).getViewFor(1)).innerText());
    } finally {
      // Stopped in finally, so that it is stopped even when an assertion fails.
      participant.stop();
    }
  }

  /** The system's broadcast of the adapter's new state, and what the app runs on it. */
  private void adapterStateChanged(int previousState, int state) {
    // Carries the previous and the new state, as the platform's broadcast does.
    context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
        .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previousState)
        .putExtra(BluetoothAdapter.EXTRA_STATE, state));
    // Idling the main looper delivers the broadcast to the receivers, and the services they start
    // then run.
    shadowOf(Looper.getMainLooper()).idle();
    services.runUntilStopped();
  }

  /** A host binds a widget of its category and the system asks the provider to draw it. */
  private void addWidget(int appWidgetId, int category) {
    Bundle options = new Bundle();
    // The category option is what makes the widget a home one or a keyguard one.
    options.putInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, category);
    appWidgetManager.bindAppWidgetId(appWidgetId,
        new ComponentName(context, NormalDeviceStatusWidgetProvider.class), options);
    // An explicit update broadcast to the provider for just this id.
    context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        .setClass(context, NormalDeviceStatusWidgetProvider.class)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId}));
    shadowOf(Looper.getMainLooper()).idle();
    services.runUntilStopped();
  }

  private void addWearable(long lastUploadedSensorSampleMillis) {
    // The last time argument is stored as the last uploaded sample time, which the widget's sync
    // text is compared against.
    graph.get(BleDevicesTable.class).insertBleDeviceRecord(new BleDeviceRecord(WEARABLE,
        "Wearable", "Maker", "SMOKY", "S1", "H1", "F1", "W1", new byte[] {1}, null, 0L, 0L,
        lastUploadedSensorSampleMillis, true));
  }

  /** What the widget shows once the services have run. */
  private String shown(int appWidgetId) {
    // Runs the services first, because states set through the controller reach the widget through
    // them.
    services.runUntilStopped();
    return text(appWidgetId);
  }

  private String string(int resId) {
    return context.getString(resId);
  }

  private String text(int appWidgetId) {
    return ((TextView) view(appWidgetId, R.id.normal_device_status_widget_text)).getText()
        .toString();
  }

  private View view(int appWidgetId, int id) {
    // getViewFor gives the view drawn from the widget's latest RemoteViews.
    return shadowOf(appWidgetManager).getViewFor(appWidgetId).findViewById(id);
  }
}
