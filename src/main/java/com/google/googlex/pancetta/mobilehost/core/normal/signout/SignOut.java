package com.google.googlex.pancetta.mobilehost.core.normal.signout;

/**
 * Signs the user out of the app.
 */
public interface SignOut {
  /**
   * Signs out in the background, then runs {@code onSignedOut} on the main thread.
   */
  void executeSignOut(Runnable onSignedOut);
}
