package com.google.api.services.pancetta.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Base64;
import com.google.api.client.util.Key;

/**
 * Model definition for BleDeviceInfoTransit.
 */
public final class BleDeviceInfoTransit extends GenericJson {

  /** The firmware revision. */
  @Key
  private String firmwareRevision;

  /** The hardware revision. */
  @Key
  private String hardwareRevision;

  /** The manufacturer name of the device. */
  @Key
  private String manufacturerName;

  /** The model number of the device. */
  @Key
  private String modelNumber;

  /** The serial number of the device. */
  @Key
  private String serialNumber;

  /** The software revision. */
  @Key
  private String softwareRevision;

  /**
   * The system ID of the device, URL-safe Base64 encoded.
   * The value may be null.
   */
  @Key
  private String systemId;

  /** The firmware revision. */
  public BleDeviceInfoTransit setFirmwareRevision(String firmwareRevision) {
    this.firmwareRevision = firmwareRevision;
    return this;
  }

  /** The hardware revision. */
  public BleDeviceInfoTransit setHardwareRevision(String hardwareRevision) {
    this.hardwareRevision = hardwareRevision;
    return this;
  }

  /** The manufacturer name of the device. */
  public BleDeviceInfoTransit setManufacturerName(String manufacturerName) {
    this.manufacturerName = manufacturerName;
    return this;
  }

  /** The model number of the device. */
  public BleDeviceInfoTransit setModelNumber(String modelNumber) {
    this.modelNumber = modelNumber;
    return this;
  }

  /** The serial number of the device. */
  public BleDeviceInfoTransit setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
    return this;
  }

  /** The software revision. */
  public BleDeviceInfoTransit setSoftwareRevision(String softwareRevision) {
    this.softwareRevision = softwareRevision;
    return this;
  }

  /**
   * Stores the system ID of the device as URL-safe Base64.
   */
  public BleDeviceInfoTransit encodeSystemId(byte[] systemId) {
    // Encoded with no padding and with "-" and "_" in place of "+" and "/"; for example, three
    // bytes become four characters and two bytes become three.
    this.systemId = Base64.encodeBase64URLSafeString(systemId);
    return this;
  }

  /**
   * Stores a value under any JSON name, including names without a field.
   */
  @Override
  public BleDeviceInfoTransit set(String fieldName, Object value) {
    return (BleDeviceInfoTransit) super.set(fieldName, value);
  }

  /**
   * Narrows the inherited clone to this type.
   */
  @Override
  public BleDeviceInfoTransit clone() {
    return (BleDeviceInfoTransit) super.clone();
  }

}
