package com.google.api.services.pancetta.model;

/**
 * RegisterMobileHost Request
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class RegisterMobileHostRequest extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private MobileHostTransit mobileHostTransit;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private RequestHeader requestHeader;

  /**
   * The value may be {@code null}.
   */
  public RegisterMobileHostRequest setMobileHostTransit(MobileHostTransit mobileHostTransit) {
    // The object is stored by reference, not copied.
    this.mobileHostTransit = mobileHostTransit;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public RegisterMobileHostRequest setRequestHeader(RequestHeader requestHeader) {
    // The same RequestHeader type is used by every request class here.
    this.requestHeader = requestHeader;
    return this;
  }

  /**
   * This narrows the return type for chaining.
   */
  @Override
  public RegisterMobileHostRequest set(String fieldName, Object value) {
    return (RegisterMobileHostRequest) super.set(fieldName, value);
  }

  @Override
  public RegisterMobileHostRequest clone() {
    return (RegisterMobileHostRequest) super.clone();
  }

}
