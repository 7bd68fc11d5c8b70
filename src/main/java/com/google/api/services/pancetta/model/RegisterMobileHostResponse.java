package com.google.api.services.pancetta.model;

/**
 * RegisterMobileHost Response
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class RegisterMobileHostResponse extends com.google.api.client.json.GenericJson {

  /**
   * There are no declared fields, so any keys in the response can only be read through the generic
   * map.
   */
  @Override
  public RegisterMobileHostResponse set(String fieldName, Object value) {
    return (RegisterMobileHostResponse) super.set(fieldName, value);
  }

  @Override
  public RegisterMobileHostResponse clone() {
    return (RegisterMobileHostResponse) super.clone();
  }

}
