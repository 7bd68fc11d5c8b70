package com.google.android.libraries.bluetoothle.bluetooth.assignednumbers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;
import com.google.common.math.LongMath;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * Represents a presented value for a Bluetooth characteristic.
 *
 * <p>The various {@code from*} methods on this class can be used to construct an instance of the
 * class from different basic types, and the asString method returns the string value represented
 * by the presentation. Note that the exponent <em>is</em> applied to the returned value.
 */
public class BluetoothGattCharacteristicPresentedValue implements Parcelable {
  /**
   * Only the field matching type carries data; the others keep their zero or null defaults, and
   * equals, hashCode and the parcel format all include every field.
   */
  private final int type;
  private final int exponent;
  private final boolean booleanValue;
  private final long longValue;
  private final double doubleValue;
  private final BigInteger bigIntegerValue;
  private final String stringValue;
  private final byte[] opaqueValue;
  private final int unit;

  private BluetoothGattCharacteristicPresentedValue(
      int type,
      int exponent,
      int unit,
      boolean booleanValue,
      long longValue,
      double doubleValue,
      BigInteger bigIntegerValue,
      String stringValue,
      byte[] opaqueValue) {
    this.type = type;
    this.exponent = exponent;
    this.booleanValue = booleanValue;
    this.longValue = longValue;
    this.doubleValue = doubleValue;
    this.bigIntegerValue = bigIntegerValue;
    this.stringValue = stringValue;
    this.opaqueValue = opaqueValue;
    this.unit = unit;
  }

  /** Constructs from the specified boolean value. */
  public static BluetoothGattCharacteristicPresentedValue fromBoolean(boolean value) {
    // Booleans, strings and opaque bytes always use unit 9984 with a zero exponent, so asString
    // never scales them.
    return new BluetoothGattCharacteristicPresentedValue(1, 0, 9984, value, 0, 0.0, null,
        null, null);
  }

  /** Constructs from the specified long value. */
  public static BluetoothGattCharacteristicPresentedValue fromLong(long value,
      int exponent, int unit) {
    return new BluetoothGattCharacteristicPresentedValue(2, exponent, unit, false, value,
        0.0, null,  null, null);
  }

  /** Constructs from the specified double value. */
  public static BluetoothGattCharacteristicPresentedValue fromDouble(double value,
      int exponent, int unit) {
    return new BluetoothGattCharacteristicPresentedValue(3, exponent, unit, false, 0,
        value, null, null, null);
  }

  /** Constructs from the specified {@link BigInteger} value. */
  public static BluetoothGattCharacteristicPresentedValue fromBigInteger(BigInteger value,
      int exponent, int unit) {
    Preconditions.checkNotNull(value);
    return new BluetoothGattCharacteristicPresentedValue(4, exponent, unit, false, 0,
        0.0, value, null, null);
  }

  /** Constructs from the specified {@link String} value. */
  public static BluetoothGattCharacteristicPresentedValue fromString(String value) {
    Preconditions.checkNotNull(value);
    return new BluetoothGattCharacteristicPresentedValue(5, 0, 9984, false, 0,
        0.0, null, value, null);
  }

  /** Constructs from the specified opaque value. */
  public static BluetoothGattCharacteristicPresentedValue fromOpaque(byte[] value) {
    Preconditions.checkNotNull(value);
    return new BluetoothGattCharacteristicPresentedValue(6, 0, 9984, false, 0,
        0.0, null, null, value);
  }

  public int getUnit() {
    return unit;
  }

  /**
   * Returns the string representation of this presented value.
   *
   * <p>For byte arrays, this will return the hex string.
   *
   * @throws IllegalStateException if the value type is unknown
   */
  public String asString() {
    String str;
    switch (type) {
      case 1: {
        str = String.valueOf(booleanValue);
        break;
      }
      // Integer values are scaled by ten to the exponent and printed exactly, never through
      // floating point.
      case 2: {
        if (exponent == 0) {
          str = Long.toString(longValue);
        } else if (exponent > 0) {
          str = applyExponent(BigInteger.valueOf(longValue), exponent).toString();
        } else {
          // A negative exponent moves the decimal point left; the divisor 10^-exponent must fit in
          // a long.
          long base = LongMath.pow(10, -exponent);
          // LongMath.mod is non-negative, so negative values that divide evenly also print with no
          // fraction.
          if (LongMath.mod(longValue, base) == 0) {
            str = Long.toString(longValue / base);
          } else {
            // Builds a pattern such as "%d.%02d" for exponent -2, so 1234 prints as 12.34 and 5
            // prints as 0.05.
            String format = String.format("%%d.%%0%dd", -exponent);
            // The integer part loses the sign when it is zero, so add it back.
            String sign = (longValue < 0 && longValue / base == 0) ? "-" : "";
            // Division truncates toward zero, so -1234 gives integer part -12 and remainder 34,
            // printing -12.34.
            str = sign + String.format(format, longValue / base, Math.abs(longValue) % base);
          }
        }
        break;
      }
      case 3: {
        double value = applyExponent(doubleValue, exponent);
        str = Double.toString(value);
        // Whole doubles drop the ".0" suffix, so 2.0 prints as 2; very large values that print in
        // E notation are written out as plain whole numbers.
        if (value % 1 == 0) {
          str = str.contains("E")
              ? BigDecimal.valueOf(value).toBigInteger().toString()
              : str.split("\\.", 0)[0];
        }
        break;
      }
      case 4: {
        // A negative exponent divides and truncates toward zero, so digits below the decimal point
        // are dropped.
        str = applyExponent(bigIntegerValue, exponent).toString();
        break;
      }
      case 5: {
        str = stringValue;
        break;
      }
      case 6: {
        str = BaseEncoding.base16().encode(opaqueValue);
        break;
      }
      // Only instances read from a parcel can carry a type outside 1 to 6.
      default: {
        String error = String.format("type=[%s]", type);
        throw new IllegalStateException(String.format("Can't represent %s as String", error));
      }
    }
    return str;
  }

