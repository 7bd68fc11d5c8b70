package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Identifies binding to {@code Supplier<Selector>}
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface SetupPairFragmentSelectorSupplier {}
