package com.google.api.services.pancetta.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for AndroidDeviceTransit.
 */
public final class AndroidDeviceTransit extends GenericJson {

  /**
   * Android ID of the device, sent as a JSON string.
   * The value may be null.
   */
  @JsonString
  @Key
  private java.lang.Long androidId;

  /**
   * Device's user-visible name.
   * The value may be null.
   */
  @Key
  private String deviceName;

  /** Hardware manufacturer. */
  @Key
  private String manufacturer;

  /** Model name of the device. */
  @Key
  private String model;

  /** Product name of the device. */
  @Key
  private String product;

  /**
   * Serial number of the device.
   * The value may be null.
   */
  @Key
  private String serial;

  /**
   * Android ID of the device.
   * The value may be null.
   */
  public AndroidDeviceTransit setAndroidId(java.lang.Long androidId) {
    // With @JsonString the Long goes out as a JSON string, so large IDs keep full precision in
    // JSON readers that parse numbers as doubles.
    this.androidId = androidId;
    return this;
  }

  /**
   * Device's user-visible name.
   * The value may be null.
   */
  public AndroidDeviceTransit setDeviceName(String deviceName) {
    this.deviceName = deviceName;
    return this;
  }

  /** Hardware manufacturer. */
  public AndroidDeviceTransit setManufacturer(String manufacturer) {
    this.manufacturer = manufacturer;
    return this;
  }

  /** Model name of the device. */
  public AndroidDeviceTransit setModel(String model) {
    this.model = model;
    return this;
  }

  /** Product name of the device. */
  public AndroidDeviceTransit setProduct(String product) {
    this.product = product;
    return this;
  }

  /**
   * Serial number of the device.
   * The value may be null.
   */
  public AndroidDeviceTransit setSerial(String serial) {
    this.serial = serial;
    return this;
  }

  /**
   * Stores a value under any JSON name, including names without a field.
   */
  @Override
  public AndroidDeviceTransit set(String fieldName, Object value) {
    return (AndroidDeviceTransit) super.set(fieldName, value);
  }

  /**
   * Narrows the inherited clone to this type.
   */
  @Override
  public AndroidDeviceTransit clone() {
    return (AndroidDeviceTransit) super.clone();
  }

}
