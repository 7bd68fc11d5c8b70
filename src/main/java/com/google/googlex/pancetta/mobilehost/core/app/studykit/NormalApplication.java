package com.google.googlex.pancetta.mobilehost.core.app.studykit;

import com.google.common.collect.ObjectArrays;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractNormalApplication;

/**
 * An implementation of the Application class for use on the StudyKit variant. Analytics is
 * enabled by default.
 */
public class NormalApplication extends AbstractNormalApplication {

    @Override
    protected boolean isAnalyticsEnabled() {
        // This variant always turns on analytics, with no runtime switch.
        return true;
    }

    @Override
    protected Object[] getModules() {
        // This module is appended after the base modules so its overrides take precedence.
        return ObjectArrays.concat(super.getModules(), new NormalApplicationModule());
    }

}
