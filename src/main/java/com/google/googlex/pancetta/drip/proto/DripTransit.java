/*
 * Holds the time zone message that a stream header nests as its field 2. It uses the same nano
 * layout as the other transit messages: fields at their default are not written, and decoding
 * leaves them at the default.
 */
package com.google.googlex.pancetta.drip.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

public final class DripTransit {
  private DripTransit() {}

  /**
   * A time zone at a moment: offset from UTC (1), zone id (2) and whether daylight time is in
   * effect (3).
   */
  public static final class TimeZoneTransit extends TransitMessage {
    public int utcOffsetSeconds;
    public String timeZoneName = "";
    public boolean isDst;

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // A negative offset is still written as an int32 varint, which sign-extends to ten bytes, so
      // an offset of -3600 costs one tag byte plus ten.
      if (utcOffsetSeconds != 0) {
        output.writeInt32(1, utcOffsetSeconds);
      }
      if (!timeZoneName.isEmpty()) {
        output.writeString(2, timeZoneName);
      }
      // Only true is written; an absent field decodes as false.
      if (isDst) {
        output.writeBool(3, isDst);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (utcOffsetSeconds != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, utcOffsetSeconds);
      }
      if (!timeZoneName.isEmpty()) {
        size += CodedOutputByteBufferNano.computeStringSize(2, timeZoneName);
      }
      if (isDst) {
        size += CodedOutputByteBufferNano.computeBoolSize(3, isDst);
      }
      return size;
    }

    @Override
    boolean mergeField(CodedInputByteBufferNano input, int tag) throws IOException {
      switch (tag) {
        // Tags 8, 18 and 24 are field 1 as a varint, field 2 length-delimited and field 3 as a
        // varint.
        case 8:
          utcOffsetSeconds = input.readInt32();
          return true;
        case 18:
          timeZoneName = input.readString();
          return true;
        case 24:
          isDst = input.readBool();
          return true;
        default:
          return false;
      }
    }
  }
}
