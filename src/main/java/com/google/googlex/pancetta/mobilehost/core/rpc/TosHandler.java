package com.google.googlex.pancetta.mobilehost.core.rpc;

/**
 * Handles a newly available terms of service.
 */
public interface TosHandler {

    /**
     * Use the new terms of service in some way.
     *
     * @param tos new TOS to be accepted.
     * @throws RpcException if the handler cannot use the TOS.
     */
    void onNewTosAvailable(String tos) throws RpcException;

}
