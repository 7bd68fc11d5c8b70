package com.google.android.libraries.bluetoothle.bluetooth.assignednumbers;

import com.google.android.libraries.bluetoothle.common.base.MoreCharsets;
import com.google.common.base.Preconditions;
import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * A set of functions to convert raw characteristic values to
 * {@link BluetoothGattCharacteristicPresentedValue}
 */
public class BluetoothGattCharacteristicPresentationFormats {

  /**
   * Decodes {@code rawValue} according to the Bluetooth presentation format code {@code format}.
   */
  public static final BluetoothGattCharacteristicPresentedValue asPresentedValue(
      int format, int exponent, int unit, byte[] rawValue) {
    // The exponent and unit are passed through only for numeric formats. The boolean, opaque and
    // string formats ignore them. Any code not listed throws IllegalArgumentException rather than
    // returning a value.
    switch (format) {
      case 1:
        return BluetoothGattCharacteristicPresentedValue.fromBoolean(getBooleanValue(rawValue));
      case 2:
      case 3:
      case 4:
        return BluetoothGattCharacteristicPresentedValue.fromLong(
            getUnsignedByteValue(rawValue), exponent, unit);
      case 5:
      case 6:
        return BluetoothGattCharacteristicPresentedValue.fromLong(
            getUnsignedShortValue(rawValue), exponent, unit);
      case 7:
      case 15:
      case 16:
        return BluetoothGattCharacteristicPresentedValue.fromLong(
            getIntValue(rawValue), exponent, unit);
      case 8:
        return BluetoothGattCharacteristicPresentedValue.fromLong(
            getUnsignedIntValue(rawValue), exponent, unit);
      case 9:
      case 17:
      case 18:
        return BluetoothGattCharacteristicPresentedValue.fromLong(
            getLongValue(rawValue), exponent, unit);
      case 10:
        return BluetoothGattCharacteristicPresentedValue.fromBigInteger(
            toUnsignedBigInteger(getBigIntegerValue(rawValue, 8), 8), exponent, unit);
      case 11:
        return BluetoothGattCharacteristicPresentedValue.fromBigInteger(
            toUnsignedBigInteger(getBigIntegerValue(rawValue, 16), 16), exponent, unit);
      case 19:
        return BluetoothGattCharacteristicPresentedValue.fromBigInteger(
            getBigIntegerValue(rawValue, 16), exponent, unit);
      case 12:
        return BluetoothGattCharacteristicPresentedValue.fromLong(
            getByteValue(rawValue), exponent, unit);
      case 13:
      case 14:
        return BluetoothGattCharacteristicPresentedValue.fromLong(
            getShortValue(rawValue), exponent, unit);
      case 20:
        return BluetoothGattCharacteristicPresentedValue.fromDouble(
            getFloatValue(rawValue), exponent, unit);
      case 21:
        return BluetoothGattCharacteristicPresentedValue.fromDouble(
            getDoubleValue(rawValue), exponent, unit);
      case 22:
        return BluetoothGattCharacteristicPresentedValue.fromDouble(
            getIeee11073Sfloat16(rawValue), exponent, unit);
      case 23:
        return BluetoothGattCharacteristicPresentedValue.fromDouble(
            getIeee11073Float32(rawValue), exponent, unit);
      case 24:
      case 27:
        // The raw array is handed over as is.
        return BluetoothGattCharacteristicPresentedValue.fromOpaque(rawValue);
      case 25:
        return BluetoothGattCharacteristicPresentedValue.fromString(new String(
            rawValue, MoreCharsets.UTF_8));
      case 26:
        return BluetoothGattCharacteristicPresentedValue.fromString(new String(
            rawValue, MoreCharsets.UTF_16LE));
      default:
        throw new IllegalArgumentException(
            String.format("Unrecognized presentation format: %s", format));
    }
  }

  /**
   * Expects {@code rawValue} to be a 1-byte array containing an boolean value in the lowest-order
   * bit of the first byte.  Later bytes are ignored.
   */
  public static final boolean getBooleanValue(byte[] rawValue) {
    // An empty array fails here with IllegalArgumentException before any byte is read.
    Preconditions.checkArgument(
        rawValue.length >= 1, "Value array too small: value.length=%s", rawValue.length);

    return (rawValue[0] & 1) != 0;
  }

  /**
   * Expects {@code rawValue} to be a 1-byte array containing a signed byte.
   */
  public static final int getByteValue(byte[] rawValue) {
    Preconditions.checkArgument(
        rawValue.length >= 1, "Value array too small: value.length=%s", rawValue.length);

    return rawValue[0];
  }

