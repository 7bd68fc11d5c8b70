package com.google.api.services.pancetta.model;

/**
 * Model definition for QueryUserRequest.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class QueryUserRequest extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private RequestHeader requestHeader;

  /**
   * The value may be {@code null}.
   */
  public QueryUserRequest setRequestHeader(RequestHeader requestHeader) {
    // This is the only declared field. Passing null sends a body with no header key.
    this.requestHeader = requestHeader;
    return this;
  }

  /**
   * This narrows the return type. Other keys can still be added by name.
   */
  @Override
  public QueryUserRequest set(String fieldName, Object value) {
    return (QueryUserRequest) super.set(fieldName, value);
  }

  @Override
  public QueryUserRequest clone() {
    return (QueryUserRequest) super.clone();
  }

}
