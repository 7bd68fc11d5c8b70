package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifier for a binding that supplies a SetupPairFragment.Selector.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface SetupPairFragmentSelectorSupplier {}
