package com.google.android.libraries.bluetoothle.common.base;

import com.google.common.base.Charsets;

import java.nio.charset.Charset;

/**
 * Like {@link com.google.common.base.Charsets}, but with a few more constants.
 */
public final class MoreCharsets {
  /** UTF-8: eight-bit UCS Transformation Format. */
  public static final Charset UTF_8 = Charsets.UTF_8;

  /** UTF-16LE: sixteen-bit UCS Transformation Format, little-endian byte order. */
  public static final Charset UTF_16LE = Charsets.UTF_16LE;
}
