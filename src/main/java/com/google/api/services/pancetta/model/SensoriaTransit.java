package com.google.api.services.pancetta.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for SensoriaTransit.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the pancetta.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class SensoriaTransit extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String bluetoothAddress;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String bluetoothDeviceName;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String firmwareVersion;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String hardwareVersion;

  /**
   * @param bluetoothAddress bluetoothAddress or {@code null} for none
   */
  public SensoriaTransit setBluetoothAddress(String bluetoothAddress) {
    // Null is accepted and simply leaves the field unset in the JSON, as the parameter note
    // allows.
    this.bluetoothAddress = bluetoothAddress;
    // Each setter returns this so calls can be chained when building a request body.
    return this;
  }

  /**
   * @param bluetoothDeviceName bluetoothDeviceName or {@code null} for none
   */
  public SensoriaTransit setBluetoothDeviceName(String bluetoothDeviceName) {
    this.bluetoothDeviceName = bluetoothDeviceName;
    return this;
  }

  /**
   * @param firmwareVersion firmwareVersion or {@code null} for none
   */
  public SensoriaTransit setFirmwareVersion(String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
    return this;
  }

  /**
   * @param hardwareVersion hardwareVersion or {@code null} for none
   */
  public SensoriaTransit setHardwareVersion(String hardwareVersion) {
    this.hardwareVersion = hardwareVersion;
    return this;
  }

  @Override
  public SensoriaTransit set(String fieldName, Object value) {
    // The cast is safe because GenericJson.set returns this; overriding only narrows the type so
    // chained calls keep SensoriaTransit.
    return (SensoriaTransit) super.set(fieldName, value);
  }

  @Override
  public SensoriaTransit clone() {
    // Narrows the return type of GenericJson.clone so callers get a SensoriaTransit without
    // casting.
    return (SensoriaTransit) super.clone();
  }

}
