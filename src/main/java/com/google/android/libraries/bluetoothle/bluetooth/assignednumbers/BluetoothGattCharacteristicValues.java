package com.google.android.libraries.bluetoothle.bluetooth.assignednumbers;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;
import com.google.common.primitives.UnsignedBytes;

import java.util.UUID;

/**
 * Utilities for converting Bluetooth GATT characteristic values to presentation values.
 */
public class BluetoothGattCharacteristicValues {
  private static final String TAG = BluetoothGattCharacteristicValues.class.getSimpleName();

  /**
   * Constructs a presented value instance for the specified {@code characteristicValue}, described
   * by when possible, the given {@code characteristicPresentationFormat}.
   *
   * <p>If the characteristic presentation format is present, use that.
   *
   * <p>If the characteristic is a Bluetooth standard characteristic, an attempt will be made to
   * perform the conversion to a string -- if the parsing fails, the next option is tried.
   *
   * <p>Finally, if no presentation format can be constructed, return a {@code
   * BluetoothGattCharacteristicPresentedValue} capable of returning only the opaque value back.
   *
   * @param characteristicUuid UUID of the GATT characteristic
   * @param characteristicValue the value returned from the characteristic
   * @param characteristicPresentationFormat the characteristic presentation format (can be null)
   * @return a {@code BluetoothGattCharacteristicPresentedValue} instance capable of constructing
   *     a string representation of the given characteristic value
   */
  public static BluetoothGattCharacteristicPresentedValue getPresentedValue(
      java.util.UUID characteristicUuid,
      byte[] characteristicValue,
      byte[] characteristicPresentationFormat) {
    // A null characteristic value is rejected before any format is tried.
    Preconditions.checkArgument(characteristicValue != null);

    // If there's a presentation format (CPF), use that first.
    if ((characteristicPresentationFormat != null) && (characteristicPresentationFormat.length
        >= 4)) {
      int format = UnsignedBytes.toInt(characteristicPresentationFormat[0]);
      // The exponent byte is read as signed, so 0xFE means an exponent of -2.
      int exponent = characteristicPresentationFormat[1];
      // The unit is stored little-endian in bytes 2 and 3, so bytes 0x01 0x27 give 0x2701.
      int unitAttribute = Ints.fromBytes(
          (byte) 0, (byte) 0, characteristicPresentationFormat[3], characteristicPresentationFormat[2]);
      try {
        return BluetoothGattCharacteristicPresentationFormats.asPresentedValue(
            format, exponent, unitAttribute, characteristicValue);
      } catch (IllegalArgumentException ignored) {
        Log.vfmt(TAG, "Bad characteristic value: uuid=[%s]", characteristicUuid);
      }
    }

    // If we don't have a usable CPF, but we do have a Bluetooth standard characteristic UUID, we
    // can try to parse the characteristic value using its assigned format.
    if (BluetoothUuids.isBluetoothUuid(characteristicUuid)) {
      // The assigned-number path always uses a zero exponent.
      try {
        return makePresentedValue(characteristicUuid, characteristicValue);
      } catch (IllegalArgumentException ignored) {
        Log.vfmt(TAG, "Bad characteristic value: uuid=[%s]", characteristicUuid);
      }
    }

    // We don't know what to do with this format, so just return an opaque presentation value.
    return BluetoothGattCharacteristicPresentedValue.fromOpaque(characteristicValue);
  }

  /**
   * Helper method to create a presented value for a Bluetooth SIG characteristic. Assumes that the
   * specified {@code characteristicUuid} is a valid Bluetooth SIG UUID for a characteristic, as
   * defined by the Bluetooth SIG.
   *
   * @param characteristicUuid UUID of the characteristic.
   * @param characteristicValue the raw bytes returned for this characteristic.
   * @throws IllegalArgumentException if the UUID is not a Bluetooth UUID
   */
  public static BluetoothGattCharacteristicPresentedValue makePresentedValue(
      UUID characteristicUuid, byte[] characteristicValue) {
    // getAssignedNumber checks this again; checking here fails before any lookups happen.
    Preconditions.checkArgument(BluetoothUuids.isBluetoothUuid(characteristicUuid));

    int assignedNumber = BluetoothUuids.getAssignedNumber(characteristicUuid);
    int presentationFormat = BluetoothGattCharacteristicAssignedNumbers.getPresentationFormat(
        assignedNumber);
    int unitAttribute = BluetoothGattCharacteristicAssignedNumbers.getUnit(assignedNumber);
    return BluetoothGattCharacteristicPresentationFormats.asPresentedValue(
        presentationFormat, 0, unitAttribute, characteristicValue);
  }

  private BluetoothGattCharacteristicValues() {
    // Not instantiable.
  }
}
