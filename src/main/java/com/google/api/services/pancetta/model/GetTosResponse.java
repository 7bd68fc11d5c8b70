package com.google.api.services.pancetta.model;

/**
 * GetTos Response
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class GetTosResponse extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String document;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String version;

  /**
   * This is null when the response carried no document key.
   */
  public java.lang.String getDocument() {
    return document;
  }

  public java.lang.String getVersion() {
    return version;
  }

  /**
   * This narrows the return type of the GenericJson set so calls can be chained.
   */
  @Override
  public GetTosResponse set(String fieldName, Object value) {
    return (GetTosResponse) super.set(fieldName, value);
  }

  @Override
  public GetTosResponse clone() {
    return (GetTosResponse) super.clone();
  }

}
