package com.google.api.services.pancetta.model;

/**
 * UploadSensorDataFramesV0 Request
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class UploadSensorDataFramesV0Request extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private RequestHeader requestHeader;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.util.List<SensorDataFramesV0Transit> sensorDataFramesV0Transits;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String streamIdPrefix;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private TimeZoneTransit timeZoneTransit;
  static {
    // references the nested model class
    com.google.api.client.util.Data.nullOf(SensorDataFramesV0Transit.class);
  }

  /**
   * The value may be {@code null}.
   */
  public UploadSensorDataFramesV0Request setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public UploadSensorDataFramesV0Request setSensorDataFramesV0Transits(java.util.List<SensorDataFramesV0Transit> sensorDataFramesV0Transits) {
    // The list is stored by reference. Null omits the key, while an empty list sends [].
    this.sensorDataFramesV0Transits = sensorDataFramesV0Transits;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public UploadSensorDataFramesV0Request setStreamIdPrefix(java.lang.String streamIdPrefix) {
    // This takes the string as given, with no validation.
    this.streamIdPrefix = streamIdPrefix;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public UploadSensorDataFramesV0Request setTimeZoneTransit(TimeZoneTransit timeZoneTransit) {
    // The object is stored by reference, so later edits are serialized too.
    this.timeZoneTransit = timeZoneTransit;
    return this;
  }

  /**
   * This narrows the return type for chaining.
   */
  @Override
  public UploadSensorDataFramesV0Request set(String fieldName, Object value) {
    return (UploadSensorDataFramesV0Request) super.set(fieldName, value);
  }

  @Override
  public UploadSensorDataFramesV0Request clone() {
    return (UploadSensorDataFramesV0Request) super.clone();
  }

}
