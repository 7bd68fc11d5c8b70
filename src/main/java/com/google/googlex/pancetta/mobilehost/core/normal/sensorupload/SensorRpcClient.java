package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import static com.google.common.base.Preconditions.checkNotNull;

import android.util.Pair;

import com.google.api.services.pancetta.model.CheckUserAccessResponse;
import com.google.api.services.pancetta.model.EncodedStreamTransit;
import com.google.api.services.pancetta.model.GetTosResponse;
import com.google.api.services.pancetta.model.MobileHostTransit;
import com.google.api.services.pancetta.model.SensorDataFramesV0Transit;
import com.google.api.services.pancetta.model.SmokyTransit;
import com.google.api.services.pancetta.model.TimeZoneTransit;
import com.google.api.services.pancetta.model.UserTransit;
import com.google.api.services.pancetta.model.WearableTransit;
import com.google.common.base.Strings;
import com.google.googlex.pancetta.drip.proto.DripProtected.StreamHeaderTransit;
import com.google.googlex.pancetta.drip.proto.DripProtected.StreamItemTransit;
import com.google.googlex.pancetta.drip.proto.DripProtected.StreamTransit;
import com.google.googlex.pancetta.drip.proto.DripTransit;
import com.google.googlex.pancetta.mobilehost.core.assignednumbers.Sensors;
import com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;
import com.google.googlex.pancetta.mobilehost.core.rpc.ApiFactory;
import com.google.googlex.pancetta.mobilehost.core.rpc.PancettaApi;
import com.google.googlex.pancetta.mobilehost.core.rpc.RpcException;
import com.google.googlex.pancetta.mobilehost.core.rpc.TosHandler;
import com.google.googlex.pancetta.mobilehost.core.rpc.TosRpcException;
import com.google.protobuf.nano.MessageNano;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * A high-level {@link PancettaApi} wrapper. It uses a single {@link HostConfiguration} and
 * manages the state of the "wrapped" {@link PancettaApi} object.
 */
public class SensorRpcClient {
  private final ApiFactory apiFactory;
  private final HostConfiguration hostConfiguration;
  private final SettingsTable settingsTable;
  /**
   * Created lazily by getPancettaApi() on first use and then reused; unregistered calls never
   * store their API here.
   */
  private PancettaApi pancettaApi;
  /**
   * The injected TosNotifier is always the first listener; others are appended and notified in
   * insertion order.
   */
  private final Collection<TosRpcExceptionListener> tosRpcExceptionListeners =
      new ArrayList<TosRpcExceptionListener>();

  @Inject
  public SensorRpcClient(ApiFactory apiFactory, HostConfiguration hostConfiguration,
      SettingsTable settingsTable, TosNotifier tosNotifier) {
    this.apiFactory = checkNotNull(apiFactory);
    this.hostConfiguration = checkNotNull(hostConfiguration);
    this.settingsTable = checkNotNull(settingsTable);
    tosRpcExceptionListeners.add(tosNotifier);
  }

  void addTosRpcExceptionListener(TosRpcExceptionListener tosRpcExceptionListener) {
    tosRpcExceptionListeners.add(tosRpcExceptionListener);
  }

  /**
   * Gets the target TOS for an unregistered user.
   *
   * @param accountName e.g. {@code user@example.com} - in this context this is the account name of
   *     a new user currently being authenticated for use on this device.
   * @return the result from Pancetta
   * @throws RpcException
   */
  public GetTosResponse unregisteredSensorGetTargetTos(String accountName) throws RpcException {
    try {
      // Uses a fresh API for the given account instead of the cached one, so no implicit user or
      // host registration is attempted.
      return getUnregisteredPancettaApi(accountName).sensorGetTos(
          "GET_TOS_REQUEST_TYPE_TARGET", null);
    } catch (TosRpcException tosRpcException) {
      // Every public RPC method records the TOS requirement and notifies listeners before
      // rethrowing, so callers still see the failure.
      onTosRpcException(tosRpcException);
      throw tosRpcException;
    }
  }

