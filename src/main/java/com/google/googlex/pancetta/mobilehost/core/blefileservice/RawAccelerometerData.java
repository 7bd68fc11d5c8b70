/*
 * Splits one accelerometer page read from a byte buffer into page samples, packing each frame's
 * three axes and its index into an eight-byte little-endian array.
 */
package com.google.googlex.pancetta.mobilehost.core.blefileservice;

import com.google.common.base.Preconditions;
import com.google.common.primitives.UnsignedBytes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;

class RawAccelerometerData {
  /** Takes as input a facade implementation around the stream of raw bytes
   * pulled from the accelerometer data file.
   */
  public static Collection<SensorDataFrame.PageSample> pageSamplesFromByteBuffer(final ByteBuffer byteBuffer) {
    // The header is five bytes: an unsigned type, a signed short time offset in the buffer's own
    // byte order, an unsigned frame count, then a magic byte; all frames share the type and
    // offset.
    final int sampleType = UnsignedBytes.toInt(byteBuffer.get());
    final int timeOffset = byteBuffer.getShort();
    final int frameCount = UnsignedBytes.toInt(byteBuffer.get());
    final byte magic = byteBuffer.get();
    Preconditions.checkArgument(magic == 0x5A, String.format("Bad magic: [%x]", magic));
    final Collection<SensorDataFrame.PageSample> samples = new ArrayList<SensorDataFrame.PageSample>();
    // Each frame consumes six more bytes, so a count of 3 reads 18 bytes after the header; a
    // buffer that is too short throws BufferUnderflowException.
    for (int frameIndex = 0; frameIndex < frameCount; ++frameIndex) {
      samples.add(new SensorDataFrame.PageSample(
          sampleType,
          timeOffset,
          packOpaqueBytes(
              byteBuffer.getShort(),
              byteBuffer.getShort(),
              byteBuffer.getShort(),
              frameIndex)));
    }
    return samples;
  }

  /** Packs the three axes and the frame index as little-endian shorts. */
  private static byte[] packOpaqueBytes(short x, short y, short z, int frameIndex) {
    return ByteBuffer
        .allocate(8)
        .order(ByteOrder.LITTLE_ENDIAN)
        .putShort(x)
        .putShort(y)
        .putShort(z)
        .putShort((short)frameIndex)
        .array();
  }
}
