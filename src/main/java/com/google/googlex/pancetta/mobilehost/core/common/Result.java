package com.google.googlex.pancetta.mobilehost.core.common;

import com.google.common.base.Preconditions;

/**
 * A container for passing result values or exceptions between methods
 * or threads. A {@code Result} can contain an exception that is thrown
 * when {@link #get} is called.
 *
 * @param <T> the result type
 * @param <E> the exception type
 */
public class Result<T, E extends Throwable> {
  private final T result;

  private final E exception;

  private Result(T result, E exception) {
    this.result = result;
    this.exception = exception;
  }

  /**
   * A null result is allowed; get() then returns null without throwing.
   */
  public static <T, E extends Throwable> Result<T, E> fromResult(T result) {
    return new Result<T, E>(result, null);
  }

  public static <T, E extends Throwable> Result<T, E> fromException(
      E exception) {
    // An exception is required here, since a null exception would make get() return normally.
    return new Result<T, E>(null, Preconditions.checkNotNull(exception));
  }

  public T get() throws E {
    if (exception != null) {
      throw exception;
    }
    return result;
  }
}
