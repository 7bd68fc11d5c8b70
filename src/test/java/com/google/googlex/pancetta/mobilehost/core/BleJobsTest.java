/*
 * Tests the program's Bluetooth jobs. Each test seeds the device tables through an object graph
 * extended from the application's, starts one service through its static start method, and lets
 * StartedServices run until the services stop. It then checks the Wearable object and the tables.
 * setUp enables the default adapter and gives the Wearable device information with firmware FW2,
 * which the tests compare against. The pairing test instead adds SetupPairFragment to a bare
 * activity and has the devices advertise.
 */
package com.google.googlex.pancetta.mobilehost.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.libraries.bluetoothle.dagger.DaggerApplication;
import com.google.googlex.pancetta.mobilehost.core.blefileservice.FirmwareService;
import com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.model.DiscoveredBleDevice;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.EncryptedSensorDataFramesV0Table;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorDataFramesV0TableCursor;
import com.google.googlex.pancetta.mobilehost.core.normal.sensordata.SensorDataService;
import com.google.googlex.pancetta.mobilehost.core.normal.services.BleDevicesTableCheckService;
import com.google.googlex.pancetta.mobilehost.host.StartedServices;
import com.google.googlex.pancetta.mobilehost.host.ble.HeartRateMonitor;
import com.google.googlex.pancetta.mobilehost.host.ble.Wearable;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.R;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairAdapter;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairFragment;

import dagger.Module;
import dagger.ObjectGraph;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The jobs that talk to the wearable, each from its service's start, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BleJobsTest {
  private static final String WEARABLE = "F0:0D:00:00:00:01";
  private static final String MONITOR = "F0:0D:00:00:00:02";

  /** The program's tables, which the test fills and reads. */
  @Module(injects = {BleDevicesTable.class, EncryptedSensorDataFramesV0Table.class},
      complete = false, library = true)
  static class TablesModule {}

  private final Application context = RuntimeEnvironment.getApplication();
  private final StartedServices services = new StartedServices();
  private ObjectGraph graph;
  private Wearable wearable;

  @Before
  public void setUp() {
    // Adding the module lets graph.get build the listed tables from the application graph's
    // bindings; the tests read what the services wrote through them.
    graph = ((DaggerApplication) context).getObjectGraph().plus(new TablesModule());
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    wearable = new Wearable(WEARABLE, "Wearable");
    // Its firmware revision FW2 is what the check test expects the stored record to take on.
    wearable.setDeviceInformation("Maker", "SMOKY", "SN1", "HW1", "FW2", "SW1", new byte[8]);
  }

  /**
   * Builds an enabled record for the wearable's address with the same device information except
   * firmwareRevision, stores it, and returns it for callers that pass it on.
   */
  private BleDeviceRecord addWearableRecord(String firmwareRevision) {
    BleDeviceRecord record = BleDeviceRecord.enabledFromDiscoveredBleDevice(
        new DiscoveredBleDevice(WEARABLE, "Wearable", "Maker", "SMOKY", "SN1", "HW1",
            firmwareRevision, "SW1", new byte[8]));
    graph.get(BleDevicesTable.class).insertBleDeviceRecord(record);
    return record;
  }

  @Test
  public void checkUpdatesTheRecordWhoseDeviceInformationChanged() {
    // The stored record says FW1 while the Wearable reports FW2, so the check has to rewrite it.
    BleDevicesTableCheckService.startCheck(context, addWearableRecord("FW1"));
    services.runUntilStopped();
    assertEquals("FW2",
        graph.get(BleDevicesTable.class).getBleDeviceRecord(WEARABLE).getFirmwareRevision());
  }

  @Test
  public void readStoresTheWearablesFramesAndConsumesThem() {
    addWearableRecord("FW2");
    wearable.addFrame(1_500_000_000_000L, new byte[] {1, 2, 3});
    // This frame is 60,120 ms after the first; the last-downloaded time asserted below equals this
    // timestamp, so it comes from the newest frame read.
    wearable.addFrame(1_500_000_060_120L, new byte[] {4, 5});
    SensorDataService.startRead(context, WEARABLE);
    services.runUntilStopped();

    assertEquals(0, wearable.getFrameCount());
    SensorDataFramesV0TableCursor frames =
        graph.get(EncryptedSensorDataFramesV0Table.class).getSensorDataFramesV0Cursor(10);
    assertEquals(2, frames.getCount());
    // The last row holds {4, 5}, so frames are stored in the order they were read.
    frames.moveToLast();
    assertArrayEquals(new byte[] {4, 5}, frames.getSensorDataFrameV0().getFrameBytes());
    frames.close();
    assertEquals(1_500_000_060_120L, graph.get(BleDevicesTable.class).getBleDeviceRecord(WEARABLE)
        .getLastDownloadedSensorSampleMillis());
  }

  @Test
  public void setTimeGivesTheWearableThePhonesTimeAndZone() {
    TimeZone zone = TimeZone.getDefault();
    // That zone has a standard offset of +5:30, which is 330 minutes, and no daylight saving,
    // which gives the two values asserted below.
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    try {
      BleTimeService.setTime(context, WEARABLE);
      services.runUntilStopped();
    } finally {
      // Restored in finally so a failing job cannot leave later tests in the wrong zone.
      TimeZone.setDefault(zone);
    }
    // The Wearable's clock must end up within 10 seconds of the phone's.
    assertTrue(Math.abs(wearable.getCurrentTimeMillis() - System.currentTimeMillis()) < 10000);
    assertEquals(330, (int) wearable.getStandardOffsetMinutes());
    assertEquals(0, (int) wearable.getDstOffsetMinutes());
  }

  @Test
  public void firmwareIsWrittenInChunksAndCommitted() {
    byte[] image = new byte[40];
    for (int i = 0; i < image.length; i++) {
      // Each byte equals its index, so a dropped, repeated or reordered chunk makes the comparison
      // below fail.
      image[i] = (byte) i;
    }
    FirmwareService.startWriteFirmware(context, WEARABLE, image);
    services.runUntilStopped();
    assertArrayEquals(image, wearable.getFirmware());
    assertTrue(wearable.isFirmwareCommitted());
  }

  @Test
  public void pairingScanListsTheWearableAndTheHeartRateMonitor() {
    HeartRateMonitor monitor = new HeartRateMonitor(MONITOR, "Monitor", 1);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    SetupPairFragment fragment = SetupPairFragment.newInstance(new String[0], false,
        BluetoothDevice.DEVICE_TYPE_LE);
    activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    // Idling runs the commit so the fragment's view exists before the devices advertise.
    shadowOf(Looper.getMainLooper()).idle();

    wearable.advertise(-50);
    monitor.advertise(-60);
    // Advances the main looper by one second so scan results reach the list.
    shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

    ListView list = (ListView) fragment.getView().findViewById(R.id.normal_setup_pair_listview);
    SetupPairAdapter adapter = (SetupPairAdapter) list.getAdapter();
    assertEquals(2, adapter.getCount());
    // The monitor comes first even though it advertised second and with the weaker signal, -60
    // against -50.
    assertEquals(MONITOR, adapter.getBtScanRecordAtPosition(0).getDeviceAddress());
    assertEquals(WEARABLE, adapter.getBtScanRecordAtPosition(1).getDeviceAddress());
  }
}