  /**
   * Checks that an unregistered user (following authentication but before registration) is allowed
   * to use normal mode.
   *
   * @param accountName Id of the user being authenticated for use on this device.
   * @return the result from Pancetta
   * @throws RpcException
   */
  public CheckUserAccessResponse unregisteredSensorCheckUserAccess(String accountName)
      throws RpcException {
    try {
      return getUnregisteredPancettaApi(accountName).sensorCheckUserAccess();
    } catch (TosRpcException tosRpcException) {
      onTosRpcException(tosRpcException);
      throw tosRpcException;
    }
  }

  /**
   * Get Pancetta to register an unregistered user (following authentication). After this is done
   * the server can start accepting calls from this user.
   *
   * @param accountName Id of the user being registered.
   * @throws RpcException
   */
  public void unregisteredSensorRegisterUser(String accountName) throws RpcException {
    try {
      // Registers through the unregistered API but still sets the stored user-registered flag, so
      // getPancettaApi() will skip registering this user again.
      doSensorRegisterUser(getUnregisteredPancettaApi(accountName));
    } catch (TosRpcException tosRpcException) {
      onTosRpcException(tosRpcException);
      throw tosRpcException;
    }
  }

  /**
   * Called to notify Pancetta that the user has accepted some TOS.
   *
   * @param accountName the id of the user accepting the TOS
   * @param isDryrun flag passed to the server along with the acceptance
   * @param tosAcceptedVersion the accepted TOS version
   * @throws RpcException
   */
  public void unregisteredSensorAcceptTos(String accountName, boolean isDryrun,
      String tosAcceptedVersion) throws RpcException {
    try {
      getUnregisteredPancettaApi(accountName).sensorAcceptTos(isDryrun, tosAcceptedVersion);
    } catch (TosRpcException tosRpcException) {
      onTosRpcException(tosRpcException);
      throw tosRpcException;
    }
  }

  /**
   * Gets the user's extra data (i.e. usually the user preferences - timezone etc...).
   *
   * @return the user response
   * @throws RpcException
   */
  public UserTransit sensorQueryUser() throws RpcException {
    try {
      // The first call through getPancettaApi() may also register the user and mobile host, so a
      // TosRpcException can come from those steps too.
      return getPancettaApi().sensorQueryUser();
    } catch (TosRpcException tosRpcException) {
      onTosRpcException(tosRpcException);
      throw tosRpcException;
    }
  }

  /**
   * Uploads sensor data frames to the server. Specifically, for each BleDeviceRecord in
   * {@code bleDeviceRecords}, this method calls
   * {@link PancettaApi#sensorUploadSensorDataFramesV0} with those of the supplied
   * {@code sensorDataFrames} whose Bluetooth address matches the device.
   *
   * @param timeZone the phone's timezone
   * @param sensorDeviceId the stream id prefix
   * @param bleDeviceRecords the smoky devices to upload data for; a non-smoky device causes an
   *     exception to be thrown
   * @param sensorDataFrames Sensor data packets
   * @throws RpcException
   */
  public void sensorUploadSensorDataFramesV0(TimeZoneTransit timeZone, String sensorDeviceId,
      Set<BleDeviceRecord> bleDeviceRecords, List<SensorDataFramesV0Transit> sensorDataFrames)
      throws RpcException {
    try {
      // Group the data frames by Bluetooth address so that each device's data is uploaded
      // separately.
      Map<String, List<SensorDataFramesV0Transit>> mapBluetoothAddressSensorFrames0 =
          new HashMap<String, List<SensorDataFramesV0Transit>>();

      // Frames sharing an address keep their input order inside that address's list.
      for (SensorDataFramesV0Transit sensorDataFrame : sensorDataFrames) {
        String bluetoothAddress = sensorDataFrame.getBluetoothAddress();
        List<SensorDataFramesV0Transit> sensorDataFrames0 =
            mapBluetoothAddressSensorFrames0.get(bluetoothAddress);
        if (sensorDataFrames0 == null) {
          sensorDataFrames0 = new ArrayList<SensorDataFramesV0Transit>();
          mapBluetoothAddressSensorFrames0.put(bluetoothAddress, sensorDataFrames0);
        }

        sensorDataFrames0.add(sensorDataFrame);
      }

      // Devices whose address has no frames still get an upload call, with a null frame list;
      // frames for addresses not in bleDeviceRecords are never sent.
      for (BleDeviceRecord bleDeviceRecord : bleDeviceRecords) {
        String bluetoothAddress = bleDeviceRecord.getDeviceAddress();
        WearableTransit wearableTransit = getWearableTransit(bleDeviceRecord);
        // Fails with NullPointerException before uploading this device, but devices iterated
        // earlier in the set have already been uploaded.
        checkNotNull(wearableTransit, "BleDeviceRecord is not for a smoky device: %s",
            bleDeviceRecord);
        // Reuses the parameter variable to hold this device's frames only.
        sensorDataFrames = mapBluetoothAddressSensorFrames0.get(bluetoothAddress);
        getPancettaApi().sensorUploadSensorDataFramesV0(wearableTransit, timeZone, sensorDeviceId,
            sensorDataFrames);
      }
    } catch (TosRpcException tosRpcException) {
      onTosRpcException(tosRpcException);
      throw tosRpcException;
    }
  }

