package com.google.googlex.pancetta.mobilehost.core.rpc;

import com.google.api.client.http.HttpResponseException;

/**
 * An RPC exception caused by an HTTP response concerning the terms of service.
 */
public class TosRpcException extends RpcException {

    /**
     * Only code in this package can build it, and only from an HTTP response failure.
     */
    TosRpcException(HttpResponseException cause) {
        super(cause);
    }

}
