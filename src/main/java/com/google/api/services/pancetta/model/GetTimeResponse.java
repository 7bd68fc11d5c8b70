/*
 * Response body for the time call. Only the response header is a declared field, so any other
 * fields the server sends stay as untyped generic entries.
 */
package com.google.api.services.pancetta.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for GetTimeResponse.
 */
public final class GetTimeResponse extends GenericJson {

  @Key
  private ResponseHeader responseHeader;

  /** General information about the response. */
  public ResponseHeader getResponseHeader() {
    // Stays null unless the parsed response contained a header.
    return responseHeader;
  }

  @Override
  public GetTimeResponse set(String fieldName, Object value) {
    return (GetTimeResponse) super.set(fieldName, value);
  }

  @Override
  public GetTimeResponse clone() {
    return (GetTimeResponse) super.clone();
  }

}
