package com.google.api.services.pancetta.model;

/**
 * Model definition for UserSettingsTransit.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class UserSettingsTransit extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String displayWeightUnitType;

  /**
   * This is a plain string. No set of allowed values is enforced here.
   */
  public java.lang.String getDisplayWeightUnitType() {
    return displayWeightUnitType;
  }

  @Override
  public UserSettingsTransit set(String fieldName, Object value) {
    return (UserSettingsTransit) super.set(fieldName, value);
  }

  @Override
  public UserSettingsTransit clone() {
    return (UserSettingsTransit) super.clone();
  }

}
