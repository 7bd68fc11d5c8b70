package com.google.googlex.pancetta.mobilehost.core.rpc;

import com.google.api.client.http.HttpResponseException;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Base class for an RPC failure on Pancetta Apiary backend. Note that all clients of PancettaApi
 * (by extension of {@link RpcRetryer}) are expected to catch and handle any {@link RpcException}
 * some way or another.
 */
public class RpcException extends IOException {

  protected RpcException(IOException e) {
    super(e);
  }

  protected RpcException(InterruptedException e) {
    super(e);
  }

  public static RpcException causedBy(IOException e) {
    // Only HTTP status errors are sorted by code; every other IOException counts as transient.
    if (e instanceof HttpResponseException) {
      HttpResponseException http = (HttpResponseException) e;
      int status = http.getStatusCode();
      if (status == HttpURLConnection.HTTP_PRECON_FAILED) {   // PRECONDITION_FAILED is treated as a ToS failure
        return new TosRpcException(http);
      } else if (status / 100 == 4) {
        return new ClientDataRpcException(http);
      }
    }
    // 5xx responses and non-HTTP I/O errors both end up here.
    return new TransientRpcException(e);
  }
}
