package com.google.api.services.pancetta.model;

/**
 * Model definition for QueryUserResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class QueryUserResponse extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private UserTransit userTransit;

  /**
   * This is null if the response had no userTransit key.
   */
  public UserTransit getUserTransit() {
    return userTransit;
  }

  /**
   * This narrows the return type of the GenericJson set.
   */
  @Override
  public QueryUserResponse set(String fieldName, Object value) {
    return (QueryUserResponse) super.set(fieldName, value);
  }

  @Override
  public QueryUserResponse clone() {
    return (QueryUserResponse) super.clone();
  }

}
