package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import com.google.googlex.pancetta.mobilehost.core.rpc.TosRpcException;

/**
 * Listener that is notified when a {@link TosRpcException} occurs.
 */
public interface TosRpcExceptionListener {

  /**
   * Called once per TosRpcException reported to this listener.
   */
  void onTosRpcException(TosRpcException e);
}
