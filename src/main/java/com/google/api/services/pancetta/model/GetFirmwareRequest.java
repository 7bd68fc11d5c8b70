/*
 * Request body for the firmware download call. Its only declared field is the client request
 * header, filled through a chaining setter before the request is built.
 */
package com.google.api.services.pancetta.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for GetFirmwareRequest.
 */
public final class GetFirmwareRequest extends GenericJson {

  @Key
  private RequestHeader requestHeader;

  /**
   * Returns this, so the body can be built and passed in a single expression.
   */
  public GetFirmwareRequest setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
    return this;
  }

  @Override
  public GetFirmwareRequest set(String fieldName, Object value) {
    return (GetFirmwareRequest) super.set(fieldName, value);
  }

  @Override
  public GetFirmwareRequest clone() {
    return (GetFirmwareRequest) super.clone();
  }

}
