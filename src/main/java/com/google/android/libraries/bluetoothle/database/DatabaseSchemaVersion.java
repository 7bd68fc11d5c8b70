package com.google.android.libraries.bluetoothle.database;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifies the current schema version of the database.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface DatabaseSchemaVersion {
}
