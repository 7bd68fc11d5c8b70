/*
 * Describes one device found by a Bluetooth LE or classic scan: its address, name, type, class,
 * signal strength, raw scan record bytes and discovery time. Records come from the constructor,
 * the fromBluetoothDevice factories, or CREATOR reading a Parcel. writeToParcel and CREATOR must
 * read and write the same fields in the same order. The static helpers convert between collections
 * of records and an insertion-ordered map keyed by device address.
 */
package com.google.android.libraries.bluetoothle.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class BluetoothScanRecord implements Parcelable {

    /**
     * Shared empty array used when a device has no advertisement bytes, because the constructor
     * rejects a null scanRecord.
     */
    private static final byte[] NO_SCAN_RECORD = new byte[0];

    public static final Parcelable.Creator<BluetoothScanRecord> CREATOR = new Parcelable.Creator<BluetoothScanRecord>() {
        @Override
        public BluetoothScanRecord createFromParcel(Parcel in) {
            // The reads follow the exact order of writeToParcel; reordering either side silently
            // shifts values into the wrong fields.
            int bluetoothVariant = in.readInt();
            String address = in.readString();
            String name = in.readString();
            int type = in.readInt();
            int majorDeviceClass = in.readInt();
            int deviceClass = in.readInt();
            int rssi = in.readInt();
            byte[] scanRecord = in.createByteArray();
            long scanTimeMillis = in.readLong();
            // Rebuilding through the constructor re-checks the address and variant of parcelled
            // records.
            return new BluetoothScanRecord(bluetoothVariant, address, name, type, majorDeviceClass, deviceClass, rssi,
                    scanRecord, scanTimeMillis);
        }

        @Override
        public BluetoothScanRecord[] newArray(int size) {
            return new BluetoothScanRecord[size];
        }
    };

    private final int bluetoothVariant;
    private final String deviceAddress;
    private final String deviceName;
    private final int deviceType;
    private final int majorDeviceClass;
    private final int deviceClass;
    private final int rssi;
    private final byte[] scanRecord;
    private final long scanTimeMillis;


    public static BluetoothScanRecord fromBluetoothDevice(int bluetoothVariant, BluetoothDevice bluetoothDevice,
            long currentTimeMillis) {
        // Used when only the device is known: the rssi becomes 0 and the scan record becomes
        // empty.
        return fromBluetoothDevice(bluetoothVariant, bluetoothDevice, 0, NO_SCAN_RECORD, currentTimeMillis);
    }

    public static BluetoothScanRecord fromBluetoothDevice(int bluetoothVariant, BluetoothDevice bluetoothDevice,
            int rssi, byte[] scanRecord, long currentTimeMillis) {
        BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();
        return new BluetoothScanRecord(
                bluetoothVariant,
                bluetoothDevice.getAddress(),
                bluetoothDevice.getName(),
                bluetoothDevice.getType(),
                bluetoothClass.getMajorDeviceClass(),
                bluetoothClass.getDeviceClass(),
                rssi,
                scanRecord,
                currentTimeMillis);
    }

    /**
     * Construct a scan record from a Bluetooth LE or Bluetooth BR/EDR scan.
     *
     * @param bluetoothVariant the Bluetooth variant of this record
     * @param deviceAddress the bluetooth address of the discovered device
     * @param deviceName the name of the discovered device, or null if unavailable
     * @param deviceType the type of the discovered device
     * @param majorDeviceClass the major class of the discovered device
     * @param deviceClass the class of the discovered device
     * @param rssi the signal strength of the discovered device
     * @param scanRecord the scan record of the most recent scan, or empty if unavailable
     * @param scanTimeMillis the time in milliseconds when the record was discovered
     * @throws IllegalArgumentException if parameters are out of range
     */
    public BluetoothScanRecord(int bluetoothVariant, String deviceAddress, String deviceName, int deviceType,
            int majorDeviceClass, int deviceClass, int rssi, byte[] scanRecord, long scanTimeMillis)
                    throws IllegalArgumentException {
        // checkBluetoothAddress accepts only upper-case colon-separated addresses such as
        // 00:11:22:33:AA:BB, so a lower-case address throws IllegalArgumentException.
        Preconditions.checkArgument(BluetoothAdapter.checkBluetoothAddress(deviceAddress), "Invalid address: %s",
                deviceAddress);

        // Only the variant is restricted to classic or LE; deviceType is stored unchecked and can
        // be any value.
        Preconditions.checkArgument(
                bluetoothVariant == BluetoothDevice.DEVICE_TYPE_CLASSIC
                || bluetoothVariant == BluetoothDevice.DEVICE_TYPE_LE,
                "Invalid bluetoothVariant: %s", bluetoothVariant);

        this.bluetoothVariant = bluetoothVariant;
        this.deviceAddress = Preconditions.checkNotNull(deviceAddress);
        this.deviceName = deviceName; // nullable
        this.deviceType = deviceType;
        this.majorDeviceClass = majorDeviceClass;
        this.deviceClass = deviceClass;
        this.rssi = rssi;
        // The array is kept as passed, and getScanRecord returns this same array.
        this.scanRecord = Preconditions.checkNotNull(scanRecord);
        this.scanTimeMillis = scanTimeMillis;
    }

    public int getBluetoothVariant() {
        return bluetoothVariant;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    @Override
    public String toString() {
        // Omits the variant, major class and scan time; deviceClass is printed as four hex digits.
        return String.format(
                "(%s, %s, %d, 0x%04X, %s, %s)",
                deviceAddress,
                deviceName,
                deviceType,
                deviceClass,
                rssi,
                BaseEncoding.base16().encode(scanRecord));
    }

    @Override
    public int hashCode() {
        // deepHashCode hashes scanRecord by content, which matches the content comparison with
        // Arrays.equals in equals.
        return Arrays.deepHashCode(new Object[] {deviceAddress, deviceName, deviceType, majorDeviceClass, deviceClass,
                rssi, scanRecord, scanTimeMillis});
    }

    @Override
    public boolean equals(Object other) {
        boolean equals;
        if (this == other) {
            equals = true;
        } else {
            if (other == null) {
                equals = false;
            } else {
                BluetoothScanRecord that = (BluetoothScanRecord) other;
                // Objects.equal lets two records with null names compare equal.
                equals = Objects.equal(this.deviceAddress, that.deviceAddress) &&
                        Objects.equal(this.deviceName, that.deviceName) &&
                        this.deviceType == that.deviceType &&
                        this.majorDeviceClass == that.majorDeviceClass &&
                        this.deviceClass == that.deviceClass &&
                        this.rssi == that.rssi &&
                        Arrays.equals(this.scanRecord, that.scanRecord) &&
                        this.scanTimeMillis == that.scanTimeMillis;

            }
        }
        return equals;
    }


    // Convenience methods to transform a collection of scan records to/from a map keyed by device address.

    public static Map<String, BluetoothScanRecord> iterableToMap(Iterable<BluetoothScanRecord> btScanRecordIterable) {
        // For duplicate addresses the later record wins but keeps the first one's position:
        // records A1, B, A2 give {A=A2, B}.
        Map<String, BluetoothScanRecord> btScanRecords = new LinkedHashMap<>();
        for (BluetoothScanRecord btScanRecord : btScanRecordIterable) {
            btScanRecords.put(btScanRecord.getDeviceAddress(), btScanRecord);
        }
        return btScanRecords;
    }

    public static BluetoothScanRecord[] mapToArray(Map<String, BluetoothScanRecord> btScanRecords) {
        // The array follows the map's iteration order.
        return btScanRecords.values().toArray(new BluetoothScanRecord[btScanRecords.size()]);
    }

    public static Map<String, BluetoothScanRecord> arrayToMap(BluetoothScanRecord[] btScanRecordsArray) {
        Map<String, BluetoothScanRecord> btScanRecords = new LinkedHashMap<>();
        for (BluetoothScanRecord btScanRecord : btScanRecordsArray) {
            btScanRecords.put(btScanRecord.getDeviceAddress(), btScanRecord);
        }
        return btScanRecords;
    }

    // Implementation of Parcelable

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order here is the contract that CREATOR.createFromParcel reads back.
        out.writeInt(bluetoothVariant);
        out.writeString(deviceAddress);
        out.writeString(deviceName);
        out.writeInt(deviceType);
        out.writeInt(majorDeviceClass);
        out.writeInt(deviceClass);
        out.writeInt(rssi);
        out.writeByteArray(scanRecord);
        out.writeLong(scanTimeMillis);
    }

}
