package com.google.api.services.pancetta.model;

/**
 * Model definition for RegisterUserRequest.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class RegisterUserRequest extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private RequestHeader requestHeader;

  /**
   * The value may be {@code null}.
   */
  public RegisterUserRequest setRequestHeader(RequestHeader requestHeader) {
    // This is the only declared field on this request.
    this.requestHeader = requestHeader;
    return this;
  }

  /**
   * This narrows the return type for chaining.
   */
  @Override
  public RegisterUserRequest set(String fieldName, Object value) {
    return (RegisterUserRequest) super.set(fieldName, value);
  }

  @Override
  public RegisterUserRequest clone() {
    return (RegisterUserRequest) super.clone();
  }

}
