package com.google.api.services.pancetta.model;

/**
 * Model definition for SmokyTransit.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class SmokyTransit extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String bluetoothAddress;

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
  private java.lang.String hardwareVersion;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String serialNumber;

  /**
   * The value may be {@code null}.
   */
  public SmokyTransit setBluetoothAddress(java.lang.String bluetoothAddress) {
    // This takes the string as given, with no format check on the address.
    this.bluetoothAddress = bluetoothAddress;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public SmokyTransit setBluetoothDeviceName(java.lang.String bluetoothDeviceName) {
    this.bluetoothDeviceName = bluetoothDeviceName;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public SmokyTransit setFirmwareVersion(java.lang.String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public SmokyTransit setHardwareVersion(java.lang.String hardwareVersion) {
    this.hardwareVersion = hardwareVersion;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public SmokyTransit setSerialNumber(java.lang.String serialNumber) {
    // This takes the string as given, with no validation.
    this.serialNumber = serialNumber;
    return this;
  }

  /**
   * This narrows the return type for chaining.
   */
  @Override
  public SmokyTransit set(String fieldName, Object value) {
    return (SmokyTransit) super.set(fieldName, value);
  }

  @Override
  public SmokyTransit clone() {
    return (SmokyTransit) super.clone();
  }

}
