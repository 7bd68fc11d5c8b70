package com.google.android.libraries.bluetoothle.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * An annotation for Dagger used to obtain a reference to the current
 * {@code Activity} instance.
 */
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
public @interface ActivityContext {}
