/*
 * Protocol buffer nano messages for sensor streams. A StreamTransit holds one header and a list of
 * items, and each item holds a time, a type and either a number or one nested reading. Each
 * message writes its fields in ascending field number and skips fields that hold their default.
 * computeSerializedSize must therefore test the same conditions as writeTo, or the length an
 * enclosing message writes before it will be wrong. Reading goes through TransitMessage.mergeFrom,
 * which hands each tag to mergeField; a tag is the field number times 8 plus the wire type.
 */
package com.google.googlex.pancetta.drip.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;
import java.util.Arrays;

public final class DripProtected {
  /**
   * The private constructor keeps this class a holder of nested classes.
   */
  private DripProtected() {}

  /**
   * Who sent a stream and from where: mobile host id (1), the phone's time zone (2), stream id (3)
   * and sensor device id (4).
   */
  public static final class StreamHeaderTransit extends TransitMessage {
    public String mobileHostId = "";
    public DripTransit.TimeZoneTransit timeZoneTransit;
    public String streamId = "";
    public String sensorDeviceId = "";

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // An empty string is not written, so the reader keeps its empty default; an absent id and an
      // empty one read the same.
      if (!mobileHostId.isEmpty()) {
        output.writeString(1, mobileHostId);
      }
      // A null zone is left out, and decoding then leaves timeZoneTransit null rather than an
      // empty message.
      if (timeZoneTransit != null) {
        output.writeMessage(2, timeZoneTransit);
      }
      if (!streamId.isEmpty()) {
        output.writeString(3, streamId);
      }
      if (!sensorDeviceId.isEmpty()) {
        output.writeString(4, sensorDeviceId);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!mobileHostId.isEmpty()) {
        // For example, an id of "abc" costs 5 bytes: one tag byte, one length byte and three
        // characters.
        size += CodedOutputByteBufferNano.computeStringSize(1, mobileHostId);
      }
      if (timeZoneTransit != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(2, timeZoneTransit);
      }
      if (!streamId.isEmpty()) {
        size += CodedOutputByteBufferNano.computeStringSize(3, streamId);
      }
      if (!sensorDeviceId.isEmpty()) {
        size += CodedOutputByteBufferNano.computeStringSize(4, sensorDeviceId);
      }
      return size;
    }

