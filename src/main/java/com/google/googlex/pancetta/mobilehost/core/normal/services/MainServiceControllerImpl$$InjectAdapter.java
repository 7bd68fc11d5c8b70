/*
 * Provides MainServiceControllerImpl to the Dagger 1 graph. The class takes no constructor
 * arguments, so there is no attach or getDependencies override, and get simply calls the
 * no-argument constructor; the binding is unscoped, so each call yields a new instance.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.services;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * ProvisioningBinding for {@link MainServiceControllerImpl}.
 */
public final class MainServiceControllerImpl$$InjectAdapter extends Binding<MainServiceControllerImpl> implements Provider<MainServiceControllerImpl> {
  
  public MainServiceControllerImpl$$InjectAdapter() {
    super("com.google.googlex.pancetta.mobilehost.core.normal.services.MainServiceControllerImpl", "members/com.google.googlex.pancetta.mobilehost.core.normal.services.MainServiceControllerImpl", false, MainServiceControllerImpl.class);
  }
  
  @Override public MainServiceControllerImpl get() {
    MainServiceControllerImpl result = new MainServiceControllerImpl();
    return result;
  }
}
