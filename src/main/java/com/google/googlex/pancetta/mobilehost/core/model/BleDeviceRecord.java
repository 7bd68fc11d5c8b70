/*
 * Keeps an immutable snapshot of a discovered BLE device together with its status, sample-sync
 * timestamps and enabled flag. Every change produces a new record through the newUpdate* methods.
 * The wrapped DiscoveredBleDevice supplies identity and the descriptive getters. The three long
 * fields use Long.MAX_VALUE to mean "not set": the has* methods test for that value, and the
 * matching getters enforce it with checkState. Static helpers convert between address-keyed maps
 * and arrays, and the record round-trips through an Android Parcel in a fixed field order.
 */
package com.google.googlex.pancetta.mobilehost.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A record of a previously discovered BLE device.
 */
public class BleDeviceRecord implements Parcelable {

    /**
     * The constructor rejects null here. getDeviceAddress, toString and the map helpers all read
     * through this field.
     */
    private final DiscoveredBleDevice discoveredBleDevice;
    /**
     * This field may be null, and getStatusMessage only returns it once statusTimeMillis holds
     * something other than Long.MAX_VALUE.
     */
    private final String statusMessage;
    /**
     * Long.MAX_VALUE marks "no status" and hasStatus compares against it, so that value cannot
     * stand for a real time.
     */
    private final long statusTimeMillis;
    /**
     * Uses the same Long.MAX_VALUE sentinel as statusTimeMillis, tested by
     * hasLastDownloadedSensorSampleMillis.
     */
    private final long lastDownloadedSensorSampleMillis;
    private final long lastUploadedSensorSampleMillis;
    /**
     * This flag is parceled as an int, 1 for true and 0 for false.
     */
    private final boolean isEnabled;

    /**
     * Builds the DiscoveredBleDevice from the individual fields and delegates to the private
     * constructor. Callers must pass Long.MAX_VALUE themselves for any time that is unset.
     */
    public BleDeviceRecord(String deviceAddress,
                           String deviceName,
                           String manufacturerName,
                           String modelNumber,
                           String serialNumber,
                           String hardwareRevision,
                           String firmwareRevision,
                           String softwareRevision,
                           byte[] systemId,
                           String statusMessage,
                           long statusTimeMillis,
                           long lastDownloadedSensorSampleMillis,
                           long lastUploadedSensorSampleMillis,
                           boolean isEnabled) {
        this(new DiscoveredBleDevice(deviceAddress,
                                     deviceName,
                                     manufacturerName,
                                     modelNumber,
                                     serialNumber,
                                     hardwareRevision,
                                     firmwareRevision,
                                     softwareRevision,
                                     systemId),
             statusMessage,
             statusTimeMillis,
             lastDownloadedSensorSampleMillis,
             lastUploadedSensorSampleMillis,
             isEnabled);
    }

    /**
     * All factories, updaters and the Parcel creator go through here. Only the device is
     * null-checked, so the status message may be null.
     */
    private BleDeviceRecord(DiscoveredBleDevice discoveredBleDevice,
                    String statusMessage,
                    long statusTimeMillis,
                    long lastDownloadedSensorSampleMillis,
                    long lastUploadedSensorSampleMillis,
                    boolean isEnabled) {
        this.discoveredBleDevice = Preconditions.checkNotNull(discoveredBleDevice);
        this.statusMessage = statusMessage;
        this.statusTimeMillis = statusTimeMillis;
        this.lastDownloadedSensorSampleMillis = lastDownloadedSensorSampleMillis;
        this.lastUploadedSensorSampleMillis = lastUploadedSensorSampleMillis;
        this.isEnabled = isEnabled;
    }

    /**
     * Gives a record with a null message and all three times at the Long.MAX_VALUE sentinel, so
     * every has* method returns false and the matching getters throw.
     */
    public static BleDeviceRecord disabledFromDiscoveredBleDevice(
        DiscoveredBleDevice discoveredBleDevice) {
        return new BleDeviceRecord(discoveredBleDevice,
                                   null,
                                   Long.MAX_VALUE,
                                   Long.MAX_VALUE,
                                   Long.MAX_VALUE,
                                   false);
    }

    /**
     * Identical to the disabled factory except that isEnabled is true.
     */
    public static BleDeviceRecord enabledFromDiscoveredBleDevice(
        DiscoveredBleDevice discoveredBleDevice) {
        return new BleDeviceRecord(discoveredBleDevice,
                                   null,
                                   Long.MAX_VALUE,
                                   Long.MAX_VALUE,
                                   Long.MAX_VALUE,
                                   true);
    }

    public String getDeviceAddress() {
        return discoveredBleDevice.getDeviceAddress();
    }

