package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

import dagger.Module;

/**
 * A module to guide injection of dependencies into {@link ProfileFragment}.
 */
@Module(library = true, complete = false, injects = ProfileFragment.class)
public class ProfileModule {
}
