package com.google.android.libraries.bluetoothle.common.base;

import android.os.Looper;

import com.google.common.base.Preconditions;

/**
 * Helper functions for identifying legal/illegal states/arguments.
 */
public class MorePreconditions {

  /**
   * Enforces that the current thread is the main thread.
   */
  public static void checkMainThread() {
      // Compares against the looper of the current thread; a thread without a looper gets null, so
      // the check fails there. The message records the thread name and id.
      Preconditions.checkState(
          Looper.getMainLooper() == Looper.myLooper(),
          "Not on main thread! name=%s tid=%s",
          Thread.currentThread().getName(),
          Thread.currentThread().getId());
  }

  /**
   * Enforces that the current thread is not the main thread.
   */
  public static void checkNotMainThread() {
    // Threads without a looper pass this check, since their null looper never equals the main
    // looper.
    Preconditions.checkState(
        Looper.getMainLooper() != Looper.myLooper(),
        "On main thread! name=%s tid=%s",
        Thread.currentThread().getName(),
        Thread.currentThread().getId());
  }
}
