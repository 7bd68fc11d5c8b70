package com.google.api.services.pancetta.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for CheckUserAccessResponse.
 */
public final class CheckUserAccessResponse extends GenericJson {

  @Key
  private String newTosVersion;

  @Key
  private ResponseHeader responseHeader;

  @Key
  private String userAccessState;

  /** New version of the ToS. */
  public String getNewTosVersion() {
    // Null when the reply has no such key.
    return newTosVersion;
  }

  /** General information about the response. */
  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  /** The access state of the user associated with the request. */
  public String getUserAccessState() {
    // A plain string from the server; the values are not checked here.
    return userAccessState;
  }

  /**
   * Stores a value under any JSON name, including names without a field.
   */
  @Override
  public CheckUserAccessResponse set(String fieldName, Object value) {
    return (CheckUserAccessResponse) super.set(fieldName, value);
  }

  /**
   * Narrows the inherited clone to this type.
   */
  @Override
  public CheckUserAccessResponse clone() {
    return (CheckUserAccessResponse) super.clone();
  }

}
