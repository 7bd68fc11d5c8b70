package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Identifies injectable {@link com.google.common.base.Supplier}<{@link java.util.concurrent.ExecutorService}>
 * objects.
 */
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
public @interface BluetoothGattWrapperExecutorServiceSupplier {

}
