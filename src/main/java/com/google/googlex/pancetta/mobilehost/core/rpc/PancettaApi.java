package com.google.googlex.pancetta.mobilehost.core.rpc;

import android.util.Pair;

import com.google.api.services.pancetta.model.CheckUserAccessResponse;
import com.google.api.services.pancetta.model.EncodedStreamTransit;
import com.google.api.services.pancetta.model.GetTimeResponse;
import com.google.api.services.pancetta.model.GetTosResponse;
import com.google.api.services.pancetta.model.SensorDataFramesV0Transit;
import com.google.api.services.pancetta.model.TimeZoneTransit;
import com.google.api.services.pancetta.model.UserTransit;
import com.google.api.services.pancetta.model.WearableTransit;

import java.util.List;

/**
 * Abstracts Pancetta calls.
 */
public interface PancettaApi {

  /** Calls sensor.registerUser(). */
  public void sensorRegisterUser() throws RpcException;

  /** Calls sensor.getTos(). */
  public GetTosResponse sensorGetTos(String getTosRequestType, String specifiedTosVersion)
      throws RpcException;

  /** Calls sensor.acceptTos(). */
  public void sensorAcceptTos(boolean accepted, String tosVersion) throws RpcException;

  /** Calls sensor.queryUser(). */
  public UserTransit sensorQueryUser() throws RpcException;

  /** Calls sensor.registerMobileHost(). */
  public void sensorRegisterMobileHost() throws RpcException;

  /** Calls sensor.uploadSensorDataFramesV0(). */
  public void sensorUploadSensorDataFramesV0(WearableTransit wearableTransit,
      TimeZoneTransit timeZoneTransit, String streamIdPrefix,
      List<SensorDataFramesV0Transit> sensorDataFramesV0Transits) throws RpcException;

  /** Calls sensor.uploadStreams(). */
  public void sensorUploadStreams(WearableTransit wearableTransit,
      List<EncodedStreamTransit> streamTransits) throws RpcException;

  /** Calls sensor.getServerTime(). */
  public GetTimeResponse sensorGetServerTime() throws RpcException;

  /**
   * Calls sensor.getFirmware(). Returns version and firmware data {@link Pair}.
   */
  public Pair<String, byte[]> sensorGetFirmware(WearableTransit wearableTransit)
      throws RpcException;

  /**
   * Calls sensor.checkUserAccess(). Returns access check response.
   */
  public CheckUserAccessResponse sensorCheckUserAccess() throws RpcException;
}
