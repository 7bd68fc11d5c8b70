/*
 * Dagger module for NormalApplication that includes StudyKitApplicationModule, with overrides
 * allowed and completeness checked.
 */
package com.google.googlex.pancetta.mobilehost.core.app.studykit;

import dagger.Module;

@Module(
    includes = StudyKitApplicationModule.class,
    overrides = true,
    complete = true,
    injects = {NormalApplication.class}
)
public class NormalApplicationModule {
}
