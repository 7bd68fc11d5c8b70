/*
 * Tests how BleHeartRateMeasurement.wrap reads a heart rate packet: bit 0 of the flag byte picks
 * an 8- or 16-bit value, and bits 1 and 2 decide, with the CHEST argument, whether a bpm counts.
 */
package com.google.googlex.pancetta.mobilehost.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleHeartRateMeasurementTest {
  private static final byte[] CHEST = {1};

  @Test
  public void valueWidthFollowsFlagBitZero() {
    BleHeartRateMeasurement eightBit = BleHeartRateMeasurement.wrap(new byte[] {0x00, 72}, null);
    assertEquals(72, eightBit.getHeartRateMeasurementValue());

    // The 16-bit value is little-endian: 0x10 + 0x01 * 256 = 272.
    BleHeartRateMeasurement sixteenBit =
        BleHeartRateMeasurement.wrap(new byte[] {0x01, 0x10, 0x01}, null);
    assertEquals(272, sixteenBit.getHeartRateMeasurementValue());

    // Bit 0 asks for two value bytes but only one follows, so there is no value.
    assertFalse(BleHeartRateMeasurement.wrap(new byte[] {0x01, 0x10}, null)
        .hasHeartRateMeasurementValue());
  }

  @Test
  public void chestSensorNeedsContactWhenContactIsReported() {
    // bit 2: contact feature supported; bit 1: contact made
    assertFalse(BleHeartRateMeasurement.wrap(new byte[] {0x04, 80}, CHEST).hasBpm());
    assertTrue(BleHeartRateMeasurement.wrap(new byte[] {0x06, 80}, CHEST).hasBpm());
    assertTrue(BleHeartRateMeasurement.wrap(new byte[] {0x04, 80}, null).hasBpm());
    // A zero rate gives no bpm.
    assertFalse(BleHeartRateMeasurement.wrap(new byte[] {0x00, 0}, null).hasBpm());
  }
}
