/*
 * Exercises the app's background work under Robolectric, using the real application graph: the
 * periodic sync alarm, the boot receiver and its service, stopping a running sync, Bluetooth
 * adapter broadcasts, and sign out. setUp injects the program's tables and controller into the
 * test, so every test writes to the same database that the services read. Asynchronous work is
 * driven in two ways: the StartedServices helper runs started services until a Supplier holds or
 * all of them stop, and the main looper's shadow is idled by hand. syncAlarm picks out the alarm
 * whose PendingIntent targets MainService, which lets tests tell the sync alarm apart from any
 * other alarm.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.google.android.libraries.bluetoothle.bluetooth.service.BluetoothAdapterWrapperService;
import com.google.android.libraries.bluetoothle.dagger.DaggerApplication;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.common.base.Supplier;
import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorService;
import com.google.googlex.pancetta.mobilehost.core.host.HostSettingsTable;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.model.SensorDataFrameV0;
import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.EncryptedSensorDataFramesV0Table;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;
import com.google.googlex.pancetta.mobilehost.core.normal.sensordata.BootCompletedService;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOutFragment;
import com.google.googlex.pancetta.mobilehost.host.StartedServices;
import com.google.googlex.pancetta.mobilehost.lib.studykit.resources.R;

import dagger.Module;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/** The sync alarm, boot, stop, adapter state and sign out, through the program's graph. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
  /**
   * WEARABLE goes into the BLE devices table so a sync has a device to work on. The two monitors
   * go into the HRM table so boot has one enabled and one disabled record to choose between.
   */
  private static final String WEARABLE = "F0:0D:00:00:00:01";
  private static final String MONITOR = "F0:0D:00:00:00:02";
  private static final String OTHER_MONITOR = "F0:0D:00:00:00:03";

  @Module(injects = BackgroundServicesTest.class, complete = false, library = true)
  static class TestModule {}

  /** Stands where the main activity does: it hosts the sign out fragment and listens for OK. */
  public static class ListenerActivity extends Activity implements SignOutFragment.Listener {
    /**
     * Set only by onSignOutFragmentOk. It stays null until the OK button is clicked, and the
     * sign-out test checks it with assertSame.
     */
    SignOutFragment okFragment;

    @Override
    public void onSignOutFragmentOk(SignOutFragment signOutFragment) {
      okFragment = signOutFragment;
    }
  }

  /**
   * These fields are null until setUp runs. Afterwards they hold the graph's instances, so the
   * test shares tables and settings with the components under test.
   */
  @Inject Database database;
  @Inject MainServiceController mainServiceController;
  @Inject HostSettingsTable hostSettingsTable;
  @Inject SettingsTable settingsTable;
  @Inject BleDevicesTable bleDevicesTable;
  @Inject HrmDevicesTable hrmDevicesTable;
  @Inject SensorSamplesTable sensorSamplesTable;
  @Inject CachedSensorSamplesTable cachedSensorSamplesTable;
  @Inject EncryptedSensorDataFramesV0Table encryptedSensorDataFramesV0Table;

  private final Application context = RuntimeEnvironment.getApplication();
  /**
   * Each test gets a fresh helper, because JUnit builds a new instance of the class for each test
   * method.
   */
  private final StartedServices services = new StartedServices();
  private ShadowAlarmManager alarms;

  @Before
  public void setUp() {
    ((DaggerApplication) context).getObjectGraph().plus(new TestModule()).inject(this);
    // The shadow records alarms instead of firing them. Tests read alarms back, and fire one by
    // sending its PendingIntent themselves.
    alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
  }

  @Test
  public void scheduleArmsTheAlarmAndAStartedMainServiceArmsItAgain() throws Exception {
    mainServiceController.schedule(context);
    ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
    // The trigger time must be exactly 15 minutes after the simulated elapsed clock. The exact
    // match holds only while that clock stands still between schedule and this read.
    assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
    assertEquals(SystemClock.elapsedRealtime() + TimeUnit.MINUTES.toMillis(15),
        alarm.getTriggerAtMs());
    // getNextScheduledAlarm removes the alarm it returns from the shadow's list, so a null here
    // shows that schedule armed just one sync alarm.
    assertNull(syncAlarm());

    // Sending the PendingIntent only records a started service on the context's shadow. The test
    // therefore builds MainService itself from the recorded intent.
    alarm.operation.send();
    Intent started = shadowOf(context).getNextStartedService();
    assertEquals(MainService.class.getName(), started.getComponent().getClassName());
    ServiceController<MainService> mainService =
        Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
    // While it runs, the started service has put a sync alarm back in place, so the schedule
    // outlives the alarm that fired.
    assertNotNull(syncAlarm());
    // ends the run here, so that none of it goes on into the next test
    mainService.destroy();
  }

  @Test
  public void bootArmsTheAlarmAndResumesRecordingOfEnabledMonitors() {
    hostSettingsTable.setAccountName("participant@example.com");
    // Only the enabled monitor should resume. Inserting a disabled second record lets the test
    // prove that exactly one LiveSensorService start happens.
    hrmDevicesTable.insertBleDeviceRecord(newRecord(MONITOR, true));
    hrmDevicesTable.insertBleDeviceRecord(newRecord(OTHER_MONITOR, false));

    bootAndRunBootCompletedService();

    assertNotNull(syncAlarm());
    // The boot service's own intent was already taken from the queue by the helper, so the next
    // start recorded must be the live sensor service for MONITOR.
    Intent live = shadowOf(context).getNextStartedService();
    assertEquals(LiveSensorService.class.getName(), live.getComponent().getClassName());
    assertEquals(MONITOR, live.getStringExtra("deviceAddress"));
    // An empty queue shows that the disabled OTHER_MONITOR got no start.
    assertNull(shadowOf(context).getNextStartedService());
  }

  @Test
  public void bootWithoutAnAccountStartsNothing() {
    // There is an enabled monitor but no stored account name; boot must then neither arm the alarm
    // nor start recording.
    hrmDevicesTable.insertBleDeviceRecord(newRecord(MONITOR, true));

    bootAndRunBootCompletedService();

    assertNull(syncAlarm());
    assertNull(shadowOf(context).getNextStartedService());
  }

  @Test
  public void stopServiceStopsARunningSyncAndKeepsTheSchedule() {
    startSync();

    mainServiceController.stopService(context);
    // runUntilStopped keeps running the started services until none is left running.
    services.runUntilStopped();

    assertNull(services.get(MainService.class));
    // Stopping the service cancels only the current sync; the alarm for the next one must remain.
    assertNotNull(syncAlarm());
  }

  @Test
  public void adapterStateChangesReachTheAdapterWrapperTheAppStarted() {
    // The wrapper has to be running before the broadcast is sent, so this also checks that the app
    // started it by itself.
    assertNotNull(services.get(BluetoothAdapterWrapperService.class));
    context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
        .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_ON)
        .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
    // Robolectric delivers the broadcast only when the main looper is idled.
    shadowOf(Looper.getMainLooper()).idle();

    boolean told = false;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BluetoothAdapterWrapper")) {
      // 11 and 12 are the platform values of STATE_TURNING_ON and STATE_ON, so this line shows
      // that both extras reached the wrapper. The scan ORs over every entry because the tag may
      // log other lines too.
      told |= item.msg.equals("onAdapterStateChange: previousState=11 state=12");
    }
    assertTrue(told);
  }

  @Test
  public void signOutClearsAccountDataAndAlarmAndOkReachesTheListener() {
    hostSettingsTable.setAccountName("participant@example.com");
    settingsTable.setUserRegistered(true);
    // Fills every account-bound table: an HRM device, two samples, a cached weight sample, and an
    // encrypted frame. startSync then adds the wearable to BleDevices and leaves a sync running,
    // so sign out has both data and a live service to clear.
    hrmDevicesTable.insertBleDeviceRecord(newRecord(MONITOR, true));
    sensorSamplesTable.insertSensorSamples(new SensorSample(1000L, MONITOR, 'B', 0x2A37, 61),
        SensorSamplesTable.createWeightSample(2000L, 70500, 1));
    cachedSensorSamplesTable.upsertSensorSample(
        SensorSamplesTable.createWeightSample(2000L, 70500, 1));
    encryptedSensorDataFramesV0Table.insertSensorDataFrame(
        1000L, new SensorDataFrameV0(WEARABLE, new byte[] {1, 2}));
    startSync();

    final ListenerActivity activity =
        Robolectric.buildActivity(ListenerActivity.class).setup().get();
    SignOutFragment fragment = SignOutFragment.newInstance("Study");
    fragment.setListener(activity);
    activity.getFragmentManager().beginTransaction()
        .add(android.R.id.content, fragment, "SignOutFragment").commit();
    // The wait ends once the OK button exists and is shown. The assertions below treat that moment
    // as the end of sign out.
    services.runUntil(new Supplier<Boolean>() {
      @Override
      public Boolean get() {
        return activity.findViewById(R.id.normal_sign_out_ok_button) != null
            && activity.findViewById(R.id.normal_sign_out_ok_button).isShown();
      }
    });

    assertNull(services.get(MainService.class));
    assertNull(syncAlarm());
    assertEquals("", hostSettingsTable.getAccountName());
    assertFalse(settingsTable.isUserRegistered());
    // Each listed table must be empty. The table name is passed as the assertion message, so a
    // failure names the table.
    SQLiteDatabase db = database.open();
    for (String table : new String[] {"BleDevices", "HrmDevices", "SensorSamples",
        "CachedSensorSamples", "EncryptedSensorDataFramesV0"}) {
      assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
    }
    assertEquals(View.GONE,
        activity.findViewById(R.id.normal_sign_out_progress_frame).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.normal_sign_out_text).getVisibility());

    // The click has to reach the listener that was set before the fragment was added, and pass
    // back that same fragment.
    activity.findViewById(R.id.normal_sign_out_ok_button).performClick();
    assertSame(fragment, activity.okFragment);
  }

  /** Starts a sync of the wearable and runs it until the wearable's check has started. */
  private void startSync() {
    // The wait stops as soon as BleDevicesTableCheckService appears. MainService is still running
    // at that point, so callers can stop it or sign out against it.
    bleDevicesTable.insertBleDeviceRecord(newRecord(WEARABLE, true));
    mainServiceController.startService(context);
    services.runUntil(new Supplier<Boolean>() {
      @Override
      public Boolean get() {
        return services.get(BleDevicesTableCheckService.class) != null;
      }
    });
  }

  /** Boot as the system does it: the broadcast to the manifest's receiver, then the service. */
  private void bootAndRunBootCompletedService() {
    context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    // Idling delivers the broadcast to the receiver, which records a start of BootCompletedService
    // rather than running it.
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(context).getNextStartedService();
    assertEquals(BootCompletedService.class.getName(), started.getComponent().getClassName());
    BootCompletedService service =
        Robolectric.buildService(BootCompletedService.class, started).create().startCommand(0, 1)
            .get();
    // The loop has a 10 second wall-clock limit. It idles the main looper until the service stops
    // itself, and fails at the deadline instead of hanging the run.
    long deadline = System.currentTimeMillis() + 10000;
    while (!shadowOf(service).isStoppedBySelf()) {
      assertFalse(System.currentTimeMillis() > deadline);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** The alarm that starts the next sync, or null. */
  private ScheduledAlarm syncAlarm() {
    // Matches on the component class of the intent saved inside each PendingIntent and returns the
    // first match. Alarms aimed at anything else are skipped.
    for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
      if (MainService.class.getName().equals(
          shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
        return alarm;
      }
    }
    return null;
  }

  /**
   * Only the address and the enabled flag vary between tests; every other field is fixed.
   */
  private static BleDeviceRecord newRecord(String deviceAddress, boolean enabled) {
    return new BleDeviceRecord(deviceAddress, "Device", "Maker", "SMOKY", "S1", "H1", "F1", "W1",
        new byte[] {1}, null, 0L, 0L, 0L, enabled);
  }
}
