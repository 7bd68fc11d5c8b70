package com.google.api.services.pancetta.model;

/**
 * Model definition for UserProfileTransit.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class UserProfileTransit extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.Double weightGrams;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  @com.google.api.client.json.JsonString
  private java.lang.Long weightMeasurementTimeMillis;

  /**
   * The weight is in grams, for example 70 kg is 70000.0. It is null when absent.
   */
  public java.lang.Double getWeightGrams() {
    return weightGrams;
  }

  /**
   * This is parsed from a quoted JSON string because of JsonString. It is null when absent.
   */
  public java.lang.Long getWeightMeasurementTimeMillis() {
    return weightMeasurementTimeMillis;
  }

  @Override
  public UserProfileTransit set(String fieldName, Object value) {
    return (UserProfileTransit) super.set(fieldName, value);
  }

  @Override
  public UserProfileTransit clone() {
    return (UserProfileTransit) super.clone();
  }

}
