/*
 * Tests upload and live recording end to end. A Participant gives each test a server user, and
 * setUp stores the account name and device records for the wearable and the heart rate monitor.
 * Each test fills the frame and sample tables, starts SensorPostService or LiveSensorService, and
 * drives started services until they stop. The checks then compare what the server user received,
 * frames and uploaded values, against what is left in the tables and the notifications posted.
 * tearDown stops the Participant after every test.
 */
package com.google.googlex.pancetta.mobilehost.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.libraries.bluetoothle.dagger.DaggerApplication;
import com.google.api.client.util.Base64;
import com.google.api.services.pancetta.model.EncryptedSensorDataFrameV0;
import com.google.common.base.Supplier;
import com.google.googlex.pancetta.mobilehost.Participant;
import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorService;
import com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.model.SensorDataFrameV0;
import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.EncryptedSensorDataFramesV0Table;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorDataFramesV0TableCursor;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTableCursor;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostService;
import com.google.googlex.pancetta.mobilehost.host.StartedServices;
import com.google.googlex.pancetta.mobilehost.host.ble.HeartRateMonitor;
import com.google.googlex.pancetta.mobilehost.host.server.SensorServer;

import dagger.Module;
import dagger.ObjectGraph;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.List;

/** Upload of stored data, and live heart rate recording, from their services' starts. */
@RunWith(RobolectricTestRunner.class)
public class RecordAndUploadTest {
  private static final String WEARABLE = "F0:0D:00:00:00:01";
  private static final String MONITOR = "F0:0D:00:00:00:02";

  /** The program's tables, which the test fills and reads. */
  @Module(injects = {HostConfiguration.class, BleDevicesTable.class, HrmDevicesTable.class,
      EncryptedSensorDataFramesV0Table.class, SensorSamplesTable.class},
      complete = false, library = true)
  static class TablesModule {}

  private final Application context = RuntimeEnvironment.getApplication();
  private final StartedServices services = new StartedServices();
  private Participant participant;
  private SensorServer.User user;
  private ObjectGraph graph;

  @Before
  public void setUp() throws Exception {
    participant = new Participant(context);
    // What the server received for this participant is read from this user's frames, streams and
    // fields.
    user = participant.user;
    graph = ((DaggerApplication) context).getObjectGraph().plus(new TablesModule());
    // Sets the account the program acts for to the participant's account.
    graph.get(HostConfiguration.class).setAccountName(Participant.ACCOUNT);
    graph.get(BleDevicesTable.class).insertBleDeviceRecord(record(WEARABLE, "SMOKY"));
    graph.get(HrmDevicesTable.class).insertBleDeviceRecord(record(MONITOR, "HRM"));
  }

  @After
  public void tearDown() {
    participant.stop();
  }

  @Test
  public void uploadSendsTheStoredFramesAndSamplesAndEmptiesTheTables() {
    storeFrames(new byte[] {1, 2, 3}, new byte[] {4, 5});
    // One weight, one blood pressure and one 'B' sample; the server reports one value each: 70500,
    // the systolic 120, and 61.
    graph.get(SensorSamplesTable.class).insertSensorSamples(
        SensorSamplesTable.createWeightSample(1000L, 70500, 1),
        SensorSamplesTable.createBloodPressureSample(2000L, 120, 80),
        new SensorSample(3000L, MONITOR, 'B', 0x2A37, 61, 1));

    SensorPostService.startRead(context);
    services.runUntilStopped();

    // Both stored frames go up in one upload for the wearable, in insertion order.
    assertEquals(1, user.frames.size());
    assertEquals(WEARABLE, user.frames.get(0).getBluetoothAddress());
    List<EncryptedSensorDataFrameV0> frames = user.frames.get(0).getEncryptedSensorDataFrames();
    assertEquals(2, frames.size());
    assertArrayEquals(new byte[] {1, 2, 3}, bytes(frames.get(0)));
    assertArrayEquals(new byte[] {4, 5}, bytes(frames.get(1)));
    assertEquals(Arrays.asList(70500L, 120L, 61L), Participant.uploadedValues(user));
    assertEquals(0, frameCount());
    assertEquals(0, sampleCount());
    // The second frame was stored at 1_500_000_000_000 + 60_000, so the last uploaded time is the
    // newest uploaded frame's timestamp.
    assertEquals(1_500_000_060_000L, graph.get(BleDevicesTable.class)
        .getBleDeviceRecord(WEARABLE).getLastUploadedSensorSampleMillis());
  }

