package com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * An input filter for the weight field that limits the number to values no greater
 * than the provided max weight and with 2 decimal places of precision.
 */
final class WeightInputFilter implements InputFilter {
  // The maximum weight allowed
  private final float maxVal;

  // The weight formatter used to determine whether the input is a valid number
  private final WeightFormatter formatter;

  // The decimal separator for the current locale
  char decimalSeparator;

  /**
   * Creates an input filter for the weight field that limits the number to the
   * maximum and precision provided.
   *
   * @param maxVal the max weight limit
   * @param formatter the formatter used to convert the weight text to a float
   */
  public WeightInputFilter(float maxVal, WeightFormatter formatter) {
    this.maxVal = maxVal;
    this.formatter = formatter;
    decimalSeparator = formatter.getDecimalSeparator();
  }

  /**
   * Validate that the input is a number no greater than maxVal, and has at
   * most 2 digits after the decimal point. If the input fails to meet the
   * described criteria, then it is rejected and is not saved to the resulting
   * Spanned source.
   *
   * @param source the new text being inserted
   * @param start the start of the inserted range in source
   * @param end the end of the inserted range in source
   * @param dest the destination text containing the text currently in the weight
   *     field
   * @param dstart the start of the replaced text in dest, equivalently the cursor location
   * @param dend the end of the replaced text in dest
   *
   * @return null to accept the original replacement; the empty string '' to
   *     reject and keep destination as is; or a constructed CharSequence
   *     to replace the source in dest.
   */
  @Override
  public CharSequence filter(
        CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    // Text the field would hold if the edit were accepted.
    String newStr = dest.subSequence(0, dstart)
          + source.subSequence(start, end).toString()
          + dest.subSequence(dend, dest.length());
    // An empty source range is a deletion; anything else is checked as an insertion.
    return (start == end)
        ? filterDeletion(newStr, dest, dstart, dend)
        : filterInsertion(newStr);
  }

  private String filterInsertion(String newStr) {
    if (twoOrMoreInstancesOfChar(newStr, decimalSeparator)) {
      // Disallow inputs with two or more decimal separator
      return "";
    } else {
      int decimalSeparatorIndex = newStr.indexOf(decimalSeparator);
      // Counts digits after the separator, e.g. "12.345" has 3 and is rejected.
      if (decimalSeparatorIndex != -1
          && ((newStr.length() - 1) - decimalSeparatorIndex) > 2) {
        // Disallow inputs with more than 2 decimal places
        return "";
      }
      float newValue = formatter.asFloat(newStr);
      // Values that fail to parse become 0, so they always pass this check.
      if (newValue > maxVal) {
        return "";
      } else {
        return null;
      }
    }
  }

  private String filterDeletion(
        String newStr, Spanned dest, int dstart, int dend) {
    String deletedStr = dest.subSequence(dstart, dend).toString();
    // Deleting a separator from the middle could join digits into a bigger number, e.g. "99.5"
    // becoming "995"; that deletion is undone when it would exceed the maximum.
    if (deletedStr.indexOf(decimalSeparator) != -1
        && formatter.asFloat(newStr) > maxVal && dend != dest.length()) {
      return deletedStr;
    } else {
      return null;
    }
  }

  // Return true if char is found in str more than once, false otherwise
  private boolean twoOrMoreInstancesOfChar(String str, char c) {
    // Differing first and last indices mean at least two occurrences; a missing char gives -1 for
    // both.
    return str.indexOf(c) != str.lastIndexOf(c);
  }
}