    public String getDeviceName() {
        return discoveredBleDevice.getDeviceName();
    }

    public String getManufacturerName() {
        return discoveredBleDevice.getManufacturerName();
    }

    public String getModelNumber() {
        return discoveredBleDevice.getModelNumber();
    }

    public String getSerialNumber() {
        return discoveredBleDevice.getSerialNumber();
    }

    public String getHardwareRevision() {
        return discoveredBleDevice.getHardwareRevision();
    }

    public String getFirmwareRevision() {
        return discoveredBleDevice.getFirmwareRevision();
    }

    public String getSoftwareRevision() {
        return discoveredBleDevice.getSoftwareRevision();
    }

    public byte[] getSystemId() {
        return discoveredBleDevice.getSystemId();
    }

    /**
     * Throws IllegalStateException when no status time is set, even if a message was supplied.
     * When a time is set, the returned message can still be null.
     */
    public String getStatusMessage() {
        Preconditions.checkState(hasStatus(), "No status");
        return statusMessage;
    }

    /**
     * Whether a status is present depends on the time, not on the message.
     */
    public boolean hasStatus() {
        return statusTimeMillis != Long.MAX_VALUE;
    }

    public long getStatusTimeMillis() {
        Preconditions.checkState(hasStatus(), "No status");
        return statusTimeMillis;
    }

    public boolean hasLastDownloadedSensorSampleMillis() {
        return lastDownloadedSensorSampleMillis != Long.MAX_VALUE;
    }

    public long getLastDownloadedSensorSampleMillis() {
        Preconditions.checkState(hasLastDownloadedSensorSampleMillis(), "No lastDownloadedSensorSampleMillis");
        return lastDownloadedSensorSampleMillis;
    }

    public boolean hasLastUploadedSensorSampleMillis() {
        return lastUploadedSensorSampleMillis != Long.MAX_VALUE;
    }

    public long getLastUploadedSensorSampleMillis() {
        Preconditions.checkState(hasLastUploadedSensorSampleMillis(), "No lastUploadedSensorSampleMillis");
        return lastUploadedSensorSampleMillis;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Swaps in new device details while keeping the status, timestamps and enabled flag. The
     * addresses are compared with equals, and a mismatch throws IllegalArgumentException with both
     * addresses in the message.
     */
    public BleDeviceRecord newUpdateDiscoveredBleDevice(DiscoveredBleDevice thatDiscoveredBleDevice) {
        final String thisAddress = discoveredBleDevice.getDeviceAddress();
        final String thatAddress = thatDiscoveredBleDevice.getDeviceAddress();
        Preconditions.checkArgument(thisAddress.equals(thatAddress),
                      "Mismatched deviceAddress: deviceAddress=[%s] thatDeviceAddress=[%s]",
                      thisAddress, thatAddress);

        return new BleDeviceRecord(thatDiscoveredBleDevice,
                                   statusMessage,
                                   statusTimeMillis,
                                   lastDownloadedSensorSampleMillis,
                                   lastUploadedSensorSampleMillis,
                                   isEnabled);
    }

    /**
     * Returns a copy in which only the download timestamp changes. Passing Long.MAX_VALUE marks it
     * unset again.
     */
    public BleDeviceRecord newUpdateLastDownloadedSensorSampleMillis(long newLastDownloadedSensorSampleMillis) {

        return new BleDeviceRecord(this.discoveredBleDevice,
                                   this.statusMessage,
                                   this.statusTimeMillis,
                                   newLastDownloadedSensorSampleMillis,
                                   this.lastUploadedSensorSampleMillis,
                                   this.isEnabled);
    }

    /**
     * Returns a copy in which only the upload timestamp changes. As with downloads, Long.MAX_VALUE
     * marks it unset.
     */
    public BleDeviceRecord newUpdateLastUploadedSensorSampleMillis(long newLastUploadedSensorSampleMillis) {

        return new BleDeviceRecord(this.discoveredBleDevice,
                                   this.statusMessage,
                                   this.statusTimeMillis,
                                   this.lastDownloadedSensorSampleMillis,
                                   newLastUploadedSensorSampleMillis,
                                   this.isEnabled);
    }

    /**
     * Returns a copy with the new flag; the receiver itself is left unchanged.
     */
    public BleDeviceRecord newUpdateEnabled(boolean newIsEnabled) {

        return new BleDeviceRecord(this.discoveredBleDevice,
                                   this.statusMessage,
                                   this.statusTimeMillis,
                                   this.lastDownloadedSensorSampleMillis,
                                   this.lastUploadedSensorSampleMillis,
                                   newIsEnabled);
    }

    /**
     * Returns the wrapped instance itself, not a new DiscoveredBleDevice.
     */
    public DiscoveredBleDevice asDiscoveredBleDevice() {
        return discoveredBleDevice;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so the two stay consistent.
        return Objects.hashCode(discoveredBleDevice,
                       statusMessage,
                       statusTimeMillis,
                       lastDownloadedSensorSampleMillis,
                       lastUploadedSensorSampleMillis,
                       isEnabled);
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that == null) {
            return false;
        }

        BleDeviceRecord o = (BleDeviceRecord) that;

        // Two records are equal only when the device and all five state fields match.
        // statusMessage goes through a null-tolerant comparison because it may be null.
        return this.discoveredBleDevice.equals(o.discoveredBleDevice) &&
            Objects.equal(this.statusMessage, o.statusMessage) &&
            this.statusTimeMillis == o.statusTimeMillis &&
            this.lastDownloadedSensorSampleMillis == o.lastDownloadedSensorSampleMillis &&
            this.lastUploadedSensorSampleMillis == o.lastUploadedSensorSampleMillis &&
            this.isEnabled == o.isEnabled;
    }

