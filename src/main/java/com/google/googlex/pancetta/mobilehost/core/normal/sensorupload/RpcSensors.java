package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import com.google.common.base.Preconditions;

import java.util.UUID;

/**
 * Static helper methods for creating stream ids.
 */
public class RpcSensors {
  /** Returns the stream ID prefix for data frames. */
  public static String getStreamIdDataFramesPrefix(UUID uuidPrefix) {
    Preconditions.checkNotNull(uuidPrefix);
    return uuidPrefix.toString();
  }

  /** Returns the stream ID for the given device, sensor domain and stream item type. */
  public static String getStreamIdStreamTransit(
      UUID uuidPrefix,
      String bluetoothAddress,
      int sensorDomain,
      int streamItemType) {
    String streamId;
    // sensorDomain holds a character code, so %c prints it as a letter, e.g. 'S' with prefix P and
    // type 3 gives "P-S-3".
    switch (sensorDomain) {
      case 'B':
        // Only the 'B' domain puts the Bluetooth address in the ID; 'S' ignores it, so it may be
        // null there.
        streamId = String.format("%s-%s-%c-%s",
            uuidPrefix,
            bluetoothAddress,
            sensorDomain,
            streamItemType);
        break;
      case 'S':
        streamId = String.format("%s-%c-%s",
            uuidPrefix,
            sensorDomain,
            streamItemType);
        break;
      default:
        // Any other domain is rejected here rather than producing an ID with no domain letter.
        throw new IllegalArgumentException(String.format("Unsupported sensorDomain=[%s]",
            sensorDomain));
    }
    return streamId;
  }
}
