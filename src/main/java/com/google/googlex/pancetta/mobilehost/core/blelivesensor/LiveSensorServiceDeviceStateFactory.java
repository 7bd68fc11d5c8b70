/*
 * Creates a device-state object bound to the service it was given for each address and name
 * supplied. setLiveSensorService must be called first, as LiveSensorService.onCreate does, or
 * states are built with a null service.
 */
package com.google.googlex.pancetta.mobilehost.core.blelivesensor;

import com.google.common.base.Preconditions;

import javax.inject.Inject;

public class LiveSensorServiceDeviceStateFactory
  {
    protected LiveSensorService liveSensorService;

    // =============================================================================================
    // Constructor:
    // =============================================================================================

    @Inject protected LiveSensorServiceDeviceStateFactory()
      {
      }

    // =============================================================================================
    // Other Methods:
    // =============================================================================================

    protected void setLiveSensorService(LiveSensorService liveSensorService)
      {
        // Throws NullPointerException on a null service, so the reference is never set to null.
        this.liveSensorService = Preconditions.checkNotNull(liveSensorService);
      }

    protected LiveSensorServiceDeviceState getLiveSensorServiceDeviceState(
        String deviceAddress, String deviceName)
      {
        // Returns a new instance on every call; LiveSensorService keeps one per address in its own
        // map.
        return new LiveSensorServiceDeviceState(liveSensorService, deviceAddress, deviceName);
      }
  }
