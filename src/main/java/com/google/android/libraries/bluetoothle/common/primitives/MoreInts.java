package com.google.android.libraries.bluetoothle.common.primitives;

/**
 * Like {@link com.google.common.primitives.Ints}, but with a few more utility functions
 * such as array creation functions.
 */
public class MoreInts {

  /**
   * Utility method for use with a vararg call to create an array {@code int[]}
   * containing the arguments.
   *
   * @param ints a vararg {@code int} set of values.
   * @return <code>ints</code>. Not a copy.
   */
  public static int[] asArray(int... ints) {
    return ints;
  }

  /**
   * Removes every <code>target</code> value found at or after <code>offset</code>.
   * Elements before <code>offset</code> are kept unchanged.
   *
   * @param arrayOfInts The array of {@code int} values
   * @param offset The starting index of the range to scan
   * @param target The value to remove
   * @return <code>arrayOfInts</code> with all <code>target</code> values removed.
   * Not a copy, if no <code>target</code> values were found.
   */
  public static int[] removeAll(int[] arrayOfInts, int offset, int target) {
    // count occurrences of target to see how big the new array needs to be
    int numberOfTargets = 0;
    // Only indices from offset onward are counted; an offset greater than the length skips the
    // loop and returns the input unchanged.
    for (int index = offset; index < arrayOfInts.length; index++) {
      if (arrayOfInts[index] == target) {
        ++numberOfTargets;
      }
    }
    // stop now if nothing to do
    if (numberOfTargets == 0) {
      // When nothing is removed, the caller's own array comes back, so later writes to the result
      // also change the input.
      return arrayOfInts;
    }
    // allocate new array and copy non-targets
    int[] newInts = new int[arrayOfInts.length - numberOfTargets];
    // Keeps the prefix as is. For example, [5,1,5,2] with offset 1 and target 5 copies [5], then
    // appends 1 and 2, giving [5,1,2].
    System.arraycopy(arrayOfInts, 0, newInts, 0, offset);
    int indexOfNewInts = offset;
    for (int indexOfInts = offset; indexOfInts < arrayOfInts.length; indexOfInts++) {
      if (arrayOfInts[indexOfInts] != target) {
        newInts[indexOfNewInts++] = arrayOfInts[indexOfInts];
      }
    }
    // done
    return newInts;
  }
}
