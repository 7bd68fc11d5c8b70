/*
 * JSON response body for accepting the ToS. It declares no keyed fields, so anything the server
 * returns is kept only as generic entries.
 */
package com.google.api.services.pancetta.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for AcceptTosResponse.
 */
public final class AcceptTosResponse extends GenericJson {


  /**
   * Narrows the return type so chained calls keep this class.
   */
  @Override
  public AcceptTosResponse set(String fieldName, Object value) {
    return (AcceptTosResponse) super.set(fieldName, value);
  }

  @Override
  public AcceptTosResponse clone() {
    return (AcceptTosResponse) super.clone();
  }

}
