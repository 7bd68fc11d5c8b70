package com.google.googlex.pancetta.mobilehost.core.normal.services;

import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import dagger.Module;
import dagger.Provides;

/**
 * Dagger module of common classes for services in the "normal" platform.
 */
@Module(
    complete = false, library = true
)
public class ServicesModule {

  @Provides
  MainServiceController provideMainServiceController(MainServiceControllerImpl mainServiceControllerImpl) {
    // Binds the interface to the implementation, so every MainServiceController injection receives
    // a MainServiceControllerImpl.
    return mainServiceControllerImpl;
  }
}
