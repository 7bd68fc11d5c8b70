package com.google.android.libraries.bluetoothle.bluetooth.assignednumbers;

import com.google.common.base.Preconditions;

import java.util.UUID;

/** Utilities for working with Bluetooth Assigned Numbers -- e.g. UUIDs */
public class BluetoothUuids {
  /**
   * Returns {@code true} if the given {@code uuid} is a Bluetooth SIG assigned 16-bit UUID,
   * e.g. ({@code 0000XXXX-0000-1000-8000-00805F9B34FB}).
   *
   * <p>This does <em>not</em> support checking for 32-bit UUIDs.
   */
  public static boolean isBluetoothUuid(UUID uuid) {
    // Only bits 32 to 47 of the high word may vary; every other bit must match the base UUID.
    long mostSigBits = uuid.getMostSignificantBits();
    long leastSigBits = uuid.getLeastSignificantBits();

    // Check that the Bluetooth base UUID is present.
    //
    // Apart from the 16-bit assigned number, the most significant bits must be 0x0000000000001000.
    long kTopNybbles = 0x0000FFFF00000000L;
    long kMiddleNybbles = 0x0000000000001000L;
    // The least significant bits must be equal to 0x800000805F9B34FB.
    long kBits = 0x800000805F9B34FBL;
    return ((mostSigBits & ~kTopNybbles) == kMiddleNybbles) && (leastSigBits == kBits);
  }

  /** Returns the assigned number of the given UUID. */
  public static int getAssignedNumber(UUID uuid) {
    Preconditions.checkArgument(isBluetoothUuid(uuid), "UUID is not a Bluetooth UUID: %s", uuid);
    long mostSigBits = uuid.getMostSignificantBits();
    // The final mask keeps the result within 0 to 0xFFFF even though the shift is signed.
    return (int) (((mostSigBits & 0x0000FFFF00000000L) >> 32) & 0xFFFF);
  }

  public static boolean isEqualTo(UUID uuid, int assignedNumber) {
    return (isBluetoothUuid(uuid) && (getAssignedNumber(uuid) == assignedNumber));
  }

  public static UUID newUuid16(long assignedNumber) {
    // Only values 0 to 0xFFFF pass; negative numbers fail because the mask clears their high bits.
    Preconditions.checkArgument((assignedNumber & 0xFFFF) == assignedNumber,
        "Invalid 16-bit UUID assigned number: %s", String.format("0x%08X", assignedNumber));
    long kMostSigBits = 0x0000000000001000L;
    kMostSigBits |= (assignedNumber << 32) & 0xFFFF00000000L;
    long kLeastSigBits = 0x800000805F9B34FBL;
    return new UUID(kMostSigBits, kLeastSigBits);
  }
}
