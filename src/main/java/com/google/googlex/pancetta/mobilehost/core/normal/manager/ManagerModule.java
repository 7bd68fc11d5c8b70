package com.google.googlex.pancetta.mobilehost.core.normal.manager;

import com.google.googlex.pancetta.mobilehost.core.normal.database.DatabaseModule;

import dagger.Module;

/**
 * The dependency injection module for the managers.
 */
@Module(
    complete = false,
    includes = { DatabaseModule.class },
    library = true
)
public class ManagerModule {
}
