/*
 * Checks each edit against the whole text it would produce, so an edit anywhere in the field is
 * covered.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * An input filter for a whole-number field that rejects edits making the number greater than the
 * provided maximum.
 */
final class MaxValueInputFilter implements InputFilter {
  // The maximum value allowed
  private final int maxValue;

  MaxValueInputFilter(int maxValue) {
    this.maxValue = maxValue;
  }

  /**
   * Returns null to accept the edit, or the empty string to reject it and keep dest as is.
   */
  @Override
  public CharSequence filter(
      CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    // Text the field would hold if the edit were accepted.
    String newStr = new StringBuilder(dest).replace(dstart, dend,
        source.subSequence(start, end).toString()).toString();
    try {
      // With maxValue 120 and "12" typed, adding "5" gives "125", which is rejected; clearing the
      // field gives "" and is accepted.
      if (!newStr.isEmpty() && Integer.parseInt(newStr) > maxValue) {
        return "";
      }
    } catch (NumberFormatException e) {
      // Text that is not an int is rejected, such as a lone "-" or a number past the int range.
      return "";
    }
    return null;
  }
}