  /**
   * Uploads {@link StreamItemTransit}s to the server. Specifically, for each Bluetooth address and
   * each {@link StreamItemDeviceGroup} under it in {@code streamItemsByAddress}, this method calls
   * {@link PancettaApi#sensorUploadStreams} with the {@link StreamItemTransit}s of that group.
   *
   * @param nowMillis the phone time.
   * @param streamIdPrefix the prefix for the stream id.
   * @param streamItemsByAddress the {@link StreamItemTransit}s, grouped by their Bluetooth address
   *     and then by {@link StreamItemDeviceGroup}
   * @throws RpcException
   */
  public void sensorUploadStreams(long nowMillis, UUID streamIdPrefix,
      Map<String, Map<StreamItemDeviceGroup, Collection<StreamItemTransit>>> streamItemsByAddress)
      throws RpcException {
    try {
      MobileHostTransit mobileHostTransit = hostConfiguration.getMobileHostTransit();
      String mobileHostId = mobileHostTransit.getMobileHostId();
      // Computed once so every stream in this batch carries the same default phone time zone as of
      // nowMillis.
      DripTransit.TimeZoneTransit phoneTimeZoneTransit =
          getTimeZoneTransit(TimeZone.getDefault(), nowMillis);

      for (Map.Entry<String, Map<StreamItemDeviceGroup, Collection<StreamItemTransit>>> entry :
          streamItemsByAddress.entrySet()) {
        String bluetoothAddress = entry.getKey();
        Map<StreamItemDeviceGroup, Collection<StreamItemTransit>> streamItemsByDeviceGroup =
            entry.getValue();
        for (Map.Entry<StreamItemDeviceGroup, Collection<StreamItemTransit>> deviceGroupEntry :
            streamItemsByDeviceGroup.entrySet()) {
          StreamItemDeviceGroup streamItemDeviceGroup = deviceGroupEntry.getKey();
          int sensorDomain = streamItemDeviceGroup.getSensorDomain();
          int streamItemType = streamItemDeviceGroup.getStreamItemType();
          Collection<StreamItemTransit> streamItems = deviceGroupEntry.getValue();

          // The device details are packed into the streamId, and a separate sensorDeviceId is
          // derived from the Bluetooth address and stream item type.
          String streamId = RpcSensors.getStreamIdStreamTransit(streamIdPrefix, bluetoothAddress,
              sensorDomain, streamItemType);
          // sensorDeviceId depends only on address and stream item type, not on the sensor domain.
          String sensorDeviceId = Sensors.getRpcSensorDeviceId(bluetoothAddress, streamItemType);

          StreamHeaderTransit streamHeaderTransit = new StreamHeaderTransit();
          streamHeaderTransit.mobileHostId = mobileHostId;
          streamHeaderTransit.timeZoneTransit = phoneTimeZoneTransit;
          streamHeaderTransit.streamId = streamId;
          streamHeaderTransit.sensorDeviceId = sensorDeviceId;

          StreamTransit streamTransit = new StreamTransit();
          streamTransit.streamHeaderTransit = streamHeaderTransit;
          streamTransit.streamItemTransits =
              streamItems.toArray(new StreamItemTransit[streamItems.size()]);
          WearableTransit wearableTransit = streamItemDeviceGroup.getWearableTransit();

          // One RPC per device group, each carrying a single encoded stream; a failure stops the
          // remaining groups, leaving earlier ones uploaded.
          getPancettaApi().sensorUploadStreams(wearableTransit,
              Collections.singletonList(getEncodedStreamTransit(streamTransit)));
        }
      }
    } catch (TosRpcException tosRpcException) {
      onTosRpcException(tosRpcException);
      throw tosRpcException;
    }
  }

