package com.google.googlex.pancetta.mobilehost.core.rpc;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.java.lang.ThreadWrapper;
import com.google.api.client.util.BackOff;
import com.google.api.client.util.ExponentialBackOff;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Retries runnables with exponential back offs until the runnable is not throwing a
 * transient exception. To avoid waiting forever every operation has a timeout (for the
 * whole operation).
 */
class RpcRetryer {
    // Log tag.
    private static final String TAG = RpcRetryer.class.getSimpleName();

    // RPC retry parameters in milliseconds.
    private static final int RPC_RETRY_INITIAL_INTERVAL_MILLIS =
            (int) TimeUnit.SECONDS.toMillis(5);
    /**
     * The whole retry sequence stops once about 60 seconds have elapsed since the back off was
     * built, including time spent inside the calls.
     */
    private static final int RPC_RETRY_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(60);

    private final ThreadWrapper threadWrapper;

    /**
     * Creates an RpcRetryer.
     *
     * @param threadWrapper threadWrapper to make sleep(long) interruptible.
     */
    @Inject
    RpcRetryer(ThreadWrapper threadWrapper) {
        this.threadWrapper = Preconditions.checkNotNull(threadWrapper);
    }

    /**
     * Performs an RPC call on the given {@link RpcCallable}. On some TransientRpcException,
     * the exception is ignored until some timeout is reached. On all other Exceptions, it's thrown
     * immediately.
     */
    <T> T doRpcCall(RpcCallable<T> rpcCallable) throws RpcException {
        String methodName = rpcCallable.getMethodName();
        // A fresh back off per call, so each RPC gets its own 60 second budget and starts again at
        // about 5 seconds.
        BackOff backOff = new ExponentialBackOff.Builder()
                .setInitialIntervalMillis(RPC_RETRY_INITIAL_INTERVAL_MILLIS)
                .setMaxElapsedTimeMillis(RPC_RETRY_TIMEOUT_MILLIS)
                .build();
        // Loops until the call returns, a non-transient RpcException escapes, or the back off
        // returns STOP.
        while (true) {
            Log.vfmt(TAG, "doRpcCall(): methodName=%s", methodName);
            try {
                return rpcCallable.doRpcCall();
            } catch (TransientRpcException rpcException) {
                // Determine whether to throw, or whether to sleep and continue.
                long sleepMillis;
                try {
                    // ExponentialBackOff randomizes and grows each interval, so the first sleep is
                    // roughly 5 seconds and later ones are longer.
                    sleepMillis = backOff.nextBackOffMillis();
                } catch (IOException e) {
                    // Stop retrying if the back off cannot compute the next interval.
                    sleepMillis = BackOff.STOP;
                }
                // Rethrows the last transient exception, so the caller sees the cause of the final
                // failed attempt.
                if (sleepMillis == BackOff.STOP) {
                    throw rpcException;
                }

                // Sleep until the next call...
                sleep(sleepMillis, methodName);
            }
        }
    }

    /**
     * Sleeps the current thread.
     */
    private void sleep(long sleepMillis, String methodName) throws RpcException {
        Log.vfmt(TAG, "sleep: sleepMillis=%s methodName=%s", sleepMillis, methodName);
        try {
            threadWrapper.sleep(sleepMillis);
        } catch (InterruptedException e) {
            Log.vfmt(TAG, "sleep: methodName=%s: %s", methodName, e);
            // If another thread has interrupted this thread, the interrupt flag will be cleared.
            // Restore the interrupt so that we can continue to respond to it.
            threadWrapper.currentThread().interrupt();
            // Wrapping the interrupt as transient lets the caller's retry logic see it, and the
            // restored interrupt flag lets the next sleep fail quickly.
            throw new TransientRpcException(e);
        }
    }
}
