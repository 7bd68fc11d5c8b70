/*
 * One decode loop for all the transit messages: mergeFrom reads tags until the input ends and
 * passes each one to the subclass's mergeField.
 */
package com.google.googlex.pancetta.drip.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A nano message that reads its fields one tag at a time and skips fields it does not know.
 */
abstract class TransitMessage extends MessageNano {
  @Override
  public TransitMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      // A tag of 0 marks the end of input. If parseUnknownField returns false the message also
      // ends; otherwise the unknown field is dropped and the loop goes on.
      if (tag == 0 || (!mergeField(input, tag) && !WireFormatNano.parseUnknownField(input, tag))) {
        return this;
      }
    }
  }

  /** Reads the field with this tag; false when the message has no such field. */
  abstract boolean mergeField(CodedInputByteBufferNano input, int tag) throws IOException;
}
