/*
 * Moves stored sensor data frames to the server in batches. readUploadDelete reads a batch in one
 * transaction, groups it by device address and saves the frame count with a UUID prefix. It then
 * uploads outside any transaction. A second transaction deletes up to the highest id read, clears
 * the pending record and stores each device's latest sample time. Because count and prefix are
 * saved before the upload, a call after an interrupted post repeats it with the same count and
 * prefix. Subclasses supply table access, pending-post settings and transit building.
 * setSensorPostService must run before readUploadDelete, which uses both fields it sets.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.api.services.pancetta.model.SensorDataFramesV0Transit;
import com.google.api.services.pancetta.model.TimeZoneTransit;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.common.MoreThrowables;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.model.SensorDataFrameV0;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTableInterface;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorDataFramesV0TableCursor;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorPostServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.rpc.ClientDataRpcException;
import com.google.googlex.pancetta.mobilehost.core.rpc.RpcException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Uploads sensor data frames V0 to the server, a batch at a time, and deletes them once uploaded.
 */
public abstract class AbstractSensorDataFramesV0Uploader implements SensorPostServiceUploader {
  private static final String TAG = AbstractSensorDataFramesV0Uploader.class.getSimpleName();

  /**
   * Batch size for a fresh post; a repeated post reads its saved count instead.
   */
  private static final int MAX_SENSOR_DATA_FRAMES_TO_READ = 1024;

  private final Database database;
  protected final SettingsTable settingsTable;
  private final SensorRpcClient sensorRpcClient;
  private final BleDevicesTableInterface bleDevicesTable;

  private SensorPostService sensorPostService;
  /**
   * Shared with the service and filled in by updateStatus while frames are read; readUploadDelete
   * later reads each device's entry from it.
   */
  private Map<String, SensorPostServiceStatus> sensorPostServiceStatuses;

  AbstractSensorDataFramesV0Uploader(
      Database database,
      SettingsTable settingsTable,
      SensorRpcClient sensorRpcClient,
      BleDevicesTableInterface bleDevicesTable) {
    this.database = Preconditions.checkNotNull(database);
    this.settingsTable = Preconditions.checkNotNull(settingsTable);
    this.sensorRpcClient = Preconditions.checkNotNull(sensorRpcClient);
    this.bleDevicesTable = Preconditions.checkNotNull(bleDevicesTable);
  }

  abstract int getPostPending();

  abstract UUID getPostUuidPrefix();

  abstract void setPostPending(int postPending, UUID postUuidPrefix);

  abstract int deleteSensorDataFrames(long maxIdToDelete);

  abstract void clearPostPending();

  abstract SensorDataFramesV0TableCursor getSensorDataFramesV0Cursor(int maxSensorDataFramesToRead);

  abstract long getSensorDataFrameTimestampMillis(SensorDataFramesV0TableCursor cursor);

  abstract SensorDataFramesV0Transit getSensorDataFramesV0Transit(
      Collection<byte[]> sensorDataFramesV0);

  abstract int getSensorDataFramesV0Count(SensorDataFramesV0Transit sensorDataFramesV0Transit);

  @Override
  public void setSensorPostService(
      SensorPostService sensorPostService,
      Map<String, SensorPostServiceStatus> sensorPostServiceStatuses) {
    this.sensorPostService = Preconditions.checkNotNull(sensorPostService);
    this.sensorPostServiceStatuses = Preconditions.checkNotNull(sensorPostServiceStatuses);
  }

