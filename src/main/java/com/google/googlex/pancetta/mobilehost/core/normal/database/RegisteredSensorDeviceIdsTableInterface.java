package com.google.googlex.pancetta.mobilehost.core.normal.database;

/**
 * Interface for the table of registered sensor IDs for the application. Convenience methods are
 * defined in {@link RegisteredSensorDeviceIdsTable}.
 */
public interface RegisteredSensorDeviceIdsTableInterface {
}
