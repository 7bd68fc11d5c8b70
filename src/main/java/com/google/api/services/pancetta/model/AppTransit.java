package com.google.api.services.pancetta.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for AppTransit.
 */
public final class AppTransit extends GenericJson {

  /** Information about an Android app. */
  @Key
  private AndroidAppTransit androidAppTransit;

  /** The type of app. */
  @Key
  private String type;

  /** Information about an Android app. */
  public AppTransit setAndroidAppTransit(AndroidAppTransit androidAppTransit) {
    // Nested app details; the type string is kept separately and not checked against it.
    this.androidAppTransit = androidAppTransit;
    return this;
  }

  /** The type of app. */
  public AppTransit setType(String type) {
    this.type = type;
    return this;
  }

  /**
   * Stores a value under any JSON name, including names without a field.
   */
  @Override
  public AppTransit set(String fieldName, Object value) {
    return (AppTransit) super.set(fieldName, value);
  }

  /**
   * Narrows the inherited clone to this type.
   */
  @Override
  public AppTransit clone() {
    return (AppTransit) super.clone();
  }

}
