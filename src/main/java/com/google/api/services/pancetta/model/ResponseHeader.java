package com.google.api.services.pancetta.model;

/**
 * Model definition for ResponseHeader.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class ResponseHeader extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String newTosAvailable;

  /**
   * This is declared as a string, not a boolean, so callers must read it as text. It is null when
   * absent.
   */
  public java.lang.String getNewTosAvailable() {
    return newTosAvailable;
  }

  @Override
  public ResponseHeader set(String fieldName, Object value) {
    return (ResponseHeader) super.set(fieldName, value);
  }

  @Override
  public ResponseHeader clone() {
    return (ResponseHeader) super.clone();
  }

}