  /**
   * Gets the firmware for the given device from the server.
   *
   * @param bleDeviceRecord the device to get the firmware for
   * @return the firmware bytes, or null if the server returned nothing
   * @throws RpcException
   */
  public byte[] sensorGetFirmware(BleDeviceRecord bleDeviceRecord) throws RpcException {
    try {
      WearableTransit wearableTransit = getWearableTransit(bleDeviceRecord);
      Pair<String, byte[]> firmwarePair = getPancettaApi().sensorGetFirmware(wearableTransit);
      // The first element of the pair is discarded; only the firmware bytes are returned.
      return (firmwarePair == null) ? null : firmwarePair.second;

    } catch (TosRpcException tosRpcException) {
      onTosRpcException(tosRpcException);
      throw tosRpcException;
    }
  }

  /**
   * Checks with the server side to see whether there is a new TOS available that the user is
   * required to accept.
   *
   * @return the target Capicola TOS version, or null if there is no new required capicola TOS
   * @throws RpcException
   */
  public String getTargetTosVersion() throws RpcException {
    try {
      String targetTosVersion;
      // An empty stored value means no new TOS has been signalled, so the server is not contacted.
      if (settingsTable.getNewCapicolaTosAvailable().isEmpty()) {
        // No new TOS has been signalled by the server.
        targetTosVersion = null;
      } else {
        // Any server call lets the TOS handler see the TOS state; the response itself is ignored.
        getPancettaApi().sensorGetServerTime();  // Ping the server to confirm the new TOS

        // The TOS handler may have updated the stored version during the call above.
        targetTosVersion = Strings.emptyToNull(settingsTable.getNewCapicolaTosAvailable());
      }
      return targetTosVersion;
    } catch (TosRpcException tosRpcException) {
      onTosRpcException(tosRpcException);
      throw tosRpcException;
    }
  }

  /**
   * Converts a {@link BleDeviceRecord} to a {@link WearableTransit}.
   *
   * @param bleDeviceRecord should describe a smoky device.
   * @return {@code bleDeviceRecord} converted to a {@link WearableTransit}, or null if
   *     {@code bleDeviceRecord} does not describe a smoky device
   */
  protected WearableTransit getWearableTransit(BleDeviceRecord bleDeviceRecord) {
    // Only the exact model number "SMOKY" is accepted; a null model number also yields null.
    if (!"SMOKY".equals(bleDeviceRecord.getModelNumber())) {
      return null;
    }

    SmokyTransit smokyTransit = new SmokyTransit();
    smokyTransit.setHardwareVersion(bleDeviceRecord.getHardwareRevision());
    smokyTransit.setFirmwareVersion(bleDeviceRecord.getFirmwareRevision());
    smokyTransit.setBluetoothDeviceName(bleDeviceRecord.getDeviceName());
    smokyTransit.setBluetoothAddress(bleDeviceRecord.getDeviceAddress());
    smokyTransit.setSerialNumber(bleDeviceRecord.getSerialNumber());

    WearableTransit wearableTransit = new WearableTransit();
    wearableTransit.setWearableType("WEARABLE_TYPE_SMOKY");
    wearableTransit.setSmokyTransit(smokyTransit);
    return wearableTransit;
  }

