/*
 * JSON description of an Android app: label, package name, version code and version name. Each
 * setter returns this, so a caller can build the whole object in one chained expression before
 * placing it inside an app description.
 */
package com.google.api.services.pancetta.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for AndroidAppTransit.
 */
public final class AndroidAppTransit extends GenericJson {

  @Key
  private String label;

  @Key
  private String name;

  /**
   * Boxed rather than int, so an unset version code stays null instead of defaulting to zero.
   */
  @Key
  private Integer versionCode;

  @Key
  private String versionName;

  /** User-visible application label. */
  public AndroidAppTransit setLabel(String label) {
    this.label = label;
    return this;
  }

  /** Name of the application. */
  public AndroidAppTransit setName(String name) {
    this.name = name;
    return this;
  }

  /** Version code of the application. */
  public AndroidAppTransit setVersionCode(Integer versionCode) {
    this.versionCode = versionCode;
    return this;
  }

  /** Version name of the application. */
  public AndroidAppTransit setVersionName(String versionName) {
    this.versionName = versionName;
    return this;
  }

  /**
   * Overridden only to narrow the return type. Generic set calls with a field name then chain just
   * like the typed setters.
   */
  @Override
  public AndroidAppTransit set(String fieldName, Object value) {
    return (AndroidAppTransit) super.set(fieldName, value);
  }

  @Override
  public AndroidAppTransit clone() {
    return (AndroidAppTransit) super.clone();
  }

}
