/*
 * Converts weights between kilograms, pounds, stone with pounds, and grams using fixed float
 * factors.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry;

import android.util.Pair;

import com.google.common.math.IntMath;

public final class WeightConverter {

  static float poundsToKilograms(float pounds) {
    return 0.45359293f * pounds;
  }

  public static float kilogramsToPounds(float kilograms) {
    return kilograms * 2.20462f;
  }

  public static Pair<Integer, Float> kilogramsToStonePounds(
      float kilograms, int significantDigits) {
    float pounds  = kilogramsToPounds(kilograms);

    // Stones truncate. Example: 70 kg is 154.3234 lb, giving 11 st and 0.3234 lb, which rounds to
    // 0.3 with one digit.
    int stone = (int) (pounds / 14);
    pounds -= stone * 14;

    // Round based on significantDigits
    int powerOfTen = IntMath.pow(10, significantDigits);
    int scaledPoundsPerStone = powerOfTen * 14;
    int scaledPounds = Math.round(pounds * powerOfTen);
    // Rounding can reach a full stone: 13.97 lb with one digit gives 140 tenths, which becomes 0
    // lb and one more stone.
    if (scaledPounds == scaledPoundsPerStone) {
      // pound is 14, reduce to zero and add one stone instead
      scaledPounds = 0;
      stone++;
    }

    pounds = scaledPounds / (float) powerOfTen;
    return Pair.create(stone, pounds);
  }

  static int kilogramsToGrams(float kilograms) {
    return Math.round(kilograms * 1000);
  }

  public static float gramsToKilograms(long grams) {
    return grams / 1000.0f;
  }

  static float stonePoundsToKilograms(float stone, float pounds) {
    // Uses 6.350301 kg per stone.
    return 6.350301f * stone + poundsToKilograms(pounds);
  }

}
