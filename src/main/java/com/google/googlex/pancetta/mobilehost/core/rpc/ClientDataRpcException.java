package com.google.googlex.pancetta.mobilehost.core.rpc;

import com.google.api.client.http.HttpResponseException;

/**
 * Server-generated HTTP error that indicates a problem with the client data.
 */
public class ClientDataRpcException extends RpcException {
    /**
     * Package-private, so only code in this package can create it from an HTTP response error.
     */
    ClientDataRpcException(HttpResponseException cause) {
        super(cause);
    }
}
