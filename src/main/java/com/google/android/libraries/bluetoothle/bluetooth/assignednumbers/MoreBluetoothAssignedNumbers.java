/*
 * Formats GATT UUIDs as readable text. Standard 16-bit Bluetooth UUIDs appear as their hex
 * assigned number with a looked-up characteristic name, and any other UUID falls back to its full
 * text.
 */
package com.google.android.libraries.bluetoothle.bluetooth.assignednumbers;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MoreBluetoothAssignedNumbers {
  @Inject
  public MoreBluetoothAssignedNumbers() {
  }

  public String uuidAsAssignedNumber(UUID uuid) {
    String str;
    if (BluetoothUuids.isBluetoothUuid(uuid)) {
      int assignedNumber = BluetoothUuids.getAssignedNumber(uuid);
      // %04X zero-pads the number to four hex digits, so assigned number 0x180 prints as "0x0180".
      str = String.format("0x%04X", assignedNumber);
    } else {
      str = uuid.toString();
    }
    return str;
  }

  public String characteristicAsString(UUID uuid) {
    String string;
    if (BluetoothUuids.isBluetoothUuid(uuid)) {
      int assignedNumber = BluetoothUuids.getAssignedNumber(uuid);
      string = BluetoothGattCharacteristicAssignedNumbers.asString(assignedNumber,
          "Unknown Characteristic");
    } else {
      // Non-standard UUIDs never reach the assigned-number table.
      string = "Unknown Characteristic";
    }
    return string;
  }

  public String characteristicAsLongString(UUID uuid) {
    String assignedNumber = uuidAsAssignedNumber(uuid);
    String characteristicString = characteristicAsString(uuid);
    // For a non-standard UUID the result is "<full uuid> (Unknown Characteristic)".
    return String.format("%s (%s)", assignedNumber, characteristicString);
  }
}