    @Override
    boolean mergeField(CodedInputByteBufferNano input, int tag) throws IOException {
      switch (tag) {
        // Tag 10 is field 1 with wire type 2, length-delimited: 1 × 8 + 2. Tags 18, 26 and 34 are
        // fields 2, 3 and 4, built the same way.
        case 10:
          mobileHostId = input.readString();
          return true;
        case 18:
          // A second occurrence of field 2 merges into the message already read instead of
          // replacing it, as protocol buffers require for message fields.
          if (timeZoneTransit == null) {
            timeZoneTransit = new DripTransit.TimeZoneTransit();
          }
          input.readMessage(timeZoneTransit);
          return true;
        case 26:
          streamId = input.readString();
          return true;
        case 34:
          sensorDeviceId = input.readString();
          return true;
        default:
          // Returning false sends the tag back to mergeFrom, which skips the unknown field.
          return false;
      }
    }
  }

  /**
   * A stream: its header (1) and its items in order (2, repeated).
   */
  public static final class StreamTransit extends TransitMessage {
    public StreamHeaderTransit streamHeaderTransit;
    public StreamItemTransit[] streamItemTransits = new StreamItemTransit[0];

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (streamHeaderTransit != null) {
        output.writeMessage(1, streamHeaderTransit);
      }
      // Each item is written as its own field 2 entry; an empty array writes nothing.
      for (StreamItemTransit streamItemTransit : streamItemTransits) {
        output.writeMessage(2, streamItemTransit);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (streamHeaderTransit != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(1, streamHeaderTransit);
      }
      // Each item adds its tag, its length prefix and its own size.
      for (StreamItemTransit streamItemTransit : streamItemTransits) {
        size += CodedOutputByteBufferNano.computeMessageSize(2, streamItemTransit);
      }
      return size;
    }

    @Override
    boolean mergeField(CodedInputByteBufferNano input, int tag) throws IOException {
      switch (tag) {
        case 10:
          if (streamHeaderTransit == null) {
            streamHeaderTransit = new StreamHeaderTransit();
          }
          input.readMessage(streamHeaderTransit);
          return true;
        case 18: {
          // Each field 2 entry grows the array by one and reads into the new last slot, so items
          // keep their wire order; three entries give lengths 1, 2 and 3.
          int length = streamItemTransits.length;
          streamItemTransits = Arrays.copyOf(streamItemTransits, length + 1);
          streamItemTransits[length] = new StreamItemTransit();
          input.readMessage(streamItemTransits[length]);
          return true;
        }
        default:
          return false;
      }
    }
  }

  /**
   * One measurement: time (1), item type (2), a plain number (3) or one of the third-party readings
   * (4, 5, 6).
   */
  public static final class StreamItemTransit extends TransitMessage {
    public long measurementTimeMillis;
    public int streamItemType;
    public long number;
    public StreamItemThirdPartyBloodPressureTransit thirdPartyBloodPressure;
    public StreamItemThirdPartyHeartRateTransit thirdPartyHeartRate;
    public StreamItemThirdPartyPulseRateTransit thirdPartyPulseRate;

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Zero values are left out, so a reading of 0 and no reading decode the same.
      if (measurementTimeMillis != 0L) {
        output.writeInt64(1, measurementTimeMillis);
      }
      if (streamItemType != 0) {
        output.writeInt32(2, streamItemType);
      }
      if (number != 0L) {
        output.writeInt64(3, number);
      }
      // Each reading is a nested message, written under its own field number with a length prefix.
      if (thirdPartyBloodPressure != null) {
        output.writeMessage(4, thirdPartyBloodPressure);
      }
      if (thirdPartyHeartRate != null) {
        output.writeMessage(5, thirdPartyHeartRate);
      }
      if (thirdPartyPulseRate != null) {
        output.writeMessage(6, thirdPartyPulseRate);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (measurementTimeMillis != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(1, measurementTimeMillis);
      }
      if (streamItemType != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(2, streamItemType);
      }
      if (number != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(3, number);
      }
      if (thirdPartyBloodPressure != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(4, thirdPartyBloodPressure);
      }
      if (thirdPartyHeartRate != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(5, thirdPartyHeartRate);
      }
      if (thirdPartyPulseRate != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(6, thirdPartyPulseRate);
      }
      return size;
    }

    @Override
    boolean mergeField(CodedInputByteBufferNano input, int tag) throws IOException {
      switch (tag) {
        // Tags 8, 16 and 24 are fields 1, 2 and 3 as varints (wire type 0); tags 34, 42 and 50 are
        // fields 4, 5 and 6, length-delimited.
        case 8:
          measurementTimeMillis = input.readInt64();
          return true;
        case 16:
          streamItemType = input.readInt32();
          return true;
        case 24:
          number = input.readInt64();
          return true;
        case 34:
          if (thirdPartyBloodPressure == null) {
            thirdPartyBloodPressure = new StreamItemThirdPartyBloodPressureTransit();
          }
          input.readMessage(thirdPartyBloodPressure);
          return true;
        case 42:
          if (thirdPartyHeartRate == null) {
            thirdPartyHeartRate = new StreamItemThirdPartyHeartRateTransit();
          }
          input.readMessage(thirdPartyHeartRate);
          return true;
        case 50:
          if (thirdPartyPulseRate == null) {
            thirdPartyPulseRate = new StreamItemThirdPartyPulseRateTransit();
          }
          input.readMessage(thirdPartyPulseRate);
          return true;
        default:
          return false;
      }
    }
  }

  /**
   * A blood pressure reading: systolic (1) and diastolic (2) pressure.
   */
  public static final class StreamItemThirdPartyBloodPressureTransit extends TransitMessage {
    public long systolicPressure;
    public long diastolicPressure;

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Pressures are int64 varints: a value of 120 takes one tag byte and one value byte.
      if (systolicPressure != 0L) {
        output.writeInt64(1, systolicPressure);
      }
      if (diastolicPressure != 0L) {
        output.writeInt64(2, diastolicPressure);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (systolicPressure != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(1, systolicPressure);
      }
      if (diastolicPressure != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(2, diastolicPressure);
      }
      return size;
    }

    @Override
    boolean mergeField(CodedInputByteBufferNano input, int tag) throws IOException {
      switch (tag) {
        case 8:
          systolicPressure = input.readInt64();
          return true;
        case 16:
          diastolicPressure = input.readInt64();
          return true;
        default:
          return false;
      }
    }
  }

  /**
   * A heart rate reading from a third-party monitor: the value (1).
   */
  public static final class StreamItemThirdPartyHeartRateTransit extends ValueTransit {}

  /**
   * A pulse rate reading from a third-party monitor: the value (1).
   */
  public static final class StreamItemThirdPartyPulseRateTransit extends ValueTransit {}

  /**
   * A message holding one number as field 1.
   */
  abstract static class ValueTransit extends TransitMessage {
    /**
     * The only field, number 1. Heart rate and pulse rate readings share this layout and differ
     * only in which field of StreamItemTransit holds them.
     */
    public long value;

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (value != 0L) {
        output.writeInt64(1, value);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (value != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(1, value);
      }
      return size;
    }

    @Override
    boolean mergeField(CodedInputByteBufferNano input, int tag) throws IOException {
      switch (tag) {
        // Tag 8 is field 1 as a varint; any other tag is left for mergeFrom to skip.
        case 8:
          value = input.readInt64();
          return true;
        default:
          return false;
      }
    }
  }
}
