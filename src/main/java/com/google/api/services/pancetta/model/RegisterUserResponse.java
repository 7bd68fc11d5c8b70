package com.google.api.services.pancetta.model;

/**
 * RegisterUser Response
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class RegisterUserResponse extends com.google.api.client.json.GenericJson {

  /**
   * There are no declared fields, so any keys are reached only through the generic map.
   */
  @Override
  public RegisterUserResponse set(String fieldName, Object value) {
    return (RegisterUserResponse) super.set(fieldName, value);
  }

  @Override
  public RegisterUserResponse clone() {
    return (RegisterUserResponse) super.clone();
  }

}
