/*
 * Robolectric tests for the profile list screen, starting from a stored account with one wearable
 * and one heart-rate monitor already in the tables. setUp builds the activity and waits until six
 * rows appear: weight at position 1, blood pressure at 2, wearable at 4 and monitor at 5. Each
 * test drives the screen through clicks and menu items, then checks the tables, the rows or the
 * participant's uploads. StartedServices runs the app's services, while idle, idleUntil and settle
 * only run the main looper and background tasks. Tests that sync or record must call runUntil or
 * runUntilStopped first, or the services never run.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.libraries.bluetoothle.dagger.DaggerApplication;
import com.google.common.base.Supplier;
import com.google.common.util.concurrent.Uninterruptibles;
import com.google.googlex.pancetta.mobilehost.AppUser;
import com.google.googlex.pancetta.mobilehost.Participant;
import com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.model.FirmwareServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.model.SensorDataFrameV0;
import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.EncryptedSensorDataFramesV0Table;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorDataFramesV0TableCursor;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTableCursor;
import com.google.googlex.pancetta.mobilehost.core.normal.model.MainServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorDataServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorPostServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostService;
import com.google.googlex.pancetta.mobilehost.host.StartedServices;
import com.google.googlex.pancetta.mobilehost.host.ble.HeartRateMonitor;
import com.google.googlex.pancetta.mobilehost.host.ble.Wearable;
import com.google.googlex.pancetta.mobilehost.host.server.SensorServer;
import com.google.googlex.pancetta.mobilehost.lib.studykit.activity.NormalActivity;

import dagger.Module;
import dagger.ObjectGraph;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The Profile screen and manual entry, from the program's start with a stored account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ProfileTest {
  /**
   * Addresses of the two devices stored in setUp; the wearable shows in row 4 and the monitor in
   * row 5.
   */
  private static final String WEARABLE = "F0:0D:00:00:00:01";
  private static final String MONITOR = "F0:0D:00:00:00:02";

  /** The program's tables, which the test fills and reads. */
  @Module(injects = {HostConfiguration.class, BleDevicesTable.class, HrmDevicesTable.class,
      SensorSamplesTable.class, CachedSensorSamplesTable.class,
      EncryptedSensorDataFramesV0Table.class},
      complete = false, library = true)
  static class TablesModule {}

  private final Application context = RuntimeEnvironment.getApplication();
  /**
   * Runs the services the app starts; nothing in the background service path moves unless a test
   * calls runUntil or runUntilStopped.
   */
  private final StartedServices services = new StartedServices();
  private Participant participant;
  private ObjectGraph graph;
  private ActivityController<NormalActivity> controller;
  private NormalActivity activity;

  @Before
  public void setUp() throws Exception {
    participant = new Participant(context);
    // Adds TablesModule to the application's graph so the test can reach the same table objects
    // the app uses.
    graph = ((DaggerApplication) context).getObjectGraph().plus(new TablesModule());
    // The account and both device records are stored before the activity is built, so it opens
    // straight on the profile list with both devices. The wearable is stored enabled and the
    // monitor disabled.
    graph.get(HostConfiguration.class).setAccountName(Participant.ACCOUNT);
    graph.get(BleDevicesTable.class).insertBleDeviceRecord(record(WEARABLE, "SMOKY", true));
    graph.get(HrmDevicesTable.class).insertBleDeviceRecord(record(MONITOR, "HRM", false));
    controller = Robolectric.buildActivity(NormalActivity.class).setup();
    activity = controller.get();
    // Six rows means the list has loaded: the two devices take positions 4 and 5.
    services.runUntil(rowsShown(6));
    // the list asks the main service for its status and reloads the devices on the answer
    services.runUntilStopped();
    // Waits for background tasks left behind by the reload, so tests start from a quiet screen.
    settle();
  }

  @After
  public void tearDown() {
    // the app's local broadcasts outlive the test: the next test must not reach this activity
    controller.pause().stop().destroy();
    participant.stop();
  }

  /**
   * The inputs index by unit: 154 lb gives 69853 g, 70.5 kg gives 70500 g, and 11 st in the stone
   * field plus 3 lb in the default field is 157 lb, which gives 71214 g. Each sample's extra data
   * is the spinner position, 0, 1 or 2. The cache holds only the latest weight, while the samples
   * table keeps all three in save order. The list row shows the last save in stones.
   */
  @Test
  public void savedWeightInEachUnitIsStoredAndCachedInGramsAndAnUploadStarts() {
    // pounds, kilograms, stones and pounds; no service runs: a main service stopping would stop
    // the upload too
    String[][] inputs = {{"154", ""}, {"70.5", ""}, {"3", "11"}};
    List<List<Long>> gramsAndUnits = Arrays.asList(Arrays.asList(69853L, 0L),
        Arrays.asList(70500L, 1L), Arrays.asList(71214L, 2L));
    for (final int unit : new int[] {0, 1, 2}) {
      saveWeight(unit, inputs[unit][0], inputs[unit][1], 6);
      assertEquals(gramsAndUnits.get(unit),
          valueAndExtra(graph.get(CachedSensorSamplesTable.class).getWeight()));
    }
    assertEquals(gramsAndUnits, storedSamples());
    assertEquals(SensorPostService.class.getName(),
        shadowOf(context).peekNextStartedService().getComponent().getClassName());
    settle();
    assertEquals("11 st 3 lb", text(row(1), R.id.profile_listitem_text2));
  }

  @Test
  public void outOfRangeBloodPressureIsRefusedByTheFilter() {
    // Row 2 opens the blood-pressure entry.
    row(2).performClick();
    idle();
    EditText systolic = (EditText) activity.findViewById(R.id.blood_pressure_systolic_input);
    systolic.append("27");
    // Appending 1 would make 271, which the filter drops, leaving 27; appending 0 gives 270, which
    // it keeps.
    systolic.append("1");
    assertEquals("27", systolic.getText().toString());
    systolic.append("0");
    assertEquals("270", systolic.getText().toString());
  }

  @Test
  public void deletingADeviceRemovesItAndItsRowsAndRefreshesTheList() {
    // A stored frame for the wearable, so the test can check the delete also clears its rows in
    // other tables.
    graph.get(EncryptedSensorDataFramesV0Table.class).insertSensorDataFrame(
        1_500_000_000_000L, new SensorDataFrameV0(WEARABLE, new byte[] {1}));

    delete(4);
    // One fewer row shows the list reloaded after the delete.
    services.runUntil(rowsShown(5));

    assertNull(graph.get(BleDevicesTable.class).getBleDeviceRecord(WEARABLE));
    SensorDataFramesV0TableCursor frames =
        graph.get(EncryptedSensorDataFramesV0Table.class).getSensorDataFramesV0Cursor(10);
    assertEquals(0, frames.getCount());
    frames.close();
    // Row 4 now holds the monitor, which moved up into the deleted wearable's place.
    assertEquals(MONITOR, ((DeviceViewHolder) row(4).getTag()).getDeviceAddress());
  }

  @Test
  public void hrmSwitchFlipsEnabledAndStartsOrStopsLiveSensorService() {
    // Leaves the monitor switched on, recording and enabled in its table.
    HeartRateMonitor monitor = recordHeartRate();
    assertTrue(graph.get(HrmDevicesTable.class).getBleDeviceRecord(MONITOR).isEnabled());

    ((Switch) row(5).findViewById(R.id.profile_listitem_icon_switch)).setChecked(false);
    // Lets the service react to the switch before the connection and the stored flag are checked.
    services.runUntilStopped();
    assertFalse(monitor.isConnected());
    assertFalse(graph.get(HrmDevicesTable.class).getBleDeviceRecord(MONITOR).isEnabled());
  }

  @Test
  public void syncNowRunsMainServiceAndTheRowShowsTheSync() {
    // A wearable with one frame from a minute ago; after the sync the participant's user holds
    // exactly that frame.
    Wearable wearable = new Wearable(WEARABLE, "Wearable");
    wearable.setDeviceInformation("Maker", "SMOKY", "S1", "H1", "F1", "W1", new byte[8]);
    wearable.addFrame(System.currentTimeMillis() - 60000, new byte[] {1, 2, 3});
    syncNow();
    assertEquals(1, participant.user.frames.size());
    assertEquals("Synced", text(row(4), R.id.profile_listitem_text2));
  }

  @Test
  public void syncNowWithNothingNewOnTheWearableEndsTheSync() {
    Wearable wearable = new Wearable(WEARABLE, "Wearable");
    wearable.setDeviceInformation("Maker", "SMOKY", "S1", "H1", "F1", "W1", new byte[8]);
    // The wearable has device information but no frames.
    syncNow();
    // the row is back to its stored state: the sync button, and no status stored
    assertEquals(View.VISIBLE,
        row(4).findViewById(R.id.profile_listitem_icon_button).getVisibility());
    assertEquals("No data yet", text(row(4), R.id.profile_listitem_text2));
  }

  @Test
  public void theSyncBarShowsEachStepsProgressPastTheDefaultMaximumOf100() {
    // Each status replaces the last one shown. All three expected values exceed a ProgressBar's
    // default maximum of 100, so the bar must take its maximum from each step: 500 for the read,
    // 1024 of 4096 for the firmware write, and 10000 for the post.
    long now = System.currentTimeMillis();
    MainServiceStatus status = new MainServiceStatus(WEARABLE);
    SensorDataServiceStatus read = new SensorDataServiceStatus(WEARABLE);
    read.onSensorSample(now - 1000000);
    read.onSensorSample(now - 500000);
    status.setSensorDataServiceStatus(read);
    assertEquals(500, shownProgress(status));
    FirmwareServiceStatus firmware = FirmwareServiceStatus.createForWrite(WEARABLE, 4096);
    firmware.incrementOffset(1024);
    status.setFirmwareServiceStatus(firmware);
    assertEquals(1024, shownProgress(status));
    SensorPostServiceStatus post = new SensorPostServiceStatus(WEARABLE, now - 20000000);
    post.setLastSensorSampleTimeMillis(now - 10000000);
    status.setSensorPostServiceStatus(post);
    assertEquals(10000, shownProgress(status));
  }

  @Test
  public void aMonitorDeletedWhileRecordingLeavesTheNextEntryUploading() {
    new Wearable(WEARABLE, "Wearable").setDeviceInformation(
        "Maker", "SMOKY", "S1", "H1", "F1", "W1", new byte[8]);
    recordHeartRate();
    // Deletes the monitor at row 5 while it is still recording.
    delete(5);
    // the recording ends, and with it the monitor's last readings
    services.runUntilStopped();
    // Five rows are expected now that the monitor is gone; the upload must hold the weight alone,
    // with none of the monitor's 72 bpm readings.
    saveWeight(1, "70.5", "", 5);
    syncNow();
    assertEquals(Arrays.asList(70500L), Participant.uploadedValues(participant.user));
  }

  @Test
  public void signingOutWhileAMonitorRecordsLeavesNothingForTheNextParticipant() {
    recordHeartRate();
    // Adds a second account on the server side; its user later receives the uploads.
    SensorServer.User next = participant.addAccount(context, "next@example.com");
    AppUser appUser = new AppUser(services);
    appUser.controller = controller;
    appUser.signOut();
    services.runUntilStopped();
    Wearable wearable = new Wearable("F0:0D:00:00:00:03", "Wearable");
    wearable.setDeviceInformation("Maker", "SMOKY", "S2", "H1", "F1", "W1", new byte[8]);
    // Sets up the next participant with a wearable at a third address; the list then shows five
    // rows again, one device fewer.
    appUser.setUp("next@example.com", wearable);
    services.runUntilStopped();
    saveWeight(1, "80", "", 5);
    syncNow();
    assertEquals(Arrays.asList(80000L), Participant.uploadedValues(next));
    // The monitor kept recording through the sign-out, yet only the new weight reaches the next
    // account, and the samples table ends empty.
    assertEquals(Arrays.asList(), storedSamples());
  }

  private static BleDeviceRecord record(String deviceAddress, String modelNumber,
      boolean enabled) {
    // Only the address, model number and enabled flag vary between the two stored devices.
    return new BleDeviceRecord(deviceAddress, "Device", "Maker", modelNumber, "S1", "H1", "F1",
        "W1", new byte[8], null, Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE, enabled);
  }

  /** Switches the monitor's recording on and waits until its row shows a measured rate. */
  private HeartRateMonitor recordHeartRate() {
    // A simulated monitor at MONITOR; the switch on row 5 makes the app connect to it and enable
    // notifications.
    final HeartRateMonitor monitor = new HeartRateMonitor(MONITOR, "Monitor", 1);
    ((Switch) row(5).findViewById(R.id.profile_listitem_icon_switch)).setChecked(true);
    services.runUntil(new Supplier<Boolean>() {
      @Override public Boolean get() {
        return monitor.isNotifying();
      }
    });
    // A reading is only sent once notifications are on, so this step must follow the first wait.
    monitor.measure(72);
    services.runUntil(new Supplier<Boolean>() {
      @Override public Boolean get() {
        return "72 bpm".equals(text(row(5), R.id.profile_listitem_text2));
      }
    });
    return monitor;
  }

  /** Lets the services run out, then taps Sync now and waits until the sync has ended. */
  private void syncNow() {
    // Earlier service work must end first, or runUntilStopped after the click could return on that
    // work instead of the sync.
    services.runUntilStopped();
    shadowOf(activity).clickMenuItem(R.id.profile_menu_sync);
    services.runUntilStopped();
    settle();
  }

  /** Hands the profile the status that a running sync sends, and reads the wearable's bar. */
  private int shownProgress(MainServiceStatus status) {
    // Uses the same action and extras as a running sync: the running flag and an array holding the
    // one status. LocalBroadcastManager delivers on the main looper, so idle must run before the
    // bar is read.
    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
        "com.google.googlex.pancetta.mobilehost.core.normal.services.MainService.ACTION_ON_GET_STATUS")
        .putExtra("running", true).putExtra("status", new MainServiceStatus[] {status}));
    idle();
    return ((ProgressBar) row(4).findViewById(R.id.profile_listitem_progressbar)).getProgress();
  }

  /** Deletes the device at the position through the selection's menu, confirmed. */
  private void delete(int position) {
    // A long click selects the row and shows the selection's menu, which holds the delete item.
    row(position).performLongClick();
    activity.findViewById(R.id.profile_menu_delete).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog())
        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }

  /**
   * Enters a weight in the unit at that position of the spinner and saves it, back on the
   * profile with its rows.
   */
  private void saveWeight(int unit, String input, String stoneInput, int rows) {
    row(1).findViewById(R.id.profile_listitem_icon_button).performClick();
    // the entry shows its unit once it has loaded the last weight, which it would put over ours
    idleUntil(new Supplier<Boolean>() {
      @Override public Boolean get() {
        TextView unitLabel = (TextView) activity.findViewById(R.id.body_weight_unit_default);
        return unitLabel != null && unitLabel.length() > 0;
      }
    });
    ((Spinner) activity.findViewById(R.id.body_weight_unit_spinner)).setSelection(unit);
    // Lets the spinner's selection reach its listener, so the fields match the new unit before
    // text is entered.
    idle();
    ((EditText) activity.findViewById(R.id.body_weight_input_stone)).setText(stoneInput);
    ((EditText) activity.findViewById(R.id.body_weight_input_default)).setText(input);
    // Saving returns to the profile; waiting for the row count confirms the list is shown again
    // with that many rows.
    shadowOf(activity).clickMenuItem(R.id.manual_entry_save);
    idleUntil(rowsShown(rows));
  }

  private void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper, and no service, until done holds. */
  private static void idleUntil(Supplier<Boolean> done) {
    // A fixed 30 second limit fails the test with "timed out" instead of hanging it.
    long deadline = System.currentTimeMillis() + 30000;
    while (!done.get()) {
      assertTrue("timed out", System.currentTimeMillis() < deadline);
      // Advances the main looper's clock by 10 ms; the 1 ms sleep then gives background threads
      // real time to finish.
      shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
      Uninterruptibles.sleepUninterruptibly(1, TimeUnit.MILLISECONDS);
    }
  }

  /** Runs until the app's background tasks queued so far have handed back their results. */
  private static void settle() {
    final boolean[] done = new boolean[1];
    // AsyncTask.execute runs tasks one after another, so this empty task's result comes only after
    // every task queued before it. onPostExecute runs on the main looper, which idleUntil keeps
    // running.
    new AsyncTask<Void, Void, Void>() {
      @Override protected Void doInBackground(Void... params) {
        return null;
      }

      @Override protected void onPostExecute(Void result) {
        done[0] = true;
      }
    }.execute();
    idleUntil(new Supplier<Boolean>() {
      @Override public Boolean get() {
        return done[0];
      }
    });
  }

  /** Does the profile list show this many rows? */
  private Supplier<Boolean> rowsShown(final int rows) {
    return new Supplier<Boolean>() {
      @Override public Boolean get() {
        // It counts laid-out children, which matches the row count only while every row fits on
        // the tall screen set in Config.
        return list() != null && list().getChildCount() == rows;
      }
    };
  }

  /** The profile list, or null while another screen is shown. */
  private ListView list() {
    View shown = ((ViewGroup) activity.findViewById(R.id.normal_activity_frame)).getChildAt(0);
    return shown instanceof ListView ? (ListView) shown : null;
  }

  private View row(int position) {
    // The list holds children only for laid-out rows, so the adapter position is shifted by the
    // first visible position to get the child index.
    return list().getChildAt(position - list().getFirstVisiblePosition());
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  private List<List<Long>> storedSamples() {
    List<List<Long>> samples = new ArrayList<>();
    SensorSamplesTableCursor cursor =
        graph.get(SensorSamplesTable.class).getSensorSamplesCursor(100);
    while (cursor.moveToNext()) {
      samples.add(valueAndExtra(cursor.getSensorSample()));
    }
    cursor.close();
    return samples;
  }

  private static List<Long> valueAndExtra(SensorSample sample) {
    // For saved weights this is the value in grams and the spinner position of the unit.
    return Arrays.asList(sample.getPresentedLongValue(), sample.getExtraData());
  }
}
