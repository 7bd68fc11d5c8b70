package com.google.googlex.pancetta.mobilehost.core.normal.signout;

import android.content.Context;

import com.google.android.libraries.bluetoothle.annotations.ApplicationContext;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.normal.sensordata.BootCompletedService;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import javax.inject.Inject;

/**
 * Stops the background services and the scheduled sync, then clears the user's data.
 */
public class FullSignOut implements SignOut {
  private final Context applicationContext;
  private final BootCompletedService.Controller bootCompletedService;
  private final MainServiceController mainService;
  private final ClearDataSignOut clearDataSignOut;

  @Inject
  public FullSignOut(@ApplicationContext Context applicationContext,
      BootCompletedService.Controller bootCompletedService,
      MainServiceController mainService,
      ClearDataSignOut clearDataSignOut) {
    this.applicationContext = Preconditions.checkNotNull(applicationContext);
    this.bootCompletedService = Preconditions.checkNotNull(bootCompletedService);
    this.mainService = Preconditions.checkNotNull(mainService);
    this.clearDataSignOut = Preconditions.checkNotNull(clearDataSignOut);
  }

  @Override
  public void executeSignOut(Runnable onSignedOut) {
    bootCompletedService.stopBackgroundServices(applicationContext);
    mainService.unschedule(applicationContext);
    clearDataSignOut.executeSignOut(onSignedOut);
  }
}
