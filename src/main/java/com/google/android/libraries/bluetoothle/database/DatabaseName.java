package com.google.android.libraries.bluetoothle.database;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifies the name of the database file.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface DatabaseName {
}
