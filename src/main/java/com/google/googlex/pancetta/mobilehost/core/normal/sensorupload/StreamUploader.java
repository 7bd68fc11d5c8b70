/*
 * Drains stored sensor samples to the server in batches, grouping them by device address and then
 * by device group, and deleting them once posted. readUploadDelete runs one batch. In a first
 * transaction it reads rows, turns accepted ones into stream items through getStreamItemTransit
 * and putSensorSample, and records the pending row count and a post UUID prefix in the settings
 * table. It then posts, and in a second transaction deletes the rows and updates per-device upload
 * times. The batch fields are shared between these steps and reset before and after each batch.
 * setSensorPostService must be called before readUploadDelete, because reading and deleting both
 * use the service and its status map.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.drip.proto.DripProtected.StreamItemThirdPartyBloodPressureTransit;
import com.google.googlex.pancetta.drip.proto.DripProtected.StreamItemThirdPartyHeartRateTransit;
import com.google.googlex.pancetta.drip.proto.DripProtected.StreamItemThirdPartyPulseRateTransit;
import com.google.googlex.pancetta.drip.proto.DripProtected.StreamItemTransit;
import com.google.googlex.pancetta.mobilehost.core.common.MoreThrowables;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTableCursor;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorPostServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.rpc.ClientDataRpcException;
import com.google.googlex.pancetta.mobilehost.core.rpc.RpcException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Upload sensor data stream items to the server.
 */
public class StreamUploader implements SensorPostServiceUploader {
    private static final String TAG = StreamUploader.class.getSimpleName();

    private final Database database;
    private final SettingsTable settingsTable;
    private final SensorSamplesTable sensorSamplesTable;
    private final SensorRpcClient sensorRpcClient;
    private final HrmDevicesTable hrmDevicesTable;

    /**
     * Set by setSensorPostService rather than by injection; the status map is updated in place,
     * keyed by device address, as samples are read.
     */
    private SensorPostService sensorPostService;
    private Map<String, SensorPostServiceStatus> sensorPostServiceStatuses;
    /**
     * Highest-id accepted sample of the current batch, or null when none was accepted. It is
     * cleared before each read and after each upload attempt.
     */
    private SensorSample maxRowIdSensorSample;
    /**
     * Highest-id sample read in the current batch, accepted or not. It bounds the delete.
     */
    private SensorSample maxReadRowIdSensorSample;
    /**
     * Number of rows read in the current batch, accepted or not.
     */
    private int readRowsCount;

    /**
     * Dagger creates a StreamUploader through this constructor.
     */
    @Inject
    public StreamUploader(
            Database database,
            SettingsTable settingsTable,
            SensorSamplesTable sensorSamplesTable,
            SensorRpcClient sensorRpcClient,
            HrmDevicesTable hrmDevicesTable) {
        this.database = Preconditions.checkNotNull(database);
        this.settingsTable = Preconditions.checkNotNull(settingsTable);
        this.sensorSamplesTable = Preconditions.checkNotNull(sensorSamplesTable);
        this.sensorRpcClient = Preconditions.checkNotNull(sensorRpcClient);
        this.hrmDevicesTable = Preconditions.checkNotNull(hrmDevicesTable);
    }

    /**
     * Stores the caller's map reference, so status entries added while reading are seen by whoever
     * passed the map in.
     */
    @Override
    public void setSensorPostService(
            SensorPostService sensorPostService,
            Map<String, SensorPostServiceStatus> sensorPostServiceStatuses) {
        this.sensorPostService = Preconditions.checkNotNull(sensorPostService);
        this.sensorPostServiceStatuses = Preconditions.checkNotNull(sensorPostServiceStatuses);
    }

