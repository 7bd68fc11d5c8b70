/*
 * Response body for the firmware call. It holds the image as Base64 text plus its version string
 * and a response header. Callers read the image as raw bytes through decodeFirmware.
 */
package com.google.api.services.pancetta.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Base64;
import com.google.api.client.util.Key;

/**
 * Model definition for GetFirmwareResponse.
 */
public final class GetFirmwareResponse extends GenericJson {

  @Key
  private String firmware;

  @Key
  private String firmwareVersion;

  @Key
  private ResponseHeader responseHeader;

  /** The decoded firmware image. */
  public byte[] decodeFirmware() {
    // Decodes the stored text again on every call, so a caller that needs the image more than once
    // should keep the returned array.
    return Base64.decodeBase64(firmware);
  }

  /** The firmware version. */
  public String getFirmwareVersion() {
    return firmwareVersion;
  }

  /** General information about the response. */
  public ResponseHeader getResponseHeader() {
    return responseHeader;
  }

  @Override
  public GetFirmwareResponse set(String fieldName, Object value) {
    return (GetFirmwareResponse) super.set(fieldName, value);
  }

  @Override
  public GetFirmwareResponse clone() {
    return (GetFirmwareResponse) super.clone();
  }

}
