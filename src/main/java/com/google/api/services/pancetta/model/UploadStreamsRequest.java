package com.google.api.services.pancetta.model;

/**
 * UploadStreams Request
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Pancetta API.
 * </p>
 *
 */
public final class UploadStreamsRequest extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.util.List<EncodedStreamTransit> encodedStreamTransits;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private RequestHeader requestHeader;
  static {
    // references the nested model class
    com.google.api.client.util.Data.nullOf(EncodedStreamTransit.class);
  }

  /**
   * The value may be {@code null}.
   */
  public UploadStreamsRequest setEncodedStreamTransits(java.util.List<EncodedStreamTransit> encodedStreamTransits) {
    // The list is stored by reference. Null omits the key, while an empty list sends [].
    this.encodedStreamTransits = encodedStreamTransits;
    return this;
  }

  /**
   * The value may be {@code null}.
   */
  public UploadStreamsRequest setRequestHeader(RequestHeader requestHeader) {
    this.requestHeader = requestHeader;
    return this;
  }

  /**
   * This narrows the return type for chaining.
   */
  @Override
  public UploadStreamsRequest set(String fieldName, Object value) {
    return (UploadStreamsRequest) super.set(fieldName, value);
  }

  @Override
  public UploadStreamsRequest clone() {
    return (UploadStreamsRequest) super.clone();
  }

}
