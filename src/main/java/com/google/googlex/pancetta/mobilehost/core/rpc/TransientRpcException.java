package com.google.googlex.pancetta.mobilehost.core.rpc;

import java.io.IOException;

/**
 * An Exception that should be retried with exponential backoff.
 */
public class TransientRpcException extends RpcException {

    /**
     * Only IO failures from this package are turned into retryable errors.
     */
    TransientRpcException(IOException cause) {
        super(cause);
    }

    /**
     * Public so code outside the package can report an interrupted wait as retryable.
     */
    public TransientRpcException(InterruptedException cause) {
        super(cause);
    }
}
