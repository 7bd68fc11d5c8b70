package com.google.android.libraries.bluetoothle.android.os;

import android.os.StrictMode;

import com.google.android.libraries.bluetoothle.common.base.MorePreconditions;

import javax.inject.Inject;

/**
 * A wrapper around the {@link StrictMode} that manages StrictMode the configuration. It provides
 * means of stashing the previous state of the StrictMode VM and of the StrictMode thread policies
 * so that it can be restored on request.
 */
public class StrictModes {

    /**
     * These fields hold the policies saved by the latest push(); a second push() overwrites them
     * without nesting.
     */
    private StrictMode.ThreadPolicy oldThreadPolicy;

    private StrictMode.VmPolicy oldVmPolicy;

    @Inject
    public StrictModes() {
    }

    /**
     * Records the state of the StrictMode and configures it.
     * 
     * @see #configure()
     * @see #pop()
     */
    public void push() {
        // StrictMode thread policy applies per thread, so push and pop must run on the same (main)
        // thread.
        MorePreconditions.checkMainThread();
        oldThreadPolicy = StrictMode.getThreadPolicy();
        oldVmPolicy = StrictMode.getVmPolicy();

        // The old policies are captured before configure() runs, so pop() restores the state from
        // before any change made here.
        configure();
    }

    /**
     * Restores the state of the StrictMode to the state recorded by the {@link #push()}.
     */
    public void pop() {
        MorePreconditions.checkMainThread();

        // Restoring happens in the reverse order of capture: the VM policy first, then the thread
        // policy.
        StrictMode.setVmPolicy(oldVmPolicy);
        StrictMode.setThreadPolicy(oldThreadPolicy);
    }

    /**
     * Configures the StrictMode. The default implementation enables the default checks.
     */
    protected void configure() {
        // Subclasses that override this are called from push() on the main thread and should keep
        // this check.
        MorePreconditions.checkMainThread();

        StrictMode.enableDefaults();
    }

}