  @Test
  public void framesRefusedAsBadDataAreDroppedAndTheSamplesStillGoUp() {
    // A single empty frame, which the server refuses; it is deleted rather than kept for retry,
    // while the weight sample still goes up.
    storeFrames(new byte[0]);
    graph.get(SensorSamplesTable.class).insertSensorSamples(
        SensorSamplesTable.createWeightSample(1000L, 70500, 1));

    SensorPostService.startRead(context);
    services.runUntilStopped();

    assertTrue(user.frames.isEmpty());
    assertEquals(0, frameCount());
    assertEquals(Arrays.asList(70500L), Participant.uploadedValues(user));
    assertEquals(0, sampleCount());
  }

  @Test
  public void unacceptedTermsKeepTheRowsAndPostTheTermsNotification() {
    // A null accepted version leaves the user's terms unaccepted, so the server refuses the
    // upload.
    user.acceptedTosVersion = null;
    storeFrames(new byte[] {1});
    graph.get(SensorSamplesTable.class).insertSensorSamples(
        SensorSamplesTable.createWeightSample(1000L, 70500, 1));

    SensorPostService.startRead(context);
    services.runUntilStopped();

    assertEquals(1, frameCount());
    assertEquals(1, sampleCount());
    assertTrue(user.frames.isEmpty());
    assertTrue(user.streams.isEmpty());
    // Notification id 3 is the one posted for the terms.
    assertNotNull(notificationManager().getNotification(3));
  }

  @Test
  public void recordingStoresTheMeasuredRatesShowsTheLatestAndStopDisconnects() {
    final HeartRateMonitor monitor = new HeartRateMonitor(MONITOR, "Monitor", 1);
    LiveSensorService.startReadSensors(context, MONITOR, "Monitor", 1);
    // The measurements are made only once the monitor reports notifying, so the service has
    // already turned notifications on when they arrive.
    services.runUntil(new Supplier<Boolean>() {
      @Override public Boolean get() {
        return monitor.isNotifying();
      }
    });
    for (int bpm : new int[] {61, 62, 63}) {
      monitor.measure(bpm);
    }
    // Waits until notification 1 shows the last rate, so all three measurements have been handled.
    services.runUntil(new Supplier<Boolean>() {
      @Override public Boolean get() {
        Notification notification = notificationManager().getNotification(1);
        return notification != null && "63 bpm".equals(
            notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
      }
    });

    LiveSensorService.stopReadSensors(context, MONITOR, 1);
    // Runs until the service stops after the stop request, which must disconnect from the monitor.
    services.runUntilStopped();

    assertFalse(monitor.isConnected());
    // The three rates reach the server and the sample table ends up empty, without
    // SensorPostService being started in this test.
    assertEquals(Arrays.asList(61L, 62L, 63L), Participant.uploadedValues(user));
    assertEquals(0, sampleCount());
  }

  /**
   * A device record with the given address and model number and fixed values elsewhere.
   */
  private static BleDeviceRecord record(String deviceAddress, String modelNumber) {
    return new BleDeviceRecord(deviceAddress, "Device", "Maker", modelNumber, "S1", "H1", "F1",
        "W1", new byte[8], null, 0L, 0L, 0L, true);
  }

  /**
   * Stores each frame for the wearable one minute apart: frame i at 1_500_000_000_000 + 60_000 *
   * i, so two frames land at ...000_000 and ...060_000.
   */
  private void storeFrames(byte[]... frames) {
    for (int i = 0; i < frames.length; i++) {
      graph.get(EncryptedSensorDataFramesV0Table.class).insertSensorDataFrame(
          1_500_000_000_000L + 60_000L * i, new SensorDataFrameV0(WEARABLE, frames[i]));
    }
  }

  private static byte[] bytes(EncryptedSensorDataFrameV0 frame) {
    // Base64-decodes the frame's ciphertext field; the tests compare this with the stored bytes,
    // so an upload sends each frame's bytes unchanged under that field.
    return Base64.decodeBase64((String) frame.get("ciphertext"));
  }

  /**
   * Counts stored frames and closes the cursor even if the count throws.
   */
  private int frameCount() {
    SensorDataFramesV0TableCursor cursor =
        graph.get(EncryptedSensorDataFramesV0Table.class).getSensorDataFramesV0Cursor(100);
    try {
      return cursor.getCount();
    } finally {
      cursor.close();
    }
  }

  /**
   * Counts stored sensor samples in the same way.
   */
  private int sampleCount() {
    SensorSamplesTableCursor cursor =
        graph.get(SensorSamplesTable.class).getSensorSamplesCursor(100);
    try {
      return cursor.getCount();
    } finally {
      cursor.close();
    }
  }

  private ShadowNotificationManager notificationManager() {
    // The shadow lets tests read back, by id, the notifications the program posted.
    return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
  }
}
