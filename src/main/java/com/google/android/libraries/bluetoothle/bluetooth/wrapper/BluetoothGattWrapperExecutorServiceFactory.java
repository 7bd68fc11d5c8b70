/*
 * Builds a fresh single-thread executor on each get() call; tasks given to one executor run one at
 * a time in submission order.
 */
package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

import com.google.common.base.Supplier;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.inject.Inject;

/**
 * Produces single-threaded {@link java.util.concurrent.ExecutorService} objects
 * that silently discard rejected tasks.
 */
public class BluetoothGattWrapperExecutorServiceFactory implements Supplier<ExecutorService> {

  @Inject
  public BluetoothGattWrapperExecutorServiceFactory() {}

  @Override
  public ExecutorService get() {
    ThreadPoolExecutor threadPoolExecutor =
        (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    // The queue of a fixed pool is unbounded, so rejection happens only after shutdown; such late
    // tasks are dropped without a RejectedExecutionException.
    threadPoolExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
    return threadPoolExecutor;
  }
}
