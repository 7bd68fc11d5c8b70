/*
 * Starts the app as its manifest does, then drives the launcher activity through its states. These
 * cover setup without an account, the profile drawer page with an account, the terms, the
 * dashboard link, about and licences, and feedback. setUp points the app's server root at a local
 * SensorServer, prepares the phone through Participant, and extends the application graph with
 * TablesModule. Tests can then store an account and devices before start() builds the activity.
 * Because the app loads on background threads, helpers idle the main looper in a loop until a
 * condition holds or ten seconds pass.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.dagger.DaggerApplication;
import com.google.api.client.http.HttpTransport;
import com.google.common.base.Supplier;
import com.google.common.io.CharStreams;
import com.google.googlex.pancetta.mobilehost.Participant;
import com.google.googlex.pancetta.mobilehost.core.app.studykit.NormalApplication;
import com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;
import com.google.googlex.pancetta.mobilehost.host.BugReportService;
import com.google.googlex.pancetta.mobilehost.host.server.SensorServer;
import com.google.googlex.pancetta.mobilehost.lib.studykit.about.AboutFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.licenses.LicensesDetailFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.licenses.LicensesListFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.profile.ProfileFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.welcome.SetupWelcomeFragment;

import dagger.Module;
import dagger.ObjectGraph;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/** The program's start: the manifest's application, then the launcher and what it offers. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  /**
   * The drawer is expected to show this account split at the @, with the part before it as the
   * title and the domain as the text.
   */
  private static final String ACCOUNT = "participant@example.com";

  /** The program's tables and tracker, which the test fills and reads. */
  @Module(injects = {HostConfiguration.class, BleDevicesTable.class, SettingsTable.class,
      Tracker.class}, complete = false, library = true)
  static class TablesModule {}

  private final Application context = RuntimeEnvironment.getApplication();
  /**
   * A fresh server for each test instance; it is started in setUp and stopped in tearDown.
   */
  private final SensorServer server = SensorServer.withStartingState();
  private ObjectGraph graph;
  private ActivityController<NormalActivity> controller;
  private NormalActivity activity;

  @Before
  public void setUp() throws Exception {
    // This has to run before any activity starts, so the app's requests go to this server's
    // returned root URL.
    System.setProperty("apiaryRootUrl", server.start(0));
    Participant.setUpPhone(context);
    // The plussed graph shares the application's singletons. Values stored through graph.get are
    // therefore the ones the launcher reads.
    graph = ((DaggerApplication) context).getObjectGraph().plus(new TablesModule());
  }

  @After
  public void tearDown() {
    // Stops the server started in setUp, so no test reuses another's server.
    server.stop();
  }

  @Test
  public void theManifestApplicationStartsWithItsLogLevelsAndAnalytics() {
    assertTrue(context instanceof NormalApplication);
    Log.v("StartTest", "verbose");
    // Exactly one entry shows that a verbose line passes the app's log settings and reaches
    // Robolectric's log.
    assertEquals(1, ShadowLog.getLogsForTag("StartTest").size());
    // (the logging framework drops a logger that nothing holds, with its level)
    System.gc();
    // The HTTP transport logger must still carry the CONFIG level the application set on it.
    assertEquals(Level.CONFIG, Logger.getLogger(HttpTransport.class.getName()).getLevel());
    assertFalse(GoogleAnalytics.getInstance(context).getAppOptOut());
  }

  @Test
  public void withoutAnAccountTheLauncherShowsSetupWithoutFeedbackOrSignOut() {
    start();

    // Without an account, start() returns once the setup fragment is present under its tag.
    final SetupFragment setup = (SetupFragment) fragment("SetupFragment");
    // (the prerequisites task goes on to the welcome by itself)
    idleUntil(new Supplier<Boolean>() {
      @Override public Boolean get() {
        return setup.getChildFragmentManager().findFragmentById(R.id.normal_setup_fragment_frame)
            instanceof SetupWelcomeFragment;
      }
    });
    // During setup the action bar is hidden, and the menu offers about but neither feedback nor
    // sign out.
    assertFalse(activity.getActionBar().isShowing());
    Menu menu = shadowOf(activity).getOptionsMenu();
    assertFalse(menu.findItem(R.id.normal_activity_menu_feedback).isVisible());
    assertFalse(menu.findItem(R.id.normal_activity_menu_sign_out).isVisible());
    assertTrue(menu.findItem(R.id.normal_activity_menu_about).isVisible());
  }

  @Test
  public void aTermsNotificationTappedDuringSetupKeepsTheSetup() {
    start();

    // newIntent hands the intent to the running activity instead of building a new one, just as a
    // tapped notification would.
    controller.newIntent(new Intent(context, NormalActivity.class).setAction("ACTION_SHOW_TOS"));
    idle();
    assertNotNull(fragment("SetupFragment"));
  }

  @Test
  public void withAnAccountAndDevicesTheLauncherShowsTheProfileDrawerPageAndItsMenu() {
    storeAccountAndDevice();
    start();

    // The profile drawer page is found under the tag "1".
    assertTrue(fragment("1") instanceof ProfileFragment);
    assertEquals("Profile", activity.getActionBar().getTitle());
    assertEquals("participant", text(R.id.normal_activity_drawer_title));
    assertEquals("example.com", text(R.id.normal_activity_drawer_text));
    Menu menu = shadowOf(activity).getOptionsMenu();
    assertTrue(menu.findItem(R.id.normal_activity_menu_feedback).isVisible());
    assertTrue(menu.findItem(R.id.normal_activity_menu_sign_out).isVisible());
    // The sign-out item's fragment transaction commits only once the main looper is idled.
    shadowOf(activity).clickMenuItem(R.id.normal_activity_menu_sign_out);
    idle();
    assertNotNull(fragment("SignOutFragment"));
  }

  @Test
  public void aNewTermsVersionAtStartShowsTheTerms() {
    storeAccountAndDevice();
    // A terms version stored before start must send the launcher straight to the terms step of
    // setup.
    graph.get(SettingsTable.class).setNewCapicolaTosAvailable("2");
    start();

    assertNotNull(fragment(SetupFragment.SETUP_TOS_FRAGMENT_NAME));
  }

  @Test
  public void theDashboardItemOpensAViewerOrShowsTheNoBrowserError() {
    storeAccountAndDevice();
    start();

    // No browser is installed yet, so the first click must show the app's no-browser message in an
    // alert dialog and leave the profile page selected.
    clickListItem(activity.findViewById(R.id.normal_activity_drawer_listview), "Dashboard");
    assertEquals(activity.getString(R.string.no_browser_installed), ((TextView)
        ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText());
    assertProfileIsTitledAndChecked();

    ComponentName browser = new ComponentName("com.example.browser", "com.example.Browser");
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("https");
    shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
    shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, filter);
    clickListItem(activity.findViewById(R.id.normal_activity_drawer_listview), "Dashboard");
    // The activity starts a chooser; the actual VIEW intent travels inside it as EXTRA_INTENT.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(activity.getString(
        com.google.googlex.pancetta.mobilehost.lib.studykit.resources.R.string.dashboard_url),
        view.getDataString());
    // Opening the dashboard leaves the profile page in the frame.
    assertTrue(fragment("1") instanceof ProfileFragment);
    assertProfileIsTitledAndChecked();
  }

  /**
   * The drawer's checked row and the action bar title must both read "Profile", which shows the
   * Dashboard click moved neither.
   */
  private void assertProfileIsTitledAndChecked() {
    ListView drawer = (ListView) activity.findViewById(R.id.normal_activity_drawer_listview);
    assertEquals("Profile", drawer.getItemAtPosition(drawer.getCheckedItemPosition()));
    assertEquals("Profile", activity.getActionBar().getTitle());
  }

  @Test
  public void aboutOpensAndALicenceTextLoads() throws Exception {
    storeAccountAndDevice();
    start();

    shadowOf(activity).clickMenuItem(R.id.normal_activity_menu_about);
    idle();
    // Opening about must log an analytics event whose action is "About".
    assertTrue(hitSent("About"));
    AboutFragment about = (AboutFragment) frame();
    // The list items are preferences, so the row is found by equals against the preference looked
    // up by key.
    clickListItem(about.getView().findViewById(android.R.id.list),
        about.findPreference("studykit_about_licenses"));
    LicensesListFragment licenses = (LicensesListFragment) frame();
    clickListItem(licenses.getView(), "Protocol Buffers");

    LicensesDetailFragment detail = (LicensesDetailFragment) frame();
    String url = shadowOf((WebView) detail.getView()).getLastLoadedUrl();
    assertEquals("file:///android_asset/licenses/protocol_buffers_license.txt", url);
    // Strips the asset URL prefix to get the asset path, opens it, and reads the licence text as
    // UTF-8.
    String text = CharStreams.toString(new InputStreamReader(context.getAssets().open(
        url.substring("file:///android_asset/".length())), StandardCharsets.UTF_8));
    assertTrue(text.startsWith("Copyright 2008 Google Inc."));
    assertEquals("Protocol Buffers", activity.getActionBar().getTitle());
  }

  @Test
  public void feedbackSendsAScreenshotToTheBugReportServiceAndStopsWithoutOne() {
    storeAccountAndDevice();
    start();

    shadowOf(activity).clickMenuItem(R.id.normal_activity_menu_feedback);
    idle();
    // Without a bug report service installed, feedback shows a progress dialog but binds to
    // nothing.
    assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    assertTrue(shadowOf(context).getBoundServiceConnections().isEmpty());

    final BugReportService service = new BugReportService().install(context);
    shadowOf(activity).clickMenuItem(R.id.normal_activity_menu_feedback);
    // After the service is installed, the exchange counts as finished once a connection has been
    // unbound. The test then expects exactly one screenshot as wide as the decor view, and a
    // dismissed dialog.
    idleUntil(new Supplier<Boolean>() {
      @Override public Boolean get() {
        return !shadowOf(context).getUnboundServiceConnections().isEmpty();
      }
    });
    assertEquals(1, service.getScreenshots().size());
    Bitmap screenshot = service.getScreenshots().get(0);
    assertEquals(activity.getWindow().getDecorView().getWidth(), screenshot.getWidth());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  private void storeAccountAndDevice() {
    graph.get(HostConfiguration.class).setAccountName(ACCOUNT);
    graph.get(BleDevicesTable.class).insertBleDeviceRecord(new BleDeviceRecord(
        "F0:0D:00:00:00:01", "Device", "Maker", "SMOKY", "S1", "H1", "F1", "W1", new byte[8],
        null, 0L, 0L, 0L, true));
  }

  /** Starts the launcher and lets its loads settle. */
  private void start() {
    // setup() takes the activity through create, start, resume and visible before the test reads
    // its views.
    controller = Robolectric.buildActivity(NormalActivity.class).setup();
    activity = controller.get();
    idleUntil(new Supplier<Boolean>() {
      @Override public Boolean get() {
        // Loading ends in one of two states: the setup fragment when there is no account, or the
        // profile page under tag "1" when there is one.
        return fragment("SetupFragment") != null || fragment("1") != null;
      }
    });
  }

  private Fragment fragment(String tag) {
    return activity.getFragmentManager().findFragmentByTag(tag);
  }

  private Fragment frame() {
    return activity.getFragmentManager().findFragmentById(R.id.normal_activity_frame);
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Items are matched by equals, so item can be a String or a Preference. The click passes no view
   * and uses the position as the id. After it, the looper is idled so the resulting transaction
   * commits. A missing item fails the test with its name.
   */
  private void clickListItem(View listView, Object item) {
    ListView list = (ListView) listView;
    for (int position = 0; position < list.getCount(); position++) {
      if (item.equals(list.getItemAtPosition(position))) {
        list.performItemClick(null, position, position);
        idle();
        return;
      }
    }
    throw new AssertionError(item + " is not in the list");
  }

  private boolean hitSent(String action) {
    for (Map<String, String> hit : graph.get(Tracker.class).getHits()) {
      // Each hit is a map of analytics parameters; the "&ea" key holds the event action.
      if (action.equals(hit.get("&ea"))) {
        return true;
      }
    }
    return false;
  }

  private void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper until {@code done} holds; the app's AsyncTasks run on other threads. */
  private void idleUntil(Supplier<Boolean> done) {
    // The looper is idled before each check, so a condition that already holds returns after one
    // idle. The 5 ms sleep lets background threads move on, the 10 second wall-clock deadline
    // fails the test instead of hanging, and an interrupt becomes an AssertionError.
    long deadline = System.currentTimeMillis() + 10000;
    while (true) {
      idle();
      if (done.get()) {
        return;
      }
      assertTrue("timed out", System.currentTimeMillis() < deadline);
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
