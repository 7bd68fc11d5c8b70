package com.google.googlex.pancetta.mobilehost.core.assignednumbers;

import com.google.common.base.Preconditions;

import java.util.UUID;

/**
 * Services and materials for creating, parsing, and testing UUIDs using assigned numbers.
 */

public class PancettaUuids {

  /**
   * The fixed lower half that every Pancetta UUID shares.
   */
  private static final long UUID_LS_VALUE = -9223371924900413184L;

  /**
   * Test if this uuid corresponds to a Pancetta uuid
   *
   * @param uuid the UUID to test for Pancetta-ness
   * @return true if the provided uuid corresponds to a Pancetta uuid
   */
  public static boolean isPancettaUuid(UUID uuid) {
    long msb = uuid.getMostSignificantBits();
    long lsb = uuid.getLeastSignificantBits();
    // Clearing bits 32 to 47 drops the assigned number, so all other msb bits must equal 0x11000
    // exactly.
    return ((msb & ~0x0000ffff00000000L) == 0x11000L && lsb == UUID_LS_VALUE);
  }

  /**
   * Get the 16-bit assigned number for this UUID.
   *
   * @param uuid the uuid for which to get the assigned number
   * @return the assigned number
   */
  public static int getAssignedNumber(UUID uuid) {

    // require uuid is actually a normal Pancetta uuid
    Preconditions.checkArgument(isPancettaUuid(uuid), "UUID is not a Pancetta UUID: %s", uuid);

    // msb contains the assigned-number field
    long msb = uuid.getMostSignificantBits();

    // masking and shifting right by 32 gets us just the assigned number field
    return (int) ((msb & 0x0000ffff00000000L) >> 32 & 0xffff);
  }

  /**
   * Determine if this UUID has the given assigned number.
   *
   * @param uuid the uuid to test
   * @param assignedNumber the assigned number to test
   * @return true if the provided uuid has the given assigned number
   */
  public static boolean isEqualTo(UUID uuid, int assignedNumber) {
    // Checking first keeps getAssignedNumber from throwing on foreign UUIDs; this returns false
    // instead.
    return isPancettaUuid(uuid) && getAssignedNumber(uuid) == assignedNumber;
  }

  /**
   * Create a new UUID for the given 16-bit assigned number.
   *
   * @param assignedNumber to create a uuid for
   * @return an Pancetta UUID with the given assigned number
   */
  public static UUID newUuid16(long assignedNumber) {

    // check for 16-bitness
    Preconditions.checkArgument((assignedNumber & 0x0000ffff) == assignedNumber,
            "Invalid 16-bit UUID assigned number: %s", String.format("0x%08X", assignedNumber));

    // the msb holds 0x11000 in its low bits and the assigned number in bits 32 to 47.
    long msb = 0x0000000000000000L | 0x0000000000011000L
            | ((assignedNumber << 32) & 0x0000ffff00000000L);

    // the lsb is the fixed Pancetta value.
    long lsb = UUID_LS_VALUE;

    // For example, 0x2A37 gives msb 0x00002A3700011000.
    return new UUID(msb, lsb);
  }

}
