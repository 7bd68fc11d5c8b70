/*
 * Declares how callers schedule, unschedule, start, query and stop the main sensor service, each
 * operation taking a Context.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.services.controllers;

import android.content.Context;
import android.content.Intent;

/**
 * Controls the main sensor service: its periodic schedule and its runs.
 */
public interface MainServiceController {
  void schedule(Context context);

  void unschedule(Context context);

  void startService(Context context);

  void startServiceForDeviceAddresses(Context context, String... deviceAddresses);

  void getStatus(Context context);

  boolean stopService(Context context);

  Intent newStartIntent(Context context);
}
