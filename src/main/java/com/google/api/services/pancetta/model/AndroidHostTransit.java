package com.google.api.services.pancetta.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for AndroidHostTransit.
 */
public final class AndroidHostTransit extends GenericJson {

  /** Information about the Android host device. */
  @Key
  private AndroidDeviceTransit androidDeviceTransit;

  /** Information about the Android host device. */
  public AndroidHostTransit setAndroidDeviceTransit(AndroidDeviceTransit androidDeviceTransit) {
    // Nested object, serialized as a JSON sub-object; null leaves it out.
    this.androidDeviceTransit = androidDeviceTransit;
    return this;
  }

  /**
   * Stores a value under any JSON name, including names without a field.
   */
  @Override
  public AndroidHostTransit set(String fieldName, Object value) {
    return (AndroidHostTransit) super.set(fieldName, value);
  }

  /**
   * Narrows the inherited clone to this type.
   */
  @Override
  public AndroidHostTransit clone() {
    return (AndroidHostTransit) super.clone();
  }

}
