// Stand-in for Google Play services' ProviderInstaller (not served). There is no Play services
// provider to install here: the platform's own security provider is used, so the listener hears
// of success on the main thread, as the library would tell it.
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class ProviderInstaller {
  public interface ProviderInstallListener {
    void onProviderInstalled();

    void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
  }

  /**
   * The context goes unused here, while the library loads its provider through it.
   */
  public static void installIfNeededAsync(Context context, final ProviderInstallListener listener) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        listener.onProviderInstalled();
      }
    });
  }
}
