/*
 * Request body for the server time call. It carries just the client request header, set through a
 * setter that returns this for chaining.
 */
package com.google.api.services.pancetta.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for GetTimeRequest.
 */
public final class GetTimeRequest extends GenericJson {

  @Key
  private RequestHeader requestHeader;

  /**
   * Returns this, so the header can be set inline when building the request.
   */
  public GetTimeRequest setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
    return this;
  }

  @Override
  public GetTimeRequest set(String fieldName, Object value) {
    return (GetTimeRequest) super.set(fieldName, value);
  }

  @Override
  public GetTimeRequest clone() {
    return (GetTimeRequest) super.clone();
  }

}
