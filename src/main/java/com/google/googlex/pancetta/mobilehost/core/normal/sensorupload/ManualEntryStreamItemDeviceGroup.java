/*
 * Keys stream items that have no device metadata by sensor domain and stream item type alone, and
 * reports them as a web wearable with no further details. Equality and hashing use only those two
 * ints.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import com.google.api.services.pancetta.model.WearableTransit;

import java.util.Arrays;

/**
 * A {@link StreamItemDeviceGroup} for a generic device with no metadata.
 */
public class ManualEntryStreamItemDeviceGroup implements StreamItemDeviceGroup {
  private final int sensorDomain;
  private final int streamItemType;

  ManualEntryStreamItemDeviceGroup(
      int sensorDomain,
      int streamItemType) {
    this.sensorDomain = sensorDomain;
    this.streamItemType = streamItemType;
  }

  @Override
  public int getSensorDomain() {
    return sensorDomain;
  }

  @Override
  public int getStreamItemType() {
    return streamItemType;
  }

  @Override
  public WearableTransit getWearableTransit() {
    // Builds a fresh transit on each call, with only the wearable type set.
    return new WearableTransit()
        .setWearableType("WEARABLE_TYPE_WEB");
  }

  @Override
  public int hashCode() {
    // Hashes the pair as an array: for domain 1 and type 2 this gives 31*(31*1+1)+2 = 994.
    return Arrays.hashCode(new int[] { sensorDomain, streamItemType });
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof ManualEntryStreamItemDeviceGroup)) {
      return false;
    }
    ManualEntryStreamItemDeviceGroup that = (ManualEntryStreamItemDeviceGroup) other;
    return this.sensorDomain == that.sensorDomain
        && this.streamItemType == that.streamItemType;
  }

  @Override
  public String toString() {
    return String.format("sensorDomain=%s streamItemType=%s",
        sensorDomain,
        streamItemType);
  }
}
