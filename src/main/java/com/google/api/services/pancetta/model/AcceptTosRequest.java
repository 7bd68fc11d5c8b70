package com.google.api.services.pancetta.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for AcceptTosRequest.
 */
public final class AcceptTosRequest extends GenericJson {

  @Key
  private Boolean isAccepted;

  @Key
  private RequestHeader requestHeader;

  @Key
  private String version;

  /** Whether the user has accepted the ToS. */
  public AcceptTosRequest setIsAccepted(Boolean isAccepted) {
    this.isAccepted = isAccepted;
    return this;
  }

  /** Information about the client request. */
  public AcceptTosRequest setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
    return this;
  }

  /** The version of the ToS the user's answer refers to. */
  public AcceptTosRequest setVersion(String version) {
    this.version = version;
    return this;
  }

  /**
   * Stores a value under any JSON name, including names without a field, which are sent as unknown
   * keys.
   */
  @Override
  public AcceptTosRequest set(String fieldName, Object value) {
    return (AcceptTosRequest) super.set(fieldName, value);
  }

  /**
   * Narrows the inherited clone to this type.
   */
  @Override
  public AcceptTosRequest clone() {
    return (AcceptTosRequest) super.clone();
  }

}
