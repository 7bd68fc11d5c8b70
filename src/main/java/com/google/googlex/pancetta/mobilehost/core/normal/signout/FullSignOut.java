/*
 * Signs the user out in a fixed order. The boot-started background services are stopped and the
 * main service's schedule is removed first, and then ClearDataSignOut runs. Only in its completion
 * callback is the status widget redrawn and the caller's onSignedOut run. All five collaborators
 * come in through the injected constructor and must be non-null, or construction fails with a
 * NullPointerException.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.signout;

import android.content.Context;

import com.google.android.libraries.bluetoothle.annotations.ApplicationContext;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.normal.sensordata.BootCompletedService;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;
import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController;

import javax.inject.Inject;

/**
 * Stops the background services and the scheduled sync, then clears the user's data and redraws
 * the status widget.
 */
public class FullSignOut implements SignOut {
  private final Context applicationContext;
  private final BootCompletedService.Controller bootCompletedService;
  private final MainServiceController mainService;
  private final ClearDataSignOut clearDataSignOut;
  private final NormalDeviceStatusWidgetServiceController widgetService;

  @Inject
  public FullSignOut(@ApplicationContext Context applicationContext,
      BootCompletedService.Controller bootCompletedService,
      MainServiceController mainService,
      ClearDataSignOut clearDataSignOut,
      NormalDeviceStatusWidgetServiceController widgetService) {
    this.applicationContext = Preconditions.checkNotNull(applicationContext);
    this.bootCompletedService = Preconditions.checkNotNull(bootCompletedService);
    this.mainService = Preconditions.checkNotNull(mainService);
    this.clearDataSignOut = Preconditions.checkNotNull(clearDataSignOut);
    this.widgetService = Preconditions.checkNotNull(widgetService);
  }

  @Override
  public void executeSignOut(final Runnable onSignedOut) {
    // Done before any data is cleared, so the services are already stopped and unscheduled when
    // the data goes.
    bootCompletedService.stopBackgroundServices(applicationContext);
    mainService.unschedule(applicationContext);
    clearDataSignOut.executeSignOut(new Runnable() {
      @Override
      public void run() {
        // The widget is redrawn only after the data is cleared, so it draws the signed-out state;
        // onSignedOut runs last, after the redraw.
        widgetService.updateAppWidget(applicationContext);
        onSignedOut.run();
      }
    });
  }
}
