/*
 * Sets up, for one test, a SensorServer that publishes terms version "1" and knows the
 * participant, who has already accepted them. The app is pointed at this server through the
 * "apiaryRootUrl" system property. The phone side is a Robolectric device with Bluetooth LE on and
 * the account signed in with a token the server recognizes. stop shuts the server down when the
 * test ends.
 */
package com.google.googlex.pancetta.mobilehost;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.googlex.pancetta.drip.proto.DripProtected.StreamItemTransit;
import com.google.googlex.pancetta.drip.proto.DripProtected.StreamTransit;
import com.google.googlex.pancetta.mobilehost.host.server.SensorServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The participant the tests sign in: known to a replacement server, which it starts and points
 * the app at, with the terms accepted, and signed in on a phone with Bluetooth LE, on.
 */
public final class Participant {
  public static final String ACCOUNT = "participant@example.com";

  public final SensorServer server = new SensorServer();
  /** The participant as the server knows it. */
  public final SensorServer.User user;

  public Participant(Context context) throws IOException {
    server.publishTos("1", "<p>Terms one</p>", false);
    // The account is added to the server and to the phone before the server starts.
    user = addAccount(context, ACCOUNT);
    user.acceptedTosVersion = "1";
    // The value start returns becomes the app's API root, so it must be set before the app makes
    // its first call.
    System.setProperty("apiaryRootUrl", server.start(0));
    setUpPhone(context);
  }

  /** The phone: Bluetooth LE, on, with an address. */
  public static void setUpPhone(Context context) {
    shadowOf(context.getPackageManager())
        .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:00");
  }

  /**
   * Signs the Google account in on the phone, with the auth token the servers know it by: the
   * name before the @, then "-token". Returns the token.
   */
  public static String signIn(Context context, String accountName) {
    // For "user@host" the token is "user-token"; for a name without @, indexOf returns -1 and
    // substring throws.
    String token = accountName.substring(0, accountName.indexOf('@')) + "-token";
    Account account = new Account(accountName, "com.google");
    AccountManager accountManager = AccountManager.get(context);
    shadowOf(accountManager).addAccount(account);
    // The token is stored under the OAuth2 token type shown, so a request for that type returns it
    // without a prompt.
    accountManager.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/pancetta", token);
    return token;
  }

  /** A participant known to the server, who has accepted no terms, signed in on the phone. */
  public SensorServer.User addAccount(Context context, String accountName) {
    return server.addUser(signIn(context, accountName), accountName, true);
  }

  /** The weight, systolic pressure or heart rate of each stream item the user uploaded. */
  public static List<Long> uploadedValues(SensorServer.User user) {
    List<Long> values = new ArrayList<>();
    for (StreamTransit stream : user.streams) {
      for (StreamItemTransit item : stream.streamItemTransits) {
        // Blood pressure items give their systolic pressure, heart rate items their value and any
        // other item its number, in stream order.
        values.add(item.thirdPartyBloodPressure != null
            ? item.thirdPartyBloodPressure.systolicPressure
            : item.thirdPartyHeartRate != null ? item.thirdPartyHeartRate.value : item.number);
      }
    }
    return values;
  }

  public void stop() {
    server.stop();
  }
}
