package com.google.android.libraries.bluetoothle.dagger;

import android.app.Application;
import android.content.Context;

import com.google.android.libraries.bluetoothle.annotations.ApplicationContext;
import com.google.common.base.Preconditions;

import dagger.Module;
import dagger.Provides;

/**
 * Dagger module for the application. This can help applications that use dagger to provide the
 * application Context to the object graph.
 */
@Module(library = true, complete = false)
public class DaggerApplicationModule {
  private final Context applicationContext;

  public DaggerApplicationModule(Application application) {
    // The application is stored as the Context, so consumers receive the application-wide context.
    this.applicationContext = Preconditions.checkNotNull(application);
  }

  @ApplicationContext
  @Provides
  Context provideApplicationContext() {
    // Bound under the @ApplicationContext qualifier, so it does not clash with an unqualified
    // Context binding.
    return applicationContext;
  }
}
