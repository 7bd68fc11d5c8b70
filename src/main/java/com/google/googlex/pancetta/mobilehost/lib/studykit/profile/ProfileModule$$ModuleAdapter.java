/*
 * Describes ProfileModule to Dagger: its only injection target is ProfileFragment's members key,
 * and it has no static injections or includes. It is marked incomplete and library, and newModule
 * creates the module instance.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

import dagger.internal.ModuleAdapter;

public final class ProfileModule$$ModuleAdapter extends ModuleAdapter<ProfileModule> {
  private static final String[] INJECTS = { "members/com.google.googlex.pancetta.mobilehost.lib.studykit.profile.ProfileFragment", };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public ProfileModule$$ModuleAdapter() {
    super(ProfileModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES, 
        false /*complete*/,
        true /*library*/);
  }

  @Override public ProfileModule newModule() {
    return new ProfileModule();
  }
}
