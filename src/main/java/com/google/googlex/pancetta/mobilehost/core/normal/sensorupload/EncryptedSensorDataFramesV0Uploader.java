/*
 * Adapts AbstractSensorDataFramesV0Uploader to encrypted frames by overriding its hooks.
 * Pending-post state goes to the encrypted-frame fields of the inherited settingsTable. Frames are
 * read from and deleted in encryptedSensorDataFramesV0Table, and each stored ciphertext blob is
 * wrapped in an EncryptedSensorDataFrameV0 inside a SensorDataFramesV0Transit.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import com.google.android.libraries.bluetoothle.database.Database;
import com.google.api.services.pancetta.model.EncryptedSensorDataFrameV0;
import com.google.api.services.pancetta.model.SensorDataFramesV0Transit;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTableInterface;
import com.google.googlex.pancetta.mobilehost.core.normal.database.EncryptedSensorDataFramesV0Table;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorDataFramesV0TableCursor;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;

import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Uploads Encrypted Sensor Data Frames V0.
 */
public class EncryptedSensorDataFramesV0Uploader extends AbstractSensorDataFramesV0Uploader {
  private final EncryptedSensorDataFramesV0Table encryptedSensorDataFramesV0Table;
  @Inject public EncryptedSensorDataFramesV0Uploader(
      Database database,
      SettingsTable settingsTable,
      SensorRpcClient sensorRpcClient,
      BleDevicesTableInterface bleDevicesTable,
      EncryptedSensorDataFramesV0Table encryptedSensorDataFramesV0Table) {
    super(database, settingsTable, sensorRpcClient, bleDevicesTable);
    // A null table fails here with NullPointerException rather than later, when a hook first uses
    // it; the other four dependencies go to the superclass.
    this.encryptedSensorDataFramesV0Table =
        Preconditions.checkNotNull(encryptedSensorDataFramesV0Table);
  }

  @Override
  int getPostPending() {
    return settingsTable.getEncryptedSensorDataFramesV0PostPending();
  }

  @Override
  UUID getPostUuidPrefix() {
    return settingsTable.getEncryptedSensorDataFramesV0PostUuidPrefix();
  }

  /**
   * Count and UUID prefix are written as two separate settings, and clearPostPending below resets
   * only the count, so the last prefix stays stored.
   */
  @Override
  void setPostPending(int postPending, UUID postUuidPrefix) {
    settingsTable.setEncryptedSensorDataFramesV0PostPending(postPending);
    settingsTable.setEncryptedSensorDataFramesV0PostUuidPrefix(postUuidPrefix);
  }

  @Override
  int deleteSensorDataFrames(long maxIdToDelete) {
    return encryptedSensorDataFramesV0Table.deleteSensorDataFrames(maxIdToDelete);
  }

  @Override
  void clearPostPending() {
    settingsTable.setEncryptedSensorDataFramesV0PostPending(0);
  }

  @Override
  SensorDataFramesV0TableCursor getSensorDataFramesV0Cursor(int maxSensorDataFramesToRead) {
    return encryptedSensorDataFramesV0Table
        .getSensorDataFramesV0Cursor(maxSensorDataFramesToRead);
  }

  @Override
  long getSensorDataFrameTimestampMillis(SensorDataFramesV0TableCursor cursor) {
    // The index is looked up by name on every call, and a cursor without a timeMillis column makes
    // this throw.
    int colTimeMillis = cursor.getColumnIndexOrThrow("timeMillis");
    return cursor.getLong(colTimeMillis);
  }

  @Override
  SensorDataFramesV0Transit getSensorDataFramesV0Transit(Collection<byte[]> sensorDataFramesV0) {
    // The array has one slot per input blob, and frameNo fills it in the collection's iteration
    // order, so three blobs land at indices 0, 1 and 2 and keep that order in the list; an empty
    // collection yields an empty list.
    EncryptedSensorDataFrameV0[] encryptedSensorDataFramesV0 =
        new EncryptedSensorDataFrameV0[sensorDataFramesV0.size()];
    int frameNo = 0;
    for (byte[] ciphertext : sensorDataFramesV0) {
      EncryptedSensorDataFrameV0 encryptedSensorDataFrameV0 =
          new EncryptedSensorDataFrameV0().encodeCiphertext(ciphertext);
      encryptedSensorDataFramesV0[frameNo++] = encryptedSensorDataFrameV0;
    }
    return new SensorDataFramesV0Transit()
        .setEncryptedSensorDataFrames(Arrays.asList(encryptedSensorDataFramesV0));
  }

  @Override
  int getSensorDataFramesV0Count(SensorDataFramesV0Transit sensorDataFramesV0Transit) {
    // Relies on the transit carrying an encrypted frame list, which getSensorDataFramesV0Transit
    // always sets.
    return sensorDataFramesV0Transit.getEncryptedSensorDataFrames().size();
  }
}
