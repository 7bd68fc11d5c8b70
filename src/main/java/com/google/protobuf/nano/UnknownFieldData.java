package com.google.protobuf.nano;

import java.io.IOException;
import java.util.Arrays;

/**
 * A container for an unknown field discovered while parsing a Nano message. The raw bytes are kept,
 * so the field can be re-emitted to the wire if desired.
 */
final class UnknownFieldData {

  int tag;
  byte[] bytes;

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    if (!(o instanceof UnknownFieldData)) {
      return false;
    }

    final UnknownFieldData other = (UnknownFieldData) o;
    // Arrays.equals compares byte contents, so two parses of the same field are equal.
    return tag == other.tag && Arrays.equals(bytes, other.bytes);
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + tag;
    // Content-based hashing keeps hashCode consistent with equals.
    result = 31 * result + Arrays.hashCode(bytes);
    return result;
  }

  int computeSerializedSize() {
    int size = 0;
    // The tag is written as a varint ahead of the raw bytes, so its size counts too.
    size += CodedOutputByteBufferNano.computeRawVarint32Size(tag);
    size += bytes.length;
    return size;
  }

  void writeTo(CodedOutputByteBufferNano output) throws IOException {
    output.writeRawVarint32(tag);
    // The bytes are written unchanged, so they must already hold the whole field payload as read.
    output.writeRawBytes(bytes);
  }
}
