package com.google.api.services.pancetta.model;

/**
 * Model definition for MobileHostTransit.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class MobileHostTransit extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private AndroidHostTransit androidHostTransit;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String mobileHostId;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String mobileHostName;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String mobileHostType;

  /**
   * The value may be {@code null}.
   */
  public MobileHostTransit setAndroidHostTransit(AndroidHostTransit androidHostTransit) {
    // The object is stored by reference, so later edits to it are serialized too.
    this.androidHostTransit = androidHostTransit;
    return this;
  }

  /**
   * This is the only getter here, so the other fields can be written but not read back through
   * typed accessors.
   */
  public java.lang.String getMobileHostId() {
    return mobileHostId;
  }

  /**
   * The value may be {@code null}.
   */
  public MobileHostTransit setMobileHostId(java.lang.String mobileHostId) {
    // This is null when unset, and then the key is left out of the JSON.
    this.mobileHostId = mobileHostId;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public MobileHostTransit setMobileHostName(java.lang.String mobileHostName) {
    this.mobileHostName = mobileHostName;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public MobileHostTransit setMobileHostType(java.lang.String mobileHostType) {
    this.mobileHostType = mobileHostType;
    return this;
  }

  /**
   * The return type is narrowed so chained calls keep this type.
   */
  @Override
  public MobileHostTransit set(String fieldName, Object value) {
    return (MobileHostTransit) super.set(fieldName, value);
  }

  @Override
  public MobileHostTransit clone() {
    return (MobileHostTransit) super.clone();
  }

}
