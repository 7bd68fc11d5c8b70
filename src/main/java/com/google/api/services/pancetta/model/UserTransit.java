package com.google.api.services.pancetta.model;

/**
 * Model definition for UserTransit.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class UserTransit extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private UserProfileTransit userProfile;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private UserSettingsTransit userSettings;

  /**
   * This is null when the key is absent, so check before reading the nested fields.
   */
  public UserProfileTransit getUserProfile() {
    return userProfile;
  }

  /**
   * This is null when the key is absent.
   */
  public UserSettingsTransit getUserSettings() {
    return userSettings;
  }

  @Override
  public UserTransit set(String fieldName, Object value) {
    return (UserTransit) super.set(fieldName, value);
  }

  @Override
  public UserTransit clone() {
    return (UserTransit) super.clone();
  }

}
