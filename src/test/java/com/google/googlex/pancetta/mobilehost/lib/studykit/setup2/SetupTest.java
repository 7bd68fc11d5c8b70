/*
 * Runs the setup flow and the steps after it through AppUser, against a SensorServer created for
 * each test instance. It checks what ends up in the app's tables, in the scheduled alarms and in
 * the server's user records. setUp points the app at the server through a system property and
 * signs two accounts in on the phone, one allowed and one refused. signedIn instead writes a
 * finished setup straight into both the tables and the server, for tests that begin after setup.
 * Reads go through the Dagger graph extended by TablesModule, and stored gathers the compared
 * values in a fixed order.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.libraries.bluetoothle.dagger.DaggerApplication;
import com.google.googlex.pancetta.mobilehost.AppUser;
import com.google.googlex.pancetta.mobilehost.Participant;
import com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;
import com.google.googlex.pancetta.mobilehost.core.normal.services.MainService;
import com.google.googlex.pancetta.mobilehost.host.StartedServices;
import com.google.googlex.pancetta.mobilehost.host.ble.HeartRateMonitor;
import com.google.googlex.pancetta.mobilehost.host.ble.Wearable;
import com.google.googlex.pancetta.mobilehost.host.server.SensorServer;

import dagger.Module;
import dagger.ObjectGraph;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Setup from the launcher, adding a device and accepting updated terms. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
  /**
   * The allowed account; the tests find its server record under participant-token.
   */
  private static final String ACCOUNT = "participant@example.com";
  private static final String WEARABLE = "F0:0D:00:00:00:01";
  private static final String MONITOR = "F0:0D:00:00:00:02";

  /** The program's tables, which the test fills and reads. */
  @Module(injects = {HostConfiguration.class, BleDevicesTable.class, HrmDevicesTable.class,
      SettingsTable.class}, complete = false, library = true)
  static class TablesModule {}

  private final Application context = RuntimeEnvironment.getApplication();
  private final StartedServices services = new StartedServices();
  /**
   * A fresh server for each test instance, started in setUp and stopped in tearDown.
   */
  private final SensorServer server = SensorServer.withStartingState();
  private ObjectGraph graph;
  private final AppUser appUser = new AppUser(services);

  @Before
  public void setUp() throws Exception {
    // The property is set to the started server's address before the app makes any call, so the
    // app's calls reach this server.
    System.setProperty("apiaryRootUrl", server.start(0));
    // Both accounts are signed in on the phone, so the account chooser can offer either one.
    Participant.setUpPhone(context);
    Participant.signIn(context, ACCOUNT);
    Participant.signIn(context, "refused@example.com");
    graph = ((DaggerApplication) context).getObjectGraph().plus(new TablesModule());
  }

  @After
  public void tearDown() {
    // Stopped here so the next test can start its own server.
    server.stop();
  }

  @Test
  public void setupWithAnAllowedAccountAndAWearableEndsOnTheMainScreen() throws Exception {
    // The wearable's device information is set before setup, so pairing can read it.
    Wearable wearable = new Wearable(WEARABLE, "Wearable");
    wearable.setDeviceInformation("Maker", "SMOKY", "SN1", "HW1", "FW2", "SW1", new byte[8]);
    // launch opens the app from the launcher, and setUp then goes through setup with the account
    // and the wearable.
    appUser.launch();
    appUser.setUp(ACCOUNT, wearable);

    // Expected: the account, accepted terms 1, an empty new-terms flag, the wearable stored and no
    // monitor.
    assertEquals(Arrays.<Object>asList(ACCOUNT, "1", "", Arrays.asList(WEARABLE),
        Arrays.asList()), stored());
    ShadowAlarmManager alarms =
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    // Setup schedules MainService through an alarm, and the alarm's pending intent names its
    // class.
    assertEquals(MainService.class.getName(), shadowOf(alarms.getNextScheduledAlarm().operation)
        .getSavedIntent().getComponent().getClassName());
    SensorServer.User user = server.getUser("participant-token");
    // The server registered the user with terms 1, and setup wrote the phone's time and a
    // configuration to the wearable.
    assertTrue(user.registered);
    assertEquals("1", user.acceptedTosVersion);
    assertNotNull(wearable.getCurrentTimeMillis());
    assertNotNull(wearable.getConfiguration());
  }

  @Test
  public void aRefusedAccountStopsAtTheForbiddenScreen() throws Exception {
    appUser.launch();
    // The welcome step leads to the account choice, and the refused account ends on the forbidden
    // view.
    appUser.click(R.id.normal_setup_welcome_ok_button);
    appUser.chooseAccount("refused@example.com");
    appUser.waitForView(R.id.normal_setup_check_whitelist_forbidden);

    // The refused account's only server call is the access check, so setup stops before
    // registering it.
    assertEquals(Arrays.asList("checkuseraccess"), server.getUser("refused-token").calls);
  }

  @Test
  public void aTermsFetchErrorShowsTheErrorPageAndRetryFetchesAgain() throws Exception {
    signedIn();
    // New terms are flagged on the phone, so the launch goes to the terms step.
    graph.get(SettingsTable.class).setNewCapicolaTosAvailable("1");
    SensorServer.User user = server.getUser("participant-token");
    // The server now refuses the user, so fetching the terms fails.
    user.accessState = "USER_ACCESS_STATE_UNAUTHORIZED";
    appUser.launch();
    WebView webView = appUser.loadTerms(true);

    // The error page is a bundled asset loaded by file URL, and its DATA interface reports the
    // server's 403.
    assertEquals("file:///android_asset/setup/setup_tos_error.html",
        shadowOf(webView).getLastLoadedUrl());
    assertTrue(((SetupTosFragment.JavaScriptObject) shadowOf(webView)
        .getJavascriptInterface("DATA")).get().contains("403"));
    // Opening the asset checks that the file the web view was pointed at exists in the app's
    // assets.
    context.getAssets().open("setup/setup_tos_error.html").close();
    // With access restored, retry fetches the terms again and the accept button appears.
    user.accessState = "USER_ACCESS_STATE_AUTHORIZED";
    appUser.click(R.id.normal_setup_tos_retry_button);
    appUser.loadTerms(false);
    appUser.waitForView(R.id.normal_setup_tos_accept_button);
  }

  @Test
  public void addDeviceStoresASecondDevice() throws Exception {
    Wearable wearable = signedIn();
    // A monitor to add next to the wearable that signedIn stored.
    HeartRateMonitor monitor = new HeartRateMonitor(MONITOR, "Monitor", 1);
    monitor.setDeviceInformation("Maker", "HRM", "SN2", "HW1", "FW1", "SW1", null);
    appUser.launch();
    appUser.waitForMainScreen();
    // Add device is a menu item of the profile screen, whose R class is in the profile package.
    shadowOf(appUser.activity()).clickMenuItem(
        com.google.googlex.pancetta.mobilehost.lib.studykit.profile.R.id.profile_menu_add_device);
    appUser.pair(monitor, wearable);
    appUser.click(R.id.normal_setup_completion_ok_button);
    appUser.waitForMainScreen();

    // The monitor is stored in the monitor table, the wearable stays, and the account and terms
    // are unchanged.
    assertEquals(Arrays.<Object>asList(ACCOUNT, "1", "", Arrays.asList(WEARABLE),
        Arrays.asList(MONITOR)), stored());
  }

  @Test
  public void bluetoothSwitchedOnAtThePairStepStartsTheScan() throws Exception {
    signedIn();
    HeartRateMonitor monitor = new HeartRateMonitor(MONITOR, "Monitor", 1);
    monitor.setDeviceInformation("Maker", "HRM", "SN2", "HW1", "FW1", "SW1", null);
    appUser.launch();
    appUser.waitForMainScreen();
    // Bluetooth is off before Add device, so the pair step asks for it to be turned on.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
    shadowOf(appUser.activity()).clickMenuItem(
        com.google.googlex.pancetta.mobilehost.lib.studykit.profile.R.id.profile_menu_add_device);
    appUser.waitForView(R.id.normal_setup_pair_enable_bluetooth);
    // The adapter is turned on and the state broadcast is sent by hand; the pair step learns of
    // the change from that broadcast and can then pair the monitor.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
        .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_ON)
        .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
    appUser.pair(monitor);
    appUser.click(R.id.normal_setup_completion_ok_button);
    appUser.waitForMainScreen();

    // Index 4 of stored holds the monitor addresses.
    assertEquals(Arrays.asList(MONITOR), stored().get(4));
  }

  @Test
  public void newTermsAtStartAreShownAndTheirAcceptanceClearsTheFlag() throws Exception {
    signedIn();
    // The server offers terms version 2, and the phone flags them as new.
    server.publishTos("2", "<p>Terms two</p>", false);
    graph.get(SettingsTable.class).setNewCapicolaTosAvailable("2");
    appUser.launch();
    // The terms load and are accepted, and the completion step leads back to the main screen.
    appUser.loadTerms(false);
    appUser.click(R.id.normal_setup_tos_accept_button);
    appUser.click(R.id.normal_setup_completion_ok_button);
    appUser.waitForMainScreen();

    // Accepted version 2 is stored, and the new-terms flag is cleared back to empty.
    assertEquals(Arrays.<Object>asList(ACCOUNT, "2", "", Arrays.asList(WEARABLE),
        Arrays.asList()), stored());
    assertEquals("2", server.getUser("participant-token").acceptedTosVersion);
    // back in the app later, the accepted terms are not shown again
    appUser.controller.pause().resume();
    // After resume, no fragment is on the back stack, so the terms step was not pushed again.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, appUser.activity().getFragmentManager().getBackStackEntryCount());
  }

  /** A participant who set up the app with a wearable and accepted terms 1. */
  private Wearable signedIn() {
    // The server side of a finished setup: registered, with terms 1.
    SensorServer.User user = server.getUser("participant-token");
    user.registered = true;
    user.acceptedTosVersion = "1";
    // The phone side: the account, terms 1 and the wearable's record.
    graph.get(HostConfiguration.class).setAccountName(ACCOUNT);
    graph.get(SettingsTable.class).setAcceptedCapicolaTosVersion("1");
    // The returned Wearable has the same address as the stored record, for tests that pair again.
    Wearable wearable = new Wearable(WEARABLE, "Wearable");
    graph.get(BleDevicesTable.class).insertBleDeviceRecord(new BleDeviceRecord(WEARABLE,
        "Wearable", "Maker", "SMOKY", "SN1", "HW1", "FW2", "SW1", new byte[8], null, 0L, 0L, 0L,
        true));
    return wearable;
  }

  /**
   * The stored account, accepted terms version, new terms flag, and wearable and monitor
   * addresses, read off the main thread as the app reads them.
   */
  private List<Object> stored() throws Exception {
    // A fresh single thread for each call, shut down in finally so that no thread outlives the
    // read.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    try {
      // get waits for the read and rethrows any failure wrapped in an ExecutionException.
      return executor.submit(new Callable<List<Object>>() {
        @Override public List<Object> call() {
          SettingsTable settings = graph.get(SettingsTable.class);
          return Arrays.<Object>asList(graph.get(HostConfiguration.class).getAccountName(),
              settings.getAcceptedCapicolaTosVersion(), settings.getNewCapicolaTosAvailable(),
              addresses(graph.get(BleDevicesTable.class).getAllBleDeviceRecords()),
              addresses(graph.get(HrmDevicesTable.class).getAllBleDeviceRecords()));
        }
      }).get();
    } finally {
      executor.shutdown();
    }
  }

  private static List<String> addresses(BleDeviceRecord[] records) {
    // Only the device addresses are compared.
    return Arrays.asList(BleDeviceRecord.arrayToDeviceAddresses(records));
  }
}
