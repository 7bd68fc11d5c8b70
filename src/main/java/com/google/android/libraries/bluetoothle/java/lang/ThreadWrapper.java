package com.google.android.libraries.bluetoothle.java.lang;

import javax.inject.Inject;

/**
 * A wrapper around the {@link Thread} for mocking purposes.
 *
 * <p>This is a lightweight wrapper around static methods in {@link Thread}, so that callers can
 * be given a mock {@link ThreadWrapper} instead.
 */
public class ThreadWrapper {

  /**
   * A wrapper for a {@link Thread}, returned by {@link #currentThread()}.
   */
  public static class CurrentThread {
    
    /**
     * Sets the interrupt flag of whichever thread calls this, not of a thread captured earlier.
     */
    public void interrupt() {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * One shared instance; it holds no state, so returning it for every caller is enough.
   */
  private final CurrentThread mCurrentThread;
  
  @Inject
  public ThreadWrapper() {
    mCurrentThread = new CurrentThread();
  }
  
  /**
   * Pauses execution for at least the given number of milliseconds.
   *
   * @throws InterruptedException if another interrupts this thread while sleeping.
   */
  public void sleep(long millis) throws InterruptedException {
    // Throws InterruptedException and clears the interrupt flag if the thread is interrupted while
    // waiting.
    Thread.sleep(millis);   // Actually sleep.
  }

  /**
   * Returns the same object every time, so a mock can be stubbed once and still seen by all
   * callers.
   */
  public CurrentThread currentThread() {
    return mCurrentThread;
  }
}
