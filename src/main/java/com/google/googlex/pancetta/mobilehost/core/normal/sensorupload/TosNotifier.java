package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import com.google.googlex.pancetta.mobilehost.core.rpc.TosRpcException;

import javax.inject.Inject;

/**
 * Upon notification of a Tos exception, notifies the user to accept the
 * Terms of Service again.
 */
public class TosNotifier implements TosRpcExceptionListener {

  private final TosNotificationHelper tosNotificationHelper;

  @Inject
  TosNotifier(TosNotificationHelper tosNotificationHelper) {
    this.tosNotificationHelper = tosNotificationHelper;
  }

  @Override
  public void onTosRpcException(TosRpcException e) {
    // The exception itself is not inspected; every TOS failure posts the same notification, so
    // repeated failures post it repeatedly.
    tosNotificationHelper.postTosNotification();
  }
}
