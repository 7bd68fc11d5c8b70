package com.google.api.services.pancetta.model;

/**
 * Model definition for SensorDataFramesV0Transit.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class SensorDataFramesV0Transit extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String bluetoothAddress;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.util.List<EncryptedSensorDataFrameV0> encryptedSensorDataFrames;
  static {
    // references the nested model classes
    com.google.api.client.util.Data.nullOf(EncryptedSensorDataFrameV0.class);
    // This names the nested model classes in a static block so they are referenced whenever this
    // class loads.
    com.google.api.client.util.Data.nullOf(SensorDataFrameV0.class);
  }

  public java.lang.String getBluetoothAddress() {
    return bluetoothAddress;
  }

  /**
   * The value may be {@code null}.
   */
  public SensorDataFramesV0Transit setBluetoothAddress(java.lang.String bluetoothAddress) {
    this.bluetoothAddress = bluetoothAddress;
    return this;
  }

  /**
   * This returns the stored list itself, so changes made through it change this object.
   */
  public java.util.List<EncryptedSensorDataFrameV0> getEncryptedSensorDataFrames() {
    return encryptedSensorDataFrames;
  }

  /**
   * The value may be {@code null}.
   */
  public SensorDataFramesV0Transit setEncryptedSensorDataFrames(java.util.List<EncryptedSensorDataFrameV0> encryptedSensorDataFrames) {
    // The list is stored by reference. Null omits the key, while an empty list sends [].
    this.encryptedSensorDataFrames = encryptedSensorDataFrames;
    return this;
  }

  /**
   * This narrows the return type for chaining.
   */
  @Override
  public SensorDataFramesV0Transit set(String fieldName, Object value) {
    return (SensorDataFramesV0Transit) super.set(fieldName, value);
  }

  @Override
  public SensorDataFramesV0Transit clone() {
    return (SensorDataFramesV0Transit) super.clone();
  }

}
