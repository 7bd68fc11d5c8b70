package com.google.googlex.pancetta.mobilehost.core.rpc;

import com.google.common.base.Preconditions;

/**
 * A simple container for an RPC call with method name that can be invoked to return callee's result
 * of type T or throw an {@link RpcException}.
 *
 * <p>This class is useful for allowing a number of retries of specific RPC call before failing
 * (e.g. catching any {@code RpcException} thrown from {@code doRpcCall()} and retrying a number
 * of times).
 */
abstract class RpcCallable<T> {
  /**
   * Kept so a retryer can name the call in logs or errors without knowing its arguments.
   */
  private final String methodName;

  RpcCallable(String methodName) {
    this.methodName = Preconditions.checkNotNull(methodName);
  }

  String getMethodName() {
    return methodName;
  }

  /**
   * May be invoked more than once by a retryer, so implementations should be repeatable.
   */
  abstract T doRpcCall() throws RpcException;
}
