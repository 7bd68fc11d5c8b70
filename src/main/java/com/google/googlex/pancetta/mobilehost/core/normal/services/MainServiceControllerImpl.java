/*
 * Adapts MainService's static control methods to the MainServiceController interface, so injected
 * callers can schedule, start, query and stop the service without naming its class. Every method
 * forwards the Context, plus the fixed MainService class held in CLAZZ, to the matching static
 * call and returns that call's result unchanged.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.services;

import android.content.Context;
import android.content.Intent;

import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import javax.inject.Inject;

/**
 * Controller that provides control over the main sensor service.
 */
public class MainServiceControllerImpl implements MainServiceController {

  private static final Class<MainService> CLAZZ = MainService.class;

  @Inject
  public MainServiceControllerImpl() {
  }

  @Override
  public void schedule(Context context) {
    // Always passes the service's own IDLE_TIME_MILLIS constant, so callers cannot choose a
    // different interval through this interface.
    MainService.schedule(context, CLAZZ, MainService.IDLE_TIME_MILLIS);
  }

  @Override
  public void unschedule(Context context) {
    MainService.unschedule(context, CLAZZ);
  }

  @Override
  public void startService(Context context) {
    MainService.startService(context, CLAZZ);
  }

  @Override
  public void startServiceForDeviceAddresses(Context context,
      String... deviceAddresses) {
    MainService.startServiceForDeviceAddresses(context, CLAZZ, deviceAddresses);
  }

  @Override
  public void getStatus(Context context) {
    MainService.getStatus(context, CLAZZ);
  }

  @Override
  public boolean stopService(Context context) {
    return MainService.stopService(context, CLAZZ);
  }

  @Override
  public Intent newStartIntent(Context context) {
    return MainService.newStartIntent(context, CLAZZ);
  }
}
