package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Identifies the timeout (in milliseconds) for BluetoothGattWrapper.
 */
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
public @interface BluetoothGattWrapperTimeoutMillis {

}