  public String asStringWithUnits() {
    String str = asString();
    // Units with no text, including unknown codes, leave the value with no trailing space.
    String units = BluetoothGattUnits.asString(getUnit());
    if (!Strings.isNullOrEmpty(units)) {
      str = String.format("%s %s", str, units);
    }
    return str;
  }

  private static double applyExponent(double value, int exponent) {
    return (exponent != 0) ? value * Math.pow(10.0d, exponent) : value;
  }

  private static BigInteger applyExponent(BigInteger value, int exponent) {
    BigInteger result = value;
    if (exponent != 0) {
      if (exponent > 0) {
        result = result.multiply(BigInteger.valueOf(10).pow(exponent));
      } else {
        result = result.divide(BigInteger.valueOf(10).pow(-exponent));
      }
    }
    return result;
  }

  @Override
  public int hashCode() {
    // The opaque array is hashed by content to match Arrays.equals in equals.
    return Objects.hashCode(type, exponent, unit, booleanValue, longValue, doubleValue,
        bigIntegerValue, stringValue, Arrays.hashCode(opaqueValue));
  }

  @Override
  public boolean equals(Object obj) {
    boolean equal = true;
    if (this == obj) {
      equal = true;
    } else if (obj == null) {
      equal = false;
    } else if (getClass() != obj.getClass()) {
      equal = false;
    } else {
      BluetoothGattCharacteristicPresentedValue other =
          (BluetoothGattCharacteristicPresentedValue) obj;
      if (type != other.type
          || exponent != other.exponent
          || unit != other.unit
          || booleanValue != other.booleanValue
          || longValue != other.longValue
          || doubleValue != other.doubleValue
          || !Objects.equal(bigIntegerValue, other.bigIntegerValue)
          || !Objects.equal(stringValue, other.stringValue)
          || !Arrays.equals(opaqueValue, other.opaqueValue)) {
        equal = false;
      }
    }
    return equal;
  }

  /**
   * Returns the string representation of this object.
   *
   * <p>For byte arrays, this will return the hex string.
   */

  @Override
  public String toString() {
    return asStringWithUnits();
  }

  // Parcelable Methods
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(type);
    dest.writeInt(exponent);
    dest.writeInt(unit);
    dest.writeInt(booleanValue ? 1 : 0);
    dest.writeLong(longValue);
    dest.writeDouble(doubleValue);
    // A null BigInteger is written as a null array, which createByteArray reads back as null.
    if (bigIntegerValue != null) {
      dest.writeByteArray(bigIntegerValue.toByteArray());
    } else {
      dest.writeByteArray(null);
    }
    dest.writeString(stringValue);
    dest.writeByteArray(opaqueValue);
  }

  public static final Parcelable.Creator<BluetoothGattCharacteristicPresentedValue> CREATOR
      = new Parcelable.Creator<BluetoothGattCharacteristicPresentedValue>() {
    @Override
    public BluetoothGattCharacteristicPresentedValue createFromParcel(Parcel in) {
      // Fields must be read in exactly the order writeToParcel writes them.
      int type = in.readInt();
      int exponent = in.readInt();
      int unit = in.readInt();
      boolean booleanValue = (in.readInt() != 0);
      long longValue = in.readLong();
      double doubleValue = in.readDouble();
      byte[] bigIntegerBytes = in.createByteArray();
      BigInteger bigIntegerValue = null;
      if (bigIntegerBytes != null) {
        // toByteArray is two's complement, which this constructor reverses, so the sign survives.
        bigIntegerValue = new BigInteger(bigIntegerBytes);
      }
      String stringValue = in.readString();
      byte[] opaqueValue = in.createByteArray();
      return new BluetoothGattCharacteristicPresentedValue(type, exponent, unit, booleanValue,
          longValue, doubleValue, bigIntegerValue, stringValue, opaqueValue);
    }

    @Override
    public BluetoothGattCharacteristicPresentedValue[] newArray(int size) {
      return new
          BluetoothGattCharacteristicPresentedValue[size];
    }
  };
}
