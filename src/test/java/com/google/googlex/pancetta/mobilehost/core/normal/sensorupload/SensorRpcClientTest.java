/*
 * Tests SensorRpcClient against a SensorServer started for each test with terms version 1
 * published. setUp points the program at the server, signs the account in on the phone, stores the
 * account name, and takes the client and SettingsTable from an extended graph. Each test adds
 * users on the server, calls the client, and checks the user's recorded calls and state, the
 * settings, and any notification. The INSTRUMENTATION_TEST looper mode runs the test on its own
 * thread rather than the main looper's.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.google.android.libraries.bluetoothle.dagger.DaggerApplication;
import com.google.googlex.pancetta.drip.proto.DripProtected.StreamItemThirdPartyBloodPressureTransit;
import com.google.googlex.pancetta.drip.proto.DripProtected.StreamItemTransit;
import com.google.googlex.pancetta.drip.proto.DripProtected.StreamTransit;
import com.google.googlex.pancetta.mobilehost.Participant;
import com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;
import com.google.googlex.pancetta.mobilehost.core.rpc.TosRpcException;
import com.google.googlex.pancetta.mobilehost.host.server.SensorServer;
import com.google.protobuf.nano.MessageNano;

import dagger.Module;
import dagger.ObjectGraph;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/** The server calls, made off the main thread as the program makes them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class SensorRpcClientTest {
  private static final String ACCOUNT = "participant@example.com";
  private static final String TOKEN = "participant-token";

  /** The client under test, and what the test fills and reads. */
  @Module(injects = {SensorRpcClient.class, HostConfiguration.class, SettingsTable.class},
      complete = false, library = true)
  static class ClientModule {}

  private final SensorServer server = new SensorServer();
  private ObjectGraph graph;
  private SensorRpcClient client;
  private SettingsTable settings;

  @Before
  public void setUp() throws Exception {
    // Terms are published before start so every test sees version 1 as the current terms.
    server.publishTos("1", "<p>Terms one</p>", false);
    // Set before the client is taken from the graph below, so the client is built with the
    // server's root address already in place.
    System.setProperty("apiaryRootUrl", server.start(0));
    Participant.signIn(RuntimeEnvironment.getApplication(), ACCOUNT);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:00");
    graph = ((DaggerApplication) RuntimeEnvironment.getApplication()).getObjectGraph()
        .plus(new ClientModule());
    graph.get(HostConfiguration.class).setAccountName(ACCOUNT);
    settings = graph.get(SettingsTable.class);
    client = graph.get(SensorRpcClient.class);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void checkUserAccessTellsAllowedFromRefused() throws Exception {
    // The third argument decides whether the server authorizes the user; both accounts are signed
    // in so the client can call for either.
    server.addUser(TOKEN, ACCOUNT, true);
    server.addUser("refused-token", "refused@example.com", false);
    Participant.signIn(RuntimeEnvironment.getApplication(), "refused@example.com");

    assertEquals("USER_ACCESS_STATE_AUTHORIZED",
        client.unregisteredSensorCheckUserAccess(ACCOUNT).getUserAccessState());
    assertEquals("USER_ACCESS_STATE_UNAUTHORIZED",
        client.unregisteredSensorCheckUserAccess("refused@example.com").getUserAccessState());
  }

  @Test
  public void termsAreFetchedAndAcceptedThenNoLongerNew() throws Exception {
    server.addUser(TOKEN, ACCOUNT, true);
    // A user who has not accepted terms is told version 1 is new, and the client stores that in
    // settings.
    assertEquals("1", client.unregisteredSensorCheckUserAccess(ACCOUNT).getNewTosVersion());
    assertEquals("1", settings.getNewCapicolaTosAvailable());

    assertEquals("<p>Terms one</p>", client.unregisteredSensorGetTargetTos(ACCOUNT).getDocument());
    client.unregisteredSensorAcceptTos(ACCOUNT, true, "1");

    assertNull(client.getTargetTosVersion());
    assertEquals("", settings.getNewCapicolaTosAvailable());
    assertEquals("1", server.getUser(TOKEN).acceptedTosVersion);
  }

  @Test
  public void registrationIsSentOnceBeforeTheFirstRegisteredCall() throws Exception {
    SensorServer.User user = server.addUser(TOKEN, ACCOUNT, true);
    user.acceptedTosVersion = "1";
    user.weightGrams = 70500.0;

    assertEquals(70500.0, client.sensorQueryUser().getUserProfile().getWeightGrams(), 0);
    // The call list must hold each registration exactly once, before the first query, with none
    // repeated before the second.
    graph.get(SensorRpcClient.class).sensorQueryUser();

    assertEquals(Arrays.asList("registeruser", "registermobilehost", "queryuser", "queryuser"),
        user.calls);
    assertTrue(settings.isUserRegistered());
    assertTrue(settings.isMobileHostRegistered());
  }

  @Test
  public void refusalForUnacceptedTermsPostsTheTermsNotification() throws Exception {
    server.addUser(TOKEN, ACCOUNT, true);
    // The user has not accepted terms, so the query must throw TosRpcException; fail() catches the
    // case where it does not.
    try {
      client.sensorQueryUser();
      fail();
    } catch (TosRpcException expected) {
    }
    // The refusal alone marks new terms as available and posts notification 3.
    assertFalse(settings.getNewCapicolaTosAvailable().isEmpty());
    NotificationManager notificationManager = (NotificationManager)
        RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    assertNotNull(shadowOf(notificationManager).getNotification(3));
  }

  @Test
  public void aRegistrationRefusedForTermsIsSentAgainOnceTheTermsAreAccepted() throws Exception {
    SensorServer.User user = server.addUser(TOKEN, ACCOUNT, true);
    try {
      client.sensorQueryUser();
      fail();
    } catch (TosRpcException expected) {
    }
    // Accepting lets the mobile host registration refused earlier go out again, so exactly one
    // host is on the server afterwards.
    client.unregisteredSensorAcceptTos(ACCOUNT, true, "1");
    client.sensorQueryUser();

    assertEquals(1, user.mobileHosts.size());
    assertTrue(settings.isMobileHostRegistered());
  }

  @Test
  public void uploadedStreamItemsAreDecodedByTheServer() throws Exception {
    SensorServer.User user = server.addUser(TOKEN, ACCOUNT, true);
    user.acceptedTosVersion = "1";
    StreamItemTransit[] items = {bloodPressure(1000L, 120, 80), bloodPressure(2000L, 118, 79)};
    // A single ManualEntryStreamItemDeviceGroup built from 'S' and 50, holding both items in
    // order.
    Map<StreamItemDeviceGroup, Collection<StreamItemTransit>> group = Collections.singletonMap(
        (StreamItemDeviceGroup) new ManualEntryStreamItemDeviceGroup('S', 50),
        (Collection<StreamItemTransit>) Arrays.asList(items));

    client.sensorUploadStreams(3000L, UUID.randomUUID(), Collections.singletonMap("", group));

    StreamTransit stream = user.streams.get(0);
    assertEquals(items.length, stream.streamItemTransits.length);
    for (int i = 0; i < items.length; i++) {
      // Items must come back in the same order and equal field by field after the server decodes
      // them.
      assertTrue(MessageNano.messageNanoEquals(items[i], stream.streamItemTransits[i]));
    }
  }

  @Test
  public void firmwareIsOfferedOnlyToAnOlderDevice() throws Exception {
    SensorServer.User user = server.addUser(TOKEN, ACCOUNT, true);
    user.acceptedTosVersion = "1";
    // The server offers firmware 2.0: a device on 1.0 gets the image, and one already on 2.0 gets
    // null.
    server.setFirmware("2.0", new byte[] {1, 2, 3});

    assertArrayEquals(new byte[] {1, 2, 3}, client.sensorGetFirmware(wearable("1.0")));
    assertNull(client.sensorGetFirmware(wearable("2.0")));
  }

  /**
   * Builds a blood pressure item of type 50, the same number the upload test's group uses.
   */
  private static StreamItemTransit bloodPressure(long timeMillis, long systolic, long diastolic) {
    StreamItemTransit item = new StreamItemTransit();
    item.measurementTimeMillis = timeMillis;
    item.streamItemType = 50;
    item.thirdPartyBloodPressure = new StreamItemThirdPartyBloodPressureTransit();
    item.thirdPartyBloodPressure.systolicPressure = systolic;
    item.thirdPartyBloodPressure.diastolicPressure = diastolic;
    return item;
  }

  /**
   * A wearable record that differs only in firmwareRevision.
   */
  private static BleDeviceRecord wearable(String firmwareRevision) {
    return new BleDeviceRecord("AA:BB:CC:DD:EE:01", "Wearable", "Maker", "SMOKY", "S1", "H1",
        firmwareRevision, "W1", new byte[] {1}, null, 0L, 0L, 0L, true);
  }
}
