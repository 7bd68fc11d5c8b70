/*
 * Adapts LicensesModule for Dagger: it reports which class the module injects and creates module
 * instances on request.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.licenses;

import dagger.internal.ModuleAdapter;

public final class LicensesModule$$ModuleAdapter extends ModuleAdapter<LicensesModule> {
  /**
   * A members-injection key for LicensesDetailFragment, matching the module's injects list.
   */
  private static final String[] INJECTS = { "members/com.google.googlex.pancetta.mobilehost.lib.studykit.licenses.LicensesDetailFragment" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public LicensesModule$$ModuleAdapter() {
    // The last two flags mirror the annotation's complete = false and library = true.
    super(LicensesModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public LicensesModule newModule() {
    return new LicensesModule();
  }
}
