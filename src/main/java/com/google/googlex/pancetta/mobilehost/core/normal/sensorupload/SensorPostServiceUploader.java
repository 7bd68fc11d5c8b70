package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorPostServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.rpc.RpcException;

import java.util.Map;

public interface SensorPostServiceUploader {

  /**
   * Gives the uploader the service for throttled broadcasts and the shared status map it should
   * update per device address.
   */
  void setSensorPostService(SensorPostService sensorPostService,
      Map<String, SensorPostServiceStatus> sensorPostServiceStatuses);

  /**
   * Reads and uploads data (or deletes duplicate data). If data was successfully read and
   * uploaded, or deleted, return {@code true}, meaning that more work can be done.
   */
  boolean readUploadDelete(long nowMillis) throws RpcException;
}
