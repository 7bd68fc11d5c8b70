package com.google.googlex.pancetta.mobilehost.core.blelivesensor.recording;

import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorService;
import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorServiceDeviceState;
import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTable;

import javax.inject.Inject;

/**
 * A device state that records its samples in the sensor samples table, for upload.
 */
public class RecordingLiveSensorServiceDeviceState extends LiveSensorServiceDeviceState {

  @Inject SensorSamplesTable sensorSamplesTable;

  RecordingLiveSensorServiceDeviceState(LiveSensorService liveSensorService,
      String deviceAddress, String deviceName) {
    super(liveSensorService, deviceAddress, deviceName);
  }

  @Override
  protected void writeSensorSamples(SensorSample[] toWrite) {
    sensorSamplesTable.insertSensorSamples(toWrite);
    liveSensorService.onNewSensorSamplesRecorded();
  }
}
