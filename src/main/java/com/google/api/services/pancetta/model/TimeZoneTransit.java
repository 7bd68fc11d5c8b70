package com.google.api.services.pancetta.model;

/**
 * Model definition for TimeZoneTransit.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class TimeZoneTransit extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.Boolean isDst;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.String timeZoneName;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.Integer utcOffsetSeconds;

  /**
   * The value may be {@code null}.
   */
  public TimeZoneTransit setIsDst(java.lang.Boolean isDst) {
    // This is a Boolean object, so null means unset and leaves the key out of the JSON, which is
    // different from false.
    this.isDst = isDst;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public TimeZoneTransit setTimeZoneName(java.lang.String timeZoneName) {
    this.timeZoneName = timeZoneName;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public TimeZoneTransit setUtcOffsetSeconds(java.lang.Integer utcOffsetSeconds) {
    // The offset is in seconds, for example UTC+05:30 is 19800. It is a plain JSON number, not a
    // JsonString.
    this.utcOffsetSeconds = utcOffsetSeconds;
    return this;
  }

  /**
   * This narrows the return type for chaining.
   */
  @Override
  public TimeZoneTransit set(String fieldName, Object value) {
    return (TimeZoneTransit) super.set(fieldName, value);
  }

  @Override
  public TimeZoneTransit clone() {
    return (TimeZoneTransit) super.clone();
  }

}
