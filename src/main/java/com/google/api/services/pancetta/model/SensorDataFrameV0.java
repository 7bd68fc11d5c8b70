package com.google.api.services.pancetta.model;

/**
 * Model definition for SensorDataFrameV0.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class SensorDataFrameV0 extends com.google.api.client.json.GenericJson {

  /**
   * There are no declared fields, so any content is held only as generic keys.
   */
  @Override
  public SensorDataFrameV0 set(String fieldName, Object value) {
    return (SensorDataFrameV0) super.set(fieldName, value);
  }

  @Override
  public SensorDataFrameV0 clone() {
    return (SensorDataFrameV0) super.clone();
  }

}
