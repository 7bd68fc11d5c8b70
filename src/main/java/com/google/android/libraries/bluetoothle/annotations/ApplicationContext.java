package com.google.android.libraries.bluetoothle.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * An annotation for Dagger used in constructor or field injections to obtain
 * a reference to the {@code Application} context.
 */
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
public @interface ApplicationContext {}
