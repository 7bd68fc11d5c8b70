package com.google.android.libraries.bluetoothle.android.os;

import android.os.SystemClock;

import javax.inject.Inject;

/**
 * A stubbable wrapper for SystemClock.
 */
public class SystemClockWrapper {

    /**
     * The injectable constructor lets tests substitute a stub for the static clock.
     */
    @Inject
    public SystemClockWrapper() {
    }

    /**
     * Returns milliseconds since boot, including time spent in sleep.
     * 
     * @see SystemClock#elapsedRealtime()
     */
    public long elapsedRealtime() {
        // This clock keeps counting through deep sleep, so intervals measured with it stay valid
        // across device sleep.
        return SystemClock.elapsedRealtime();
    }

}
