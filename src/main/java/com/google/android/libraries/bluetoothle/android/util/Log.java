/*
 * Filters log calls by a minimum priority before passing them to android.util.Log. Every public
 * static method forwards to an instance method on one shared instance, so the threshold set
 * through setMinPriority applies to all callers. Each instance method compares the threshold with
 * the call's level, then either returns the platform call's result or returns 0 without writing
 * anything. The Throwable overloads hand the exception to the platform call along with the
 * message.
 */
package com.google.android.libraries.bluetoothle.android.util;

/**
 * Wrapper of android.util.Log. Supports only the subset actually used in the application.
 * 
 * There are two changes.
 * 
 * 1. the static methods delegate to non-static package-private methods of a single instance
 * 
 * 2. priority associated with the android.util.Log calls and format versions of logX family
 */
public class Log {

    /*
     * Let's be a singleton.
     */
    private static final Log INSTANCE = new Log();

    /**
     * Starts at INFO, so verbose and debug messages are dropped until the threshold is lowered.
     * Levels compare by the platform ordering VERBOSE < DEBUG < INFO < WARN < ERROR.
     */
    private int minPriority = android.util.Log.INFO;

    /**
     * Package-private, so code outside the package reaches logging only through the static methods
     * bound to INSTANCE.
     */
    Log() {
    }

    /**
     * Expects an android.util.Log priority constant. Any value above ERROR silences every method,
     * and any value at or below VERBOSE lets all of them through.
     */
    public static void setMinPriority(int minPriority) {
        INSTANCE.logSetMinPriority(minPriority);
    }

    public static int v(String tag, String msg) {
        return INSTANCE.logV(tag, msg);
    }

    public static int d(String tag, String msg) {
        return INSTANCE.logD(tag, msg);
    }

    public static int i(String tag, String msg) {
        return INSTANCE.logI(tag, msg);
    }

    public static int w(String tag, String msg) {
        return INSTANCE.logW(tag, msg);
    }

    public static int e(String tag, String msg) {
        return INSTANCE.logE(tag, msg);
    }

    public static int vfmt(String tag, String fmt, Object... args) {
        return INSTANCE.logVfmt(tag, fmt, args);
    }

    public static int vfmt(String tag, Throwable t, String fmt, Object... args) {
        return INSTANCE.logVfmt(tag, t, fmt, args);
    }

    public static int dfmt(String tag, String fmt, Object... args) {
        return INSTANCE.logDfmt(tag, fmt, args);
    }

    public static int ifmt(String tag, String fmt, Object... args) {
        return INSTANCE.logIfmt(tag, fmt, args);
    }

    public static int ifmt(String tag, Throwable t, String fmt, Object... args) {
        return INSTANCE.logIfmt(tag, t, fmt, args);
    }

    public static int wfmt(String tag, String fmt, Object... args) {
        return INSTANCE.logWfmt(tag, fmt, args);
    }

    public static int wfmt(String tag, Throwable t, String fmt, Object... args) {
        return INSTANCE.logWfmt(tag, t, fmt, args);
    }

    public static int efmt(String tag, String fmt, Object... args) {
        return INSTANCE.logEfmt(tag, fmt, args);
    }

    public static int efmt(String tag, Throwable t, String fmt, Object... args) {
        return INSTANCE.logEfmt(tag, t, fmt, args);
    }

    void logSetMinPriority(int newMinPriority) {
        minPriority = newMinPriority;
    }

    /**
     * Example: with the default INFO threshold this test is false for VERBOSE, so the call returns
     * 0 and nothing is written.
     */
    int logV(String tag, String msg) {
        return minPriority <= android.util.Log.VERBOSE ? android.util.Log.v(tag, msg) : 0;
    }

    int logD(String tag, String msg) {
        return minPriority <= android.util.Log.DEBUG ? android.util.Log.d(tag, msg) : 0;
    }

    int logI(String tag, String msg) {
        return minPriority <= android.util.Log.INFO ? android.util.Log.i(tag, msg) : 0;
    }

    int logW(String tag, String msg) {
        return minPriority <= android.util.Log.WARN ? android.util.Log.w(tag, msg) : 0;
    }

    int logE(String tag, String msg) {
        return minPriority <= android.util.Log.ERROR ? android.util.Log.e(tag, msg) : 0;
    }

    /**
     * String.format runs only in the true branch, so suppressed calls skip formatting and cannot
     * throw for a bad format string or mismatched arguments.
     */
    int logVfmt(String tag, String fmt, Object... args) {
        return minPriority <= android.util.Log.VERBOSE ? android.util.Log.v(tag, String.format(fmt,
                args)) : 0;
    }

    /**
     * The threshold check matches the plain version; t goes to the three-argument platform call so
     * its stack trace is logged with the formatted message.
     */
    int logVfmt(String tag, Throwable t, String fmt, Object... args) {
        return minPriority <= android.util.Log.VERBOSE ? android.util.Log.v(tag, String.format(fmt,
                args), t) : 0;
    }

    int logDfmt(String tag, String fmt, Object... args) {
        return minPriority <= android.util.Log.DEBUG ? android.util.Log.d(tag, String.format(fmt,
                args)) : 0;
    }

    int logIfmt(String tag, String fmt, Object... args) {
        return minPriority <= android.util.Log.INFO ? android.util.Log.i(tag, String.format(fmt,
                args)) : 0;
    }

    int logIfmt(String tag, Throwable t, String fmt, Object... args) {
        return minPriority <= android.util.Log.INFO ? android.util.Log.i(tag, String.format(fmt,
                args), t) : 0;
    }

    int logWfmt(String tag, String fmt, Object... args) {
        return minPriority <= android.util.Log.WARN ? android.util.Log.w(tag, String.format(fmt,
                args)) : 0;
    }

    int logWfmt(String tag, Throwable t, String fmt, Object... args) {
        return minPriority <= android.util.Log.WARN ? android.util.Log.w(tag, String.format(fmt,
                args), t) : 0;
    }

    /**
     * This test fails only when the threshold was set above ERROR, so error calls are written
     * under the default and every lower threshold.
     */
    int logEfmt(String tag, String fmt, Object... args) {
        return minPriority <= android.util.Log.ERROR ? android.util.Log.e(tag, String.format(fmt,
                args)) : 0;
    }

    int logEfmt(String tag, Throwable t, String fmt, Object... args) {
        return minPriority <= android.util.Log.ERROR ? android.util.Log.e(tag, String.format(fmt,
                args), t) : 0;
    }

}
