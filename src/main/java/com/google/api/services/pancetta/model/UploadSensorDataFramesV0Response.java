package com.google.api.services.pancetta.model;

/**
 * UploadSensorDataFramesV0 Response
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class UploadSensorDataFramesV0Response extends com.google.api.client.json.GenericJson {

  /**
   * There are no declared fields, so any keys are reached only through the generic map.
   */
  @Override
  public UploadSensorDataFramesV0Response set(String fieldName, Object value) {
    return (UploadSensorDataFramesV0Response) super.set(fieldName, value);
  }

  @Override
  public UploadSensorDataFramesV0Response clone() {
    return (UploadSensorDataFramesV0Response) super.clone();
  }

}
