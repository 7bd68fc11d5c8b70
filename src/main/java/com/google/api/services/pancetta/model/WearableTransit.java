package com.google.api.services.pancetta.model;

/**
 * Model definition for WearableTransit.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class WearableTransit extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private HrmTransit hrmTransit;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private SmokyTransit smokyTransit;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String wearableType;

  /**
   * The value may be {@code null}.
   */
  public WearableTransit setHrmTransit(HrmTransit hrmTransit) {
    // The object is stored by reference. Nothing stops hrmTransit and smokyTransit from both being
    // set.
    this.hrmTransit = hrmTransit;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public WearableTransit setSmokyTransit(SmokyTransit smokyTransit) {
    this.smokyTransit = smokyTransit;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public WearableTransit setWearableType(java.lang.String wearableType) {
    // This takes the string as given. Nothing ties it to whichever nested transit is set.
    this.wearableType = wearableType;
    return this;
  }

  /**
   * This narrows the return type for chaining.
   */
  @Override
  public WearableTransit set(String fieldName, Object value) {
    return (WearableTransit) super.set(fieldName, value);
  }

  @Override
  public WearableTransit clone() {
    return (WearableTransit) super.clone();
  }

}
