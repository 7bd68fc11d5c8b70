/*
 * Immutable value holding a BLE device's address, advertised name, several device-information
 * strings and a system ID byte array, which moves between Android components as a Parcelable. Only
 * the address is required, and every other field may be null. fromBluetoothScanRecord takes the
 * address and name from a scan record and the rest from the caller. Equality and hashing cover all
 * nine fields and compare the byte array by content. writeToParcel writes the fields in a fixed
 * order, and CREATOR reads them back in that same order.
 */
package com.google.googlex.pancetta.mobilehost.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.bluetoothle.bluetooth.BluetoothScanRecord;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.Arrays;

/**
 * Device details discovered through widely advertised BLE characteristics and worth persisting.
 */
public class DiscoveredBleDevice implements Parcelable {
  /**
   * Rebuilds the instance through the public constructor, so the address null check runs again on
   * the receiving side.
   */
  public static final Creator<DiscoveredBleDevice> CREATOR =
      new Creator<DiscoveredBleDevice>() {
        @Override
        public DiscoveredBleDevice createFromParcel(Parcel in) {
          // This read order must match writeToParcel exactly, because Parcel fields are
          // positional; reordering either side shifts every later field.
          String deviceAddress = in.readString();
          String deviceName = in.readString();
          String manufacturerName = in.readString();
          String modelNumber = in.readString();
          String serialNumber = in.readString();
          String hardwareRevision = in.readString();
          String firmwareRevision = in.readString();
          String softwareRevision = in.readString();
          // createByteArray returns null when writeByteArray was given null, so a missing system
          // ID survives the round trip.
          byte[] systemId = in.createByteArray();
          return new DiscoveredBleDevice(deviceAddress, deviceName, manufacturerName, modelNumber,
              serialNumber, hardwareRevision, firmwareRevision, softwareRevision, systemId);
        }

        @Override
        public DiscoveredBleDevice[] newArray(int size) {
          return new DiscoveredBleDevice[size];
        }
      };

  /**
   * The constructor rejects null here, which lets equals call deviceAddress.equals without a null
   * guard.
   */
  private final String deviceAddress;
  private final String deviceName;
  private final String manufacturerName;
  private final String modelNumber;
  private final String serialNumber;
  private final String hardwareRevision;
  private final String firmwareRevision;
  private final String softwareRevision;
  private final byte[] systemId;

  public DiscoveredBleDevice(String deviceAddress, String deviceName, String manufacturerName,
      String modelNumber, String serialNumber, String hardwareRevision, String firmwareRevision,
      String softwareRevision, byte[] systemId) {
    this.deviceAddress = Preconditions.checkNotNull(deviceAddress);
    this.deviceName = deviceName;
    this.manufacturerName = manufacturerName;
    this.modelNumber = modelNumber;
    this.serialNumber = serialNumber;
    this.hardwareRevision = hardwareRevision;
    this.firmwareRevision = firmwareRevision;
    this.softwareRevision = softwareRevision;
    this.systemId = systemId;
  }

  /**
   * If the scan record yields a null address, the constructor throws NullPointerException.
   */
  public static DiscoveredBleDevice fromBluetoothScanRecord(BluetoothScanRecord
      bluetoothScanRecord, String manufacturerName, String modelNumber,
      String serialNumber, String hardwareRevision, String firmwareRevision,
      String softwareRevision, byte[] systemId) {
    String deviceAddress = bluetoothScanRecord.getDeviceAddress();
    String deviceName = bluetoothScanRecord.getDeviceName();
    return new DiscoveredBleDevice(deviceAddress, deviceName, manufacturerName, modelNumber,
        serialNumber, hardwareRevision, firmwareRevision, softwareRevision, systemId);
  }

  public String getDeviceAddress() {
    return deviceAddress;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public String getManufacturerName() {
    return manufacturerName;
  }

  public String getModelNumber() {
    return modelNumber;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public String getHardwareRevision() {
    return hardwareRevision;
  }

  public String getFirmwareRevision() {
    return firmwareRevision;
  }

  public String getSoftwareRevision() {
    return softwareRevision;
  }

  /**
   * Returns the stored array itself, so a caller that changes its contents also changes what
   * equals and hashCode see.
   */
  public byte[] getSystemId() {
    return systemId;
  }

  @Override
  public int hashCode() {
    // Guava's Objects.hashCode accepts nulls among the eight strings. systemId is mixed in
    // separately with Arrays.hashCode, because hashing the array as an object would use its
    // identity and disagree with equals, which compares contents.
    int hash =
        Objects.hashCode(deviceAddress, deviceName, manufacturerName, modelNumber, serialNumber,
            hardwareRevision, firmwareRevision, softwareRevision);
    hash = 31 * hash + Arrays.hashCode(systemId);
    return hash;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof DiscoveredBleDevice)) {
      return false;
    }
    DiscoveredBleDevice otherDevice = (DiscoveredBleDevice) other;
    // Nullable strings go through Objects.equal and the array through Arrays.equals, so two null
    // system IDs count as equal.
    return deviceAddress.equals(otherDevice.deviceAddress)
        && Objects.equal(deviceName, otherDevice.deviceName)
        && Objects.equal(manufacturerName, otherDevice.manufacturerName)
        && Objects.equal(modelNumber, otherDevice.modelNumber)
        && Objects.equal(serialNumber, otherDevice.serialNumber)
        && Objects.equal(hardwareRevision, otherDevice.hardwareRevision)
        && Objects.equal(firmwareRevision, otherDevice.firmwareRevision)
        && Objects.equal(softwareRevision, otherDevice.softwareRevision)
        && Arrays.equals(systemId, otherDevice.systemId);
  }

  @Override
  public String toString() {
    // Leaves out the manufacturer name, software revision and system ID, so distinct devices can
    // print alike.
    return String.format("%s %s %s %s %s %s", deviceAddress, deviceName, modelNumber,
        hardwareRevision, firmwareRevision, serialNumber);
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(deviceAddress);
    out.writeString(deviceName);
    out.writeString(manufacturerName);
    out.writeString(modelNumber);
    out.writeString(serialNumber);
    out.writeString(hardwareRevision);
    out.writeString(firmwareRevision);
    out.writeString(softwareRevision);
    out.writeByteArray(systemId);
  }
}
