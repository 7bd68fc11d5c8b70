package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import com.google.api.services.pancetta.model.WearableTransit;

/**
 * Encapsulates data for grouping stream items by device (sensor domain, stream item type,
 * wearable).
 */
interface StreamItemDeviceGroup {
  /**
   * Used as the sensor type when building the stream id.
   */
  int getSensorDomain();
  /**
   * Used as the sensor id in both the stream id and the sensor device id.
   */
  int getStreamItemType();
  WearableTransit getWearableTransit();
}
