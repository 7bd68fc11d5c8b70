package com.google.api.services.pancetta.model;

/**
 * UploadStreams Response
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class UploadStreamsResponse extends com.google.api.client.json.GenericJson {

  /**
   * There are no declared fields, so any keys are reached only through the generic map.
   */
  @Override
  public UploadStreamsResponse set(String fieldName, Object value) {
    return (UploadStreamsResponse) super.set(fieldName, value);
  }

  @Override
  public UploadStreamsResponse clone() {
    return (UploadStreamsResponse) super.clone();
  }

}
