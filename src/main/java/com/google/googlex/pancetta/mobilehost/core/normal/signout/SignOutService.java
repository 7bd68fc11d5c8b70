/*
 * Runs one SignOut per start command and, when it completes, sends ACTION_ON_SIGNED_OUT through
 * the local broadcast manager and ends the start that triggered it.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.signout;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaService;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;

import javax.inject.Inject;

/**
 * Signs out in the background and broadcasts when it is done.
 */
public class SignOutService extends AbstractPancettaService {
  private static final String TAG = SignOutService.class.getSimpleName();

  static final String ACTION_ON_SIGNED_OUT =
      "com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOutService.ACTION_ON_SIGNED_OUT";

  @Inject SignOut signOut;
  @Inject EnqueueingLocalBroadcastManager localBroadcastManager;

  public static void startService(Context context) {
    Log.i(TAG, "startService");
    ComponentName componentName = context.startService(new Intent(context, SignOutService.class));
    // Context.startService returns null when the service cannot be found, so this fails at once
    // with a NullPointerException.
    checkNotNull(componentName);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, final int startId) {
    signOut.executeSignOut(new Runnable() {
      @Override
      public void run() {
        Log.i(TAG, "Signed out");
        localBroadcastManager.sendBroadcast(new Intent(ACTION_ON_SIGNED_OUT));
        // stopSelf(startId) stops the service only if no later start has arrived, so a second
        // sign-out still in flight keeps it running.
        stopSelf(startId);
      }
    });
    // If the process is killed, the service is not restarted.
    return START_NOT_STICKY;
  }
}