  /**
   * Expects {@code rawValue} to be a 1-byte array containing a signed byte, then
   * converts the signed value to unsigned.  For example, the signed value 3 is represented as an
   * unsigned byte, so it remains 3.  But the signed value -3 is represented as an unsigned byte as
   * the number 253.
   */
  public static final int getUnsignedByteValue(byte[] rawValue) {
    Preconditions.checkArgument(
        rawValue.length >= 1, "Value array too small: value.length=%s", rawValue.length);

    // For example, byte 0xFD, which is -3 as a signed byte, gives 253.
    return UnsignedBytes.toInt(rawValue[0]);
  }

  /**
   * Expects {@code rawValue} to be a 2-byte array containing a little-endian signed short.
   */
  public static final short getShortValue(byte[] rawValue) {
    // Only the first two bytes are read, and any later bytes are ignored. The same holds for the
    // other ByteBuffer readers, each at its own width.
    Preconditions.checkArgument(
        rawValue.length >= 2, "Value array too small: value.length=%s", rawValue.length);

    return ByteBuffer.wrap(rawValue)
                     .order(ByteOrder.LITTLE_ENDIAN)
                     .getShort();
  }

  /**
   * Expects {@code rawValue} to be a 2-byte array containing a little-endian signed short, then
   * converts the signed value to an unsigned int.  For example, the signed value 3 remains 3.
   * But the signed value -3 becomes the number 65533.
   */
  public static final int getUnsignedShortValue(byte[] rawValue) {
    // The length check happens inside getShortValue. Masking with 0xFFFF drops the sign extension,
    // so -3 becomes 65533.
    return getShortValue(rawValue) & 0xFFFF;
  }

  /**
   * Expects {@code rawValue} to be a 4-byte array containing a little-endian signed int.
   */
  public static final int getIntValue(byte[] rawValue) {
    Preconditions.checkArgument(
        rawValue.length >= 4, "Value array too small: value.length=%s", rawValue.length);

    return ByteBuffer.wrap(rawValue)
                     .order(ByteOrder.LITTLE_ENDIAN)
                     .getInt();
  }

  /**
   * Expects {@code rawValue} to be a 4-byte array containing a little-endian signed int, then
   * converts the signed value to an unsigned long.  For example, the signed value 3 remains 3.
   * But the signed value -3 becomes the number 4294967293.
   */
  public static final long getUnsignedIntValue(byte[] rawValue) {
    // Widening to long keeps the full unsigned 32-bit range. For example, 0xFFFFFFFD becomes
    // 4294967293, not -3.
    return UnsignedInts.toLong(getIntValue(rawValue));
  }

  /**
   * Expects {@code rawValue} to be a 8-byte array containing a little-endian signed long.
   */
  public static final long getLongValue(byte[] rawValue) {
    Preconditions.checkArgument(
        rawValue.length >= 8, "Value array too small: value.length=%s", rawValue.length);

    return ByteBuffer.wrap(rawValue)
                     .order(ByteOrder.LITTLE_ENDIAN)
                     .getLong();
  }

  /**
   * Expects {@code rawValue} to be a 4-byte array containing a little-endian single-precision
   * IEEE-754 floating point number.
   */
  public static final float getFloatValue(byte[] rawValue) {
    Preconditions.checkArgument(
        rawValue.length >= 4, "Value array too small: value.length=%s", rawValue.length);

    return ByteBuffer.wrap(rawValue)
                     .order(ByteOrder.LITTLE_ENDIAN)
                     .getFloat();
  }

  /**
   * Expects {@code rawValue} to be a 8-byte array containing a little-endian double-precision
   * IEEE-754 floating point number.
   */
  public static final double getDoubleValue(byte[] rawValue) {
    Preconditions.checkArgument(
        rawValue.length >= 8, "Value array too small: value.length=%s", rawValue.length);

    return ByteBuffer.wrap(rawValue)
                     .order(ByteOrder.LITTLE_ENDIAN)
                     .getDouble();
  }

  /**
   * Expects {@code rawValue} to be a {@code nbytes}-byte array containing a little-endian
   * large (larger than 64-bit integers) signed integer.
   */
  public static final BigInteger getBigIntegerValue(byte[] rawValue, int nbytes) {
    Preconditions.checkArgument(rawValue.length >= nbytes,
        "Value array too small: value.length=%s nbytes=%s", rawValue.length, nbytes);

    // copyOf keeps only the first nbytes, so extra trailing bytes are dropped. Because it is a
    // copy, reversing it in place leaves the caller's array untouched.
    byte[] bigEndianValueBytes = arrayReverse(Arrays.copyOf(rawValue, nbytes));

    // BigInteger reads big-endian two's complement, so a top bit of 1 in the last raw byte gives a
    // negative result.
    return new BigInteger(bigEndianValueBytes);
  }

