package com.google.api.services.pancetta.model;

/**
 * Model definition for RequestHeader.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class RequestHeader extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private AppTransit appTransit;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  @com.google.api.client.json.JsonString
  private Long mobileHostClockMillis;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String mobileHostId;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private MobileHostTransit mobileHostTransit;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private WearableTransit wearableTransit;

  /**
   * The value may be {@code null}.
   */
  public RequestHeader setAppTransit(AppTransit appTransit) {
    this.appTransit = appTransit;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public RequestHeader setMobileHostClockMillis(Long mobileHostClockMillis) {
    // Because of JsonString, this Long is written as a quoted JSON string, for example 1500
    // becomes "1500", so it survives JSON readers that lose precision on large numbers.
    this.mobileHostClockMillis = mobileHostClockMillis;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public RequestHeader setMobileHostId(java.lang.String mobileHostId) {
    // This is kept apart from mobileHostTransit. Nothing here checks that the two ids match.
    this.mobileHostId = mobileHostId;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public RequestHeader setMobileHostTransit(MobileHostTransit mobileHostTransit) {
    // The object is stored by reference, so later edits are serialized too.
    this.mobileHostTransit = mobileHostTransit;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public RequestHeader setWearableTransit(WearableTransit wearableTransit) {
    this.wearableTransit = wearableTransit;
    return this;
  }

  /**
   * This narrows the return type for chaining.
   */
  @Override
  public RequestHeader set(String fieldName, Object value) {
    return (RequestHeader) super.set(fieldName, value);
  }

  @Override
  public RequestHeader clone() {
    return (RequestHeader) super.clone();
  }

}
