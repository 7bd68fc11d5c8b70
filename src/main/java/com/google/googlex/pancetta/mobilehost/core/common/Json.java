package com.google.googlex.pancetta.mobilehost.core.common;

import com.google.api.client.json.JsonFactory;
import com.google.common.base.Throwables;

import java.io.IOException;

/**
 * Static methods to wrap throwing methods.
 */
public class Json {

  /**
   * Wrapper around {@link JsonFactory#fromString} which propagates
   * throwables instead of forcing callers to do it.
   */
  public static <T> T fromJson(String json, Class<T> clazz,
      JsonFactory jsonFactory) {
    try {
      // IOException is rethrown unchecked, so callers receive a RuntimeException wrapping it.
      return jsonFactory.fromString(json, clazz);
    } catch (IOException e) {
      throw Throwables.propagate(e);
    }
  }

  /**
   * Wrapper around {@link JsonFactory#toString} which propagates
   * throwables instead of forcing callers to do it.
   */
  public static String toJson(Object item, JsonFactory jsonFactory) {
    try {
      return jsonFactory.toString(item);
    } catch (IOException e) {
      throw Throwables.propagate(e);
    }
  }
}
