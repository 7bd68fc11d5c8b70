/*
 * Runs several uploaders behind the single SensorPostServiceUploader interface.
 * setSensorPostService passes the same service and status map to each, and readUploadDelete calls
 * each in array order, reporting more work if any of them does.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorPostServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.rpc.RpcException;

import java.util.Map;

/**
 * Runs several uploaders in turn, in the order given.
 */
public class CompositeUploader implements SensorPostServiceUploader {
  private final SensorPostServiceUploader[] uploaders;

  public CompositeUploader(SensorPostServiceUploader... uploaders) {
    this.uploaders = Preconditions.checkNotNull(uploaders);
  }

  @Override
  public void setSensorPostService(SensorPostService sensorPostService,
      Map<String, SensorPostServiceStatus> sensorPostServiceStatuses) {
    for (SensorPostServiceUploader uploader : uploaders) {
      uploader.setSensorPostService(sensorPostService, sensorPostServiceStatuses);
    }
  }

  @Override
  public boolean readUploadDelete(long nowMillis) throws RpcException {
    boolean hasMoreWork = false;
    for (SensorPostServiceUploader uploader : uploaders) {
      // |= still evaluates the call, so every uploader runs even after one reports more work; an
      // RpcException from one skips the rest.
      hasMoreWork |= uploader.readUploadDelete(nowMillis);
    }
    return hasMoreWork;
  }
}