  @Override
  public boolean readUploadDelete(long nowMillis) throws RpcException {
    SQLiteDatabase db = database.open();
    db.beginTransaction();

    final int maxFrames;
    final UUID postUuidPrefix;
    final Map<String, List<byte[]>> framesByAddress;
    // Stays -1 only when no row is read, and in that case the method returns before deleting.
    long maxId = -1;
    int framesCount = 0;
    try {
      int postPending = getPostPending();
      // An unconfirmed earlier post is sent again with the same count and prefix.
      if (postPending > 0) {
        maxFrames = postPending;
        postUuidPrefix = getPostUuidPrefix();
      } else {
        maxFrames = MAX_SENSOR_DATA_FRAMES_TO_READ;
        // A fresh random prefix for each new post; it is saved with the count below so that a
        // repeat reuses it.
        postUuidPrefix = UUID.randomUUID();
      }
      Log.vfmt(TAG, "readUploadDelete: maxFrames=%s postUuidPrefix=%s", maxFrames, postUuidPrefix);

      // LinkedHashMap keeps devices in the order their first frame was read, and that order
      // becomes the order of the transits.
      framesByAddress = new LinkedHashMap<>();
      SensorDataFramesV0TableCursor cursor = getSensorDataFramesV0Cursor(maxFrames);
      try {
        while (cursor.moveToNext()) {
          SensorDataFrameV0 sensorDataFrameV0 = cursor.getSensorDataFrameV0();
          String deviceAddress = sensorDataFrameV0.getDeviceAddress();
          List<byte[]> frames = framesByAddress.get(deviceAddress);
          if (frames == null) {
            frames = new ArrayList<>();
            framesByAddress.put(deviceAddress, frames);
          }
          frames.add(sensorDataFrameV0.getFrameBytes());
          framesCount++;
          // The highest id read becomes the delete bound; ids 7, 8 and 12 give 12, and the later
          // delete removes every row with an id up to 12.
          maxId = Math.max(maxId, sensorDataFrameV0.getId());
          updateStatus(deviceAddress, getSensorDataFrameTimestampMillis(cursor));
        }
      } finally {
        cursor.close();
      }

      if (postPending > 0) {
        // A repeated post must read exactly the saved count, for example 300 pending and 300 read.
        // Otherwise checkState throws IllegalStateException, the transaction rolls back and the
        // pending record stays.
        Preconditions.checkState(postPending == framesCount,
            "Re-post is not same as previous attempt: postPending=%s framesCount=%s",
            postPending, framesCount);
      } else {
        // Saved before the upload, so an interruption before clearPostPending leaves a record the
        // next call repeats. With no frames it saves 0, which counts as nothing pending.
        setPostPending(framesCount, postUuidPrefix);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }

    if (framesByAddress.isEmpty()) {
      Log.i(TAG, "readUploadDelete: nothing to upload.");
      // false tells the caller there is no more work.
      return false;
    }

    List<SensorDataFramesV0Transit> transits = new ArrayList<>();
    int transitsFramesCount = 0;
    for (Map.Entry<String, List<byte[]>> e : framesByAddress.entrySet()) {
      SensorDataFramesV0Transit transit =
          getSensorDataFramesV0Transit(e.getValue()).setBluetoothAddress(e.getKey());
      // transitsFramesCount is only logged next to framesCount after the upload; nothing checks
      // the two against each other.
      transitsFramesCount += getSensorDataFramesV0Count(transit);
      transits.add(transit);
    }
    Set<String> deviceAddresses = framesByAddress.keySet();
    // Records are looked up only for addresses that had frames in this batch.
    BleDeviceRecord[] bleDeviceRecords =
        bleDevicesTable.getBleDeviceRecords(deviceAddresses.toArray(new String[0]));

    try {
      // The saved prefix is passed in, so a repeated post goes out with the same prefix as the
      // first attempt.
      sensorRpcClient.sensorUploadSensorDataFramesV0(getTimeZoneTransit(nowMillis),
          RpcSensors.getStreamIdDataFramesPrefix(postUuidPrefix),
          new LinkedHashSet<>(Arrays.asList(bleDeviceRecords)), transits);
      Log.ifmt(TAG, "readUploadDelete: upload successful: framesCount=%s transitsFramesCount=%s",
          framesCount, transitsFramesCount);
    } catch (ClientDataRpcException e) {
      // A ClientDataRpcException is only logged, and the frames are still deleted below. Other
      // RpcException types propagate before any delete, leaving the pending record for the next
      // call.
      Log.wfmt(TAG, "readUploadDelete: RPC error: %s", MoreThrowables.toString(e));
    }

    db.beginTransaction();
    try {
      int deleted = deleteSensorDataFrames(maxId);
      // The delete must remove exactly the frames read; a mismatch throws and rolls back both the
      // delete and the clearing of the pending record.
      Preconditions.checkState(deleted == framesCount,
          "deleted=%s framesCount=%s", deleted, framesCount);
      clearPostPending();
      for (BleDeviceRecord bleDeviceRecord : bleDeviceRecords) {
        String deviceAddress = bleDeviceRecord.getDeviceAddress();
        // Every address here has a status entry, added by updateStatus while its frames were read.
        bleDevicesTable.updateLastUploadedSensorSampleMillis(deviceAddress,
            sensorPostServiceStatuses.get(deviceAddress).getLastSensorSampleTimeMillis());
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    sensorPostService.sendThrottledStatusBroadcast();
    // true when the batch came back full, for example 1024 of 1024, since more frames may remain;
    // a repeat of 300 that read 300 also returns true.
    return framesCount >= maxFrames;
  }

  private void updateStatus(String deviceAddress, long timestampMillis) {
    // A device's first frame adds a status and sends an immediate broadcast; later frames update
    // the time and send only throttled ones. The time left is that of the device's last frame
    // read.
    SensorPostServiceStatus sensorPostServiceStatus = sensorPostServiceStatuses.get(deviceAddress);
    if (sensorPostServiceStatus == null) {
      sensorPostServiceStatuses.put(deviceAddress,
          new SensorPostServiceStatus(deviceAddress, timestampMillis));
      sensorPostService.sendStatusBroadcast();
    } else {
      sensorPostServiceStatus.setLastSensorSampleTimeMillis(timestampMillis);
      sensorPostService.sendThrottledStatusBroadcast();
    }
  }

  private static TimeZoneTransit getTimeZoneTransit(long nowMillis) {
    TimeZone timeZone = TimeZone.getDefault();
    // getOffset at nowMillis includes daylight saving; an offset of 3,600,000 ms becomes 3600
    // seconds.
    return new TimeZoneTransit()
        .setUtcOffsetSeconds(
            (int) TimeUnit.MILLISECONDS.toSeconds(timeZone.getOffset(nowMillis)))
        .setTimeZoneName(timeZone.getID())
        .setIsDst(timeZone.inDaylightTime(new Date(nowMillis)));
  }
}
