package com.google.api.services.pancetta.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Base64;
import com.google.api.client.util.Key;

/**
 * Model definition for EncryptedSensorDataFrameV0.
 */
public final class EncryptedSensorDataFrameV0 extends GenericJson {

  /** Encrypted sensor data, URL-safe Base64 encoded. */
  @Key
  private String ciphertext;

  /**
   * Stores the encrypted sensor data as URL-safe Base64.
   *
   * @param ciphertext the encrypted sensor data
   * @return this object
   */
  public EncryptedSensorDataFrameV0 encodeCiphertext(byte[] ciphertext) {
    // The bytes are only encoded here; no encryption happens in this class.
    this.ciphertext = Base64.encodeBase64URLSafeString(ciphertext);
    return this;
  }

  /**
   * Stores a value under any JSON name, including names without a field.
   */
  @Override
  public EncryptedSensorDataFrameV0 set(String fieldName, Object value) {
    return (EncryptedSensorDataFrameV0) super.set(fieldName, value);
  }

  /**
   * Narrows the inherited clone to this type.
   */
  @Override
  public EncryptedSensorDataFrameV0 clone() {
    return (EncryptedSensorDataFrameV0) super.clone();
  }

}
