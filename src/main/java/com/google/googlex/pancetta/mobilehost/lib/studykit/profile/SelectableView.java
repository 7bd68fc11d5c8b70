package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

/**
 * A view that can show when a selection starts and ends.
 */
interface SelectableView {
  /**
   * Called when a selection starts.
   */
  void selectionStart();

  /**
   * Called when a selection ends.
   */
  void selectionEnd();
}
