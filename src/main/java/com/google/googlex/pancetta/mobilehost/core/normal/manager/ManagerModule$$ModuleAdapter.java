package com.google.googlex.pancetta.mobilehost.core.normal.manager;

import com.google.googlex.pancetta.mobilehost.core.normal.database.DatabaseModule;

import dagger.internal.ModuleAdapter;

/**
 * A module adapter. This is used to instantiate an instance of the module. It is also
 * used to provide the injects and includes attributes without the need to instantiate the
 * module.
 */
public final class ManagerModule$$ModuleAdapter extends ModuleAdapter<ManagerModule> {
  /**
   * The arrays passed to the superclass must match the ManagerModule annotation: no injects, no
   * static injections, and DatabaseModule as the only include.
   */
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {
    DatabaseModule.class,
  };

  public ManagerModule$$ModuleAdapter() {
    // The flags mirror the annotation, with complete=false and library=true, so the graph does not
    // require every binding to be satisfied here or every provider to be used.
    super(ManagerModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES,
        false /*complete*/, true /*library*/);
  }

  @Override public ManagerModule newModule() {
    return new ManagerModule();
  }
}
