package com.google.api.services.pancetta.model;

/**
 * GetTos Request
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class GetTosRequest extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private RequestHeader requestHeader;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String type;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String version;

  /**
   * The value may be {@code null}.
   */
  public GetTosRequest setRequestHeader(RequestHeader requestHeader) {
    // Setters return this so calls can be chained while building the request. A null value leaves
    // the key out of the serialized JSON.
    this.requestHeader = requestHeader;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public GetTosRequest setType(java.lang.String type) {
    this.type = type;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public GetTosRequest setVersion(java.lang.String version) {
    this.version = version;
    return this;
  }

  /**
   * This narrows the return type so chained calls keep the GetTosRequest type. It can also store
   * keys that have no declared field.
   */
  @Override
  public GetTosRequest set(String fieldName, Object value) {
    return (GetTosRequest) super.set(fieldName, value);
  }

  /**
   * The cast holds because super.clone keeps the runtime class.
   */
  @Override
  public GetTosRequest clone() {
    return (GetTosRequest) super.clone();
  }

}
