package com.google.googlex.pancetta.mobilehost.core.common;

import android.os.Bundle;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * A static class for handling bundles.
 */
public class Bundles {

  /**
   * Returns an array of type T instead of the Parcelable [] you have to
   * explicitly up-cast to T[], so it fails at run-time with a
   * ClassCastException.
   *
   * @see Bundle#getParcelableArray
   */
  public static <T extends Parcelable> T[] getParcelableArray(Bundle bundle,
      String key, Class<? extends T> arrayComponentType) {
    // Copies element by element into a freshly allocated array of the requested component type, so
    // each element must be assignable to that type or the copy throws ArrayStoreException.
    Parcelable[] parcelableArray = bundle.getParcelableArray(key);
    @SuppressWarnings("unchecked")
    T[] typedArray = (T[]) Array.newInstance(arrayComponentType,
        parcelableArray.length);
    System.arraycopy(parcelableArray, 0, typedArray, 0, parcelableArray.length);
    return typedArray;
  }
}
