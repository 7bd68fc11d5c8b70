package com.google.googlex.pancetta.mobilehost.core.assignednumbers;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Sensor assigned numbers, data value lengths and RPC sensor device ids.
 */

public class Sensors  {

  /**
   * Sensor type identifiers.
   */
  @Deprecated
  static final int[] SENSOR_ASSIGNED_NUMBERS = new int[] {
      8192, 8193, 8194, 8195, 8196, 8197, 8198, 8199, 8200, 8201, 8202, 8203, 8204, 8205, 8206,
  };

  /**
   * Indices of Sensor assigned numbers.
   *
   * These indices are used to index into data tables.
   */
  @Deprecated
  static final Map<Integer, Integer> SENSOR_TYPES;
  static {
    // Maps each assigned number to its array position; for example 8194 maps to 2.
    ImmutableMap.Builder<Integer, Integer> mapBuilder = ImmutableMap.builder();

    // Assigned numbers must be unique, since ImmutableMap.Builder.build() throws on duplicate
    // keys.
    for (int sensorType = 0; sensorType < SENSOR_ASSIGNED_NUMBERS.length; ++sensorType) {
      int assignedNumber = SENSOR_ASSIGNED_NUMBERS[sensorType];
      mapBuilder.put(assignedNumber, sensorType);
    }

    SENSOR_TYPES = mapBuilder.build();
  }

  /**
   * For each sensor event type (the index in the array), the length of the data value in bytes.
   * For the codes with -1, some external reference data is needed to know how many data values
   * there are.
   */

  static final int[] SENSOR_DATA_VALUE_LENGTHS = new int[] {
      4, 2, 1, 4, 2, -1, 1, 2, 2, 4, 2, -1, 2, 2, 4, 1, 4, 2, 4, 2, 2, 2, -1,
  };

  /**
   * Given the specified type and device address, return the RPC sensor deviceId string.
   *
   * @param deviceAddress raw bluetooth device address (e.g., AA:BB:CC:DD:EE:FF). Can be null.
   * @param streamItemType a stream item type value.
   * @return an RPC sensor deviceId corresponding to the specified pair.
   */
  public static String getRpcSensorDeviceId(String deviceAddress, int streamItemType) {
    String id;
    // Cases 48 and 49 include the device address; a null address prints as the text "null". Cases
    // 22 and 50 ignore the address.
    switch (streamItemType) {
      case 49: {
        id = String.format("/drip/device/android/%s/pulse_rate", deviceAddress);
        break;
      }
      case 48: {
        id = String.format("/drip/device/android/%s/heart_rate", deviceAddress);
        break;
      }
      case 22: {
        id = "/drip/manual/android/body_weight";
        break;
      }
      case 50: {
        id = "/drip/manual/android/blood_pressure";
        break;
      }
      // Any other type is rejected rather than mapped to a default id.
      default: {
        throw new IllegalArgumentException(
            String.format("Unsupported streamItemType: '%s'", streamItemType));
      }
    }
    return id;
  }

}
