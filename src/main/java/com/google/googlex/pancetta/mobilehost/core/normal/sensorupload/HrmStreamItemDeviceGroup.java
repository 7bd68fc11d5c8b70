/*
 * Describes one heart-rate monitor stream by sensor domain, stream item type, body sensor location
 * and BLE device record, and builds the WearableTransit that reports that monitor's Bluetooth
 * identity and device information. equals and hashCode both cover all four values, so groups built
 * from equal values act as the same set or map key. toString leaves out the device record.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import com.google.api.services.pancetta.model.BleDeviceInfoTransit;
import com.google.api.services.pancetta.model.HrmTransit;
import com.google.api.services.pancetta.model.WearableTransit;
import com.google.common.base.Objects;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.model.BodySensorLocations;

/**
 * A {@link StreamItemDeviceGroup} for HRM devices.
 */
class HrmStreamItemDeviceGroup implements StreamItemDeviceGroup {
  private final int sensorDomain;
  private final int streamItemType;
  private final int bodySensorLocation;
  /**
   * Must be non-null, because equals calls its equals method and getWearableTransit reads its
   * fields.
   */
  private final BleDeviceRecord hrmDeviceRecord;

  HrmStreamItemDeviceGroup(
      int sensorDomain,
      int streamItemType,
      int bodySensorLocation,
      BleDeviceRecord hrmDeviceRecord) {
    this.sensorDomain = sensorDomain;
    this.streamItemType = streamItemType;
    this.bodySensorLocation = bodySensorLocation;
    this.hrmDeviceRecord = hrmDeviceRecord;
  }

  @Override
  public int getSensorDomain() {
    return sensorDomain;
  }

  @Override
  public int getStreamItemType() {
    return streamItemType;
  }

  @Override
  public WearableTransit getWearableTransit() {
    // A new transit is built on each call. The record's firmware revision fills both the
    // device-info firmware revision and the HRM firmware version, and BodySensorLocations.asString
    // turns the numeric location into a string.
    WearableTransit wearableTransit = new WearableTransit()
        .setWearableType("WEARABLE_TYPE_HRM")
        .setHrmTransit(new HrmTransit()
            .setBluetoothAddress(hrmDeviceRecord.getDeviceAddress())
            .setBluetoothDeviceInfoTransit(new BleDeviceInfoTransit()
                .setManufacturerName(hrmDeviceRecord.getManufacturerName())
                .setModelNumber(hrmDeviceRecord.getModelNumber())
                .setSerialNumber(hrmDeviceRecord.getSerialNumber())
                .setHardwareRevision(hrmDeviceRecord.getHardwareRevision())
                .setFirmwareRevision(hrmDeviceRecord.getFirmwareRevision())
                .setSoftwareRevision(hrmDeviceRecord.getSoftwareRevision())
                .encodeSystemId(hrmDeviceRecord.getSystemId()))
            .setBluetoothDeviceName(hrmDeviceRecord.getDeviceName())
            .setFirmwareVersion(hrmDeviceRecord.getFirmwareRevision())
            .setSensorLocation(BodySensorLocations.asString(bodySensorLocation)));
    return wearableTransit;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(sensorDomain, streamItemType, bodySensorLocation, hrmDeviceRecord);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof HrmStreamItemDeviceGroup)) {
      return false;
    }
    HrmStreamItemDeviceGroup that = (HrmStreamItemDeviceGroup) other;
    // The ints are compared with ==, and the record with its own equals, which matches the four
    // values hashed in hashCode.
    return this.sensorDomain == that.sensorDomain
        && this.streamItemType == that.streamItemType
        && this.bodySensorLocation == that.bodySensorLocation
        && this.hrmDeviceRecord.equals(that.hrmDeviceRecord);
  }

  @Override
  public String toString() {
    // The ints print in decimal, and the device record is left out.
    return String.format("sensorDomain=%s streamItemType=%s location=%s",
        sensorDomain,
        streamItemType,
        bodySensorLocation);
  }
}
