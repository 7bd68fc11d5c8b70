/*
 * Request body for the user access check. Its only keyed field is the client request header, which
 * a chaining setter fills before the body goes to the access-check call.
 */
package com.google.api.services.pancetta.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for CheckUserAccessRequest.
 */
public final class CheckUserAccessRequest extends GenericJson {

  @Key
  private RequestHeader requestHeader;

  /**
   * Returns this, so the header can be attached inline while passing the body along.
   */
  public CheckUserAccessRequest setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
    return this;
  }

  @Override
  public CheckUserAccessRequest set(String fieldName, Object value) {
    return (CheckUserAccessRequest) super.set(fieldName, value);
  }

  @Override
  public CheckUserAccessRequest clone() {
    return (CheckUserAccessRequest) super.clone();
  }

}
