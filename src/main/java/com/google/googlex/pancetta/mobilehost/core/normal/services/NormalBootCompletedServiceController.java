/*
 * Reacts to device boot on the "normal" platform. startBackgroundServices schedules MainService
 * through the injected controller and starts live sensor reading for each enabled HRM device
 * record. stopBackgroundServices asks every background service to stop and reports whether any of
 * them did. The MainServiceController reaches this class by both constructor and field injection,
 * so mainService holds whichever value the graph assigned last.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.services;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.blefileservice.FirmwareService;
import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorService;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.normal.sensordata.BootCompletedService;
import com.google.googlex.pancetta.mobilehost.core.normal.sensordata.SensorDataService;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostService;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import javax.inject.Inject;

/**
 * Schedules the MainService and starts the BLE services for enabled devices
 * after boot, and stops the background services.
 */
public class NormalBootCompletedServiceController
    implements BootCompletedService.Controller {

  @Inject
  MainServiceController mainService;

  @Inject
  public NormalBootCompletedServiceController(
      MainServiceController mainService) {
    // A null controller fails here with a NullPointerException, so later calls can dereference
    // mainService without checking it.
    this.mainService = Preconditions.checkNotNull(mainService);
  }

  /**
   * Starts the background services for the known HRM devices.
   */
  @Override
  public void startBackgroundServices(Context context,
      BleDeviceRecord[] hrmDeviceRecords) {
    // Scheduling happens before the loop and regardless of the records, so MainService is
    // scheduled even for an empty array. A null array throws only after scheduling, when the loop
    // starts.
    mainService.schedule(context);
    for (BleDeviceRecord hrmDeviceRecord : hrmDeviceRecords) {
      if (hrmDeviceRecord.isEnabled()) {
        String deviceAddress = hrmDeviceRecord.getDeviceAddress();
        String deviceName = hrmDeviceRecord.getDeviceName();
        LiveSensorService.startReadSensors(context, deviceAddress, deviceName,
            1);
      }
    }
  }

  /**
   * Stops the following background services: LiveSensorService,
   * SensorDataService, SensorPostService, FirmwareService and MainService.
   * Returns whether any of them was stopped.
   */
  @Override
  public boolean stopBackgroundServices(Context context) {
    // Each stop is attempted independently and the flag only accumulates. A service that was not
    // running does not keep the later ones from being stopped, and the result is true if at least
    // one call returned true.
    boolean stopped = false;
    if (LiveSensorService.stopService(context)) {
      stopped = true;
    }
    if (SensorDataService.stopService(context)) {
      stopped = true;
    }
    if (SensorPostService.stopService(context)) {
      stopped = true;
    }
    if (FirmwareService.stopService(context)) {
      stopped = true;
    }
    if (mainService.stopService(context)) {
      stopped = true;
    }
    return stopped;
  }
}