    @Override
    public String toString() {
        // Only the device is printed, so records that differ only in status, timestamps or enabled
        // flag print the same.
        return discoveredBleDevice.toString();
    }

    /**
     * The array follows the map's iteration order, and for a map built by arrayToMap that is the
     * original array order.
     */
    public static BleDeviceRecord[] mapToArray(final Map<String, BleDeviceRecord> bleDeviceRecords) {
        return bleDeviceRecords.values().toArray(new BleDeviceRecord[bleDeviceRecords.size()]);
    }

    public static Map<String, BleDeviceRecord> arrayToMap(final BleDeviceRecord[] bleDeviceRecordArray) {
        // Insert into the Map in order to preserve order.
        final Map<String, BleDeviceRecord> bleDeviceRecords = new LinkedHashMap<>();
        // A later record with an already-seen address replaces the earlier value but keeps the
        // first one's position. For example, [A1, B, A2] gives A->A2, B->B, and mapToArray then
        // returns [A2, B].
        for (final BleDeviceRecord bleDeviceRecord : bleDeviceRecordArray) {
            bleDeviceRecords.put(bleDeviceRecord.getDeviceAddress(), bleDeviceRecord);
        }
        return bleDeviceRecords;
    }

    public static String[] arrayToDeviceAddresses(final BleDeviceRecord[] bleDeviceRecords) {

        // Addresses keep the input's index order and duplicates are included; an empty array gives
        // an empty result.
        final String[] deviceAddresses = new String[bleDeviceRecords.length];
        for (int ii = 0; ii < bleDeviceRecords.length; ++ii) {
            deviceAddresses[ii] = bleDeviceRecords[ii].getDeviceAddress();
        }

        return deviceAddresses;
    }

    ///////////////////////////
    // Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // createFromParcel must read in exactly this order: device, message, the three times, then
        // the enabled flag.
        out.writeParcelable(discoveredBleDevice, flags);
        out.writeString(statusMessage);
        out.writeLong(statusTimeMillis);
        out.writeLong(lastDownloadedSensorSampleMillis);
        out.writeLong(lastUploadedSensorSampleMillis);
        out.writeInt(isEnabled ? 1 : 0);
    }

    public static final Parcelable.Creator<BleDeviceRecord> CREATOR
        = new Parcelable.Creator<BleDeviceRecord>() {

        @Override
        public BleDeviceRecord createFromParcel(Parcel in) {
            // The class loader of this class resolves the nested DiscoveredBleDevice. If the read
            // yields null, the private constructor's checkNotNull rejects it.
            final DiscoveredBleDevice discoveredBleDevice = in.readParcelable(
                BleDeviceRecord.class.getClassLoader());
            final String statusMessage = in.readString();
            final long statusTimeMillis = in.readLong();
            final long lastDownloadedSensorSampleMillis = in.readLong();
            final long lastUploadedSensorSampleMillis = in.readLong();
            // Any non-zero int reads back as true.
            final boolean isEnabled = in.readInt() != 0;

            // The sentinel values survive the round trip unchanged, so the has* results match
            // those of the record that was written.
            return new BleDeviceRecord(discoveredBleDevice,
                                      statusMessage,
                                      statusTimeMillis,
                                      lastDownloadedSensorSampleMillis,
                                      lastUploadedSensorSampleMillis,
                                      isEnabled);
        }

        @Override
        public BleDeviceRecord[] newArray(int size) {
            // Parcelable.Creator requires this method; every element of the new array starts as
            // null.
            return new BleDeviceRecord[size];
        }
    };
}
