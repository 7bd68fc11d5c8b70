package com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry.weight;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The unit in which a weight is described.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface WeightUnit {}