  /**
   * Expects {@code rawValue} to be a 2-byte array containing a little-endian
   * IEEE-11073 16-bit SFLOAT value with a 12-bit mantissa and a 4-bit exponent.
   */
  public static final float getIeee11073Sfloat16(byte[] rawValue) {
    Preconditions.checkArgument(
        rawValue.length >= 2, "Value array too small: value.length=%s", rawValue.length);

    // UnsignedBytes.toInt reads each byte as an unsigned value.
    byte byte0 = rawValue[0];
    byte byte1 = rawValue[1];
    // The mantissa is the low 12 bits: all of byte0 plus the low nibble of byte1 as bits 8 to 11.
    int mantissaUnsigned = UnsignedBytes.toInt(byte0) + ((UnsignedBytes.toInt(byte1) & 0x0F) << 8);
    int mantissa = unsignedToSigned(mantissaUnsigned, 12);
    // The exponent is the high nibble of byte1. It is a base-10 exponent in 4-bit two's
    // complement.
    int exponentUnsigned =  UnsignedBytes.toInt(byte1) >> 4;
    int exponent = unsignedToSigned(exponentUnsigned, 4);

    // Worked example: raw bytes 0x72, 0xF1 give mantissa 0x172 = 370 and exponent nibble 0xF = -1,
    // so the result is 37.0. The narrowing to float can lose precision at large exponents.
    return (float) (((double) mantissa) * Math.pow(10, exponent));
  }

  /**
   * Expects {@code rawValue} to be a 4-byte array containing a little-endian
   * IEEE-11073 32-bit FLOAT value with a 24-bit mantissa and an 8-bit exponent.
   */
  public static final float getIeee11073Float32(byte[] rawValue) {
    Preconditions.checkArgument(
        rawValue.length >= 4, "Value array too small: value.length=%s", rawValue.length);

    // UnsignedBytes.toInt reads each byte as an unsigned value.
    byte byte0 = rawValue[0];
    byte byte1 = rawValue[1];
    byte byte2 = rawValue[2];
    byte byte3 = rawValue[3];
    // The 24-bit mantissa is little-endian across the first three bytes. Each byte is unsigned
    // here, so only the sign bit at position 23 makes it negative.
    int mantissaUnsigned =
        UnsignedBytes.toInt(byte0)
        + (UnsignedBytes.toInt(byte1) << 8)
        + (UnsignedBytes.toInt(byte2) << 16);
    int mantissa = unsignedToSigned(mantissaUnsigned, 24);
    // Java bytes are signed, so this yields an 8-bit two's complement exponent from -128 to 127
    // with no further conversion.
    int exponent = byte3;

    return (float) (((double) mantissa) * Math.pow(10, exponent));
  }

  // Reads a two's complement value of nbytes bytes as unsigned.
  private static BigInteger toUnsignedBigInteger(BigInteger value, int nbytes) {
    return value.signum() < 0 ? value.add(BigInteger.ONE.shiftLeft(nbytes * 8)) : value;
  }

  // Reverse array values.
  private static byte[] arrayReverse(byte[] b) {
    // Reverses in place and returns the same array. Lengths 0 and 1 are left unchanged.
    int len = b.length - 1;

    for (int i = 0; i < b.length / 2; i++) {
      byte tmp = b[i];
      b[i] = b[len - i];
      b[len - i] = tmp;
    }
    return b;
  }

  /**
   * Converts an unsigned value to a signed integer with a fixed number of bits.
   */
  private static int unsignedToSigned(int num, int nbits) {
    // mask is the sign bit for an nbits-wide value. num is expected to fit within nbits. Bits
    // above that width are ignored when the sign bit is set, but are kept when it is clear.
    int mask = 1 << (nbits - 1);
    int result;
    if ((mask & num) != 0) {
      // Two's complement: for nbits = 12 and num = 0xFFF, mask is 0x800 and the low bits are
      // 0x7FF, so the result is -(0x800 - 0x7FF) = -1. num = 0x800 gives -2048.
      result = -1 * (mask - (num & (mask - 1)));
    } else {
      result = num;
    }
    return result;
  }
}
