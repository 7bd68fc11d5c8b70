/*
 * Wraps a LocalBroadcastManager so that sending is deferred to the main thread, while registering
 * and unregistering receivers go straight through to the wrapped manager. Each sendBroadcast posts
 * a task and returns at once, so receivers never run inside the caller's own call stack.
 */
package com.google.googlex.pancetta.mobilehost.core.app;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.base.Preconditions;

import javax.inject.Inject;

/**
 * Simple delegating class that enqueues sendBroadcast calls using a handler.
 */
public class EnqueueingLocalBroadcastManager {
    /**
     * Bound to the main looper, so posted broadcasts are always delivered from the UI thread,
     * whatever thread sends them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Inject
    LocalBroadcastManager localBroadcastManager;

    @Inject
    public EnqueueingLocalBroadcastManager(LocalBroadcastManager localBroadcastManager) {
        this.localBroadcastManager = Preconditions.checkNotNull(localBroadcastManager);
    }

    /**
     * The same Intent object is captured, so changes made to it before the posted task runs are
     * what receivers see.
     */
    public void sendBroadcast(final Intent intent) {
        // Always send broadcasts asynchronously.
        handler.post(new Runnable() {
            @Override
            public void run() {
                localBroadcastManager.sendBroadcast(intent);
            }
        });
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        localBroadcastManager.unregisterReceiver(receiver);
    }
}
