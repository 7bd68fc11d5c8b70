package com.google.api.services.pancetta.model;

/**
 * Model definition for HrmTransit.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class HrmTransit extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String bluetoothAddress;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private BleDeviceInfoTransit bluetoothDeviceInfoTransit;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String bluetoothDeviceName;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String firmwareVersion;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String sensorLocation;

  /**
   * The value may be {@code null}.
   */
  public HrmTransit setBluetoothAddress(java.lang.String bluetoothAddress) {
    // This takes the string as given, with no format check on the address.
    this.bluetoothAddress = bluetoothAddress;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public HrmTransit setBluetoothDeviceInfoTransit(BleDeviceInfoTransit bluetoothDeviceInfoTransit) {
    // The object is stored by reference, so later changes to it show up when this is serialized.
    this.bluetoothDeviceInfoTransit = bluetoothDeviceInfoTransit;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public HrmTransit setBluetoothDeviceName(java.lang.String bluetoothDeviceName) {
    this.bluetoothDeviceName = bluetoothDeviceName;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public HrmTransit setFirmwareVersion(java.lang.String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public HrmTransit setSensorLocation(java.lang.String sensorLocation) {
    this.sensorLocation = sensorLocation;
    return this;
  }

  /**
   * The return type is narrowed for chaining. Unknown field names are kept as extra JSON keys.
   */
  @Override
  public HrmTransit set(String fieldName, Object value) {
    return (HrmTransit) super.set(fieldName, value);
  }

  /**
   * The cast holds because super.clone keeps the runtime class.
   */
  @Override
  public HrmTransit clone() {
    return (HrmTransit) super.clone();
  }

}
