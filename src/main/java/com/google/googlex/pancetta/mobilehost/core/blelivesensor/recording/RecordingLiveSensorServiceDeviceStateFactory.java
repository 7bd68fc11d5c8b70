/*
 * Makes the live sensor service's per-device states record their samples by returning a
 * RecordingLiveSensorServiceDeviceState for each device address and name.
 */
package com.google.googlex.pancetta.mobilehost.core.blelivesensor.recording;

import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorServiceDeviceState;
import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorServiceDeviceStateFactory;

import javax.inject.Inject;

/**
 * Creates device states that record their samples.
 */
public class RecordingLiveSensorServiceDeviceStateFactory
    extends LiveSensorServiceDeviceStateFactory {

  @Inject RecordingLiveSensorServiceDeviceStateFactory() {
  }

  @Override
  protected LiveSensorServiceDeviceState getLiveSensorServiceDeviceState(
      String deviceAddress, String deviceName) {
    return new RecordingLiveSensorServiceDeviceState(liveSensorService, deviceAddress, deviceName);
  }
}