    /**
     * Drain the table of sensorSamples.
     */
    @Override
    public boolean readUploadDelete(final long nowMillis) throws RpcException {

        // Read sensorSamples from database and group them by streamItemDeviceGroup and convert to
        // streamItemTransits.
        // Record streamTransitsCount and maxRowId of streamItems.

        SQLiteDatabase db = database.open();
        // The read and the writes of the pending count and UUID prefix commit together; if any
        // check below throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // settings writes back.
        db.beginTransaction();

        final Map<String, Map<StreamItemDeviceGroup, Collection<StreamItemTransit>>>
                groupedStreamItems;
        final int maxRows;
        final UUID postUuidPrefix;
        final int streamItemsCount;
        try {
            int postPending = settingsTable.getSensorSamplesPostPending();
            // A positive pending count means an earlier batch was recorded but its delete never
            // committed, for example because the post threw; the same row count and UUID prefix
            // are reused, so the retry posts the same number of rows under the same prefix.
            if (postPending > 0) {
                maxRows = postPending;
                postUuidPrefix = settingsTable.getSensorSamplesPostUuidPrefix();
                Log.vfmt(TAG, "readUploadDelete: postPending=%s postUuidPrefix=%s",
                        postPending, postUuidPrefix);
            } else {
                // New batch: read at most 16384 rows and post them under a fresh random prefix.
                maxRows = 16384;
                postUuidPrefix = UUID.randomUUID();
                Log.vfmt(TAG, "readUploadDelete: postLimit=%s postUuidPrefix=%s",
                        maxRows, postUuidPrefix);
            }

            // Snapshot of HRM device records by address, used to attach a record to each
            // heart-rate group; an address missing from the table gives a null record.
            Map<String, BleDeviceRecord> hrmDeviceRecords =
                    BleDeviceRecord.arrayToMap(hrmDevicesTable.getAllBleDeviceRecords());

            // Needed before reading because readStreamTransits only increments readRowsCount and
            // raises the two maxima, never clears them.
            resetStreamTransits();
            groupedStreamItems = readStreamTransits(maxRows , hrmDeviceRecords);
            streamItemsCount = getStreamItemsCount(groupedStreamItems);

            // An accepted sample always adds exactly one stream item and updates
            // maxRowIdSensorSample, so the item count and that field must agree.
            if (streamItemsCount > 0) {
                Preconditions.checkState(
                        maxRowIdSensorSample != null,
                        "Have streamTransits, but no sensor samples?!?");
            } else {
                Preconditions.checkState(
                        maxRowIdSensorSample == null,
                        "No streamTransits; shouldn't have any sensor samples: maxRowIdSensorSample=%s",
                        maxRowIdSensorSample);
            }

            // On a retry, maxRows equals postPending, so the cursor yields at most that many rows;
            // fewer means rows are gone since the first attempt. Example: postPending=500 with
            // only 480 rows left gives readRowsCount=480 and an IllegalStateException.
            if (postPending > 0) {
                Preconditions.checkState(
                        postPending == readRowsCount,
                        "Re-post is not same as previous attempt: postPending=%s streamTransitsStreamItemsCount=%s",
                        postPending, readRowsCount);
            } else {
                // Written even when readRowsCount is 0, which leaves postPending at 0 so the next
                // call starts a new batch.
                settingsTable.setSensorSamplesPostPending(readRowsCount);
                settingsTable.setSensorSamplesPostUuidPrefix(postUuidPrefix);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Post streamTransits to service.
        // Delete samples from database unless the post fails with an error other than a
        // client data error.

        try {
            // Returns false when no rows were read, so the caller stops draining.
            if (readRowsCount == 0) {
                Log.i(TAG, "readUploadDelete: nothing to upload.");
                return false;
            }

            try {
                // If every row was rejected, there are no stream items and the post is skipped,
                // but the rejected rows are still deleted below.
                if (!groupedStreamItems.isEmpty()) {
                    sensorRpcClient.sensorUploadStreams(nowMillis, postUuidPrefix, groupedStreamItems);
                }
                Log.ifmt(TAG, "readUploadDelete: upload successful: maxRows=%s streamItemsCount=%s",
                        maxRows, streamItemsCount);
            } catch (ClientDataRpcException e) {
                // A client data error is logged and treated like success, so the batch is deleted
                // and not retried; any other RpcException escapes, skips the delete and leaves
                // postPending set for a retry.
                Log.wfmt(TAG, "readUploadDelete: RPC error: %s", MoreThrowables.toString(e));
            }

            // Deleting rows, clearing the pending count and updating upload times commit together,
            // so postPending returns to 0 only if the delete matched the rows read.
            db.beginTransaction();
            try {
                // Only addresses in the HRM devices table get their last uploaded time updated
                // below.
                Collection<String> hrmDeviceAddresses =
                        Arrays.asList(BleDeviceRecord.arrayToDeviceAddresses(hrmDevicesTable.getAllBleDeviceRecords()));

                // Not null here: at least one row was read.
                long maxRowId = maxReadRowIdSensorSample.getId();
                int deleted = sensorSamplesTable.deleteSensorSamples(maxRowId);
                // Formats the newest read sample's time for the log line only.
                DateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss", Locale.US);
                Log.ifmt(TAG, "readUploadDelete: deleted samples: deleted=%s maxRowId=%s maxRowIdTime=%s",
                        deleted, maxRowId, sdf.format(new Date(maxReadRowIdSensorSample.getTimeMillis())));

                // Deletion by row id up to maxRowId must remove exactly the rows read, rejected
                // samples included.
                Preconditions.checkState(
                        deleted == readRowsCount,
                        "deleted=%s streamTransitsStreamItemsCount=%s",
                        deleted, readRowsCount);

                // Marks the batch done, so the next call picks a new prefix and the default row
                // limit.
                settingsTable.setSensorSamplesPostPending(0);

                // The status map can also hold addresses from earlier batches; each one that is an
                // HRM device gets its status's last sample time, which is the time of the last
                // sample processed for it in cursor order.
                for (Map.Entry<String, SensorPostServiceStatus> e : sensorPostServiceStatuses.entrySet()) {
                    String deviceAddress = e.getKey();
                    if (hrmDeviceAddresses.contains(deviceAddress)) {
                        SensorPostServiceStatus sensorPostServiceStatus = e.getValue();
                        hrmDevicesTable.updateLastUploadedSensorSampleMillis(
                                deviceAddress, sensorPostServiceStatus.getLastSensorSampleTimeMillis());
                    }
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            sensorPostService.sendThrottledStatusBroadcast();
        } finally {
            // Runs after success, early return or exception, so batch fields never carry over into
            // the next call.
            resetStreamTransits();
        }
        return readRowsCount >= maxRows;
    }

    /**
     * Reads up to maxRows rows, counting every row and tracking the highest id read before handing
     * each to putSensorSample, which may reject it. Example: ids 7, 9, 8 with 8 rejected give
     * readRowsCount=3, maxReadRowIdSensorSample id 9 and two stream items.
     */
    private Map<String, Map<StreamItemDeviceGroup, Collection<StreamItemTransit>>> readStreamTransits(
            int maxRows, Map<String, BleDeviceRecord> hrmDeviceRecords) {
        Map<String, Map<StreamItemDeviceGroup, Collection<StreamItemTransit>>> groupedStreamItems =
                new LinkedHashMap<>();
        SensorSamplesTableCursor cursor = sensorSamplesTable.getSensorSamplesCursor(maxRows);
        try {
            while (cursor.moveToNext()) {
                SensorSample sensorSample = cursor.getSensorSample();
                readRowsCount++;
                if ((maxReadRowIdSensorSample == null)
                        || (maxReadRowIdSensorSample.getId() < sensorSample.getId())) {
                    maxReadRowIdSensorSample = sensorSample;
                }
                putSensorSample(groupedStreamItems, sensorSample, hrmDeviceRecords);
            }
        } finally {
            // Closed in finally so the cursor is released even if a sample fails to convert.
            cursor.close();
        }
        return groupedStreamItems;
    }

    /**
     * Called before the read and in the finally after the upload, so each batch starts with null
     * maxima and a zero count.
     */
    private void resetStreamTransits() {
        maxRowIdSensorSample = null;
        maxReadRowIdSensorSample = null;
        readRowsCount = 0;
    }

    /**
     * A rejected sample returns early and changes neither the grouping, nor maxRowIdSensorSample,
     * nor the status map. Accepted items go into groupedStreamItems[deviceAddress][group]; both
     * levels are LinkedHashMaps created on first use, so devices and groups keep first-seen order.
     */
    private void putSensorSample(
            Map<String, Map<StreamItemDeviceGroup, Collection<StreamItemTransit>>> groupedStreamItems,
            SensorSample sensorSample,
            Map<String, BleDeviceRecord> hrmDeviceRecords) {
        StreamItemTransit streamItemTransit = getStreamItemTransit(sensorSample);
        if (streamItemTransit != null) {
            final String deviceAddress = sensorSample.getDeviceAddress();
            Map<StreamItemDeviceGroup, Collection<StreamItemTransit>> deviceAddressStreamItems =
                    groupedStreamItems.get(deviceAddress);
            if (deviceAddressStreamItems == null) {
                deviceAddressStreamItems = new LinkedHashMap<>();
                groupedStreamItems.put(deviceAddress, deviceAddressStreamItems);
            }

            // The group is built with the item type chosen by the transit builder, so one device
            // can end up with separate groups, for example for heart-rate and pulse-rate items.
            StreamItemDeviceGroup streamItemDeviceGroup =
                    getStreamItemDeviceGroup(
                            sensorSample, streamItemTransit.streamItemType, hrmDeviceRecords);
            Collection<StreamItemTransit> deviceGroupStreamItems =
                    deviceAddressStreamItems.get(streamItemDeviceGroup);
            if (deviceGroupStreamItems == null) {
                deviceGroupStreamItems = new ArrayList<StreamItemTransit>();
                deviceAddressStreamItems.put(streamItemDeviceGroup, deviceGroupStreamItems);
            }
            deviceGroupStreamItems.add(streamItemTransit);
            if ((maxRowIdSensorSample == null) || (maxRowIdSensorSample.getId() < sensorSample.getId())) {
                maxRowIdSensorSample = sensorSample;
            }

            // A device seen for the first time gets a new status and an immediate broadcast; later
            // samples only move its last time forward in read order and send a throttled
            // broadcast.
            long sensorSampleTimeMillis = sensorSample.getTimeMillis();
            SensorPostServiceStatus sensorPostServiceStatus =
                    sensorPostServiceStatuses.get(deviceAddress);
            if (sensorPostServiceStatus == null) {
                sensorPostServiceStatus =
                        new SensorPostServiceStatus(deviceAddress, sensorSampleTimeMillis);
                sensorPostServiceStatuses.put(deviceAddress, sensorPostServiceStatus);
                sensorPostService.sendStatusBroadcast();
            } else {
                sensorPostServiceStatus.setLastSensorSampleTimeMillis(sensorSampleTimeMillis);
                sensorPostService.sendThrottledStatusBroadcast();
            }
        }
    }

    /**
     * Picks the device group by domain: 'B' delegates on the Bluetooth sensor type, 'S' makes a
     * manual entry group, and any other domain throws IllegalArgumentException. The char cases
     * match the int domain by code point.
     */
    static StreamItemDeviceGroup getStreamItemDeviceGroup(
            SensorSample sensorSample, int streamItemType, Map<String, BleDeviceRecord> hrmDeviceRecords) {
        int sensorDomain = sensorSample.getSensorDomain();
        StreamItemDeviceGroup streamItemDeviceGroup;
        switch (sensorDomain) {
            case 'B': // Bluetooth
                streamItemDeviceGroup =
                        getBluetoothStreamItemDeviceGroup(sensorSample, streamItemType, hrmDeviceRecords);
                break;
            case 'S': // manual entry
                streamItemDeviceGroup = new ManualEntryStreamItemDeviceGroup(sensorDomain, streamItemType);
                break;
            default:
                throw new IllegalArgumentException(
                        String.format("Unsuported sensorDomain: '%s'", sensorDomain));
        }
        return streamItemDeviceGroup;
    }

    /**
     * Only the heart-rate characteristic is handled. It yields an HRM group whose body sensor
     * location is the sample's extra data cast to int and whose device record is looked up by
     * address and may be null; other types throw IllegalArgumentException.
     */
    private static StreamItemDeviceGroup getBluetoothStreamItemDeviceGroup(
            SensorSample sensorSample, int streamItemType, Map<String, BleDeviceRecord> hrmDeviceRecords) {
        int sensorType = sensorSample.getSensorType();
        switch (sensorType) {
            case 0x2A37: // Heart Rate Measurement characteristic
                String deviceAddress = sensorSample.getDeviceAddress();
                BleDeviceRecord hrmDeviceRecord = hrmDeviceRecords.get(deviceAddress);
                int sensorDomain = sensorSample.getSensorDomain();
                int bodySensorLocation = (int) sensorSample.getExtraData();
                return new HrmStreamItemDeviceGroup(
                        sensorDomain, streamItemType, bodySensorLocation, hrmDeviceRecord);
            default:
                throw new IllegalArgumentException(
                        String.format("Unsuported Bluetooth UUID: 0x%04X", sensorType));
        }
    }

    /**
     * Total stream items across all devices and groups; 0 for an empty map.
     */
    private static int getStreamItemsCount(
            Map<String, Map<StreamItemDeviceGroup, Collection<StreamItemTransit>>> groupedStreamItems) {
        int streamItemsCount = 0;
        for (Map<StreamItemDeviceGroup,Collection<StreamItemTransit>> deviceAddressStreamItems :
                groupedStreamItems.values()) {
            for (Collection<StreamItemTransit> streamItems : deviceAddressStreamItems.values()) {
                streamItemsCount += streamItems.size();
            }
        }
        return streamItemsCount;
    }

    /**
     * Returns null for samples that acceptSensorSample rejects, so unsupported domains and types
     * are skipped instead of throwing. Accepted samples get the sample time and are then filled in
     * by domain. Being protected, it can be overridden to change which samples become items.
     */
    protected StreamItemTransit getStreamItemTransit(SensorSample sensorSample) {
        if (!acceptSensorSample(sensorSample)) {
            return null;
        }

        StreamItemTransit streamItemTransit = new StreamItemTransit();
        streamItemTransit.measurementTimeMillis = sensorSample.getTimeMillis();

        char sensorDomain = sensorSample.getSensorDomain();
        switch (sensorDomain) {
            case 'B':
                return buildBluetoothStreamItemTransit(streamItemTransit, sensorSample);
            case 'S':
                return buildManualEntryStreamItemTransit(streamItemTransit, sensorSample);
            default:
                throw new IllegalArgumentException(
                    String.format("Unsupported sensorDomain=[%s]", sensorDomain));
        }
    }

    /**
     * Accepts only domain 'B' with type 0x2A37, and domain 'S' with type 50 or 22; every other
     * pair returns false. On the putSensorSample path this keeps the build and grouping switches
     * from reaching their throwing defaults.
     */
    private static boolean acceptSensorSample(SensorSample sensorSample) {
        int sensorDomain = sensorSample.getSensorDomain();
        int sensorType = sensorSample.getSensorType();
        boolean accept = false;
        switch (sensorDomain) {
            case 'B':
                switch (sensorType) {
                    case 0x2A37:
                        accept = true;
                        break;
                }
                break;
            case 'S':
                switch (sensorType) {
                    case 50:
                    case 22:
                        accept = true;
                        break;
                }
                break;
        }
        return accept;
    }

    /**
     * Copies the sample type into the item type. Type 22 stores the presented value as a plain
     * number; type 50 stores the presented value as systolic and the extra data as diastolic
     * pressure.
     */
    private static StreamItemTransit buildManualEntryStreamItemTransit(
            StreamItemTransit streamItemTransit, SensorSample sensorSample) {
        int sensorType = sensorSample.getSensorType();
        streamItemTransit.streamItemType = sensorType;
        switch (sensorType) {
            case 22:
                streamItemTransit.number = sensorSample.getPresentedLongValue();
                break;
            case 50: // blood pressure
                StreamItemThirdPartyBloodPressureTransit bloodPressureTransit =
                        new StreamItemThirdPartyBloodPressureTransit();
                bloodPressureTransit.systolicPressure = sensorSample.getPresentedLongValue();
                bloodPressureTransit.diastolicPressure = sensorSample.getExtraData();
                streamItemTransit.thirdPartyBloodPressure = bloodPressureTransit;
                break;
            default:
                throw new IllegalArgumentException(
                        String.format("Unsupported sensorType: '%s' [sensorDomain=%s]",
                                sensorType, 'S'));
        }
        return streamItemTransit;
    }

    private static StreamItemTransit buildBluetoothStreamItemTransit(
            StreamItemTransit streamItemTransit, SensorSample sensorSample) {
        // Extra data equal to 1 selects a heart-rate item; no extra data, or any other value,
        // gives a pulse-rate item. Example: extraData 1 gives type 48 and extraData 2 gives type
        // 49.
        if (sensorSample.hasExtraData() && (sensorSample.getExtraData() == 1)) {
            StreamItemThirdPartyHeartRateTransit heartRateTransit =
                    new StreamItemThirdPartyHeartRateTransit();
            heartRateTransit.value = sensorSample.getPresentedLongValue();
            streamItemTransit.streamItemType = 48; // third-party heart rate
            streamItemTransit.thirdPartyHeartRate = heartRateTransit;
        } else {
            StreamItemThirdPartyPulseRateTransit pulseRateTransit =
                    new StreamItemThirdPartyPulseRateTransit();
            pulseRateTransit.value = sensorSample.getPresentedLongValue();
            streamItemTransit.streamItemType = 49; // third-party pulse rate
            streamItemTransit.thirdPartyPulseRate = pulseRateTransit;
        }
        return streamItemTransit;
    }
}
