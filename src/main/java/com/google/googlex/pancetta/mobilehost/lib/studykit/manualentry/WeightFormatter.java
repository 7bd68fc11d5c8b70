package com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry;

import android.widget.TextView;

import com.google.android.libraries.bluetoothle.android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * A formatter for weights. Ensures the correct decimal separator and number format is
 * displayed given the locale. For example, 34.5 represents the same number as 34,5.
 */
public class WeightFormatter {
  // The {@code NumberFormat} object used to format numbers into
  // {@code String}, and later to parse them if the user types them in.
  private final NumberFormat numberFormatter;

  // The decimal separator for the current locale.
  private char decimalSeparator;

  private static final String TAG = WeightFormatter.class.getSimpleName();

  public WeightFormatter(Locale locale, boolean isGroupingUsed) {
    numberFormatter = NumberFormat.getInstance(locale);
    numberFormatter.setGroupingUsed(isGroupingUsed);
    // Output and parsing allow at most two fraction digits, which matches the input filter.
    numberFormatter.setMaximumFractionDigits(2);
    // The separator is read from the formatter itself when it can be, so parsing and display
    // agree.
    if (numberFormatter instanceof DecimalFormat) {
      decimalSeparator = ((DecimalFormat) numberFormatter)
          .getDecimalFormatSymbols().getDecimalSeparator();
    } else {
      decimalSeparator = DecimalFormatSymbols.getInstance(locale).getDecimalSeparator();
    }
  }

  /**
   * Parses the {@link CharSequence} value from tv, and returns
   * the result as float. Returns 0 if the input is empty.
   */
  float asFloat(TextView tv) {
    return asFloat(tv.getText().toString());
  }

  /**
   * Converts the CharSequence in the arguments and returns the result as float
   * Returns 0 if the input is invalid.
   */
  float asFloat(String s) {
    // A lone separator such as "." or "," counts as zero, so a half-typed number does not log a
    // parse error.
    if (s.isEmpty() || s.equals(String.valueOf(decimalSeparator))) {
      return 0;
    }

    float num = 0;
    try {
      // NumberFormat.parse reads the longest valid prefix, so trailing junk is ignored and does
      // not throw.
      num = numberFormatter.parse(s).floatValue();
    } catch (ParseException e) {
      // An unparseable string is logged and read as 0.
      Log.vfmt(TAG, e, "asFloat: s=[%s]", s);
    }
    return num;
  }

  /**
   * Converts the float in the arguments into a string.
   */
  public String asString(float num) {
    return numberFormatter.format(num);
  }

  char getDecimalSeparator() {
    return decimalSeparator;
  }
}
