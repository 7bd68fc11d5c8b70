/*
 * Configures the normal app variant: analytics is turned on, and its own module is appended after
 * the modules supplied by the base application.
 */
package com.google.googlex.pancetta.mobilehost.apps.normal.app;

import com.google.common.collect.ObjectArrays;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractNormalApplication;

public class NormalApplication extends AbstractNormalApplication {

  @Override
  protected Object[] getModules() {
    return ObjectArrays.concat(super.getModules(), new NormalApplicationModule());
  }

  @Override
  protected boolean isAnalyticsEnabled() {
    return true;
  }
}
