/*
 * Tests the program's SQLite storage directly: a graph extended from the application's builds the
 * Database, the tables and DeviceManager, and each test fills and reads them. It covers the schema
 * version and table list, and the settings defaults and persistence. It also covers the sample
 * cursor's order and limit, deletion up to an id, device record updates, and removal of everything
 * stored for one device. Each test relies on starting from empty tables, as the settings defaults
 * show.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.dagger.DaggerApplication;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.model.SensorDataFrameV0;
import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;
import com.google.googlex.pancetta.mobilehost.core.normal.manager.DeviceManager;

import dagger.Module;
import dagger.ObjectGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
  private static final String DEVICE = "AA:BB:CC:DD:EE:01";
  private static final String OTHER_DEVICE = "AA:BB:CC:DD:EE:02";

  /** The program's database and tables, which the test fills and reads. */
  @Module(injects = {Database.class, SettingsTable.class, SensorSamplesTable.class,
      BleDevicesTable.class, EncryptedSensorDataFramesV0Table.class, DeviceManager.class},
      complete = false, library = true)
  static class TablesModule {}

  private final ObjectGraph graph = ((DaggerApplication) RuntimeEnvironment.getApplication())
      .getObjectGraph().plus(new TablesModule());

  @Test
  public void schemaIsCreatedAtCurrentVersionWithEveryTable() {
    SQLiteDatabase db = graph.get(Database.class).open();
    // A fresh database must come up at version 17, with each listed table present in sqlite_master
    // exactly once.
    assertEquals(17, db.getVersion());
    for (String table : new String[] {"Settings", "HostSettings", "BleDevices", "HrmDevices",
        "EncryptedSensorDataFramesV0", "SensorSamples", "CachedSensorSamples"}) {
      // The table name serves as the assertion message, so a failure names the missing table.
      assertEquals(table, 1, db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?",
          new String[] {table}).getCount());
    }
  }

  @Test
  public void settingsStartEmptyAndSurviveReopen() {
    SettingsTable settings = graph.get(SettingsTable.class);
    assertEquals("", settings.getNewCapicolaTosAvailable());
    assertFalse(settings.isUserRegistered());
    assertEquals(0, settings.getSensorSamplesPostPending());
    assertNull(settings.getSensorSamplesPostUuidPrefix());

    // Setting null reads back as the empty string.
    settings.setNewCapicolaTosAvailable(null);
    assertEquals("", settings.getNewCapicolaTosAvailable());
    // Mandatory terms make the new-terms value non-empty, and accepting version 7 clears it back
    // to empty.
    settings.setMandatoryCapicolaTosAvailable();
    assertFalse(settings.getNewCapicolaTosAvailable().isEmpty());
    settings.setAcceptedCapicolaTosVersion("7");
    assertEquals("", settings.getNewCapicolaTosAvailable());

    UUID prefix = UUID.randomUUID();
    settings.setSensorSamplesPostPending(12);
    settings.setSensorSamplesPostUuidPrefix(prefix);
    settings.setEncryptedSensorDataFramesV0PostPending(3);
    // Opening and closing the database between the writes and the reads shows the values still
    // come back after a close.
    graph.get(Database.class).open().close();

    assertEquals(12, settings.getSensorSamplesPostPending());
    assertEquals(prefix, settings.getSensorSamplesPostUuidPrefix());
    assertEquals(3, settings.getEncryptedSensorDataFramesV0PostPending());
    assertEquals("7", settings.getAcceptedCapicolaTosVersion());
  }

  @Test
  public void samplesReadBackInOrderAndDeleteUpToId() {
    SensorSamplesTable samples = graph.get(SensorSamplesTable.class);
    // The first and third are 'B' rows for DEVICE at 1000 and 3000 ms; only the first gets extra
    // data, through the six-argument constructor.
    samples.insertSensorSamples(
        new SensorSample(1000L, DEVICE, 'B', 0x2A37, 61, 1),
        SensorSamplesTable.createWeightSample(2000L, 70500, 1),
        new SensorSample(3000L, DEVICE, 'B', 0x2A37, 63));

    // Three rows exist but the argument 2 limits the cursor to two, oldest first.
    SensorSamplesTableCursor cursor = samples.getSensorSamplesCursor(2);
    SensorSample first;
    SensorSample second;
    try {
      assertEquals(2, cursor.getCount());
      cursor.moveToNext();
      first = cursor.getSensorSample();
      cursor.moveToNext();
      second = cursor.getSensorSample();
    } finally {
      cursor.close();
    }
    assertEquals(61, first.getPresentedLongValue());
    assertTrue(first.hasExtraData());
    // createWeightSample stores its row under domain 'S', with its last argument as the extra
    // data.
    assertEquals('S', second.getSensorDomain());
    assertEquals(70500, second.getPresentedLongValue());
    assertEquals(1, second.getExtraData());

    // Deletes every row with an id up to and including the second sample's: the first two go,
    // returning 2, and only the 3000 ms row, without extra data, is left.
    assertEquals(2, samples.deleteSensorSamples(second.getId()));
    cursor = samples.getSensorSamplesCursor(10);
    try {
      assertEquals(1, cursor.getCount());
      cursor.moveToNext();
      assertFalse(cursor.getSensorSample().hasExtraData());
    } finally {
      cursor.close();
    }
  }

  @Test
  public void deviceRecordIsInsertedAndUpdated() {
    BleDevicesTable devices = graph.get(BleDevicesTable.class);
    devices.insertBleDeviceRecord(newRecord(DEVICE));
    // Only the last-downloaded time changes; the record stays a single row.
    devices.updateLastDownloadedSensorSampleMillis(DEVICE, 5000L);

    BleDeviceRecord[] records = devices.getAllBleDeviceRecords();
    assertEquals(1, records.length);
    assertEquals(DEVICE, records[0].getDeviceAddress());
    assertEquals(5000L, records[0].getLastDownloadedSensorSampleMillis());
  }

  @Test
  public void deleteDevicesRemovesTheirRowsOnly() {
    // Both devices get a record and a sample, but only DEVICE gets a frame.
    graph.get(BleDevicesTable.class).insertBleDeviceRecord(newRecord(DEVICE));
    graph.get(BleDevicesTable.class).insertBleDeviceRecord(newRecord(OTHER_DEVICE));
    graph.get(SensorSamplesTable.class).insertSensorSamples(
        new SensorSample(1000L, DEVICE, 'B', 0x2A37, 61),
        new SensorSample(1000L, OTHER_DEVICE, 'B', 0x2A37, 62));
    graph.get(EncryptedSensorDataFramesV0Table.class).insertSensorDataFrame(
        1000L, new SensorDataFrameV0(DEVICE, new byte[] {1, 2}));

    // Must remove DEVICE's record, samples and frames while OTHER_DEVICE's rows stay.
    graph.get(DeviceManager.class).deleteDevices(DEVICE);

    BleDeviceRecord[] records = graph.get(BleDevicesTable.class).getAllBleDeviceRecords();
    assertEquals(1, records.length);
    assertEquals(OTHER_DEVICE, records[0].getDeviceAddress());
    SensorSamplesTableCursor samples =
        graph.get(SensorSamplesTable.class).getSensorSamplesCursor(10);
    try {
      assertEquals(1, samples.getCount());
      samples.moveToNext();
      assertEquals(OTHER_DEVICE, samples.getSensorSample().getDeviceAddress());
    } finally {
      samples.close();
    }
    SensorDataFramesV0TableCursor frames =
        graph.get(EncryptedSensorDataFramesV0Table.class).getSensorDataFramesV0Cursor(10);
    try {
      // The only frame belonged to DEVICE, so none remain.
      assertEquals(0, frames.getCount());
    } finally {
      frames.close();
    }
  }

  /**
   * A record for the given address with fixed values elsewhere.
   */
  private static BleDeviceRecord newRecord(String deviceAddress) {
    return new BleDeviceRecord(deviceAddress, "Wearable", "Maker", "SMOKY", "S1", "H1", "F1",
        "W1", new byte[] {1}, null, 0L, 0L, 0L, true);
  }
}
