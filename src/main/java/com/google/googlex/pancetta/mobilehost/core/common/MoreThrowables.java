/*
 * Builds a one-line summary of an exception by walking its cause chain, appending each class's
 * simple name and a short detail, with "; " between entries. HTTP response exceptions show their
 * status code and message in place of their message text.
 */
package com.google.googlex.pancetta.mobilehost.core.common;

import com.google.api.client.http.HttpResponseException;
import com.google.common.base.Strings;

public class MoreThrowables {

  /**
   * Returns a succinct, one-line string representation of
   * {@code Throwable}, works with {@link HttpResponseException}.
   */
  public static String toString(Throwable throwable) {
    if (throwable == null) return "";
    StringBuilder sb = new StringBuilder();
    do {
      sb.append(throwable.getClass().getSimpleName());
      Throwable cause = throwable.getCause();
      if (throwable instanceof HttpResponseException) {
        HttpResponseException e = (HttpResponseException) throwable;
        String status = String.format("%s %s",
            e.getStatusCode(), e.getStatusMessage());
        sb.append(": ").append(status);
      } else {
        String message = throwable.getMessage();
        // The message is dropped when it merely repeats the cause, as with Throwable(cause), whose
        // message is cause.toString(). It is also dropped when the cause is an HTTP exception,
        // whose status prints next. For example, an IOException wrapping a 404 gives "IOException;
        // HttpResponseException: 404 Not Found".
        if (!Strings.isNullOrEmpty(message) && (cause == null || (
            !(cause instanceof HttpResponseException) &&
            !message.equals(cause.toString())))) {
          sb.append(": ").append(message);
        }
      }
      if (cause != null) {
        sb.append("; ");
      }
      throwable = cause;
    } while (throwable != null);
    return sb.toString();
  }
}
