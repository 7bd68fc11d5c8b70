package com.google.googlex.pancetta.mobilehost;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.googlex.pancetta.mobilehost.host.server.SensorServer;

import java.io.IOException;

/**
 * The participant the tests sign in: known to a replacement server, which it starts and points
 * the app at, with the terms accepted, and signed in on a phone with Bluetooth LE, on.
 */
public final class Participant {
  public static final String ACCOUNT = "participant@example.com";
  private static final String TOKEN = "participant-token";

  public final SensorServer server = new SensorServer();
  /** The participant as the server knows it. */
  public final SensorServer.User user;

  public Participant(Context context) throws IOException {
    server.publishTos("1", "<p>Terms one</p>", false);
    user = server.addUser(TOKEN, ACCOUNT, true);
    user.acceptedTosVersion = "1";
    System.setProperty("apiaryRootUrl", server.start(0));
    Account account = new Account(ACCOUNT, "com.google");
    AccountManager accountManager = AccountManager.get(context);
    shadowOf(accountManager).addAccount(account);
    accountManager.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/pancetta", TOKEN);
    shadowOf(context.getPackageManager())
        .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:00");
  }

  public void stop() {
    server.stop();
  }
}
