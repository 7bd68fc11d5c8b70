/*
 * Binds LiveSensorServiceDeviceStateFactory to the recording factory, replacing any other binding
 * of that type.
 */
package com.google.googlex.pancetta.mobilehost.core.blelivesensor.recording;

import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorServiceDeviceStateFactory;

import dagger.Module;
import dagger.Provides;

/**
 * Overrides the live sensor bindings so that live samples are also recorded.
 */
@Module(
    injects = RecordingLiveSensorServiceDeviceState.class,
    overrides = true,
    library = true,
    complete = false
)
public class RecordingLiveSensorOverrideModule {

  @Provides LiveSensorServiceDeviceStateFactory provideLiveSensorServiceDeviceStateFactory(
      RecordingLiveSensorServiceDeviceStateFactory recordingLiveSensorServiceDeviceStateFactory) {
    return recordingLiveSensorServiceDeviceStateFactory;
  }
}