  /**
   * @param timeZone the time zone to describe
   * @param nowMillis the moment in time, in milliseconds
   * @return a TimeZoneTransit corresponding to the given {@link TimeZone} at a given moment in
   *     time.
   */
  static DripTransit.TimeZoneTransit getTimeZoneTransit(TimeZone timeZone, long nowMillis) {
    // The offset includes daylight saving at nowMillis, e.g. UTC+1 in summer time gives 7200
    // seconds.
    int utcOffsetSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeZone.getOffset(nowMillis));
    boolean isDst = timeZone.inDaylightTime(new Date(nowMillis));
    DripTransit.TimeZoneTransit timeZoneTransit = new DripTransit.TimeZoneTransit();
    timeZoneTransit.utcOffsetSeconds = utcOffsetSeconds;
    timeZoneTransit.timeZoneName = timeZone.getID();
    timeZoneTransit.isDst = isDst;
    return timeZoneTransit;
  }

  /**
   * Converts a {@link StreamTransit} to a {@link EncodedStreamTransit}.
   *
   * @param streamTransit the {@link StreamTransit} to convert.
   * @return {@code streamTransit} converted to an {@link EncodedStreamTransit}.
   */
  private EncodedStreamTransit getEncodedStreamTransit(StreamTransit streamTransit) {
    // The stream is serialized as nano-proto bytes and wrapped, since the upload RPC takes encoded
    // streams.
    byte[] streamTransitBytes = MessageNano.toByteArray(streamTransit);
    return new EncodedStreamTransit().encodeStreamTransitBytes(streamTransitBytes);
  }

  /**
   * Not synchronized; concurrent first calls may each build and register an API.
   */
  private PancettaApi getPancettaApi() throws RpcException {
    if (pancettaApi == null) {
      String accountName = hostConfiguration.getAccountName();
      MobileHostTransit mobileHostTransit = hostConfiguration.getMobileHostTransit();
      // pancettaApi is assigned before registration, so if registration throws, the field is
      // cleared and the next call retries the registration attempt.
      pancettaApi = apiFactory.getPancettaApi(accountName, mobileHostTransit, getTosHandler());
      boolean registered = false;
      try {
        onGetPancettaApi();
        registered = true;
      } finally {
        if (!registered) {
          pancettaApi = null;
        }
      }
    }

    return pancettaApi;
  }

  private void onGetPancettaApi() throws RpcException {
    checkNotNull(pancettaApi);
    // User registration runs before mobile host registration; each is skipped once its flag is
    // stored.
    sensorRegisterUserOnce();
    sensorRegisterMobileHostOnce();
  }

  /**
   * Gets a {@link PancettaApi}. Used to retrieve API clients for use during add-account
   * authentication (when the user hasn't been registered with the server yet).
   *
   * @param accountName the name of the account to use
   * @return A {@link PancettaApi} that can be used to make server calls.
   */
  private PancettaApi getUnregisteredPancettaApi(String accountName) {
    MobileHostTransit mobileHostTransit = hostConfiguration.getMobileHostTransit();
    return apiFactory.getPancettaApi(accountName, mobileHostTransit, getTosHandler());
  }

  private TosHandler getTosHandler() {
    // A new handler is created per API, each writing the announced TOS version to the settings
    // table.
    return new TosHandler() {
      @Override
      public void onNewTosAvailable(String newTosVersion) {
        settingsTable.setNewCapicolaTosAvailable(newTosVersion);
      }

    };
  }

  private void sensorRegisterMobileHostOnce() throws RpcException {
    if (!settingsTable.isMobileHostRegistered()) {
      pancettaApi.sensorRegisterMobileHost();
      // The flag is set only after the call succeeds, so a failed registration is retried on the
      // next new API.
      settingsTable.setMobileHostRegistered(true);
    }
  }

  private void sensorRegisterUserOnce() throws RpcException {
    if (!settingsTable.isUserRegistered()) {
      doSensorRegisterUser(pancettaApi);
    }
  }

  private void doSensorRegisterUser(PancettaApi pancettaApi) throws RpcException {
    pancettaApi.sensorRegisterUser();
    settingsTable.setUserRegistered(true);
  }

  private void onTosRpcException(TosRpcException tosRpcException) {
    // Marked before listeners run, so listeners observe the mandatory-TOS state already stored.
    settingsTable.setMandatoryCapicolaTosAvailable();
    for (TosRpcExceptionListener tosRpcExceptionListener : tosRpcExceptionListeners) {
      tosRpcExceptionListener.onTosRpcException(tosRpcException);
    }
  }
}
