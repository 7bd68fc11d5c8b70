package com.google.api.services.pancetta.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Base64;
import com.google.api.client.util.Key;

/**
 * Model definition for EncodedStreamTransit.
 */
public final class EncodedStreamTransit extends GenericJson {

  /**
   * Serialized stream transit bytes, URL-safe Base64 encoded.
   * The value may be null.
   */
  @Key
  private String streamTransitBytes;

  /**
   * Stores the serialized stream transit bytes as URL-safe Base64.
   */
  public EncodedStreamTransit encodeStreamTransitBytes(byte[] streamTransitBytes) {
    // URL-safe Base64 without padding, so the string grows to about four thirds of the byte
    // length.
    this.streamTransitBytes = Base64.encodeBase64URLSafeString(streamTransitBytes);
    return this;
  }

  /**
   * Stores a value under any JSON name, including names without a field.
   */
  @Override
  public EncodedStreamTransit set(String fieldName, Object value) {
    return (EncodedStreamTransit) super.set(fieldName, value);
  }

  /**
   * Narrows the inherited clone to this type.
   */
  @Override
  public EncodedStreamTransit clone() {
    return (EncodedStreamTransit) super.clone();
  }

}
